/*
 * Supplies rows for the twilight table. getElements takes ObservationParameters and returns one
 * SunTimesRecord per day for noOfDays consecutive days, starting at the given date. A single sun
 * times provider is cached and replaced only when the twilight flag or the minutes offset changes.
 * On each call the provider gets the location and start date, then advances one day per row.
 * Without an airfield, airfield position or date, the table is empty.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.fly.astro.SunTimesRecord;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for the twilight table.
 * 
 */
class SunTimesContentProvider implements IStructuredContentProvider {

	/**
	 * The provider is cached together with the two settings it was created with; those settings
	 * form the cache key checked in ensureSunProvider.
	 */
	private ISunTimes timesProvider;
	private int noOfDays = 5; // default
	private boolean sunProviderUseTwilight;
	private int sunProviderMinutesFromSunSetToNight;

	/**
	 * Set the number of days for which to retrieve sun times.
	 * 
	 * @param noOfDays
	 *            at least 1
	 */
	void setNoOfDays(int noOfDays) {
		if (noOfDays < 1)
			throw new IllegalArgumentException("must at least be 1");

		this.noOfDays = noOfDays;
	}

	/**
	 * Additional parameters needed to get the sun times records. Airfield,
	 * height, first day and whether or not to use twilight as night must be
	 * set.
	 * 
	 * 
	 */
	static class ObservationParameters {
		/**
		 * Immutable input object for the viewer; getElements casts its input to this type.
		 */
		final Airfield af;
		final int elev;
		final Date date;
		final boolean useTwilight;
		final int minutesFromSunSetToNight;

		ObservationParameters(final Airfield af, final int elev,
				final Date date, final boolean useTwilight,
				final int minutesFromSunSetToNight) {
			this.af = af;
			this.elev = elev;
			this.date = date;
			this.useTwilight = useTwilight;
			this.minutesFromSunSetToNight = minutesFromSunSetToNight;
		}
	}

	public Object[] getElements(Object inputElement) {
		final ObservationParameters params = (ObservationParameters) inputElement;
		return calculateTimes(params).toArray();
	}

	private void ensureSunProvider(final boolean useTwilight,
			final int minutesFromSunSetToNight) {
		if (timesProvider == null
				|| this.sunProviderUseTwilight != useTwilight
				|| this.sunProviderMinutesFromSunSetToNight != minutesFromSunSetToNight) {
			timesProvider = SunTimesFactory.getDefault().getSunTimesProvider(
					SunTimesFactory.RequestProfile.MULTIPLE_REQUESTS_ONE_LOCATION, useTwilight,
					minutesFromSunSetToNight);
			this.sunProviderUseTwilight = useTwilight;
			this.sunProviderMinutesFromSunSetToNight = minutesFromSunSetToNight;
		}
	}

	/**
	 * The provider's location and date are reset on every call, so a cached provider does not
	 * carry over the day position from an earlier call.
	 */
	private List<SunTimesRecord> calculateTimes(ObservationParameters params) {
		final Airfield af = params.af;

		if (af == null || af.getPosition() == null || params.date == null)
			return Collections.emptyList();

		ensureSunProvider(params.useTwilight, params.minutesFromSunSetToNight);
		timesProvider.setObservationParameters(params.af, params.elev,
				params.date);

		final Calendar cal = Calendar.getInstance();
		cal.setTime(params.date);

		final List<SunTimesRecord> answer = new ArrayList<SunTimesRecord>(
				noOfDays);

		// The Calendar and the provider advance together by one day per iteration, so each
		// record's date matches its times. For example, with noOfDays 5 the dates run from the
		// start date to four days later.
		for (int i = 1; i <= noOfDays; i++) {
			final Time sunrise = timesProvider.getSunriseUTC();
			final Time sunset = timesProvider.getSunsetUTC();
			// Without twilight, the bounds are derived from sunrise and sunset. With
			// minutesFromSunSetToNight 30, sunrise gets add(-30, 0) and sunset gets add(30, 0).
			final Time bcmt = params.useTwilight ? timesProvider
					.getBeginCivilTwilightUTC() : sunrise.add(
					-params.minutesFromSunSetToNight, 0);
			final Time ecet = params.useTwilight ? timesProvider
					.getEndCivilTwilightUTC() : sunset.add(
					params.minutesFromSunSetToNight, 0);

			answer.add(new SunTimesRecord(cal.getTime(), bcmt, sunrise, sunset,
					ecet));

			timesProvider.incrementDay(1);
			cal.add(Calendar.DATE, 1);
		}
		return answer;
	}
}
