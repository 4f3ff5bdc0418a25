/*
 * Feeds fixed strings to KeyValueParser.parsePairs and checks the returned map, fixing the input
 * forms the parser must accept. These are key=value pairs separated by blanks, values with or
 * without double quotes (quotes stripped, inner blanks kept), bare words such as bool stored as
 * keys, leading, trailing and repeated blanks, and commas after items. Every test follows the same
 * steps: parse, assert the entry count, then check key1 to key3 through checkKeys123 and bool
 * through containsKey.
 */
package de.CalmeTro.skylog.test.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import de.CalmeTro.skylog.util.KeyValueParser;

class KeyValueParserTest {
	
	private static final String BOOL = "bool";
	private static final String KEY3 = "key3";
	private static final String KEY2 = "key2";
	private static final String KEY1 = "key1";
	
	private static final String VAL3 = "val3";
	private static final String VAL2 = "val2";
	private static final String VAL1 = "val1";
	
	/**
	 * Plain baseline: three pairs, so the size must be exactly 3 with no extra keys.
	 */
	private static final String SIMPLE_PAIRS = "key1=val1 key2=val2 key3=val3";
	private static final String SIMPLE_WITH_BOOLEAN_KEYS1 = "key1=val1 key2=val2 key3=val3 bool";
	/**
	 * Putting the bare key in the middle checks that bool does not absorb the following key3=val3
	 * pair.
	 */
	private static final String SIMPLE_WITH_BOOLEAN_KEYS2 = "key1=val1 key2=val2 bool key3=val3";
	
	/**
	 * The expected values carry no quotes, so the parser must strip them: key1="val1" has to give
	 * val1.
	 */
	private static final String QUOTED_PAIRS = "key1=\"val1\" key2=\"val2\" key3=\"val3\"";
	private static final String QUOTED_WITH_BOOLEAN_KEYS1 = "key1=\"val1\" key2=\"val2\" key3=\"val3\" bool";
	private static final String QUOTED_WITH_BOOLEAN_KEYS2 = "key1=\"val1\" key2=\"val2\" bool key3=\"val3\"";
	/**
	 * The value val 2 keeps its blank, and the count of 4 shows that the quoted blank did not
	 * split key2 into two items.
	 */
	private static final String QUOTED_WITH_BLANKS_INSIDE_QUOTE = "key1=\"val1\" key2=\"val 2\" bool key3=\"val3\"";
	
	private static final String MIXED_PAIRS_AND_EXTRA_BLANKS1 = "  key1=\"val1\"   key2=val2      bool       key3=\"val3\"           ";
	private static final String MIXED_PAIRS_AND_EXTRA_BLANKS2 = "  key1=\"val1\"   key2=val2      bool       key3=val3           ";
	
	/**
	 * Commas follow values and the bare key, yet checkKeys123 expects val2 and containsKey expects
	 * bool. So commas must act as separators and must not stay in values or keys.
	 */
	private static final String MIXED_PAIRS_AND_EXTRA_BLANKS_COMMA_SEPERATED = "  key1=\"val1\",   key2=val2,      bool,       key3=\"val3\"           ";

	/**
	 * Every test reassigns this field to the map parsePairs returns. The clear before it only
	 * empties the previous map, and JUnit Jupiter creates a new test instance per method by
	 * default anyway.
	 */
	private Map<String, String> pairs = new HashMap<>();
	
	private void checkKeys123()
	{
		// Shared check that key1 to key3 map to val1 to val3; for quoted input it also proves that
		// the quotes were removed.
		assertEquals(pairs.get(KEY1), VAL1);
		assertEquals(pairs.get(KEY2), VAL2);
		assertEquals(pairs.get(KEY3), VAL3);
	}

	@Test
	@DisplayName("parse simple atom key-value pairs")
	void simpleKeyValuePairs()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(SIMPLE_PAIRS);
		assertEquals(3, pairs.size());
		this.checkKeys123();
	}
	
	@Test
	@DisplayName("parse simple atom key-value pairs with additional boolean keys")
	void simpleKeyValuePairsWithBooleanKeys()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(SIMPLE_WITH_BOOLEAN_KEYS1);
		assertEquals(4, pairs.size());
		this.checkKeys123();
		assertTrue(pairs.containsKey(BOOL));
	}
	
	@Test
	@DisplayName("parse simple atom key-value pairs with additional boolean keys in different order")
	void simpleKeyValuePairsWithBooleanKeys2()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(SIMPLE_WITH_BOOLEAN_KEYS2);
		assertEquals(4, pairs.size());
		this.checkKeys123();
		assertTrue(pairs.containsKey(BOOL));
	}
	
	@Test
	@DisplayName("parse simple quoted key-value pairs")
	void quotedKeyValuePairs()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(QUOTED_PAIRS);
		assertEquals(3, pairs.size());
		this.checkKeys123();
	}
	
	@Test
	@DisplayName("parse simple quoted key-value pairs and additional boolean keys")
	void quotedKeyValuePairsWithBooleanKeys()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(QUOTED_WITH_BOOLEAN_KEYS1);
		assertEquals(4, pairs.size());
		this.checkKeys123();
		assertTrue(pairs.containsKey(BOOL));
	}
	
	@Test
	@DisplayName("parse simple quoted key-value pairs and additional boolean keys in different order")
	void quotedKeyValuePairsWithBooleanKeys2()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(QUOTED_WITH_BOOLEAN_KEYS2);
		assertEquals(4, pairs.size());
		this.checkKeys123();
		assertTrue(pairs.containsKey(BOOL));
	}
	
	@Test
	@DisplayName("parse simple quoted key-value pairs with additional boolean keys and with blanks inside quotes")
	void quotedKeyValuePairsWithBooleanKeysAndBlanksInsideQuote()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(QUOTED_WITH_BLANKS_INSIDE_QUOTE);
		assertEquals(4, pairs.size());
		assertEquals(pairs.get(KEY1), "val1");
		// Checked by hand instead of through checkKeys123, because key2 holds val 2 here rather
		// than VAL2.
		assertEquals(pairs.get(KEY2), "val 2");
		assertEquals(pairs.get(KEY3), "val3");
		assertTrue(pairs.containsKey(BOOL));
	}
	
	@Test
	@DisplayName("parse complex quoted and unquoted pairs with extraordinary usage of blanks")
	void mixedKeyValuePairsWithExtraBlanks1()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(MIXED_PAIRS_AND_EXTRA_BLANKS1);
		assertEquals(4, pairs.size());
		this.checkKeys123();
		assertTrue(pairs.containsKey(BOOL));
	}
	
	@Test
	@DisplayName("parse complex quoted and unquoted pairs with extraordinary usage of blanks, 2nd variant")
	void mixedKeyValuePairsWithExtraBlanks2()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(MIXED_PAIRS_AND_EXTRA_BLANKS2);
		assertEquals(4, pairs.size());
		this.checkKeys123();
		assertTrue(pairs.containsKey(BOOL));
	}
	
	@Test
	@DisplayName("parse complex comma seperated non-standard quoted and unquoted pairs with extraordinary usage of blanks")
	void commySeperatedMixedKeyValuePairsWithExtraBlanks()
	{
		pairs.clear();
		pairs = KeyValueParser.parsePairs(MIXED_PAIRS_AND_EXTRA_BLANKS_COMMA_SEPERATED);
		// Four entries, the three pairs plus bool, so the commas and trailing blanks must not
		// produce empty or extra keys.
		assertEquals(4, pairs.size());
		this.checkKeys123();
		assertTrue(pairs.containsKey(BOOL));
	}
}
