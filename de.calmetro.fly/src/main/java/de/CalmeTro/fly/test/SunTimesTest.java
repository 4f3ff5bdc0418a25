/*
 * Every constructor, static factory, hook and test method in the class throws java.lang.Error as
 * soon as it is entered, so no computation or assertion ever runs. The fields (a sun-time source,
 * a calendar, four airfields, a date and three constants) are declared, but nothing shown assigns
 * or reads them, so no state passes between methods. Because the constructor also throws, no
 * instance can be created. As a result, none of the instance methods can be reached in practice,
 * and the order in which a runner would call them has no effect.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimes;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;

/**
 * Test of the Sunrise/Sunset module.
 */
@SuppressWarnings("all")
public class SunTimesTest {
  /**
   * Takes a test name but never stores it. Throwing here means every attempt to construct
   * SunTimesTest fails, including from a subclass, whose constructor would have to call this one.
   */
  public SunTimesTest(final String testName) {
    throw new Error("Unresolved compilation problems: \n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tThe import junit cannot be resolved\n\tTestCase cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n\tThe method setUp() of type SunTimesTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertEquals(SunTimes.Scenario, SunTimes.Scenario) is undefined for the type SunTimesTest\n\tThe method assertEquals(SunTimes.Scenario, SunTimes.Scenario) is undefined for the type SunTimesTest\n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Has the JUnit 3 static suite signature returning junit.framework.Test. It throws before
   * building anything, so a runner that calls it gets the Error instead of a Test.
   */
  public static Test suite() {
    throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tTestSuite cannot be resolved to a type\n");
  }
  
  /**
   * The throws clause names Exception, but the body throws an Error. Error is unchecked and not a
   * subtype of Exception, so a caller that catches only Exception does not stop it.
   */
  protected void setUp() throws java.lang.Exception {
    throw new Error("Unresolved compilation problems: \n\tThe method setUp() of type SunTimesTest must override or implement a supertype method\n\tTestCase cannot be resolved to a type\n");
  }
  
  /**
   * Like every test method below, this one throws on entry, so its outcome does not depend on the
   * fields or on any earlier call.
   */
  public void testIllegalStateNoPosition() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n");
  }
  
  public void testGetBeginCivilTwilightUTC() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Throws whatever state sun, cal or date would be in, because none of them is read before the
   * throw.
   */
  public void testEndOfNightUTC() {
    throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n");
  }
  
  public void testGetEndCivilTwilightUTC() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n");
  }
  
  public void testBeginningOfNightUTC() {
    throw new Error("Unresolved compilation problems: \n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n");
  }
  
  public void testGetSunriseUTC1() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n");
  }
  
  public void testGetSunsetUTC1() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertTrue(boolean) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Protected helper that takes two SunTimes.Scenario values. It throws for any arguments,
   * including null, identical or differing ones, so it never reports a comparison result.
   */
  protected void checkScenarios(final SunTimes.Scenario expected, final SunTimes.Scenario actual) {
    throw new Error("Unresolved compilation problems: \n\tThe method assertEquals(SunTimes.Scenario, SunTimes.Scenario) is undefined for the type SunTimesTest\n\tThe method assertEquals(SunTimes.Scenario, SunTimes.Scenario) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Declared to return a Time but never returns normally, so a caller receives neither null nor a
   * value.
   */
  protected Time getBeginOfNight() {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  /**
   * Behaves the same as getBeginOfNight: it throws instead of producing a Time, whatever the
   * object's state.
   */
  protected Time getEndOfNight() {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  /**
   * The testComputeNvfrTime_ methods that follow differ only in their names. Each body throws on
   * entry, so none of them reads an airfield, the date or the tolerance.
   */
  public void testComputeNvfrTime_D4_A7_PolarNightFlightNorthernHemisphere() {
    throw new Error("Unresolved compilation problems: \n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D4_A11__D5_A10_PolarNightFlightBothHemispheres() {
    throw new Error("Unresolved compilation problems: \n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D4_A2_PolarNightDepartureDayArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D4_A3_PolarNightDepartureNightArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D4_A7_PolarNightFlightSothernHemisphere() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D5_A8_PolarDayFlightSothernHemisphere() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D5_A2_PolarDayDepartureDayArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D5_A3_PolarDayDepartureNightArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D5_A4_PolarDayDepartureNightArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Throws immediately like its neighbours, so its name alone says nothing about what is checked.
   */
  public void testComputeNvfrTime_D4_A6_PolarNightDepartureMoreThanOneDay() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertNull(Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D4_A4_PolarNightDepartureArrivalBeforeEndOfNightDest() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D4_A1_PolarNightDepartureArrivalBeforeEndOfNightDest() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D4_A2_PolarNightDepartureArrivalAfterEndOfNightDest() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D2_A10_DayDeparturePolarNightArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D3_A10_NightDeparturePolarNightArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D3_A11_NightDepartureArrivalAtPolarDay() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Same pattern as the other testComputeNvfrTime_ methods: an Error on entry and no use of the
   * fields.
   */
  public void testComputeNvfrTime_D1_A1_NightDepartureArrivalBeforeEndOfNight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D3_A3_NightDepartureNightArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D3_A4_NightDepartureArrivalBeforeEndOfNightFollowingDay() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D1_A2_DepartureNightArrivalDay() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D1_A3_DepartureNightArrivalFollowingNight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D1_A4_DepartureNightArrivalFollowingNight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D1_A8_NightDepartureArrivalAtPolarDay() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D1_A7_NightDepartureArrivalAtPolarNight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D2_A2_DayFlight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D2_A3_DepartureDayArrivalNight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D2_A4_DepartureDayArrivalNight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D2_A5_DepartureDayArrivalFollowingDay() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D2_A11_DayDeparturePolarDayArrival() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  public void testComputeNvfrTime_D3_A5_DepartureNightArrivalFollowingDay() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Last of the scenario methods, and it throws in the same way as the rest.
   */
  public void testComputeNvfrTime_D3_A6_DepartureNightArrivalFollowingNight() {
    throw new Error("Unresolved compilation problem: \n\tThe method assertEquals(Time, Time) is undefined for the type SunTimesTest\n");
  }
  
  /**
   * Protected, so subclasses and code in the same package can reach it. No shown code assigns it,
   * so it keeps its default null.
   */
  protected ISunTimes sun;
  
  /**
   * Private and never assigned in the class, so it remains null.
   */
  private Calendar cal;
  
  /**
   * One of four private Airfield fields. None of them is assigned or read by any method here.
   */
  private Airfield edfe;
  
  /**
   * Second Airfield field, unassigned like the others.
   */
  private Airfield edvc;
  
  /**
   * Third Airfield field, unassigned like the others.
   */
  private Airfield greemBell;
  
  /**
   * Fourth Airfield field, unassigned like the others.
   */
  private Airfield nzsp;
  
  /**
   * Private Date that is never set, so it holds null on any instance.
   */
  private Date date;
  
  /**
   * Private static double constant of 120 that no method in the class reads.
   */
  private static final double TOLERANCE = 120;
  
  /**
   * Package-private static final boolean initialised with a literal, which makes it a compile-time
   * constant. Other classes in the package that read it get the value inlined, so changing it
   * requires recompiling them.
   */
  static final boolean USE_TWI_LIGHT = false;
  
  /**
   * Package-private int compile-time constant of 30. As with the boolean above, readers in the
   * same package have the value inlined at compile time.
   */
  static final int MINUTES_FRUM_SUNSET = 30;
}
