/*
 * Tests the JPA-backed minimum safe altitude violation manager against a database reached through
 * the inherited data manager dm. setUp picks a flight log from the shared test data and fetches
 * the person, flight log and violation managers. Tests that need stored data call openDatabase,
 * then prepareTestdata, which stores airfields, aircraft, persons and a copy of that log and
 * repoints the log field at the copy. Some then call persistMsaViolations, which stores the test
 * violations against the copy's entries. NoDb tests query without opening the database and expect
 * empty or null results. Persistence is checked by closing and reopening the database before
 * reading back, and the flight-deleted tests expect a flight deleted through the flight log
 * manager to vanish with its violations from every query.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.fly.test.fi.MinimumSafeAltitudeViolationTestData;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class MinimumSafeAltitudeViolationManagerTest extends FiEntityManagerTest {

    private static final String SOMEWHERE = "somewhere";

    /**
     * Starts as a log from the shared test data; prepareTestdata replaces it with the stored copy,
     * so getEntry and getFirstEntry in later steps resolve entries of the persisted log.
     */
    private FlightLog log;

    private IPersonManager pManager;

    private PersonTestdata pTestdata;

    private MinimumSafeAltitudeViolationTestData msavTestdata;

    private IFlightLogManager lManager;

    private IMinimumSafeAltitudeViolationManager msavManager;

    private MinimumSafeAltitudeViolation msav;

    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();

        // Test data is rebuilt before each test so entries changed by an earlier test do not carry
        // over into this one.
        FlightLogTestdata.reInitialize();
        FlightLogTestdata logTestData = FlightLogTestdata.getDefault();

        // The do-while always consumes at least one log and stops at the first whose owner is not
        // the owner of two logs; the test data must hold such a log, or i.next() throws
        // NoSuchElementException.
        Person p = logTestData.getOwnerOf2logs();
        Iterator<FlightLog> i = logTestData.getLogs().iterator();

        do {
            log = i.next();
        } while (log.getOwner().equals(p));

        pTestdata = PersonTestdata.getDefault();
        msavTestdata = MinimumSafeAltitudeViolationTestData.getDefault();

        // The managers come from dm before any database is opened, which lets the NoDb tests call
        // them without a connection.
        pManager = dm.getPersonManager();
        lManager = dm.getFlightLogManager();
        msavManager = dm.getMinimumSafeAltitudeViolationManager();
    }

    @Override
    @After
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Must run after openDatabase. Referenced airfields, aircraft and persons are inserted first
     * so that the new log and its entries can point at stored rows.
     */
    private void prepareTestdata() {
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, pTestdata);

        // A fresh log with the same owner and name is registered instead of the test-data
        // instance; its since date is the current time.
        FlightLog newLog = new FlightLog(log.getOwner(), log.getName());
        newLog.setSince(new Date());
        MessageCollector mc = lManager.registerNewInstance(newLog);

        Assert.assertTrue(!mc.hasErrors());

        // Each entry is rebuilt field by field on the new log and registered one at a time, and
        // every registration must report no errors.
        for (FlightLogEntry f : log.getEntries()) {
            FlightLogEntry newF = new FlightLogEntry(newLog);

            newF.setAc(f.getAc());
            newF.setDateOfFlight(f.getDateOfFlight());
            newF.setPilot(f.getPilot());
            newF.setPilotDuty(f.getPilotDuty());
            newF.setOffBlockTime(f.getOffBlockTime());
            newF.setTakeOffTime(f.getTakeOffTime());
            newF.setLandingTime(f.getLandingTime());
            newF.setOnBlockTime(f.getOnBlockTime());
            newF.setDepartureAirfield(f.getDepartureAirfield());
            newF.setDestinationAirfield(f.getDestinationAirfield());
            newF.setNoOfLandings(f.getNoOfLandings());
            newF.setFlightRules(f.getFlightRules());
            newF.removeAllAttendants();
            // Attendants and duties are walked in parallel, so the attendant list and the duty
            // list of the source entry must have the same order and length, otherwise next()
            // throws.
            Iterator<Duty> duties = f.getAttendantDuties().iterator();
            for (Person p : f.getAttendants()) {
                newF.setAttendant(p, duties.next());
            }
            newF.setSpecialTimes(f.getSpecialTimes());
            newF.setPurpose(f.getPurpose());
            newF.setRemarks(f.getRemarks());
            newF.setLaunchMethod(f.getLaunchMethod());
            newF.setRatings(f.getRatings());

            mc = lManager.registerNewInstance(newLog, newF);

            Assert.assertTrue(!mc.hasErrors());
        }
        // From here on the log field holds the stored copy, which getSomeFlight and the query
        // tests rely on.
        log = newLog;
    }

    /**
     * Requires prepareTestdata to have run. Each test violation is re-created against the entry of
     * the stored log that has the same count, keeping its time and location description.
     */
    private void persistMsaViolations() {

        FlightLog l = null;

        for (MinimumSafeAltitudeViolation aMsav : msavTestdata.getViolations()) {
            FlightLogEntry f = log.getEntry(aMsav.getFlight().getCount());

            MinimumSafeAltitudeViolation newMsav = new MinimumSafeAltitudeViolation(f, aMsav.getTime(),
                                                                                    aMsav.getLocationDescription());

            MessageCollector mc = msavManager.registerNewInstance(newMsav);

            Assert.assertFalse(mc.hasErrors());
            // Only the last violation's log survives the loop; with no test violations l stays
            // null and the final assertion fails, since equals against null returns false.
            l = aMsav.getFlight().getLog();
        }

        // Checks that the test violations belong to a log equal to the copied one, so the
        // count-based lookup above picked entries of the right log.
        Assert.assertTrue(log.equals(l));
    }

    /**
     * Returns the first entry of whichever log the field currently holds, persisted copy or not.
     */
    private FlightLogEntry getSomeFlight() {
        return log.getFirstEntry();
    }

    /**
     * The seconds of the difference are halved with integer division and added to t1; for a
     * 10:00:00 take-off and a 11:00:01 landing, 3601 s gives 1800 s and the result is 10:30:00.
     */
    private Time getTimeBetween(Time t1, Time t2) {
        Time d = t2.difference(t1);

        Time halfD = Time.FromSeconds(d.asSeconds() / 2);

        return t1.add(halfD);
    }

    @Test
    public void testInsertMsaViolation() {
        openDatabase();
        prepareTestdata();

        FlightLogEntry f = getSomeFlight();
        // A time halfway between take-off and landing keeps the violation inside the flight.
        Time t = getTimeBetween(f.getTakeOffTime(), f.getLandingTime());
        String l = SOMEWHERE;
        msav = new MinimumSafeAltitudeViolation(f, t, SOMEWHERE);
        mc = msavManager.registerNewInstance(msav);

        Assert.assertTrue(!mc.hasErrors());

        // Closing, clearing the config overwrite and reopening forces the read below to come from
        // storage rather than from entities still held in memory.
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        List<?> qResult = dm.get(MinimumSafeAltitudeViolation.class);
        Assert.assertEquals(1, qResult.size());

        MinimumSafeAltitudeViolation persistentMsav = (MinimumSafeAltitudeViolation) qResult.get(0);
        // The log is queried again after reopening so that the expected entry is the reloaded
        // instance that the stored violation's flight is compared with.
        this.log = lManager.queryByOwnerAndName(log);

        Assert.assertEquals(log.getEntry(f.getCount()), persistentMsav.getFlight());
        // Times are compared as seconds, so a match only needs the same second count, not equal
        // Time objects.
        Assert.assertEquals(t.asSeconds(), persistentMsav.getTime().asSeconds());
        Assert.assertEquals(SOMEWHERE, persistentMsav.getLocationDescription());
    }

    /**
     * No database is opened here, so the manager must return an empty set instead of failing.
     */
    @Test
    public void testGetStudentLogsNoDb() {
        SortedSet<MinimumSafeAltitudeViolation> qResult = msavManager.getMinimumSafeAltitudeViolations();
        Assert.assertTrue(qResult.isEmpty());
    }

    @Test
    public void testDelete() {
        openDatabase();
        prepareTestdata();

        FlightLogEntry f = getSomeFlight();

        // Every stored entry is fetched and counted; the count is compared again after the
        // violation is deleted.
        List<FlightLogEntry> flights = dm.get(FlightLogEntry.class);
        int noOfFlightsPersistent = flights.size();

        boolean found = false;
        for (Object persistentF : flights) {
            if (persistentF.equals(f)) {
                found = true;
            }
        }

        // Confirms the flight used for the violation is one of the persisted entries before
        // anything is linked to it.
        Assert.assertTrue(found);

        Time t = getTimeBetween(f.getTakeOffTime(), f.getLandingTime());
        String l = SOMEWHERE;
        msav = new MinimumSafeAltitudeViolation(f, t, SOMEWHERE);
        mc = msavManager.registerNewInstance(msav);

        Assert.assertTrue(!mc.hasErrors());

        List<?> qResult = dm.get(MinimumSafeAltitudeViolation.class);
        Assert.assertEquals(1, qResult.size());

        // Deletion is checked after a reopen: no violations may remain, and the number of flight
        // entries must be unchanged, so deleting a violation must not remove its flight.
        msavManager.delete(msav);

        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();

        qResult = dm.get(MinimumSafeAltitudeViolation.class);
        Assert.assertEquals(0, qResult.size());

        flights = dm.get(FlightLogEntry.class);
        Assert.assertEquals(noOfFlightsPersistent, flights.size());
    }

    @Test
    public void testUpdate() {
        openDatabase();
        prepareTestdata();

        FlightLogEntry f = getSomeFlight();
        Time t = getTimeBetween(f.getTakeOffTime(), f.getLandingTime());
        String l = SOMEWHERE;
        msav = new MinimumSafeAltitudeViolation(f, t, SOMEWHERE);
        mc = msavManager.registerNewInstance(msav);

        Assert.assertTrue(!mc.hasErrors());

        List<?> qResult = dm.get(MinimumSafeAltitudeViolation.class);
        Assert.assertEquals(1, qResult.size());

        // The instance read back from storage is modified and passed to update, rather than the
        // one given to registerNewInstance.
        MinimumSafeAltitudeViolation persistentMsav = (MinimumSafeAltitudeViolation) qResult.get(0);
        String newLoc = "somewhere else";
        persistentMsav.setLocationDescription(newLoc);
        mc = msavManager.update(persistentMsav);

        Assert.assertTrue(!mc.hasErrors());

        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();

        qResult = dm.get(MinimumSafeAltitudeViolation.class);
        Assert.assertEquals(1, qResult.size());

        // After reopening, the flight and time must be as inserted and only the location
        // description may have changed.
        persistentMsav = (MinimumSafeAltitudeViolation) qResult.get(0);
        this.log = lManager.queryByOwnerAndName(log);

        Assert.assertEquals(log.getEntry(f.getCount()), persistentMsav.getFlight());
        Assert.assertEquals(t.asSeconds(), persistentMsav.getTime().asSeconds());
        Assert.assertEquals(newLoc, persistentMsav.getLocationDescription());
    }

    /**
     * Uses the entry of the log chosen in setUp, which was never stored, with no database open; an
     * empty set is expected.
     */
    @Test
    public void testQueryByFlightNoDb() {
        SortedSet<MinimumSafeAltitudeViolation> qResult = msavManager.queryByFlight(getSomeFlight());
        Assert.assertTrue(qResult.isEmpty());
    }

    @Test
    public void testQueryByFlight() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        FlightLogEntry f = getSomeFlight();
        SortedSet<MinimumSafeAltitudeViolation> qResult = msavManager.queryByFlight(f);

        // Exactly one result is expected, so the test data must hold exactly one violation for the
        // first entry of the log.
        Assert.assertEquals(1, qResult.size());

        FlightLogEntry f2 = qResult.iterator().next().getFlight();
        // The flights are compared by count and log, not by entry equality, since the result may
        // hold a different instance.
        Assert.assertEquals(f.getCount(), f2.getCount());
        Assert.assertEquals(f.getLog(), f2.getLog());
    }

    @Test
    public void testQueryByPersonNoDb() {
        SortedSet<MinimumSafeAltitudeViolation> qResult = msavManager.queryByPerson(getSomeFlight().getPilot());
        Assert.assertTrue(qResult.isEmpty());
    }

    @Test
    public void testQueryByPersonPilot() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        FlightLogEntry f = getSomeFlight();
        Person p = f.getPilot();
        // The full set is read before the person query so each violation can be checked against
        // it.
        SortedSet<MinimumSafeAltitudeViolation> all = msavManager.getMinimumSafeAltitudeViolations();
        SortedSet<MinimumSafeAltitudeViolation> qResult = msavManager.queryByPerson(p);

        Assert.assertFalse(qResult.isEmpty());

        // Each violation whose flight has p as pilot or as attendant must be in the result; extra
        // results are not checked.
        for (MinimumSafeAltitudeViolation m : all) {
            FlightLogEntry f2 = m.getFlight();

            if (f2.getPilot().equals(p)) {
                Assert.assertTrue(qResult.contains(m));
            }
            if (f2.getAttendants().contains(p)) {
                Assert.assertTrue(qResult.contains(m));
            }
        }
    }

    @Test
    public void testQueryByPersonAttendant() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        SortedSet<MinimumSafeAltitudeViolation> all = msavManager.getMinimumSafeAltitudeViolations();
        // The attendant is the first one found on the flight of any stored violation, taken in the
        // sort order of the full set.
        Person p = null;
        for (MinimumSafeAltitudeViolation m : all) {
            FlightLogEntry f = m.getFlight();
            List<Person> a = f.getAttendants();
            if (!a.isEmpty()) {
                p = a.get(0);
                break;
            }
        }
        // If no violation's flight has attendants, the test ends here without asserting anything.
        if (p == null) {
            return;
        }

        SortedSet<MinimumSafeAltitudeViolation> qResult = msavManager.queryByPerson(p);

        Assert.assertTrue(!qResult.isEmpty());

        for (MinimumSafeAltitudeViolation m : all) {
            FlightLogEntry f2 = m.getFlight();

            if (f2.getPilot().equals(p)) {
                Assert.assertTrue(qResult.contains(m));
            }
            if (f2.getAttendants().contains(p)) {
                Assert.assertTrue(qResult.contains(m));
            }
        }
    }

    @Test
    public void testQueryByFlightAndTimeNoDb() {
        // Without an open database the lookup must give null rather than throw.
        MinimumSafeAltitudeViolation m = msavManager.queryByFlightAndTime(getSomeFlight(), new Time(1, 1, 1));
        Assert.assertNull(m);
    }

    @Test
    public void testQueryByFlightAndTime() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        SortedSet<MinimumSafeAltitudeViolation> all = msavManager.getMinimumSafeAltitudeViolations();
        // The last element of the sorted set is used; its entry is resolved through the stored log
        // by count so the query gets the persisted instance.
        MinimumSafeAltitudeViolation lm = all.last();
        FlightLogEntry f = log.getEntry(lm.getFlight().getCount());
        Time t = lm.getTime();
        MinimumSafeAltitudeViolation m = msavManager.queryByFlightAndTime(f, t);
        Assert.assertNotNull(m);

        FlightLogEntry f2 = m.getFlight();
        Assert.assertEquals(f.getCount(), f2.getCount());
        Assert.assertEquals(f.getLog(), f2.getLog());
    }

    @Test
    public void testFlightDeletedGetAll() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        SortedSet<MinimumSafeAltitudeViolation> all = msavManager.getMinimumSafeAltitudeViolations();
        int allMsavCnt = all.size();

        MinimumSafeAltitudeViolation aMsav = all.last();
        String loc = aMsav.getLocationDescription();

        FlightLogEntry deletedFlight = aMsav.getFlight();
        lManager.deleteFlight(deletedFlight);

        closeAndReopenDatabase();

        all = msavManager.getMinimumSafeAltitudeViolations();
        Assert.assertTrue(all.size() < allMsavCnt);
        // Removal is checked by location description, so any remaining violation sharing the
        // removed one's description also fails this check.
        for (MinimumSafeAltitudeViolation v : all) {
            Assert.assertNotNull(v.getFlight());
            Assert.assertTrue(!v.getLocationDescription().equals(loc));
        }
    }

    @Ignore
    public void testFlightKeepsDeletedAfterMsavUpdate() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        int noOfFlights = dm.get(FlightLogEntry.class).size();

        SortedSet<MinimumSafeAltitudeViolation> all = msavManager.getMinimumSafeAltitudeViolations();
        int allMsavCnt = all.size();

        MinimumSafeAltitudeViolation aMsav = all.last();
        FlightLogEntry deletedFlight = aMsav.getFlight();
        lManager.deleteFlight(deletedFlight);

        aMsav.setLocationDescription("new location");
        String loc = aMsav.getLocationDescription();

        // mc is the inherited message collector field, reused for every registration and update
        // result.
        mc = msavManager.update(aMsav);
        Assert.assertTrue(mc.hasErrors());

        closeAndReopenDatabase();

        int noOfFlights2 = dm.get(FlightLogEntry.class).size();
        Assert.assertEquals(noOfFlights2, noOfFlights - 1L);

        all = msavManager.getMinimumSafeAltitudeViolations();
        Assert.assertTrue(all.size() < allMsavCnt);
        for (MinimumSafeAltitudeViolation v : all) {
            Assert.assertNotNull(v.getFlight());
            Assert.assertTrue(!v.getLocationDescription().equals(loc));
        }
    }

    @Ignore
    public void testFlightKeepsDeletedAfterMsavInsert() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        int noOfFlights = dm.get(FlightLogEntry.class).size();

        SortedSet<MinimumSafeAltitudeViolation> all = msavManager.getMinimumSafeAltitudeViolations();
        int allMsavCnt = all.size();

        MinimumSafeAltitudeViolation aMsav = all.last();

        FlightLogEntry deletedFlight = aMsav.getFlight();
        lManager.deleteFlight(deletedFlight);

        String loc = "new location";
        MinimumSafeAltitudeViolation newMsav = new MinimumSafeAltitudeViolation(deletedFlight, aMsav.getTime(),
                "new location");
        mc = msavManager.registerNewInstance(newMsav);

        Assert.assertTrue(mc.hasErrors());

        closeAndReopenDatabase();

        int noOfFlights2 = dm.get(FlightLogEntry.class).size();
        Assert.assertEquals(noOfFlights2, noOfFlights - 1L);

        all = msavManager.getMinimumSafeAltitudeViolations();
        Assert.assertTrue(all.size() < allMsavCnt);
        for (MinimumSafeAltitudeViolation v : all) {
            Assert.assertNotNull(v.getFlight());
            Assert.assertTrue(!v.getLocationDescription().equals(loc));
        }
    }

    @Test
    public void testFlightDeletedQueryByFlight() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        SortedSet<MinimumSafeAltitudeViolation> msavs = msavManager.getMinimumSafeAltitudeViolations();

        MinimumSafeAltitudeViolation aMsav = msavs.last();
        FlightLogEntry deletedFlight = aMsav.getFlight();
        // The count is taken for the flight of the last violation, so it is at least one.
        msavs = msavManager.queryByFlight(deletedFlight);
        int msavCnt = msavs.size();

        String loc = aMsav.getLocationDescription();
        lManager.deleteFlight(deletedFlight);

        closeAndReopenDatabase();

        msavs = msavManager.queryByFlight(deletedFlight);

        Assert.assertTrue(msavs.size() < msavCnt);

        for (MinimumSafeAltitudeViolation v : msavs) {
            Assert.assertNotNull(v.getFlight());
            Assert.assertTrue(!v.getLocationDescription().equals(loc));
        }
    }

    @Test
    public void testFlightDeletedQueryByFlightAndTime() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        SortedSet<MinimumSafeAltitudeViolation> msavs = msavManager.getMinimumSafeAltitudeViolations();

        MinimumSafeAltitudeViolation aMsav = msavs.last();
        FlightLogEntry deletedFlight = aMsav.getFlight();
        Time t = aMsav.getTime();
        MinimumSafeAltitudeViolation qResult = msavManager.queryByFlightAndTime(deletedFlight, t);

        Assert.assertNotNull(qResult);

        lManager.deleteFlight(deletedFlight);

        closeAndReopenDatabase();

        qResult = msavManager.queryByFlightAndTime(deletedFlight, t);
        Assert.assertNull(qResult);
    }

    @Test
    public void testFlightDeletedQueryByPerson() {
        openDatabase();
        prepareTestdata();
        persistMsaViolations();

        SortedSet<MinimumSafeAltitudeViolation> msavs = msavManager.getMinimumSafeAltitudeViolations();

        MinimumSafeAltitudeViolation aMsav = msavs.last();
        FlightLogEntry deletedFlight = aMsav.getFlight();

        Person pilot = deletedFlight.getPilot();
        msavs = msavManager.queryByPerson(pilot);
        int msavCnt = msavs.size();

        String loc = aMsav.getLocationDescription();
        lManager.deleteFlight(deletedFlight);

        closeAndReopenDatabase();

        msavs = msavManager.queryByPerson(pilot);

        Assert.assertTrue(msavs.size() < msavCnt);

        for (MinimumSafeAltitudeViolation v : msavs) {
            Assert.assertNotNull(v.getFlight());
            Assert.assertTrue(!v.getLocationDescription().equals(loc));
        }
    }
}
