package de.CalmeTro.fly.astro;

/**
 * A Factory to create {@code ISunTimes} instances.
 * 
 *
 */

public final class SunTimesFactory {

	public static SunTimesFactory getDefault() {
		// Lazy creation without synchronization; concurrent first calls may create more than one
		// instance.
		if (DEFAULT == null) {
			DEFAULT = new SunTimesFactory();
		}
		return DEFAULT;
	}

	private static SunTimesFactory DEFAULT = null;

	private SunTimesFactory() {

	}

	private ISunTimes getprovider(RequestProfile profile, boolean useTwilight,
			int minutes) {
		switch (profile) {
		case MULTIPLE_REQUESTS_ONE_LOCATION:
		case SINGLE_REQUEST: {
			SunTimes st = new SunTimes();
			st.setUseCivilTwilightForNvfrTimeComputation(useTwilight);
			// The minute offset is only set when twilight is not used; otherwise it stays 0.
			if (!useTwilight)
				st.setMinutesFromSuntimeForNvfrTimeComputation(minutes);
			return st;
		}
		// Both profiles currently produce the same SunTimes configuration.
		default: // cannot happen
			assert (false);
		}
		return null;
	}
	
	/**
	 * Creates a new suntimes provider according to given parameters
	 * 
	 * @param profile request profile
	 * @param useTwilight use twilight to define night
	 * @param minutesToSuntime use minutes from suntime to define night
	 *        (if {@code useTwilight} is {@code true}, this is not used).
	 * @return A newly created suntimes instance.
	 */
	public ISunTimes getSunTimesProvider(RequestProfile profile,
			boolean useTwilight, int minutesToSuntime) {
		return getprovider(profile, useTwilight, minutesToSuntime);
	}
	
	public enum RequestProfile { 
		/*
		 * The sun times provider instance is intended for a single request 
		 * to calculate daylight times (e.g. sunrise / sunset)
		 */
		SINGLE_REQUEST,
		/*
		 * The sun times provider instance is used to serve more request 
		 * to calculate daylight times (e.g. sunrise / sunset),
		 * all on one location, but possibly for varying time values.
		 */
		MULTIPLE_REQUESTS_ONE_LOCATION
	}
	
}
