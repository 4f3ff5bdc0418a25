/*
 * Test case for the aerobatic passenger rule evaluator, built on EvaluatorTest in the JUnit 3
 * style: a constructor taking the test name, a static suite(), setUp() and public void test
 * methods. The constructor always throws an Error, so no instance comes into being and no setUp or
 * test method runs through it. Every other method body also throws an Error at once. As a result
 * the three fields stay unassigned, and no flight history, rating or evaluator is ever built or
 * checked.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.AerobaticPassengerRuleEvaluator;
import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Rating;

import java.util.Date;
import java.util.Set;

import junit.framework.Test;

/**
 * Tests for PassengerRuleEvaluator (when aerobaticrating is checked).
 * 
 *
 */
public class AerobaticsPassengerRuleEvaluatorTest extends EvaluatorTest {
	
	
	/**
	 * Evaluator under test. This field, rating and ratings are never assigned in this class, so
	 * all three stay null.
	 */
	private AerobaticPassengerRuleEvaluator eval;
	private Rating rating;
	private Set<Rating> ratings;

	/**
	 * The name parameter is never used, because the body throws before doing anything with it.
	 */
	public AerobaticsPassengerRuleEvaluatorTest(String name) {
		// The if (true) guard makes the throw unconditional. A JUnit 3 runner builds one instance
		// per test method through this constructor, so it gets this Error for every test.
		if(true)throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe import junit cannot be resolved\n"
				+ "\tThe hierarchy of the type AerobaticsPassengerRuleEvaluatorTest is inconsistent\n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
	}
	
	/**
	 * Throws instead of returning a Test, so a runner that asks this class for its suite receives
	 * an Error, not a suite.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tTest cannot be resolved to a type\n"
				+ "\tTestSuite cannot be resolved to a type\n");
	}

	/**
	 * Overrides the EvaluatorTest setUp, which JUnit 3 calls before each test. The Error it throws
	 * is unchecked and needs no place in the throws clause.
	 */
	@Override
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	/**
	 * Nothing in this class calls it. A call would throw an Error and yield no Rating.
	 */
	private Rating createRating(Date when) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Throws before any lookback value is read, so no number is compared.
	 */
	public void testLookbackDays() {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
	}
	
	
	/**
	 * Protected, so subclasses can see it. Nothing here calls it, and a call with any plane, date,
	 * count or aero flag throws an Error rather than returning an entry.
	 */
	protected FlightLogEntry createFlight(Aircraft plane, Date when, int count, boolean aero) {
		throw new Error("Unresolved compilation problem: \n");
	}
	

	/**
	 * Test check with no significant flight history.
	 */
	public void testGetStatusNoFlight() {
		// The Error ends the test before any flight history exists or any status is read. JUnit 3
		// reports it as a test error, not an assertion failure.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
	}
	
	/**
	 * There are 3 aerobatic flights - in the last 90 days, but not in the last 50.
	 */
	public void test3AerobaticFlightsInLast90DaysButNot50() {
				
		// Throws before any of the three flights is created, so neither the 90-day nor the 50-day
		// window is exercised.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
	}
	
	/**
	 * There are 3 aerobatic flights - in the last 90 days and 1 in the last 50 days.
	 */
	public void test3AerobaticFlightsInLast90And50BeforeRating() {
				
		// Ends with the same immediate Error. No rating is created and no flight is dated relative
		// to one.
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
		
	}

	
	/**
	 * Throws at once, so no batch of flights is logged and no rating date is set.
	 */
	public void test50AerobaticFlightsInLast50AfterRating() {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
	}
	
	/**
	 * Like the test above, it ends with an Error before any flight is logged, so this count and
	 * the one above are never compared against each other.
	 */
	public void test49AerobaticFlightsInLast50AfterRating() {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
	}
	
	/**
	 * Last 90 days have 50 aerobatics, but rating is less than 50 days old.
	 */
	public void test50AerobaticFlightsAfterRating2Last90() {
		// Throws before building the 90-day history or the young rating, so none of its checks
		// run.
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n"
				+ "\tThe method assertEquals(int, int) is undefined for the type AerobaticsPassengerRuleEvaluatorTest\n");
	}

	
	
}
