/*
 * Turns each AircraftData row into table cell text; columns 0 to 10 follow the order of the column
 * specs in AircraftStatisticsView.
 */
package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.AircraftData;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;
import de.CalmeTro.util.Time;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

class AircraftStatisticsLabelProvider extends AbstractTableLabelProvider
implements ITableLabelProvider
{
	final private DateFormat formatter = DateFormat.getDateInstance();

	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		AircraftData entry = (AircraftData)element;
		
		switch (columnIndex) {
		
			case 0 : return Integer.toString(entry.getRank());
			case 1 : return entry.getAc().getRegistrationAndType();
			case 2 : return Integer.toString(entry.getNoOfFlights());
			case 3 : return Integer.toString(entry.getNoOfLandings());
			case 4 : return time2String(entry.getFlightTime());
			case 5 : return time2String(entry.getTimeAirborne());
			case 6 : 
			{
				FlightLogEntry e = entry.getLastFlight();
				// A row without a last flight shows "?" instead of a date; dates use the default
				// locale's default date style.
				return (e == null? "?" : formatter.format(e.getDateOfFlight()));
			}
			case 7 : return Integer.toString(entry.getNoOfFlightsForType());
			case 8 : return Integer.toString(entry.getNoOfLandingsForType());
			case 9 : return time2String(entry.getFlightTimeForType());
			case 10 : return time2String(entry.getTimeAirborneForType());
			// Column indices outside 0 to 10 get no text.
			default : return null;
		}
	}
	
	/**
	 * Formats a duration as total hours and two-digit minutes, folding days into hours: 1 day, 3
	 * hours and 5 minutes give 24 + 3 = 27 and "27:05".
	 */
	private String time2String(Time t)
	{
		StringBuilder b = new StringBuilder();
		int m = t.getMinutes();
		int h = t.getHours() + 24*t.getDays();
		b.append(Integer.toString(h));
		b.append(':');
		if (m < 10) {
			b.append('0');
		}
		b.append(Integer.toString(m));
		return b.toString();
	}
}
