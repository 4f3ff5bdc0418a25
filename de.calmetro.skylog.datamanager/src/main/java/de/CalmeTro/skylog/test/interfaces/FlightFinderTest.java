/*
 * Tests FlightFinder.findFlight against flights held by the shared unit-test data manager. setUp
 * picks a reference flight from the middle of one of an owner's two logs and builds a query from
 * it. Each test then changes the query (flight number, log name, time or date) and checks whether
 * findFlight reports success. tearDown re-initialises the shared test data and the factory so that
 * each test starts from the same state.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.interfaces.imports.FlightFinder;
import de.CalmeTro.util.Time;

import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class FlightFinderTest extends TestCase
{
    private FlightFinder finder;
    private FlightFinder.FlightQuery query;
    private FlightLog otherLog;
    private FlightLogEntry refFlight;

    public FlightFinderTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(FlightFinderTest.class);
    }

    protected void setUp() throws Exception {
        DataManagerFactoryForUnitTesting dmf = DataManagerFactoryForUnitTesting.getDefault();
        IFlightLogManager fManager = dmf.getFlightLogManager();

        Person p = FlightLogTestdata.getDefault().getOwnerOf2logs();

        // Two next() calls follow, so the test owner must have at least two logs; with fewer, the
        // iterator throws NoSuchElementException.
        Iterator<FlightLog> logs = fManager.queryByOwner(p).iterator();
        FlightLog refLog = logs.next();
        otherLog = logs.next();

        // we want some flight in the middle of a log
        refFlight = (FlightLogEntry) refLog.getEntries().get(refLog.getNoOfEntries()/2);

        query = queryFromFlight(refFlight);
        // Confirms that a new query starts unsuccessful, so that any later success must come from
        // findFlight.
        assertTrue(!query.isSuccessful());

        finder = new FlightFinder(dmf);
    }

    protected void tearDown() throws Exception {
        FlightLogTestdata.reInitialize();
        DataManagerFactoryForUnitTesting.getDefault().initialize();
        super.tearDown();
    }

    private FlightFinder.FlightQuery queryFromFlight(FlightLogEntry f) {
        String n = f.getLog().getName();
        Person p = f.getLog().getOwner();

        // Picks a time halfway through the flight. For example, take-off 10:00 and landing 11:30
        // give 5400 s, half is 2700 s, so t is 10:45. Integer division drops an odd second.
        Time d = f.getLandingTime().difference(f.getTakeOffTime());
        Time halfD = Time.FromSeconds(d.asSeconds() / 2);
        Time t = f.getTakeOffTime().add(halfD);
        return new FlightFinder.FlightQuery(f.getCount(), n, p, f.getDateOfFlight(), t);
    }

    public void testFindFlightExactMatch() {
        finder.findFlight(query);
        checkSucess();
        assertEquals(query.flight.getCount(), refFlight.getCount());
    }

    public void testFindFlightLogMatch() {
        // The flight number no longer matches, but the log, date and time still point at the
        // reference flight.
        query.flightNo--;
        finder.findFlight(query);
        checkSucess();
    }

    public void testFindFlightOtherLogMatch() {
        query.flightNo++;
        query.logName = otherLog.getName();
        finder.findFlight(query);
        checkSucess();
    }

    public void testFindFlightOtherLogMatchNoTime() {
        query.flightNo++;
        // With no time given, checkSucess skips its time-range checks and compares only the date.
        query.timeDuringFlight = null;
        query.logName = otherLog.getName();
        finder.findFlight(query);
        checkSucess();
    }

    /**
     * Every criterion is changed: an unlikely flight number, the other log, midnight and today's
     * date. The query must therefore stay unsuccessful.
     */
    public void testFindFlightNoMatch() {
        query.flightNo = 9999;
        query.logName = otherLog.getName();
        query.timeDuringFlight = new Time(0,0,0);
        query.dateOfFlight = new Date();
        finder.findFlight(query);
        assertTrue(!query.isSuccessful());
    }

    private void checkSucess() {
        assertTrue(query.isSuccessful());
        // The bounds are inclusive: a time equal to take-off or landing passes.
        if (query.timeDuringFlight != null) {
            assertTrue(!query.timeDuringFlight.before(query.flight.getTakeOffTime()));
            assertTrue(!query.timeDuringFlight.after(query.flight.getLandingTime()));
        }
        assertTrue(query.flight.getDateOfFlight().equals(refFlight.getDateOfFlight()));
    }
}
