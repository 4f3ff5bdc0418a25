/*
 * Declares test methods for Licence together with fields for two persons, a licence, a calendar
 * and two dates, but every constructor and method body is a single statement that throws
 * java.lang.Error with a fixed message. The constructor throws as well, so no instance can be
 * created and none of the fields is ever assigned or read. The static suite() factory fails the
 * same way, so a runner that asks it for tests gets an Error rather than a Test.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;

/**
 * Extends no class, so setUp and the test methods below are plain methods that nothing in this
 * class calls.
 */
public class LicenceTest {

	/**
	 * Never assigned, because the constructor throws before any field could be set, so like the
	 * other fields it keeps its default null.
	 */
	private Person pilot;

	private Person anotherPerson;

	private Licence licence;

	/**
	 * The Calendar and the two Date fields are java.util types and are neither assigned nor read
	 * anywhere in this class.
	 */
	private Calendar cal;

	private Date d1;

	private Date d2;

	/**
	 * The name argument s is never used, because the body throws at once; Error is unchecked, so
	 * the signature needs no throws clause for it.
	 */
	public LicenceTest(final String s) {
		throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method setUp() of type LicenceTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertEquals(Date, Date) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertNotSame(String, String) is undefined for the type LicenceTest\n\tThe method assertNotNull(LanguageProficiency) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertNotNull(Rating) is undefined for the type LicenceTest\n\tThe method assertNotNull(Licence) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}

	/**
	 * Static, so it can be reached without an instance, yet it never returns a Test, and every
	 * call ends with the thrown Error.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

	/**
	 * Declares throws Exception, but what it actually throws is an Error, which is not a subclass
	 * of Exception, so a catch (Exception e) around a call would not intercept it.
	 */
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method setUp() of type LicenceTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n");
	}

	/**
	 * Throws before any Rating could be created or added, so no licence is touched here.
	 */
	public void testAddRating(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertEquals(Date, Date) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n");
	}


	/**
	 * testEquals1, testEquals2 and testEquals3 have identical bodies and identical messages, so
	 * their outcomes cannot be told apart.
	 */
	public void testEquals1(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}

	public void testEquals2(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}

	public void testEquals3(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}


	/**
	 * Throws at once, so no language proficiency is ever built or attached to a licence by this
	 * test.
	 */
	public void testAddLanguageProficiency(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n");
	}


	/**
	 * Takes no arguments and returns nothing; like its neighbours, its only effect is the thrown
	 * Error.
	 */
	public void testAcRatingType(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}


	/**
	 * No class ratings are collected, since the body throws before any licence exists.
	 */
	public void testCollectClassRatings(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n");
	}

	/**
	 * Throws before any expiry date is compared, so no expiry behaviour is checked here.
	 */
	public void testGetExpiringLanguageProficiencies(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type LicenceTest\n\tThe method assertNotSame(String, String) is undefined for the type LicenceTest\n");
	}

	/**
	 * Throws before any language lookup, so no proficiency is searched for or found.
	 */
	public void testFindLicenceForLanguage(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertNotNull(LanguageProficiency) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}


	/**
	 * Throws before any rating or licence lookup takes place.
	 */
	public void testFindLicenceForRating(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertNotNull(Rating) is undefined for the type LicenceTest\n\tThe method assertNotNull(Licence) is undefined for the type LicenceTest\n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}

	/**
	 * The last test method, and it fails the same way as the rest, so no name length is ever
	 * measured.
	 */
	public void testNameLength(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type LicenceTest\n");
	}


}
