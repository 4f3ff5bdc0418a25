/*
 * Checks RatingType's constants, its int bit flags and its conversion between a collection of
 * rating types and a separator-joined string. Before each test, setUp builds a new list of eight
 * constants and the string it is expected to serialize to. This lets a test such as
 * testRatingTypesToStringEmpty clear the list without affecting the others. suite() names the
 * methods to run, and JUnit 3 finds each one by reflection, so a renamed test method must be
 * renamed there too.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.RatingType;

import java.util.Collection;
import java.util.LinkedList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class RatingTypeTest extends TestCase {
	/**
	 * Eight constants in the exact order toString is expected to join them; setUp refills this
	 * list before every test.
	 */
	private Collection<RatingType> ratings;
	/**
	 * Expected serialization of ratings: names in list order, joined by ';' with no leading or
	 * trailing separator.
	 */
	private String ratingsString;
	
	public RatingTypeTest(String name){
		super(name);
	}
	
	public static Test suite(){
		TestSuite suite = new TestSuite();
		suite.addTest(new RatingTypeTest("testEquality"));
		suite.addTest(new RatingTypeTest("testForNameAc"));
		suite.addTest(new RatingTypeTest("testIsClassRatingType"));
		suite.addTest(new RatingTypeTest("testIsAc"));
		suite.addTest(new RatingTypeTest("testIsNotExpiring"));
		suite.addTest(new RatingTypeTest("testRatingTypesToStringEmpty"));
		suite.addTest(new RatingTypeTest("testRatingTypesToString"));
		suite.addTest(new RatingTypeTest("testStringToRatingTypesEmpty"));
		suite.addTest(new RatingTypeTest("testStringToRatingTypesOnlySep"));
		suite.addTest(new RatingTypeTest("testStringToRatingTypes"));
		suite.addTest(new RatingTypeTest("testStringToRatingTypesLeadingSep"));
		suite.addTest(new RatingTypeTest("testExpiringAcType"));
		suite.addTest(new RatingTypeTest("testCheckedAcType"));
		suite.addTest(new RatingTypeTest("testNameLength"));
		return suite;
	}
	
	@Override
	protected void setUp() throws Exception {
		this.ratings = new LinkedList<RatingType>();
		this.ratings.add(RatingType.T);
		this.ratings.add(RatingType.ATO);
		this.ratings.add(RatingType.ATCL);
		this.ratings.add(RatingType.AAO);
		this.ratings.add(RatingType.AAO_NE);
		this.ratings.add(RatingType.ATMG);
		this.ratings.add(RatingType.ATSF);
		this.ratings.add(RatingType.AHu);		
		
		// Must keep the same order as the adds above, since testRatingTypesToString compares whole
		// strings rather than sets.
		this.ratingsString = "T;ATO;ATCL;AAO;AAO_NE;ATMG;ATSF;AHu";
	}
	
	public void testEquality(){
		assertTrue(RatingType.T.equals(RatingType.T));
		assertTrue(RatingType.AAO_NE.equals(RatingType.AAO_NE));
	}
	
	public void testForNameAc(){
		// The test expects forName, given the constant's name prefixed with 'RatingType.', to
		// return that same constant.
		assertEquals(RatingType.forName("RatingType.ATCL"), RatingType.ATCL);
		assertEquals(RatingType.forName("RatingType.AHu"), RatingType.AHu);
	}
	
	public void testIsClassRatingType(){
		// toInt yields a bit value and CLASS_TYPES is a mask, so a nonzero AND places the constant
		// among the class types; T and AAO_NE must fall outside the mask.
		assertTrue((RatingType.ATMG.toInt() & RatingType.CLASS_TYPES) > 0);
		assertTrue((RatingType.ATO.toInt() & RatingType.CLASS_TYPES) > 0);
		assertTrue((RatingType.ATCL.toInt() & RatingType.CLASS_TYPES) > 0);
		assertTrue((RatingType.AAO.toInt() & RatingType.CLASS_TYPES) > 0);
		assertTrue((RatingType.ATMG.toInt() & RatingType.CLASS_TYPES) > 0);
		assertTrue((RatingType.ATSF.toInt() & RatingType.CLASS_TYPES) > 0);
		assertTrue((RatingType.T.toInt() & RatingType.CLASS_TYPES) == 0);
		assertTrue((RatingType.AAO_NE.toInt() & RatingType.CLASS_TYPES) == 0);
		assertTrue((RatingType.ATMG.toInt() & RatingType.CLASS_TYPES) > 0);
	}
	
	public void testIsAc(){
		// isAc returns an int flag rather than a boolean, and any positive value counts as set.
		assertTrue((RatingType.ATMG.isAc()) > 0);
		assertTrue((RatingType.ATO.isAc()) > 0);
		assertTrue((RatingType.ATCL.isAc()) > 0);
		assertTrue((RatingType.AAO.isAc()) > 0);
		assertTrue((RatingType.ATMG.isAc()) > 0);
		assertTrue((RatingType.ATSF.isAc()) > 0);
		assertTrue((RatingType.Z.isAc()) > 0);
		assertTrue((RatingType.AAO_NE.isAc()) > 0);
		assertTrue((RatingType.ATMG.isAc()) > 0);
	}
	
	public void testIsNotExpiring(){
		// isNotExpiring must be zero for the expiring types listed here and positive for AAO_NE, Z
		// and AHu.
		assertTrue((RatingType.ATMG.isNotExpiring()) == 0);
		assertTrue((RatingType.ATO.isNotExpiring()) == 0);
		assertTrue((RatingType.ATCL.isNotExpiring()) == 0);
		assertTrue((RatingType.AAO.isNotExpiring()) == 0);
		assertTrue((RatingType.AAO_NE.isNotExpiring()) > 0);
		assertTrue((RatingType.ATMG.isNotExpiring()) == 0);
		assertTrue((RatingType.ATSF.isNotExpiring()) == 0);
		assertTrue((RatingType.Z.isNotExpiring()) > 0);
		assertTrue((RatingType.AHu.isNotExpiring()) > 0);
	}
	
	public void testRatingTypesToStringEmpty(){
		// Clearing touches only this run's list, because setUp creates a new one for each test; an
		// empty collection must give a zero-length string.
		ratings.clear();
		assertTrue(RatingType.toString(ratings).length() == 0);
	}
	
	public void testRatingTypesToString(){
		assertEquals(RatingType.toString(ratings), ratingsString);
	}
	
	public void testStringToRatingTypesEmpty(){
		// The empty string and a lone separator must both parse to an empty collection, so
		// fromString has to drop empty tokens.
		assertTrue(RatingType.fromString("").isEmpty());
	}
	
	public void testStringToRatingTypesOnlySep(){
		assertTrue(RatingType.fromString(RatingType.SEPARATOR).isEmpty());
	}
	
	public void testStringToRatingTypes(){
		// containsAll only checks that each expected constant is present, so extra constants or a
		// different order would still pass.
		assertTrue(RatingType.fromString(ratingsString).containsAll(ratings));
	}
	
	public void testStringToRatingTypesLeadingSep(){
		// A leading separator produces an empty first token, which must be skipped rather than
		// break parsing.
		assertTrue(RatingType.fromString(RatingType.SEPARATOR + ratingsString).containsAll(ratings));
	}
	
	public void testStringToRatingTypesTrailingSep(){
		assertTrue(RatingType.fromString(ratingsString + RatingType.SEPARATOR).containsAll(ratings));
	}
	
	public void testExpiringAcType(){
		//references to expiring ac types should be used in order to make sure their order (ScheinSort) does not change
		assertTrue(RatingType.AHu.getComment().equals(RatingType.ATO.toString()));
	}
	
	public void testCheckedAcType(){
		// Covers both outcomes of isChecked: ATO must report checked and ATS must not.
		assertTrue(RatingType.ATO.isChecked());
		assertTrue(!RatingType.ATS.isChecked());
	}
	
	public void testNameLength() {
		final int min = RatingType.NAME_MIN_LEN;
		final int max = RatingType.NAME_MAX_LEN;
		
		// Loops over every constant, including ones not in setUp's list, so a newly added constant
		// whose name is too short or too long fails here; both bounds are inclusive.
		for (RatingType rt : RatingType.values()){
			assertTrue(min <= rt.name().length() && rt.name().length() <= max);
		}
	}

}
