/*
 * Checks CombiningSearcher with two partial searchers that repeatedly take the smallest odd and
 * then the smallest even number from a shared problem list. addPartialSolution removes each found
 * value from problem, and once both searchers have succeeded, addOneStepSolution appends the pair
 * to solution. TestCondition ends the search once problem is empty. The four tests cover full
 * success, failure of the first searcher, failure of the second and failure in a later round,
 * checking what remains in both lists.
 */
package de.CalmeTro.ai.test;

import de.CalmeTro.ai.CombiningSearcher;
import de.CalmeTro.ai.Searcher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * ein Testfall fuer CombiningSearcher.
 * Folgendes Problem soll behandelt werden:
 *  aus einer Liste mit ganzen Zahlen werden durch zwei Searchers jeweils
 *   die kleinste ungerade/gerade Zahl herausgesucht; diese werden
 *   nacheinander in einer zweiten Liste abgelegt und jeweils von der
 *   ersten Liste geloescht. Mit einer Abbruchbedingung wird auch
 *   geprueft, ob die problem-Liste nun leer ist.
 * 
 */
public class CombiningSearcherTest extends TestCase {
  protected ArrayList<Integer> integers;

  protected class TestCombiningSearcher extends CombiningSearcher<TestContext, Integer, Integer> {
    public TestCombiningSearcher(List<Searcher<TestContext, Integer>> partialSearchers,
        TestContext context, Predicate<TestContext> terminationCondition) {
      super(partialSearchers, context, terminationCondition);
    }

    protected void initialize(TestContext context) {
    	
    }

    /**
     * The argument is an Integer, so List.remove(Object) removes that value, not an index. The
     * removal happens as soon as one searcher succeeds, so the value stays removed even if the
     * other searcher then fails (see testSearch3).
     */
    protected void addPartialSolution() {
      TestContext tc = context;
      tc.problem.remove(partialSolutions.get(nextSearcher));
    }

    /**
     * Runs only once both partial solutions exist, and appends them in searcher order, odd then
     * even: for example [1, 2] in the first round of testSearch1.
     */
    protected boolean addOneStepSolution() {
      TestContext tc = context;
      assertEquals(2, partialSolutions.size());
      for (int i=0; i<partialSolutions.size(); i++)
          tc.solution.add(partialSolutions.get(i));
      return true;
    }
  }

  protected class TestCondition implements Predicate<TestContext>{
    public boolean test(TestContext tc) {
      return tc.problem.isEmpty();
    }
  }

/** der Context besteht aus den beiden Listen. */
  protected class TestContext {
    /**
     * This is the same list object passed to the constructor, so removals also change the test's
     * integers list.
     */
    public List<Integer> problem;
    public List<Integer> solution;
    public TestContext(List<Integer> anIntegerList) {
      problem = anIntegerList;
      solution = new ArrayList<Integer>(anIntegerList.size());
    }

    public String toString() {
      StringBuilder sb = new StringBuilder("{");
      sb.append(problem.toString()).append(" | ").
         append(solution.toString()).append("}");
      return sb.toString();
    }
  }

  protected abstract class SearcherForMin extends Searcher<TestContext, Integer> {
    protected TestContext context;

    public SearcherForMin(TestContext context) {
      super(context);
    }

    protected void initialize(TestContext context) {
      this.context = context;
    }

    public boolean check(int v) { return true; }

    /**
     * Keeps the smallest value accepted by check. 999 marks "nothing found", so values of 999 or
     * more are never reported. Because the comparison is <=, a duplicate minimum just yields the
     * same value.
     */
    public Integer search() {
      int min = 999;
      for (int v : context.problem) {
        if (check(v)&&v<=min) min = v;
      }
      setSolved(min!=999);
      return (min == 999)?null:(new Integer(min));
    }
  }

  protected class SearcherForMinOdd extends SearcherForMin {
	  protected void initialize(TestContext c) {super.initialize(c);}
    public SearcherForMinOdd(TestContext c) { super(c); }

    /**
     * Java's % keeps the sign of the dividend, so a negative odd number gives -1 and is not
     * accepted.
     */
    public boolean check(int v) {
      if (v%2 == 1) return true;
      else return false;
    }
  }
  
