/*
 * Groups tests of NvfrPassengerRuleEvaluator under EvaluatorTest, with fields for the evaluator
 * and a set of Rating objects, plus helpers whose parameters are an aircraft, a date, a duration
 * and an NVFR flag and that are declared to return FlightLogEntry values. The constructor first
 * passes its name to the EvaluatorTest constructor and only then throws java.lang.Error, so any
 * effect of the superclass constructor happens before creation fails. Every other method,
 * including setUp, the flight factories, the check helpers and each test, consists of a single
 * throw of an Error, so the fields stay null and no flight is ever built or evaluated.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.NvfrPassengerRuleEvaluator;
import de.CalmeTro.fly.Rating;

import java.util.Date;
import java.util.Set;

import junit.framework.Test;

/**
 * Test names describe day offsets (today, yesterday, 90 and 91 days before) and come in plain and
 * NVFR pairs, some with a time-distribution variant; the names are the only place those offsets
 * appear, since no body computes a date.
 */
public class NvfrJarPassengerRuleEvaluatorTest extends EvaluatorTest {

	/**
	 * super(s) has to be the first statement, which is why the Error is raised only after the
	 * superclass constructor has returned.
	 */
	public NvfrJarPassengerRuleEvaluatorTest(final String s) {
		super(s);
		throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe hierarchy of the type NvfrJarPassengerRuleEvaluatorTest is inconsistent\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(boolean, boolean) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(boolean, boolean) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}

	/**
	 * Static and so independent of the failing constructor, yet it throws too and never yields a
	 * Test for a runner to execute.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

    /**
     * The evaluator field and the Rating set are never assigned in this class, so both remain
     * null.
     */
    private NvfrPassengerRuleEvaluator eval;
	private Set<Rating> ratings;

	@Override
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * testGetStatusSequence2 and testGetStatusSequence3 have identical bodies and messages, so
	 * their outcomes are indistinguishable.
	 */
	public void testGetStatusSequence2(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}

	public void testGetStatusSequence3(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}

	/**
	 * The final parameters ac, d, duration and nvfr are never read; the method throws instead of
	 * returning a FlightLogEntry, so callers never get a flight.
	 */
	protected FlightLogEntry createFlight(final Aircraft ac, final Date d, final int duration, final boolean nvfr) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Same parameter list as createFlight and the same outcome: an Error instead of a
	 * FlightLogEntry.
	 */
	protected FlightLogEntry createFlightWithTimeDistribution(final Aircraft ac, final Date d, final int duration, final boolean nvfr) {
		throw new Error("Unresolved compilation problem: \n");
	}




	/**
	 * Throws at once, so the case without flights never reaches the evaluator field, which is null
	 * in any case.
	 */
	public void testGetStatusNoFlight(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}

	/**
	 * Takes a day offset, an expected status and an NVFR flag, none of which is read; the Error is
	 * raised before any comparison could happen.
	 */
	protected void checkWithOneFlight(final int daysBefore, final int expectedStatus, final boolean nvfr){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(boolean, boolean) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}


	/**
	 * The plain and NVFR tests for flights today both throw before any flight is created.
	 */
	public void testGetStatus3FlightsAtToday(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}


	public void testGetStatus3NvfrFlightsAtToday(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}

	/**
	 * Like its NVFR partner below, throws before any flight dated yesterday exists.
	 */
	public void testGetStatus3FlightsAtYesterday(){
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetStatus3NvfrFlightsAtYesterday(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}


	/**
	 * The 90-day and 91-day tests differ by one day in their names only; no body computes either
	 * date, so neither offset is exercised.
	 */
	public void testGetStatus3FlightsAt90DaysBefore(){
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetStatus3NvfrFlightsAt90DaysBefore(){
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Throws at once, and so does the 90-day NVFR test above it.
	 */
	public void testGetStatus3FlightsAt91DaysBefore(){
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The first sequence test fails in the same single step as its numbered siblings.
	 */
	public void testGetStatusSequence(){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}

	/**
	 * Same parameters as checkWithOneFlight, none of them used; it throws before any flight with a
	 * time distribution is checked.
	 */
	protected void checkWithOneFlightWithTimeDistribution(final int daysBefore, final int expectedStatus, final boolean nvfr){
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(boolean, boolean) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}



	/**
	 * The time-distribution tests for yesterday, plain and NVFR, also throw on entry, which leaves
	 * both distribution helpers without a caller that returns normally.
	 */
	public void testGetStatus3FlightsAtYesterdayWithTimeDistribution(){
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetStatus3NvfrFlightsAtYesterdayWithTimeDistribution(){
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type NvfrJarPassengerRuleEvaluatorTest\n");
	}



}
