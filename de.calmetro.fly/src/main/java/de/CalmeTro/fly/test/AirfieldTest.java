/*
 * Test methods are named for Airfield equality cases: no ICAO code, mixed null and non-null codes,
 * codes present, and codes present with null names. The class extends only Object and imports only
 * the JUnit Test type that suite() declares. The constructor always throws an Error, as does every
 * other method, so no airfield is created and no equality result is compared.
 */
package de.CalmeTro.fly.test;

import junit.framework.Test;

/**
 * Tests for {@link Airfield} class.
 * 
 *
 */
public class AirfieldTest {

	
	/**
	 * The if (true) guard makes the throw unconditional, and arg0 is never read.
	 */
	public AirfieldTest(String arg0) {
		if(true)throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tTestCase cannot be resolved to a type\n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AirfieldTest\n");
	}
	
	/**
	 * Throws an Error instead of returning a Test, so no suite is assembled.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n");
	}
	
	
	/**
	 * Equals if all attributes are equal - null names too. 
	 */
	public void testEqualsNoICAO() {
		// Throws before any airfield with a null ICAO code is built, so no equality result is
		// checked.
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n");
	}
	
	/**
	 * Equals if all attributes are equal - "mixed" null too. 
	 */
	public void testEqualsMixedICAO() {
		// Ends with an Error before an airfield that has an ICAO code is compared with one that
		// has none.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n");
	}
	
	/**
	 * Equals if all attributes are equal: strings (ICAO)
	 */
	public void testEqualsHasICAO() {
		// Throws before two airfields with ICAO strings are compared.
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n");
	}
	
	
	/**
	 * Equals if all attributes are equal - null for names too. 
	 */
	public void testEqualsHasICAOnullNames() {
		// Throws before any airfields pairing ICAO codes with null names are built.
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertTrue(boolean) is undefined for the type AirfieldTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AirfieldTest\n");
	}
	
	
}
