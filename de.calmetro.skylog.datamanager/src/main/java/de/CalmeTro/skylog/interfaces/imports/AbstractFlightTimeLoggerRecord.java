/*
 * Turns fixed-layout timestamp strings into Date values, and Dates back into clock-time text,
 * through one GMT calendar per instance. Because string2date and getTime both overwrite that
 * calendar, each result reflects only the latest call.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Common superclass for {@link FlightTimeLoggerRecord} and
 * {@link FlightTimeLoggerMsavRecord}.
 * 
 */
abstract class AbstractFlightTimeLoggerRecord {
      protected final Calendar utc;
      {
            final TimeZone tz = TimeZone.getTimeZone("GMT");
            this.utc = Calendar.getInstance(tz);

      }

      protected Date string2date (String s) {
            if (s.length() != 19) { throw new NumberFormatException(); }
            final int[] num = new int[6];
            int begin = 0;
            int end = 2;
            for (int i = 0; i < 6; ++i) {
                  String sub = s.substring(begin, end);
                  num[i] = Integer.parseInt(sub);
                  begin = end + 1;
                  // Moves to the next two-digit field, skipping one separator character. After the
                  // month (i == 1) the step is 5 to cover the four-digit year. The resulting
                  // offsets are day 0-2, month 3-5, year 6-10, hour 11-13, minute 14-16 and second
                  // 17-19.
                  end += (i == 1 ? 5 : 3);
            }
            this.utc.set(Calendar.DAY_OF_MONTH, num[0]);
            this.utc.set(Calendar.MONTH, num[1] - 1);
            this.utc.set(Calendar.YEAR, num[2]);
            this.utc.set(Calendar.HOUR_OF_DAY, num[3]);
            this.utc.set(Calendar.MINUTE, num[4]);
            this.utc.set(Calendar.SECOND, num[5]);
            this.utc.set(Calendar.MILLISECOND, 0);
            return this.utc.getTime();
      }

      protected String getTime (Date d) {
            this.utc.setTime(d);
            Time t = new Time(this.utc);
            return t.format("HH:mm:ss");
      }

}
