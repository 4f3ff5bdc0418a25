/*
 * Checks that GeneralStatistic, once registered with the shared manager, reports totals and
 * last-90/60/30-day figures that match values recomputed here from the flights in the log. setUp
 * appends three PIC VFR flights to the last log at 89, 59 and 29 days before the end of today,
 * then registers the statistic. tearDown deregisters it and reinitializes the flight log test
 * data. Each test calls manager.compute(null), walks getFlightsStream() with the same window rule
 * (DateInterval length below 90, 60 or 30), and compares its sums with the entry fetched by a
 * (statistic type, rating) pair. Time-distribution tests add one more flight 20 days back and
 * shift the expected values by a computed difference.
 */
package de.CalmeTro.skylog.test.statistics;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.fly.statistics.GeneralStatisticsType;
import de.CalmeTro.fly.statistics.GeneralStatsData;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.skylog.statistics.GeneralStatistic;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * General statistics Test.
 */
public class GeneralStatisticsTest extends StatisticsTest {
	/**
	 * Registered in setUp and deregistered in tearDown; every getStatistic lookup in the tests
	 * reads from this instance after manager.compute has filled it.
	 */
	private GeneralStatistic stat;
	/**
	 * End of the current day at 23:59:59, with milliseconds left as they are; every flight date is
	 * derived from it and every window length is measured up to it.
	 */
	private Date today;
	
	/**
	 * Create the test case
	 *
	 * @param testName name of the test case
	 */
	public GeneralStatisticsTest( String testName ) {
		super( testName );
	}

	/**
	 * @return the suite of tests being tested
	 */
	public static Test suite() {
		// JUnit 3 builds the suite by reflection from the public methods whose names start with
		// "test", so private helpers named test... are not run on their own.
		return new TestSuite( GeneralStatisticsTest.class );
	}
	
	@Override
	protected void setUp() throws Exception {
		// Must run first: logs, manager, pilot and logData are not declared in this class and are
		// used below.
		super.setUp();
		
		// some flight configuration:
		// 3 flights: 89, 59, 29 days before today
		// takeoff times: 2:00h, landing times: 2:00+2:00=4:00h
		// on/off-block times: 1:55h/4:05h
		Calendar cal = Calendar.getInstance();
		// The date keeps its day but moves to its last second, so the flight dates derived by
		// subtracting days share this time of day.
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		today = cal.getTime();
		
		// add flights to logbook
		Aircraft ac = AircraftTestdata.getDefault().someAircraft();
		// New flights always go into the last log of the list; the later helpers use the same log.
		FlightLog log = logs.get(logs.size()-1);
		// flight 1, 89 days before today
		cal.add(Calendar.DATE, -89);
		// addEntry must accept the entry, otherwise the expected sums built from the stream would
		// disagree with what the test assumes was added.
		assertTrue(log.addEntry(createFlight(log, ac, cal.getTime(), 1, 2)));
		// flight 2, 59 days before today
		cal.setTime(today);
		cal.add(Calendar.DATE, -59);
		assertTrue(log.addEntry(createFlight(log, ac, cal.getTime(), 1, 2)));
		// flight 3, 29 days before today
		cal.setTime(today);
		cal.add(Calendar.DATE, -29);
		assertTrue(log.addEntry(createFlight(log, ac, cal.getTime(), 1, 2)));
		// Logs are handed over after all three entries are added, so the manager sees the complete
		// set.
		manager.setLogs(logs);
		
		// Registered after setLogs; the statistic holds no values until a test calls
		// manager.compute.
		stat = new GeneralStatistic();
		manager.register(stat);
	}
	
	/**
	 * Builds an unsaved PIC VFR self-launched entry for the base class's pilot; the caller must
	 * add it to the log. Off-block 1:55 and take-off 2:00 are fixed, landing is 2+timeAirborne
	 * hours and on-block five minutes later. Example: timeAirborne 2 gives landing 4:00 and
	 * on-block 4:05, so 2:00 airborne and 2:10 between the blocks. The hour value is not wrapped,
	 * so timeAirborne must keep 2+timeAirborne a valid hour.
	 */
	private FlightLogEntry createFlight(final FlightLog log, final Aircraft ac, final Date date, int noOfLandings, int timeAirborne) {
		// off-block 5 minutes before takeoff, on-block 5 minutes after landing
		final Time offBlockTime = new Time(1, 55, 0);
		final Time takeOffTime = new Time(2, 0, 0);
		final Time landingTime = new Time(2+timeAirborne, 0, 0);
		final Time onBlockTime = new Time(2+timeAirborne, 5, 0);
		final FlightLogEntry entry = new FlightLogEntry(log);
		entry.setFlightRules(FlightRules.VFR);
		entry.setDateOfFlight(date);
		entry.setNoOfLandings(noOfLandings);
		entry.setAc(ac);
		entry.setPilot(pilot);
		entry.setPilotDuty(Duty.PIC);
		entry.setOffBlockTime(offBlockTime);
		entry.setTakeOffTime(takeOffTime);
		entry.setLandingTime(landingTime);
		entry.setOnBlockTime(onBlockTime);
		entry.setLaunchMethod(LaunchMethod.SELF);
		return entry;
	}
	
	

