/*
 * Supplies a data-manager factory whose test data is empty in every category, for tests that need
 * to start without records. Each get*TestData override returns a new empty set. getDefault and
 * reset share the static instance field: reset clears it, and the next getDefault builds a new
 * factory.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.fly.fi.StudentLog;

import java.util.HashSet;
import java.util.Set;

public class DataManagerFactoryForEmptyDb extends DataManagerFactoryForUnitTesting
{
    /**
     * Shared by getDefault and reset; null means the next getDefault call creates a new factory.
     */
    static DataManagerFactoryForEmptyDb instance;

    /**
     * DO NOT CALL!!!
     */
    public DataManagerFactoryForEmptyDb() {
    }

    /**
     * Being static with the same signature, this hides rather than overrides any inherited
     * getDefault, so callers must name this class to get the empty factory.
     */
    public static DataManagerFactoryForEmptyDb getDefault() {
        if (instance == null) {
            instance = new DataManagerFactoryForEmptyDb();
        }
        return instance;
    }

    /**
     * Useful for testing: next call to getDefault will
     * create a new instance with empty database.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Each call builds a new HashSet, so a caller that adds to the returned set does not affect
     * later calls.
     */
    @Override protected Set<Airfield> getAirfieldTestData() {return new HashSet<Airfield>();}
    @Override protected Set<Aircraft> getAircraftTestData() {return new HashSet<Aircraft>();}
    @Override protected Set<Person> getPersonTestData() {return new HashSet<Person>();}
    @Override protected Set<Licence> getLicenceTestData() {return new HashSet<Licence>();}
    @Override protected Set<Medical> getMedicalTestData() {return new HashSet<Medical>();}
    @Override protected Set<FlightLog> getFlightLogTestData() {return new HashSet<FlightLog>();}
    @Override protected Set<StudentLog> getStudentLogTestData() {return new HashSet<StudentLog>();}
    @Override protected Set<MinimumSafeAltitudeViolation> getMsaViolationTestData() {return new HashSet<MinimumSafeAltitudeViolation>();}
}
