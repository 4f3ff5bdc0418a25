/*
 * JUnit 3 tests for DateInterval, a range of calendar days whose contains checks include both
 * ends. Before each test, setUp rebuilds a fixed set of dates and intervals, so no test sees
 * another's changes, and suite() lets TestSuite find every public test method by reflection. The
 * tests pin down the single-interval predicates (ordering, containment, adjacency, intersection),
 * the day-list views and the static collection operations intervals, merge, disjoint and subtract.
 * Most do so by tracing expected endpoints through concrete dates. A small subclass checks that
 * intervals and subtract also work on subclasses.
 */
package de.CalmeTro.util.test;

import de.CalmeTro.util.DateInterval;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class DateIntervalTest extends TestCase {

  public DateIntervalTest(String name) {
    super(name);
  }

  public static Test suite() {
    return new TestSuite(DateIntervalTest.class);
  }

  /**
   * Subclass used by testIntervals6 and testSubtract5 to check that the static operations accept
   * subclass instances and class tokens, not only DateInterval itself.
   */
  public static class MyDateInterval extends DateInterval {
    public MyDateInterval(Date from, Date to) {
      super(from, to);
    }
    public MyDateInterval() {
      super();
    }

    /**
     * Hands its own class token to the two-argument intervals, so the grouping is done on behalf
     * of this subclass.
     */
    public static Collection<DateInterval> intervals(List<Date> dates) {
      return intervals(dates, MyDateInterval.class);
    }
  }

  /**
   * Fixture dates are named by day and month of 2001 (d0304 is 3 April 2001), or by day, month and
   * year when another year is meant.
   */
  protected Date d0104;
  protected Date d0204;
  protected Date d0304;
  protected Date d0404;
  protected Date d1911;
  protected Date d2011;
  /**
   * Hold Date objects equal to d0304 and d1911 but built by separate getTime calls, so equality
   * tests compare values, not identity.
   */
  protected Date auch0304;
  protected Date auch1911;
  protected Date d2910;
  protected Date d31121999;
  protected Date d01012000;
  protected Date d01012001;
  protected Date d01012005;
  protected Date d28022000;
  protected Date d29022000;
  protected Date d0105;

  /**
   * Fixture intervals, named by start and end as ddmm or ddmmyyyy.
   */
  protected DateInterval i0304_0304;
  protected DateInterval i0304_1911;
  protected DateInterval i2910_1911;
  protected DateInterval i0304_2910;
  protected DateInterval i0204_0304;
  protected DateInterval i01012000_01012001;
  protected DateInterval i01012001_01012005;

  public void setUp() {
    // Calendar months are zero-based, so 3 is April, 9 October, 10 November. The constructor
    // zeroes the time of day, and the later set(y, m, d) calls leave it at midnight, so all
    // fixture dates fall on local midnight.
    Calendar c = new GregorianCalendar(2001, 3, 3);
    d0304 = c.getTime();
    auch0304 = c.getTime();
    c.set(2001, 3, 4);
    d0404 = c.getTime();
    c.set(2001, 10, 19);
    d1911 = c.getTime();
    auch1911 = c.getTime();
    // Moves 19 November forward by one day, giving 20 November without a separate set call.
    c.add(Calendar.DAY_OF_YEAR, 1);
    d2011 = c.getTime();
    c.set(2001, 9, 29);
    d2910 = c.getTime();
    c.set(2001, 3, 2);
    d0204 = c.getTime();
    c.set(2001, 3, 1);
    d0104 = c.getTime();
    c.set(2001, 4, 1);
    d0105 = c.getTime();
    i0204_0304 = new DateInterval(d0204, d0304);
    i0304_0304 = new DateInterval(d0304, d0304);
    i0304_1911 = new DateInterval(d0304, d1911);
    i2910_1911 = new DateInterval(d2910, d1911);
    i0304_2910 = new DateInterval(d0304, d2910);
    // Month 11 is December and month 0 is January, giving 31.12.1999 and 1.1.2000 on either side
    // of a year boundary.
    c.set(1999, 11, 31);
    d31121999 = c.getTime();
    c.set(2000, 0, 1);
    d01012000 = c.getTime();
    c.set(2001, 0, 1);
    d01012001 = c.getTime();
    // Month 1 is February; 2000 is a leap year, so 29 February exists.
    c.set(2000, 1, 28);
    d28022000 = c.getTime();
    c.set(2000, 1, 29);
    d29022000 = c.getTime();
    c.set(2005, 0, 1);
    d01012005 = c.getTime();
    i01012000_01012001 = new DateInterval(d01012000, d01012001);
    i01012001_01012005 = new DateInterval(d01012001, d01012005);
  }

  /**
   * Arguments are passed in reverse order; the test expects the constructor to order them so that
   * from is never after to.
   */
  public void testConstructor() {
    DateInterval i = new DateInterval(auch1911, auch0304);
    assertTrue(!i.from().after(i.to()));
  }

  public void testAccessor() {
    assertTrue(i0304_1911.from().equals(d0304));
    assertTrue(i0304_1911.to().equals(d1911));
  }

  /**
   * Equality is by value and ignores argument order: the reversed construction still equals
   * i0304_1911 in both directions, while a single-day interval with the same start does not.
   */
  public void testEquals() {
    DateInterval i = new DateInterval(auch0304, auch1911);
    assertTrue(i.equals(i0304_1911));
    assertTrue(i0304_1911.equals(i));
    i = new DateInterval(auch1911, auch0304);
    assertTrue(i.equals(i0304_1911));
    assertTrue(i0304_1911.equals(i));
    assertTrue(!i0304_0304.equals(i0304_1911));
  }

  /**
   * Equal intervals built from distinct Date objects must share a hash code, matching the equals
   * contract checked above.
   */
  public void testHashCode() {
    DateInterval i = new DateInterval(auch0304, auch1911);
    assertTrue(i.hashCode() == i0304_1911.hashCode());
  }

  /**
   * Expected ordering: a later start comes after (29.10 start is after 3.4 start), and with equal
   * starts the earlier end comes first, so 3.4–29.10 is before 3.4–19.11 but not the reverse. No
   * interval is before itself.
   */
  public void testBefore() {
    assertTrue(!i0304_1911.before(i0304_0304));
    assertTrue(!i0304_0304.before(i0304_0304));
    assertTrue(i0304_1911.before(i2910_1911));
    assertTrue(!i2910_1911.before(i0304_0304));
    assertTrue(i0304_2910.before(i0304_1911));
    assertTrue(!i0304_1911.before(i0304_2910));
  }

  /**
   * Expected text is both endpoints in dd.MM.yyyy form joined by " - ".
   */
  public void testToSTring() {
    assertTrue(i0304_1911.toString().equals("03.04.2001 - 19.11.2001"));
  }

  /**
   * Length counts days between the endpoints, so a single-day interval has length 0, not 1.
   */
  public void testLength() {
    assertTrue(i0304_0304.length() == 0);
    assertTrue(i0204_0304.length() == 1);
    DateInterval i = new DateInterval(d31121999, d01012000);
    assertTrue(i.length() == 1);
    // 2000 is a leap year, so 1.1.2000 to 1.1.2001 spans 366 days.
    assertTrue(i01012000_01012001.length() == 366);
    i = new DateInterval(d28022000, d29022000);
    assertTrue(i.length() == 1);
    i = new DateInterval(d31121999, d29022000);
    // 31.12.1999 to 29.2.2000 is 1 + 31 + 28 = 60 days: one day to 1 January, 31 to 1 February, 28
    // more to 29 February.
    assertTrue(i.length() == 60);
    i = new DateInterval(d01012000, d01012005);
    // Five years with 2000 and 2004 as leap years: 366 + 365 + 365 + 365 + 366 = 1827.
    assertTrue(i.length() == 1827);
    GregorianCalendar g = new GregorianCalendar();
    // The default GregorianCalendar switches to the Gregorian calendar on 15 October 1582, which
    // follows 4 October directly, so those two dates are expected to be one day apart.
    Date d1 = g.getGregorianChange();
    i = new DateInterval(d1, d1);
    assertTrue(i.length() == 0);
    g.set(1582, 9, 4);
    Date d2 = g.getTime();
    i = new DateInterval(d2, d1);
    assertTrue(i.length() == 1);
  }

  /**
   * Both endpoints count as contained, as does an inner day such as 29.10.
   */
  public void testContains() {
    assertTrue(i0304_0304.contains(d0304));
    assertTrue(i0304_1911.contains(d0304));
    assertTrue(i0304_1911.contains(d2910));
    assertTrue(i0304_1911.contains(d1911));
  }

  /**
   * Interval containment: an interval contains itself, and 2001–2005 contains 3.4–29.10.2001,
   * while disjoint ranges are not contained.
   */
  public void testContains2() {
    assertTrue(!i0204_0304.contains(i2910_1911));
    assertTrue(i0204_0304.contains(i0204_0304));
    assertTrue(i01012001_01012005.contains(i0304_2910));
  }

  /**
   * An empty collection contains nothing. A collection holding only i0304_1911 is not expected to
   * report i0304_1911 itself as contained, but is expected to report the single day 3.4.
   */
  public void testIsContained() {
    Collection<DateInterval> intervals = new ArrayList<>();
    assertTrue(!i0304_1911.isContained(intervals));
    intervals.add(i0304_1911);
    assertTrue(!i0304_1911.isContained(intervals));
    assertTrue(i0304_0304.isContained(intervals));
  }

  /**
   * Unlike contains, strictlyContains is expected to reject both endpoints and accept only inner
   * days.
   */
  public void testStrictlyContains() {
    assertTrue(!i0304_0304.strictlyContains(d0304));
    assertTrue(!i0304_1911.strictlyContains(d0304));
    assertTrue(i0304_1911.strictlyContains(d2910));
    assertTrue(!i0304_1911.strictlyContains(d1911));
  }

  /**
   * Both collections empty gives false. With {3.4} against {29.10–19.11} the single day is
   * uncovered; adding 3.4–19.11 covers it and the result turns true.
   */
  public void testIsContained2() {
    Collection<DateInterval> intervals1 = new ArrayList<>();
    Collection<DateInterval> intervals2 = new ArrayList<>();
    assertTrue(!DateInterval.isContained(intervals1, intervals2));
    intervals1.add(i0304_0304);
    intervals2.add(i2910_1911);
    assertTrue(!DateInterval.isContained(intervals1, intervals2));
    intervals2.add(i0304_1911);
    assertTrue(DateInterval.isContained(intervals1, intervals2));
  }

  /**
   * Adjacency means the date is the day just outside an end: 2.4 before 3.4, and 31.12.1999 before
   * 1.1.2000; a date far away is not next to the interval.
   */
  public void testNextTo() {
    assertTrue(i0304_0304.isNextTo(d0204));
    assertTrue(i01012000_01012001.isNextTo(d31121999));
    assertTrue(!i01012000_01012001.isNextTo(d1911));
  }

  /**
   * The second date is left out before adjacency is judged. Leaving out the end that touches the
   * first date (3.4 for 2.4, or 1.1.2000 for 31.12.1999) gives false. Leaving out the far end
   * (1.1.2001) or the outside date itself gives true.
   */
  public void testIsNextToWithout() {
    assertTrue(!i0304_0304.isNextToWithout(d0204, d0304));
    assertTrue(i01012000_01012001.isNextToWithout(d31121999, d31121999));
    assertTrue(!i01012000_01012001.isNextToWithout(d31121999, d01012000));
    assertTrue(i01012000_01012001.isNextToWithout(d31121999, d01012001));
    assertTrue(!i01012000_01012001.isNextToWithout(d1911, d01012000));
  }

  /**
   * Only the two endpoints count as boundaries; the day before the start does not.
   */
  public void testIsBoundary() {
    assertTrue(i0304_1911.isBoundary(d0304));
    assertTrue(i0304_1911.isBoundary(d1911));
    assertTrue(!i0304_1911.isBoundary(d0204));
  }

  /**
   * Each case is checked both ways round, since intersection must not depend on argument order.
   */
  public void testIntersects() {
    assertTrue(i0304_1911.intersects(i2910_1911));
    assertTrue(i2910_1911.intersects(i0304_1911));
    assertTrue(i0304_1911.intersects(i01012001_01012005));
    assertTrue(i01012001_01012005.intersects(i0304_1911));
    assertTrue(i0304_0304.intersects(i0304_2910));
    assertTrue(i0304_2910.intersects(i0304_0304));
    // These two intervals share only 1.1.2001, and a single shared day is enough to intersect.
    assertTrue(i01012000_01012001.intersects(i01012001_01012005));
    assertTrue(i01012001_01012005.intersects(i01012000_01012001));
  }

  /**
   * asArrayList yields one Date per day from start to end inclusive, in ascending order; a
   * single-day interval gives one element.
   */
  public void testAsArrayList() {
    ArrayList<Date> l = i0304_0304.asArrayList();
    assertTrue(l.size() == 1);
    assertTrue(l.get(0).equals(d0304));
    l = i0304_2910.asArrayList();
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(d0304);
    // Each element is compared with a calendar stepped one day at a time from the start, so any
    // gap or repeat fails.
    Iterator<Date> i = l.iterator();
    while (i.hasNext()) {
      Date d = i.next();
      assertTrue(d.equals(c.getTime()));
      c.add(Calendar.DAY_OF_MONTH, 1);
    }
    // Two days from 2.4 to 3.4 give two elements, one more than length().
    assertTrue(i0204_0304.asArrayList().size() == 2);
  }

  /**
   * 3.4.2001 and the year 2000 do not touch. 2001–2005 shares 1.1.2001 with the 2000 interval and
   * contains 3.4.2001, so adding it breaks disjointness.
   */
  public void testDisjoint() {
    ArrayList<DateInterval> l = new ArrayList<>();
    l.add(i0304_0304);
    l.add(i01012000_01012001);
    assertTrue(DateInterval.disjoint(l));
    l.add(i01012001_01012005);
    assertTrue(!DateInterval.disjoint(l));
  }

  /**
   * Two-collection form: every pair across the collections is checked, in both argument orders.
   */
  public void testDisjoint2() {
    DateInterval i = new DateInterval(d31121999, d31121999);
    ArrayList<DateInterval> l1 = new ArrayList<>();
    l1.add(i0304_0304);
    ArrayList<DateInterval> l2 = new ArrayList<>();
    l2.add(i01012000_01012001);
    assertTrue(DateInterval.disjoint(l1, l2));
    assertTrue(DateInterval.disjoint(l2, l1));
    // 31.12.1999 is adjacent to the 2000 interval but shares no day, so the collections stay
    // disjoint.
    l1.add(i);
    assertTrue(DateInterval.disjoint(l1, l2));
    assertTrue(DateInterval.disjoint(l2, l1));
    // 2001–2005 shares 1.1.2001 with the 2000 interval in the other collection.
    l1.add(i01012001_01012005);
    assertTrue(!DateInterval.disjoint(l1, l2));
    assertTrue(!DateInterval.disjoint(l2, l1));
  }

  /**
   * select returns the days of the interval for which the predicate holds, in day order.
   */
  public void testSelect() {
    ArrayList<Date> l = i0304_0304.select(d -> d.equals(d0304));
    assertTrue(l.size() == 1);
    assertTrue(l.get(0).equals(d0304));
    l = i0304_0304.select(d -> false);
    assertTrue(l.size() == 0);
    // The predicate keeps April days, so from 3.4–29.10 the result holds 3.4 to 30.4, 28 dates.
    l = i0304_2910.select(d -> {
      GregorianCalendar c = new GregorianCalendar();
      c.setTime(d);
      if (c.get(Calendar.MONTH) == Calendar.APRIL) return true;
	  return false;
    });
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(d0304);
    // The calendar advances once per selected date, starting at 3.4. It must step through exactly
    // the April dates in order.
    Iterator<Date> i = l.iterator();
    while (i.hasNext()) {
      Date d = i.next();
      if (c.get(Calendar.MONTH) == Calendar.APRIL)
        assertTrue(d.equals(c.getTime()));
      c.add(Calendar.DAY_OF_MONTH, 1);
    }
    // After 28 steps from 3.4 the calendar stands on 1.5, which proves the result holds exactly 28
    // dates: none missing, none extra.
    assertTrue(c.getTime().equals(d0105));
  }

  /**
   * month(m, y) takes a zero-based month like Calendar, so month 3 of 2000 is April 2000, expected
   * as 1.4 to 30.4.
   */
  public void testMonth() {
    Calendar cal = new GregorianCalendar(2000, 3, 1);
    Date f = cal.getTime();
    cal.set(Calendar.DAY_OF_MONTH, 30);
    Date t = cal.getTime();
    DateInterval i = DateInterval.month(3, 2000);
    assertTrue(i.from().equals(f));
    assertTrue(i.to().equals(t));
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.MONTH, 1);
    f = cal.getTime();
    cal.set(Calendar.DAY_OF_MONTH, 29);
    t = cal.getTime();
    // February 2000 is a leap month and ends on the 29th.
    i = DateInterval.month(1, 2000);
    assertTrue(i.from().equals(f));
    assertTrue(i.to().equals(t));
    cal.set(Calendar.YEAR, 2001);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.MONTH, 1);
    f = cal.getTime();
    cal.set(Calendar.DAY_OF_MONTH, 28);
    t = cal.getTime();
    // February 2001 ends on the 28th; the year is changed first so the fields describe 2001 before
    // being read.
    i = DateInterval.month(1, 2001);
    assertTrue(i.from().equals(f));
    assertTrue(i.to().equals(t));
  }

  /**
   * Expected value is rebuilt from the current clock, so the test runs against whatever month is
   * current.
   */
  public void testNextMonth() {
    Calendar cal = GregorianCalendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    // December wraps to January of the following year, since MONTH is zero-based and month 12 does
    // not exist.
    if (month == Calendar.DECEMBER) {
  	  month = Calendar.JANUARY;
    	year++;
    } else {
    	month++;
    }
    Date f = new GregorianCalendar(year, month, 1).getTime();
    cal = new GregorianCalendar(year, month, 1);
    // getActualMaximum gives the length of that month, such as 28 or 29 for February, so the
    // expected end is its last day.
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    Date t = cal.getTime();
    DateInterval di = DateInterval.nextMonth();
    assertTrue(di.from().equals(f));
    assertTrue(di.to().equals(t));
  }

  /**
   * Grouping an empty list of dates yields no intervals.
   */
  public void testIntervals1() {
    assertTrue(DateInterval.intervals(new ArrayList<Date>()).isEmpty());
  }

  public void testIntervals2() {
    List<Date> dates = new ArrayList<Date>(1);
    dates.add(d0304);
    Collection<DateInterval> intervals = DateInterval.intervals(dates);
    assertTrue(intervals.size() == 1);
    DateInterval di = intervals.iterator().next();
    assertTrue(di.length() == 0);
    assertTrue(di.from().equals(d0304));
    assertTrue(di.to().equals(d0304));
  }

  /**
   * 2.4 and 3.4 are consecutive days, so they join into one interval of length 1.
   */
  public void testIntervals3() {
    List<Date> dates = new ArrayList<Date>(2);
    dates.add(d0204);
    dates.add(d0304);
    Collection<DateInterval> intervals = DateInterval.intervals(dates);
    assertTrue(intervals.size() == 1);
    DateInterval di = intervals.iterator().next();
    assertTrue(di.length() == 1);
    assertTrue(di.from().equals(d0204));
    assertTrue(di.to().equals(d0304));
  }

  /**
   * 3.4 and 19.11 are not consecutive, so each becomes a single-day interval, and the results must
   * come back in input order.
   */
  public void testIntervals4() {
    List<Date> dates = new ArrayList<Date>(2);
    dates.add(d0304);
    dates.add(d1911);
    Collection<DateInterval> intervals = DateInterval.intervals(dates);
    assertTrue(intervals.size() == 2);
    int j = 0;
    Iterator<DateInterval> i = intervals.iterator();
    while (i.hasNext()) {
      DateInterval di = i.next();
      assertTrue(di.length() == 0);
      assertTrue(di.from().equals(dates.get(j)));
      assertTrue(di.to().equals(dates.get(j)));
      j++;
    }
  }

  /**
   * 1.4, 2.4 and 3.4 join into one run of length 2, while 29.10 and 19.11 stand alone, giving
   * three intervals.
   */
  public void testIntervals5() {
    List<Date> dates = new ArrayList<Date>(2);
    dates.add(d0104);
    dates.add(d0204);
    dates.add(d0304);
    dates.add(d2910);
    dates.add(d1911);
    Collection<DateInterval> intervals = DateInterval.intervals(dates);
    assertTrue(intervals.size() == 3);
    int j = 0;
    Iterator<DateInterval> i = intervals.iterator();
    while (i.hasNext()) {
      DateInterval di = i.next();
      assertTrue(di.length() == (j == 0 ? 2 : 0));
      assertTrue(di.from().equals(dates.get(j)));
      // For the first run, j jumps from index 0 to 2, since it ends at 3.4; afterwards j++ moves
      // to 29.10 at index 3, then to 19.11 at index 4.
      if (j == 0) j += 2;
      assertTrue(di.to().equals(dates.get(j)));
      j++;
    }
  }

  /**
   * Same input as testIntervals2 but through the subclass; endpoints must be unchanged.
   */
  public void testIntervals6() {
    List<Date> dates = new ArrayList<Date>(1);
    dates.add(d0304);
    Collection<DateInterval> intervals = MyDateInterval.intervals(dates);
    assertTrue(intervals.size() == 1);
    DateInterval di = intervals.iterator().next();
    assertTrue(di.length() == 0);
    assertTrue(di.from().equals(d0304));
    assertTrue(di.to().equals(d0304));
  }

  /**
   * Merging an empty collection yields an empty result.
   */
  public void testMerge1() {
    assertTrue(DateInterval.merge(new ArrayList<DateInterval>()).isEmpty());
  }

  /**
   * The three intervals neither overlap nor touch, so merge keeps each as it is.
   */
  public void testMerge2() {
    Collection<DateInterval> intervals = new ArrayList<DateInterval>(3);
    intervals.add(i01012000_01012001);
    intervals.add(i0204_0304);
    intervals.add(i2910_1911);
    Collection<DateInterval> merger = DateInterval.merge(intervals);
    assertTrue(merger.size() == 3);
    Iterator<DateInterval> i = intervals.iterator();
    while (i.hasNext()) {
      DateInterval di = i.next();
      assertTrue(merger.contains(di));
    }
  }

  /**
   * 2.4–3.4.2001 lies inside 2001–2005, so only the outer interval survives.
   */
  public void testMerge3() {
    Collection<DateInterval> intervals = new ArrayList<DateInterval>(2);
    intervals.add(i01012001_01012005);
    intervals.add(i0204_0304);
    Collection<DateInterval> merger = DateInterval.merge(intervals);
    assertTrue(merger.size() == 1);
    DateInterval di = merger.iterator().next();
    assertTrue(di.from().equals(i01012001_01012005.from()));
    assertTrue(di.to().equals(i01012001_01012005.to()));
  }

  /**
   * The two intervals share 3.4, so they fuse into 2.4–19.11.
   */
  public void testMerge4() {
    Collection<DateInterval> intervals = new ArrayList<DateInterval>(2);
    intervals.add(i0204_0304);
    intervals.add(i0304_1911);
    Collection<DateInterval> merger = DateInterval.merge(intervals);
    assertTrue(merger.size() == 1);
    DateInterval di = merger.iterator().next();
    assertTrue(di.from().equals(d0204));
    assertTrue(di.to().equals(d1911));
  }

  /**
   * 2.4–3.4, 3.4–19.11 and 3.4–29.10 fuse into 2.4–19.11; the year 2000 stays apart.
   */
  public void testMerge5() {
    Collection<DateInterval> intervals = new ArrayList<DateInterval>(4);
    intervals.add(i01012000_01012001);
    intervals.add(i0204_0304);
    intervals.add(i0304_1911);
    intervals.add(i0304_2910);
    Collection<DateInterval> merger = DateInterval.merge(intervals);
    assertTrue(merger.size() == 2);
    Iterator<DateInterval> i = merger.iterator();
    // The result's iteration order is not fixed, so the first element is identified by its start
    // before its end is checked.
    DateInterval di = i.next();
    if (di.from().equals(i01012000_01012001.from()))
      assertTrue(di.to().equals(i01012000_01012001.to()));
    else {
      assertTrue(di.from().equals(d0204));
      assertTrue(di.to().equals(d1911));
    }
  }

  /**
   * 1.4, 2.4–3.4 and 4.4–1.5 only abut, with no shared day, yet merge is expected to join them
   * into 1.4–1.5.
   */
  public void testMerge6() {
    DateInterval i0104_0104 = new DateInterval(d0104, d0104);
    DateInterval i0404_0105 = new DateInterval(d0404, d0105);
    Collection<DateInterval> intervals = new ArrayList<DateInterval>(3);
    intervals.add(i0204_0304);
    intervals.add(i0104_0104);
    intervals.add(i0404_0105);
    Collection<DateInterval> merger = DateInterval.merge(intervals);
    assertTrue(merger.size() == 1);
    DateInterval di = merger.iterator().next();
    assertTrue(di.from().equals(d0104));
    assertTrue(di.to().equals(d0105));
  }

  public void testMerge7() {
    Collection<DateInterval> intervals = new ArrayList<DateInterval>(3);
    intervals.add(new DateInterval(d0304, d0404));
    intervals.add(new DateInterval(d1911, d2011));
    intervals.add(new DateInterval(d0404, d1911));
    Collection<DateInterval> merger = DateInterval.merge(intervals);
    // The second interval meets the first only after the third has widened it.
    assertTrue(merger.size() == 1);
    DateInterval di = merger.iterator().next();
    assertTrue(di.from().equals(d0304));
    assertTrue(di.to().equals(d2011));
  }

  /**
   * Subtracting nothing returns intervals equal to the inputs.
   */
  public void testSubtract1() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(2);
    ivs1.add(i0204_0304);
    ivs1.add(i2910_1911);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, new ArrayList<DateInterval>());
    assertTrue(answer.size() == ivs1.size());
    assertTrue(answer.contains(i0204_0304));
    assertTrue(answer.contains(i2910_1911));
  }

  /**
   * The year 2000 overlaps neither 2001 interval, so nothing is cut.
   */
  public void testSubtract2() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(2);
    ivs1.add(i0204_0304);
    ivs1.add(i2910_1911);
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(1);
    ivs2.add(i01012000_01012001);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    assertTrue(answer.size() == ivs1.size());
    assertTrue(answer.contains(i0204_0304));
    assertTrue(answer.contains(i2910_1911));
  }

  /**
   * 3.4 lies wholly inside 2.4–3.4 and vanishes, while 29.10–19.11 touches nothing to be removed.
   */
  public void testSubtract3() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(2);
    ivs1.add(i0304_0304);
    ivs1.add(i2910_1911);
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(1);
    ivs2.add(i01012000_01012001);
    ivs2.add(i0204_0304);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    assertTrue(answer.size() == 1);
    assertTrue(answer.contains(i2910_1911));
  }

  /**
   * Removing 3.4–19.11 from 2001–2005 leaves 1.1.2001–2.4.2001 and 20.11.2001–1.1.2005, the days
   * just outside the removed range, returned earlier piece first.
   */
  public void testSubtract4() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(1);
    ivs1.add(i01012001_01012005);
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(1);
    ivs2.add(i0304_1911);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    assertTrue(answer.size() == 2);
    Iterator<DateInterval> i = answer.iterator();
    DateInterval di = i.next();
    assertTrue(di.from().equals(d01012001));
    assertTrue(di.to().equals(d0204));
    di = i.next();
    assertTrue(di.from().equals(d2011));
    assertTrue(di.to().equals(d01012005));
  }

  /**
   * The subclass instance 2.4–20.11 minus 3.4–19.11 leaves only its two outer days, each as a
   * single-day interval.
   */
  public void testSubtract5() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(1);
    DateInterval di = new MyDateInterval(d0204, d2011);
    ivs1.add(di);
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(1);
    ivs2.add(i0304_1911);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    assertTrue(answer.size() == 2);
    Iterator<DateInterval> i = answer.iterator();
    di = i.next();
    assertTrue(di.from().equals(d0204));
    assertTrue(di.to().equals(d0204));
    di = i.next();
    assertTrue(di.from().equals(d2011));
    assertTrue(di.to().equals(d2011));
  }

  /**
   * The removed range shares the end 19.11, so only the leading piece 2.4 remains.
   */
  public void testSubtract6() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(1);
    DateInterval di = new DateInterval(d0204, d1911);
    ivs1.add(di);
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(1);
    ivs2.add(i0304_1911);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    assertTrue(answer.size() == 1);
    Iterator<DateInterval> i = answer.iterator();
    di = i.next();
    assertTrue(di.from().equals(d0204));
    assertTrue(di.to().equals(d0204));
  }

  /**
   * The removed range shares the start 3.4, so only the trailing day 20.11 remains.
   */
  public void testSubtract7() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(1);
    ivs1.add(new DateInterval(d0304, d2011));
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(1);
    ivs2.add(i0304_1911);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    assertTrue(answer.size() == 1);
    Iterator<DateInterval> i = answer.iterator();
    DateInterval di = i.next();
    assertTrue(di.from().equals(d2011));
    assertTrue(di.to().equals(d2011));
  }

  /**
   * 2.4–4.4 covers the front of 3.4–20.11, so the remainder starts one day after 4.4.
   */
  public void testSubtract8() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(1);
    ivs1.add(new DateInterval(d0304, d2011));
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(1);
    ivs2.add(new DateInterval(d0204, d0404));
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    assertTrue(answer.size() == 1);
    Iterator<DateInterval> i = answer.iterator();
    DateInterval di = i.next();
    // Month 3 is April, so this is 5 April 2001.
    Calendar c = new GregorianCalendar(2001, 3, 5);
    assertTrue(di.from().equals(c.getTime()));
    assertTrue(di.to().equals(d2011));
  }

  public void testSubtract9() {
    Collection<DateInterval> ivs1 = new ArrayList<DateInterval>(1);
    ivs1.add(new DateInterval(d0104, d2011));
    Collection<DateInterval> ivs2 = new ArrayList<DateInterval>(2);
    ivs2.add(i0204_0304);
    ivs2.add(i2910_1911);
    Collection<DateInterval> answer =
      DateInterval.subtract(ivs1, ivs2);
    // Both removed ranges lie inside the source, which leaves three pieces.
    assertTrue(answer.size() == 3);
    Iterator<DateInterval> i = answer.iterator();
    DateInterval di = i.next();
    assertTrue(di.from().equals(d0104));
    assertTrue(di.to().equals(d0104));
    di = i.next();
    assertTrue(di.from().equals(d0404));
    // Month 9 is October: the middle piece ends on 28.10, the day before the removed 29.10.
    assertTrue(di.to().equals(new GregorianCalendar(2001, 9, 28).getTime()));
    di = i.next();
    assertTrue(di.from().equals(d2011));
    assertTrue(di.to().equals(d2011));
  }
}