	@Override
	protected void tearDown() throws Exception {
		// Deregisters before the test data is reinitialized, so entries added by one test do not
		// carry into the next.
		manager.deregister(stat);
		FlightLogTestdata.reInitialize();
		super.tearDown();
	}

	public void testCompute() {
		// Only checks that computing with a null argument finishes without an exception.
		manager.compute(null);
	}
	
	/**
	 * Integer statistics are keyed with a null rating. The unchecked cast is not verified until
	 * getValue is unboxed, so a type that holds Time fails with ClassCastException there.
	 */
	private void checkCorrectInt(GeneralStatisticsType type,
			int total, int last90, int last60, int last30) {
		@SuppressWarnings("unchecked")
		GeneralStatsData<Integer> gsd = (GeneralStatsData<Integer>)stat.getStatistic(new Pair<GeneralStatisticsType, RatingType>(type,null));
		assertNotNull(gsd);
		assertEquals(total, (int)gsd.getTotal().getValue());
		assertEquals(last90, (int)gsd.getLast90().getValue());
		assertEquals(last60, (int)gsd.getLast60().getValue());
		assertEquals(last30, (int)gsd.getLast30().getValue());
	}
	
	/**
	 * Rating times are all stored under the RatingTime type and told apart by the rating in the
	 * pair.
	 */
	private void checkCorrectTime(RatingType rating, Time total, Time last90, Time last60, Time last30) {
		@SuppressWarnings("unchecked")
		GeneralStatsData<Time> gsd = (GeneralStatsData<Time>)stat.getStatistic(new Pair<GeneralStatisticsType, RatingType>(GeneralStatisticsType.RatingTime,rating));
		checkCorrectTime(total, last90, last60, last30, gsd);
	}
	
	/**
	 * Same name as the Integer check, but overload resolution picks this one for Time arguments;
	 * used for time-valued types keyed with a null rating.
	 */
	private void checkCorrectInt(GeneralStatisticsType type,
			Time total, Time last90, Time last60, Time last30) {
		@SuppressWarnings("unchecked")
		GeneralStatsData<Time> gsd = (GeneralStatsData<Time>)stat.getStatistic(new Pair<GeneralStatisticsType, RatingType>(type,null));
		checkCorrectTime(total, last90, last60, last30, gsd);
	}

	/**
	 * Compares whole seconds in all four windows, so only the numeric value of Time matters, not
	 * its equality.
	 */
	private void checkCorrectTime(Time total, Time last90, Time last60,
			Time last30, GeneralStatsData<Time> gsd) {
		assertNotNull(gsd);
		assertEquals(total.asSeconds(), gsd.getTotal().getValue().asSeconds());
		assertEquals(last90.asSeconds(), gsd.getLast90().getValue().asSeconds());
		assertEquals(last60.asSeconds(), gsd.getLast60().getValue().asSeconds());
		assertEquals(last30.asSeconds(), gsd.getLast30().getValue().asSeconds());
	}
	
