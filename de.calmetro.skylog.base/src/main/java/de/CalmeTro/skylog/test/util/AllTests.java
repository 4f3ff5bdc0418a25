package de.CalmeTro.skylog.test.util;

import org.junit.platform.runner.JUnitPlatform;
import org.junit.platform.suite.api.SelectClasses;
import org.junit.runner.RunWith;

/**
 * Runs the JUnit 5 util tests through the JUnit 4 runner so the suite can be started as a single
 * class.
 */
@RunWith(JUnitPlatform.class)
@SelectClasses(value = { KeyValueParserTest.class })
public class AllTests {
	// do nothing as this class is there for test suite glory only
}
