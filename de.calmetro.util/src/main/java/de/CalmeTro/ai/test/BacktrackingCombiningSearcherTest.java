/*
 * Exercises BacktrackingCombiningSearcher on a small puzzle: pick x from list1 and y from list2,
 * largest first, so that x+y occurs in list3. Searcher1 and Searcher2 each propose the largest
 * value in their list that is not yet in their trials list. MySolver records each proposal in the
 * shared MyContext, both as x or y and in trials1 or trials2, so it is not proposed again.
 * Searcher3 succeeds only if x+y is in list3. The tests check the final x and y and the exact
 * order of tried candidates, which shows how far the solver backtracked.
 */
package de.CalmeTro.ai.test;

import de.CalmeTro.ai.BacktrackingCombiningSearcher;
import de.CalmeTro.ai.Searcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * ein Testfall fuer BacktrackingCombiningSearcher.
 * gesucht wird das groesste Element, das nicht schon bei fruheren Anlaeufen
 * gefunden wurde aus einer Reihe von Listen, deren Inhalt in einem 
 * MyContext-Objekt sitzt und von drei Searchers rausgesucht wird.
 * 
 * @see CombiningSearcherTest
 *
 */
public class BacktrackingCombiningSearcherTest extends TestCase {
  /**
   * numbers1 and numbers2 supply the x and y candidates. numbers3 contains a reachable sum (27);
   * numbers4 contains none.
   */
  protected List<Integer> numbers1, numbers2, numbers3, numbers4;
  protected MyContext context;
  protected MySolver solver;
  /**
   * Both tests set this to require that x and y are both non-null.
   */
  protected Predicate<MyContext> cond;
  
  /**
   * ein Searcher, der das groesste Element einer Liste findet, das als
   * Loesungskandidat in der uebergebenen Kontextinformation trials nicht
   * schon vorkommt.
   *
   */
  protected abstract class MySearcher extends Searcher<MyContext, Integer> {
    /**
     * Only initialize assigns this field, and search reads the lists through it, so search relies
     * on initialize having been called with the shared context.
     */
    protected MyContext context;

    public MySearcher(MyContext context) {
      super(context);
    }

    public void initialize(MyContext context) {
      this.context = context;
    }

    /** Die Liste, die durchsucht wird */
    public abstract List<Integer> getList();
    /** Die bisher auf Eignung ueberprueften Loesungskandidaten */
    public abstract List<Integer> getTrials();

    /**
     * A linear scan keeps the largest element not in getTrials(). Integer.MIN_VALUE marks "nothing
     * found", so an exhausted list gives null and an unsolved state. Example: list1 with trials1 =
     * [17] yields 13.
     */
    public Integer search() {
      List<Integer> l = getList();
      int max = Integer.MIN_VALUE;
      // je nach gueltiger Liste das groesste Element raussuchen
      for (Integer iVal : l) {
        if (!getTrials().contains(iVal) && iVal>max) max = iVal;
      }
      setSolved(max != Integer.MIN_VALUE);
      return (max == Integer.MIN_VALUE)?null:(new Integer(max));
    }

  }

  /**
   * arbeitet muehsam die Zahlen ab, die von den drei Searchers vorgeschlagen
   * werden; wenn diese in der unveraenderten Reihenfolge nichts ergeben,
   * wird jeweils immer die groesste Teilloesung verkleinert, wenn noch
   * andere zur Auswahl stehen.
   *
   */
  protected class MySolver extends BacktrackingCombiningSearcher<MyContext, Integer, Integer> {
    /**
     * addPartialSolution writes through this field, which only initialize assigns.
     */
    public MyContext context;
    
    public MySolver(List<Searcher<MyContext, Integer>> partialSearchers,
        MyContext context, Predicate<MyContext> terminationCondition) {
      super(partialSearchers, context, terminationCondition);
    }

    public void initialize(MyContext context) {
      this.context = context;
    }
    
    /**
     * partialSolutions.get(nextSearcher) is the value just found by the searcher at that index.
     * Storing it in trials1 or trials2 keeps that searcher from proposing it again, and setting x
     * or y feeds the sum that Searcher3 checks. Index 2 needs no bookkeeping, and any other index
     * fails the test because only three searchers are registered.
     */
    protected void addPartialSolution() {
      Integer i = partialSolutions.get(nextSearcher);
      switch (nextSearcher) {
        case 0:
          context.trials1.add(i);
          context.x = i;
          break;
        case 1:
          context.trials2.add(i);
          context.y = i;
          break;
        case 2: break;
        default: assertTrue(false);
      }
    }

    protected boolean addOneStepSolution() {
      return true;
    }

    /**
     * Clearing trials2 when i is 1 makes all of list2 available again to Searcher2. testSolvable
     * expects trials2 to hold only 32 and 16 at the end, which are the entries tried with the last
     * x.
     */
    protected void backtrack(int i) {
      if (i==1) context.trials2.clear();
    }
  }

  public BacktrackingCombiningSearcherTest(String name) {
    super(name);
  }

  public static Test suite() {
      return new TestSuite(BacktrackingCombiningSearcherTest.class);
  }