	/**
	 * Each flight counts once in the total. The windows nest: a flight counted in the 30-day
	 * window is also counted in the 60- and 90-day windows.
	 */
	public void testStatisticsNoOfFlights() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		int noOfFlights = 0;
		int noOfFlights90 = 0;
		int noOfFlights60 = 0;
		int noOfFlights30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			noOfFlights++;
			// Interval from the flight date to the end of today; the same window rule recurs in
			// every test below.
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				noOfFlights90++;
			}
			if (di.length() < 60) {
				noOfFlights60++;
			}
			if (di.length() < 30) {
				noOfFlights30++;
			}
		}
		
		checkCorrectInt(GeneralStatisticsType.NoOfFlights, noOfFlights, noOfFlights90, noOfFlights60, noOfFlights30);
	}
	
	/**
	 * Sums landings per flight rather than counting flights, so a flight with three landings adds
	 * three to every window it falls in.
	 */
	public void testStatisticsNoOfLandings() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		int noOfLandings = 0;
		int noOfLandings90 = 0;
		int noOfLandings60 = 0;
		int noOfLandings30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			noOfLandings += f.getNoOfLandings();
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				noOfLandings90 += f.getNoOfLandings();
			}
			if (di.length() < 60) {
				noOfLandings60 += f.getNoOfLandings();
			}
			if (di.length() < 30) {
				noOfLandings30 += f.getNoOfLandings();
			}
		}
		
		checkCorrectInt(GeneralStatisticsType.NoOfLandings, noOfLandings, noOfLandings90, noOfLandings60, noOfLandings30);
	}
	
	public void testStatisticsNoOfLandingsNight() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		int noOfLandings = 0;
		int noOfLandings90 = 0;
		int noOfLandings60 = 0;
		int noOfLandings30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Counts all landings of an entry as night only when the entry carries the NVFR
			// rating; time distributions are ignored, which the distribution variants below
			// correct with a difference.
			int no = f.hasRating(RatingType.NVFR) ? f.getNoOfLandings() : 0;
			noOfLandings += no;
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				noOfLandings90 += no;
			}
			if (di.length() < 60) {
				noOfLandings60 += no;
			}
			if (di.length() < 30) {
				noOfLandings30 += no;
			}
		}
		
		checkCorrectInt(GeneralStatisticsType.NoOfLandingsNight, noOfLandings, noOfLandings90, noOfLandings60, noOfLandings30);
	}
	
	/**
	 * NVFR on the entry but neither distribution part marked NVFR, with 2 IFR and 1 VFR landings.
	 * The helper returns 2+1=3, so the expected night landings are the whole-entry count minus 3.
	 */
	public void testStatisticsNoOfLandingsNightWithTimeDistributionByDay() {
		final int diff = addTestFlightWidthTimeDistribution(RatingType.NVFR, null, null, 2, 1);
		testStatisticsNoOfLandingsNightWithTimeDistribution(diff);
	}

	/**
	 * The added flight lies 20 days back, inside all three windows, so the same difference is
	 * subtracted from the total and from each window.
	 */
	private void testStatisticsNoOfLandingsNightWithTimeDistribution(
			final int diff) {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		int noOfLandings = 0;
		int noOfLandings90 = 0;
		int noOfLandings60 = 0;
		int noOfLandings30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			int no = f.hasRating(RatingType.NVFR) ? f.getNoOfLandings() : 0;
			noOfLandings += no;
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				noOfLandings90 += no;
			}
			if (di.length() < 60) {
				noOfLandings60 += no;
			}
			if (di.length() < 30) {
				noOfLandings30 += no;
			}
		}
		
		// A negative difference raises the expectation; that happens when the entry has no NVFR
		// rating but a distribution part does.
		checkCorrectInt(GeneralStatisticsType.NoOfLandingsNight, noOfLandings - diff, noOfLandings90 - diff, noOfLandings60 - diff, noOfLandings30 - diff);
	}

	/**
	 * Only the VFR part is marked NVFR. The 2 IFR landings are added to the difference and the 1
	 * VFR landing is not, so the difference is 2 and one night landing remains expected.
	 */
	public void testStatisticsNoOfLandingsNightWithTimeDistributionByNight() {
		final int diff = addTestFlightWidthTimeDistribution(RatingType.NVFR, null, RatingType.NVFR, 2, 1);
		testStatisticsNoOfLandingsNightWithTimeDistribution(diff);
	}

	/**
	 * No rating on the entry, so the whole-entry loop counts none of its landings. The VFR part is
	 * marked NVFR, giving a difference of -3, which adds the 3 VFR landings to the expectation.
	 */
	public void testStatisticsNoOfLandingsNightWithTimeDistributionByNightWithoutUsedRating() {
		final int diff = addTestFlightWidthTimeDistribution(null, null, RatingType.NVFR, 2, 3);
		testStatisticsNoOfLandingsNightWithTimeDistribution(diff);
	}

	/**
	 * Adds a flight 20 days back with ifrLandings+vfrLandings landings and 2 hours airborne. It
	 * returns how far the whole-entry night count exceeds the count the parts imply. With NVFR on
	 * the entry, landings of parts without NVFR are counted positive. Without it, landings of
	 * parts with NVFR are counted negative.
	 */
	private int addTestFlightWidthTimeDistribution(final RatingType usedRating,
			final RatingType ifrRating, final RatingType vfrRating,
			final int ifrLandings, final int vfrLandings) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		cal.add(Calendar.DATE, -20);
		FlightLog log = logs.get(logs.size()-1);
		Aircraft ac = AircraftTestdata.getDefault().someAircraft();
		int noOfLandingsByDayButWithNightRatingInTheFlight = 0;
		// Only a used rating of exactly NVFR selects the first branch; a null or other rating goes
		// to the second.
		if (usedRating == RatingType.NVFR) {
			if (ifrRating != RatingType.NVFR) {
				noOfLandingsByDayButWithNightRatingInTheFlight += ifrLandings;
			}
			if (vfrRating != RatingType.NVFR) {
				noOfLandingsByDayButWithNightRatingInTheFlight += vfrLandings;
			}
		} else {
			if (ifrRating == RatingType.NVFR) {
				noOfLandingsByDayButWithNightRatingInTheFlight -= ifrLandings;
			}
			if (vfrRating == RatingType.NVFR) {
				noOfLandingsByDayButWithNightRatingInTheFlight -= vfrLandings;
			}
		}
		// The landing total passed here must equal the sum given to the distribution below, or the
		// two counts could not be compared.
		FlightLogEntry f = createFlight(log, ac, cal.getTime(), vfrLandings+ifrLandings, 2);
		if (usedRating != null) {
			f.addRating(usedRating);
		}
		// The distribution is attached before addEntry, so the log receives the complete entry.
		logData.enhanceWithTimeDistributionIfrVfr(f, ifrRating, vfrRating, ifrLandings, vfrLandings);
		assertTrue(log.addEntry(f));
		return noOfLandingsByDayButWithNightRatingInTheFlight;
	}
	
	public void testStatisticsNoOfLandingsDay() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		int noOfLandings = 0;
		int noOfLandings90 = 0;
		int noOfLandings60 = 0;
		int noOfLandings30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// The complement of the night count: all landings of entries without NVFR; no
			// distribution flight is added in this test.
			int no = f.hasRating(RatingType.NVFR) ? 0 : f.getNoOfLandings();
			noOfLandings += no;
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				noOfLandings90 += no;
			}
			if (di.length() < 60) {
				noOfLandings60 += no;
			}
			if (di.length() < 30) {
				noOfLandings30 += no;
			}
		}
		
		checkCorrectInt(GeneralStatisticsType.NoOfLandingsDay, noOfLandings, noOfLandings90, noOfLandings60, noOfLandings30);
	}
	
	public void testStatisticsNoOfLandingsFi() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		int noOfLandings = 0;
		int noOfLandings90 = 0;
		int noOfLandings60 = 0;
		int noOfLandings30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Landings are counted only when the pilot duty reports an instructor role.
			int no = f.getPilotDuty().isInstructor() ? f.getNoOfLandings() : 0;
			noOfLandings += no;
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				noOfLandings90 += no;
			}
			if (di.length() < 60) {
				noOfLandings60 += no;
			}
			if (di.length() < 30) {
				noOfLandings30 += no;
			}
		}
		
		checkCorrectInt(GeneralStatisticsType.NoOfLandingsFi, noOfLandings, noOfLandings90, noOfLandings60, noOfLandings30);
	}
	
	public void testStatisticsNoOfAirfields() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		// One set per window records airfields already counted; the counter rises only on the
		// first sighting, so each counter ends equal to its set's size.
		Set<Airfield> airfields = new HashSet<Airfield>();
		Set<Airfield> airfields90 = new HashSet<Airfield>();
		Set<Airfield> airfields60 = new HashSet<Airfield>();
		Set<Airfield> airfields30 = new HashSet<Airfield>();
		int noOfAirfields = 0;
		int noOfAirfields90 = 0;
		int noOfAirfields60 = 0;
		int noOfAirfields30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Distinctness depends on Airfield equals and hashCode; a null destination is counted
			// once, because HashSet accepts null.
			Airfield af = f.getDestinationAirfield();
			if (!airfields.contains(af)) {
				++noOfAirfields;
				airfields.add(af);
			}
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				if (!airfields90.contains(af)) {
					++noOfAirfields90;
					airfields90.add(af);
				}
			}
			if (di.length() < 60) {
				if (!airfields60.contains(af)) {
					++noOfAirfields60;
					airfields60.add(af);
				}
			}
			if (di.length() < 30) {
				if (!airfields30.contains(af)) {
					++noOfAirfields30;
					airfields30.add(af);
				}
			}
		}
		checkCorrectInt(GeneralStatisticsType.NoOfAirfieldsVisited, noOfAirfields, noOfAirfields90, noOfAirfields60, noOfAirfields30);
	}
	
	public void testStatisticsNoOfAircraft() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Set<Aircraft> ac = new HashSet<Aircraft>();
		Set<Aircraft> ac90 = new HashSet<Aircraft>();
		Set<Aircraft> ac60 = new HashSet<Aircraft>();
		Set<Aircraft> ac30 = new HashSet<Aircraft>();
		int noOfAc = 0;
		int noOfAc90 = 0;
		int noOfAc60 = 0;
		int noOfAc30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Aircraft are distinct by equals, so repeated flights in one aircraft count once per
			// window.
			Aircraft aircraft = f.getAc();
			if (!ac.contains(aircraft)) {
				++noOfAc;
				ac.add(aircraft);
			}
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				if (!ac90.contains(aircraft)) {
					++noOfAc90;
					ac90.add(aircraft);
				}
			}
			if (di.length() < 60) {
				if (!ac60.contains(aircraft)) {
					++noOfAc60;
					ac60.add(aircraft);
				}
			}
			if (di.length() < 30) {
				if (!ac30.contains(aircraft)) {
					++noOfAc30;
					ac30.add(aircraft);
				}
			}
		}
		checkCorrectInt(GeneralStatisticsType.NoOfAircraftUsed, noOfAc, noOfAc90, noOfAc60, noOfAc30);
	}

	public void testStatisticsNoOfAircraftTypes() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Set<String> ac = new HashSet<String>();
		Set<String> ac90 = new HashSet<String>();
		Set<String> ac60 = new HashSet<String>();
		Set<String> ac30 = new HashSet<String>();
		int noOfAc = 0;
		int noOfAc90 = 0;
		int noOfAc60 = 0;
		int noOfAc30 = 0;
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Distinct by type string, so two aircraft of the same type count as one.
			String acType = f.getAc().getAcType();
			if (!ac.contains(acType)) {
				++noOfAc;
				ac.add(acType);
			}
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				if (!ac90.contains(acType)) {
					++noOfAc90;
					ac90.add(acType);
				}
			}
			if (di.length() < 60) {
				if (!ac60.contains(acType)) {
					++noOfAc60;
					ac60.add(acType);
				}
			}
			if (di.length() < 30) {
				if (!ac30.contains(acType)) {
					++noOfAc30;
					ac30.add(acType);
				}
			}
		}

		checkCorrectInt(GeneralStatisticsType.NoOfAircraftTypesUsed, noOfAc, noOfAc90, noOfAc60, noOfAc30);
	}

	public void testStatisticsFlightTime() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time flightTime = new Time(0,0,0);
		Time flightTime90 = new Time(0,0,0);
		Time flightTime60 = new Time(0,0,0);
		Time flightTime30 = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Time.add's result is assigned back each time, so the sums are carried by the
			// returned values.
			final Time t = f.getTotalFlightTimeOrTotalTimeAirborne();
			flightTime = flightTime.add(t);
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				flightTime90 = flightTime90.add(t);
			}
			if (di.length() < 60) {
				flightTime60 = flightTime60.add(t);
			}
			if (di.length() < 30) {
				flightTime30 = flightTime30.add(t);
			}
		}

		checkCorrectInt(GeneralStatisticsType.FlightTime, flightTime, flightTime90, flightTime60, flightTime30);
	}
	
	public void testStatisticsTotalTimeAirborne() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time airborne = new Time(0,0,0);
		Time airborne90 = new Time(0,0,0);
		Time airborne60 = new Time(0,0,0);
		Time airborne30 = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Same windows as the flight-time test, but summing only time airborne, which excludes
			// the block time on the ground.
			final Time t = f.getTotalTimeAirborne();
			airborne = airborne.add(t);
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				airborne90 = airborne90.add(t);
			}
			if (di.length() < 60) {
				airborne60 = airborne60.add(t);
			}
			if (di.length() < 30) {
				airborne30 = airborne30.add(t);
			}
		}

		checkCorrectInt(GeneralStatisticsType.TimeAirborne, airborne, airborne90, airborne60, airborne30);
	}

	public void testStatisticsRatingTimes() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		// Every rating starts at zero so updateRatingTime can add to a present value; a missing
		// key would make t.add fail on null.
		Map<RatingType,Time> ratingTimes = new EnumMap<RatingType,Time>(RatingType.class);
		Map<RatingType,Time> ratingTimes90 = new EnumMap<RatingType,Time>(RatingType.class);
		Map<RatingType,Time> ratingTimes60 = new EnumMap<RatingType,Time>(RatingType.class);
		Map<RatingType,Time> ratingTimes30 = new EnumMap<RatingType,Time>(RatingType.class);
		for (RatingType rt : RatingType.values()) {
			ratingTimes.put(rt, new Time(0,0,0));
			ratingTimes90.put(rt, new Time(0,0,0));
			ratingTimes60.put(rt, new Time(0,0,0));
			ratingTimes30.put(rt, new Time(0,0,0));
		}
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// find out which ratings are assigned to this flight and update totals
			Set<RatingType> ratingTypes = new HashSet<RatingType>(f.getRatings());
			// these have no ratings in flight log entry but should have rating time
			ratingTypes.add(RatingType.AC);
			ratingTypes.add(RatingType.VFR);
			ratingTypes.add(RatingType.IFR);
			ratingTypes.add(RatingType.IFRSIM);
			computeStatisticsForRatings(f, ratingTypes, ratingTimes, ratingTimes30, ratingTimes60, ratingTimes90);
		}
		// check all rating times
		for (RatingType rt : RatingType.values()) {
			// we do not care about not expiring rating types
			if (rt.isNotExpiring()) {
				continue;
			}
			if (rt == RatingType.IFRANY) {
				continue;
			}
			if (rt == RatingType.BACKGROUND) {
				continue;
			}
			checkCorrectTime(rt, ratingTimes.get(rt), ratingTimes90.get(rt), ratingTimes60.get(rt), ratingTimes30.get(rt));
		}
	}

	/**
	 * For each offered rating, the flight's time is kept only if the filters pass. A class rating
	 * needs a sea aircraft class for SEA, or an aircraft class for ratings that report isAc. A
	 * flight-rule rating needs isMatching to accept the entry's rules. For a VFR setUp flight, IFR
	 * and IFRSIM are added only if isMatching accepts VFR.
	 */
	private void computeStatisticsForRatings(final FlightLogEntry f,
			final Set<RatingType> ratingTypes, final Map<RatingType, Time> ratingTimes,
			final Map<RatingType, Time> ratingTimes30, final Map<RatingType, Time> ratingTimes60,
			final Map<RatingType, Time> ratingTimes90) {
		for (RatingType r : ratingTypes) {
			// The same time is credited to every rating that survives the filters, so one flight
			// can raise several ratings at once.
			Time st = f.getTotalFlightTimeOrTotalTimeAirborne();
			AircraftClass acc = f.getAc().getAcClass();
			if (r.isClassRatingType()) {
				// normal class rating
				if (r == RatingType.SEA && !acc.isSea()) {
					continue;
				} else if (r.isAc() && !acc.isAc()) {
					continue;
				}
			}
			if (r.isFlightRule() && !r.isMatching(f.getFlightRules())) {
				continue;
			}
			updateRatingTime(ratingTimes, st, r);
			// check also last 90/60/30 days
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				updateRatingTime(ratingTimes90, st, r);
			}
			if (di.length() < 60) {
				updateRatingTime(ratingTimes60, st, r);
			}
			if (di.length() < 30) {
				updateRatingTime(ratingTimes30, st, r);
			}
		}
	}

	/**
	 * Replaces the stored value with the sum; the rating must already be in the map.
	 */
	private void updateRatingTime(final Map<RatingType, Time> ratingTimes, Time st,
			RatingType r) {
		Time t = ratingTimes.get(r);
		ratingTimes.put(r, t.add(st));
	}

	public void testStatisticsDualTimePic() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time airborne = new Time(0,0,0);
		Time airborne90 = new Time(0,0,0);
		Time airborne60 = new Time(0,0,0);
		Time airborne30 = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Each flight's dual PIC time is summed, with the same nested 90/60/30-day windows as
			// the other time tests.
			final Time t = f.getDualTimePic();
			airborne = airborne.add(t);
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				airborne90 = airborne90.add(t);
			}
			if (di.length() < 60) {
				airborne60 = airborne60.add(t);
			}
			if (di.length() < 30) {
				airborne30 = airborne30.add(t);
			}
		}

		checkCorrectInt(GeneralStatisticsType.DualTimePic, airborne, airborne90, airborne60, airborne30);
	}
	
	public void testStatisticsDualTimeTraining() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time airborne = new Time(0,0,0);
		Time airborne90 = new Time(0,0,0);
		Time airborne60 = new Time(0,0,0);
		Time airborne30 = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Each flight's dual training time is summed; a flight with none adds whatever zero
			// value its getter returns.
			final Time t = f.getDualTimeTraining();
			airborne = airborne.add(t);
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				airborne90 = airborne90.add(t);
			}
			if (di.length() < 60) {
				airborne60 = airborne60.add(t);
			}
			if (di.length() < 30) {
				airborne30 = airborne30.add(t);
			}
		}

		checkCorrectInt(GeneralStatisticsType.DualTimeTraining, airborne, airborne90, airborne60, airborne30);
	}

	public void testStatisticsTimePic() {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time airborne = new Time(0,0,0);
		Time airborne90 = new Time(0,0,0);
		Time airborne60 = new Time(0,0,0);
		Time airborne30 = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			// Each flight's PIC time is summed.
			final Time t = f.getTimePic();
			airborne = airborne.add(t);
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				airborne90 = airborne90.add(t);
			}
			if (di.length() < 60) {
				airborne60 = airborne60.add(t);
			}
			if (di.length() < 30) {
				airborne30 = airborne30.add(t);
			}
		}

		checkCorrectInt(GeneralStatisticsType.TimePic, airborne, airborne90, airborne60, airborne30);
	}
	
	public void testStatisticsTimeIfr() {
		// Each variant pairs the flight rules with the rating whose RatingTime entry should hold
		// the time of flights flown under them.
		testStatisticsTimeRules(FlightRules.IFR, RatingType.IFR);
	}
	
	public void testStatisticsTimeIfrSim() {
		testStatisticsTimeRules(FlightRules.SIMIFR, RatingType.IFRSIM);
	}
	
	public void testStatisticsTimeVfr() {
		testStatisticsTimeRules(FlightRules.VFR, RatingType.VFR);
	}

	/**
	 * A flight counts only if its rules equal fRules and fRuleRating.isMatching accepts them.
	 * Distributions are ignored, so only tests without distribution flights may use this.
	 */
	private void testStatisticsTimeRules(FlightRules fRules, RatingType fRuleRating) {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time total = new Time(0,0,0);
		Time total90 = new Time(0,0,0);
		Time total60 = new Time(0,0,0);
		Time total30 = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			FlightRules rules = f.getFlightRules();
			if (rules != fRules) {
				continue;
			}
			if (!fRuleRating.isMatching(rules)) {
				continue;
			}
			Time t = f.getTotalFlightTimeOrTotalTimeAirborne();
			total = total.add(t);
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				total90 = total90.add(t);
			}
			if (di.length() < 60) {
				total60 = total60.add(t);
			}
			if (di.length() < 30) {
				total30 = total30.add(t);
			}
		}
		
		@SuppressWarnings("unchecked")
		GeneralStatsData<Time> gsd = (GeneralStatsData<Time>)stat.getStatistic(new Pair<GeneralStatisticsType, RatingType>(GeneralStatisticsType.RatingTime,fRuleRating));
		checkCorrectTime(total, total90, total60, total30, gsd);
	}
	
	/**
	 * Add test flight, enhance with time distributions
	 * 
	 * @return Total time in IFR / VFR set by time distributions
	 */
	private Pair<Time,Time> addTestFlightWidthTimeDistribution(final FlightRules rules, final RatingType usedRating,
			final RatingType ifrRating, final RatingType vfrRating) {
		// Like the landing variant, the flight lies 20 days back, inside every window, so one
		// difference applies to all four.
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		cal.add(Calendar.DATE, -20);
		FlightLog log = logs.get(logs.size()-1);
		Aircraft ac = AircraftTestdata.getDefault().someAircraft();
		// One landing and 1 hour airborne: take-off 2:00, landing 3:00, on-block 3:05.
		final FlightLogEntry f = createFlight(log, ac, cal.getTime(), 1, 1);
		// Replaces the VFR rules set by createFlight.
		f.setFlightRules(rules);
		if (usedRating != null) {
			f.addRating(usedRating);
		}
		// By this method's contract, first is the time the distribution puts under IFR and second
		// the time under VFR.
		Pair<Time,Time> times = logData.enhanceWithTimeDistributionIfrVfr(f, ifrRating, vfrRating);
		assertTrue(log.addEntry(f));
		return times;
	}

	public void testStatisticsTimeIfrTimeDistributionWithoutRatingVfrRules() {
		FlightRules fRules = FlightRules.IFR;
		RatingType fRuleRating = RatingType.IFR;
		// A VFR flight with unrated parts: the whole-entry loop skips it for IFR, but its IFR
		// part's time is expected in the IFR rating, so first is added.
		Pair<Time,Time> times = addTestFlightWidthTimeDistribution(FlightRules.VFR, null, null, null);
		Time diff = times.first(); // will be added to IFR
		testStatisticsTimeRulesWithTimeDistribution(null, fRules, fRuleRating, diff.asSeconds());
	}

	public void testStatisticsTimeIfrTimeDistributionWithRatingAndIfrRules() {
		FlightRules fRules = FlightRules.IFR;
		RatingType fRuleRating = RatingType.IFR;
		// An IFR flight is counted whole by the loop, but the statistic is expected to exclude its
		// VFR part, so second is subtracted.
		Pair<Time,Time> times = addTestFlightWidthTimeDistribution(fRules, null, fRuleRating, null);
		int diff = -times.second().asSeconds(); // will be deleted
		testStatisticsTimeRulesWithTimeDistribution(null, fRules, fRuleRating, diff);
	}

	public void testStatisticsTimeIfrTimeDistributionWithoutRatingAndIfrRules() {
		FlightRules fRules = FlightRules.IFR;
		RatingType fRuleRating = RatingType.IFR;
		// Same expectation as the rated case: removing the IFR rating from the IFR part does not
		// change the subtracted VFR time.
		Pair<Time,Time> times = addTestFlightWidthTimeDistribution(fRules, null, null, null);
		int diff = -times.second().asSeconds(); // will be deleted
		testStatisticsTimeRulesWithTimeDistribution(null, fRules, fRuleRating, diff);
	}

	public void testStatisticsTimeIfrTimeDistributionWithUsedRatingAndNvfr() {
		RatingType fRuleRating = RatingType.NVFR;
		// The loop counts the whole flight for NVFR because the entry carries it; only the VFR
		// part is marked NVFR, so the IFR part's time is removed.
		Pair<Time,Time> times = addTestFlightWidthTimeDistribution(FlightRules.VFR, RatingType.NVFR, null, fRuleRating);
		int diff = - times.first().asSeconds(); // will be deleted
		testStatisticsTimeRulesWithTimeDistribution(fRuleRating, null, fRuleRating, diff);
	}

	public void testStatisticsTimeIfrTimeDistributionNvfr() {
		RatingType fRuleRating = RatingType.NVFR;
		// Without NVFR on the entry the loop skips the flight, but its VFR part is marked NVFR, so
		// that part's time is added.
		Pair<Time,Time> times = addTestFlightWidthTimeDistribution(FlightRules.VFR, null, null, fRuleRating);
		int diff = times.second().asSeconds(); // will be added
		testStatisticsTimeRulesWithTimeDistribution(fRuleRating, null, fRuleRating, diff);
	}

	public void testStatisticsTimeIfrTimeDistributionNvfrForBothRules() {
		RatingType fRuleRating = RatingType.NVFR;
		// Both parts are marked NVFR and the entry is not, so both parts' times are added to what
		// the loop found.
		Pair<Time,Time> times = addTestFlightWidthTimeDistribution(FlightRules.VFR, null, fRuleRating, fRuleRating);
		int diff = times.first().asSeconds() + times.second().asSeconds(); // will be added
		testStatisticsTimeRulesWithTimeDistribution(fRuleRating, null, fRuleRating, diff);
	}

	/**
	 * With fRules set, a flight counts when its rules equal fRules and fRuleRating matches them.
	 * With fRules null, it counts only when its ratings contain a non-null usedRating. A flight
	 * that fails the first test is always skipped when fRules is set, because the inner condition
	 * is then true.
	 */
	private void testStatisticsTimeRulesWithTimeDistribution(
			final RatingType usedRating, final FlightRules fRules,
			final RatingType fRuleRating, int diff) {
		manager.compute(null);
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time total = new Time(0,0,0);
		Time total90 = new Time(0,0,0);
		Time total60 = new Time(0,0,0);
		Time total30 = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			FlightRules rules = f.getFlightRules();
			if ((fRules == null || rules != fRules) || !fRuleRating.isMatching(rules)) {
				if (fRules != null || usedRating == null || !f.getRatings().contains(usedRating)) {
					continue;
				}
			}
			Time t = f.getTotalFlightTimeOrTotalTimeAirborne();
			total = total.add(t);
			DateInterval di = new DateInterval(f.getDateOfFlight(), today);
			if (di.length() < 90) {
				total90 = total90.add(t);
			}
			if (di.length() < 60) {
				total60 = total60.add(t);
			}
			if (di.length() < 30) {
				total30 = total30.add(t);
			}
		}
		
		@SuppressWarnings("unchecked")
		GeneralStatsData<Time> gsd = (GeneralStatsData<Time>)stat.getStatistic(new Pair<GeneralStatisticsType, RatingType>(GeneralStatisticsType.RatingTime,fRuleRating));
		// diff is in seconds and may be negative; it shifts all four windows alike.
		checkCorrectTime(total.addSeconds(diff), total90.addSeconds(diff), total60.addSeconds(diff), total30.addSeconds(diff), gsd);
	}
		
	/**
	 * Check a VFR flight log entry with a single IFR time distribution entry.
	 */
	public void testStatisticsTimeIfrTimeDistributionWithOnlyVfr() {
		// VFR / IFR 
		final FlightRules vfr = FlightRules.VFR;
		// A VFR flight holding one IFR distribution entry without a rating.
		final FlightRules ifr = FlightRules.IFR;
		FlightLogEntry flight = addTestFlightWidthSingleEntryTimeDistribution(vfr, ifr, null);
		// get in time distribution
		TimeDistributionEntry entry = flight.getTimeDistribution(ifr, null);
		assertNotNull(entry);
		Time diff = entry.getTime();
		assertNotNull(diff);
		// compute VFR / IFR time without time distributions
		Time vfrTime = computeStatisticsTimeIgnoringTimeDistributions(vfr, RatingType.VFR);
		Time ifrTime = computeStatisticsTimeIgnoringTimeDistributions(ifr, RatingType.IFR);
		// expected results with time distribution included
		Time expectedVfr = vfrTime.addSeconds(-diff.asSeconds());
		Time expectedIfr = ifrTime.add(diff);
		// get statistics with time distributions
		manager.compute(null);
		// assert VFR
		@SuppressWarnings("unchecked")
		GeneralStatsData<Time> gsdVfr = (GeneralStatsData<Time>)stat.getStatistic(new Pair<GeneralStatisticsType, RatingType>(GeneralStatisticsType.RatingTime,RatingType.VFR));
		assertNotNull(gsdVfr);
		// Only totals are compared here; the windows of the added flight are not checked.
		assertEquals(expectedVfr.asSeconds(), gsdVfr.getTotal().getValue().asSeconds());
		// assert IFR
		@SuppressWarnings("unchecked")
		GeneralStatsData<Time> gsdIfr = (GeneralStatsData<Time>)stat.getStatistic(new Pair<GeneralStatisticsType, RatingType>(GeneralStatisticsType.RatingTime,RatingType.IFR));
		assertNotNull(gsdIfr);
		assertEquals(expectedIfr.asSeconds(), gsdIfr.getTotal().getValue().asSeconds());
	}

	private FlightLogEntry addTestFlightWidthSingleEntryTimeDistribution(final FlightRules rulesFlight,
			final FlightRules rulesEntry, final RatingType rating) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		cal.add(Calendar.DATE, -20);
		FlightLog log = logs.get(logs.size()-1);
		Aircraft ac = AircraftTestdata.getDefault().someAircraft();
		// Two hours airborne, so block time runs from 1:55 to 4:05.
		final FlightLogEntry f = createFlight(log, ac, cal.getTime(), 1, 2);
		f.setFlightRules(rulesFlight);
		Time t = f.getTotalFlightTime();
		Time entryTime;
		// The entry takes part of the flight time. With at least one hour, one hour is removed: if
		// getTotalFlightTime returns the 2:10 between the blocks, the entry gets 1:10. Below an
		// hour, half the minutes are removed: 0:40 gives 0:20. Seconds are left unchanged.
		if (t.getHours() > 0) {
			entryTime = t.add(-1, 0, 0);
		} else {
			int minutes = t.getMinutes();
			int halfMinutes = minutes/2;
			entryTime = t.add(0, -halfMinutes, 0);
		}
		// The entry carries zero landings, so landing statistics of this flight stay with the
		// entry itself.
		f.setOrReplaceTimeDistribution(rulesEntry, entryTime, 0, rating);
		assertTrue(log.addEntry(f));
		return f;
	}
	
	/**
	 * Uses the same filter as testStatisticsTimeRules but returns only the total and does not call
	 * compute. A null fRules skips every flight and yields zero.
	 */
	private Time computeStatisticsTimeIgnoringTimeDistributions(
			final FlightRules fRules, final RatingType fRuleRating) {
		Stream<FlightLogEntry> flights = getFlightsStream();
		Time total = new Time(0,0,0);
		for (Iterator<FlightLogEntry> iterator = flights.iterator(); iterator.hasNext();) {
			FlightLogEntry f = iterator.next();
			FlightRules rules = f.getFlightRules();
			if (fRules == null || rules != fRules) {
				continue;
			}
			if (!fRuleRating.isMatching(rules)) {
				continue;
			}
			Time t = f.getTotalFlightTimeOrTotalTimeAirborne();
			total = total.add(t);
		}
		return total;
	}
}
