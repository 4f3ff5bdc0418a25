/*
 * Builds logbook totals and per-rating time totals from flight entries, each kept as a grand total
 * plus five rolling windows ending today. The caller runs init once to reset the reference date
 * and the distinct-value sets, then feeds entries one at a time to processFlight, which routes
 * each entry to the integer, time or rating-time update. Distinct counts of airfields, aircraft
 * and aircraft types rely on sets that persist across processFlight calls. sortStatistics ranks
 * the stored entries, and handleLuckyNumbers posts at most one round-number notification per
 * statistic type or rating.
 */
package de.CalmeTro.skylog.statistics;

import static de.CalmeTro.fly.RatingType.AEROBATIC;
import static de.CalmeTro.fly.RatingType.FI;
import static de.CalmeTro.fly.RatingType.IFR;
import static de.CalmeTro.fly.RatingType.IFRANY;
import static de.CalmeTro.fly.RatingType.NVFR;
import static de.CalmeTro.fly.RatingType.SEA;
import static de.CalmeTro.fly.RatingType.SPRAY;
import static de.CalmeTro.fly.RatingType.TOW;
import static de.CalmeTro.fly.RatingType.VFR;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.FlightTime;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.NoOfAircraftUsed;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.NoOfAirfieldsVisited;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.NoOfFlights;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.NoOfLandings;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.NoOfLandingsDay;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.NoOfLandingsFi;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.NoOfLandingsNight;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.RatingTime;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.TimeAirborne;
import static de.CalmeTro.fly.statistics.GeneralStatisticsType.TimePic;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.fly.statistics.GeneralStatisticsType;
import de.CalmeTro.fly.statistics.GeneralStatsData;
import de.CalmeTro.fly.statistics.IStatisticsData;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.ui.notifier.NotificationBuilder;
import de.CalmeTro.skylog.ui.notifier.NotificationConfigurator;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/*******************************************************************************
 * Statistic that provides some general values.
 ******************************************************************************/
