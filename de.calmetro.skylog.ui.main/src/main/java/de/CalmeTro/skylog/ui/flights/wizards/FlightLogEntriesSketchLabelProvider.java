/*
 * Label provider for a four-column flight table: entry number, date in the default locale's date
 * format, departure and destination. Any other column index trips the assertion, or yields null
 * when assertions are disabled.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

class FlightLogEntriesSketchLabelProvider extends AbstractTableLabelProvider
	implements ITableLabelProvider
{
	protected DateFormat formatter = DateFormat.getDateInstance();
	
	
	//
	//ITableLabelProvider methods
	//
	public String getColumnText(Object element, int columnIndex) {
		FlightLogEntry entry = (FlightLogEntry) element;
		switch (columnIndex) {
			case 0:
				return Integer.toString(entry.getCount());
			case 1:
				return formatter.format(entry.getDateOfFlight());
			case 2:
				return entry.getDepartureIcaoOrName();
			case 3:
				return entry.getDestinationIcaoOrName();
		}
		assert false;
		return null;
	}
}
