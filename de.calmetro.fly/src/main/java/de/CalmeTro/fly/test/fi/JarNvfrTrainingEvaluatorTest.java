/*
 * Declares a JUnit 3 style test case for a training evaluator, built on
 * AbstractTrainingEvaluatorTest, with a static suite() hook, two createEvaluator overrides, four
 * private log builders and public test methods named by the test* convention. Every member body,
 * including the constructor's argument helper, throws java.lang.Error at once, so no assertion or
 * evaluator call is ever reached. Because the constructor throws while evaluating its super
 * argument, no instance is ever created, and a runner reports each attempt as an error rather than
 * as an assertion failure.
 */
package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.fi.ITrainingEvaluator;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.util.Time;

import junit.framework.Test;

/**
 * Test class whose whole behaviour is to throw; the imports of ITrainingEvaluator, StudentLog and
 * Time appear only in method signatures, so nothing here depends on how those types behave.
 */
public class JarNvfrTrainingEvaluatorTest extends AbstractTrainingEvaluatorTest {
	public JarNvfrTrainingEvaluatorTest(String name){
        // The helper is declared to return String so that its call can stand as the argument to
        // super(String), yet it never returns; the name parameter is not passed on.
        super(unresolvedConstruction());
    }

    // The class was built with unresolved dependencies, so construction always fails before the superclass runs.
    private static String unresolvedConstruction() {
        throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe hierarchy of the type JarNvfrTrainingEvaluatorTest is inconsistent\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }

    /**
     * A JUnit 3 runner calls this static method, by that well-known convention, to collect the
     * tests to run; instead of returning a Test it throws, so the runner gets the Error before it
     * can build a suite.
     */
    public static Test suite(){
        throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
    }

    /**
     * Overrides the superclass hook that maps a StudentLog to an ITrainingEvaluator; it throws for
     * any log, null included, so nothing that calls it through an instance of this class gets an
     * evaluator back.
     */
    @Override
    protected ITrainingEvaluator createEvaluator(StudentLog log) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The no-argument overload of the same hook also throws unconditionally, so both ways of
     * making an evaluator end in the same Error.
     */
    @Override
    protected void createEvaluator() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Both generator tests throw before they touch any data, so they pass or fail identically
     * whatever the superclass or the log builders would produce.
     */
    public void testTestdataGenerator1(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTestdataGenerator2(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    /**
     * The four private builders come in pairs, one taking a start Time and one with no arguments;
     * each throws as soon as it is called, whatever start is, null included.
     */
    private void createCompleteJarFclPplaLogPlusNvfr(Time start) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    private void createCompleteJarNvfr(Time start) {
        throw new Error("Unresolved compilation problem: \n");
    }
    private void createCompleteJarFclPplaLogPlusNvfr() {
        throw new Error("Unresolved compilation problem: \n");
    }
    private void createCompleteJarNvfr() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * The four isSupporting tests differ only in name; each throws the same kind of Error on
     * entry, so none of them checks any result.
     */
    public void testIsSupporting1(){
        throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testIsSupporting2(){
        throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testIsSupporting3(){
        throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testIsSupporting4(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    /**
     * The two positive completion tests, for the plain and the combined training, end in the Error
     * before any log is built or evaluated.
     */
    public void testTrainingCanCompleteNvfr(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTrainingCanCompleteNvfrPlusPpla(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    /**
     * Each missing-requirement test comes as a pair (a plain and a "2" variant); every one throws
     * on entry, so the pairs give no difference in outcome.
     */
    public void testTrainingCantCompleteMissingNightTime(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTrainingCantCompleteMissingNightTime2(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTrainingCantCompleteMissingCrossCountryNightTime(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTrainingCantCompleteMissingCrossCountryNightTime2(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTrainingCantCompleteMissingFiNightTime(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTrainingCantCompleteMissingFiNightTime2(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    /**
     * The solo-landing tests, the last pair in the class, throw like the others, so running the
     * whole class produces one Error per test method and no passes.
     */
    public void testTrainingCantCompleteMissingSoloLandings(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }
    
    public void testTrainingCantCompleteMissingSoloLandings2(){
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarNvfrTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarNvfrTrainingEvaluatorTest\n");
    }

}
