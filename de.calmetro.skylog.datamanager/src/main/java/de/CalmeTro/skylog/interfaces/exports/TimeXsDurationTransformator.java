package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.util.Time;

import java.text.ParseException;

/** 
 * Converts {@link Time} objects into an XML schema <em>duration</em> string representation and vice versa.
 */
public final class TimeXsDurationTransformator {
	
	static final String PT = "PT";
	static final char H = 'H';
	static final char M = 'M';
	static final char S = 'S';

	/**
	 * Converts a {@link Time} object into an XML schema <em>duration</em> string.<p>
	 *
	 * <p>The general form of the <em>duration</em> data type is PnYnMnDTnHnMnS,<br/>
	 * where nY represents the number of years, nM the number of months, nD the number of days,<br/>
	 * 'T' is the date/time separator,<br/>
	 * nH the number of hours, nM the number of minutes, and nS the number of seconds.<br/>
	 * The number of seconds can include decimal digits to arbitrary precision.<p/>
	 * 
	 * The following table shows examples of <em>duration</em> as interpreted according to ISO 8601.<br/>
	 * <table>
	 *  <tr><th>Duration String</th><th>Description</th></tr>
	 *  <tr><td>PT24H</td><td>24 hours</td></tr>
	 *  <tr><td>PT42M</td><td>42 minutes</td></tr>
	 *  <tr><td>PT30S</td><td>30 seconds</td></tr>
	 * </table>
	 * 
	 * @return the XML Schema {@code duration} string representation of {@code t}
	 */
	public String xsDuration(Time t) {
		StringBuilder b = new StringBuilder();
		b.append(PT); // PT indicates XML schema duration format
		// Days fold into hours, so 1 day 2 hours gives "PT26H"; days are never written as a D
		// part.
		int h = t.getDays() * 24 + t.getHours();
		if (h > 0) {
			b.append(h);
			b.append(H);
		}
		if (t.getMinutes() > 0) {
			b.append(t.getMinutes());
			b.append(M);
		}
		if (t.getSeconds() > 0) {
			b.append(t.getSeconds());
			b.append(S);
		}
		// Length 2 means only "PT" was written, meaning all parts were zero, so the result becomes
		// "PT0S" to stay a valid duration.
		if (b.length() == 2) b.append("0S"); //$NON-NLS-1$
		return b.toString(); 
	}
	
	/**
	 * Parses only the time part "PT[nH][nM][nS]" with whole numbers; a date part or decimal
	 * seconds causes a ParseException.
	 */
	public Time time(String xsDuration) throws ParseException {
		final int len = xsDuration.length();
		int i = 0;
		if (!xsDuration.startsWith(PT)) throw new ParseException("xs:duration format error: "+PT+" expected", i); //$NON-NLS-1$
		i += 2;

		int t = 0;
		// Keeps the order H, then M, then S, each at most once; for example "PT5M2H" is rejected
		// when the H is reached.
		char lastFormat = ' ';
		do {
			int start = i;
			char c;
			do {
				if (i >= len) throw new ParseException("xs:duration format error: integer expected", i);  //$NON-NLS-1$
				c = xsDuration.charAt(i);
				if (i == start && !Character.isDigit(c)) throw new ParseException("xs:duration format error: integer expected", i); 
			} while (++i < len && Character.isDigit(xsDuration.charAt(i)));
			String intString = xsDuration.substring(start, i);
			if (i >= len) throw new ParseException("xs:duration format error: format identifier expected", i); 
			char format = xsDuration.charAt(i);
			i++;
			switch (format) {
				case H: {
					if (lastFormat != ' ') throw new ParseException("xs:duration format error: illegal time spec",  i);
					t += 3600* Integer.parseInt(intString);
					break;
				}
				case M: {
					if (lastFormat == M || lastFormat == S) throw new ParseException("xs:duration format error: illegal time spec", i);
					t += 60 * Integer.parseInt(intString);
					break;
				}
				case S: {
					if (lastFormat == S) throw new ParseException("xs:duration format error: end of string expected", i);
					t += Integer.parseInt(intString);
					break;
				}
				default:
					throw new ParseException("xs:duration format error: format identifier expected", i); 
			}
			lastFormat = format;
		} while (i < len);
		// The sum is in seconds, for example "PT1H30M" gives 5400; very large hour values can
		// overflow the int.
		return Time.FromSeconds(t);
	}
}