  protected class SearcherForMinEven extends SearcherForMin {
	  protected void initialize(TestContext c) {super.initialize(c);}
    public SearcherForMinEven(TestContext c) { super(c); }

    public boolean check(int v) {
      if (v%2 == 0) return true;
      else return false;
    }
  }

  public CombiningSearcherTest(String name) {
    super(name);
  }

  public static Test suite() {
      return new TestSuite(CombiningSearcherTest.class);
  }

  public void setUp() {
    integers = new ArrayList<Integer>(6);
  }

  protected CombiningSearcher<TestContext, Integer, Integer> prepareTest(TestContext c) {
    ArrayList<Searcher<TestContext, Integer>> partialSearchers = new ArrayList<>(2);
    partialSearchers.add(new SearcherForMinOdd(c));
    partialSearchers.add(new SearcherForMinEven(c));
    return new TestCombiningSearcher(partialSearchers, c, new TestCondition());
  }

  /**
   * Reads exactly six entries, so a shorter array throws ArrayIndexOutOfBoundsException. Clearing
   * the list first allows it to be refilled.
   */
  protected void copyTestData(int[] ints) {
    integers.clear();
    for (int i = 0; i<6; i++) {
      integers.add(new Integer(ints[i]));
    }
  }

  // alle Solver gehen lang genug
  public void testSearch1() {
    // The rounds take (1,2), (3,4) and (5,6), so problem becomes empty and solution reads 1 to 6.
    int[] ints = new int[] {5,4,2,1,6,3};
    copyTestData(ints);

    TestContext c = new TestContext(integers);
    CombiningSearcher<TestContext, Integer, Integer> cs = prepareTest(c);

    TestContext answer = cs.search();
    assertEquals(answer, c);
    assertTrue(cs.isSolved());
    assertTrue(c.problem.isEmpty());
    assertEquals(6, c.solution.size());
    // solution.get(i)==i+1 unboxes, so this compares values.
    for (int i=0; i<6; i++) assertTrue(c.solution.get(i)==i+1);
  }

  // schon der erste Solver geht nicht
  public void testSearch2() {
    // There is no odd number, so the first searcher fails and nothing is removed.
    int[] ints = new int[] {10,4,2,8,6,12};
    copyTestData(ints);

    TestContext c = new TestContext(integers);
    CombiningSearcher<TestContext, Integer, Integer> cs = prepareTest(c);

    TestContext answer = cs.search();
    assertNull(answer);
    assertTrue(!cs.isSolved());
    assertEquals(6, c.problem.size());
    assertTrue(c.solution.isEmpty());
  }

  // der gerade-Zahlen-Solver geht nicht
  public void testSearch3() {
    // The odd searcher finds and removes 1, then the even searcher fails. problem keeps five
    // values, and no pair reaches solution.
    int[] ints = new int[] {5,7,1,9,3,11};
    copyTestData(ints);

    TestContext c = new TestContext(integers);
    CombiningSearcher<TestContext, Integer, Integer> cs = prepareTest(c);

    TestContext answer = cs.search();
    assertNull(answer);
    assertTrue(!cs.isSolved());
    assertEquals(5, c.problem.size());
    assertTrue(c.solution.isEmpty());
  }

  // der ungerade-Zahlen-Solver geht nach dem ersten Schritt nicht mehr
  public void testSearch4() {
    // Round one removes 1 and 2 and stores them. In round two no odd number remains, leaving 4, 8,
    // 6 and 12 in problem.
    int[] ints = new int[] {1,4,2,8,6,12};
    copyTestData(ints);

    TestContext c = new TestContext(integers);
    CombiningSearcher<TestContext, Integer, Integer> cs = prepareTest(c);

    TestContext answer = cs.search();
    assertNull(answer);
    assertTrue(!cs.isSolved());
    assertEquals(4, c.problem.size());
    assertEquals(2, c.solution.size());
    assertEquals(1, c.solution.get(0).intValue());
    assertEquals(2, c.solution.get(1).intValue());
  }
}
