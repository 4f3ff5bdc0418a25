/*
 * Checks that ExerciseTemplateReference equality depends on both constructor arguments. testEquals
 * compares references built from the same and from different argument pairs, and also compares
 * against null and against a plain String.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.skylog.interfaces.imports.updates.ExerciseTemplateReference;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ExerciseTemplateReferenceTest extends TestCase
{
    private static final String SYL1="syl1";
    private static final String SYL2="syl2";
    private static final String ID1 ="id1";
    private static final String ID2 ="id2";

    public ExerciseTemplateReferenceTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(ExerciseTemplateReferenceTest.class);
    }

    /**
     * r2 differs only in the second argument and r3 only in the first, so each of the two
     * assertFalse checks below covers one field.
     */
    public void testEquals() {
        ExerciseTemplateReference r1 = new ExerciseTemplateReference(SYL1, ID1);
        ExerciseTemplateReference r11= new ExerciseTemplateReference(SYL1, ID1);
        ExerciseTemplateReference r2 = new ExerciseTemplateReference(SYL1, ID2);
        ExerciseTemplateReference r3 = new ExerciseTemplateReference(SYL2, ID1);


        assertTrue(r1.equals(r1));
        assertTrue(r1.equals(r11));
        assertTrue(r11.equals(r1));

        assertFalse(r1.equals(r2));
        assertFalse(r1.equals(r3));
        assertFalse(r1.equals(null));
        // The String has the same text as SYL1, so this checks that a value of another type is
        // never equal, even when its text matches.
        assertFalse(r1.equals("syl1"));

    }
}
