package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;

/**
 * Each object represents an MSA (Minimum Safe Altitude) violation record as
 * imported from FlightTimeLogger.
 * 
 */
public final class FlightTimeLoggerMsavRecord extends
		AbstractFlightTimeLoggerRecord implements
		Comparable<FlightTimeLoggerMsavRecord> {
	/*
	 * === FlightTimeLoggerMsavRecord =========================================
	 */
	/**
	 * Status value for a import record that is complete.
	 * 
	 * @see #getStatus()
	 */
	public static final int OK = 0x0;

	/**
	 * Status value for an MSA violation record that misses its location or
	 * whose time lies outside the flight times.
	 * 
	 * @see #getStatus()
	 */
	public static final int INCOMPLETE = 0x02;

	/*
	 * === Members ============================================================
	 */
	/**
	 * The imported flight record this MSA record belongs to.
	 */
	private final FlightTimeLoggerRecord flight;
	
	/**
	 * The time of the violation.
	 */
	private Date time;
	
	/**
	 * The altitude of the violation.
	 */
	private int alt;
	
	/**
	 * The illegally penetrated MSA area.
	 */
	private String location;

	/**
	 * Constructor.
	 * 
	 * @param f The flight record.
	 */
	FlightTimeLoggerMsavRecord(FlightTimeLoggerRecord f) {
		flight = f;
	}

	/*
	 * === Access methods =====================================================
	 */
	public void setTime(String time) throws NumberFormatException {
		this.time = string2date(time);
	}

	/**
	 * Requires a time from setTime(String) first; only the time of day is replaced, so the date
	 * part of that earlier value is kept.
	 */
	public void setTime(Time t) {
		if (time == null)
			throw new IllegalStateException("MSA vialoation time need "
					+ "to be set before a call to setTime(Time).");
		// The shared utc calendar is reused, so seconds are copied from t but milliseconds stay as
		// they were in the earlier value.
		utc.setTime(time);
		utc.set(Calendar.HOUR_OF_DAY, t.getHours());
		utc.set(Calendar.MINUTE, t.getMinutes());
		utc.set(Calendar.SECOND, t.getSeconds());
		time = utc.getTime();
	}

	public void setAlt(String alt) throws NumberFormatException {
		this.alt = Integer.parseInt(alt);
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public FlightTimeLoggerRecord getFlight() {
		return flight;
	}

	public Time getTime() {
		utc.setTime(time);
		return new Time(utc);
	}

	public String getTimeAsString() {
		return getTime(time);
	}

	public int getAlt() {
		return alt;
	}

	public String getLocation() {
		return location;
	}

	/*
	 * === Auxiliary methods ==================================================
	 */
	public boolean equals(Object o) {
		// Records are equal when their times are equal, so two violations of one flight at the
		// same second count as duplicates even with different altitude or location.
		if (!(o instanceof FlightTimeLoggerMsavRecord))
			return false;
		FlightTimeLoggerMsavRecord r = (FlightTimeLoggerMsavRecord) o;
		if (time == null) {
			if (r.time == null)
				return true;
			else
				return false;
		}
		return time.equals(r.time);
	}

	public int hashCode() {
		if (time == null)
			return super.hashCode();
		return time.hashCode();
	}

	public int compareTo(FlightTimeLoggerMsavRecord o) {
		// A record without a time sorts after every record that has one.
		if (time == null)
			return o.time == null ? 0 : 1;
		if (o.time == null)
			return -1;
		return time.compareTo(o.time);
	}

	/**
	 * Check, if the information contained in this MSA violation record is
	 * complete.
	 * 
	 * @return Status {@code OK} means that the location is known and the
	 *         time lies within the flight times, {@code INCOMPLETE} means,
	 *         that the location is missing or the time is inconsistent.
	 */
	public int getStatus() {
		if (getLocation() == null)
			return INCOMPLETE;
		if (getLocation().isEmpty())
			return INCOMPLETE;

		if (!hasConsistentTimes())
			return INCOMPLETE;

		return OK;
	}

	/**
	 * Check, if the MSA warning time is within the flight times.
	 * 
	 * @return {@code false} if the time of this warning is before
	 *         takeoff or after landing time.
	 */
	public boolean hasConsistentTimes() {
		// The flight's times pass through the time policy, while this warning's time does not, so
		// with rounding a warning a few seconds after the raw landing can still count as
		// consistent.
		FlightTimeLoggerRecord f = getFlight();
		Time t = getTime();
		if (f.getTakeOffTime().after(t))
			return false;
		if (f.getLandingTime().before(t))
			return false;
		return true;
	}
}
