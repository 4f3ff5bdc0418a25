/*
 * Declares a JUnit 3 style test class for FlightLogEntry, built from a String-name constructor, a
 * static suite() typed as junit.framework.Test, a protected setUp(), two private helpers and
 * public no-argument void methods whose names start with "test". Every body, the constructor's
 * included, consists of one statement that throws java.lang.Error with a fixed message. No member
 * returns a value, changes state or calls another member, so the declared fields are never read or
 * written and call order has no effect.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.util.Time;

import java.util.Random;

import junit.framework.Test;

/*
 * Test cases for FlightLogEntries. The class was built without the JUnit
 * library, so every member fails with an Error at run time.
 */

public class FlightLogEntryTest {
	
	private FlightLogEntry e; // Default FlightLogEntry
	private Time t1;
	private Time t2;
	private Time t3;
	private Time t4;
	private String unknown;
	private PersonTestdata pt;
	private FlightLogTestdata flData;
	private Random random;
	
	/**
	 * The name argument is never stored or passed on. Because the body throws before the
	 * constructor completes, a new FlightLogEntryTest(...) expression never yields an object, so
	 * none of the instance methods below can be reached through an instance built here.
	 */
	public FlightLogEntryTest(String name) {
		throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method setUp() of type FlightLogEntryTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method assertNotNull(Time) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(Time) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(Time) is undefined for the type FlightLogEntryTest\n\tThe method assertNotNull(String) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertNotNull(String) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertNotNull(String) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Duty, Duty) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(RatingType, RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(RatingType, RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNotNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertNotNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	/**
	 * Being static, this can be called without constructing the class, but it throws instead of
	 * returning, so a caller asking for a Test gets the Error propagated to it.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}
	
	/**
	 * Although declared with throws Exception, the thrown java.lang.Error is unchecked and is not
	 * a subclass of Exception. A caller's catch (Exception) block does not intercept it, and only
	 * a catch of Error or Throwable does.
	 */
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method setUp() of type FlightLogEntryTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n");
	}
	
	/**
	 * The parameters e, t1, t2, t3 and t4 share their names with the instance fields, so inside
	 * this body those names refer to the arguments, not the fields. Code reaching the fields here
	 * would need this.e, this.t1 and so on.
	 */
	private void setTimes(FlightLogEntry e, Time t1, Time t2, Time t3, Time t4) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void testGetTotalFlightTime0() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertNotNull(Time) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTotalFlightTime1() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNull(Time) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTotalFlightTime2() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNull(Time) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTotalFlightTimeString0() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertNotNull(String) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTotalFlightTimeString1() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertNotNull(String) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTotalFlightTimeString2() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertNotNull(String) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesOrdering0() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesOrdering1() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesOrdering2() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesOrdering3() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesOrdering4() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesOrdering5() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimesCanBeCorrectedByNightFlight0() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimesCanBeCorrectedByNightFlight1() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimesCanBeCorrectedByNightFlight2() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimesCanBeCorrectedByNightFlight3() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimesCanBeCorrectedByNightFlight4() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	/**
	 * Declared to return a Duty, but the throw is the only statement, so no Duty is ever produced
	 * and callers receive the Error instead.
	 */
	private Duty getSomeDuty() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Like every test method in this class, the body throws immediately. Nothing before the throw
	 * runs, so no FlightLogEntry is created or inspected.
	 */
	public void testAttendantsAndDuties() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Duty, Duty) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithConsistentLog() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithTouchingBlockTimes() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithTouchinTakeOffTime() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithTouchingLandingTime() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithTouchingLandingAndTakeOffTime() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithOverlappingBlockTimes() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithOverlappingBlockTimesAirborne() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightDate() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightNull() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimesConsistentWithPrevFlightWithOverlappingBlockTimesNvfr() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	/**
	 * The time-distribution methods from here on follow the same single-throw pattern as the
	 * methods above them. None of them reads the fields or calls setTimes or getSomeDuty.
	 */
	public void testTimeDistributionInitiallyEmpty() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimeDistributionOneElement() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(RatingType, RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(RatingType, RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimeDistributionMultipleElements() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(FlightRules, FlightRules) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(RatingType) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTimeDistribution() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNotNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTimeDistributionRatingOnly() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetTimeDistributionRatingNull() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionConsistent() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionInconsistent() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionInconsistentTimes() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionMissingTimes() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionInconsistentLandings() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionInconsistentLandings2() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionInconsistentLandings3() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionLocallyConsistent() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	/**
	 * The body throws before any copy is made, so nothing about copying is exercised here.
	 */
	public void testClone() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNotNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testCheckTimeDistributionEquals() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertFalse(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testRemoveTimeDistribution() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNull(TimeDistributionEntry) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testTimeDistributionsEqualsFully() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetFlightRuleTime() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetFlightRuleTimeNoTimeDistribution() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetFlightRuleTimeWithRatings() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetFlightRuleTimeWithRatingsPrune() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetRatingTimeFi() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testGetRatingTimeSea() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type FlightLogEntryTest\n");
	}
	
	/**
	 * This method and the two after it throw like the rest. Nothing in the class checks any length
	 * value.
	 */
	public void testLaunchMethodNameLength() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testDutyNameLength() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}
	
	public void testFlightRuleNameLength() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogEntryTest\n");
	}

}
