/*
 * Declares a test class for a training evaluator in which every member, the constructor included,
 * ends by throwing java.lang.Error with a fixed message, so no test body here performs a check.
 * The constructor passes the result of a static helper to the superclass constructor. Java
 * evaluates that argument before the superclass constructor is entered, so the helper's throw
 * stops construction first. This is the only constructor and any subclass must chain through it,
 * so no instance can be produced, and the instance methods, both createEvaluator overrides and
 * every test method, cannot be reached through normal object creation. The static suite method
 * throws as well, so a caller asking this class for its suite gets an Error instead of a Test.
 */
package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.fi.ITrainingEvaluator;
import de.CalmeTro.fly.fi.StudentLog;

import junit.framework.Test;

/**
 * Testet den {@link JarPplaTrainingEvaluator}.
 */
public class JarPplaTrainingEvaluatorTest extends AbstractTrainingEvaluatorTest{

	/**
	 * Sole constructor of the class, so every subclass constructor has to chain here and fails the
	 * same way. The name argument is not forwarded; the only value passed upward comes from the
	 * static helper.
	 */
	public JarPplaTrainingEvaluatorTest(String name) {
		// Only a static method can be called in this position, since an explicit constructor
		// invocation may not refer to the instance being built. The argument is evaluated before
		// the superclass constructor runs, so no superclass initialiser or constructor body
		// executes and the caller sees the Error directly.
		super(unresolvedCompilationProblems());
	}

	// Fails before the super constructor is entered.
	private static String unresolvedCompilationProblems() {
		// The String return type lets the helper sit in the superclass constructor call, but it
		// never returns: it always throws an Error whose message is one long literal of
		// newline-and-tab separated lines. Error is unchecked and is not a subclass of Exception,
		// so a catch of Exception around construction does not intercept it.
		throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe hierarchy of the type JarPplaTrainingEvaluatorTest is inconsistent\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}

	/**
	 * Static, so it can be called without an instance and is not blocked by the failing
	 * constructor.
	 */
	public static Test suite() {
	    // Throws on every call, so no object of type Test is ever returned to a caller, whether
	    // that is a runner or other code building a suite.
	    throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

	/**
	 * Factory override that receives a StudentLog; the annotation makes the compiler verify that a
	 * supertype declares a matching method, so changing that signature in the superclass or
	 * interface is flagged here.
	 */
	@Override
	protected ITrainingEvaluator createEvaluator(StudentLog log) {
		// Throws instead of returning an ITrainingEvaluator, so superclass code that relies on the
		// result would never receive an evaluator; the log argument is never read, so null and
		// non-null logs behave the same.
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * No-argument overload of the factory, also an override, so it replaces the superclass version
	 * for this class rather than adding to it.
	 */
	@Override
	protected void createEvaluator() {
		// Returns nothing and throws on entry, so no evaluator state is set up by this override
		// before the throw.
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Public, void, no arguments and named with the test prefix, which is the method shape JUnit 3
	 * style runners collect by reflection. The body is a single throw, so when reached it ends
	 * with an Error and checks nothing.
	 */
	public void testTestdataGenerator1() {		
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}

	/**
	 * Second variant of the same name with the same behaviour: the Error is raised before any data
	 * is generated or compared.
	 */
	public void testTestdataGenerator2() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}

	/**
	 * First of four numbered variants that share one name stem; each body consists of a single
	 * throw.
	 */
	public void testIsSupporting1() {		
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Same single throw as the previous variant; only the text of the Error message differs from
	 * some of its siblings.
	 */
	public void testIsSupporting2() {		
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}

	/**
	 * Throws immediately, so the numbered order of these variants has no effect on any shared
	 * state.
	 */
	public void testIsSupporting3() {		
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Last of the numbered variants; its Error message is longer than those of the first three,
	 * but behaviour is identical: throw on entry.
	 */
	public void testIsSupporting4() {		
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Throws on entry, so no evaluator or student log is created and nothing is left behind for
	 * later tests to see.
	 */
	public void testTrainingCanComplete() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
		
	/**
	 * Single throw, with no arrangement step before it.
	 */
	public void testTrainingCanCompletePlusSim() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Throws before any evaluation runs, so the method neither passes nor fails on data; it always
	 * raises an Error.
	 */
	public void testTrainingCantCompleteSim() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Like its neighbours, the whole body is one throw statement.
	 */
	public void testTrainingCanCompletePlusTooMuchSim() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Raises an Error on entry; the message string is the only thing that distinguishes it from
	 * the other throwing tests.
	 */
	public void testTrainingCantCompleteMissingSolo() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Throws immediately, and since Error is unchecked no throws clause is needed on the
	 * signature.
	 */
	public void testTrainingCantCompleteMissingFlightTime() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Single throw; no part of the evaluator is touched.
	 */
	public void testTrainingCantCompleteMissingCrossCountryTime() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Throws on entry like every other test method in this class.
	 */
	public void testTrainingCantCompleteMissingSoloCrossCountry() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Throws before any setup, so it depends on no other test having run first.
	 */
	public void testTrainingCantCompleteMissingTriangle() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Raises an Error as its only statement.
	 */
	public void testTrainingCantCompleteMissingEmergency() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Single throw statement, with no arrangement or verification step.
	 */
	public void testTrainingCantCompleteMissingUnusualAttitudes() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Throws on entry, so nothing about the evaluator's result is examined.
	 */
	public void testTrainingCantCompleteMissingRadioPrivilege() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
	
	/**
	 * Whole body is one throw; repeated runs behave identically.
	 */
	public void testTrainingCantCompleteMissingTheory() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}

	/**
	 * Final test method of the class and, like all the others, it throws an Error on entry.
	 */
	public void testTrainingCantCompleteMissingFiTime() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type JarPplaTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type JarPplaTrainingEvaluatorTest\n");
	}
		
}
