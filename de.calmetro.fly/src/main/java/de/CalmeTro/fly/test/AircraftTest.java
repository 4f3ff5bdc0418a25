/*
 * Test methods are named for turning a collection of aircraft into a string, with one case for an
 * empty collection and one for a single element. The class follows the JUnit 3 form but extends
 * only Object. The constructor and every method throw an Error, so neither field is ever set and
 * no string is produced.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Aircraft;

import java.util.Collection;

import junit.framework.Test;

/**
 * Tests for {@link Aircraft} class.
 * 
 */
public class AircraftTest {

	/**
	 * Never assigned here, so it stays null, as does acString.
	 */
	private Collection<Aircraft> aircraft;
	private String acString;

	/**
	 * The if (true) guard makes the constructor always throw, so the name argument is never used.
	 */
	public AircraftTest(String name) {
		if(true)throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tTestCase cannot be resolved to a type\n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n"
				+ "\tThe method setUp() of type AircraftTest must override or implement a supertype method\n"
				+ "\tTestCase cannot be resolved to a type\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftTest\n"
				+ "\tThe method assertEquals(String, String) is undefined for the type AircraftTest\n");
	}

	/**
	 * Throws rather than returning a Test.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n");
	}

	/**
	 * Overrides nothing, since the class extends only Object. Calling it throws.
	 */
	protected void setUp() throws Exception {
			throw new Error("Unresolved compilation problems: \n"
					+ "\tThe method setUp() of type AircraftTest must override or implement a supertype method\n"
					+ "\tTestCase cannot be resolved to a type\n");
	}

	/**
	 * Empty set of aircraft is empty string.
	 */
	public void testAircraftToStringEmpty() {
		// Throws before an empty collection is converted.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AircraftTest\n");
	}

	/**
	 * Single element is the registration.
	 */
	public void testAircraftToString() {
		// Throws before a single registration is compared.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(String, String) is undefined for the type AircraftTest\n");
	}

}
