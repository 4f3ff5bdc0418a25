/*
 * JUnit 3 test case for Time that checks its equality and hashing, ordering, accessors, seconds
 * conversion, arithmetic, toString, format and parse. Time values take either (hours, minutes,
 * seconds) or (days, hours, minutes, seconds). setUp rebuilds the shared fixtures before each test
 * method, so no test sees changes made by another. Patterns may hold quoted literal text, and the
 * parse tests expect a ParseException on input that does not match the pattern.
 */
package de.CalmeTro.util.test;

import de.CalmeTro.util.Time;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public final class TimeTest extends TestCase {
    public TimeTest (String name) {
        super (name);
    }

    public static Test suite () {
        return new TestSuite (TimeTest.class);
    }

    protected Time t0;
    protected Time t2359;
    protected Time now;
    protected Time t1000;

    @Override
  protected void setUp () {
        t0 = new Time (0, 0, 0);
        // Equal to 86340 seconds, one minute short of t1000, so adding 60 seconds or one minute
        // rolls it over into day one.
        t2359 = new Time (23, 59, 00);
        now = new Time ();
        // The four-argument form puts days first, so this is one day, or 86400 seconds.
        t1000 = new Time (1, 0, 0, 0);
    }

    public void testEqual () {
        Time t1 = new Time (1, 2, 3);
        Time t2 = new Time (1, 2, 3);

        assertTrue (!t1.equals (t0));
        assertTrue (t1.equals (t2));
        assertTrue (!t1000.equals (t0));
    }

    public void testEqual2 () {
        // Overflowing hours must normalize into days: 92 hours is 3 days plus 20 hours, so the two
        // values are equal.
        Time t1 = new Time (92, 54, 0);
        Time t2 = new Time (3, 20, 54, 0);

        assertTrue (t1.equals (t2));
    }

    public void testHashSet () {
        // The lookup uses a separate but equal instance, so it only succeeds if hashCode agrees
        // with equals.
        Set<Time> times = new HashSet<Time> ();
        times.add (new Time (1, 2, 3));

        assertTrue (times.contains (new Time (1, 2, 3)));
    }

    public void testAfter () {
        assertTrue (now.after (t0));
        assertTrue (t2359.after (now));
        assertTrue (!t0.after (t2359));
        // Days count in ordering: t1000 is 86400 seconds and t2359 is 86340 seconds.
        assertTrue (t1000.after (t2359));
    }
    
    public void testBefore () {
        assertTrue (t0.before (now));
        assertTrue (now.before (t2359));
        assertTrue (!t2359.before (t0));
        assertTrue (t2359.before (t1000));
    }

    public void testAccessors () {
        assertTrue (t2359.getHours () == 23);
        assertTrue (t2359.getMinutes () == 59);
        assertTrue (t2359.getSeconds () == 0);
        assertTrue (t1000.getDays () == 1);
    }

    public void testAsSeconds () {
        assertTrue (t0.asSeconds () == 0);
        assertTrue (t2359.asSeconds () == (23 * 60 * 60 + 59 * 60));
        assertTrue (t1000.asSeconds () == 86400);
    }

    public void testFromSeconds () {
        assertTrue (t0.equals (Time.FromSeconds (0)));
        assertTrue (t2359.equals (Time.FromSeconds (86340)));
        assertTrue (t1000.equals (Time.FromSeconds (86400)));
    }

    public void testAddSeconds () {
        Time t1 = new Time (1, 0, 0);

        assertTrue (t0.addSeconds (3600).equals (t1));
        assertTrue (t2359.addSeconds (60).equals (t1000));
    }

    public void testAdd () {
        Time t1 = new Time (0, 1, 0);

        // The two-argument add takes minutes and seconds, so add (1, 0) gives 0:01:00.
        assertTrue (t0.add (1, 0).equals (t1));
        assertTrue (t0.add (23, 59, 0).equals (t2359));
        assertTrue (t0.add (t1).equals (t1));
        assertTrue (t2359.add (t1).equals (t1000));
    }

    public void testDifference () {
        assertTrue (t2359.difference (t0).equals (t2359));
        // The difference is the same in both directions, so the argument order does not matter.
        assertTrue (t0.difference (t2359).equals (t2359));
    }

    public void testToString () {
        // The day field appears only when it is nonzero.
        assertTrue (t1000.toString ().equals ("1:00:00:00"));
        assertTrue (t0.toString ().equals ("00:00:00"));
        assertTrue (t2359.toString ().equals ("23:59:00"));
    }

    public void testFormat () {
        assertTrue (t2359.format ("HH:mm").equals ("23:59"));
        // A single d prints an unpadded 0 for zero days.
        assertTrue (t2359.format ("d:HH:mm").equals ("0:23:59"));
        assertTrue (t1000.format ("d:HH:mm").equals ("1:00:00"));
        assertTrue (t1000.format ("'Time is' dd:HH:mm").equals ("Time is 01:00:00"));
        // A pair of quotes enclosing nothing adds no text, and the word foo is copied out as it
        // stands.
        assertTrue (t1000.format ("''foo dd:HH:mm").equals ("foo 01:00:00"));
        // testing doubling of format characters
        assertTrue (t2359.format ("dd:dd:mm:mm").equals ("00:00:59:59"));
        // testing short minute format
        assertTrue (t2359.format ("H:m").equals ("23:59"));
    }

    public void testParse () {
        try {
            // A pattern made only of quoted text sets no field, so the result is the zero time.
            assertTrue (Time.parse ("'hi there!'",
                                    "hi there!").equals (t0));
            assertTrue (Time.parse ("HH:mm", "23:59").equals (t2359));
            assertTrue (Time.parse ("HH:mm:ss", "23:59:00").equals (t2359));
            assertTrue (Time.parse ("d:HH:mm", "1:00:00").equals (t1000));
            // Single-letter fields accept unpadded digits: one day and zero minutes equals t1000.
            assertTrue (Time.parse ("d:m", "1:0").equals (t1000));
            // testing various format characters with a "dirty" format string
            assertTrue (Time.parse ("'HH:mm' HH:mm", "HH:mm 23:59").equals (t2359));
            // testing various non-alphanumeric separator characters
            assertTrue (Time.parse (" 'HH--mm' HH--mm ", " HH--mm 23--59 ").equals (t2359));
        } catch (ParseException e) {
            // Prints the exception before failing, so the failure shows which pattern broke.
            System.out.println (e);

            assertTrue (false);
        }
    }

    public void testParseFail1 () {
        try {
            // testing exception
            assertTrue (Time.parse (" 'HH--mm' HH--mm ",
                                    " HH-mm 23--59 ").equals (t2359));
            // Reached only if no ParseException was thrown, which makes the test fail.
            assertTrue (false);
        } catch (ParseException e) {}
    }

    public void testParseFail2 () {
        try {
            // The pattern hh must make parse throw.
            assertTrue (Time.parse ("hh:mm:ss", "23:59:00").equals (t2359));
            assertTrue (false);
        } catch (ParseException e) {}
    }

    public void testParseFail3 () {
        try {
            // testing unmatched single quote
            assertTrue (Time.parse ("'HH:mm:ss HH:mm:ss", "23:59:00").equals (t2359));
            assertTrue (false);
        } catch (ParseException e) {}
    }
}
