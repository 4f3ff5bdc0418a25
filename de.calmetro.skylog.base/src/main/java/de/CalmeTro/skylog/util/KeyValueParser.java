package de.CalmeTro.skylog.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses pairs of the form {@code key=value} or {@code key="quoted value"}, split by a separator
 * character (for a blank also by other blanks and commas). A key written alone gets the empty string as value.
 */
public class KeyValueParser {

	private final char separator;

	public KeyValueParser(char separator) {
		this.separator = separator;
	}

	/**
	 * Parses a line with blank separated pairs.
	 */
	public static Map<String, String> parsePairs(String s) {
		return new KeyValueParser(' ').parse(s);
	}

	private boolean isSeparator(char c) {
		if (separator == ' ') {
			return c == ',' || Character.isWhitespace(c);
		}
		return c == separator;
	}

	public Map<String, String> parse(String s) {
		Map<String, String> pairs = new LinkedHashMap<>();
		int i = 0;
		int n = s.length();
		while (i < n) {
			while (i < n && isSeparator(s.charAt(i))) {
				i++;
			}
			if (i >= n) {
				break;
			}
			int start = i;
			while (i < n && s.charAt(i) != '=' && !isSeparator(s.charAt(i))) {
				i++;
			}
			String key = s.substring(start, i);
			String value = "";
			if (i < n && s.charAt(i) == '=') {
				i++;
				if (i < n && s.charAt(i) == '"') {
					int end = s.indexOf('"', i + 1);
					if (end < 0) {
						throw new IllegalArgumentException("Unterminated quote in: " + s);
					}
					value = s.substring(i + 1, end);
					i = end + 1;
				} else {
					start = i;
					while (i < n && !isSeparator(s.charAt(i))) {
						i++;
					}
					value = s.substring(start, i);
				}
			}
			if (key.isEmpty()) {
				throw new IllegalArgumentException("Missing key in: " + s);
			}
			pairs.put(key, value);
		}
		return pairs;
	}
}
