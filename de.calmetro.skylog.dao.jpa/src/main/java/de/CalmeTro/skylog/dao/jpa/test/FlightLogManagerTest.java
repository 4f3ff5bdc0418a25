/*
 * JUnit tests for the JPA flight log manager, which they get from the inherited data manager dm. A
 * test that needs data opens the database and fills it in dependency order: airfields, aircraft,
 * persons, then flight logs. Only then does it call the manager. Calls return MessageCollector
 * objects, and the tests assert on their errors, warnings and remarks. Many tests close and reopen
 * the database and query again, which checks stored state rather than the objects they just
 * changed. Tests whose names end in NoDb call the manager without opening a database and expect
 * empty collections or null.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryInserter;
import de.CalmeTro.fly.FlightLogEntryMover;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.jpa.DataManager;
import de.CalmeTro.skylog.dao.jpa.FlightLogManager;
import de.CalmeTro.skylog.test.util.MockLogger;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.eclipse.e4.core.services.log.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Relies on the base class for dm, mc and the open, reopen and insert helpers; mc is overwritten
 * by each manager call whose result a test checks.
 */
public class FlightLogManagerTest extends EntityManagerTest {
    
    /**
     * Name given to the single log that several tests build by hand instead of taking it from the
     * shared test data.
     */
    private static final String TESTLOG = "testlog";
    private IFlightLogManager fManager;
    private IPersonManager pManager;
    private FlightLogTestdata testdata;
    private PersonTestdata pTestdata;
    /**
     * Filled only by insertPersonsAndGetSomePilot, so it stays null in tests that never call that
     * helper; testRename reads it to pick a second pilot.
     */
    private Set<Person> pilots;
    
