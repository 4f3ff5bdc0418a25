/*
 * Renders one table row per minimum-safe-altitude violation with five columns: flight date,
 * violation time, aircraft registration, location and a crew summary built from the flight's pilot
 * and attendants.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.DateFormat;
import java.util.Iterator;

import org.eclipse.jface.viewers.ITableLabelProvider;

class MinimumSafeAltitudeViolationsLabelProvider extends AbstractTableLabelProvider
		implements
			ITableLabelProvider {
	
	/**
	 * Uses the default-locale date style. DateFormat is not thread-safe, so this instance is meant
	 * for use on a single thread.
	 */
	protected DateFormat formatter = DateFormat.getDateInstance();

	public String getColumnText(Object element, int columnIndex) {
		MinimumSafeAltitudeViolation l = (MinimumSafeAltitudeViolation)element;
		FlightLogEntry flight = l.getFlight();
		
		switch (columnIndex) {
			case 0 : return formatter.format(flight.getDateOfFlight());
			// The time is shown as 24-hour hours and minutes, for example 14:05.
			case 1 : return l.getTime().format("HH:mm");
			case 2 : return flight.getAc().getRegistration();
			case 3 : return l.getLocationDescription();
			case 4 : return getCrewDescription(flight);
			// Column indices outside 0 to 4 produce no text.
			default : return null;
		}
	}
	
	static String getCrewDescription(FlightLogEntry flight) {
		StringBuilder b = new StringBuilder();
		
		b.append(flight.getPilotName());
		b.append(" ("); //$NON-NLS-1$
		b.append(flight.getPilotDutyName());
		b.append(')');
		
		Iterator<Person> pi = flight.getAttendants().iterator();
		Iterator<Duty> di = flight.getAttendantDuties().iterator();
		StringBuilder cb = new StringBuilder();
		boolean noStudent = true;
		
		while (pi.hasNext()) {
			Duty d = di.next();
			Person p = pi.next();
			boolean isStudent = d.isStudent();
			if (d.isInstructor() || isStudent) {
				cb.append(", ");
				cb.append(p.getName());
				cb.append(" (");
				cb.append(d);
				cb.append(')');
			}
			if (isStudent) {
				noStudent = false;
			}
		}
		
		// other attendants are only listed when no student is on board
		if (noStudent) {
			pi = flight.getAttendants().iterator();
			di = flight.getAttendantDuties().iterator();
			while (pi.hasNext()) {
				Duty d = di.next();
				Person p = pi.next();
				if (!d.isInstructor() && !d.isStudent()) {
					cb.append(", ");
					cb.append(p.getName());
					cb.append(" (");
					cb.append(d);
					cb.append(')');
				}
			}
		}
		
		if (cb.length() > 0) {
			b.append(cb);
		}
		
		return b.toString();
	}
}
