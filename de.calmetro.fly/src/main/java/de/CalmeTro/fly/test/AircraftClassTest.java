/*
 * Test methods are named for AircraftClass short names, lookup by name, and conversion between
 * collections and strings, with empty, separator-only, leading-separator and trailing-separator
 * cases. The class extends only Object and copies the JUnit 3 shape of a name constructor, static
 * suite() and setUp(). The constructor always throws an Error, and so does every method body. As a
 * result the two fields are never filled and no conversion is carried out or checked.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.AircraftClass;

import java.util.Collection;

import junit.framework.Test;

/**
 * Tests for {@link AircraftClass}.
 * 
 */
public class AircraftClassTest {
	
	/**
	 * Never assigned in this class, so it stays null, as does aircraftClassesString.
	 */
	private Collection<AircraftClass> aircraftClasses;
	private String aircraftClassesString;

	/**
	 * The name argument goes unused because the body throws right away.
	 */
	public AircraftClassTest(String name) {
		// The if (true) guard makes the throw unconditional, so no AircraftClassTest can be
		// created through this constructor.
		if(true)throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tTestCase cannot be resolved to a type\n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n"
				+ "\tThe method setUp() of type AircraftClassTest must override or implement a supertype method\n"
				+ "\tTestCase cannot be resolved to a type\n"
				+ "\tThe method assertEquals(String, String) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertEquals(AircraftClass, AircraftClass) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertEquals(String, String) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}

	
	/**
	 * Throws an Error instead of returning a Test, so no suite is built from this class.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n");
	}

	/**
	 * The class extends only Object, so this setUp overrides nothing and runs only when called
	 * directly. When it does run, it throws an Error.
	 */
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method setUp() of type AircraftClassTest must override or implement a supertype method\n"
				+ "\tTestCase cannot be resolved to a type\n");
	}


	/*
	 * Test method for 'AircraftClass.getShortName()'
	 */
	public void testGetShortName() {
		// Throws before any short name is read or compared.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(String, String) is undefined for the type AircraftClassTest\n");
	}

	/**
	 * Test for {@link AircraftClass#forName(String)}
	 */
	public void testForName() {
		// No lookup by name happens, because the Error ends the method first.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(AircraftClass, AircraftClass) is undefined for the type AircraftClassTest\n");
	}

	/**
	 * Empty set of aircraft classes is string ");".
	 * Anything else is wrong ...
	 */
	public void testAircraftClassesToStringEmpty() {
		// Throws before any empty collection is turned into a string, so no result is compared.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}

	/**
	 * Single element is the short name followed by separator.
	 */
	public void testAircraftClassesToString() {
		// Ends with an Error before a one-element collection is built.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(String, String) is undefined for the type AircraftClassTest\n");
	}
	
	
	/**
	 * Empty string is empty set of aircraft classes.
	 */
	public void testStringToAircraftClassesEmpty() {
		// Throws before the empty string is parsed, so the result is never checked for emptiness.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}
	
	/**
	 * Named for input made only of separators. Like the other tests, it throws at once.
	 */
	public void testStringToAircraftClassesOnlySep() {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}

	/**
	 * Throws before a non-empty string is parsed.
	 */
	public void testStringToAircraftClasses() {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}
	
	/**
	 * Throws before any input with a leading separator is parsed or its result checked.
	 */
	public void testStringToAircraftClassesLeadingSep() {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}
	
	/**
	 * Throws the same Error as testStringToAircraftClassesEmpty, so the two cases cannot differ in
	 * outcome.
	 */
	public void testStringToAircraftClassesTrailingSep() {
		// same as empty
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}
	
	/**
	 * Throws before any name length is measured.
	 */
	public void testNameLength() {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftClassTest\n");
	}
	
}
