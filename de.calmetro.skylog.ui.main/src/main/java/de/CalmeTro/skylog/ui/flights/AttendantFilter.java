/*
 * Filters flight log entries in a JFace viewer by attendant. A flight passes when its attendant
 * list contains at least one person from the set given at construction. When that set is empty, a
 * flight passes only if it has no attendants. select casts each element to a flight and delegates
 * to test.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class AttendantFilter extends ViewerFilter {

	protected Set<Person> attendants = new HashSet<>();

	public AttendantFilter(Collection<Person> attendants) {
		this.attendants.addAll(attendants);
	}

	public Set<Person> getAttendants() {
		return Collections.unmodifiableSet(attendants);
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		FlightLogEntry flight = (FlightLogEntry) element;
		return test(flight);
	}

	/**
	 * Performs the test to perform the filtering.
	 * 
	 * @param flight
	 *            The flight to test.
	 * 
	 * @return true if the flight matches this filter.
	 */
	boolean test(FlightLogEntry flight) {
		List<Person> flightAttendants = flight.getAttendants();
		// An empty filter set does not match every flight; it matches only flights without
		// attendants.
		if (attendants.isEmpty()) {
			return (flightAttendants.isEmpty());
		}
		for (Person person : attendants) {
			if (flightAttendants.contains(person)) {
				return true;
			}
		}
		return false;
	}
}
