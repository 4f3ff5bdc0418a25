/*
 * Tests a two-way conversion between Time values and XML Schema duration strings of the form
 * PT…H…M…S. testXsDuration checks formatting, testTime checks parsing back to seconds, and the
 * testTimeError methods check that malformed strings are rejected with ParseException. Each test
 * gets a new transformator from setUp.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.skylog.interfaces.exports.TimeXsDurationTransformator;
import de.CalmeTro.util.Time;

import java.text.ParseException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public final class TimeXsDurationTransformatorTest extends TestCase {
    /**
     * Rebuilt by setUp before every test method, so no state carries over between tests.
     */
    private TimeXsDurationTransformator t;

    public TimeXsDurationTransformatorTest(final String name) {
        super(name);
    }

    /**
     * TestSuite collects every public test* method of this class by reflection.
     */
    public static Test suite() {
        return new TestSuite(TimeXsDurationTransformatorTest.class);
    }

    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        t = new TimeXsDurationTransformator();
    }

    public void testXsDuration() {
        // All-zero input is expected to give PT0S rather than the bare PT, which testTimeError3
        // rejects when parsing.
        assertTrue("PT0S".equals(t.xsDuration(new Time(0, 0, 0))));
        assertTrue("PT1H".equals(t.xsDuration(new Time(1, 0, 0))));
        assertTrue("PT1M".equals(t.xsDuration(new Time(0, 1, 0))));
        assertTrue("PT1S".equals(t.xsDuration(new Time(0, 0, 1))));
        // The four-argument Time takes days first: 2 days and 2 hours are 2*24+2 = 50 hours, so no
        // day designator is expected in the output.
        assertTrue("PT50H".equals(t.xsDuration(new Time(2, 2, 0, 0))));
        assertTrue("PT25H1M1S".equals(t.xsDuration(new Time(1, 1, 1, 1))));
        // Zero components are dropped: the trailing 0 seconds produce no S part.
        assertTrue("PT25H1M".equals(t.xsDuration(new Time(1, 1, 1, 0))));
    }

    public void testTime() throws ParseException {
        // Compared as total seconds, so any Time split with the same total counts as equal.
        assertEquals(0, t.time("PT0S").asSeconds());
        assertEquals(1, t.time("PT1S").asSeconds());
        assertEquals(60, t.time("PT1M").asSeconds());
        assertEquals(new Time(1, 0, 0).asSeconds(), t.time("PT1H").asSeconds());
        assertEquals(new Time(1, 1, 0, 0).asSeconds(), t.time("PT25H")
                .asSeconds());
        // Worked example: 26 hours are 1 day and 2 hours, and 26*3600 + 3*60 + 4 = 93784 seconds,
        // the same total as Time(1, 2, 3, 4).
        assertEquals(new Time(1, 2, 3, 4).asSeconds(), t.time("PT26H3M4S")
                .asSeconds());
        assertEquals(new Time(1, 1, 1, 1).asSeconds(), t.time("PT25H1M1S")
                .asSeconds());
        // Units may be skipped: the M part is absent here.
        assertEquals(new Time(1, 1, 0, 1).asSeconds(), t.time("PT25H1S")
                .asSeconds());
        assertEquals(new Time(1, 1, 1, 0).asSeconds(), t.time("PT25H1M")
                .asSeconds());
        assertEquals(new Time(0, 1, 2).asSeconds(), t.time("PT1M2S")
                .asSeconds());
    }

    /**
     * Each error test follows one pattern: the flag becomes true only in the ParseException
     * handler, so the test passes only if that exception is thrown.
     */
    public void testTimeError1() {
        boolean exc = false;
        try {
            t.time("0S");
            // Reached only if no exception was thrown; the resulting assertion failure is not a
            // ParseException, so it escapes the catch and fails the test.
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeError2() {
        boolean exc = false;
        try {
            // A unit letter with no number before it.
            t.time("PTS");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeError3() {
        boolean exc = false;
        try {
            t.time("PT");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeErrorH() {
        boolean exc = false;
        try {
            // The same unit given twice.
            t.time("PT1H1H");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeErrorM() {
        boolean exc = false;
        try {
            t.time("PT1M1M");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeErrorS() {
        boolean exc = false;
        try {
            t.time("PT1S1S");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeErrorSM() {
        boolean exc = false;
        try {
            // Units given out of order: seconds before minutes.
            t.time("PT1S1M");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeErrorMH() {
        boolean exc = false;
        try {
            t.time("PT1M1H");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeErrorSH() {
        boolean exc = false;
        try {
            t.time("PT1S1H");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

    public void testTimeError4() {
        boolean exc = false;
        try {
            // A number with no unit letter after it.
            t.time("PT1");
            assertTrue(false);
        } catch (ParseException e) {
            exc = true;
        }
        assertTrue(exc);
    }

}
