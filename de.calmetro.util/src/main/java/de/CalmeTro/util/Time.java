package de.CalmeTro.util;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * This class defines a Time-Value in the format days:hours:minutes:seconds,
 * This computation does not take leap-seconds and date changing into account.
 */

public class Time implements Cloneable, Serializable {

	/**
	 * The minimal time which is allowed
	 */
	public static Time T0 = new Time(0, 0, 0);

	protected int days;
	protected int hours;
	protected int minutes;
	protected int seconds;

	/**
	 * creates a new time value with the given days, hours, minutes and seconds
	 */
	public Time(int d, int h, int m, int s) {
		setTime(d, h, m, s);
	}

	/**
	 * Creates a new time value with the given hours, minutes and seconds
	 * 
	 * @param h
	 *            hours
	 * @param m
	 *            minutes
	 * @param s
	 *            seconds
	 */
	public Time(int h, int m, int s) {
		setTime(0, h, m, s);
	}

	/**
	 * creates a new time value from a given calendar
	 * 
	 * @param cal
	 *            the specified calendar
	 */
	public Time(Calendar cal) {
		// Only the time of day is taken and days stay 0. The same applies to the Date, Instant and
		// no-argument constructors, which use the default time zone.
		setTime(0, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	/**
	 * creates a new time value from a given date
	 * 
	 * @param aDate
	 *            the specified date
	 */
	public Time(Date aDate) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(aDate);
		setTime(0, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	/**
	 * Constructs a {@code Time} object using the value of given {@code Instant}
	 * @param instant  the specified instant
	 */
	public Time(Instant instant) {
		this(Date.from(instant));
	}

	/**
	 * creates a new time from the current system time
	 */
	public Time() {
		GregorianCalendar aDate = new GregorianCalendar();
		setTime(0, aDate.get(Calendar.HOUR_OF_DAY), aDate.get(Calendar.MINUTE), aDate.get(Calendar.SECOND));
	}

	// checks if the time is ok and sets the internal time values
	protected void setTime(int d, int h, int m, int s) {
		if (d < 0)
			throw new IllegalArgumentException("days must not be less than 0");

		// Hours above 23 roll over into days, so (0,25,0,0) becomes 1 day and 1 hour. Minutes and
		// seconds do not roll over and must already be in range.
		while (h > 23) {
			h -= 24;
			d++;
		}

		// After the loop only negative hours can fail here.
		if ((h < 0) || (h > 23))
			throw new IllegalArgumentException("hours must be between 0 and 23");

		if ((m < 0) || (m > 59))
			throw new IllegalArgumentException("minutes must be between 0 and 59");

		if ((s < 0) || (s > 59))
			throw new IllegalArgumentException("seconds must be between 0 and 59");

		this.days = d;
		this.hours = h;
		this.minutes = m;
		this.seconds = s;
	}

	public int getDays() {
		return this.days;
	}

	public int getHours() {
		return this.hours;
	}

	public int getMinutes() {
		return this.minutes;
	}

	public int getSeconds() {
		return this.seconds;
	}

	/**
	 * Compare this time to another time. Two times are equal if they have the
	 * same days, hours, minutes and seconds
	 * 
	 * @param aTime
	 *            the time to compare to
	 * @return true, if the times are equal, otherwise false
	 */
	public boolean equals(Time aTime) {
		// This overload is chosen at compile time for Time arguments. A null argument throws here
		// instead of returning false.
		if (	(this.days == aTime.days)  && 
			(this.hours == aTime.hours) && 
			(this.minutes == aTime.minutes) && 
			(this.seconds == aTime.seconds))
			return true;
		return false;
	}

	/**
	 * Compare this time to another time. Two times are equal if they have the
	 * same days, hours, minutes and seconds
	 * 
	 * @return true, if the times are equal, otherwise false
	 */
	public boolean equals(Object anObject) {
		if (!(anObject instanceof Time))
			return false;
		else
			return equals((Time) anObject);
	}

	public int hashCode() {
		return asSeconds();
	}

	/**
	 * Check, if this time is after a given time.
	 * 
	 * @param aTime
	 *            the time to compare to
	 * @return true, if this time is later as aTime, otherwise false
	 */
	public boolean after(Time aTime) {
		if (this.asSeconds() > aTime.asSeconds())
			return true;
		return false;
	}

	/**
	 * Check, if this time is before a given time.
	 * 
	 * @return true, if this time is before aTime, otherwise false
	 */
	public boolean before(Time aTime) {
		if (this.asSeconds() < aTime.asSeconds())
			return true;
		return false;
	}

	/**
	 * converts the value into seconds
	 * 
	 * @return the time formated as seconds
	 */
	public int asSeconds() {
		// Example: 1 day, 1 hour, 1 minute and 1 second gives 86400+3600+60+1 = 90061.
		return this.seconds + 60 * this.minutes + 3600 * this.hours + 86400 * this.days;
	}

	/**
	 * creates a new time value based on a number of seconds
	 * 
	 * @param s the number of seconds from the zero value 
	 * @return the new Time value
	 */
	public static Time FromSeconds(int s) {
		// This is the inverse of asSeconds, so 90061 gives 1 day, 1 hour, 1 minute and 1 second. A
		// negative total yields negative fields, which setTime rejects.
		int days = s / 86400;
		int seconds = s - days * 86400;
		int hours = seconds / 3600;
		seconds = seconds - hours * 3600;
		int minutes = seconds / 60;
		seconds = seconds - minutes * 60;
		return new Time(days, hours, minutes, seconds);
	}

	public Object clone() {
		Time t = null;
		try {
			t = (Time) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return t;
	}

	/**
	 * adds a number of seconds to this time value and returns this sum
	 * 
	 * @param s the number of seconds to be added
	 * @return the new time value as result of the addition
	 */
	public Time addSeconds(int s) {
		// All add variants return a new Time and leave this one unchanged.
		int seconds = ((Time) (this.clone())).asSeconds();
		return FromSeconds(seconds + s);
	}

	/**
	 * adds a number of minutes and seconds to this time value and returns this sum
	 * 
	 * @param m  the number of minutes to be added
	 * @param s  the number of seconds to be added
	 * @return the new time value as result of the addition
	 */
	public Time add(int m, int s) {
		int seconds = ((Time) (this.clone())).asSeconds();
		return FromSeconds(seconds + 60 * m + s);
	}

	/**
	 * adds a number of hours, minutes and seconds to this time value and returns this sum
	 * 
	 * @param h  the number of hours to be added
	 * @param m  the number of minutes to be added
	 * @param s  the number of seconds to be added
	 * @return the new time value as result of the addition
	 */
	public Time add(int h, int m, int s) {
		int seconds = ((Time) (this.clone())).asSeconds();
		return FromSeconds(seconds + 3600 * h + 60 * m + s);
	}

	/**
	 * Adds a time value to this time value. The original time value will not be
	 * changed
	 * 
	 * @param t the other time value
	 * @return The result of the addition. 
	 */
	public Time add(Time t) {
		int seconds = ((Time) (this.clone())).asSeconds();
		return FromSeconds(seconds + t.asSeconds());
	}

	/**
	 * computes the difference to another time value. The original time value will not be
	 * changed
	 * 
	 * @param t the other time value
	 * @return The result of the difference calculation. 
	 */
	public Time difference(Time t) {
		int s1 = asSeconds();
		int s2 = t.asSeconds();
		// The result is the absolute distance, so the order of the arguments does not matter.
		int s = (s1 >= s2) ? (s1 - s2) : (s2 - s1);
		return FromSeconds(s);
	}

	/**
	 * This function returns the time in the format hh:mm:ss, preceded by the
	 * days and a colon if the days are greater than 0.
	 */
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (this.days > 0) {
			b.append(this.days);
			b.append(':');
		}
		if (this.hours < 10)
			b.append('0');
		b.append(this.hours + ":");
		if (this.minutes < 10)
			b.append('0');
		b.append(this.minutes + ":");
		if (this.seconds < 10)
			b.append('0');
		b.append(this.seconds);
		return b.toString();
	}

	/**
	 * This function represents the time in the format specified by the given
	 * description.
	 * 
	 * @param fmt
	 *          The format pattern. The allowed characters for the
	 *          mask-pattern are 
	 *          <ul> 
	 *          <li>d: for days 
	 *          <li>H: for hours 
	 *          <li>m: for minutes
	 *          <li>s: for seconds 
	 *          </ul> 
	 *          A run of the same pattern character gives the minimal number
	 *          of digits, padded with leading zeros. Pattern characters
	 *          between single quotes are not replaced; the quotes themselves
	 *          are removed.
	 */
	public String format(String fmt) {
		char lastChar = ' ';
		int count;
		int s;

		s = fmt.length();
		// This list holds the start of each field run and each quote position, in ascending order.
		LinkedList<Integer> ersetzungen = computeFormatInsertPositions(fmt);
		StringBuilder b = new StringBuilder(fmt);

		String replacement = null;
		int replacementSize = 0;
		int tInfo = 0;
		for (int p : ersetzungen) {
			int position = p;
			lastChar = fmt.charAt(position);
			// A quote always covers exactly one character and is replaced by "", which removes it.
			count = 1;
			if (lastChar != '\'')
				while ((position + count < s) && (fmt.charAt(position + count) == lastChar))
					count++;

			// Earlier replacements may have changed the length of b. replacementSize holds the
			// total shift, so positions from fmt are moved to match b.
			position += replacementSize; // correct position
			// now we can format the date information in suitable way
			switch (lastChar) {
			case 'd':
				tInfo = getDays();
				break;
			case 'H':
				tInfo = getHours();
				break;
			case 'm':
				tInfo = getMinutes();
				break;
			case 's':
				tInfo = getSeconds();
				break;
			case '\'':
				replacement = "";
				break;
			}

			if (lastChar != '\'') {
				// The run length sets the minimum width and is not a maximum. With "H:mm" and 5:07
				// the result is "5:07", and a 3-digit day count still prints in full for "dd".
				replacement = new Integer(tInfo).toString();
				while (replacement.length() < count)
					replacement = "0" + replacement;
			}
			b.replace(position, position + count, replacement);
			replacementSize += replacement.length() - count;
		}
		return b.toString();
	}

	/**
	 * Only the first character of a run is recorded. Inside quotes, field letters are not
	 * recorded, but the quotes themselves are.
	 */
	protected LinkedList<Integer> computeFormatInsertPositions(String fmt) {
		char c;
		int lastIndex = 0;
		char lastChar = ' ';
		boolean escaped = false;
		LinkedList<Integer> ersetzungen = new LinkedList<Integer>();

		for (int i = 0; i < fmt.length(); ++i) {
			c = fmt.charAt(i);
			switch (c) {
			case '\'':
				escaped = !escaped;
				ersetzungen.add(new Integer(i));
				break;
			case 'd':
			case 'H':
			case 'm':
			case 's':
				// When the run continues, lastChar is reset to ' '. As a result, only every other
				// character of a run like "mmm" counts as a continuation.
				if (escaped | ((i == lastIndex + 1) && (c == lastChar))) {
					lastChar = ' ';
					break;
				}
				ersetzungen.add(new Integer(i));
				lastChar = c;
				lastIndex = i;
				break;
			default:
				break;
			}
		}
		return ersetzungen;
	}

	/**
	 * This function parses the given time-string into a time-object using
	 * the given format.
	 * 
	 * @param fmt the format used for parsing
	 * @param text the text to be parsed
	 * @return the time based on the given format and the input arguments
	 * @throws ParseException if the text does not match the format
	 */
	public static Time parse(String fmt, String text) throws ParseException {
		int type;
		char targetField;
		int value;
		boolean escaped = false;
		int s = 0, m = 0, h = 0, d = 0;

		CharArrayReader format = new CharArrayReader(fmt.toCharArray());
		CharArrayReader input = new CharArrayReader(text.toCharArray());
		int currentInput = 0;
		int currentFormat = 0;
		StringBuffer buf;

		try {
			currentInput = input.read();
			currentFormat = format.read();

			// Literal format characters must match the input exactly. Each field letter run reads
			// one maximal group of digits, whatever the run's length.
			while (currentFormat != -1) {
				targetField = ' ';
				switch ((char) currentFormat) {
				case 'd':
				case 'H':
				case 'm':
				case 's':
					if (!escaped)
						targetField = (char) currentFormat;
					break;
				case '\'':
					escaped = !escaped;
					currentFormat = format.read();
					break;
				}
				if (targetField == ' ') {
					// cannot parse this, just proceed with the next
					if (currentFormat != '\'') {
						if (currentInput != currentFormat)
							throw new ParseException("Format and input don't match", 0);
						currentFormat = format.read();
						currentInput = input.read();
					}
					continue;
				}
				// remember which field is to be parsed
				type = currentFormat;

				// let's read all the characters which are identical to that in
				// which we
				// are interested
				value = 0;
				// The whole run of the letter is skipped, so "HH" and "H" both accept any number
				// of digits.
				while ((currentFormat != -1) && ((char) currentFormat == targetField))
					currentFormat = format.read();
				// Maybe more than one digit is to be parsed; but is this
				// allowed (like
				// m and mm)?
				buf = new StringBuffer(6);
				currentInput = readDigits(currentInput, input, buf);
				try {
					value = Integer.parseInt(buf.toString());
				} catch (NumberFormatException e) {
					throw new ParseException("cannot parse number", 0);
				}
				// find the correct field where to put the information
				switch (type) {
				case 'd':
					d = value;
					break;
				case 'H':
					h = value;
					break;
				case 'm':
					m = value;
					break;
				case 's':
					s = value;
					break;
				}
			}
		} catch (IOException e) {
			throw new ParseException("I/O error", 0);
		}
		// Parsed values go through setTime, so hours above 23 become days and out-of-range minutes
		// or seconds throw IllegalArgumentException.
		return new Time(d, h, m, s);
	}

	// appends the digits starting with lastRead to buf and returns the first
	// character read after them
	protected static int readDigits(int lastRead, CharArrayReader input, StringBuffer buf) throws IOException,
			ParseException {
		int currentInput = lastRead;

		// read all the digits
		if (!Character.isDigit((char) currentInput))
			throw new ParseException("digit expected", 0);
		// Reading stops at end of input (-1) or at the first non-digit, which is returned for the
		// caller to match next.
		while ((currentInput != -1) && Character.isDigit((char) currentInput)) {
			buf.append((char) currentInput);
			currentInput = input.read();
		}
		return currentInput;
	}

	public boolean isZero() {
		if (this.seconds != 0)
			return false;
		if (this.minutes != 0)
			return false;
		if (this.hours != 0)
			return false;
		if (this.days != 0)
			return false;
		return true;
	}

	/**
	 * These setters skip the range checks in setTime, so they can store values that the
	 * constructors would reject.
	 */
	public void setDays(int days) {
		this.days = days;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

}