  /**
   * Each capacity matches its element count. Taking x and y largest first, 27 (11+16) is the first
   * sum that hits numbers3. Both values in numbers4 exceed the largest possible sum, 17+32 = 49.
   */
  public void setUp() {
    numbers1 = new ArrayList<>(7);
    numbers1.add(new Integer(2));
    numbers1.add(new Integer(17));
    numbers1.add(new Integer(7));
    numbers1.add(new Integer(5));
    numbers1.add(new Integer(11));
    numbers1.add(new Integer(13));
    numbers1.add(new Integer(3));
    
    numbers2 = new ArrayList<>(4);
    numbers2.add(new Integer(4));
    numbers2.add(new Integer(16));
    numbers2.add(new Integer(32));
    numbers2.add(new Integer(8));
    
    numbers3 = new ArrayList<>(3);
    numbers3.add(new Integer(110));
    numbers3.add(new Integer(11));
    numbers3.add(new Integer(27));
    
    numbers4 = new ArrayList<>(2);
    numbers4.add(new Integer(110));
    numbers4.add(new Integer(270));
  }

  /** die Einzellisten, das in ihnen gesuchte Element |
   *  der Loesungskandiat | der bisher verworfene Loesungskandidat */
  protected class MyContext {
    /**
     * list1 to list3 are the lists being searched; trials1 and trials2 hold the candidates already
     * tried for x and y.
     */
    public List<Integer> list1, list2, list3, trials1, trials2;
    /**
     * These are the latest candidates chosen by Searcher1 and Searcher2, and they stay null until
     * the solver sets them.
     */
    public Integer x, y;
    public MyContext(List<Integer> l1, List<Integer> l2, List<Integer> l3) {
      trials1 = new LinkedList<>();
      trials2 = new LinkedList<>();
      list1 = l1; list2 = l2; list3 = l3;
    }
  }

  protected class Searcher1 extends MySearcher {
    public Searcher1(MyContext context) { super(context); }
    public List<Integer> getList() { return context.list1; }
    public List<Integer> getTrials() { return context.trials1; }
  }

  protected class Searcher2 extends MySearcher {
    public Searcher2(MyContext context) { super(context); }
    public List<Integer> getList() { return context.list2; }
    public List<Integer> getTrials() { return context.trials2; }
  }

  protected class Searcher3 extends MySearcher {
    public Searcher3(MyContext context) { super(context); }
    public List<Integer> getList() { return context.list3; }
    /**
     * The empty trials list means no value of list3 is ever excluded.
     */
    public List<Integer> getTrials() { return Collections.emptyList(); }

    /**
     * Looks for an element equal to x+y. Integer == int unboxes, so this is a numeric comparison,
     * and both x and y must be non-null or the unboxing throws. If several elements match, the
     * last one is kept; they all have the same value.
     */
    public Integer search() {
      Integer sum = null;
      List<Integer> l = getList();
      Iterator<Integer> i = l.iterator();
      while (i.hasNext()) {
        Integer iVal = i.next();
        if (iVal==(context.x+context.y)) sum = iVal;
      }
      setSolved(sum!=null);
      return (sum == null)?null:sum;
    }
  }

  /**
   * In largest-first order, x=17 pairs with 32, 16, 8 and 4 (sums 49, 33, 25, 21), and x=13 gives
   * sums 45, 29, 21 and 17; none of these is in numbers3. x=11 with 32 gives 43, then with 16
   * gives 27, a hit. Hence trials1 = 17, 13, 11 and trials2 = 32, 16.
   */
  public void testSolvable() {
    context = new MyContext(numbers1, numbers2, numbers3);
    List<Searcher<MyContext, Integer>> sl = new ArrayList<Searcher<MyContext, Integer>>(3);
    Searcher<MyContext,Integer> s = new Searcher1(context); sl.add(s);
        s = new Searcher2(context); sl.add(s);
        s = new Searcher3(context); sl.add(s);
    cond = new Predicate<MyContext> () {
        public boolean test(MyContext c) { return (c.x!=null&&c.y!=null); }
    };
    solver = new MySolver(sl, context, cond);
    Object solution = solver.search();
    // When solved, the solver returns the context it worked on.
    assertEquals(context, solution);
    assertTrue(solver.isSolved());
    assertEquals(new Integer(11), context.x);
    assertEquals(new Integer(16), context.y);

    Iterator<Integer> i = context.trials1.iterator();
    assertEquals(new Integer(17), i.next());
    assertEquals(new Integer(13), i.next());
    assertEquals(new Integer(11), i.next());
    i = context.trials2.iterator();
    assertEquals(new Integer(32), i.next());
    assertEquals(new Integer(16), i.next());
  }

  /**
   * Every sum is at most 17+32 = 49, below both 110 and 270. So every x in numbers1 is tried in
   * descending order, and the search ends with a null result.
   */
  public void testNotSolvable() {
    context = new MyContext(numbers1, numbers2, numbers4);
    List<Searcher<MyContext, Integer>> sl = new ArrayList<>(3);
    Searcher<MyContext,Integer> s = new Searcher1(context); sl.add(s);
        s = new Searcher2(context); sl.add(s);
        s = new Searcher3(context); sl.add(s);
    cond = new Predicate<MyContext> () {
        public boolean test(MyContext c) { return (c.x!=null&&c.y!=null); }
    };
    solver = new MySolver(sl, context, cond);
    Object solution = solver.search();
    assertNull(solution);
    assertTrue(!solver.isSolved());

    Iterator<Integer> i = context.trials1.iterator();
    assertEquals(new Integer(17), i.next());
    assertEquals(new Integer(13), i.next());
    assertEquals(new Integer(11), i.next());
    assertEquals(new Integer(7), i.next());
    assertEquals(new Integer(5), i.next());
    assertEquals(new Integer(3), i.next());
    assertEquals(new Integer(2), i.next());

    // trials2 ends empty, consistent with the reset in backtrack after the last x.
    assertTrue(context.trials2.isEmpty());
  }
}
