/*
 * Holds a geographic position as a hemisphere enum plus whole degrees, minutes and seconds for
 * latitude and for longitude. It can be built from those parts, from Degrees values or from signed
 * decimal degrees. latitude2decimal and longitude2decimal turn the parts back into signed
 * decimals, taking the sign from the hemisphere. The nested NumberFormat subclasses print a single
 * decimal angle in degree notation and support formatting only, not parsing.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.Pair;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Represents a position.
 * 
 */
public class Position {
	private Latitude latRegion;
	private int degreesLat, minutesLat, secondsLat;
	private Longitude longRegion;
	private int degreesLong, minutesLong, secondsLong;

	private Position() {
	}

	public Position(Latitude lat, int dLat, int mLat, int sLat, Longitude lon,
			int dLon, int mLon, int sLon) {
		this.latRegion = lat;
		this.degreesLat = dLat;
		this.minutesLat = mLat;
		this.secondsLat = sLat;

		this.longRegion = lon;
		this.degreesLong = dLon;
		this.minutesLong = mLon;
		this.secondsLong = sLon;
	}

	/**
	 * Degrees are made non-negative because the hemisphere carries the direction; minutes and
	 * seconds are taken unchanged.
	 */
	public Position(Latitude lat, Degrees dlat, Longitude lon, Degrees dlon) {
		this(lat, Math.abs(dlat.degrees), dlat.minutes, dlat.seconds, lon,
				Math.abs(dlon.degrees), dlon.minutes, dlon.seconds);
	}

	/**
	 * Creates a position from decimal degrees.
	 * 
	 * @param lon
	 *            the longitude
	 * @param lat
	 *            the latitude
	 */
	public Position(double lon, double lat) {
		// The argument order is longitude first, matching the (longitude, latitude) pair from
		// toDecimal.
		this(Latitude.fromDecimal(lat), new Degrees(lat), Longitude
				.fromDecimal(lon), new Degrees(lon));
	}

	public int getDegreesLat() {
		return degreesLat;
	}

	public int getDegreesLong() {
		return degreesLong;
	}

	public Latitude getLatRegion() {
		return latRegion;
	}

	public Longitude getLongRegion() {
		return longRegion;
	}

	public int getMinutesLat() {
		return minutesLat;
	}

	public int getMinutesLong() {
		return minutesLong;
	}

	public int getSecondsLat() {
		return secondsLat;
	}

	public int getSecondsLong() {
		return secondsLong;
	}

	public void setDegreesLat(int degreesLat) {
		this.degreesLat = degreesLat;
	}

	public void setDegreesLong(int degreesLong) {
		this.degreesLong = degreesLong;
	}

	public void setLatRegion(Latitude latRegion) {
		this.latRegion = latRegion;
	}

	public void setLongRegion(Longitude longRegion) {
		this.longRegion = longRegion;
	}

	public void setMinutesLat(int minutesLat) {
		this.minutesLat = minutesLat;
	}

	public void setMinutesLong(int minutesLong) {
		this.minutesLong = minutesLong;
	}

	public void setSecondsLat(int secondsLat) {
		this.secondsLat = secondsLat;
	}

	public void setSecondsLong(int secondsLong) {
		this.secondsLong = secondsLong;
	}

	/**
	 * Only the seconds are summed. This stays consistent with equals, since equal positions have
	 * equal seconds.
	 */
	@Override
	public int hashCode() {
		return this.secondsLat + this.secondsLong;
	}

