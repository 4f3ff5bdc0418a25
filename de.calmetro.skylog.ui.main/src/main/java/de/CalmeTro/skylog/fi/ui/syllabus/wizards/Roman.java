package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import java.text.ParseException;

/**
 * Converts between numbers and roman numerals in their usual form (upper case, subtractive
 * notation as in "IV", "XC", "CM"; numbers from 4000 on are written with more than three "M").
 */
class Roman
{
	/**
	 * Both arrays are parallel and run from largest to smallest value. toRoman depends on that
	 * order: 1994 becomes "M", "CM", "XC", "IV", which is "MCMXCIV".
	 */
	private static final int[] VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] SYMBOLS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	/**
	 * Parses an upper-case roman numeral.
	 *
	 * @param s the numeral, e.g. "XIV"
	 * @return its value
	 * @throws ParseException if {@code s} is no roman numeral in usual form
	 */
	int toNumber(final String s) throws ParseException
	{
		if (s == null || s.isEmpty())
		{
			throw new ParseException("no roman number: " + s, 0);
		}
		int pos = 0;
		int n = 0;
		for (int i = 0; i < VALUES.length && pos < s.length(); i++)
		{
			// A symbol may repeat at most three times ("III", "XXX", "MMM"); the two-letter ones and
			// the fives only once.
			final int max = SYMBOLS[i].length() == 1 && "MCXI".contains(SYMBOLS[i]) ? 3 : 1;
			for (int k = 0; k < max && s.startsWith(SYMBOLS[i], pos); k++)
			{
				n += VALUES[i];
				pos += SYMBOLS[i].length();
			}
		}
		// Left-over characters or an irregular form ("IIV", "VX") are no roman number.
		if (pos != s.length() || !toRoman(n).equals(s))
		{
			throw new ParseException("no roman number: " + s, pos);
		}
		return n;
	}

	/**
	 * Writes a number as upper-case roman numeral.
	 *
	 * @param n a positive number
	 * @return the roman numeral
	 */
	String toRoman(final int n)
	{
		// Zero and negative numbers have no roman form.
		if (n < 1)
		{
			throw new IllegalArgumentException("no roman number for " + n);
		}
		final StringBuilder b = new StringBuilder();
		int rest = n;
		for (int i = 0; i < VALUES.length; i++)
		{
			while (rest >= VALUES[i])
			{
				b.append(SYMBOLS[i]);
				rest -= VALUES[i];
			}
		}
		return b.toString();
	}
}
