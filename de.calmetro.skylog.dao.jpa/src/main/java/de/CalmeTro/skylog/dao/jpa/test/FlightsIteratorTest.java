/*
 * Tests of FlightsIterator, which yields a person's flights across their logs in count order,
 * optionally limited to an inclusive count range. setUp fills the database with the full test data
 * and picks the owner of two logs as pilot; each test builds its own iterator.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.skylog.dao.FlightsIterator;
import de.CalmeTro.skylog.dao.IFlightLogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FlightsIteratorTest extends EntityManagerTest {

	private IFlightLogManager fManager;

	private PersonTestdata pTestdata;

	private Person pilot;

	/**
	 * Replaced in each test; nothing carries over between tests.
	 */
	private FlightsIterator iterator;

	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
		FlightLogTestdata.reInitialize();
		FlightLogTestdata testdata = FlightLogTestdata.getDefault();
		fManager = dm.getFlightLogManager();
		pTestdata = PersonTestdata.getDefault();
		pilot = testdata.getOwnerOf2logs();
		openDatabase();
		insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
		insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
		insertTestPersonsIntoDatabase(dm.getPersonManager(), PersonTestdata.getDefault());
		insertTestFlightLogsIntoDatabase(fManager, testdata);
	}

	@Override
	@After
	public void tearDown() throws Exception {
		super.tearDown();
	}

	@Test
	public void testHasNextNoLogs() {
		// A non-pilot owns no logs, so the iterator is empty from the start and next() must throw
		// NoSuchElementException.
		Person p= pTestdata.someNonPilot();
		iterator= new FlightsIterator(p, fManager);
		assertTrue(!iterator.hasNext());
		boolean exc= false;
		try {
			iterator.next();
		} catch (NoSuchElementException e) {
			exc= true;
		}
		assertTrue(exc);
	}
	
	@Test
	public void testHasNext() {
		iterator= new FlightsIterator(pilot, fManager);
		assertTrue(iterator.hasNext());
		// Without a range, iteration starts at the pilot's first flight, which the test data
		// numbers 1.
		assertEquals(1, iterator.next().getCount());
	}
	
	@Test
	public void testHasNextFirstFlightTooHigh() {
		// Range 100000 to 100001 lies above every stored count, so there is nothing to return.
		iterator= new FlightsIterator(pilot, 100000, 100001, fManager);
		assertTrue(!iterator.hasNext());
		boolean exc= false;
		try {
			iterator.next();
		} catch (NoSuchElementException e) {
			exc= true;
		}
		assertTrue(exc);
	}
	
	@Test
	public void testHasNextFirstFlightTooHighEmptyLastLog() {
		// Skipping towards a range above every stored count runs into an empty latest log.
		FlightLog emptyLog= new FlightLog(pilot, "empty");
		emptyLog.setSince(new Date());
		// The empty log has since set to now and starts at count 1000, so it becomes the pilot's
		// latest log while holding no flights.
		emptyLog.setFirstEntryCount(1000);
		assertTrue(!fManager.registerNewInstance(emptyLog).hasErrors());
		iterator= new FlightsIterator(pilot, 100000, 100001, fManager);
		assertTrue(!iterator.hasNext());
	}
	
	@Test
	public void testHasNextLastFlightTooLow() {
		// Range 0 to 0 lies below the first count, 1, so there is nothing to return.
		iterator= new FlightsIterator(pilot, 0, 0, fManager);
		assertTrue(!iterator.hasNext());
		boolean exc= false;
		try {
			iterator.next();
		} catch (NoSuchElementException e) {
			exc= true;
		}
		assertTrue(exc);
	}

	@Test
	public void testNextNoRange() {
		iterator= new FlightsIterator(pilot, fManager);
		int min= -1;
		int max= -1;
		// The first value comes from next(), so this assumes the pilot has at least one flight.
		// The rest of the loop keeps the last count seen.
		min= iterator.next().getCount();
		while (iterator.hasNext()) {
			max= iterator.next().getCount();
		}
		List<FlightLog> logs= new ArrayList<FlightLog>(fManager.queryByOwner(pilot));
		fManager.sortLogsByDate(logs);
		// The full walk must start at the earliest log's first count and end at the latest log's
		// last count.
		assertEquals(logs.get(0).getFirstEntryCount(), min);
		assertEquals(logs.get(logs.size() - 1).getLastEntryCount(), max);
	}
	
	@Test
	public void testNextRange() {
		iterator= new FlightsIterator(pilot, 12, 27, fManager);
		int min= -1;
		int max= -1;
		min= iterator.next().getCount();
		while (iterator.hasNext()) {
			max= iterator.next().getCount();
		}
		// Both ends are inclusive: the first flight returned has count 12 and the last has count
		// 27.
		assertEquals(12, min);
		assertEquals(27, max);
	}
}
