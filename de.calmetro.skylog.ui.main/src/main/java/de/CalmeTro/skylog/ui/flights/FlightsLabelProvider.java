package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

/**
 *         This class is responsible to provide column texts to the table, all
 *         given depending on the columnIndex, that is passed, and the model
 *         object. Every column is checked as known and unify formatted. The
 *         label provider has also to take care about the order of the columns
 *         returned by it's column text. In fact it is required:
 *         <ul>
 *         <li>unkown columns have to throw exceptions</li>
 *         <li>model object equal null have to return null</li>
 *         <li>only results can be returned, all data manipulation has to be
 *         done in the model object</li>
 *         </ul>
 */
@SuppressWarnings({"PMD.AtLeastOneConstructor", "ImplementationCheck"})
public class FlightsLabelProvider extends AbstractTableLabelProvider implements ITableLabelProvider {
	// Short date style of the default locale, used for the flight date column.
	protected DateFormat formatter = 
							DateFormat.getDateInstance(DateFormat.SHORT);

	@SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.NPathComplexity",
					   "PMD.ExcessiveMethodLength", "PMD.ExcessiveClassLength",
					   "PMD.NPathComplexity"})
	public String getColumnText(Object element, int columnIndex) { // NOPMD
		// A null element yields null instead of a label, as the contract above requires.
		if (element == null) {
			return null; //NOPMD
		}
		FlightLogEntry entry = (FlightLogEntry) element;

		switch (columnIndex) {
		case 0: // number
			// Counts are converted with toString, so they show as plain digits without grouping.
			return Integer.toString(entry.getCount());
		case 1: // date of flight
			return formatter.format (entry.getDateOfFlight());
		case 2: // Tail number
			return entry.getRegistration();
		case 3: // aircraft type name
			return entry.getType();
		case 4: // aircraft class
			return entry.getAcClass();
		case 5: // departure airport
			return entry.getDepartureIcaoOrName();
		case 6: // destination airport
			return entry.getDestinationIcaoOrName();
		case 7: // pilot name
			return entry.getPilotName();
		case 8: // pilots duty
			return entry.getPilotDutyName();
		case 9: // attendant names
			return entry.getAttendantNames();
		case 10: // attendants duty
			return entry.getAttendantDutyNames();
		case 11: // off block time, airport departure
			return entry.getOffBlockTimeString();
		case 12: // on block time, airport arrival
			return entry.getOnBlockTimeString();
		case 13: // total flight time
			return entry.getTotalFlightTimeString();
		case 14: // take off time
			return entry.getTakeOffTimeString();
		case 15: // landing time
			return entry.getLandingTimeString();
		case 16: // total time airborne
			return entry.getTotalTimeAirborneString();
		case 17: // number of landing
			return Integer.toString(entry.getNoOfLandings());
		case 18: // flight rules
			return entry.getFlightRulesName();
		case 19: // special times
			return entry.getSpecialTimesString();
		case 20: // Purpose
			return entry.getPurpose();
		case 21: // Remarks
			return entry.getRemarks();
		default:
			// Any index outside 0 to 21 means the table and provider are out of step, so it fails
			// instead of showing an empty cell.
			throw new IllegalArgumentException(
					"Unknown column index " + columnIndex);
		}
	}
}
