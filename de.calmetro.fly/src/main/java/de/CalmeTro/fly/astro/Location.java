package de.CalmeTro.fly.astro;

import de.CalmeTro.fly.Position;

import java.util.TimeZone;

/**
 * A place to observe the sun from: name, position, elevation in metres and the time zone its
 * results are meant for.
 */
public class Location {

	private final String name;
	private final Position position;
	private final double elevation;
	private final TimeZone timeZone;

	/**
	 * Only the position is checked; a null name shows as "null" in toString.
	 */
	public Location(String name, Position position, double elevation, TimeZone timeZone) {
		if (position == null)
			throw new IllegalArgumentException("position must not be null.");
		this.name = name;
		this.position = position;
		// Negative elevations are treated as sea level by AstronomicalCalendar.
		this.elevation = elevation;
		this.timeZone = timeZone;
	}

	public String getName() {
		return name;
	}

	public Position getPosition() {
		return position;
	}

	/**
	 * @return the elevation above sea level in metres
	 */
	public double getElevation() {
		return elevation;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public String toString() {
		return name + " " + position;
	}
}
