/*
 * Declares a class with no superclass whose constructor, static suite method and two test methods
 * each throw a java.lang.Error at once, so it yields neither an instance nor a
 * junit.framework.Test.
 */
package de.CalmeTro.fly.test.fi;

import junit.framework.Test;

public class RadioTelephoneAndNavigationPrivilegeTest {

/**
 * The name argument is never read; because this throws, the instance test methods below cannot be
 * reached through a new object.
 */
public RadioTelephoneAndNavigationPrivilegeTest(
	String name) {
	throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method assertEquals(String, String) is undefined for the type RadioTelephoneAndNavigationPrivilegeTest\n\tThe method assertNotNull(String) is undefined for the type RadioTelephoneAndNavigationPrivilegeTest\n");
	}

public static Test suite() {
	throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

public void testConstructorDE() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(String, String) is undefined for the type RadioTelephoneAndNavigationPrivilegeTest\n");
	}

public void testConstructorFOO() {
	throw new Error("Unresolved compilation problem: \n\tThe method assertNotNull(String) is undefined for the type RadioTelephoneAndNavigationPrivilegeTest\n");
	}

}
