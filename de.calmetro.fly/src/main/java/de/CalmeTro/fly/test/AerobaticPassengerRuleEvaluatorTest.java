/*
 * Feeds one evaluator three flights in the order aerobatic 20 days back, non-aerobatic 1 day back,
 * aerobatic 5 days back, then checks both counts still include the two aerobatic flights. Dates
 * come from the current clock, so the expected status is derived from that same clock rather than
 * fixed.
 */
package de.CalmeTro.fly.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.CalmeTro.fly.AerobaticPassengerRuleEvaluator;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.AircraftFactory;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.util.DateInterval;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A non-aerobatic flight in front of the counted aerobatic flights must not make the evaluator
 * drop the aerobatic flights it has counted.
 */
public class AerobaticPassengerRuleEvaluatorTest {

	private final Person pilot = new Person("Muster", "Max", Gender.MALE);
	private final FlightLog log = new FlightLog(pilot, "log");

	/**
	 * Counts back from the moment the test runs, so flight dates shift with the run date.
	 */
	private static Date daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		return cal.getTime();
	}

	private FlightLogEntry flight(int daysAgo, boolean aerobatic) {
		FlightLogEntry f = new FlightLogEntry(log);
		f.setPilot(pilot);
		f.setAc(AircraftFactory.createC150("D-EABC"));
		f.setDateOfFlight(daysAgo(daysAgo));
		f.setNoOfLandings(1);
		if (aerobatic)
			f.addRating(RatingType.AEROBATIC);
		return f;
	}

	@Test
	void nonAerobaticFlightInFrontKeepsCountedFlights() {
		// The rating dates from 200 days back, so all three flights fall after it.
		Rating rating = new Rating(RatingType.AEROBATIC, daysAgo(200), null, AircraftClass.SEP_Land);
		AerobaticPassengerRuleEvaluator eval = new AerobaticPassengerRuleEvaluator(pilot, rating);
		// With both thresholds at 2, the two aerobatic flights exactly meet them.
		eval.setAerobaticFlightsNeededAfterLicence(2);
		eval.setAerobaticFlightsNeededInLast90Days(2);

		FlightLogEntry oldest = flight(20, true);
		eval.addFlight(oldest, Collections.singleton(rating));
		// The non-aerobatic flight comes between the two aerobatic ones.
		eval.addFlight(flight(1, false), Collections.singleton(rating));
		eval.addFlight(flight(5, true), Collections.singleton(rating));

		AircraftClass acc = oldest.getAc().getAcClass();
		// Measured against the current date, like the flight dates, so the expected status holds
		// on any run day.
		int daysSinceOldest = new DateInterval(oldest.getDateOfFlight(), new Date()).length();
		assertEquals(2, eval.getDetailStatusFlightsAfterRating(acc));
		assertEquals(91 - daysSinceOldest, (int) eval.getStatus(acc));
	}
}
