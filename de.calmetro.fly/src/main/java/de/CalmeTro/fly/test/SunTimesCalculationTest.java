/*
 * Compares the default sun-times provider with published London times at both 2024 solstices,
 * allowing two minutes of difference. Each test observes at noon on its day, at zero elevation and
 * in GMT, and reads the results as UTC.
 */
package de.CalmeTro.fly.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.CalmeTro.fly.Position;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.Location;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * Sunrise and sunset in London (51.5074N, 0.1278W) at the solstices of 2024, as published:
 * 21 June 03:43 and 20:21 UTC, 21 December 08:04 and 15:53 UTC.
 */
public class SunTimesCalculationTest {

	/**
	 * 120 seconds, enough to cover published times rounded to the minute.
	 */
	private static final int TOLERANCE_SECONDS = 120;

	private static void assertNear(Time expected, Time actual) {
		assertTrue(Math.abs(expected.asSeconds() - actual.asSeconds()) <= TOLERANCE_SECONDS,
				"expected " + expected + " but was " + actual);
	}

	private static ISunTimes london(int month, int day) {
		ISunTimes sun = SunTimesFactory.getDefault().getSunTimesProvider(
				SunTimesFactory.RequestProfile.SINGLE_REQUEST, true, 0);
		Calendar cal = Calendar.getInstance();
		// Clearing first leaves no seconds or milliseconds from the current time in the date.
		cal.clear();
		// The month is a zero-based Calendar constant.
		cal.set(2024, month, day, 12, 0);
		// The longitude comes first here, negative for west, and then the latitude.
		sun.setObservationParameters(new Location("London", new Position(-0.1278, 51.5074), 0,
				TimeZone.getTimeZone("GMT")), cal.getTime());
		return sun;
	}

	@Test
	void summerSolstice() {
		ISunTimes sun = london(Calendar.JUNE, 21);
		assertNear(new Time(3, 43, 0), sun.getSunriseUTC());
		assertNear(new Time(20, 21, 0), sun.getSunsetUTC());
		// Civil twilight needs the sun 6 degrees below the horizon, so it has to begin before
		// sunrise and end after sunset.
		assertTrue(sun.getBeginCivilTwilightUTC().before(sun.getSunriseUTC()));
		assertTrue(sun.getEndCivilTwilightUTC().after(sun.getSunsetUTC()));
	}

	@Test
	void winterSolstice() {
		ISunTimes sun = london(Calendar.DECEMBER, 21);
		assertNear(new Time(8, 4, 0), sun.getSunriseUTC());
		assertNear(new Time(15, 53, 0), sun.getSunsetUTC());
	}
}
