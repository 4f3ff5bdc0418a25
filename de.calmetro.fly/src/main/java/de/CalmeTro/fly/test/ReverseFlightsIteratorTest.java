/*
 * Checks that ReverseFlightsIterator walks a list of FlightLog entries from the last one to the
 * first. Before each test, setUp builds a fresh iterator over the logs from FlightLogTestdata.
 * Both tests in the suite consume that iterator fully, so they can't share one instance.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.ReverseFlightsIterator;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ReverseFlightsIteratorTest extends TestCase {
	
	private ReverseFlightsIterator iterator;
	private FlightLogTestdata flData;
	
	public ReverseFlightsIteratorTest(String name) {
		super(name);
	}
	
	public static Test suite(){
		TestSuite s = new TestSuite();
		s.addTest(new ReverseFlightsIteratorTest("testHasNext"));
		s.addTest(new ReverseFlightsIteratorTest("testNext"));
		
		return s;
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		this.flData = FlightLogTestdata.getTestData();
		// Built from the same flData that getLogs reads, so testNext can compare the iterator's
		// output by index against that list.
		this.iterator = new ReverseFlightsIterator(flData.getFlightLogs());
	}

	private List<FlightLog> getLogs() {
		return flData.getFlightLogs();
	}

	public void testHasNextNoLogs() {
		List<FlightLog> newlist = new LinkedList<FlightLog>();
		ReverseFlightsIterator it = new ReverseFlightsIterator(newlist);
		
		// On an empty list, hasNext must stay false when it is asked again, so calling it must not
		// change the iterator's state.
		assertTrue(!it.hasNext());
		assertTrue(!it.hasNext());	// just for sure double check
	}

	
	public void testHasNext() {
		final List<FlightLog> fll = getLogs();
		int i = 0;

		assertTrue(iterator.hasNext());
		
		while(iterator.hasNext()){
			iterator.next();
			i++;
		}
		// The count must equal the list size, which means no log is skipped or returned twice.
		assertEquals(fll.size(), i);
	}

	
	public void testNext() {
		final List<FlightLog> fll = getLogs();
		int i = 0;
		
		// the iterator delivers the logs from last to first
		while(iterator.hasNext()){
			// With i counting calls to next, the i-th log returned must match element size - i - 1
			// by getNr; for a list of 3, the calls return indices 2, 1 and 0.
			assertEquals(fll.get(fll.size() - i - 1).getNr(), iterator.next().getNr());
			i++;
		}
		assertEquals(fll.size(), i);
	}

}
