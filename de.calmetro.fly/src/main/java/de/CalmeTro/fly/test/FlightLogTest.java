/*
 * Every constructor and method in this file throws a java.lang.Error as soon as it is called, each
 * with its own fixed message string, so none of them returns normally or reaches any FlightLog,
 * FlightLogEntry or Person code. Because the public constructor throws, no FlightLogTest instance
 * can be created, and the instance methods cannot be reached through one. The fields of the outer
 * class and of the nested holder are declared but never assigned, since no code path gets past a
 * throw. The static suite() method can be called without an instance, but it also throws at once.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Test;

/**
 * None of this class's members returns normally, so a caller must expect a java.lang.Error from
 * the constructor, from suite(), and from every method.
 */
public class FlightLogTest {
	
	/**
	 * This is a non-static inner class, so creating one needs an enclosing FlightLogTest instance,
	 * and that instance cannot exist because the outer constructor throws. Its own constructor
	 * throws as well, so its four fields always keep their default null values.
	 */
	private class DeleteHelperTestdata {
		FlightLog earlyLog;
		FlightLog lateLog;
		FlightLogStatistics lateStats;
		Person owner;

		/**
		 * This throws a java.lang.Error before any field is set, so new DeleteHelperTestdata()
		 * never completes.
		 */
		DeleteHelperTestdata() {
			throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method setUp() of type FlightLogTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest.DeleteHelperTestdata\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest.DeleteHelperTestdata\n\tThe method assertEquals(Person, Person) is undefined for the type FlightLogTest.DeleteHelperTestdata\n\tThe method assertNotNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
		}
	}

	/**
	 * The constructor throws before it returns, so this field and the next two are never assigned
	 * and stay null for their whole, unreachable lifetime.
	 */
	private FlightLogTestdata flData;
	private FlightLog log;
	private Calendar cal;
	
	
	/**
	 * The String parameter is never read, because the body's first and only statement throws a
	 * java.lang.Error. Any code that builds this class by reflection or with new gets that Error
	 * instead of an object.
	 */
	public FlightLogTest(String name) {
		throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method setUp() of type FlightLogTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest.DeleteHelperTestdata\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest.DeleteHelperTestdata\n\tThe method assertEquals(Person, Person) is undefined for the type FlightLogTest.DeleteHelperTestdata\n\tThe method assertNotNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n\tThe method assertNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	/**
	 * Because this method is static, it is the one entry point that needs no instance. It still
	 * throws a java.lang.Error, so it never returns a junit.framework.Test to its caller.
	 */
	public static Test suite() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}

