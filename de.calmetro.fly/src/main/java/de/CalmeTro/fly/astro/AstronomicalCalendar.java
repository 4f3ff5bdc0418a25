package de.CalmeTro.fly.astro;

import de.CalmeTro.util.Time;

import java.util.Calendar;

/**
 * Sunrise, sunset and civil twilight for a {@link Location} on the day its calendar holds, after
 * the solar position equations of the NOAA (Meeus, "Astronomical Algorithms").
 * <p>
 * The day is the calendar's year, month and day in the calendar's own time zone; the results are
 * times of day in UTC, or {@code null} where the sun does not reach the angle that day (polar day
 * or night).
 */
public class AstronomicalCalendar {

	/** sun's centre 50' below the horizon: refraction 34' plus semi-diameter 16' */
	static final double ZENITH_SUNRISE_SUNSET = 90 + 50.0 / 60;
	/** sun's centre 6 degrees below the horizon */
	static final double ZENITH_CIVIL_TWILIGHT = 96;

	private Location location;
	private Calendar calendar;

	public AstronomicalCalendar(Location location) {
		setGeoLocation(location);
		// Until setCalendar is called or the calendar's time is changed, the day is today in the
		// default time zone.
		this.calendar = Calendar.getInstance();
	}

	public void setGeoLocation(Location location) {
		if (location == null)
			throw new IllegalArgumentException("location must not be null.");
		this.location = location;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		// The calendar is kept by reference; SunTimes sets its time and adds days to it in place.
		this.calendar = calendar;
	}

	public Time getSunriseUTC() {
		return toTime(eventUTC(elevationAdjustedZenith(), true));
	}

	public Time getSunsetUTC() {
		return toTime(eventUTC(elevationAdjustedZenith(), false));
	}

	public Time getBeginCivilTwilightUTC() {
		return toTime(eventUTC(ZENITH_CIVIL_TWILIGHT, true));
	}

	public Time getEndCivilTwilightUTC() {
		return toTime(eventUTC(ZENITH_CIVIL_TWILIGHT, false));
	}

	/**
	 * From a height the horizon dips below the level: about 0.0347 degrees times the square root
	 * of the elevation in metres.
	 */
	private double elevationAdjustedZenith() {
		// Negative elevations count as sea level, so the square root never gets a negative
		// argument.
		double elevation = Math.max(0, location.getElevation());
		return ZENITH_SUNRISE_SUNSET + 0.0347 * Math.sqrt(elevation);
	}

	/**
	 * @return minutes after 0:00 UTC of the calendar's day, NaN if there is no such event
	 */
	private double eventUTC(double zenith, boolean rising) {
		double lat = location.getPosition().latitude2decimal();
		double lon = location.getPosition().longitude2decimal(); // east positive
		// Calendar months count from 0, while julianDay expects 1 to 12.
		double jd0 = julianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));

		// start at local solar noon, then twice refine with the sun's place at the event itself
		double minutes = 720 - 4 * lon;
		for (int i = 0; i < 3; i++) {
			// t is in Julian centuries since JD 2451545.0, the epoch J2000.0.
			double t = (jd0 + minutes / 1440.0 - 2451545.0) / 36525.0;
			double hourAngle = hourAngle(lat, declination(t), zenith);
			if (Double.isNaN(hourAngle))
				return Double.NaN;
			// A positive hour angle for rising puts the event before noon, because it is
			// subtracted below.
			double h = rising ? hourAngle : -hourAngle;
			minutes = 720 - 4 * (lon + h) - equationOfTime(t);
		}
		return minutes;
	}

	private static Time toTime(double minutes) {
		if (Double.isNaN(minutes))
			return null;
		// The % keeps the sign of a negative value, so -30 minutes gives -1800 s, which is raised
		// to 84600, 23:30.
		long s = Math.round(minutes * 60) % 86400;
		if (s < 0)
			s += 86400;
		return new Time((int) (s / 3600), (int) (s / 60 % 60), (int) (s % 60));
	}

	/** Julian day at 0:00 UTC of a Gregorian date */
	static double julianDay(int year, int month, int day) {
		// January and February count as months 13 and 14 of the year before.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		int a = year / 100;
		int b = 2 - a + a / 4;
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b
				- 1524.5;
	}

	/** hour angle in degrees of the sun at the given zenith, NaN if never reached */
	private static double hourAngle(double lat, double decl, double zenith) {
		double latR = Math.toRadians(lat);
		double declR = Math.toRadians(decl);
		double cosH = Math.cos(Math.toRadians(zenith)) / (Math.cos(latR) * Math.cos(declR))
				- Math.tan(latR) * Math.tan(declR);
		// Outside [-1, 1] the sun never reaches this zenith on that day, which is polar day or
		// night.
		if (cosH < -1 || cosH > 1)
			return Double.NaN;
		return Math.toDegrees(Math.acos(cosH));
	}

	private static double meanLongitude(double t) {
		double l0 = 280.46646 + t * (36000.76983 + t * 0.0003032);
		// Adding 360 after the first remainder brings negative angles into [0, 360).
		return ((l0 % 360) + 360) % 360;
	}

	private static double meanAnomaly(double t) {
		return 357.52911 + t * (35999.05029 - 0.0001537 * t);
	}

	private static double eccentricity(double t) {
		return 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
	}

	private static double obliquity(double t) {
		double mean = 23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60;
		return mean + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * t));
	}

	private static double apparentLongitude(double t) {
		double m = Math.toRadians(meanAnomaly(t));
		double center = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
				+ Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		return meanLongitude(t) + center - 0.00569 - 0.00478 * Math.sin(omega);
	}

	/** declination of the sun in degrees */
	private static double declination(double t) {
		return Math.toDegrees(Math.asin(Math.sin(Math.toRadians(obliquity(t)))
				* Math.sin(Math.toRadians(apparentLongitude(t)))));
	}

	/** equation of time in minutes */
	private static double equationOfTime(double t) {
		double y = Math.tan(Math.toRadians(obliquity(t)) / 2);
		y *= y;
		double l0 = Math.toRadians(meanLongitude(t));
		double e = eccentricity(t);
		double m = Math.toRadians(meanAnomaly(t));
		double eq = y * Math.sin(2 * l0) - 2 * e * Math.sin(m)
				+ 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
				- 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m);
		return 4 * Math.toDegrees(eq);
	}
}
