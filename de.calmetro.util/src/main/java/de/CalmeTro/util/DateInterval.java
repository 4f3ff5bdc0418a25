package de.CalmeTro.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

/**
 * This class represents an interval of date between a starting date and an
 * ending date.
 *
 */
public class DateInterval
 implements Serializable
 {

  /**
   * Define an interval of dates. The interval starts with <strong>from</strong>
   * and ends with <strong>to</strong>.
   * 
   * @param from Beginning date of the interval.
   * @param to Ending date of the interval. 'to' may be before 'from'.
   */
  public DateInterval(Date from, Date to)
   {
    // Dates are swapped if needed so that from is never after to; equal dates give from == to.
    if (to.after(from))
     {
      this.from = from; this.to = to;
     }
    else
     {
      this.from = to; this.to = from;
     }
   }

  /**
   * Create an empty date interval.
   */
  public DateInterval()
   {}

  /* Attributes */

  /** Beginning date of the interval. */
  protected Date from;

  /** Ending date of the interval. */
  protected Date to;

  /**
   * Get variable <code>from</code>, the beginning date of the interval.
   * 
   * @return Beginning date of this interval.
   */
  public Date from()
   {
    return from;
   }

  /**
   * Get variable <code>to</code>, the ending date of the interval.
   * 
   * @return Ending date of this interval.
   */
  public Date to()
   {
    return to;
   }

  /**
   * Sets the variable <code>from</code>, the beginning date of the interval.
   * 
   * @param f Beginning date of this interval.
   */
  public void from(Date f)
   {
    from = f;
   }

  /**
   * Sets the variable <code>to</code>, the ending date of the interval.
   * 
   * @param t Ending date of this interval.
   */
  public void to(Date t)
   {
    to = t;
   }

  /**
   * Does a DateInterval aDateInterval equal this interval? Conditions:<br/>
   * 1) this.from.equals(aDateInterval.from)<br/>
   * 2) this.to.equals(aDateInterval.to)<br/>
   * 
   * @param aDateInterval The other interval
   * @return true / false
   */
  public boolean equals(DateInterval aDateInterval)
   {
    // Neither date may be null here, so an interval made with the empty constructor throws on
    // comparison.
    if ((from.equals(aDateInterval.from)) && (to.equals(aDateInterval.to)))
     return true;
    else
     return false;
   }

  /**
   * Does a DateInterval equal aDateInterval?
   * 
   * @param anObject The other interval as Object
   * @return true / false
   */
  public boolean equals(Object anObject)
   {
    if (anObject instanceof DateInterval)
     return equals((DateInterval) anObject);
    else
     return false;
   }

  /**
   * Calculate a hashcode for this interval. This is the same as
   * &quot;from.hashCode() xor to.hashCode()&quot;.
   * 
   * @return a hashcode.
   */
  public int hashCode()
   {
    // Shifting an int by 32 leaves it unchanged in Java, since only the low five bits of the shift
    // count are used; the result is simply the xor of both hash codes.
    return (from.hashCode() ^ (to.hashCode() >>> 32));
   }

  /**
   * Does an interval occur before aDateInterval?
   * <p/>
   * If from is equal, compare to. Else compare from.
   * 
   * @param aDateInterval The other interval.
   * @return <strong>true</strong>, iff arguments are met.
   */
  public boolean before(DateInterval aDateInterval)
   {
    if (from.equals(aDateInterval.from))
     return to.before(aDateInterval.to);
    else
     return from.before(aDateInterval.from);
   }

  /**
   * Returns a string representation of the interval.
   * <p/>
   * Format is &quot;dd.MM.yyyy - dd.MM.yyyy&quot;.
   * 
   * @return Interval as string.
   */
  public String toString()
   {
    StringBuilder b = new StringBuilder(24);
    SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");

    b.append(fmt.format(from));
    b.append(" - ");
    b.append(fmt.format(to));
    return b.toString();
   }

  /**
   * Calculates the length of the interval in days. The result is positive or
   * zero. If the change from Julian to gregorian calendar occurs in the
   * interval, additional 10 days are subtracted.
   * 
   * @return Length of the interval in days.
   */
  public int length()
   {
    GregorianCalendar calFrom = new GregorianCalendar();
    calFrom.setTime(from);
    GregorianCalendar calTo = new GregorianCalendar();
    calTo.setTime(to);
    int yearFrom = calFrom.get(Calendar.YEAR);
    int yearTo = calTo.get(Calendar.YEAR);
    int dayInYearFrom = calFrom.get(Calendar.DAY_OF_YEAR);
    int dayInYearTo = calTo.get(Calendar.DAY_OF_YEAR);
    // Each whole year counts as 365 days, with leap days added below: from day 360 of one year to
    // day 5 of the next gives 365 - 360 + 5 = 10, plus one if the first year is a leap year.
    int difference =
        (yearTo - yearFrom) * 365 - dayInYearFrom + dayInYearTo;
    // add leap days;
    int leaps = 0;
    // Only the years from yearFrom up to but not including yearTo can contribute a leap day to the
    // span.
    for (int y = yearFrom; y < yearTo; y++)
     {
      if (calFrom.isLeapYear(y)) leaps++;
     }
    difference += leaps;
    // the days skipped by the julian/gregorian calendar change are omitted.
    if (!(from.after(calTo.getGregorianChange()) || to
        .before(calFrom.getGregorianChange())))
     {
      // interval contains calendar change
      if ((difference >= 10) && (!to.equals(from))) difference -= 10;
     }
    return difference;
   }

  /**
   * Is a date aDate contained in this interval?
   * <p/>
   * Conditions:<br/>
   * 
   * @param aDate <b>true</b>, if (aDate >= from && aDate <= to)<br/>
   *          <b>false</b>, if (aDate &lt; from || aDate &gt; to)
   * 
   * @return A boolean result value.
   */
  public boolean contains(Date aDate)
   {
    // Both bounds are inclusive.
    if ((!aDate.before(from)) && (!aDate.after(to)))
     return true;
    else
     return false;
   }

  /**
   * Is an interval aDateInterval contained in this interval?
   * <p/>
   * Conditions:<br/>
   * 1) (aDateInterval.from() >= from() && aDateInterval.to <= to())<br/>
   * 
   * @return A boolean result value.
   */
  public boolean contains(DateInterval aDateInterval)
   {
    if ((!aDateInterval.from().before(from()))
        && (!aDateInterval.to().after(to())))
     return true;
    else
     return false;
   }

  /**
   * Is this interval contained in intervals?
   * <p/>
   * Conditions:<br/>
   * 
   * @return <b>true</b>, if the interval is equal to an interval of intervals()
   *         or the interval is a subset of an interval of intervals()
   */
  public boolean isContained(Collection<DateInterval> intervals)
   {
    boolean isContained = false;
    for (DateInterval di : intervals)
     {
      // Identity is checked so that an interval is not counted as contained in itself; an equal
      // but distinct instance still counts.
      if ((di != this) && di.contains(this)) isContained = true;
     }
    return isContained;
   }

  /**
   * Creates a chain of all intervals to find out, if one of those intervals is
   * contained in another interval.
   * 
   * @param intervals1 First collection of intervals
   * @param intervals2 Second collection of intervals
   * @return <b>true</b>, if the one interval is contained in another,<br/>
   *         if not or if one of the collections is empty <b>false</b>.
   */
  public static boolean isContained(Collection<DateInterval> intervals1,
                                    Collection<DateInterval> intervals2)
   {
    boolean answer = false;
    for (DateInterval di : intervals1)
     {
      // Once true, answer stays true; every interval of intervals1 is still checked.
      answer = answer |= di.isContained(intervals2);
     }
    return answer;
   }

  /**
   * Is aDate strictly inside this interval? Condition: <br/>
   * 1) aDate > from && aDate < to
   * 
   * @return <b>true</b>, iff the condition is met.
   */
  public boolean strictlyContains(Date aDate)
   {
    // Both bounds are exclusive, unlike contains(Date).
    if ((aDate.after(from)) && (aDate.before(to)))
     return true;
    else
     return false;
   }

  /**
   * Is a Date anotherDate the day after aDate? Condition:
   * <br/>
   * 1) (GregorianCalendar)aDate + 1 = anotherDate
   * 
   * @param aDate The first Date
   * @param anotherDate The next Date
   * @return <b>true</b>, iff the condition is met.
   */
  public static boolean IsNextTo(Date aDate, Date anotherDate)
   {
    // The dates must match to the millisecond, so both need the same time of day.
    return anotherDate.equals(DayAfter(aDate, 1));
   }

  /**
   * Return a Date, aDate plus d days
   * 
   * @param aDate The Date
   * @param d Days
   * @return The Date aDate d-days later
   */
  public static Date DayAfter(Date aDate, int d)
   {
    Calendar cal = Calendar.getInstance();
    cal.setTime(aDate);
    cal.add(Calendar.DAY_OF_YEAR, d);
    return cal.getTime();
   }

  /**
   * Return a Date, aDate minus d days
   * 
   * @param aDate The Date
   * @param d Days
   * @return The Date aDate d-days before
   */
  public static Date DayBefore(Date aDate, int d)
   {
    return DayAfter(aDate, -d);
  }

  /**
   * Is aDate next to this interval with no day between?
   * Conditions:<br/>
   * 1) (aDate + 1 == this.from) || <br/>
   * 2) (this.to + 1 == aDate) return <b>true</b>,<br/>
   * else return <b>false</b>.
   * 
   * @return true, iff conditions are met.
   */
  public boolean isNextTo(Date aDate)
   {
    if (IsNextTo(aDate, from) || IsNextTo(to, aDate))
     return true;
    else
     return false;
   }

  /**
   * Is this interval after aDateInterval with no days between both ? Condition:<br/>
   * 1) this.before(aDateInterval) && this.to + 1 = aDateInterval.from ||<br/>
   * 2) this.after(aDateInterval) && aDateInterval.to + 1 = this.from<br/>
   * 
   * @return true, iff conditions are met.
   */
  public boolean isNextTo(DateInterval aDateInterval)
   {
    Date t = aDateInterval.to;
    // If the other interval ends before this one starts, its end must be the day before from;
    // otherwise its start is tested against both ends of this interval.
    if (t.before(from()))
     return isNextTo(t);
    else
     return isNextTo(aDateInterval.from);
   }

  /**
   * is a Date aDate next to this interval except on day notNow. Conditions:<br/>
   * 1) (aDate + 1 = from) && (notNow != from)<br/>
   * 2) (to + 1 = aDate) && (notNow != to)
   * 
   * @return <b>true</b>, iff conditions are met.
   */
  public boolean isNextToWithout(Date aDate, Date notNow)
   {
    if (from.equals(DayAfter(aDate, 1)) && !from.equals(notNow))
     return true;
    else if (to.equals(DayBefore(aDate, 1)) && !to.equals(notNow))
     return true;
    else
     return false;
   }

  /**
   * is to or from equal to aDate
   * 
   * @return true, if <b>from</b> or <b>to</b> of this interval equals aDate
   * @return false, if neither <b>from</b> nor <b>to</b> of this interval equals
   *         aDate
   */
  public boolean isBoundary(Date aDate)
   {
    if ((!from.equals(aDate)) && (!to.equals(aDate)))
     return false;
    else
     return true;
   }

  /**
   * Does aDateInterval intersect with this interval?
   * 
   * @return true, iff conditions are met.
   */
  public boolean intersects(DateInterval aDateInterval)
   {
    Date f = aDateInterval.from;
    Date t = aDateInterval.to;
    // The whole condition is true only when the two intervals share no date.
    if ((f.before(from) || t.after(to)) && (f.after(from) || t.before(to))
        && (t.before(from) || t.after(to)) && (f.before(from) || f.after(to)))
     return false;
    else
     return true;
   }

  /**
   * Does any other interval of intervals intersect with this interval?
   * 
   * @return true, iff conditions are met.
   */
  public boolean intersects(Collection<DateInterval> intervals)
   {
    boolean disjoint = true;
    for (DateInterval di : intervals)
     {
      // Instances that are the same object are skipped, so an interval inside its own collection
      // does not count as intersecting.
      if ((di != this) && (intersects(di))) disjoint = false;
     }
    return !disjoint;
   }

  /**
   * Subtract from a collection of DateIntervals intFrom an other
   * collection of DateIntervals intSub.
   * 
   * @param intFrom Intervals to be reduced
   * @param intSub Intervals to be subtracted
   * @return Answer value
   */
  public static Collection<DateInterval> subtract
    (Collection<DateInterval> intFrom, Collection<DateInterval> intSub)
   {
    // Get a copy in which we can delete entries.
    final Collection<DateInterval> answer = new ArrayList<DateInterval>(intFrom);
    // New pieces are collected apart from answer, since answer must not change while it is being
    // iterated.
    final Collection<DateInterval> additional = new ArrayList<DateInterval>(1);
    Calendar cal = GregorianCalendar.getInstance();
    Date d;
    for (Iterator<DateInterval> is = answer.iterator(); is.hasNext(); )
     {
      final DateInterval src = is.next();
      if (src.isContained(intSub))
       {
        is.remove();
       }
      else
       for (DateInterval sub : intSub)
        if (src.intersects(sub))
         {
          // Subtract this sub interval
          d = src.to;
          // If the subtracted interval covers src's start, src is only shortened at its front;
          // otherwise its end is cut back to the day before sub.
          final boolean needNew = !sub.contains(src.from);
          if (needNew)
           {
            cal.setTime(sub.from);
            cal.add(Calendar.DAY_OF_YEAR, -1);
            // src is modified in place, and the same object is also in intFrom, so the caller's
            // intervals change too.
            src.to(cal.getTime());
           }
          // d still holds src's original end, because src.to may have been cut above.
          if (!sub.contains(d))
           {
            cal.setTime(sub.to);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            if (needNew)
             {
              // Sub lies inside src, so src is split: the part after sub becomes a new instance of
              // src's own class.
              additional.add(NewInstance(src.getClass(), cal.getTime(), d));
             }
            else
             {
              src.from(cal.getTime());
             }
           }
         }
     }
    if (!additional.isEmpty()) answer.addAll(subtract(additional, intSub));
    return answer;
   }

  /**
   * Create an array of date objects (class Date) between from and to endpoints.
   * 
   * @return array of dates
   */
  public ArrayList<Date> asArrayList()
   {
    // The capacity comes from length(), which is the number of days minus one, so one is added for
    // the inclusive end.
    ArrayList<Date> l = new ArrayList<Date>(length() + 1);
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(from);
    // The end date is included; dates are stepped by one calendar day starting from the time of
    // day of from.
    while (!cal.getTime().after(to))
     { // add all dates between from and to
      l.add(cal.getTime());
      cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
     }
    return l;
   }

  /**
   * Create an array of date objects (class Date) between from and to endpoints
   * which are accepted by a filter.
   * 
   * @param filter Predicate selecting the dates.
   * @return array of dates
   */
  public ArrayList<Date> select(Predicate<Date> filter)
   {
    ArrayList<Date> l = new ArrayList<Date>();
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(from);
    while (!cal.getTime().after(to))
     { // add all accepted dates between from and to
      Date aDate = cal.getTime();
      if (filter.test(aDate)) l.add(aDate);
      cal.add(Calendar.DATE , 1);
     }
    return l;
   }

  /**
   * Are intervals disjoint?
   * 
   * @param intervals Intervals to be checked
   * @return <b>true</b>, if all intervals are disjoint<br/>
   *         <b>false</b>, if at least two intervals intersect
   */
  public static boolean
    disjoint(Collection<DateInterval> intervals)
   {
    // Each pair is tested once, starting with j after i.
    DateInterval[] iv = intervals.toArray(new DateInterval[0]);
    for (int i = 0; i < iv.length; i++)
     {
      DateInterval elem = iv[i];
      for (int j = i + 1; j < iv.length; j++)
       {
        if (elem.intersects(iv[j]))
         {
          return false;
         }
       }
     }
    return true;
   }

  /**
   * Are intervals disjoint?
   * 
   * @param intervals1 One list of intervals to be checked
   * @param intervals2 Second list of intervals to be checked
   * @return <b>true</b>, if all intervals are disjoint<br/>
   *         <b>false</b>, if at least two intervals intersect
   */
  public static boolean
    disjoint(Collection<DateInterval> intervals1,
             Collection<DateInterval> intervals2)
   {
    for (DateInterval elem1 : intervals1)
     {
      for (DateInterval elem2 : intervals2)
       {
        if (elem1.intersects(elem2))
         {
          return false;
         }
       }
     }
    return true;
   }

  /**
   * Create a DateInterval containing from 1. of month to last day of month. If
   * month is out of range see documentation for GregorianCalendar constructor
   * for details.
   * 
   * @param month Month of year
   * @param year Year
   * @return Interval containing from 1. of month to last day of month.
   */
  public static DateInterval month(int month, int year)
   {
    // Months are zero-based, as in Calendar, so month(0, year) is January.
    GregorianCalendar cal = new GregorianCalendar(year, month, 1);
    final Date from = cal.getTime();
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    return new DateInterval(from, cal.getTime());
  }

  /**
   * Create a DateInterval from first day of the next month to the last day of the
   * next month.
   * 
   * @return The interval.
   */
  public static DateInterval nextMonth()
   {
    final Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    // December rolls over to January of the next year.
    if (month == Calendar.DECEMBER)
     {
      month = Calendar.JANUARY;
      year++;
     }
    else
     month++;
    return month(month, year);
   }

  /**
   * For each set of subsequent dates in dates, create an interval from first to
   * last date of the set. dates must be sorted in ascending order.
   * 
   * @param dates Sorted list of dates.
   * @return List of constructed intervals.
   */
  public static Collection<DateInterval>
    intervals(List<Date> dates)
   {
    return intervals(dates, DateInterval.class);
   }

  /**
   * Create a new DateInterval with default constructor.
   * 
   * @param iClass Interval class
   * @param from From date for the interval
   * @param to To date for the interval
   * @return The interval created.
   */
  protected static DateInterval NewInstance(Class<?> iClass, Date from, Date to)
   {
    DateInterval aDateInterval = null;
    try
     {
      // iClass needs a public constructor without arguments.
      aDateInterval = (DateInterval) iClass.newInstance();
     }
    catch (InstantiationException e)
     {
      e.printStackTrace();
     }
    catch (IllegalAccessException e)
     {
      e.printStackTrace();
     }
    // If instantiation failed, aDateInterval is still null and this call throws
    // NullPointerException.
    aDateInterval.from(from);
    aDateInterval.to(to);
    return aDateInterval;
   }

  /**
   * For each set of subsequent dates in dates, create an interval from first to
   * last date of the set. dates must be sorted in ascending order.
   * 
   * @param dates Sorted list of dates.
   * @param iClass Interval class
   * @return List of constructed intervals.
   */
  public static Collection<DateInterval>
    intervals(List<Date> dates, Class<?> iClass)
   {
    Collection<DateInterval> intervals = new LinkedList<DateInterval>();
    Calendar cal = Calendar.getInstance();
    DateInterval aDateInterval = null;
    Date prevDate = null;
    for (Date aDate : dates)
     {
      if (prevDate == null)
       {
        // first interval
        aDateInterval = NewInstance(iClass, aDate, aDate);
        intervals.add(aDateInterval);
       }
      else
       {
        cal.setTime(prevDate);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        // A date one calendar day after the previous date extends the current interval; any other
        // date, duplicates included, starts a new one.
        if (aDate.equals(cal.getTime()))
         {
          // extend aDateInterval
          aDateInterval.to(aDate);
         }
        else
         {
          // next interval
          aDateInterval = NewInstance(iClass, aDate, aDate);
          intervals.add(aDateInterval);
         }
       }
      prevDate = aDate;
     }
    return intervals;
   }

  /**
   * Merge another interval into this. If <b>di</b> is not exactly
   * behind/intersect the interval or in the interval, the interval is enlarged
   * so hole between <b>di </b> and interval is gone.
   * 
   * @param di To be merged in this interval.
   * @return This interval after merging <b>di</b>.
   */
  public DateInterval merge(DateInterval di)
   {
    // The interval grows to span both, filling any gap between them.
    if (di.from().before(from()))
     {
      from(di.from());
     }
    if (di.to().after(to()))
     {
      to(di.to());
     }
    return this;
   }

  /**
   * Merge all intersecting or adjacent intervals of intervals. The returned
   * intervals do not intersect each other.
   * 
   * @param intervals The collection to be merged.
   * @return A collection of intervals which cannot be merged.
   */
  public static Collection<DateInterval> merge(Collection<DateInterval> intervals)
   {
    Collection<DateInterval> merger = new LinkedList<DateInterval>();
    Collection<DateInterval> candidats = new ArrayList<DateInterval>(intervals);
    Iterator<DateInterval> i, j;
    DateInterval i1, i2;
    for (i = candidats.iterator(); i.hasNext(); )
     {
      i1 = i.next();
      // Intervals touching no other are final at once and skip the merge loops below.
      if (!i1.intersects(candidats))
       {
        merger.add(i1);
        i.remove();
       }
     }
    // remove completely containted intervals
    for (i = candidats.iterator(); i.hasNext(); )
     {
      i1 = i.next();
      // Contained intervals are dropped because the interval holding them already covers their
      // dates.
      if (i1.isContained(candidats))
       {
        i.remove();
       }
     }
    // merge all intersecting intervals
    while (!candidats.isEmpty())
     {
      // The first candidate absorbs every intersecting one, including itself, which j.remove()
      // takes out of candidats.
      i1 = candidats.iterator().next();
      boolean merged = true;
      while (merged)
       {
        merged = false;
        for (j = candidats.iterator(); j.hasNext(); )
         {
          i2 = j.next();
          if (i1.intersects(i2))
           {
            i1.merge(i2); j.remove(); merged = true;
           }
         }
       }
      merger.add(i1);
      candidats.remove(i1);
     }
    // merge adjacent intervals
    boolean existAdjacent = true;
    while (existAdjacent)
     {
      existAdjacent = false;
      for (i = merger.iterator(); i.hasNext(); )
       {
        i1 = i.next();
        i2 = null;
        // The inner loop stops at the first adjacent interval found, so i2 is that neighbour.
        for (j = merger.iterator(); j.hasNext() && !existAdjacent; )
         {
          i2 = j.next();
          if ((i2 != i1) && (i2.isNextTo(i1)))
           {
            existAdjacent = true;
           }
         }
        if (existAdjacent && i2 != null)
         {
          // The neighbour grows over i1, and i1 leaves merger; the outer loop repeats until no
          // adjacent pair is left.
          if (i1.to().before(i2.from()))
           {
            // i1 < i2
            i2.from(i1.from());
           }
          else
           i2.to(i1.to());
          i.remove();
         }
       }
     }
    return merger;
   }

 }
