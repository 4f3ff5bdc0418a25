package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Interesting aircraft data for testcases.
 * 
 * Access only via <code>getDefault()</code>,
 * which creates a default instance.
 * By re-initializing aircraft concurrent usage
 * in different test methods and cases can be avoided.
 * Each test method can use its own instance.
* 
 */
public final class AircraftTestdata {

	/**
	 * Holds the seven planes added in initialize; never emptied, so someAircraft always has a
	 * choice.
	 */
	private final List<Aircraft>planes = new ArrayList<Aircraft>();
	private final Random random;

	/**
	 * Created during class initialization; reInitialize swaps it for a fresh object so one test's
	 * changes do not reach the next.
	 */
	private static AircraftTestdata instance = new AircraftTestdata();

	/**
	 * Get the default instance of testcases aircraft.
	 */
	public static AircraftTestdata getDefault() {
		return instance;
	}
	
	/**
	 * Re-initialize aircraft for next testcase.
	 */
	public static void reInitialize() {
		// Callers that kept the old instance still see the old planes; they must call getDefault
		// again.
		instance = new AircraftTestdata();
	}
	
	private AircraftTestdata() {
		random = new Random();
		initialize();
	}
	

	/**
	 * Set up all planes.
	 */
	private void initialize() {
		/*
		 * Create some test-aircraft ...
		 */
		planes.add(AircraftFactory.createDA20("D-EDDF"));
		// Two DA20s, three C150s and two C172s give several planes of the same type with different
		// registrations.
		planes.add(AircraftFactory.createDA20("D-EXDA"));
		
		planes.add(AircraftFactory.createC150("D-ECBS"));
		planes.add(AircraftFactory.createC150("D-EGCB"));
		planes.add(AircraftFactory.createC150("D-EGKY"));
		
		planes.add(AircraftFactory.createC172("D-EDRP"));
		planes.add(AircraftFactory.createC172("D-EENR"));
		
	}

	/**
	 * Get all interesting planes for testcases.
	 */
	public Set<Aircraft> getPlanes() {
		// Returns a copy so callers may change the set without altering the internal list;
		// duplicates collapse by Aircraft equality.
		return new HashSet<Aircraft>(planes);
	}

	/**
	 * Get random aircraft out of testcase data.
	 */
	public Aircraft someAircraft() {
		final int n = planes.size();
		// nextInt(n) gives 0 to n-1, here 0 to 6; it would throw if the list were empty.
		int i = random.nextInt(n);
		return planes.get(i);
	}
	
}
