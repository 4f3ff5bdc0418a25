package de.CalmeTro.skylog.dao.jpa.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * All tests of this package at one blow.
 * 
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ DataManagerTest.class, AirfieldManagerTest.class, AircraftManagerTest.class,
        PersonManagerTest.class, FlightLogManagerTest.class, FlightsIteratorTest.class, LicenceManagerTest.class,
        MedicalManagerTest.class, StudentLogManagerTest.class, MinimumSafeAltitudeViolationManagerTest.class,
        RatingFinderTest.class, SyllabusManagerTest.class })
public class AllTests {
    // Implementation is empty
}
