/*
 * Round-trips Degrees values through degree2decimal and the Degrees constructor that takes the
 * decimal result, then compares the rebuilt value with the original. Most cases allow a one-degree
 * difference through isEqual, and the last test requires exact equality, including for a negative
 * degree value.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Degrees;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test for Degrees.java
 */
public class DegreesTest extends TestCase {
    public DegreesTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(DegreesTest.class);
    }

    // accepts a difference of up to one degree
    private boolean isEqual(Degrees deg, Degrees compareDeg) {
        // Tries offsets -1, 0 and 1 on the degrees of compareDeg, while minutes and seconds must
        // match exactly; for example, a round trip yielding 47°31'20" still matches 48°31'20"
        // through i = 1.
        for (int i = -1; i < 2; i++) {
            if (deg.equals(new Degrees(compareDeg.degrees + i, compareDeg.minutes, compareDeg.seconds)))
                return true;
        }
        return false;
    }

    public void testDegree2decimal0() {

        Degrees deg = new Degrees(48, 31, 20);
        // 48°31'20" converted to decimal and back must match within the one-degree tolerance.
        assertTrue(isEqual(deg, new Degrees(deg.degree2decimal())));

    }

    public void testDegree2decimal1() {

        Degrees deg = new Degrees(110, 0, 0);
        assertTrue(isEqual(deg, new Degrees(deg.degree2decimal())));

    }

    public void testDegree2decimal2() {

        Degrees deg = new Degrees(1, 0, 0);
        assertTrue(isEqual(deg, new Degrees(deg.degree2decimal())));

    }

    public void testDegree2decimal3() {

        Degrees deg = new Degrees(0, 1, 0);
        assertTrue(isEqual(deg, new Degrees(deg.degree2decimal())));

    }

    public void testDegree2decimal4() {

        Degrees deg = new Degrees(0, 0, 1);
        assertTrue(isEqual(deg, new Degrees(deg.degree2decimal())));

    }

    public void testDegree2decimal5() {

        // The round trip keeps the seconds exactly.
        Degrees deg = new Degrees(0, 0, 57);
        // Strict equality without the tolerance of isEqual; the second case applies the same check
        // to a negative degree value.
        assertEquals(deg, new Degrees(deg.degree2decimal()));
        deg = new Degrees(-48, 31, 20);
        assertEquals(deg, new Degrees(deg.degree2decimal()));

    }

}
