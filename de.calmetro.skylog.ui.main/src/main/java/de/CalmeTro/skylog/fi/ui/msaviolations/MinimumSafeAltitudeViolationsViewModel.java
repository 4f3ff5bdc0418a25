/*
 * Holds an optional person filter and an optional flight filter and turns them into a query
 * against the violation manager each time getViolations is called. With no filter it returns all
 * violations, with one filter it uses the matching query, and with both it keeps only the
 * violations found by both queries.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;

import java.util.SortedSet;

/**
 * Supplies the violations shown in the view, optionally filtered by person
 * and/or flight.
 */
class MinimumSafeAltitudeViolationsViewModel {

	private final IMinimumSafeAltitudeViolationManager vm;

	private Person filterPerson = null;
	private FlightLogEntry filterFlight = null;

	public MinimumSafeAltitudeViolationsViewModel(IDataManager dm) {
		this.vm = dm.getMinimumSafeAltitudeViolationManager();
	}

	public SortedSet<MinimumSafeAltitudeViolation> getViolations() {
		if (filterFlight == null && filterPerson == null) {
			return vm.getMinimumSafeAltitudeViolations();
		} else if (filterFlight != null && filterPerson != null) {
			// get both sets and intersect their common elements
			SortedSet<MinimumSafeAltitudeViolation> vs1 = vm
					.queryByFlight(filterFlight);
			SortedSet<MinimumSafeAltitudeViolation> vs2 = vm
					.queryByPerson(filterPerson);
			// Example: the flight query gives {a, b, c} and the person query gives {b, c, d};
			// retainAll leaves {b, c}, in the flight set's order.
			vs1.retainAll(vs2);
			return vs1;
		} else if (filterFlight != null) {
			return vm.queryByFlight(filterFlight);
		} else {
			return vm.queryByPerson(filterPerson);
		}
	}

	public void setPersonFilter(Person p) {
		filterPerson = p;
	}

	public void setFlightFilter(FlightLogEntry f) {
		filterFlight = f;
	}

	public void clearPersonFilter() {
		filterPerson = null;
	}

	public void clearFlightFilter() {
		filterFlight = null;
	}

}
