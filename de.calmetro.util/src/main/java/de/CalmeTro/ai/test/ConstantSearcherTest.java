/*
 * Checks ConstantSearcher. By default it returns the value given to its constructor and reports
 * solved on repeated calls. A subclass whose isFailure is true for a null context makes search
 * return null and leaves it unsolved.
 */
package de.CalmeTro.ai.test;

import de.CalmeTro.ai.ConstantSearcher;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * 
 * Testfall fuer ConstantSearcher.
 * 
 */
public class ConstantSearcherTest extends TestCase {

  protected ConstantSearcher<Object,Integer> searcher;

  public ConstantSearcherTest (String name) { super(name);}

  public static Test suite () {
    return new TestSuite(ConstantSearcherTest.class);
  }

/**
 * der Searcher erbt zwar von ConstantSearcher, kann aber isFailure 
 * frei ueberschreiben, um dadurch search auch mal scheitern
 * zu lassen.
 * 
 * @see ConstantSearcher
 *
 */
  protected class ConstantSearcherFuerTest<C,T> extends ConstantSearcher<C, T> {
    /**
     * Only initialize assigns this field, so it holds the context that isFailure tests.
     */
    protected C c;

    public ConstantSearcherFuerTest(C context, T possibleSolution) {
      super(context, possibleSolution);
    }

    @Override
    protected void initialize(C context) {
      this.c = context;
    }

    @Override
    protected boolean isFailure() {
      if (c==null) return true;
      else return false;
    }
  }

  public void testDefault () {
    Integer i = new Integer(17);
    searcher = new ConstantSearcher<Object, Integer>(null, i);
    assertEquals(i, searcher.search());
    assertTrue(searcher.isSolved());
    assertEquals(i, searcher.search());
    assertTrue(searcher.isSolved());
  }

  public void testFail () {
    // The null context leads isFailure to return true, so search is expected to fail.
    searcher = new ConstantSearcherFuerTest<Object, Integer>(null, new Integer(17));
    assertNull(searcher.search());
    assertTrue(!searcher.isSolved());
  }
}
