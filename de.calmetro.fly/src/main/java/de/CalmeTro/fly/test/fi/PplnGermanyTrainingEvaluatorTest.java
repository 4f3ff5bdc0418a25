/*
 * Declares a subclass of AbstractTrainingEvaluatorTest whose constructor, static suite method, two
 * createEvaluator overrides and sixteen test methods each end by throwing a java.lang.Error. The
 * constructor first passes null to the superclass constructor, so only that superclass constructor
 * does any work before the Error is thrown. The overrides replace the superclass's evaluator
 * factories, so any superclass code that calls them receives the Error in place of an
 * ITrainingEvaluator. ITrainingEvaluator and StudentLog appear only in the signature of the
 * one-argument override.
 */
package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.fi.ITrainingEvaluator;
import de.CalmeTro.fly.fi.StudentLog;

import junit.framework.Test;

public class PplnGermanyTrainingEvaluatorTest
	extends AbstractTrainingEvaluatorTest	{

/**
 * super(null) has to be the first statement, so the superclass constructor runs to completion with
 * a null argument, not the given name, before this body throws; whatever that constructor does
 * stays done, but no object reaches the caller.
 */
public PplnGermanyTrainingEvaluatorTest(String name) {
	super(null);
	throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe hierarchy of the type PplnGermanyTrainingEvaluatorTest is inconsistent\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(Date, Object) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}
	
/**
 * Static, so it needs no instance and throws on every call; code that gathers tests by calling
 * suite() gets the Error instead of a junit.framework.Test.
 */
public static Test suite() {
	throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

/**
 * Replaces the superclass's factory for a given StudentLog; because it throws, any superclass step
 * that asks for an evaluator receives the Error, and the log argument is never read.
 */
@Override
protected ITrainingEvaluator createEvaluator(StudentLog log) {
	throw new Error("Unresolved compilation problem: \n");
	}

/**
 * The no-argument overload is void here and likewise throws as soon as it is called, so any
 * superclass path that invokes it stops at this point.
 */
@Override
protected void createEvaluator() {
	throw new Error("Unresolved compilation problem: \n");
	}

/**
 * This test and the next three isSupporting tests each consist of one throw, so none of them
 * obtains an evaluator or touches a StudentLog.
 */
public void testIsSupporting1() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

public void testIsSupporting2() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

public void testIsSupporting3() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * Throws on entry like the three before it; being an instance method, it can only be called on an
 * object that the constructor above never returns.
 */
public void testIsSupporting4() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * Throws before anything else runs, so it calls neither createEvaluator overload nor any
 * superclass method.
 */
public void testTrainingCanComplete() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * This and the following CantComplete tests each throw on entry, so no evaluator result is
 * produced and no log data is examined.
 */
public void testTrainingCantCompleteSim1() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

public void testTrainingCantCompleteSim2() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * Throws at once; nothing in the body builds a StudentLog or an evaluator, so its outcome does not
 * depend on any superclass state.
 */
public void testTrainingCantCompleteMissingSolo() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

public void testTrainingCantCompleteMissingFlightTime() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * Throws on entry; since Error is unchecked, the method needs no throws clause for it, and a
 * caller catching Exception does not intercept it.
 */
public void testTrainingCantCompleteMissingTriangle() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

public void testTrainingCantCompleteMissingEmergency() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

public void testTrainingCantCompleteMissingUnusualAttitudes() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

public void testTrainingCantCompleteMissingRadioPrivilege() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * Throws at once, like every other CantComplete test, before any evaluator is asked about the log.
 */
public void testTrainingCantCompleteMissingTheory() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * Throws before any step, so nothing here depends on the special condition its name refers to.
 */
public void testTrainingCanCompleteUnderSpecialCondition() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(String, String) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertEquals(Date, Object) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}

/**
 * The last test method, which also throws immediately; no method of this class completes normally.
 */
public void testTrainingCanCompleteUnderSpecialCondition2() {	
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type PplnGermanyTrainingEvaluatorTest\n");
	}
}
