/*
 * Checks SunTimesCalculator's sunrise, sunset and civil-twilight results for a fixed position
 * against expected instants in epoch seconds, allowing TOLERANCE seconds either way. setUp builds
 * an AstronomicalCalendar for a position parsed from a latitude/longitude string and hands it a
 * Calendar. Each test then moves that shared Calendar to its own date and passes it to the
 * AstronomicalCalendar again before calling the calculator. Some tests first switch
 * setAstronomcalCalendar on or call setTime(0), and the expected values show how those settings
 * change, or leave unchanged, the result.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Position;
import de.CalmeTro.fly.astro.AstronomicalCalendar;
import de.CalmeTro.fly.astro.Location;
import de.CalmeTro.fly.astro.SunTimesCalculator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Needed because the string-parsing Date constructor, used in setUp and in every test, is
 * deprecated.
 */
@SuppressWarnings("deprecation")
public final class SunTimesCalculatorTest
extends TestCase {
	private Location loc;
	private Position edfe;
	private Calendar cal;
	private Date date;
	private AstronomicalCalendar astroCal;
	/**
	 * Used as a strict bound: a result 119 s off passes and one 120 s off fails.
	 */
	private static final double TOLERANCE= 120.0;  // Aufloesung der Zeit in Sekunden
	
    public SunTimesCalculatorTest(String name){
		super(name);
	}
	
	public static Test suite(){
		TestSuite suite = new TestSuite();
		suite.addTest(new SunTimesCalculatorTest("testGetBeginCivilTwilightUTC"));
		suite.addTest(new SunTimesCalculatorTest("testGetEndCivilTwilightUTC"));
		suite.addTest(new SunTimesCalculatorTest("testGetSunriseUTC1"));
		suite.addTest(new SunTimesCalculatorTest("testGetSunriseUTC2"));
		suite.addTest(new SunTimesCalculatorTest("testGetSunriseUTC3"));
		suite.addTest(new SunTimesCalculatorTest("testsunriseTimeNoTimeZone"));
		suite.addTest(new SunTimesCalculatorTest("testGetSunsetUTC1"));
		suite.addTest(new SunTimesCalculatorTest("testGetSunsetUTC2"));
		suite.addTest(new SunTimesCalculatorTest("testGetSunsetUTC3"));
		suite.addTest(new SunTimesCalculatorTest("testsunsetTimeNoTimeZone"));
		return suite;
	}
	
	@Override
	protected void setUp() throws Exception {
		this.loc = Location.ICAO.getLocation("Berg (6)");
		this.edfe = new Position("49.43N/7.71E");
		this.cal = Calendar.getInstance();
		// The offset inside the string fixes the instant independently of the JVM's default zone,
		// which Calendar.getInstance uses.
		this.date = new Date("19 Aug 2008 10:30:00 GMT+02:00");
		cal.setTime(date);
		// Built once per test; the tests then change its calendar and flags in place.
		this.astroCal = new AstronomicalCalendar(edfe);
		astroCal.setCalendar(cal);
	}
	
	
	public void testGetBeginCivilTwilightUTC() {
		this.date = new Date("19 Aug 2008 10:30:00 GMT+02:00");
		this.cal.setTime(date);
		// Passing cal again after its time changed makes the test's date take effect whether or
		// not setCalendar keeps its own copy.
		this.astroCal.setCalendar(cal);
		// getTimeInMillis does not depend on the calendar's zone, so the UTC zone and German
		// locale don't affect the check, since no calendar fields are read.
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getBeginCivilTwilightLocal(astroCal));
		
		// Integer division turns milliseconds into whole seconds before the expected epoch second
		// is subtracted; the test passes if the absolute gap is under TOLERANCE.
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1218552479) < TOLERANCE);
	}
	
	
	public void testGetEndCivilTwilightUTC() {
		this.date = new Date("19 Aug 2008 10:30:00 GMT+02:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                              	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getEndCivilTwilightLocal(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1219152793) < TOLERANCE);
	}
	
	
	public void testGetSunriseUTC1() {
		this.date = new Date("19 Aug 2008 10:30:00 GMT+02:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                              	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getSunriseLocal(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1219152099) < TOLERANCE);		
	}
	
	
	public void testGetSunriseUTC2() {
		this.date = new Date("01 Jan 2008 10:30:00 GMT+00:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		// Unlike testGetSunriseUTC1, this calls the UTC variant on a date given at GMT+00:00.
		gc.setTime(SunTimesCalculator.getSunriseUTC(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1199173679) < TOLERANCE);
	}
	
	
	public void testGetSunriseUTC3() {
		this.date = new Date("01 Jan 2008 10:30:00 GMT+00:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		// With this mode on, the expected sunrise is 888 s earlier than testGetSunriseUTC2's for
		// the same date (1199173679 - 1199172791). That gap is far beyond TOLERANCE, so the mode
		// must change the result.
		this.astroCal.setAstronomcalCalendar(true);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getSunriseUTC(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1199172791) < TOLERANCE);
	}
	
	
	public void testsunriseTimeNoTimeZone() {
		this.date = new Date("01 Jan 2008 10:30:00 GMT+00:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		// After setTime(0), the local sunrise is expected to equal testGetSunriseUTC2's UTC value,
		// with no zone offset applied.
		this.astroCal.setTime(0);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getSunriseLocal(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1199173679) < TOLERANCE);
	}
	
	
	public void testGetSunsetUTC1() {
		this.date = new Date("19 Aug 2008 10:30:00 GMT+02:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getSunsetUTC(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1219155761) < TOLERANCE);		
	}
	
	
	public void testGetSunsetUTC2() {
		this.date = new Date("01 Jan 2008 10:30:00 GMT+00:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getSunsetUTC(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1199139351) < TOLERANCE);
	}
	
	
	public void testGetSunsetUTC3() {
		this.date = new Date("01 Jan 2008 10:30:00 GMT+00:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		// Here the expected value is only 56 s after testGetSunsetUTC2's for the same date
		// (1199139407 - 1199139351), which is inside TOLERANCE.
		this.astroCal.setAstronomcalCalendar(true);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getSunsetUTC(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1199139407) < TOLERANCE);
	}
	
	
	public void testsunsetTimeNoTimeZone() {
		this.date = new Date("01 Jan 2008 10:30:00 GMT+00:00");
		this.cal.setTime(date);
		this.astroCal.setCalendar(cal);
		// As in testsunriseTimeNoTimeZone, the local sunset after setTime(0) is expected to match
		// testGetSunsetUTC2's UTC result.
		this.astroCal.setTime(0);
		GregorianCalendar gc = new GregorianCalendar(	TimeZone.getTimeZone("UTC"),
		                                             	new Locale("de", "DE"));
		gc.setTime(date);
		gc.setTime(SunTimesCalculator.getSunsetLocal(astroCal));
		
		assertTrue(Math.abs(gc.getTimeInMillis() / 1000 - 1199139351) < TOLERANCE);
	}
	
	
}
