package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Testdata generator of violations of the minimum safe altitude.
 */
public class MinimumSafeAltitudeViolationTestData {

/**
 * Built eagerly when the class loads, so the flight log test data must be ready by then.
 */
private static MinimumSafeAltitudeViolationTestData instance =
	new MinimumSafeAltitudeViolationTestData();

/**
 * The minimum safe violations.
 */	
private final List<MinimumSafeAltitudeViolation> msav
	= new ArrayList<MinimumSafeAltitudeViolation>();

/**
 * Return the singleton instance created out of the default data set.
 * @return The singleton instance. 
 */
public static MinimumSafeAltitudeViolationTestData getDefault() {
	// Returns the current instance. After reInitialize, callers holding an older reference still
	// see the older data.
	return instance;
	}

/**
 * Reinitialize the data.
 */
public static void reInitialize() {
	// Replaces the instance with one built from whatever FlightLogTestdata.getDefault() returns
	// now. Lists already handed out by getViolations keep viewing the old data.
	instance = new MinimumSafeAltitudeViolationTestData();
	}

/**
 * The constructor generating the data.
 */
private MinimumSafeAltitudeViolationTestData() {
	initialize();
	}

/**
 * @param t1 First time
 * @param t2 Upper time
 * @return Any (fixed - the middle) time in between.
 */
private Time getTimeBetween(Time t1, Time t2) {
 // Midpoint of the two times. With take-off at 10:00 and landing at 11:30 the difference is 5400
 // s, half is 2700 s, and the result is 10:45.
 final Time d = t2.difference(t1);
 // Integer division drops an odd second, so a 61 s span gives a 30 s offset.
 final Time halfD = Time.FromSeconds(d.asSeconds()/2);
 return t1.add(halfD);
 }

private void initialize() {
	FlightLogTestdata logTestData = FlightLogTestdata.getDefault();
	Person p = logTestData.getOwnerOf2logs();
	// Find a log which is not owned by the owner of the two logs...
	Iterator<FlightLog> ls = logTestData.getLogs().iterator();
	// Throws NoSuchElementException if there are no logs, or if every log belongs to p.
	FlightLog log = ls.next();
	while (log.getOwner().equals(p)) log = ls.next();
	
	// Entries are taken in the order this iterator gives them.
	Iterator<FlightLogEntry> flights = log.getEntries().iterator();
 // The loop starts at 1 and stops before min(6, size), so it makes one violation fewer than the
 // entry count and never more than 5. With 3 entries it makes 2; with 0 or 1 entries it makes
 // none. The labels run from loc-1 up to loc-5.
 for (int i=1; i<Math.min(6, log.getEntries().size()); i++) {
 	// There is always an entry here, because the loop runs fewer times than the list has entries.
 	FlightLogEntry f = flights.next();
 	MinimumSafeAltitudeViolation m = new MinimumSafeAltitudeViolation(
 		f, getTimeBetween(f.getTakeOffTime(),f.getLandingTime()), "loc-"+i);
 	// The list order follows the entry order, and each violation carries the label of its loop
 	// index.
 	msav.add(m);
 	}
	}

/**
 * Return the violations.
 * @return The access to the violations - they can not be modified in any way.
 */
public List<MinimumSafeAltitudeViolation> getViolations() {
	// A read-only view, so callers cannot add or remove violations. It is not a copy and would
	// show any later change to msav.
	return Collections.unmodifiableList(msav);
	}

}