public class GeneralStatistic
		extends AbstractStatistic<Pair<GeneralStatisticsType, RatingType>, GeneralStatsData<?>>
		implements IStatistics {

	/**
	 * Reference end of every window: set by init to 23:59:59 of the current day, so a flight dated
	 * today still falls inside every window.
	 */
	private Date today;

	/**
	 * Airfields already counted, overall and per window; a window's set only receives airfields
	 * from flights inside that window, so each airfield adds at most one to each counter.
	 */
	private Set<Airfield> airfields;
	private Set<Airfield> airfields365;
	private Set<Airfield> airfields182;
	private Set<Airfield> airfields90;
	private Set<Airfield> airfields60;
	private Set<Airfield> airfields30;

	/**
	 * Aircraft already counted, split overall and per window in the same way as the airfield sets.
	 */
	private Set<Aircraft> aircrafts;
	private Set<Aircraft> aircrafts365;
	private Set<Aircraft> aircrafts182;
	private Set<Aircraft> aircrafts90;
	private Set<Aircraft> aircrafts60;
	private Set<Aircraft> aircrafts30;

	/**
	 * Aircraft type strings already counted, split overall and per window like the sets above.
	 */
	private Set<String> acTypes;
	private Set<String> acTypes365;
	private Set<String> acTypes182;
	private Set<String> acTypes90;
	private Set<String> acTypes60;
	private Set<String> acTypes30;

	/**
	 * Inclusive flight-number bounds applied in processFlight; the default -1 switches a bound
	 * off.
	 */
	private int leastUsedFlightNo = -1;
	private int maxUsedFlightNo = -1;

	/**
	 * Statistic types, without rating time, that are checked for round numbers after the data
	 * changes.
	 */
	static final GeneralStatisticsType[] relevantTypes = { NoOfLandings, FlightTime, NoOfFlights, TimeAirborne,
			NoOfAirfieldsVisited, NoOfAircraftUsed, TimePic, NoOfLandingsDay, NoOfLandingsNight, NoOfLandingsFi };

	/**
	 * Types that also trigger a notification at the step of 10, not only at 100 and 1000.
	 */
	static final Collection<GeneralStatisticsType> relevantForSmallLuckiness = Arrays.asList(NoOfAirfieldsVisited,
			NoOfAircraftUsed);
	/**
	 * Ratings whose total rating time is checked for round numbers.
	 */
	static final RatingType[] relevantRatings = { AEROBATIC, IFR, NVFR, SEA, FI, TOW, SPRAY, VFR, IFRANY };

	/**
	 * Types and ratings already notified; init does not clear them, so each fires at most once per
	 * instance.
	 */
	private final Set<GeneralStatisticsType> notifiedTypes = new HashSet<>();
	private final Set<RatingType> notifiedRatings = new HashSet<>();

	@Override
	public void init() {
		// Resets the base state before the sets are rebuilt; every set must exist before the first
		// processFlight call.
		super.init();
		// Only hour, minute and second are overwritten; the date and milliseconds stay as the
		// calendar provides them.
		final Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		today = cal.getTime();

		airfields = new HashSet<Airfield>();
		airfields365 = new HashSet<Airfield>();
		airfields182 = new HashSet<Airfield>();
		airfields90 = new HashSet<Airfield>();
		airfields60 = new HashSet<Airfield>();
		airfields30 = new HashSet<Airfield>();

		aircrafts = new HashSet<Aircraft>();
		aircrafts365 = new HashSet<Aircraft>();
		aircrafts182 = new HashSet<Aircraft>();
		aircrafts90 = new HashSet<Aircraft>();
		aircrafts60 = new HashSet<Aircraft>();
		aircrafts30 = new HashSet<Aircraft>();

		acTypes = new HashSet<String>();
		acTypes365 = new HashSet<String>();
		acTypes182 = new HashSet<String>();
		acTypes90 = new HashSet<String>();
		acTypes60 = new HashSet<String>();
		acTypes30 = new HashSet<String>();
	}

	@Override
	public void processFlight(FlightLogEntry flight, IProgressMonitor monitor) {
		// Example: with bounds 10 and 20, flights 5 and 25 return here without effect, while 10
		// and 20 are processed.
		final int flightNo = flight.getCount();
		if (leastUsedFlightNo > -1 && flightNo < leastUsedFlightNo) {
			return;
		}
		if (maxUsedFlightNo > -1 && flightNo > maxUsedFlightNo) {
			return;
		}
		// Rating time is skipped here because it needs one entry per rating, handled in the second
		// loop.
		for (GeneralStatisticsType stat : GeneralStatisticsType.values()) {
			if (stat.isRatingTime()) {
				continue;
			}
			// Plain statistics use a null rating in the key, the same key getStatisticsValue later
			// looks up.
			final Pair<GeneralStatisticsType, RatingType> key = new Pair<>(stat, null);
			GeneralStatsData<?> d = getStatistic(key);
			if (d == null) {
				d = createNewDataEntry(stat);
			}
			// The entry is updated in place and re-inserted, so a newly created entry is stored
			// and a stored one is written back.
			update(d, flight);
			insert(key, d);
		}
		for (RatingType rt : RatingType.values()) {
			// Each rating not excluded gets its own RatingTime entry, even if this flight never
			// touches it.
			if (rt.isNotUsedForStatistics()) {
				continue;
			}
			final Pair<GeneralStatisticsType, RatingType> key = new Pair<>(RatingTime, rt);
			GeneralStatsData<Time> d = (GeneralStatsData<Time>) getStatistic(key);
			if (d == null) {
				d = createNewDataEntry(rt);
			}
			update(d, rt, flight);
			insert(key, d);
		}
	}

	private GeneralStatsData<?> createNewDataEntry(final GeneralStatisticsType stat) {
		// Integer types start all six holders at 0, so the later additions never see an empty
		// holder.
		if (stat.isIntegerType()) {
			final GeneralStatsData<Integer> integerStat = new GeneralStatsData<>(stat);
			integerStat.setTotal(new ValueHolder<>(0));
			integerStat.setLast365(new ValueHolder<>(0));
			integerStat.setLast182(new ValueHolder<>(0));
			integerStat.setLast90(new ValueHolder<>(0));
			integerStat.setLast60(new ValueHolder<>(0));
			integerStat.setLast30(new ValueHolder<>(0));
			return integerStat;
		}
		if (stat.isTimeType()) {
			final GeneralStatsData<Time> t = new GeneralStatsData<>(stat);
			initializeWithTimes(t);
			return t;
		}
		// A type that is neither integer nor time reaches this assert and returns null.
		assert false;
		return null;
	}

	/**
	 * Zero times for the total and every window, so Time.add in addToValueHolder always has a base
	 * value.
	 */
	private void initializeWithTimes(GeneralStatsData<Time> t) {
		t.setTotal(new ValueHolder<>(new Time(0, 0, 0)));
		t.setLast365(new ValueHolder<>(new Time(0, 0, 0)));
		t.setLast182(new ValueHolder<>(new Time(0, 0, 0)));
		t.setLast90(new ValueHolder<>(new Time(0, 0, 0)));
		t.setLast60(new ValueHolder<>(new Time(0, 0, 0)));
		t.setLast30(new ValueHolder<>(new Time(0, 0, 0)));
	}

	private GeneralStatsData<Time> createNewDataEntry(final RatingType rt) {
		final GeneralStatsData<Time> t = new GeneralStatsData<>(RatingTime, rt);
		initializeWithTimes(t);
		return t;
	}

	private void update(GeneralStatsData<?> d, FlightLogEntry flight) {
		// One interval from the flight date to today, shared by every window check for this entry.
		final DateInterval aDateInterval = new DateInterval(flight.getDateOfFlight(), this.today);
		if (d.getType().isIntegerType()) {
			updateIntegerType(d, flight, aDateInterval);
		}
		if (d.getType().isTimeType()) {
			updateTimeType(d, flight, aDateInterval);
		}
	}

	private void updateTimeType(GeneralStatsData<?> d, FlightLogEntry flight, DateInterval aDateInterval) {
		final ValueHolder<Time> totalT = (ValueHolder<Time>) d.getTotal();
		final ValueHolder<Time> last365T = (ValueHolder<Time>) d.getLast365();
		final ValueHolder<Time> last182T = (ValueHolder<Time>) d.getLast182();
		final ValueHolder<Time> last90T = (ValueHolder<Time>) d.getLast90();
		final ValueHolder<Time> last60T = (ValueHolder<Time>) d.getLast60();
		final ValueHolder<Time> last30T = (ValueHolder<Time>) d.getLast30();
		Time t = null;
		// Only the five time types select a time; every other case leaves t null.
		switch (d.getType()) {
		case FlightTime:
			t = flight.getTotalFlightTimeOrTotalTimeAirborne();
			break;
		case TimeAirborne:
			t = flight.getTotalTimeAirborne();
			break;
		case DualTimeTraining:
			t = flight.getDualTimeTraining();
			break;
		case DualTimePic:
			t = flight.getDualTimePic();
			break;
		case TimePic:
			t = flight.getTimePic();
			break;
		case NoOfAirfieldsVisited:
			break;
		case NoOfAircraftTypesUsed:
			break;
		case NoOfAircraftUsed:
			break;
		case NoOfFlights:
			break;
		case NoOfLandings:
			break;
		case NoOfLandingsDay:
			break;
		case NoOfLandingsNight:
			break;
		case RatingTime:
			break;
		case NoOfLandingsFi:
			break;
		default:
			break;
		}
		// A null time, from a non-time type or a null getter result, is rejected before anything
		// is added.
		if (t == null) {
			throw new IllegalStateException("unrecognized type");
		}
		// Windows are nested: a flight whose interval length is 45 adds to the total and to the
		// 365, 182, 90 and 60 windows, but not to 30.
		addToValueHolder(totalT, t);
		if (aDateInterval.length() < 365) {
			addToValueHolder(last365T, t);
		}
		if (aDateInterval.length() < 182) {
			addToValueHolder(last182T, t);
		}
		if (aDateInterval.length() < 90) {
			addToValueHolder(last90T, t);
		}
		if (aDateInterval.length() < 60) {
			addToValueHolder(last60T, t);
		}
		if (aDateInterval.length() < 30) {
			addToValueHolder(last30T, t);
		}
	}

	private void updateIntegerType(GeneralStatsData<?> d, FlightLogEntry flight, DateInterval aDateInterval) {
		final ValueHolder<Integer> totalI = (ValueHolder<Integer>) d.getTotal();
		final ValueHolder<Integer> last365I = (ValueHolder<Integer>) d.getLast365();
		final ValueHolder<Integer> last182I = (ValueHolder<Integer>) d.getLast182();
		final ValueHolder<Integer> last90I = (ValueHolder<Integer>) d.getLast90();
		final ValueHolder<Integer> last60I = (ValueHolder<Integer>) d.getLast60();
		final ValueHolder<Integer> last30I = (ValueHolder<Integer>) d.getLast30();
		// Per-flight increments, added to the stored holders after the switch; a window receives
		// its value only when the flight's interval lies inside it.
		int total = 0, last365 = 0, last182 = 0, last90 = 0, last60 = 0, last30 = 0;
		switch (d.getType()) {
		case NoOfFlights:
			last30 = last60 = last90 = last182 = last365 = total = 1;
			break;
		case NoOfLandings:
			// Example: a flight with 3 landings adds 3 to the total and to every window it falls
			// inside.
			final int noOfLandings = flight.getNoOfLandings();
			last30 = last60 = last90 = last182 = last365 = total = noOfLandings;
			break;
		case NoOfAirfieldsVisited:
			final Airfield dest = flight.getDestinationAirfield();
			final Airfield dep = flight.getDepartureAirfield();
			// Destination is checked and added before departure, so a flight that returns to the
			// same airfield counts it once. Example: A to B adds 2, then B to C adds 1.
			if (!this.airfields.contains(dest)) {
				total++;
				this.airfields.add(dest);
			}
			if (!this.airfields.contains(dep)) {
				total++;
				this.airfields.add(dep);
			}
			// The window sets fill only from flights inside that window, so an airfield seen a
			// year ago is still new to the 30 window.
			if (aDateInterval.length() < 365 && !this.airfields365.contains(dest)) {
				last365++;
				this.airfields365.add(dest);
			}
			if (aDateInterval.length() < 365 && !this.airfields365.contains(dep)) {
				last365++;
				this.airfields365.add(dep);
			}
			if (aDateInterval.length() < 182 && !this.airfields182.contains(dest)) {
				last182++;
				this.airfields182.add(dest);
			}
			if (aDateInterval.length() < 182 && !this.airfields182.contains(dep)) {
				last182++;
				this.airfields182.add(dep);
			}
			if (aDateInterval.length() < 90 && !this.airfields90.contains(dest)) {
				last90++;
				this.airfields90.add(dest);
			}
			if (aDateInterval.length() < 90 && !this.airfields90.contains(dep)) {
				last90++;
				this.airfields90.add(dep);
			}
			if (aDateInterval.length() < 60 && !this.airfields60.contains(dest)) {
				last60++;
				this.airfields60.add(dest);
			}
			if (aDateInterval.length() < 60 && !this.airfields60.contains(dep)) {
				last60++;
				this.airfields60.add(dep);
			}
			if (aDateInterval.length() < 30 && !this.airfields30.contains(dest)) {
				last30++;
				this.airfields30.add(dest);
			}
			if (aDateInterval.length() < 30 && !this.airfields30.contains(dep)) {
				last30++;
				this.airfields30.add(dep);
			}
			break;
		case NoOfAircraftUsed:
			final Aircraft ac = flight.getAc();
			// Aircraft counts are 0 or 1 per flight, since each flight has one aircraft.
			if (!this.aircrafts.contains(ac)) {
				total = 1;
				this.aircrafts.add(ac);
			}
			if (aDateInterval.length() < 365 && !this.aircrafts365.contains(ac)) {
				last365 = 1;
				this.aircrafts365.add(ac);
			}
			if (aDateInterval.length() < 182 && !this.aircrafts182.contains(ac)) {
				last182 = 1;
				this.aircrafts182.add(ac);
			}
			if (aDateInterval.length() < 90 && !this.aircrafts90.contains(ac)) {
				last90 = 1;
				this.aircrafts90.add(ac);
			}
			if (aDateInterval.length() < 60 && !this.aircrafts60.contains(ac)) {
				last60 = 1;
				this.aircrafts60.add(ac);
			}
			if (aDateInterval.length() < 30 && !this.aircrafts30.contains(ac)) {
				last30 = 1;
				this.aircrafts30.add(ac);
			}
			break;
		case NoOfAircraftTypesUsed:
			// Types are compared as strings, so different aircraft with the same type string count
			// once.
			final String acType = flight.getAc().getAcType();
			if (!this.acTypes.contains(acType)) {
				total = 1;
				this.acTypes.add(acType);
			}
			if (aDateInterval.length() < 365 && !this.acTypes365.contains(acType)) {
				last365 = 1;
				this.acTypes365.add(acType);
			}
			if (aDateInterval.length() < 182 && !this.acTypes182.contains(acType)) {
				last182 = 1;
				this.acTypes182.add(acType);
			}
			if (aDateInterval.length() < 90 && !this.acTypes90.contains(acType)) {
				last90 = 1;
				this.acTypes90.add(acType);
			}
			if (aDateInterval.length() < 60 && !this.acTypes60.contains(acType)) {
				last60 = 1;
				this.acTypes60.add(acType);
			}
			if (aDateInterval.length() < 30 && !this.acTypes30.contains(acType)) {
				last30 = 1;
				this.acTypes30.add(acType);
			}
			break;
		case NoOfLandingsDay:
			// Day and night landings both come from computeLandingsDayOrNight, which splits the
			// flight's landings between them.
			last30 = last60 = last90 = last182 = last365 = total = computeLandingsDayOrNight(false, flight);
			break;
		case NoOfLandingsNight:
			last30 = last60 = last90 = last182 = last365 = total = computeLandingsDayOrNight(true, flight);
			break;
		case DualTimeTraining:
			break;
		case DualTimePic:
			break;
		case FlightTime:
			break;
		case RatingTime:
			break;
		case TimeAirborne:
			break;
		case TimePic:
			break;
		case NoOfLandingsFi:
			last30 = last60 = last90 = last182 = last365 = total = computeLandingsFI(flight);
			break;
		default:
			break;
		}
		// The total always takes its increment; the window holders only take theirs for flights
		// within their window.
		addToValueHolder(totalI, total);
		if (aDateInterval.length() < 365) {
			addToValueHolder(last365I, last365);
		}
		if (aDateInterval.length() < 182) {
			addToValueHolder(last182I, last182);
		}
		if (aDateInterval.length() < 90) {
			addToValueHolder(last90I, last90);
		}
		if (aDateInterval.length() < 60) {
			addToValueHolder(last60I, last60);
		}
		if (aDateInterval.length() < 30) {
			addToValueHolder(last30I, last30);
		}
	}

	/**
	 * Splits a flight's landings into night and day parts; the night flag chooses which part is
	 * returned.
	 */
	private int computeLandingsDayOrNight(final boolean night, final FlightLogEntry flight) {
		final int ldgs = flight.getNoOfLandings();
		final boolean hasNVFR = flight.hasRating(RatingType.NVFR);
		// With a time distribution, night landings are the landings summed over NVFR entries.
		// Example: 5 landings with 2 in NVFR entries give night 2 and day 3; a sum of 7 is clamped
		// to 5, giving day 0.
		if (flight.hasTimeDistribution()) {
			int landingsByNight = flight.getTimeDistribution(RatingType.NVFR).stream()
					.mapToInt(TimeDistributionEntry::getNoOfLandings).sum();
			if (landingsByNight > ldgs) {
				landingsByNight = ldgs; // clamp inconsistent data
			}
			return night ? landingsByNight : (ldgs - landingsByNight);
		}
		// Without a distribution all landings are night if the flight has the NVFR rating and day
		// otherwise.
		return (night == hasNVFR) ? ldgs : 0;
	}

	private int computeLandingsFI(FlightLogEntry flight) {
		// All landings count as instructor landings when the pilot duty is an instructor duty,
		// none otherwise.
		return flight.getPilotDuty().isInstructor() ? flight.getNoOfLandings() : 0;
	}

	private void addToValueHolder(final ValueHolder<Integer> holder, final int add) {
		// Read-modify-write on the holder; a null value in the holder would fail here, so entries
		// must be created with zeros first.
		holder.setValue(holder.getValue().intValue() + add);
	}

	private void addToValueHolder(final ValueHolder<Time> holder, final Time add) {
		// Stores the result of Time.add back into the holder.
		holder.setValue(holder.getValue().add(add));
	}

	private void update(GeneralStatsData<Time> d, RatingType rt, FlightLogEntry flight) {
		// Precondition: the entry must be the RatingTime entry for exactly this rating, otherwise
		// the call throws.
		if (d.getType() != GeneralStatisticsType.RatingTime || d.getRating() != rt) {
			throw new IllegalArgumentException();
		}
		// A flight is skipped only when it neither lists the rating nor is judged relevant by
		// isRatingRelevant.
		if (!flight.getRatings().contains(rt) && !isRatingRelevant(rt, flight)) {
			return;
		}
		final Time st;
		// Flight-rule ratings read the time spent under those rules; all others read the flight's
		// time for that rating.
		if (rt.isFlightRule()) {
			st = flight.getFlightRuleTime(rt);
		} else {
			st = flight.getRatingTime(rt);
		}
		addToValueHolder(d.getTotal(), st);
		// The same nested window rule as in updateTimeType, applied to the rating time.
		final DateInterval aDateInterval = new DateInterval(flight.getDateOfFlight(), this.today);
		if (aDateInterval.length() < 365) {
			addToValueHolder(d.getLast365(), st);
		}
		if (aDateInterval.length() < 182) {
			addToValueHolder(d.getLast182(), st);
		}
		if (aDateInterval.length() < 90) {
			addToValueHolder(d.getLast90(), st);
		}
		if (aDateInterval.length() < 60) {
			addToValueHolder(d.getLast60(), st);
		}
		if (aDateInterval.length() < 30) {
			addToValueHolder(d.getLast30(), st);
		}
	}

	/**
	 * Decides whether a flight adds time to a rating it does not list. FI follows the instructor
	 * duty and aircraft-class ratings follow the aircraft class.
	 */
	private boolean isRatingRelevant(final RatingType rt, FlightLogEntry flight) {
		if (rt == RatingType.FI) {
			final Duty duty = flight.getPilotDuty();
			return duty.isInstructor();
		}
		final AircraftClass acc = flight.getAc().getAcClass();
		if (rt.isAc()) {
			return acc.isAc();
		} else if (rt == RatingType.SEA) {
			// SEA counts for a sea-class aircraft, a listed rating or any time distribution entry
			// for SEA.
			if (acc.isSea() || flight.getRatings().contains(rt) || !flight.getTimeDistribution(rt).isEmpty()) {
				return true;
			}
			return false;
		} else if (rt.isFlightRule()) {
			// A flight-rule rating matches the flight's own rules or the rules of any of its time
			// distribution entries.
			FlightRules rules = flight.getFlightRules();
			if (rt.isMatching(rules)) {
				return true;
			}
			return flight.getTimeDistributionEntries().stream().map(TimeDistributionEntry::getRules).anyMatch(rt::isMatching);
		} else if (flight.getRatings().contains(rt)) {
			return true;
		}
		// Remaining ratings count if any distribution entry for the rating carries a time.
		return flight.getTimeDistribution(rt).stream().anyMatch(e -> e.getTime() != null);
	}

	/**
	 * Lower flight-number bound; -1 when unset.
	 */
	public int getLeastUsedFlightNo() {
		return this.leastUsedFlightNo;
	}

	/**
	 * Set to -1 to process flights without a lower bound; takes effect for later processFlight
	 * calls.
	 */
	public void setLeastUsedFlightNo(final int leastUsedFlightNo) {
		this.leastUsedFlightNo = leastUsedFlightNo;
	}

	/**
	 * Upper flight-number bound; -1 when unset.
	 */
	public int getMaxUsedFlightNo() {
		return this.maxUsedFlightNo;
	}

	/**
	 * Set to -1 to process flights without an upper bound.
	 */
	public void setMaxUsedFlightNo(final int maxUsedFlightNo) {
		this.maxUsedFlightNo = maxUsedFlightNo;
	}

	@Override
	public List<GeneralStatsData<?>> sortStatistics() {
		// Sorts a copy, so the order of the stored entries is left untouched.
		final List<GeneralStatsData<?>> sortedStatistics = new ArrayList<>(
				this.entries.values());
		sortedStatistics.sort((o1, o2) -> {
			final GeneralStatsData<?> d1 = o1;
			final GeneralStatsData<?> d2 = o2;
			// Equal sort attributes fall back to the rating names compared without case.
			if (d1.getSortAttribute() == d2.getSortAttribute()) {
				return d1.getRating().getName()
						.compareToIgnoreCase(d2.getRating().getName());
			}
			// Larger sort attributes come first, giving a descending order.
			return (d1.getSortAttribute() < d2.getSortAttribute()) ? 1 : -1;
		});
		// Ranks start at 1 and follow the sorted order, with no shared ranks for ties.
		int rank = 0;
		for (final IStatisticsData data : sortedStatistics) {
			rank++;
			data.setRank(rank);
		}
		return sortedStatistics;
	}

	@Override
	protected void handleLuckyNumbers(String changeId, Object oldValue, Object newValue) {
		// The change id and values are not used; every relevant total is re-checked on each call.
		handleLuckyNumbersForTypesOtherThanRatingTime();
		handleLuckyNumbersForTypeRatingTime();
	}

	private void handleLuckyNumbersForTypesOtherThanRatingTime() {
		for (GeneralStatisticsType type : relevantTypes) {
			// Only grand totals are checked, never the window values.
			final ValueHolder<?> valueHolder = getStatisticsValue(type);
			if (valueHolder == null) {
				continue;
			}
			int val = 0;
			if (type.isIntegerType()) {
				val = ((Integer) valueHolder.getValue()).intValue();
			} else if (type.isTimeType()) {
				final Time t = (Time) valueHolder.getValue();
				// Times are turned into whole hours and minutes are dropped. Example: 4 days 3
				// hours gives 99.
				val = t.getDays() * 24 + t.getHours();
			}
			// Checks run from the largest step down, so a value at a step of 1000 is reported with
			// that step only.
			if (isLucky(val, 1000)) {
				notify(type, val, 1000);
			} else if (isLucky(val, 100)) {
				notify(type, val, 100);
			} else if (relevantForSmallLuckiness.contains(type) && isLucky(val, 10)) {
				notify(type, val, 10);
			}
		}
	}

	private void handleLuckyNumbersForTypeRatingTime() {
		for (RatingType rt : relevantRatings) {
			final Pair<GeneralStatisticsType, RatingType> key = new Pair<>(RatingTime, rt);
			final GeneralStatsData<Time> d = (GeneralStatsData<Time>) getStatistic(key);
			if (d == null) {
				continue;
			}
			final Time t = d.getTotal().getValue();
			// Rating time uses the same hour conversion but only the steps 1000 and 100.
			final int val = t.getDays() * 24 + t.getHours();
			if (isLucky(val, 1000)) {
				notify(rt, val, 1000);
			} else if (isLucky(val, 100)) {
				notify(rt, val, 100);
			}
		}
	}

	private ValueHolder<?> getStatisticsValue(GeneralStatisticsType type) {
		final Pair<GeneralStatisticsType, RatingType> key = new Pair<>(type, null);
		final GeneralStatsData<?> d = getStatistic(key);
		// Returns null when no entry exists yet, which the caller skips.
		return d == null ? null : d.getTotal();
	}

	private void notify(GeneralStatisticsType type, int val, int luckiness) {
		// Marked notified before the message is built, so later checks return here.
		if (notifiedTypes.contains(type) || isSnoozing(type)) {
			return;
		}
		notifiedTypes.add(type);
		// The next multiple of the step above val. Example: 995 with step 1000 gives 1000; 1000
		// gives 2000.
		final int luckyNumber = val + (luckiness - val % luckiness);
		// The message template key is built from the type name, so each type needs its own
		// template.
		final String key = "Messages.LuckyNumbers." + type.getName();
		final String msg = Nls.instance.getFormattedTemplate(key, new Object[] { luckyNumber, val });
		final URL imgUrl = createActionButtonImage();
		final NotificationBuilder notifier = new NotificationConfigurator(NotificationConfigurator.Type.INFO)
				.configure(null, "Title.Notify.LuckyNumber", msg, imgUrl,
						Nls.instance.getString("Messages.LuckyNumbers.slumber"),
						() -> setSnooze(type));
		// Shown through the SWT display with asyncExec, since SWT widgets must be touched on the
		// UI thread.
		Display.getDefault().asyncExec(notifier::show);
	}

	/**
	 * Same flow as the type variant, tracked per rating, with one shared template that takes the
	 * rating name.
	 */
	private void notify(RatingType rt, int val, int luckiness) {
		if (notifiedRatings.contains(rt) || isSnoozing(rt)) {
			return;
		}
		notifiedRatings.add(rt);
		// Same next-multiple formula as for types, with the step passed by the caller.
		final int luckyNumber = val + (luckiness - val % luckiness);
		final String msg = Nls.instance.getFormattedTemplate("Messages.LuckyNumbers.ratingTime",
				new Object[] { luckyNumber, val, rt.getName() });
		final URL imgUrl = createActionButtonImage();
		final NotificationBuilder notifier = new NotificationConfigurator(NotificationConfigurator.Type.INFO)
				.configure(null, "Title.Notify.LuckyNumber", msg, imgUrl,
						Nls.instance.getString("Messages.LuckyNumbers.slumber"),
						() -> setSnooze(rt));
		Display.getDefault().asyncExec(notifier::show);
	}

}
