/*
 * Declares a class holding fields for test data, a Calendar, a source and a target StudentLog with
 * an int size for each, plus setUp and tearDown hooks, private helpers and three public test
 * methods. It extends only Object, so setUp and tearDown override nothing and run only when
 * something calls them explicitly. Every constructor, hook, helper and test throws java.lang.Error
 * as its only statement, so no instance can be completed and none of the instance state is ever
 * filled.
 */
package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;

import java.util.Calendar;
import java.util.List;

import junit.framework.Test;

/**
 * Testet {@link LessonMover}.
 */
public class LessonMoverTest {

	/**
	 * Static final String initialised from a literal, making it a compile-time constant shared by
	 * every use rather than stored per instance.
	 */
	private static final String MOVE = "MOVE";
	/**
	 * Per-instance references; on any new object they start as null, and no statement in this
	 * class assigns them.
	 */
	private StudentLogTestData sTestdata;
	private Calendar cal;
	private StudentLog source;
	private StudentLog target;
	/**
	 * The two int sizes pair with source and target and start at 0 on any new object.
	 */
	private int sourceSize;
	private int targetSize;

	/**
	 * Unlike the evaluator test, this constructor does not throw through a helper: the implicit
	 * call to Object's constructor completes, then the body throws, so the caller never gets a
	 * reference to the object.
	 */
	public LessonMoverTest(String name) {
		throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method setUp() of type LessonMoverTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method tearDown() of type LessonMoverTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertFalse(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertTrue(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertTrue(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertTrue(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n");
	}

	/**
	 * Static, so it is callable without an instance, but it throws on every call and no Test
	 * object reaches the caller.
	 */
	public static Test suite() {
	    throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
	}
	
	/**
	 * Named like the JUnit 3 per-test hook, but because the class extends only Object nothing
	 * calls it implicitly. It declares Exception yet only ever raises an Error.
	 */
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method setUp() of type LessonMoverTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n");
	}

	/**
	 * Same situation as setUp: it is not invoked automatically after a test, and any explicit call
	 * ends with an Error.
	 */
	protected void tearDown() throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method tearDown() of type LessonMoverTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n");
	}
	
	/**
	 * Private helper with no parameters and no result; any caller stops here with an Error before
	 * reaching the lines after the call.
	 */
	private void create2StudentLogs() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Declares a List<Lesson> result for two int bounds but throws before returning, so a caller
	 * never receives a list, not even an empty one, and the bounds are never checked.
	 */
	private List<Lesson> selectMove(int first, int last) {
		throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n");
	}
	
	/**
	 * Throws for every argument, null included, because the throw runs before the parameter is
	 * read.
	 */
	private void checkLessonDateNotDecreasing(StudentLog studentLog) {
		throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertFalse(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n");
	}
	
	/**
	 * Declared to return an int for the given log, but it throws before any count is produced,
	 * whatever log is passed.
	 */
	private int countMoveMarkers(StudentLog log) {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Public test method whose body is only a throw, so no source or target log is created or
	 * compared.
	 */
	public void testMove() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n");
	}
	
	/**
	 * Same single throw; no lesson at any position is selected.
	 */
	public void testMoveFirst() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n");
	}
	
	/**
	 * Last test method; it throws on entry like the other two.
	 */
	public void testMoveLast() {
		throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n\tThe method assertEquals(int, int) is undefined for the type LessonMoverTest\n");
	}
	
}
