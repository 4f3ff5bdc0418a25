/*
 * Declares a test class for InstructorRatingEvaluator that extends EvaluatorTest and is laid out
 * like a JUnit 3 test: testX methods, a setUp override and a static suite method, plus helpers and
 * an inner IFlightTaskInfoProvider implementation. Every constructor and method body throws
 * java.lang.Error as soon as it is entered, so none of the declared fields are ever assigned and
 * no call returns a value.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightTaskInfo;
import de.CalmeTro.fly.IFlightTaskInfoProvider;
import de.CalmeTro.fly.InstructorRatingEvaluator;
import de.CalmeTro.fly.InstructorRatingParameters;
import de.CalmeTro.fly.InstructorRatingStatus;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import junit.framework.Test;

public class InstructorRatingEvaluatorTest
	extends EvaluatorTest {

	private Licence aLicence;
	private Rating fiRating;	
	private InstructorRatingEvaluator eval;
	private Person student;
	private InstructorRatingParameters irp;
	
	private int fiaLongRenewalPeriodDays;
	private int fiaShortRenewalPeriodDays;
	private boolean fiaNeededFlightTasksIssuedWrtShortPeriod;

	private Set<Rating> ratings;
	
	// The test class could not be compiled; every member fails with the compiler's report.
	public InstructorRatingEvaluatorTest(String name) {
		// The superclass constructor receives null rather than the name argument, and it runs
		// before the throw on the next line.
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe hierarchy of the type InstructorRatingEvaluatorTest is inconsistent\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(boolean, boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n");
	}

	// TestObject
	protected class FlightTaskInfoProviderMockup implements IFlightTaskInfoProvider {
		private int answer;
		
		public FlightTaskInfoProviderMockup(int answer) {
			throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe hierarchy of the type InstructorRatingEvaluatorTest is inconsistent\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(boolean, boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n");
		}

		/**
		 * This implements the provider method that takes a person and a date. A caller gets an
		 * Error instead of a FlightTaskInfo.
		 */
		@Override
		public FlightTaskInfo getFlightTasksInfo(Person apPerson,
				Date apDate) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Being static, this can be called without an instance, but it throws before returning any
	 * Test.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

	@Override
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected void setUpPreferences()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Any test or helper that relies on this for an InstructorRatingStatus fails with the Error
	 * here instead.
	 */
	protected InstructorRatingStatus getStatus() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected Calendar moveValiditySuchThatShortRenewalPeriodStarts265DaysAgo() {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected FlightLogEntry createFiFlight(
		Aircraft f1c, Date date, int minutes, int landings) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Both expected values arrive as ints, but the body throws before using either of them.
	 */
	protected void checkStatus(int expectedNewStatus,
			int expectedActualNeededRtotal$ValidityStart$Check
			) {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(boolean, boolean) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n");
	}

	public void testGetStatusNone() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n");
	}

	public void testGetStatusOneFlight() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetStatusOneFlightPlusExam() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetStatusOneFlightShortPeriod() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetStatusTwoFlightsMixedPeriods() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n");
	}

	public void testGetStatusFinal() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n");
	}

	public void testGetStatusNotFinalBecauseOfFlightTasks() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n");
	}
	
	public void testTasksIssued() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertEquals(int, int) is undefined for the type InstructorRatingEvaluatorTest\n\tThe method assertTrue(boolean) is undefined for the type InstructorRatingEvaluatorTest\n");
	}
}
