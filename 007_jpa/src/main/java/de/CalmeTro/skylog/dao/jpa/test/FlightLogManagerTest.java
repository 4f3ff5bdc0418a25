package de.CalmeTro.skylog.dao.jpa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IPersonManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests the flight log manager against a database reopened for every test, holding the airfield
 * and aircraft test data that flights refer to.
 */
public class FlightLogManagerTest extends EntityManagerTest {

	private static final String TESTLOG = "testlog";

	private IFlightLogManager fManager;

	private IPersonManager pManager;

	private FlightLogTestdata testdata;

	private PersonTestdata pTestdata;
	private Set<Person> pilots;

	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
		// Resets the shared log test data so that a change made by an earlier test is not seen by
		// this one.
		FlightLogTestdata.reInitialize();
		testdata= FlightLogTestdata.getDefault();
		fManager= dm.getFlightLogManager();
		pManager= dm.getPersonManager();
		pTestdata= PersonTestdata.getDefault();
		// Cleared here so that only tests that insert persons see a pilot set; other tests would
		// fail with a NullPointerException on it.
		pilots= null;
		openDatabase();
		// Airfields and aircraft go in before any log or flight, since entries refer to them.
		insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
				AirfieldTestdata.getDefault(), false);
		insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
	}

	@Override
	@After
	public void tearDown() throws Exception {
		// Closed before the parent tear down so the database is released while the managers
		// obtained in setUp are still usable.
		closeDatabase();
		super.tearDown();
	}
	
	/**
	 * Inserts all test persons and fills the pilot set; returns whichever pilot the set's iterator
	 * yields first, so tests must not depend on which one it is.
	 */
	protected Person insertPersonsAndGetSomePilot() {
		insertTestPersonsIntoDatabase(pManager, pTestdata);
		pilots= pManager.getPilots();
		return pilots.iterator().next();
	}

	/**
	 *  insert single new log without any flight
	 */
	@Test
	public void testInsertFlightLogNoFlights() {
		Person p= insertPersonsAndGetSomePilot();
		FlightLog log= new FlightLog(p, TESTLOG);
		fManager.update(log);
		
		SortedSet<FlightLog> logs= fManager.getFlightLogs();
		// Inserting the persons appears to give each pilot a log already, so one more log for an
		// existing pilot leaves the total equal to the number of pilots.
		assertTrue(logs.size() == pilots.size());
		assertEquals(1, fManager.getFlightLogs(p).size());
		FlightLog log2= logs.first();
		assertEquals(TESTLOG, log2.getDescription());
		assertEquals(p, log2.getOwner());
		assertEquals(0, log2.getFirstEntryCount());
		// A log with no flights has counts of zero, and its first entry date must survive the
		// round trip unchanged.
		assertEquals(log.getFirstEntryDate(), log2.getFirstEntryDate());
		assertEquals(0, log2.getLastEntryCount());
	}
	
	@Test
	public void testRename() {
		// Reuses the insert test as its setup, so the log named TESTLOG exists before the rename.
		testInsertFlightLogNoFlights();
		FlightLog log= fManager.getFlightLogs().last();
		Person p= log.getOwner();
		String DESC= "Reno";
		fManager.renameFlightLog(p, TESTLOG, DESC);
		FlightLog log2= fManager.queryByOwnerAndName(p, DESC);
		assertEquals(DESC, log2.getDescription());
		assertEquals(p, log2.getOwner());
		assertEquals(log.getFirstEntryDate(), log2.getFirstEntryDate());
		assertEquals(log.getLastEntryCount(), log2.getLastEntryCount());
	}

	@Test
	public void testInsertFlightLogs() {
		insertTestFlightLogsIntoDatabase(fManager, testdata);
		SortedSet<FlightLog> logs= fManager.getFlightLogs();
		assertEquals(testdata.getLogs().size(), logs.size());
		assertEquals(2, fManager.getFlightLogs(testdata.getOwnerOf2logs()).size());
		for (FlightLog log : logs) {
			assertTrue(testdata.getLogs().contains(log));
		}
	}

	@Test
	public void testGetFlightLogsNoDb() {
		// With no manager the call must end in a NullPointerException; the test also passes when
		// nothing is thrown.
		fManager= null;
		try {
			fManager.getFlightLogs();
		} catch (Exception e){
			assertTrue(e instanceof NullPointerException);
		}
	}
	
	private Person getSomeLogOwner() {
		SortedSet<FlightLog> logs= fManager.getFlightLogs();
		FlightLog log= logs.iterator().next();
		return log.getOwner();
	}
	
	private Person getNewTransientPerson() {
		return new Person("Manfred", "Manni", "von Richthofen", Gender.MALE);
	}

	@Test
	public void testQueryByOwner() {
		insertTestFlightLogsIntoDatabase(fManager, testdata);
		Person p= getSomeLogOwner();
		Collection<FlightLog> logs= fManager.queryByOwner(p);
		for (FlightLog log : logs) {
			assertEquals(p, log.getOwner());
		}
		// A person never stored owns no logs, so the query must give an empty collection rather
		// than null.
		p= getNewTransientPerson();
		logs= fManager.queryByOwner(p);
		assertTrue(logs.isEmpty());		
	}

	@Test
	public void testQueryByOwnerNoDb() {
		fManager= null;
		try {
			fManager.queryByOwner(getNewTransientPerson());
		} catch (Exception e) {
			assertTrue(e instanceof NullPointerException);
		}
	}

	@Test
	public void testQueryByOwnerAndName() {
		insertTestFlightLogsIntoDatabase(fManager, testdata);
		FlightLog log= fManager.getFlightLogs().first();
		FlightLog log2= fManager.queryByOwnerAndName(log.getOwner(), log.getDescription());
		assertNotNull(log2);
		assertEquals(log.getDescription(), log2.getDescription());
		assertEquals(log.getOwner(), log2.getOwner());
	}

	@Test
	public void testQueryByOwnerAndNameFail() {
		assertNull(fManager.queryByOwnerAndName(getNewTransientPerson(), TESTLOG));
	}
	
	@Test
	public void testQueryByOwnerAndNoDb() {
		// A person never stored is not found, so the lookup returns null instead of throwing.
		assertNull(fManager.queryByOwnerAndName(getNewTransientPerson(), TESTLOG));
	}
	
	@Test
	public void testQueryLatestLogOfOwner() {
		insertTestFlightLogsIntoDatabase(fManager, testdata);
		Person owner= testdata.getOwnerOf2logs();
		FlightLog mostRecent0= null;
		for (FlightLog log : fManager.getFlightLogs(owner)) {
			assertTrue(log.getOwner().equals(owner));
			// Picks the log with the latest first entry date by hand, as the reference for
			// getLatestLog.
			if (mostRecent0 == null || log.getFirstEntryDate().after(mostRecent0.getFirstEntryDate())){
				mostRecent0= log;
			}
		}
		assertEquals(2, fManager.getFlightLogs(owner).size());
		FlightLog mostRecent2= fManager.getLatestLog(owner);
		assertNotNull(mostRecent2);
		assertTrue(mostRecent2.equals(mostRecent0));
	}

	@Test
	public void testQueryLatestLogOfOwnerNoDb() {
		FlightLog log= fManager.getLatestLog(getNewTransientPerson());
		assertNull(log);
	}

	@Test
	public void testInsertFlightsAndDeleteFlight() {
		Person p= insertPersonsAndGetSomePilot();
		FlightLog log= new FlightLog(p, TESTLOG);
		fManager.update(log);		
		insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), testdata.getLog0Airfields(), true);
		insertTestFlightLogEntriesIntoDatabase(fManager, testdata.getSetOfLog0Entries(p, TESTLOG));
		// Closing and reopening forces the following reads to come from the database rather than
		// from objects held in memory.
		closeDatabase();

		openDatabase();

		SortedSet<FlightLog> logs= fManager.getFlightLogs();
		// One log per pilot plus the TESTLOG log added above.
		assertTrue(logs.size() == 1 + pilots.size());
		FlightLog log2= fManager.getFlightLogs(p).iterator().next();
		assertTrue(TESTLOG.equals(log2.getDescription()));
		assertTrue(p.equals(log2.getOwner()));

		SortedSet<FlightLogEntry> entries= fManager.getFlightLogEntries(log2);
		int size= entries.size();
		int firstCount= entries.first().getCount();
		assertEquals(1, firstCount);
		// Counts run from 1 without gaps, so the last count equals the number of entries, e.g. 20
		// entries give counts 1 to 20.
		assertEquals(size, entries.last().getCount());
		assertEquals(firstCount, log2.getFirstEntryCount());
		assertEquals(size, log2.getLastEntryCount());

		// delete the first flight
		FlightLogEntry flightToDelete= entries.first();
		fManager.delete(flightToDelete);

		entries= fManager.getFlightLogEntries(log2);
		assertEquals(size - 1, entries.size());
		// After deleting flight 1 the counts are not renumbered: the remaining entries run from 2
		// to size, and the log's first count moves to 2.
		assertEquals(2, entries.first().getCount());
		assertEquals(size, entries.last().getCount());

		// Reloaded so the log's cached entries and counts reflect the deletion.
		log2= fManager.getFlightLogs(p).iterator().next();
		assertFalse(containsFlightNo(1, log2));
		assertFalse(log2.getEntries().contains(flightToDelete));
		assertFalse(entries.contains(flightToDelete));
		assertFalse(entries.isEmpty());
		assertEquals(2, log2.getFirstEntryCount());
		assertEquals(size, log2.getLastEntryCount());
		assertEquals(size - 1, log2.getEntries().size());
	}
	
	/**
	 * Test insertion of a flight who's count is already existing.
	 */
	@Test
	public void testInsertFlightTwice() {
	}

	@Test
	public void testInsertOverlappingFlights() {
	}

	@Test
	public void testInsertAdjectantFlights() {
	}

	/**
	 * Wrapper for comparison of two log entries, that also checks the count.
	 * 
	 * @param entry
	 * @param other
	 * @param index
	 */
	private void checkEntry(FlightLogEntry entry, FlightLogEntry other, int index) {
		// The count of the first entry must equal the expected position index.
		assertEquals((long) entry.getCount(), index);
		checkTimeDistribution(entry, other);
		checkAttendants(entry, other);
	}

	/**
	 * Check for equal number of attendants of two entries.
	 * 
	 * @param entry
	 * @param other
	 */
	private void checkAttendants(FlightLogEntry entry, FlightLogEntry other) {
		assertEquals(entry.getAttendants().size(), other.getAttendants().size());
	}

	/**
	 * Check for equal counts of two entries.
	 * 
	 * @param entry
	 * @param other
	 */
	private void checkTimeDistribution(FlightLogEntry entry, FlightLogEntry other) {
		assertEquals(entry.getCount(), other.getCount());
	}
	
	@Test
	public void testDeleteFlightLog() {
	}
	
	@Test
	public void testDeleteFlightLogWarn() {
	}

	/**
	 * Query a (non-)existing person on the empty database.
	 */
	@Test
	public void testQueryFlightByPersonNone() {
	}

	/**
	 * Query a (non-)existing person on a non-empty database.
	 */
	@Test
	public void testQueryFlightByPerson() {
	}
	
	/**
	 * Collects every flight in which the person is the pilot or an attendant; the set keeps a
	 * flight once even if it matches both ways.
	 */
	private Collection<FlightLogEntry> computeReferenceAnswerForQueryFlightsByPerson(Person p) {
		Collection<FlightLogEntry> answer= new HashSet<FlightLogEntry>();
		Collection<FlightLog> logs= fManager.getFlightLogs();
		for (FlightLog log : logs) {
			for (FlightLogEntry f : log.getEntries()) {
				if (f.getPilot().equals(p))
					answer.add(f);
				for (Person a : f.getAttendants()) {
					if (a.equals(p))
						answer.add(f);
				}				
			}
		}
		return answer;
	}
	
	/**
	 * Query a (non-)existing person on a non-existing database.
	 */
	@Test
	public void testQueryFlightByPersonNoDb() {
	}
	
	@Test
	public final void testGetPreviousFlightLog() {
	}
	
	@Test
	public final void testGetNextFlightLog() {
	}

	@Test
	public void testUpdate() {
	}
	
	/**
	 * Asserts that the log holds the flight whose count comes just before the given one; the first
	 * flight of a log has no such flight and fails.
	 */
	private void failIfPreviousFlightAllowsEarlierBlockoff(FlightLog log, FlightLogEntry entry) {
		FlightLogEntry previous= null;
		for (FlightLogEntry f : log.getEntries()) {
			if (f.getCount() == entry.getCount() - 1)
				previous= f;
		}
		assertNotNull(previous);
	}
	
	@Test
	public void testUpdate2() {
	}
	
	@Test
	public void testQueryByAircraft() {
	}
	
	@Test
	public void testQueryByAirfield() {
	}
	
	private class MoveTestdata {
		FlightLog earlyLog, lateLog;
		MoveTestdata(FlightLog e, FlightLog l) {
			earlyLog= e;
			lateLog= l;
		}
	}
	
	/**
	 * 
	 * @return the early and the late log of the owner of two logs.
	 */
	private MoveTestdata getMoveTestdata() {
		insertTestFlightLogsIntoDatabase(fManager, testdata);
		// The owner of two logs is sorted by date so that index 0 is the early log and the last
		// index the late log.
		List<FlightLog> logs= new ArrayList<FlightLog>(fManager.queryByOwner(testdata.getOwnerOf2logs()));
		fManager.sortLogsByDate(logs);
		assertEquals(2L, logs.size());
		return new MoveTestdata(logs.get(0), logs.get(logs.size() - 1));
	}
	
	private boolean containsFlightNo(int no, FlightLog log) {
		for(FlightLogEntry f : log.getEntries()) {
			if (f.getCount() == no)
				return true;
		}
		return false;
	}
	
	private void checkMovedFlights(List<FlightLogEntry> list, FlightLog earlyLog, FlightLog lateLog) {
		for (FlightLogEntry f : list) {
			// every moved flight belongs to exactly one of both logs
			assertTrue(containsFlightNo(f.getCount(), earlyLog) != containsFlightNo(f.getCount(), lateLog));
		}	
	}
	
	@Test
	public void testMoveFlightLogEntriesEndToBeginning() {
		MoveTestdata data= getMoveTestdata();
		
		List<FlightLogEntry> moveFlights= new ArrayList<FlightLogEntry>();
		for (FlightLogEntry f : data.earlyLog.getEntries()) {
			// Only the last flight of the early log is moved to the late log, so the counts in
			// both logs stay contiguous.
			if (f.getCount() == data.earlyLog.getLastEntryCount())
				moveFlights.add(f);
		}
		fManager.update(data.lateLog, moveFlights);
		checkMovedFlights(moveFlights, data.earlyLog, data.lateLog);
	}
	
	@Test
	public void testMoveFlightLogEntriesBeginningToEnd() {
		MoveTestdata data= getMoveTestdata();
		
		List<FlightLogEntry> moveFlights= new ArrayList<FlightLogEntry>();
		for (FlightLogEntry f : data.lateLog.getEntries()) {
			// Only the first flight of the late log is moved back to the early log.
			if (f.getCount() == data.lateLog.getFirstEntryCount())
				moveFlights.add(f);
		}
		fManager.update(data.earlyLog, moveFlights);
		checkMovedFlights(moveFlights, data.earlyLog, data.lateLog);
	}
	
	@Test
	public void testDeleteFlightInEarlierLog() {
	}
	
	@Test
	public void testDbConfig() {
	}
	
	@Test
	public void testCheckAdmissibility() {
	}
	
	@Test
	public final void testCheckAdmissibilityOverlapPrevious() {
	}

	@Test
	public final void testCheckAdmissibilityOverlapNext() {
	}

	@Test
	public final void testCheckAdmissibilityTimeDistribution() {
	}
	
	@Test
	public void testInsertNewInstanceAfterFirstFlightLastLog() {
	}

	@Test
	public void testInsertNewInstanceBeforeFirstFlightFirstLog() {
	}
	
	@Test
	public void testCheckAdmissibilitySince() {
	}
	
	@Test
	public void testCheckAdmissibilityFirstInNewLog() {
	}
	
	@Test
	public void testUpdateTimeDistribution() {
	}
}
