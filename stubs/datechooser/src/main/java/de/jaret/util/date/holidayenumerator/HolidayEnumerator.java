// Stand-in for jaret's HolidayEnumerator (not served by any Maven registry): only what this project uses.
package de.jaret.util.date.holidayenumerator;

import java.util.Date;

/**
 * Tells which days are holidays; a date chooser may mark them.
 */
public interface HolidayEnumerator {

  boolean isHoliday(Date date);
}
