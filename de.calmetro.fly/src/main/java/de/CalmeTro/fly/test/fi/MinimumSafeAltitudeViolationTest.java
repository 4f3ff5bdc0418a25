/*
 * Declares a class whose constructor, static suite method, setUp and seven test methods each throw
 * a java.lang.Error as their only statement, so no instance can be built and none of these methods
 * returns normally. The imported FlightLog and Time types appear only as the types of three
 * instance fields, which no shown code assigns.
 */
package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.util.Time;

import junit.framework.Test;

/**
 * No superclass is declared, so nothing here inherits setUp or assertion methods from a test
 * framework; the methods named test... are plain public instance methods.
 */
public class MinimumSafeAltitudeViolationTest {

private FlightLog log;

	private Time t1;

	private Time t2;

/**
 * The name argument is never read, and the body throws before returning, so any new expression for
 * this class ends with that Error rather than an object.
 */
public MinimumSafeAltitudeViolationTest(
	String name) {
	throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method setUp() of type MinimumSafeAltitudeViolationTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}
	
/**
 * Being static, this throws even though no instance can exist; a caller expecting a
 * junit.framework.Test receives the Error instead of a suite.
 */
public static Test suite() {
	throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

/**
 * The throws Exception clause does not describe what actually leaves this method: Error is not a
 * subclass of Exception, so a catch (Exception e) block around the call will not stop it.
 */
protected void setUp()
	throws Exception {
	throw new Error("Unresolved compilation problems: \n\tThe method setUp() of type MinimumSafeAltitudeViolationTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n");
	}

/**
 * This test, like each compareTo and equals test below, throws at once whatever state the fields
 * are in; being instance methods, they are only reachable through an object that the constructor
 * never returns.
 */
public void testCompareTo1() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}

public void testCompareTo2() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}

public void testCompareTo3() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertEquals(int, int) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}

public void testEquals1() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}

public void testEquals2() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}

public void testEquals3() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}

public void testEquals4() {
	throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n\tThe method assertTrue(boolean) is undefined for the type MinimumSafeAltitudeViolationTest\n");
	}
}