	/**
	 * Hemispheres are compared by reference, and all eight fields must match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Position)) {
			return false;
		}
		Position p = (Position) obj;

		if (this.latRegion != p.latRegion) {
			return false;
		}
		if (this.degreesLat != p.degreesLat) {
			return false;
		}
		if (this.minutesLat != p.minutesLat) {
			return false;
		}
		if (this.secondsLat != p.secondsLat) {
			return false;
		}

		if (this.longRegion != p.longRegion) {
			return false;
		}
		if (this.degreesLong != p.degreesLong) {
			return false;
		}
		if (this.minutesLong != p.minutesLong) {
			return false;
		}

		if (this.secondsLong != p.secondsLong) {
			return false;
		}

		// OK, they are equal
		return true;
	}

	/**
	 * Example: degreesLat 48, minutesLat 8 and secondsLat 12 print as the hemisphere abbreviation
	 * followed by 48°8'12".
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();

		b.append(latRegion.getAbv());
		b.append(degreesLat);
		b.append('\u00B0');
		b.append(minutesLat);
		b.append('\'');
		b.append(secondsLat);
		b.append('\"');

		b.append(longRegion.getAbv());
		b.append(degreesLong);
		b.append('\u00B0');
		b.append(minutesLong);
		b.append('\'');
		b.append(secondsLong);
		b.append('\"');

		return b.toString();
	}

	/**
	 * Returns a new general formatter on each call; it does not use this position's fields.
	 */
	public DegreeFormatter getDegreeFormatter() {
		return new DegreeFormatter();
	}

	/**
	 * The magnitude comes from the stored parts, and a negative region sign flips it.
	 */
	public double latitude2decimal() {
		int sgn = latRegion.sgn();
		double d = Degrees.degree2decimal(degreesLat, minutesLat, secondsLat);
		return sgn < 0 ? -d : d;
	}

	public double longitude2decimal() {
		int sgn = longRegion.sgn();
		double d = Degrees.degree2decimal(degreesLong, minutesLong, secondsLong);
		return sgn < 0 ? -d : d;
	}

	/**
	 * Tuple of (longitude, latitude)
	 * 
	 * @return tuple
	 */
	public Pair<Double, Double> toDecimal() {
		return new Pair<Double, Double>(longitude2decimal(), latitude2decimal());
	}

	public static class DegreeFormatter extends NumberFormat {
		/**
		 * Minutes are printed only when minutes or seconds are non-zero, and seconds only when
		 * non-zero. Example: 10 degrees, 0 minutes and 5 seconds give 10°0'5''.
		 */
		protected StringBuffer append(Degrees d, StringBuffer toAppendTo) {
			toAppendTo.append(d.degrees);
			toAppendTo.append("\u00B0");
			if (d.minutes > 0 || d.seconds > 0) {
				toAppendTo.append(d.minutes);
				toAppendTo.append('\'');
				if (d.seconds > 0) {
					toAppendTo.append(d.seconds);
					toAppendTo.append("''");
				}
			}
			return toAppendTo;
		}

		@Override
		public StringBuffer format(double number, StringBuffer toAppendTo,
				FieldPosition pos) {
			Degrees d = new Degrees(number);
			return append(d, toAppendTo);
		}

		@Override
		public StringBuffer format(long number, StringBuffer toAppendTo,
				FieldPosition pos) {
			// Long values are widened to double, so they take the same path as decimal input.
			return format((double) number, toAppendTo, pos);
		}

		@Override
		public Number parse(String source, ParsePosition parsePosition) {
			// Parsing is not supported; any parse call throws.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Adds the latitude hemisphere abbreviation in front of the unsigned degree text.
	 */
	public static class LatitudeDegreeFormatter extends DegreeFormatter {
		@Override
		public StringBuffer format(double number, StringBuffer toAppendTo,
				FieldPosition pos) {
			Degrees d = new Degrees(number);
			// The hemisphere is chosen from the signed input number before the degrees are made
			// absolute, and the abbreviation is then printed in front of the unsigned value.
			toAppendTo.append(Latitude.fromDecimal(number).getAbv());
			d.degrees = Math.abs(d.degrees);
			return append(d, toAppendTo);
		}

	}

	/**
	 * Same as the latitude formatter, but takes the abbreviation from Longitude.fromDecimal.
	 */
	public static class LongitudeDegreeFormatter extends DegreeFormatter {
		@Override
		public StringBuffer format(double number, StringBuffer toAppendTo,
				FieldPosition pos) {
			Degrees d = new Degrees(number);
			toAppendTo.append(Longitude.fromDecimal(number).getAbv());
			d.degrees = Math.abs(d.degrees);
			return append(d, toAppendTo);
		}

	}

}
