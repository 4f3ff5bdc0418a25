package de.CalmeTro.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class is a collection of useful functions on strings Almost all methods
 * in this class are static
 */
public final class Strings {

	private Strings() {
	};

	/**
	 * computes the end position of the common prefix
	 * 
	 * @param s1
	 *            first argument
	 * @param s2
	 *            second argument
	 * @return the index of the last character of the common prefix, or -1 if
	 *         the strings have no common prefix
	 */
	public static int PrefixEndPosition(String s1, String s2) {
		// Comparing stops at the shorter length. For "abc" and "abd" this returns 1, and for "abc"
		// and "abcd" it returns 2.
		int len = Math.min(s1.length(), s2.length());
		int index = 0;
		while (index < len) {
			if (s1.charAt(index) != s2.charAt(index))
				return index - 1;
			index++;
		}
		return index - 1;
	}

	/**
	 * computes the start position of the common suffix
	 * 
	 * @param s1
	 *            first argument
	 * @param s2
	 *            second argument
	 * @return -1 if one of the strings is empty; the length of the shorter
	 *         string if it is a suffix of the longer one; otherwise the number
	 *         of common trailing characters minus one
	 */
	public static int SuffixStartPosition(String s1, String s2) {
		int index1 = s1.length() - 1;
		int index2 = s2.length() - 1;
		int answer = -1;

		// Swapping makes s1 the longer string, so only index2 can run out first.
		if (index1 < index2)
			return SuffixStartPosition(s2, s1);

		// This is reached only when the shorter string is empty.
		if (index2 < 0)
			return -1;

		while (index2 >= 0) {
			if (s1.charAt(index1) != s2.charAt(index2))
				return answer;
			index1--;
			index2--;
			answer++;
		}
		// When the whole shorter string matched, this returns its length. For "xab" and "ab" that
		// is 2, while for "xab" and "yb" the mismatch returns 0 above.
		return answer + 1;
	}

	/**
	 * computes the end position of the common prefix
	 * 
	 * @param strings
	 *            the list of strings
	 * @return -1 if the collection is empty, the length of the only member
	 *         plus one if there is only one member, otherwise the smallest
	 *         common prefix end position of the first member with each of the
	 *         others (see {@link #PrefixEndPosition(String, String)})
	 */
	public static int PrefixEndPosition(Collection<String> strings) {
		if (strings.isEmpty())
			return -1;

		Iterator<String> i = strings.iterator();
		String s1 = i.next();
		// The length is an upper bound that any pairwise result undercuts via min. Each member is
		// compared only with the first, not with each other.
		int answer = s1.length();

		if (!i.hasNext())
			return answer + 1;

		while (i.hasNext()) {
			String s2 = i.next();
			int p = PrefixEndPosition(s1, s2);
			answer = Math.min(answer, p);
		}
		return answer;
	}

	/**
	 * computes the start position of the common suffix
	 * 
	 * @param strings
	 *            the list of strings
	 * @return -1 if the collection is empty, the length of the only member
	 *         plus one if there is only one member, otherwise the smallest
	 *         common suffix start position of the first member with each of
	 *         the others (see {@link #SuffixStartPosition(String, String)})
	 */
	public static int SuffixStartPosition(Collection<String> strings) {
		if (strings.isEmpty())
			return -1;

		Iterator<String> i = strings.iterator();
		String s1 = i.next();
		// This works the same way as the prefix version and uses the same single-member rule of
		// length plus one.
		int answer = s1.length();

		if (!i.hasNext())
			return answer + 1;

		while (i.hasNext()) {
			String s2 = i.next();
			int p = SuffixStartPosition(s1, s2);
			answer = Math.min(answer, p);
		}
		return answer;
	}

	/**
	 * append some String to another String without changing the file extension
	 * 
	 * @param name
	 *            some String
	 * @param newPartialName
	 *            an addition to be appended
	 * @return new name after file extension preserving append
	 */
	public static String AppendPreserveExtension(String name, String newPartialName) {
		String newName = name;
		if (newPartialName != null) {
			String ext = null;
			// A dot at index 0 or at the end does not count as an extension. ".cfg" and "a." get
			// the addition simply appended.
			int i = newName.lastIndexOf('.');
			if ((i > 0) && (i < newName.length() - 1)) {
				ext = newName.substring(i + 1);
			}
			if (ext != null) {
				// This cuts off the dot and extension and inserts the addition before them, so
				// "file.txt" with "_1" gives "file_1.txt".
				StringBuffer buf = new StringBuffer(newName.substring(0, newName.length() - ext.length() - 1));
				buf.append(newPartialName);
				buf.append('.');
				buf.append(ext);
				newName = buf.toString();
			} else
				newName += newPartialName;
		}
		return newName;
	}
}
