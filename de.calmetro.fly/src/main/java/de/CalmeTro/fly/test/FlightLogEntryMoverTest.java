/*
 * JUnit 3 tests for FlightLogEntryMover, which moves a run of consecutively numbered flights
 * between two logs of the same owner. setUp builds an early and a late sample log, where the late
 * log's flight numbers continue the early log's, and snapshots each log's statistics before any
 * test changes them. The tests cover three things: createFor refusing unsuitable log pairs, the
 * static precondition check and the error code it returns for each kind of bad selection, and the
 * two move directions. The helper checkMovement verifies statistics and flight numbers after a
 * move.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class FlightLogEntryMoverTest extends TestCase
{
	private static final String AN_EMPTY_LOG = "an empty log";
	/**
	 * Source of the sample logs; setUp replaces it before every test.
	 */
	private FlightLogTestdata flData;
	private FlightLog earlyLog;
	private FlightLog lateLog;
	/**
	 * Statistics of the untouched logs, taken in setUp before any move; checkMovementStatistics
	 * expects the destination's all-time statistics to still equal the snapshot of that same log.
	 */
	private FlightLogStatistics earlyStats;
	private FlightLogStatistics lateStats;

	public FlightLogEntryMoverTest (String name)
	{
		super (name);
	}

	/**
	 * Returns the tests of this test case.
	 */
	public static Test suite()
	{
		return new TestSuite (FlightLogEntryMoverTest.class);
	}

	/**
	 * JUnit runs this before every test method, so each test starts from freshly built logs and
	 * fresh snapshots, no matter what an earlier test moved.
	 */
	@Override protected void setUp() throws Exception
	{
		super.setUp();
		flData = new FlightLogTestdata();
		earlyLog = flData.createSamplePerson0510FlightLog();
		lateLog = flData.createSamplePerson0610FlightLog();
		// the late log continues the flight numbers of the early log of the same owner
		assertEquals (earlyLog.getFlights().get (earlyLog.getNumberOfFlights() - 1).getFlightNo() + 1, lateLog.getFlights().get (0).getFlightNo());
		// The move checks later assume the destination numbering has no gaps, so the starting data
		// must already satisfy that.
		assertTrue (lateLog.isHistoryOfFlightNumbersConsecutivelyNumbered());
		assertEquals (earlyLog.getOwner(), lateLog.getOwner());
		// The snapshots must come after the logs are built and before any test moves flights, or
		// the statistics comparisons would compare a changed log with itself.
		earlyStats = new FlightLogStatistics (earlyLog);
		lateStats = new FlightLogStatistics (lateLog);
	}


	// ---- Tests for one-time properties of FlightLogEntryMover ---- //

	public void testConstructorDifferentOwner()
	{
		FlightLog flishedFlights = flData.createSamplePerson0510FlightLog();
		// Same sample flights under a different owner name, so only the owner differs from the
		// first log.
		FlightLog ninaFlights = flData.createSamplePerson0510FlightLog ("Jane Example");
		final boolean successful = !FlightLogEntryMover.isSourceAndDestinationTheSame (flishedFlights, ninaFlights);
		assertTrue (successful);
		// The test expects createFor to refuse logs of different owners by returning null instead
		// of throwing.
		final FlightLogEntryMover noMover = FlightLogEntryMover.createFor (flishedFlights, ninaFlights);
		assertTrue (successful);
		assertNull (noMover);
	}

	public void testConstructorDistributedFlights()
	{
		FlightLog flishedFlights = flData.createSamplePerson0510FlightLog("Elvis");
		final List<FlightLogEntry> flights = flishedFlights.getFlights();
		// The guard avoids an IndexOutOfBoundsException when the sample has two flights or fewer.
		if (flights.size() > 2)
		{
			flights.remove (2);
		}
		// Source and destination are the same object here, and for that case the test expects
		// createFor to return null.
		final FlightLogEntryMover noMover = FlightLogEntryMover.createFor (flishedFlights, flishedFlights);
		assertTrue (FlightLogEntryMover.isSourceAndDestinationTheSame (flishedFlights, flishedFlights));
		assertNull (noMover);

	}

	public void testConstructor()
	{
		final FlightLogEntryMover mover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertNotNull (mover);
	}


	// ---- Tests invocation of FlightLogEntryMover.checkPreconditionMoveFlights() ---- //

	public void testCheckPreconditionMoveFromBeginningToEndFlightsEmpy()
	{
		final List<FlightLogEntry> emptyList = new ArrayList<FlightLogEntry>();
		// An empty selection must be rejected; the test accepts any code other than EVERYTHING_OK.
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (true, earlyLog, lateLog, emptyList) != FlightLog.EVERYTHING_OK);
	}

	/**
	 * Takes the fourth flight out of the log's list to leave a gap in the numbers, e.g. flights
	 * 1..6 become 1,2,3,5,6. The log needs at least four flights or get(3) throws.
	 */
	private List<FlightLogEntry> getNotConsecutivelyNumberedFlights (FlightLog flishedFlights)
	{
		final List<FlightLogEntry> flights = flishedFlights.getFlights();
		FlightLogEntry flightToBeRemoved = flights.get (3);
		// Loops until no occurrence of the entry is left, so a duplicate entry cannot close the
		// gap again.
		for (; flights.contains (flightToBeRemoved);)
		{
			flights.remove (flightToBeRemoved);
		}
		return flights;
	}

	/**
	 * With 6 flights this returns indices 1..4, i.e. four entries. Copying the subList into a new
	 * ArrayList lets callers add to the result without touching the log's list.
	 */
	private List<FlightLogEntry> getMiddleFlights (FlightLog flishedFlights)
	{
		// all flights except the first and the last one
		final List<FlightLogEntry> flights = new ArrayList<FlightLogEntry> (flishedFlights.getFlights().subList (1, flishedFlights.getNumberOfFlights() - 1));
		// Requires the log to hold more than four flights; the second assertion holds by
		// construction of subList(1, n-1).
		assertTrue (flights.size() > 2);
		assertTrue (flights.size() <= flishedFlights.getFlights().size() - 2);
		return flights;
	}

	public void testCheckPreconditionMoveFromBeginningToEndNotNumberedConsequtively()
	{
		final List<FlightLogEntry> flights = getNotConsecutivelyNumberedFlights (earlyLog);
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (true, earlyLog, lateLog, flights) == FlightLogEntryMover.ERROR_FLIGHTS_NOT_CONSECUTIVELY_NUMBERED);
	}

	public void testCheckPreconditionMoveFromBeginningToEndNotFromBeginning()
	{
		final List<FlightLogEntry> flights = getMiddleFlights (earlyLog);
		// The middle run lacks the first flight, so a beginning-to-end check (true) must answer
		// NOT_FROM_BEGINNING.
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (true, earlyLog, lateLog, flights) == FlightLogEntryMover.ERROR_FLIGHTS_NOT_FROM_BEGINNING);
	}

	public void testCheckPreconditionMoveFromBeginningToEndFlightsEarlier()
	{
		final List<FlightLogEntry> flights = earlyLog.getFlights();
		// Moving the flights first makes the same entries collide with the destination's numbers,
		// and the check is expected to report them as earlier than the existing ones.
		earlyLog.moveFlightsTo (flights, lateLog);
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (true, earlyLog, lateLog, flights) == FlightLogEntryMover.ERROR_FLIGHTS_EARLIER_THAN_EXITING);
	}

	public void testCheckPreconditionMoveFromBeginningToEnd()
	{
		final List<FlightLogEntry> flights = earlyLog.getFlights();
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (true, earlyLog, lateLog, flights) == FlightLog.EVERYTHING_OK);
	}

	public void testCheckPreconditionMoveFromEndToBeginningFlightsEmpy()
	{
		final List<FlightLogEntry> emptyList = new ArrayList<FlightLogEntry>();
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (false, earlyLog, lateLog, emptyList) != FlightLog.EVERYTHING_OK);
	}

	public void testCheckPreconditionMoveFromEndToBeginningNotNumberedConsequtively()
	{
		final List<FlightLogEntry> flights = getNotConsecutivelyNumberedFlights (earlyLog);
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (false, earlyLog, lateLog, flights) == FlightLogEntryMover.ERROR_FLIGHTS_NOT_CONSECUTIVELY_NUMBERED);
	}

	public void testCheckPreconditionMoveFromEndToBeginningNotFromBeginning()
	{
		final List<FlightLogEntry> flights = getMiddleFlights (earlyLog);
		// The same middle run lacks the last flight too, so the end-to-beginning check (false)
		// must answer NOT_FROM_END.
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (false, earlyLog, lateLog, flights) == FlightLogEntryMover.ERROR_FLIGHTS_NOT_FROM_END);
	}

	public void testCheckPreconditionMoveFromEndToBeginningFlightsLater()
	{
		final List<FlightLogEntry> flights = lateLog.getFlights();
		// Mirror of the earlier case: after the move, the late flights are expected to be rejected
		// as later than the existing ones.
		lateLog.moveFlightsTo (flights, earlyLog);
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (false, earlyLog, lateLog, flights) == FlightLogEntryMover.ERROR_FLIGHTS_LATER_THAN_EXITING);
	}

	public void testCheckPreconditionMoveFromEndToBeginning()
	{
		final List<FlightLogEntry> flights = lateLog.getFlights();
		assertTrue (FlightLogEntryMover.checkPreconditionMoveFlights (false, earlyLog, lateLog, flights) == FlightLog.EVERYTHING_OK);
	}

	public void testMoveFromBeginningToEndPreconditions()
	{
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		// The check is expected to pass for both argument orders of createFor, not only
		// early-to-late.
		assertTrue (earlyLatestMover.checkPreconditionMoveFromBeginningToEnd() == FlightLog.EVERYTHING_OK);
		final FlightLogEntryMover latestEarlyMover = FlightLogEntryMover.createFor (lateLog, earlyLog);
		assertTrue (latestEarlyMover.checkPreconditionMoveFromBeginningToEnd() == FlightLog.EVERYTHING_OK);
	}

	/**
	 * Linear scan of the log's flights; false for an empty log.
	 */
	private boolean containsFlightNo (int flightNo, FlightLog flishedFlights)
	{
		final List<FlightLogEntry> flights = flishedFlights.getFlights();
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();)
		{
			FlightLogEntry flight = iterator.next();
			if (flightNo == flight.getFlightNo())
				return true;
		}
		return false;
	}

	/**
	 * Statistics are checked first, then flight numbers; allFlights says whether the source must
	 * have been emptied.
	 */
	private void checkMovement(FlightLog source, FlightLog dest, List<FlightLogEntry> flightsToBeMoved, boolean allFlights)
	{
		checkMovementStatistics (allFlights, source, dest);
		checkMovementFlights (source, dest, flightsToBeMoved, allFlights);
	}

	private void checkMovementStatistics(boolean allFlights,
			FlightLog source, FlightLog dest) {
		// Picks the snapshot that belongs to the destination log itself, since setUp snapshots
		// only lateLog and earlyLog.
		assertEquals (dest.getAlltimeStatistics(), dest == lateLog ? lateStats : earlyStats);
		if (allFlights)
		{
			// Only a full move must leave the source's all-time statistics empty; partial moves
			// skip this.
			assertTrue (source.getAlltimeStatistics().isEmpty());
		}
		assertTrue (dest.containsLogFor (source.getOwner()));
	}

	private void checkMovementFlights(FlightLog source, FlightLog dest,
			List<FlightLogEntry> flightsToBeMoved, boolean allFlights) {
		final int numberOfFlightsToMove = flightsToBeMoved.size();
		// Example: moving flights numbered 3 to 7 gives first 3 and last 7, so the final assertion
		// demands 7 - 3 + 1 = 5 entries. That holds only when the moved list is a gapless run.
		final int oneBasedNumberOfFirstFlightToBeMoved = flightsToBeMoved.get (0).getFlightNo();
		final int oneBasedNumberOfLastFlightToBeMoved = flightsToBeMoved.get (numberOfFlightsToMove - 1).getFlightNo();
		assertTrue (dest.isHistoryOfFlightNumbersConsecutivelyNumbered());
		// Each moved entry must point back to its new log, checked here through the first entry.
		assertEquals (dest, flightsToBeMoved.get (0).getFlightLog());
		assertTrue (containsFlightNo (oneBasedNumberOfFirstFlightToBeMoved, dest) && containsFlightNo (oneBasedNumberOfLastFlightToBeMoved, dest));
		assertEquals (numberOfFlightsToMove,
				oneBasedNumberOfLastFlightToBeMoved - oneBasedNumberOfFirstFlightToBeMoved + 1);
	}

	public void testMoveFromBeginningToEnd1()
	{
		final List<FlightLogEntry> flightsToBeMoved = earlyLog.getFlights();
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertTrue (earlyLatestMover.moveFlightsFromBeginningToEnd (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		checkMovement (earlyLog, lateLog, flightsToBeMoved, true);
	}

	public void testMoveFromBeginningToEnd2()
	{
		final List<FlightLogEntry> flightsToBeMoved = getMiddleFlights (earlyLog);
		// Putting the first flight in front of the middle run makes a run from the start, e.g.
		// flights at indices 0..4 of 6, i.e. all but the last.
		flightsToBeMoved.add (0, earlyLog.getFlights().get (0));
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertTrue (earlyLatestMover.moveFlightsFromBeginningToEnd (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		checkMovement (earlyLog, lateLog, flightsToBeMoved, false);
	}

	public void testMoveFromBeginningToEndAll()
	{
		final List<FlightLogEntry> flightsToBeMoved = earlyLog.getFlights();
		final FlightLogEntryMover latestEarlyMover = FlightLogEntryMover.createFor (lateLog, earlyLog);
		// createFor gets the logs in reverse order here, yet checkMovement expects earlyLog as
		// source and lateLog as destination.
		assertTrue (latestEarlyMover.moveFlightsFromBeginningToEnd (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		checkMovement (earlyLog, lateLog, flightsToBeMoved, false);
	}

	public void testMoveFromBeginningToEndEmptyDest()
	{
		final List<FlightLogEntry> flightsToBeMoved = earlyLog.getFlights();
		final FlightLogEntryMover latestEarlyMover = FlightLogEntryMover.createFor (lateLog, earlyLog);
		assertTrue (latestEarlyMover.moveFlightsFromBeginningToEnd (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		checkMovement (earlyLog, lateLog, flightsToBeMoved, false);
	}

	public void testMoveFromBeginningToEndAllToEmptyDest()
	{
		final List<FlightLogEntry> flightsToBeMoved = earlyLog.getFlights();
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertTrue (earlyLatestMover.moveFlightsFromBeginningToEnd (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		checkMovement (earlyLog, lateLog, flightsToBeMoved, true);
	}

	public void testMoveFromEndToBeginningPreconditions()
	{
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertTrue (earlyLatestMover.checkPreconditionMoveFromEndToBeginning() == FlightLog.EVERYTHING_OK);
		final FlightLogEntryMover latestEarlyMover = FlightLogEntryMover.createFor (lateLog, earlyLog);
		assertTrue (latestEarlyMover.checkPreconditionMoveFromEndToBeginning() == FlightLog.EVERYTHING_OK);
	}

	public void testMoveFromEndToBeginning1()
	{
		final List<FlightLogEntry> flightsToBeMoved = lateLog.getFlights();
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertTrue (earlyLatestMover.moveFlightsFromEndToBeginning (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		// allFlights is false, so the late log is not required to be empty afterwards.
		checkMovement (lateLog, earlyLog, flightsToBeMoved, false);
	}

	public void testMoveFromEndToBeginning2()
	{
		final List<FlightLogEntry> flightsToBeMoved = getMiddleFlights (lateLog);
		// As in the beginning-to-end case, this builds all late flights except the last, starting
		// at the first.
		flightsToBeMoved.add (0, lateLog.getFlights().get (0));
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (lateLog, earlyLog);
		assertTrue (earlyLatestMover.moveFlightsFromEndToBeginning (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		checkMovement (lateLog, earlyLog, flightsToBeMoved, false);
	}

	public void testMoveFromEndToBeginningAll()
	{
		final List<FlightLogEntry> flightsToBeMoved = earlyLog.getFlights();
		final FlightLogEntryMover latestEarlyMover = FlightLogEntryMover.createFor (lateLog, earlyLog);
		assertTrue (latestEarlyMover.moveFlightsFromEndToBeginning (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		checkMovement (earlyLog, lateLog, flightsToBeMoved, false);
	}

	public void testMoveFromEndToBeginningEmptyDest()
	{
		final List<FlightLogEntry> flightsToBeMoved = earlyLog.getFlights();
		final FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertTrue (earlyLatestMover.moveFlightsFromEndToBeginning (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		// Instead of checkMovement, only the statistics are checked: the late log must keep its
		// snapshot and the early log must end up empty.
		assertEquals (lateLog.getAlltimeStatistics(), lateStats);
		assertTrue (earlyLog.getAlltimeStatistics().isEmpty());
	}

	public void testMoveFromEndToBeginningAllToEmptyDest()
	{
		final List<FlightLogEntry> flightsToBeMoved = lateLog.getFlights();
		final FlightLogEntryMover latestEarlyMover = FlightLogEntryMover.createFor (lateLog, earlyLog);
		assertTrue (latestEarlyMover.moveFlightsFromEndToBeginning (flightsToBeMoved) == FlightLog.EVERYTHING_OK);
		assertEquals (earlyLog.getAlltimeStatistics(), earlyStats);
		assertTrue (lateLog.getAlltimeStatistics().isEmpty());
	}

	public void testMoveFromEndToBeginningMovedAlready()
	{
		final List<FlightLogEntry> flightsToBeMovedFromEndToBeginning = lateLog.getFlights();
		FlightLogEntryMover earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		assertTrue (earlyLatestMover.moveFlightsFromEndToBeginning (flightsToBeMovedFromEndToBeginning) == FlightLog.EVERYTHING_OK);
		// The number range is read after the first move, so it refers to the numbers the entries
		// carry in the early log.
		final int oneBasedNumberOfFirstFlightToBeMoved = flightsToBeMovedFromEndToBeginning.get (0).getFlightNo();
		final int oneBasedNumberOfLastFlightToBeMoved = flightsToBeMovedFromEndToBeginning.get (flightsToBeMovedFromEndToBeginning.size() - 1).getFlightNo();
		// A second mover is created for the move back, and the late log must again hold exactly as
		// many flights in that number range as were first moved out.
		earlyLatestMover = FlightLogEntryMover.createFor (earlyLog, lateLog);
		List<FlightLogEntry> flightsToBeMovedFromBeginningToEnd = earlyLog.getFlights();
		final int errorNo = earlyLatestMover.moveFlightsFromBeginningToEnd (flightsToBeMovedFromBeginningToEnd);
		assertTrue (errorNo == FlightLog.EVERYTHING_OK);
		assertTrue (lateLog.containsFlightNos (oneBasedNumberOfFirstFlightToBeMoved, oneBasedNumberOfLastFlightToBeMoved).size() == flightsToBeMovedFromEndToBeginning.size());
	}
}
