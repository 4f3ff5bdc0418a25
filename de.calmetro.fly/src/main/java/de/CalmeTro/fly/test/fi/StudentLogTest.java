/*
 * Unit tests for StudentLog under JUnit 3, run by reflection over the public methods whose names
 * begin with "test". The clone test builds a fresh log and adds a syllabus to its clone, then
 * checks that the original's syllabus list is still empty.
 */
package de.CalmeTro.fly.test.fi;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class StudentLogTest extends TestCase {

	
	private StudentLogTestData sTestdata;
	
	/**
	 * JUnit 3 passes the test method's name here, which picks the method that this instance runs.
	 */
	public StudentLogTest(String name) {
		super(name);
	}

	
	/**
	 * TestSuite adds one instance for each public void no-argument method starting with "test".
	 */
	public static Test suite() {
		return new TestSuite(StudentLogTest.class);
	}
	
	
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	
	private StudentLog getSomeLog(){
		return null;
		
	}


	public void testHasEmegencyTrainingNo() {

	}


	public void testHasEmegencyTrainingYes() {
		
	}


	public void testAspiredRatingsAddAndRemove() {
		
	}


	public void testTrainedRatingsAddAndRemove() {
		
	}


	public void testTrainedRatingsAddAndRemoveFromLog() {
		
	}


	public void testHasThisAspiredAcRatings() {
	}


	public void testHasThisAspiredNonAcRatings() {
	}


	public void testEquals() {
	}


	public void testIsOverlapping() {
	}


	public void testSyllabus() {
		
	}


	public void testExercise() {
			
	}
	
	public void testCloneSyllabuses() {
		StudentLog log = new StudentLog();
		// The clone must not share its syllabus collection with the log; if it did, adding "PPL"
		// below would make the log's list non-empty and fail the assertion.
		StudentLog clone = log.clone();
		clone.addSyllabus(new Syllabus("PPL"));
		assertTrue(log.getSyllabuses().isEmpty());
	}
	
	public final void testIndexOfInsertPositionGeneric(){
			
	}

	public final void testIndexOfInsertPositionBeginning(){
	}
	
	public final void testIndexOfInsertPositionEnd(){
		
	}
	
	private void insertAndVerify(Lesson lesson){
	}

	public void testLessonsInserterEnd(){
		
	}
	
	public void testLessonsInserterEndSameDate(){
	
	}
	
	public void testLessonsInserterBeginning(){
		
	}
	
	public void testLessonsInserterMiddle(){
		
	}
	
	public final void testGetNextFlight(){
		
	}
}