	/**
	 * The method declares the checked Exception but throws java.lang.Error, which is unchecked. A
	 * caller that catches only Exception will not stop what this method throws.
	 */
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method setUp() of type FlightLogTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n");
	}
	
	/**
	 * The int argument is never used, and the method throws before it can return a Date. Any
	 * caller gets the Error in place of a value.
	 */
	private Date getDate(int offset) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This method and every later method declared public final throw a java.lang.Error right away.
	 * The final modifier only stops a subclass from overriding them, and a subclass could not be
	 * built anyway, because any subclass constructor must run the throwing constructor.
	 */
	public final void testGetLastEntry() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	public final void testGetLastEntryEmptyLog() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNull(FlightLogEntry) is undefined for the type FlightLogTest\n");
	}

	
	public final void testGetEntryEmpty() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNull(FlightLogEntry) is undefined for the type FlightLogTest\n");
	}
	
	
	public final void testGetEntryFirst() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	public final void testGetEntryLast() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}
	
	/**
	 * This is a private no-argument helper, and it throws before doing any work. A test that calls
	 * it would end at this Error.
	 */
	private void checkNumbering() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
	}
	
	/**
	 * This method is public but not final, unlike the get-entry tests above it. It behaves the
	 * same way, throwing a java.lang.Error with its own message at once.
	 */
	public void testRemoveFlightLast() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}
	
	public void testRemoveFlightFirst() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}
	
	public void testRemoveFlightMiddle() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
	}
	
	public void testGetUntilEmpty() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}
	
	public void testSinceUntilUpdate() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertNull(Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}
	
    /**
     * The statistics methods from here to testCarryOverFromLatestLog use four-space indentation
     * instead of tabs. Each of them also throws a java.lang.Error as its only statement.
     */
    public void testStatisticsGettersEmpty() {
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
    }

    public void testStatisticsGettersAndCarryOverEmpty() {
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
    }

    public void testStatisticsGettersNonEmpty() {
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
    }
    
    public void testStatisticsAddRemove() {
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
    }

    public void testStatisticsCarryOverNonEmpty() {
        throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
    }

    public void testCarryOverFromLatestLog() {
        throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
    }
	
	public final void testGetPreviousFlightFirst() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}
	
	public final void testGetPreviousFlight() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
	}
	
	public final void testGetPreviousFlightLast() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
	}
	
	public final void testGetNextFlightFirst() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
	}
	
	public final void testGetNextFlight() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
	}
	
	public final void testGetNextFlightLast() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	/**
	 * The methods named for a delete helper, this one and the three after it, throw a
	 * java.lang.Error right away. No helper object is ever built, so the DeleteHelperTestdata
	 * holder is never filled.
	 */
	public final void testFlightLogEntryDeleteHelperConstructor() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNotNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n");
	}

	public final void testFlightLogEntryDeleteHelperConstructorException1() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n");
	}

	public final void testFlightLogEntryDeleteHelperConstructorException2() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertNull(FlightLogEntryDeleteHelper) is undefined for the type FlightLogTest\n");
	}

	public final void testFlightLogEntryDeleteHelper() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n\tThe method assertEquals(int, int) is undefined for the type FlightLogTest\n");
	}

	/**
	 * The method throws before it can return, so it never yields a List of FlightLog. Callers such
	 * as getLastLog never receive a list from it.
	 */
	private List<FlightLog> getLogs() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The list argument is never read, even a null or empty one, because the body throws first. No
	 * FlightLog is ever returned.
	 */
	private FlightLog getLastLog(List<FlightLog> list) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public final void testIndexOfInsertPositionEmptyLog() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionAtTheEnd() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionBeforeLastFlight() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionAfterFirstFlightLastLog() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionBeforeFirstFlightLastLog() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionBeforeFirstFlightFirstLog() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionGeneric() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionOverlapPrevious() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionOverlapNext() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionOverlapBoth() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionFirstFlightOverlapNext() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	public final void testIndexOfInsertPositionLastFlightOverlapPrevious() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	/**
	 * Neither the entry nor the list argument is read before the throw, so passing null for either
	 * has no separate effect. The call always ends in the same java.lang.Error.
	 */
	private void insertAndVerify(FlightLogEntry entry, List<FlightLog> list) {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	/**
	 * This method and the next three throw a java.lang.Error whose message carries no detail after
	 * its heading line. They end the same way as the methods whose messages list several names.
	 */
	public void testFlightLogEntryInserterEnd() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testFlightLogEntryInserterBeginning() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testFlightLogEntryInserterBeforeFirstFlightLastLog() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testFlightLogEntryInserterGeneric() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * The method names from here to the end of the class spell Earlist as shown. Each of these
	 * methods throws a java.lang.Error at once, so none of the FlightLog or FlightLogEntry
	 * comparisons they are named for ever runs.
	 */
	public void testFindEarlistAndLatestLogOutOfRangeEarlier() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public void testFindEarlistAndLatestLogOutOfRangeLater() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLog, FlightLog) is undefined for the type FlightLogTest\n");
	}

	public void testFindEarlistLogOverlappingLogsEarlier() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}

	public void testFindEarlistFlightOutOfRangeEarlier() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n");
	}

	public void testFindEarlistFlightOutOfRangeLater() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n");
	}

	public void testFindEarlistFlightOverlappingLogsEarlier() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}

	/**
	 * The name contains Twith as written. Like its neighbours, this method throws at once and
	 * never checks any two flights that share a date.
	 */
	public void testFindEarlistFlightTwithFlightsSameDate() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

	public void testFindLatestLogOverlappingLogsEarlier() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}

	public void testFindLatestFlightOutOfRangeEarlier() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n");
	}

	public void testFindLatestFlightOutOfRangeLater() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(FlightLogEntry, FlightLogEntry) is undefined for the type FlightLogTest\n");
	}

	public void testFindLatestFlightOverlappingLogsEarlier() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Date, Date) is undefined for the type FlightLogTest\n");
	}

	/**
	 * This is the last method in the class, and like every member above it, it ends by throwing a
	 * java.lang.Error.
	 */
	public void testFindLatestFlightTwithFlightsSameDate() {
		throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type FlightLogTest\n");
	}

}
