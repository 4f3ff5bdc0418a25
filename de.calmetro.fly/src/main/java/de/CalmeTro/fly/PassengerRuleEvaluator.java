package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Provides support for evaluation of passenger rules.
 * <p>
 * Passenger rules are: Three starts and landings in the past 90 days for the
 * whole aircraft class; if this is not simultaneous starts are not approved.
 * </p>
 * <p>
 * Currently simultaneous landings are not considered.
 * </p>
 * 
 */
public class PassengerRuleEvaluator extends AbstractRatingDependentFlightEvaluator<AircraftClass, Integer> {

	public static final int DAYS = 90;
	public static final int NO_OF_STARTS_AND_LANDINGS = 3;

	public PassengerRuleEvaluator(Person pilot) {
		super(pilot);
	}

	@Override
	public boolean addFlight(FlightLogEntry f, Set<Rating> relevantRatings) {
		if (!f.getPilot().equals(pilot)) {
			// not our pilot, so we don't care what he is doing
			return true;
		}

		// Returning false ends the reading in feedFlightsToEvaluator whenever abortReadingFlights
		// treats it as a stop.
		if (f.getDateOfFlight().after(today)) {
			// we care about the past only -> so we return false here!
			return false;
		}

		DateInterval di = new DateInterval(f.getDateOfFlight(), today);
		AircraftClass acClass = f.getAc().getAcClass();
		// Flights outside the look-back window return false, because the flights are fed newest
		// first, so older ones cannot count either.
		if (di.length() > lookBackDays(acClass)) {
			return false;
		}

		FlightData data = createNewFlightData(f);

		List<FlightData> fds = flightData.computeIfAbsent(acClass, k -> new LinkedList<FlightData>());

		// The flight is inserted before updateStatus runs, so that the recount includes it.
		insertFlightData(fds, data);
		updateStatus(acClass);

		return true;

	}

	@Override
	public int lookBackDays(AircraftClass acc) {
		return PassengerRuleEvaluator.DAYS;
	}

	@Override
	protected void updateStatus(AircraftClass acClass) {
		int landings = 0;
		Date lastRelevantFlight = null;
		int i = 0;
		List<FlightData> fds = flightData.get(acClass);
		if (fds == null) {
			return;
		}

		for (FlightData fd : fds) {
			landings += fd.landings;
			lastRelevantFlight = fd.dateOfFlight;
			i++;
			if (landings >= PassengerRuleEvaluator.NO_OF_STARTS_AND_LANDINGS) {
				DateInterval di = new DateInterval(lastRelevantFlight, today);
				// The remaining days are counted from the oldest flight that completes the count.
				// For example, if that flight was 10 days ago by DateInterval and DAYS is 90, the
				// status is 81.
				status.put(acClass, PassengerRuleEvaluator.DAYS + 1 - di.length());
				break;
			}
		}

		// remove unnecessary flight data
		int n = fds.size();
		// Only the flights up to the one that completed the count are kept. Removing from the end
		// keeps earlier indexes stable while the list shrinks.
		for (int j = n - 1; j >= i; j--) {
			fds.remove(j);
		}
	}

	@Override
	public Integer getStatus(AircraftClass acClass) {
		Integer i = status.get(acClass);
		return i == null ? 0 : i;
	}

	@Override
	protected boolean statusDependsOnFurtherFlights(AircraftClass acc) {
		// A status of 0 means no currency was found, so older flights could still change the
		// result.
		if (getStatus(acc) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public Set<AircraftClass> readFlights(List<FlightLog> log, Set<AircraftClass> classes, Set<Rating> ratings) {
		Iterator<FlightLog> logIterator = log.iterator();
		if (!logIterator.hasNext()) {
			return Collections.emptySet();
		}

		FlightLog l = logIterator.next();

		Set<AircraftClass> classesRead = new HashSet<>();
		// The state from earlier runs is cleared before any flight is fed.
		reset();
		// we are interested in this flight
		boolean considered = true;
		while (considered && l != null) {

			// The entries are copied so that reversing them leaves the log's own list untouched.
			List<FlightLogEntry> flights = new ArrayList<>(l.getEntries());

			// speed up things: most recent flight first
			Collections.reverse(flights);
			considered = feedFlightsToEvaluator(classes, ratings, classesRead, considered, flights);

			// Older logs are read only while flights were still being considered; with a class
			// filter, they are read only while some filtered class still has no status.
			if (needToReadPrevLog(considered)) {
				// need to read next flight log
				if (classes.isEmpty()) {
					// read all classes
					l = logIterator.hasNext() ? logIterator.next() : null;
				} else {

					// This is true if at least one requested class still has a status of 0.
					considered = extracted(classes);

					if (considered) {
						// need to read next flight log
						l = logIterator.hasNext() ? logIterator.next() : null;
					}
				}
			}

		}

		return classesRead;
	}

	private boolean extracted(Set<AircraftClass> classes) {
		boolean considered = false;
		for (AircraftClass acc : classes) {
			if (statusDependsOnFurtherFlights(acc)) {
				considered = true;
				break;
			}
		}
		return considered;
	}

	private boolean feedFlightsToEvaluator(Set<AircraftClass> classes, Set<Rating> ratings, Set<AircraftClass> classesRead, boolean considered, List<FlightLogEntry> flights) {
		for (FlightLogEntry f : flights) {
			AircraftClass acc = f.getAc().getAcClass();
			// An empty class set means that every aircraft class is evaluated.
			if (classes.isEmpty() || classes.contains(acc)) {
				classesRead.add(f.getAc().getAcClass());
				considered = addFlight(f, ratings);
			}

			if (abortReadingFlights(considered)) {
				break;
			}
		}
		return considered;
	}

}
