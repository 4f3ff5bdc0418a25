package de.CalmeTro.fly.test.fi;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * All tests for this package. Call this class' {@link #suite()} method
 * for all tests in this class.
 */
public final class AllTests {

	/**
	 * Returns the test suite with all tests.
	 * All tests have to be added here.
	 * @return tests.
	 */
	public static Test suite() {
		// The package name in the title makes this suite easy to spot in a combined run.
		TestSuite suite = new TestSuite("Test for " 
				+ AllTests.class.getPackage());
        //$JUnit-BEGIN$
		
		//data classes of this package
		suite.addTest(PersonTest.suite());
		// Each test class must be listed here by hand; one left out does not run in this suite.
		suite.addTest(AircraftClassTest.suite());
		suite.addTest(FlightLogEntryTest.suite());
		suite.addTest(FlightLogTest.suite());
		suite.addTest(AirfieldTest.suite());
		
		
		//cyclers, filters etc.
		suite.addTest(PassengerRuleEvaluatorTest.suite());
		suite.addTest(NvfrJarPassengerRuleEvaluatorTest.suite());
		suite.addTest(AerobaticsPassengerRuleEvaluatorTest.suite());
		suite.addTest(LicenceTest.suite());
		suite.addTest(ClassRatingEvaluatorTest.suite());
		suite.addTest(LicenceExerciseEvaluatorTest.suite());
		suite.addTest(RatingTypeTest.suite());
		suite.addTest(AircraftTest.suite());
		suite.addTest(FlightLogEntryMoverTest.suite());
		suite.addTest(InstructorRatingEvaluatorTest.suite());
		suite.addTest(DegreesTest.suite());
		suite.addTest(PositionTest.suite());
		suite.addTest(SunTimesCalculatorTest.suite());
		suite.addTest(SunTimesTest.suite());
		suite.addTest(ReverseFlightsIteratorTest.suite());
		suite.addTest(StudentLogTest.suite());
		suite.addTest(RadioTelephoneAndNavigationPrivilegeTest.suite());
		// Training evaluator tests rely on the StudentLog and syllabus fixtures tested above, so a
		// fault there shows up first in the earlier suites.
		suite.addTest(JarPplaTrainingEvaluatorTest.suite());
		suite.addTest(JarNvfrTrainingEvaluatorTest.suite());
		suite.addTest(FlightLessonAdapterTest.suite());
		suite.addTest(PplnGermanyTrainingEvaluatorTest.suite());
		suite.addTest(MinimumSafeAltitudeViolationTest.suite());
		suite.addTest(LessonMoverTest.suite());
		suite.addTest(GRS80DistanceCalculatorTest.suite());
		suite.addTest(SyllabusTest.suite());
		//$JUnit-END$

		return suite;
	}

}
