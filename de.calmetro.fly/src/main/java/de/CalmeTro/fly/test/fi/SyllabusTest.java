package de.CalmeTro.fly.test.fi;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test cases for {@link de.CalmeTro.fly.fi.Syllabus}, part of unit tests.
 */
public class SyllabusTest extends TestCase {

     private SyllabusTestData sTestdata;

     /**
      * Constructor.
      * 
      * @param name name of the test case
      */
     public SyllabusTest( String name ) {

          super(name);

          // The fixture is fetched once per test instance, and JUnit builds one instance per test
          // method, so all of them share the same data object unless reInitialize() has been
          // called first.
          sTestdata = SyllabusTestData.getDefault();
     }

     /**
      * @return the suite containing all tests of this class
      */
     public static Test suite() {

          // The suite picks up every public void method whose name starts with "test", so the
          // empty methods below run and pass.
          return new TestSuite(SyllabusTest.class);
     }

     // //////////////////////////////////////////////////////////////////////////

     /*
      * (non-Javadoc)
      * 
      * @see junit.framework.TestCase#setUp()
      */
     @Override
     protected void setUp() throws Exception {
          // No per-test reset happens here; a test that modifies a syllabus would leave those
          // changes visible to later tests sharing the default instance.
          super.setUp();
     }

     /*
      * (non-Javadoc)
      * 
      * @see junit.framework.TestCase#tearDown()
      */
     @Override
     protected void tearDown() throws Exception {
          super.tearDown();
     }

     // //////////////////////////////////////////////////////////////////////////

     /**
      * Tests for method isForAspiredRating().
      */
     public void testIsForAspiredRating() {
     }

     // //////////////////////////////////////////////////////////////////////////

     /**
      * Tests for removing the first exercise.
      */
     public void testRemoveExercise1st() {
     }

     /**
      * Tests for removing the last exercise.
      */
     public void testRemoveExerciseLast() {
     }

     /**
      * Tests for removing the third exercise.
      */
     public void testRemoveExercise3rd() {
     }

     // //////////////////////////////////////////////////////////////////////

     /**
      * Tests for method ExerciseTemplate.equals().
      */
     public void testExerciseTemplateEquals() {
     }

     /**
      * Tests for method getExercise().
      */
     public void testGetExercise() {
     }

     // //////////////////////////////////////////////////////////////////////////

     /**
      * Tests for method moveUp(0).
      */
     public void testMoveUp0() {
     }

     /**
      * Tests for method moveUp(1).
      */
     public void testMoveUp1() {
     }

     /**
      * Tests for method moveUp(2).
      */
     public void testMoveUp2() {
     }

     /**
      * Tests for method moveUp(3).
      */
     public void testMoveUp3() {
     }

     // //////////////////////////////////////////////////////////////////////////

     /**
      * Tests for method moveDown(0).
      */
     public void testMoveDown0() {
     }

     /**
      * Tests for method moveDown(1).
      */
     public void testMoveDown1() {
     }

     /**
      * Tests for method moveDown(2).
      */
     public void testMoveDown2() {
     }

     /**
      * Tests for method moveDown(3).
      */
     public void testMoveDown3() {
     }

     // //////////////////////////////////////////////////////////////////////////
}
