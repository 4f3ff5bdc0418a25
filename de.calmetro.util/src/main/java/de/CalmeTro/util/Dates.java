package de.CalmeTro.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the default time zone.
 */
public class Dates {

	public static final Dates DEFAULT = new Dates();

	protected Dates() {
	}

	/**
	 * @return the start of the day of the given date, or null for null
	 */
	public Date midnightOf(Date date) {
		if (date == null) {
			return null;
		}
		// Calendar.getInstance uses the default time zone and locale, so the same Date can map to
		// a different midnight on another system.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * @return the moment at time t (days included) after the start of the given day
	 */
	public Date at(Date day, Time t) {
		Calendar c = Calendar.getInstance();
		c.setTime(midnightOf(day));
		if (t != null) {
			// Days are added as calendar days, so they carry into the next month or year.
			c.add(Calendar.DAY_OF_MONTH, t.getDays());
			c.add(Calendar.HOUR_OF_DAY, t.getHours());
			c.add(Calendar.MINUTE, t.getMinutes());
			c.add(Calendar.SECOND, t.getSeconds());
		}
		return c.getTime();
	}

	public Date today() {
		return midnightOf(now());
	}

	public Date now() {
		return new Date();
	}
}