    /**
     * getDefault is called after reInitialize, so each test gets the re-initialised flight log
     * data. The database is not opened here; each test opens it itself, which is what lets the
     * NoDb tests run against a closed database.
     */
    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();
        FlightLogTestdata.reInitialize();
        testdata = FlightLogTestdata.getDefault();
        fManager = dm.getFlightLogManager();
        pTestdata = PersonTestdata.getDefault();
        pManager = dm.getPersonManager();
    }
    
    @Override
    @After
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Stores all test persons, keeps the manager's pilot set in pilots and returns whichever pilot
     * that set's iterator yields first. If no person is a pilot, iterator().next() throws
     * NoSuchElementException.
     */
    protected Person insertPersonsAndGetSomePilot() {
        insertTestPersonsIntoDatabase(pManager, pTestdata);
        pilots = pManager.getPilots();
        return pilots.iterator().next();
    }
    
    /**
     * A log registered with no flights must come back with every attribute intact: name, owner,
     * zero entries, the exact since date and a first entry count of 0.
     */
    @Test
    public void testInsertFlightLogNoFlights() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata
                .getDefault());
        final Person owner = insertPersonsAndGetSomePilot();
        String name = TESTLOG;
        final FlightLog log = new FlightLog(owner, TESTLOG);
        Date since = new Date();
        log.setSince(since);
        log.setFirstEntryCount(0);
        mc = fManager.registerNewInstance(log);
        assertTrue(!mc.hasErrors());
        // dm.get returns every stored FlightLog, so a size of 1 also proves that registering did
        // not create extra rows.
        List<?> qResult = dm.get(FlightLog.class);
        assertEquals(1, qResult.size());
        FlightLog persistentLog = (FlightLog) qResult.get(0);
        assertEquals(TESTLOG, persistentLog.getName());
        assertEquals(owner, persistentLog.getOwner());
        assertEquals(0L, persistentLog.getNoOfEntries());
        assertEquals(since, persistentLog.getSince());
        assertEquals(0, persistentLog.getFirstEntryCount());
    }
    
    @Test
    public void testRename() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata
                .getDefault());
        final Person owner = insertPersonsAndGetSomePilot();
        String name = TESTLOG;
        String newName = "new name";
        final FlightLog log = new FlightLog(owner, TESTLOG);
        // The since date is set to midnight, and the assertion after reopening checks that rename
        // keeps this value unchanged.
        Date since = Dates.DEFAULT.midnightOf(new Date());
        log.setSince(since);
        log.setFirstEntryCount(0);
        mc = fManager.registerNewInstance(log);
        List<?> qResult = dm.get(FlightLog.class);
        FlightLog persistentLog = (FlightLog) qResult.get(0);
        Person newOwner = null;
        // Walks the cached pilot set until it finds a pilot other than the owner. This needs at
        // least two pilots; otherwise next() throws once the set is exhausted.
        Iterator<Person> i = pilots.iterator();
        do {
            newOwner = i.next();
        } while (newOwner.equals(owner));
        // rename takes a transient template that carries the new owner and name, plus the
        // persistent log to change. since and the first entry count are copied from the original,
        // so only name and owner differ.
        FlightLog renamedLog = new FlightLog(newOwner, newName);
        renamedLog.setSince(log.getSince());
        renamedLog.setFirstEntryCount(log.getFirstEntryCount());
        mc = fManager.rename(renamedLog, persistentLog);
        
        // Closes, clears the configuration overrides and opens again, so the assertions below read
        // the renamed log back from the database.
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        qResult = dm.get(FlightLog.class);
        persistentLog = (FlightLog) qResult.get(0);
        assertEquals(newName, persistentLog.getName());
        assertEquals(newOwner, persistentLog.getOwner());
        assertEquals(since, persistentLog.getSince());
        assertEquals(0, persistentLog.getFirstEntryCount());
    }
    
    @Test
    public void testInsertFlightLogs() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        // The helper returns how many logs it stored; both dm.get and getFlightLogs must report
        // exactly that many.
        int n = insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        List<?> qResult = dm.get(FlightLog.class);
        assertEquals(n, qResult.size());
        SortedSet<FlightLog> logs = fManager.getFlightLogs();
        assertEquals(n, logs.size());
        // weiterhin pr√ºfen, ob die Logs sortiert sind.
        FlightLog prev = null;
        // prev is null on the first pass, so the first log is skipped. After that each neighbour
        // must compare strictly less, which also rules out two logs that compare equal.
        for (final FlightLog l: logs) {
            if (prev != null) {
                assertTrue(prev.compareTo(l) < 0);
            }
            prev = l;
        }
    }
    
    /**
     * No openDatabase call here: with the database closed, getFlightLogs must return an empty set
     * rather than fail.
     */
    @Test
    public void testGetFlightLogsNoDb() {
        SortedSet<FlightLog> qResult = fManager.getFlightLogs();
        assertTrue(qResult.isEmpty());
    }
    
    /**
     * Owner of the first log in sorted order. It needs at least one stored log, because next() on
     * an empty iterator throws.
     */
    private Person getSomeLogOwner() {
        SortedSet<FlightLog> logs = fManager.getFlightLogs();
        FlightLog log = logs.iterator().next();
        return log.getOwner();
    }
    
    /**
     * A person who is never persisted, used to query with an owner the database cannot know.
     */
    private Person getNewTransientPerson() {
        return new Person("Manfred", "Manni", "von Richthofen", Gender.MALE);
    }
    
    @Test
    public void testQueryByOwner() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        Person owner = getSomeLogOwner();
        // Checked in both directions: every returned log belongs to owner, and every log in the
        // full list that owner owns appears in the result.
        Collection<FlightLog> logs = fManager.queryByOwner(owner);
        for (final FlightLog l: logs) {
            assertEquals(owner, l.getOwner());
        }
        
        SortedSet<FlightLog> allLogs = fManager.getFlightLogs();
        for (final FlightLog l: allLogs) {
            if (l.getOwner().equals(owner)) {
                assertTrue(logs.contains(l));
            }
        }
    }
    
    @Test
    public void testQueryByOwnerNoDb() {
        Person owner = getNewTransientPerson();
        Collection<FlightLog> logs = fManager.queryByOwner(owner);
        assertTrue(logs.isEmpty());
    }
    
    @Test
    public void testQueryByOwnerAndName() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        Person owner = getSomeLogOwner();
        Collection<FlightLog> logs = fManager.queryByOwner(owner);
        String name = logs.iterator().next().getName();
        // A transient log with only owner and name set is enough as a template for
        // queryByOwnerAndName.
        FlightLog queryTemplate = new FlightLog(owner, name);
        FlightLog result = fManager.queryByOwnerAndName(queryTemplate);
        assertNotNull(result);
        assertEquals(name, result.getName());
        assertEquals(owner, result.getOwner());
    }
    
    @Test
    public void testQueryByOwnerAndNameFail() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        Person owner = getSomeLogOwner();
        // The owner's middle name serves as a log name, and the test expects it to match no stored
        // log, so the query must return null.
        FlightLog queryTemplate = new FlightLog(owner, owner.getMiddleName());
        FlightLog result = fManager.queryByOwnerAndName(queryTemplate);
        assertNull(result);
    }
    
    @Test
    public void testQueryByOwnerAndNoDb() {
        Person owner = getNewTransientPerson();
        // Same template as above, but the database is never opened, so null is expected with no
        // data at all.
        FlightLog queryTemplate = new FlightLog(owner, owner.getMiddleName());
        FlightLog result = fManager.queryByOwnerAndName(queryTemplate);
        assertNull(result);
    }
    
    @Test
    public void testQueryLatestLogOfOwner() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        // The test data provides an owner of at least two logs. The assertions require more than
        // one log, require the count query to agree with the list size, and require the latest log
        // to have a first entry count at least as large as every other log of that owner.
        final Person owner = testdata.getOwnerOf2logs();
        Collection<FlightLog> logs = fManager.queryByOwner(owner);
        assertTrue(1 < logs.size());
        assertEquals(logs.size(), fManager.queryNoOfFlightLogsOwnedBy(owner));
        FlightLog latest = fManager.queryLatestLogOfOwner(owner);
        assertNotNull(latest);
        for (final FlightLog l: logs) {
            assertTrue(latest.getFirstEntryCount() >= l.getFirstEntryCount());
        }
    }
    
    @Test
    public void testQueryLatestLogOfOwnerNoDb() {
        Person owner = getNewTransientPerson();
        FlightLog latest = fManager.queryLatestLogOfOwner(owner);
        assertNull(latest);
    }
    
    /**
     * Builds one log with two entries by hand, checks the stored entries and cumulative totals
     * after a reopen, then deletes the first flight and checks renumbering and totals. The log is
     * this owner's only one here, so its up-to-this-log totals equal the sum of its own entries.
     */
    @Test
    public void testInsertFlightsAndDeleteFlight() {
        this.openDatabase();
        this.insertTestAirfieldsIntoDatabase(this.dm.getAirfieldManager(),
                                             AirfieldTestdata.getDefault(), false);
        this.insertTestAircraftIntodatabase(this.dm.getAircraftManager(),
                                            AircraftTestdata.getDefault());
        final Person owner = this.insertPersonsAndGetSomePilot();
        String name = TESTLOG;
        final FlightLog log = new FlightLog(owner, TESTLOG);
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        log.setSince(cal.getTime());
        // The log must be registered before any entry is registered into it; the entry calls pass
        // the same in-memory log.
        this.mc = this.fManager.registerNewInstance(log);
        assertTrue(!this.mc.hasErrors());
        // Both entries are created from the same calendar; e2 is also given IFR/VFR time
        // distributions, plus IFR and NVFR ones, so the reload has to restore several distribution
        // entries.
        final FlightLogEntry e1 = this.testdata.createEntry(log, cal);
        this.mc = this.fManager.registerNewInstance(log, e1);
        assertTrue(!this.mc.hasErrors());
        
        final FlightLogEntry e2 = this.testdata.createEntry(log, cal);
        this.testdata.enhanceWithTimeDistributionIfrVfr(e2);
        this.testdata.enhanceWithTimeDistributionIfrVfr(e2, RatingType.IFR, RatingType.NVFR);
        this.mc = this.fManager.registerNewInstance(log, e2);
        assertTrue(!this.mc.hasErrors());
        
        List<?> lResult = this.dm.get(FlightLog.class);
        assertEquals(1, lResult.size());
        List<?> fResult = this.dm.get(FlightLogEntry.class);
        assertEquals(2, fResult.size());
        
        this.closeAndReopenDatabase();
        
        // The original transient log serves as the owner-and-name template to find the stored copy
        // after reopening.
        FlightLog persistentLog = this.fManager.queryByOwnerAndName(log);
        assertEquals(2L, persistentLog.getNoOfEntries());
        List<FlightLogEntry> persistentEntries = persistentLog.getEntries();
        assertEquals(2, persistentEntries.size());
        
        // ref starts as e1 and becomes e2 after the first pass, so with exactly two entries the
        // first stored entry is compared with e1 and the second with e2, each with a count offset
        // of 0.
        FlightLogEntry ref = e1;
        int landings = 0;
        Time block = new Time(0, 0, 0);
        Time airborne = new Time(0, 0, 0);
        for (final FlightLogEntry e: persistentEntries) {
            this.checkEntry(ref, e, 0);
            landings += e.getNoOfLandings();
            // Sums of landings, block time and airborne time over the stored entries; these must
            // match the log's cumulative totals exactly (a difference of zero seconds).
            block = block.add(e.getTotalFlightTime());
            airborne = airborne.add(e.getTotalTimeAirborne());
            ref = e2;
        }
        
        assertEquals(landings, persistentLog.getTotalNoOfLandingsUpToThisLog());
        assertEquals(0L, block.difference(persistentLog.getTotalBlockTimeUpToThisLog())
                .asSeconds());
        assertEquals(0L, airborne.difference(persistentLog.getTotalTimeAirborneUpToThisLog())
                .asSeconds());
        
        // soll auch in Ursprungsform reproduziert werden
        List<?> aList = this.dm.get(Airfield.class);
        // Deleting nothing has happened yet, but the reload must still find the referenced
        // airfields, aircraft and persons.
        assertFalse(aList.isEmpty());
        aList = this.dm.get(Aircraft.class);
        assertFalse(aList.isEmpty());
        aList = this.dm.get(Aircraft.class);
        assertFalse(aList.isEmpty());
        aList = this.dm.get(Person.class);
        assertFalse(aList.isEmpty());
        
        // Flug entfernen
        this.fManager.deleteFlight(persistentEntries.get(0));
        // The in-memory persistentLog already shows one entry right after deleteFlight, before it
        // is queried again.
        assertEquals(1, persistentLog.getEntries().size());
        persistentLog = this.fManager.queryByOwnerAndName(log);
        assertEquals(1L, persistentLog.getNoOfEntries());
        persistentEntries = persistentLog.getEntries();
        assertEquals(1, persistentEntries.size());
        // Offset -1 because the remaining flight moves down one number when the first is deleted;
        // for example, if e2 had count 2, the stored survivor must have count 1.
        this.checkEntry(e2, persistentEntries.get(0), -1);
        // With only e2 left, the log's cumulative landings, block time and airborne time must
        // equal e2's own values.
        assertEquals(e2.getNoOfLandings(), persistentLog.getTotalNoOfLandingsUpToThisLog());
        assertEquals(0L, e2.getTotalFlightTime()
                .difference(persistentLog.getTotalBlockTimeUpToThisLog()).asSeconds());
        assertEquals(0L, e2.getTotalTimeAirborne()
                .difference(persistentLog.getTotalTimeAirborneUpToThisLog()).asSeconds());
    }
    
    @Test
    public void testInsertFlightTwice() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        final Person owner = insertPersonsAndGetSomePilot();
        String name = TESTLOG;
        final FlightLog log = new FlightLog(owner, TESTLOG);
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        log.setSince(cal.getTime());
        mc = fManager.registerNewInstance(log);
        assertTrue(!mc.hasErrors());
        final FlightLogEntry e1 = testdata.createEntry(log, cal);
        mc = fManager.registerNewInstance(log, e1);
        assertTrue(!mc.hasErrors());
        // Registering the same entry a second time passes if the manager either reports an error
        // or throws IllegalStateException; a silent success fails the assertion.
        try {
            mc = fManager.registerNewInstance(log, e1);
            assertTrue(mc.hasErrors());
        } catch (IllegalStateException e) {
        }
    }
    
    @Test
    public void testInsertOverlappingFlights() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        final Person owner = insertPersonsAndGetSomePilot();
        String name = TESTLOG;
        final FlightLog log = new FlightLog(owner, TESTLOG);
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        log.setSince(cal.getTime());
        mc = fManager.registerNewInstance(log);
        assertTrue(!mc.hasErrors());
        
        // e1 has block time 10:00 to 12:05 and airborne time 10:05 to 12:00.
        FlightLogEntry e1 = testdata.createEntry(log, cal);
        Time offBlock = new Time(10, 0, 0);
        Time takeOff = new Time(10, 5, 0);
        Time landing = new Time(12, 0, 0);
        Time onBlock = new Time(12, 5, 0);
        e1.setOffBlockTime(offBlock);
        e1.setTakeOffTime(takeOff);
        e1.setLandingTime(landing);
        e1.setOnBlockTime(onBlock);
        mc = fManager.registerNewInstance(log, e1);
        assertTrue(!mc.hasErrors());
        
        // The clone keeps all of e1's data except the times. Its block time, 11:00 to 13:05,
        // shares 11:00 to 12:05 with e1, so registering it must produce an error.
        FlightLogEntry e2 = FlightLogEntry.clone(e1);
        offBlock = new Time(11, 0, 0);
        takeOff = new Time(11, 5, 0);
        landing = new Time(13, 0, 0);
        onBlock = new Time(13, 5, 0);
        e2.setOffBlockTime(offBlock);
        e2.setTakeOffTime(takeOff);
        e2.setLandingTime(landing);
        e2.setOnBlockTime(onBlock);
        mc = fManager.registerNewInstance(log, e2);
        assertTrue(mc.hasErrors());
    }
    
    @Test
    public void testInsertAdjectantFlights() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        final Person owner = insertPersonsAndGetSomePilot();
        String name = TESTLOG;
        final FlightLog log = new FlightLog(owner, TESTLOG);
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        log.setSince(cal.getTime());
        mc = fManager.registerNewInstance(log);
        assertTrue(!mc.hasErrors());
        
        FlightLogEntry e1 = testdata.createEntry(log, cal);
        Time offBlock = new Time(10, 0, 0);
        Time takeOff = new Time(10, 5, 0);
        Time landing = new Time(12, 0, 0);
        Time onBlock = new Time(12, 5, 0);
        e1.setOffBlockTime(offBlock);
        e1.setTakeOffTime(takeOff);
        e1.setLandingTime(landing);
        e1.setOnBlockTime(onBlock);
        mc = fManager.registerNewInstance(log, e1);
        assertTrue(!mc.hasErrors());
        
        // e2 goes off block at 12:05, the same moment e1 goes on block. Intervals that only touch
        // at an end point must be accepted, so no error is expected.
        FlightLogEntry e2 = FlightLogEntry.clone(e1);
        offBlock = new Time(12, 5, 0);
        takeOff = new Time(12, 15, 0);
        landing = new Time(13, 0, 0);
        onBlock = new Time(13, 5, 0);
        e2.setOffBlockTime(offBlock);
        e2.setTakeOffTime(takeOff);
        e2.setLandingTime(landing);
        e2.setOnBlockTime(onBlock);
        mc = fManager.registerNewInstance(log, e2);
        assertTrue(!mc.hasErrors());
    }
    
    /**
     * no is the expected difference between the stored count and the reference count. Landing,
     * take-off and total flight times are compared as a difference of zero seconds; off-block and
     * on-block times are compared through their string forms.
     */
    private void checkEntry(FlightLogEntry ref, FlightLogEntry e, int no) {
        assertEquals(ref.getCount() + no, e.getCount());
        assertEquals(ref.getAc(), e.getAc());
        assertEquals(ref.getDateOfFlight(), e.getDateOfFlight());
        assertEquals(ref.getDepartureAirfield(), e.getDepartureAirfield());
        assertEquals(ref.getDestinationAirfield(), e.getDestinationAirfield());
        assertEquals(ref.getFlightRules(), e.getFlightRules());
        assertEquals(0L, ref.getLandingTime().difference(e.getLandingTime()).asSeconds());
        assertEquals(ref.getNoOfLandings(), e.getNoOfLandings());
        assertEquals(ref.getOffBlockTimeString(), e.getOffBlockTimeString());
        assertEquals(ref.getOnBlockTimeString(), e.getOnBlockTimeString());
        assertEquals(ref.getPilot(), e.getPilot());
        assertEquals(ref.getPilotDuty(), e.getPilotDuty());
        assertEquals(ref.getPurpose(), e.getPurpose());
        assertEquals(ref.getRemarks(), e.getRemarks());
        assertEquals(ref.getSpecialTimesString(), e.getSpecialTimesString());
        assertEquals(0L, ref.getTakeOffTime().difference(e.getTakeOffTime()).asSeconds());
        assertEquals(0L, ref.getTotalFlightTime().difference(e.getTotalFlightTime()).asSeconds());
        
        this.checkAttendants(ref, e);
        this.checkTimeDistribution(ref, e);
    }
    
    /**
     * Attendants and their duties are compared by position, so the same people in a different
     * order fail. Index i of the attendant list pairs with index i of the duty list.
     */
    private void checkAttendants(FlightLogEntry ref, FlightLogEntry candidate) {
        List<Person> refAttendants = ref.getAttendants();
        List<Person> candidateAttendants = candidate.getAttendants();
        assertEquals(refAttendants.size(), candidateAttendants.size());
        List<Duty> refDuties = ref.getAttendantDuties();
        List<Duty> candidateDuties = candidate.getAttendantDuties();
        assertEquals(refDuties.size(), candidateDuties.size());
        for (int i = 0; i < refAttendants.size(); i++) {
            assertEquals(refAttendants.get(i), candidateAttendants.get(i));
            assertEquals(refDuties.get(i), candidateDuties.get(i));
        }
    }
    
    /**
     * Each reference entry is looked up in the candidate by its rules and rating, then its time
     * and landings are compared; the size check beforehand catches extra entries in the candidate.
     */
    private void checkTimeDistribution(FlightLogEntry ref, FlightLogEntry candidate) {
        List<TimeDistributionEntry> refEntries = ref.getTimeDistributionEntries();
        List<TimeDistributionEntry> candidateEntries = candidate.getTimeDistributionEntries();
        assertEquals(refEntries.size(), candidateEntries.size());
        for (final TimeDistributionEntry tde: refEntries) {
            TimeDistributionEntry candidateEntry =
                    candidate.getTimeDistribution(tde.getRules(), tde.getRating());
            assertNotNull(candidateEntry);
            assertEquals(tde.getTime(), candidateEntry.getTime());
            assertEquals(tde.getNoOfLandings(), candidateEntry.getNoOfLandings());
        }
    }
    
    /**
     * Deleting a log with two flights must succeed with no errors or warnings and remove both the
     * log and all its entries.
     */
    @Test
    public void testDeleteFlightLog() {
        this.openDatabase();
        this.insertTestAirfieldsIntoDatabase(this.dm.getAirfieldManager(),
                                             AirfieldTestdata.getDefault(), false);
        this.insertTestAircraftIntodatabase(this.dm.getAircraftManager(),
                                            AircraftTestdata.getDefault());
        final Person owner = this.insertPersonsAndGetSomePilot();
        final String name = TESTLOG;
        final FlightLog log = new FlightLog(owner, TESTLOG);
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        log.setSince(cal.getTime());
        this.mc = this.fManager.registerNewInstance(log);
        assertTrue(!this.mc.hasErrors());
        final FlightLogEntry e1 = this.testdata.createEntry(log, cal);
        this.mc = this.fManager.registerNewInstance(log, e1);
        assertTrue(!this.mc.hasErrors());
        
        final FlightLogEntry e2 = this.testdata.createEntry(log, cal);
        this.mc = this.fManager.registerNewInstance(log, e2);
        assertTrue(!this.mc.hasErrors());
        
        List<?> lResult = this.dm.get(FlightLog.class);
        assertEquals(1, lResult.size());
        List<?> fResult = this.dm.get(FlightLogEntry.class);
        assertEquals(2, fResult.size());
        
        // Jetzt das Flugbuch l√∂schen
        final FlightLog persistentLog = this.fManager.queryByOwnerAndName(log);
        // The stored log is passed, not the transient template used to find it.
        this.mc = this.fManager.delete(persistentLog);
        assertTrue(!this.mc.hasErrors());
        assertTrue(!this.mc.hasWarnings());
        lResult = this.dm.get(FlightLog.class);
        assertTrue(lResult.isEmpty());
        fResult = this.dm.get(FlightLogEntry.class);
        assertTrue(fResult.isEmpty());
        
        // soll auch in Ursprungsform reproduziert werden
        List<?> aList = this.dm.get(Airfield.class);
        // Deleting the log must leave the airfields, aircraft and persons its flights referred to.
        assertFalse(aList.isEmpty());
        aList = this.dm.get(Aircraft.class);
        assertFalse(aList.isEmpty());
        aList = this.dm.get(Aircraft.class);
        assertFalse(aList.isEmpty());
        aList = this.dm.get(Person.class);
        assertFalse(aList.isEmpty());
    }
    
    /**
     * Dieser Test versucht ein nicht-letztes Flugbuch zu loeschen. Das wird mit einem Fehler
     * abgelehnt; nur das letzte Flugbuch darf geloescht werden.
     */
    @Test
    public void testDeleteFlightLogWarn() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(),
                                        false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        int noOfLogs = dm.get(FlightLog.class).size();
        final Person owner = testdata.getOwnerOf2logs();
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        final FlightLog latest = fManager.queryLatestLogOfOwner(owner);
        // Takes whichever of the first two queried logs is not the latest, comparing by name. This
        // assumes the owner has at least two logs with different names.
        final FlightLog other = logs.get(0).getName().equals(latest.getName()) ? logs.get(1) : logs
                .get(0);
        
        // canDelete reports the same verdict that delete enforces below: an error and no warning
        // for the earlier log, nothing for the latest.
        mc = fManager.canDelete(other);
        assertTrue(mc.hasErrors());
        assertTrue(!mc.hasWarnings());
        
        mc = fManager.canDelete(latest);
        assertTrue(!mc.hasErrors());
        assertTrue(!mc.hasWarnings());
        
        mc = fManager.delete(other);
        assertTrue(mc.hasErrors());
        assertTrue(!mc.hasWarnings());
        
        mc = fManager.delete(latest);
        assertTrue(!mc.hasErrors());
        assertTrue(!mc.hasWarnings());
        // After the refused and the accepted delete, exactly one log fewer remains; the cast makes
        // both arguments long.
        assertEquals((long) noOfLogs - 1, dm.get(FlightLog.class).size());
    }
    
    @Test
    public void testQueryFlightByPersonNone() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(),
                                        false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        // A transient person with no flights must give an empty result, even though the database
        // holds flights.
        Person p = new Person("der", "grosse", "Unbekannte", Gender.MALE);
        Collection<FlightLogEntry> flights = fManager.queryFlightByPerson(p);
        assertTrue(flights.isEmpty());
    }
    
    @Test
    public void testQueryFlightByPerson() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        Person p = getSomeLogOwner();
        Collection<FlightLogEntry> flights = fManager.queryFlightByPerson(p);
        // The reference answer is built by scanning all logs in memory. Containment is checked
        // both ways, and the final size check also catches duplicates in the query result.
        Collection<FlightLogEntry> answer = computeReferenceAnswerForQueryFlightsByPerson(p);
        for (final FlightLogEntry f: flights) {
            assertTrue(answer.contains(f));
        }
        for (final FlightLogEntry f: answer) {
            assertTrue(flights.contains(f));
        }
        assertEquals(answer.size(), flights.size());
    }
    
    /**
     * A flight matches if p is its pilot or any of its attendants. The HashSet keeps a flight only
     * once even when p appears in both roles.
     */
    private Collection<FlightLogEntry> computeReferenceAnswerForQueryFlightsByPerson(Person p) {
        Collection<FlightLogEntry> answer = new HashSet<>();
        Collection<FlightLog> logs = fManager.getFlightLogs();
        for (FlightLog log: logs) {
            for (FlightLogEntry f: log.getEntries()) {
                if (f.getPilot().equals(p)) answer.add(f);
                for (Person a: f.getAttendants()) {
                    if (a.equals(p)) answer.add(f);
                }
            }
        }
        return answer;
    }
    
    @Test
    public void testQueryFlightByPersonNoDb() {
        // Database never opened: the query must return an empty collection.
        Person p = new Person("foo", "", "bar", Gender.MALE);
        Collection<FlightLogEntry> flights = fManager.queryFlightByPerson(p);
        assertTrue(flights.isEmpty());
    }
    
    /**
     * After sorting by date the first log has no predecessor. The second log's predecessor must
     * end exactly one count before it starts; for example, a predecessor ending at 40 means the
     * second log starts at 41.
     */
    @Test
    public final void testGetPreviousFlightLog() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person owner = testdata.getOwnerOf2logs();
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        FlightLog f = logs.get(0);
        assertTrue(fManager.getPreviousFlightLog(f) == null);
        f = logs.get(1);
        FlightLog p = fManager.getPreviousFlightLog(f);
        assertNotNull(p);
        assertEquals(p.getLastEntryCount() + 1, f.getFirstEntryCount());
    }
    
    /**
     * The mirror case: the first log's successor starts one count after it ends, and the last log
     * in date order has no successor.
     */
    @Test
    public final void testGetNextFlightLog() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person owner = testdata.getOwnerOf2logs();
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        FlightLog f = logs.get(0);
        FlightLog n = fManager.getNextFlightLog(f);
        assertNotNull(n);
        assertEquals(n.getFirstEntryCount() - 1, f.getLastEntryCount());
        f = logs.get(logs.size() - 1);
        assertTrue(fManager.getNextFlightLog(f) == null);
    }
    
    /**
     * Changes the last flight of the owner's earlier log and checks that the change reaches both
     * that log's cumulative totals and those of the later log, first in memory and then after
     * reopening.
     */
    @Test
    public void testUpdate() {
        // Flugbuch und Flug suchen
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        final Person owner = testdata.getOwnerOf2logs();
        List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        FlightLog log1 = logs.get(0);
        FlightLog log2 = logs.get(1);
        // Cumulative totals of both logs before the update, in landings and seconds, as the
        // baseline for the +1 and +60 checks below.
        final int landings1 = log1.getTotalNoOfLandingsUpToThisLog();
        final int landings2 = log2.getTotalNoOfLandingsUpToThisLog();
        final long airborne1 = log1.getTotalTimeAirborneUpToThisLog().asSeconds();
        final long airborne2 = log2.getTotalTimeAirborneUpToThisLog().asSeconds();
        final long block1 = log1.getTotalBlockTimeUpToThisLog().asSeconds();
        final long block2 = log2.getTotalBlockTimeUpToThisLog().asSeconds();
        
        FlightLogEntry flight = log1.getLastEntry();
        int landings = flight.getNoOfLandings();
        // The update works on a clone; the managed flight object must receive the new values from
        // update.
        FlightLogEntry candidate = flight.clone();
        candidate.setNoOfLandings(landings + 1);
        // Moving off-block time earlier is only free of overlap if the previous flight lies on an
        // earlier date, so this guard fails the test early otherwise.
        this.failIfPreviousFlightAllowsEarlierBlockoff(log1, flight);
        // Off-Block- und Startzeit um eine Minute vorverlegen
        Time t = candidate.getOffBlockTime().addSeconds(-60);
        candidate.setOffBlockTime(t);
        t = candidate.getTakeOffTime().addSeconds(-60);
        candidate.setTakeOffTime(t);
        mc = fManager.update(candidate);
        assertTrue(!mc.hasErrors());
        // A successful update that changes times is expected to add at least one remark.
        assertTrue(mc.hasRemarks());
        assertEquals(landings + 1, flight.getNoOfLandings());
        assertEquals(landings1 + 1, log1.getTotalNoOfLandingsUpToThisLog());
        // The later log's cumulative totals grow too, because they include everything recorded
        // before it.
        assertEquals(landings2 + 1, log2.getTotalNoOfLandingsUpToThisLog());
        assertEquals(airborne1 + 60, log1.getTotalTimeAirborneUpToThisLog().asSeconds());
        assertEquals(airborne2 + 60, log2.getTotalTimeAirborneUpToThisLog().asSeconds());
        assertEquals(block1 + 60, log1.getTotalBlockTimeUpToThisLog().asSeconds());
        assertEquals(block2 + 60, log2.getTotalBlockTimeUpToThisLog().asSeconds());
        
        // Jetzt auch in der DB noch mal suchen, ob die Sachen sich wirklich geÃ¤ndert haben.
        closeAndReopenDatabase();
        logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        log1 = logs.get(0);
        log2 = logs.get(1);
        assertEquals(landings + 1, log1.getLastEntry().getNoOfLandings());
        assertEquals(landings1 + 1, log1.getTotalNoOfLandingsUpToThisLog());
        assertEquals(landings2 + 1, log2.getTotalNoOfLandingsUpToThisLog());
        assertEquals(airborne1 + 60, log1.getTotalTimeAirborneUpToThisLog().asSeconds());
        assertEquals(airborne2 + 60, log2.getTotalTimeAirborneUpToThisLog().asSeconds());
        assertEquals(block1 + 60, log1.getTotalBlockTimeUpToThisLog().asSeconds());
        assertEquals(block2 + 60, log2.getTotalBlockTimeUpToThisLog().asSeconds());
    }
    
    private void failIfPreviousFlightAllowsEarlierBlockoff(FlightLog log, FlightLogEntry flight) {
        final FlightLogEntry prev = log.getPreviousFlight(flight);
        assertNotNull(prev);
        assertTrue(prev.getDateOfFlight().before(flight.getDateOfFlight()));
    }
    
    @Test
    public void testUpdate2() {
        // Flugbuch und Flug suchen
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        final Person owner = testdata.getOwnerOf2logs();
        List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        FlightLog log1 = logs.get(0);
        
        FlightLogEntry flight = log1.getLastEntry();
        // The existing ratings are copied into a new set before AEROBATIC is added, so the
        // flight's own set is not changed through the candidate.
        Set<RatingType> ratingTypes = new HashSet<>(flight.getRatings());
        ratingTypes.add(RatingType.AEROBATIC);
        FlightLogEntry candidate = flight.clone();
        candidate.setRatings(ratingTypes);
        mc = fManager.update(candidate);
        assertTrue(!mc.hasErrors());
        
        closeAndReopenDatabase();
        openDatabase();
        logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        log1 = logs.get(0);
        flight = log1.getLastEntry();
        Set<RatingType> persistentRatings = flight.getRatings();
        // The reloaded ratings must equal the set that was sent, AEROBATIC included.
        assertEquals(ratingTypes, persistentRatings);
    }
    
    @Test
    public void testUpdateAfterTimesOutOfOrder() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        final Person owner = testdata.getOwnerOf2logs();
        List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        FlightLogEntry flight = logs.get(0).getLastEntry();
        int landings = flight.getNoOfLandings();
        // A landing before take-off is refused; the next update must still be stored.
        FlightLogEntry candidate = flight.clone();
        // The landing is set one minute before take-off. The result of this update is not checked;
        // only the following update matters.
        candidate.setLandingTime(candidate.getTakeOffTime().addSeconds(-60));
        fManager.update(candidate);
        // Cloned again from flight, so the second candidate carries the stored times rather than
        // the refused landing time.
        candidate = flight.clone();
        candidate.setNoOfLandings(landings + 1);
        mc = fManager.update(candidate);
        assertTrue(!mc.hasErrors());
        
        closeAndReopenDatabase();
        logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        // The extra landing must be stored even though a refused update came before it.
        assertEquals(landings + 1, logs.get(0).getLastEntry().getNoOfLandings());
    }
    
    @Test
    public void testQueryByAircraft() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        // The first test-data log and its first flight serve as the probe. The map is keyed by
        // that in-memory log, so the lookup relies on FlightLog equality matching the log the
        // manager returns.
        FlightLog aLog = testdata.getLogs().iterator().next();
        FlightLogEntry aFlight = aLog.getEntries().get(0);
        Aircraft ac = aFlight.getAc();
        Map<FlightLog, List<FlightLogEntry>> result = fManager.queryByAircraft(ac);
        assertTrue(!result.isEmpty());
        assertTrue(result.containsKey(aLog));
        List<FlightLogEntry> l = result.get(aLog);
        assertTrue(l.contains(aFlight));
        // Flights listed under one log must come in strictly ascending count order; -1 lies below
        // any count.
        int lastCnt = -1;
        for (FlightLogEntry e: result.get(aLog)) {
            assertTrue(lastCnt < e.getCount());
            lastCnt = e.getCount();
        }
    }
    
    @Test
    public void testQueryByAirfield() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        FlightLog aLog = testdata.getLogs().iterator().next();
        FlightLogEntry aFlight = aLog.getEntries().get(0);
        // Same check as for aircraft, this time searching by the probe flight's destination
        // airfield.
        Airfield af = aFlight.getDestinationAirfield();
        Map<FlightLog, List<FlightLogEntry>> result = fManager.queryByAirfield(af);
        assertTrue(!result.isEmpty());
        assertTrue(result.containsKey(aLog));
        List<FlightLogEntry> l = result.get(aLog);
        assertTrue(l.contains(aFlight));
        int lastCnt = -1;
        for (FlightLogEntry e: result.get(aLog)) {
            assertTrue(lastCnt < e.getCount());
            lastCnt = e.getCount();
        }
    }
    
    /**
     * Holds two consecutive logs of the same owner, ordered by flight count, for the move and
     * delete tests.
     */
    private class MoveTestdata {
        FlightLog earlyLog, lateLog;
        MoveTestdata(FlightLog e, FlightLog l) {
            earlyLog= e;
            lateLog= l;
        }
    }
    
    /**
     * Finds the first two test-data logs owned by the two-log owner and swaps them if needed so
     * that earlyLog holds the lower counts. It returns the stored versions. If fewer than two
     * matching logs exist, next() throws.
     */
    private MoveTestdata getMoveTestdata() {
        final Person p = testdata.getOwnerOf2logs();
        Iterator<FlightLog> i = testdata.getLogs().iterator();
        FlightLog earlyLog = i.next();
        while (!earlyLog.getOwner().equals(p)) {
            earlyLog = i.next();
        }
        FlightLog lateLog = i.next();
        while (!lateLog.getOwner().equals(p)) {
            lateLog = i.next();
        }
        // For example, if the log found first starts at 41 and the other ends at 40, the two are
        // swapped so earlyLog ends at 40.
        if (earlyLog.getFirstEntryCount() > lateLog.getLastEntryCount()) {
            FlightLog l = earlyLog;
            earlyLog = lateLog;
            lateLog = l;
        }
        // The two logs must be adjacent in numbering: early's last count plus one equals late's
        // first count.
        assertEquals(earlyLog.getLastEntryCount() + 1, lateLog.getFirstEntryCount());
        assertTrue(!earlyLog.equals(lateLog));
        assertEquals(earlyLog.getOwner(), lateLog.getOwner());
        
        FlightLog dbEarlyLog = fManager.queryByOwnerAndName(earlyLog);
        assertNotNull(dbEarlyLog);
        FlightLog dbLateLog = fManager.queryByOwnerAndName(lateLog);
        assertNotNull(dbLateLog);
        
        return new MoveTestdata(dbEarlyLog, dbLateLog);
    }
    
    /**
     * Compares by flight count, which identifies a flight within one owner's logs.
     */
    private boolean containsFlightNo(int no, FlightLog log) {
        for (FlightLogEntry f: log.getEntries()) {
            if (f.getCount() == no) return true;
        }
        return false;
    }
    
    /**
     * A flight keeps its count when it is moved. Each count must be gone from source, present in
     * dest, and the dest entry must point back to the dest log.
     */
    private void checkMovedFlights(List<FlightLogEntry> flights, FlightLog source, FlightLog dest) {
        for (FlightLogEntry flight: flights) {
            int c = flight.getCount();
            assertTrue(!containsFlightNo(c, source));
            assertTrue(containsFlightNo(c, dest));
            FlightLogEntry persistentFlight = dest.getEntry(c);
            assertEquals(persistentFlight.getLog(), dest);
        }
    }
    
    @Test
    public void testMoveFlightLogEntriesEndToBeginning() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final MoveTestdata mtd = getMoveTestdata();
        List<FlightLogEntry> entries = mtd.earlyLog.getEntries();
        int n = entries.size();
        // The last two flights of the earlier log are copied into a new list before the move, so
        // the list stays valid after the entries move.
        List<FlightLogEntry> flights = new ArrayList<>(entries.subList(n - 2, n));
        FlightLogEntryMover m = new FlightLogEntryMover(mtd.earlyLog, mtd.lateLog, flights);
        // The mover must accept these flights as moving from the end of one log to the start of
        // the next before the manager is asked to move them.
        assertTrue(m.moveFromEndToBeginning());
        assertTrue(fManager.moveFlightLogEntries(m));
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        
        FlightLog earlyLogAfterMove = fManager.queryByOwnerAndName(mtd.earlyLog);
        FlightLog lateLogAfterMove = fManager.queryByOwnerAndName(mtd.lateLog);
        checkMovedFlights(flights, earlyLogAfterMove, lateLogAfterMove);
    }
    
    /**
     * The inverse move: the first two flights of the later log go to the end of the earlier log.
     */
    @Test
    public void testMoveFlightLogEntriesBeginningToEnd() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final MoveTestdata mtd = getMoveTestdata();
        List<FlightLogEntry> entries = mtd.lateLog.getEntries();
        List<FlightLogEntry> flights = new ArrayList<>(entries.subList(0, 2));
        FlightLogEntryMover m = new FlightLogEntryMover(mtd.lateLog, mtd.earlyLog, flights);
        assertTrue(m.moveFromBeginningToEnd());
        assertTrue(fManager.moveFlightLogEntries(m));
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        
        FlightLog earlyLogAfterMove = fManager.queryByOwnerAndName(mtd.earlyLog);
        FlightLog lateLogAfterMove = fManager.queryByOwnerAndName(mtd.lateLog);
        checkMovedFlights(flights, lateLogAfterMove, earlyLogAfterMove);
    }
    
    @Test
    public void testDeleteFlightInEarlierLog() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final MoveTestdata mtd = this.getMoveTestdata();
        // Deletes the first flight of the earlier log. Every later flight, including those in the
        // later log, must move down one number, and the later log's carried totals must shrink by
        // the deleted flight's values.
        FlightLogEntry deleteMe = mtd.earlyLog.getFirstEntry();
        FlightLogEntry flightAfterDeleted = mtd.earlyLog.getNextFlight(deleteMe);
        int flightsInEarlyLog = mtd.earlyLog.getNoOfEntries();
        int deletedLandings = deleteMe.getNoOfLandings();
        Time deletedTimeAirborne = deleteMe.getTotalTimeAirborne();
        // Block time is taken as total flight time, or airborne time when that is missing,
        // matching what the cumulative block total must lose.
        Time deletedFlightTime = deleteMe.getTotalFlightTimeOrTotalTimeAirborne();
        
        // The later log's cumulative totals before deletion, as the baseline for the subtraction
        // checks.
        int refLandings = mtd.lateLog.getTotalNoOfLandingsUpToThisLog();
        Time refTotalTimeAirborne = mtd.lateLog.getTotalTimeAirborneUpToThisLog();
        Time refTotalFlightTime = mtd.lateLog.getTotalBlockTimeUpToThisLog();
        
        assertNotNull(flightAfterDeleted);
        fManager.deleteFlight(deleteMe);
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        
        FlightLog earlyLogAfterDelete = fManager.queryByOwnerAndName(mtd.earlyLog);
        assertEquals(flightsInEarlyLog - 1, earlyLogAfterDelete.getNoOfEntries());
        Iterator<FlightLogEntry> flights = earlyLogAfterDelete.iterator();
        FlightLogEntry firstFlight = flights.next();
        assertEquals(firstFlight.getDateOfFlight(), flightAfterDeleted.getDateOfFlight());
        int c = firstFlight.getCount();
        // Numbering restarts at 1 and then rises by one per flight. For example, flights 1 to 20
        // and 21 to 40 become 1 to 19 and 20 to 39.
        assertEquals(1, c);
        while (flights.hasNext()) {
            c++;
            assertEquals(c, flights.next().getCount());
        }
        
        FlightLog lateLogAfterDelete = fManager.queryByOwnerAndName(mtd.lateLog);
        // c keeps counting from the earlier log, so the later log's first count must follow on
        // directly.
        flights = lateLogAfterDelete.iterator();
        while (flights.hasNext()) {
            c++;
            assertEquals(c, flights.next().getCount());
        }
        // hier muss auch die aufgelaufene Zeit um die gel√∂schte Zeit zur√ºckgesetzt werden.
        assertEquals(refLandings - deletedLandings,
                     lateLogAfterDelete.getTotalNoOfLandingsUpToThisLog());
        
        assertEquals(refTotalTimeAirborne.asSeconds() - deletedTimeAirborne.asSeconds(),
                     lateLogAfterDelete.getTotalTimeAirborneUpToThisLog().asSeconds());
        assertEquals(refTotalFlightTime.asSeconds() - deletedFlightTime.asSeconds(),
                     lateLogAfterDelete.getTotalBlockTimeUpToThisLog().asSeconds());
    }
    
    /**
     * Prüft, ob ein Flugbuch und seine Flüge nach dem Schließen und erneuten Öffnen der
     * Datenbank erhalten bleiben und weitere Flüge eingefügt werden können.
     */
    @Test
    public void testDbConfig() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        final Person owner = this.insertPersonsAndGetSomePilot();
        String name = TESTLOG;
        FlightLog log = new FlightLog(owner, TESTLOG);
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        log.setSince(cal.getTime());
        mc = fManager.registerNewInstance(log);
        assertTrue(!mc.hasErrors());
        final FlightLogEntry e1 = testdata.createEntry(log, cal);
        mc = fManager.registerNewInstance(log, e1);
        assertTrue(!mc.hasErrors());
        
        closeAndReopenDatabase();
        
        // The log is fetched again after the reopen, and the second entry is registered into that
        // stored copy rather than the original object.
        log = fManager.queryByOwnerAndName(log);
        assertEquals(1, log.getNoOfEntries());
        final FlightLogEntry e2 = testdata.createEntry(log, cal);
        mc = fManager.registerNewInstance(log, e2);
        assertTrue(!mc.hasErrors());
        List<?> lResult = dm.get(FlightLog.class);
        assertEquals(1, lResult.size());
        List<?> fResult = dm.get(FlightLogEntry.class);
        assertEquals(2, fResult.size());
        closeAndReopenDatabase();
        log = fManager.queryByOwnerAndName(log);
        assertEquals(2, log.getNoOfEntries());
        
        lResult = dm.get(FlightLog.class);
        assertEquals(1, lResult.size());
        fResult = dm.get(FlightLogEntry.class);
        assertEquals(2, fResult.size());
    }
    
    /**
     * For every pair of neighbouring flights in each of the owner's logs, a flight fitted in the
     * gap must pass the admissibility check. Nothing is inserted; each log needs at least one
     * flight, or next() throws.
     */
    @Test
    public void testCheckAdmissibility() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person pilot = testdata.getOwnerOf2logs();
        // zwischen je zwei aufeinanderfolgende Flüge von pilot einen überlappungsfreien Flug setzen
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(pilot));
        fManager.sortLogsByDate(logs);
        for (final FlightLog l: logs) {
            Iterator<FlightLogEntry> flights = l.getEntries().iterator();
            FlightLogEntry f1 = flights.next();
            while (flights.hasNext()) {
                FlightLogEntry f2 = flights.next();
                final FlightLogEntry f = testdata.createEntryBetween(f1, f2);
                // The inserter receives all of the owner's logs, so the check can place the flight
                // among them.
                FlightLogEntryInserter inserter = new FlightLogEntryInserter(f, logs);
                assertTrue(!((FlightLogManager) fManager).checkAdmissibility(inserter).hasErrors());
                f1 = f2;
            }
        }
    }
    
    /**
     * Same walk over neighbouring flights, but each new flight overlaps the earlier neighbour, so
     * every check must report an error.
     */
    @Test
    public final void testCheckAdmissibilityOverlapPrevious() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person pilot = testdata.getOwnerOf2logs();
        // alle Flüge von pilot in eine Liste sammeln und mit allen Flügen gleichzeitig üperlappen
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(pilot));
        fManager.sortLogsByDate(logs);
        for (final FlightLog l: logs) {
            Iterator<FlightLogEntry> flights = l.getEntries().iterator();
            FlightLogEntry f1 = flights.next();
            while (flights.hasNext()) {
                FlightLogEntry f2 = flights.next();
                FlightLogEntry f = testdata.createEntryBetweenOverlapPrevious(f1, f2);
                FlightLogEntryInserter inserter = new FlightLogEntryInserter(f, logs);
                assertTrue(((FlightLogManager) fManager).checkAdmissibility(inserter).hasErrors());
                f1 = f2;
            }
        }
    }
    
    /**
     * Same walk again, with each new flight overlapping the later neighbour; every check must
     * report an error.
     */
    @Test
    public final void testCheckAdmissibilityOverlapNext() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person pilot = testdata.getOwnerOf2logs();
        // alle Flüge von pilot in eine Liste sammeln und mit allen Flügen gleichzeitig üperlappen
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(pilot));
        fManager.sortLogsByDate(logs);
        for (final FlightLog l: logs) {
            Iterator<FlightLogEntry> flights = l.getEntries().iterator();
            FlightLogEntry f1 = flights.next();
            while (flights.hasNext()) {
                FlightLogEntry f2 = flights.next();
                FlightLogEntry f = testdata.createEntryBetweenOverlapNext(f1, f2);
                FlightLogEntryInserter inserter = new FlightLogEntryInserter(f, logs);
                assertTrue(((FlightLogManager) fManager).checkAdmissibility(inserter).hasErrors());
                f1 = f2;
            }
        }
    }
    
    /**
     * A gap flight gets IFR/VFR time distributions, then its VFR entry is relabelled IFR. Both
     * forms of checkAdmissibility, against one log and through an inserter over all logs, must
     * reject it.
     */
    @Test
    public final void testCheckAdmissibilityTimeDistribution() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person pilot = testdata.getOwnerOf2logs();
        // einen Flug einfügen, der nur mit IFR/VFR
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(pilot));
        fManager.sortLogsByDate(logs);
        FlightLog l = logs.get(0);
        Iterator<FlightLogEntry> flights = l.getEntries().iterator();
        FlightLogEntry f1 = flights.next();
        FlightLogEntry f2 = flights.next();
        FlightLogEntry f = testdata.createEntryBetween(f1, f2);
        testdata.enhanceWithTimeDistributionIfrVfr(f);
        TimeDistributionEntry d = f.getTimeDistribution(FlightRules.VFR, null);
        d.setRules(FlightRules.IFR); // falsche Zuordnung der VFR-Zeit auf IFR
        assertTrue(((FlightLogManager) fManager).checkAdmissibility(l, f).hasErrors());
        FlightLogEntryInserter inserter = new FlightLogEntryInserter(f, logs);
        assertTrue(((FlightLogManager) fManager).checkAdmissibility(inserter).hasErrors());
    }
    
    @Test
    public void testInsertNewInstanceAfterFirstFlightLastLog() {
        this.openDatabase();
        this.insertTestAirfieldsIntoDatabase(this.dm.getAirfieldManager(),
                                             AirfieldTestdata.getDefault(), false);
        this.insertTestAircraftIntodatabase(this.dm.getAircraftManager(),
                                            AircraftTestdata.getDefault());
        this.insertPersonsAndGetSomePilot();
        this.insertTestFlightLogsIntoDatabase(this.fManager, this.testdata);
        final Person pilot = this.testdata.getOwnerOf2logs();
        // einen Flug zwischen dem ersten und zweiten Flug des letzten Flugbuchs einfügen
        final List<FlightLog> logs = new ArrayList<>(this.fManager.queryByOwner(pilot));
        // Records each log's flight count before the insert, in queryByOwner order.
        final List<Long> noOfFlights = logs.stream().map(l -> l.getEntries().stream().count())
                .collect(Collectors.toList());
        final FlightLog lastLog = logs.get(logs.size() - 1);
        final Iterator<FlightLogEntry> flights = lastLog.getEntries().iterator();
        final FlightLogEntry firstFlight = flights.next();
        final FlightLogEntry secondFlight = flights.next();
        // The new flight falls between the first and second flight of the last log in the queried
        // list.
        final FlightLogEntry f = this.testdata.createEntryBetween(firstFlight, secondFlight);
        final FlightLogEntryInserter inserter = new FlightLogEntryInserter(f, logs);
        MessageCollector result = this.fManager.insertNewInstance(inserter);
        assertTrue(!result.hasErrors());
        this.closeAndReopenDatabase();
        final List<FlightLog> logs2 = new ArrayList<>(this.fManager.queryByOwner(pilot));
        final Iterator<FlightLog> logs2It = logs2.iterator();
        for (final Long no: noOfFlights) {
            FlightLog log2 = logs2It.next();
            // After the reopen, every log keeps its count except the last in the list, which has
            // one more. This relies on queryByOwner returning the logs in the same order both
            // times.
            assertEquals((logs2It.hasNext() ? no.longValue() : no.longValue() + 1L), log2
                    .getNoOfEntries());
        }
    }
    
    @Test
    public void testInsertNewInstanceBeforeFirstFlightFirstLog() {
        this.openDatabase();
        this.insertTestAirfieldsIntoDatabase(this.dm.getAirfieldManager(),
                                             AirfieldTestdata.getDefault(), false);
        this.insertTestAircraftIntodatabase(this.dm.getAircraftManager(),
                                            AircraftTestdata.getDefault());
        this.insertPersonsAndGetSomePilot();
        this.insertTestFlightLogsIntoDatabase(this.fManager, this.testdata);
        final Person pilot = this.testdata.getOwnerOf2logs();
        // einen Flug einfügen, der streng vor allen bestehenden Flügen liegt
        final List<FlightLog> logs = new ArrayList<>(this.fManager.queryByOwner(pilot));
        final List<Long> noOfFlights = logs.stream().map(l -> l.getEntries().stream().count())
                .collect(Collectors.toList());
        final FlightLog firstLog = logs.iterator().next();
        final FlightLogEntry firstFlight = firstLog.getFirstEntry();
        // The new flight lies before the first flight of the first queried log, so only that log
        // grows.
        final FlightLogEntry f = this.testdata.createEntryBefore(firstFlight);
        final FlightLogEntryInserter inserter = new FlightLogEntryInserter(f, logs);
        MessageCollector result = this.fManager.insertNewInstance(inserter);
        assertTrue(!result.hasErrors());
        this.closeAndReopenDatabase();
        final List<FlightLog> logs2 = new ArrayList<>(this.fManager.queryByOwner(pilot));
        final Iterator<FlightLog> logs2It = logs2.iterator();
        final Iterator<Long> numbers = noOfFlights.iterator();
        // const. vor Schleife zur Überprüfung der Neueingabe vor dem 1. Flug
        assertEquals(numbers.next().longValue() + 1L, logs2It.next().getNoOfEntries());
        while (numbers.hasNext()) {
            final FlightLog log2 = logs2It.next();
            assertEquals(numbers.next(), Long.valueOf(log2.getNoOfEntries()));
        }
    }
    
    @Test
    public void testCheckAdmissibilitySince() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(),
                                        false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person pilot = testdata.getOwnerOf2logs();
        // Erzeuge ein frisches Flugbuch.
        // Carry over the old one.
        final FlightLog emptyLog = new FlightLog(pilot, "new log");
        // The new log takes its carried-over values from the owner's latest log. since is left as
        // carry-over set it, and registration is expected to fail.
        emptyLog.carryOverFromLatestLog(fManager.queryLatestLogOfOwner(pilot));
        // since muss noch in die Zukunft gesetzt werden
        final MessageCollector errors = fManager.registerNewInstance(emptyLog);
        assertTrue(errors.hasErrors());
    }
    
    @Test
    public void testCheckAdmissibilityFirstInNewLog() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(),
                                        false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        final Person pilot = testdata.getOwnerOf2logs();
        // Erzeuge ein frisches Flugbuch.
        // Carry over the old one.
        final FlightLog emptyLog = new FlightLog(pilot, "new log");
        emptyLog.carryOverFromLatestLog(fManager.queryLatestLogOfOwner(pilot));
        // since muss noch in die Zukunft gesetzt werden
        emptyLog.setSince(new Date());
        MessageCollector errors = fManager.registerNewInstance(emptyLog);
        assertFalse(errors.hasErrors());
        // Versuche einen Flug außerhalb (vor) dem Zeitraum des neuen Flugbuchs einzuhängen
        final List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(pilot));
        assertEquals(3, logs.size());
        fManager.sortLogsByDate(logs);
        // since ist in jeden Fall nach dem Ende des vorletzten Flugs
        final FlightLogEntry lastFlight = logs.get(1).getLastEntry();
        final FlightLogEntry newFlight = testdata.createEntryBefore(lastFlight);
        // The insert's messages are added to the earlier collector, which had no errors, so
        // hasErrors reflects only the refused flight.
        errors.addAll(fManager.registerNewInstance(emptyLog, newFlight));
        assertTrue(errors.hasErrors());
    }
    
    @Test
    public void testUpdateTimeDistribution() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        final Person owner = testdata.getOwnerOf2logs();
        List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        FlightLog log1 = logs.get(0);
        
        FlightLogEntry flight = log1.getLastEntry();
        // Adds a rating and IFR/VFR plus IFR/NVFR time distributions in one update, then reloads
        // and checks that ratings and distribution entries were stored.
        final Set<RatingType> ratingTypes = new HashSet<>(flight.getRatings());
        ratingTypes.add(RatingType.AEROBATIC);
        FlightLogEntry candidate = flight.clone();
        candidate.setRatings(ratingTypes);
        testdata.enhanceWithTimeDistributionIfrVfr(candidate);
        testdata.enhanceWithTimeDistributionIfrVfr(candidate, RatingType.IFR, RatingType.NVFR);
        // The list is read from the candidate before the update, to compare its size with what is
        // read back.
        List<TimeDistributionEntry> timeDistro = candidate.getTimeDistributionEntries();
        mc = fManager.update(candidate);
        assertTrue(!mc.hasErrors());
        
        // merken, welche Daten der Flug am Ende des updates haben sollte
        FlightLogEntry reference = candidate.clone();
        // Daten neu holen
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        log1 = logs.get(0);
        flight = log1.getLastEntry();
        Set<RatingType> persistentRatings = flight.getRatings();
        assertEquals(ratingTypes, persistentRatings);
        List<TimeDistributionEntry> persistentTimeDistro = flight.getTimeDistributionEntries();
        assertEquals(timeDistro.size(), persistentTimeDistro.size());
        checkTimeDistribution(reference, flight);
        
        // Jetzt ein paar Zeiteintr√§ge vom Flug l√∂schen.
        candidate = flight.clone();
        // Removing the VFR/NVFR entry and updating must shrink the stored distribution to match
        // the candidate's, which checks that removal reaches the database.
        candidate.removeTimeDistribution(FlightRules.VFR, RatingType.NVFR);
        mc = fManager.update(candidate);
        assertTrue(!mc.hasErrors());
        reference = candidate.clone();
        timeDistro = candidate.getTimeDistributionEntries();
        // Daten neu holen
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        log1 = logs.get(0);
        flight = log1.getLastEntry();
        persistentTimeDistro = flight.getTimeDistributionEntries();
        assertEquals(timeDistro.size(), persistentTimeDistro.size());
        checkTimeDistribution(reference, flight);
    }
    
    /**
     * A flight without block times, inserted as the New Flight wizard does, counts its time
     * airborne as block time: after reopening, the consistency check passes the logs and leaves
     * the later log's carried-over block time as the insert set it.
     */
    @Test
    public void testEnsureConsistencyFlightWithoutBlockTimes() {
        // The check reports its progress to the error handler, which only the OSGi constructor
        // looks up; the managers are created again with one that drops the progress.
        dm = new DataManager(new TestCallBack()) {
            {
                // Any exception reported to the handler fails the test through AssertionError,
                // while message-only reports, such as progress, are ignored.
                errorHandlerService = new IErrorHandlerService() {
                    @Override
                    public void handleProgramError(int statusCode, Throwable exc, Class<?> clazz) {
                        throw new AssertionError(exc);
                    }
                    @Override
                    public void handleProgramError(int statusCode, String msg, Class<?> clazz) {
                    }
                    @Override
                    public Logger getLogger() {
                        return null;
                    }
                    @Override
                    public void setLogger(Logger logger) {
                    }
                };
                // Runs after the handler field is set, so what initialize builds sees this handler
                // and not an unset field.
                initialize();
            }
        };
        dm.setLogger(new MockLogger());
        // drop-and-create-tables makes this new data manager start with empty tables.
        dm.setConfigOverwrite("eclipselink.ddl-generation", "drop-and-create-tables");
        dm.setConfigOverwrite("eclipselink.ddl-generation.output-mode", "database");
        // The managers from setUp belong to the replaced data manager, so both are fetched again
        // from the new one.
        fManager = dm.getFlightLogManager();
        pManager = dm.getPersonManager();
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertPersonsAndGetSomePilot();
        insertTestFlightLogsIntoDatabase(fManager, testdata);
        
        final Person owner = testdata.getOwnerOf2logs();
        List<FlightLog> logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        final FlightLogEntry firstFlight = logs.get(0).getFirstEntry();
        final FlightLogEntry f = testdata.createEntryBetween(firstFlight,
                                                             logs.get(0).getNextFlight(firstFlight));
        // With off-block and on-block cleared, only airborne time remains. The later log's carried
        // block time is expected to grow by that airborne time; for example, a carry-over of 3600
        // s plus 1800 s airborne gives 5400 s.
        f.setOffBlockTime(null);
        f.setOnBlockTime(null);
        final int carryOverBlock = logs.get(1).getCarryOverTotalBlockTime().asSeconds()
                                   + f.getTotalTimeAirborne().asSeconds();
        mc = fManager.insertNewInstance(new FlightLogEntryInserter(f, logs));
        assertTrue(!mc.hasErrors());
        
        closeAndReopenDatabase();
        mc = dm.ensureConsistency();
        // The consistency check must return no messages at all, and the collector's text becomes
        // the failure message.
        assertTrue(mc.toString(), mc.isEmpty());
        logs = new ArrayList<>(fManager.queryByOwner(owner));
        fManager.sortLogsByDate(logs);
        // The carried-over block time must still equal the value the insert produced.
        assertEquals(carryOverBlock, logs.get(1).getCarryOverTotalBlockTime().asSeconds());
    }
}
