package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.statistics.TrainingBarometerData;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Produces training barometer statistics (landings and time airborne per rating) for recent flights.
 * 
 */
public class TrainingBarometerStatistics extends AbstractStatistic<RatingTypeMapper, TrainingBarometerData>
      implements IStatistics {

	/** Day of execution. */
	private Date today;

	@Override
	public void init() {
		super.init();
		// Set end of the day of execution used as end of the statistics interval
		final Calendar calend = Calendar.getInstance();
		// Seconds, minutes and hours are pushed to 23:59:59 so flights from anywhere in today fall
		// inside the interval; milliseconds are left as they were.
		calend.set(Calendar.SECOND, 59);
		calend.set(Calendar.MINUTE, 59);
		calend.set(Calendar.HOUR_OF_DAY, 23);
		today = calend.getTime();
	}

	/**
	 * Counts the given flight into the training barometer statistics (landings and time airborne per aircraft
	 * class, rating, flight rules and instructor duty).<br/>
	 * Flights whose interval up to today is longer than 180 are ignored.
	 * 
	 */
	@Override
	public void processFlight(FlightLogEntry flight, IProgressMonitor monitor) {

		DateInterval interval = new DateInterval(flight.getDateOfFlight(), today);
		// Flights more than 180 units of the interval before the end of today are skipped;
		// future-dated flights depend on how the interval measures length.
		if (interval.length() > 180) {
			return;
		}

		AircraftClass acClass = flight.getAc().getAcClass();
		RatingTypeMapper ratingMapper = new RatingTypeMapper(acClass);
		// The aircraft class entry always gets the flight's full airborne time and landings.
		updateStatistics(ratingMapper, flight);
		for (RatingType rating : flight.getRatings()) {
			RatingType generic = map(rating);
			if (generic == RatingType.IFRANY || (generic == RatingType.AC && acClass.isAc())) {
				continue;
			}
			ratingMapper = new RatingTypeMapper(rating);
			updateStatistics(ratingMapper, flight);

		}
		// Both rule entries are updated for every flight; each takes only the time and landings
		// the flight reports for those rules.
		updateStatistics(FlightRules.VFR, flight);
		updateStatistics(FlightRules.IFR, flight);

		// Also count the flight for the generic AC and SEA ratings
		if (acClass.isAc()) {
			// Rating types mapping to AC are skipped in the rating loop for such flights, so the
			// AC entry counts the flight once.
			updateStatistics(new RatingTypeMapper(RatingType.AC), flight);
		}
		if (acClass.isSea()) {
			updateStatistics(new RatingTypeMapper(RatingType.SEA), flight);
		}

		if (flight.getPilotDuty().isInstructor()) {
			updateStatistics(new RatingTypeMapper(RatingType.FI), flight);
		}
	}

	/**
	 * Update the statistic entry for the given rating with the values coming from the given flight log entry.<br/>
	 * Ratings that are "too specific" are mapped to the more general rating first (FAA/LAPL ac ratings to AC,
	 * IFR ratings to IFRANY).
	 * 
	 * @param rating the rating to update
	 * @param flight the flight to count into the given rating statistic
	 */
	private void updateStatistics(RatingTypeMapper rating, FlightLogEntry flight) {
		// Class ratings keep their own key; other ratings are folded first, so FAA_AC and
		// EASA_LAPL_AC collect under AC, and IFR and IFRSIM under IFRANY.
		RatingTypeMapper statType = map(rating);
		TrainingBarometerData stat = getStatistic(statType);
		if (stat == null) {
			stat = new TrainingBarometerData(statType);
			insert(statType, stat);
		}
		Time flightTime;
		// Class entries use total airborne time, since a class has no rating time of its own.
		if (statType.isClassRating()) {
			flightTime = flight.getTotalTimeAirborne();
		} else {
			flightTime = flight.getRatingTime(statType.getRating());
		}
		// Every update adds all of the flight's landings, whatever the rating.
		stat.setLandings(stat.getLandings() + flight.getNoOfLandings());
		stat.setTimeAirborne(stat.getTimeAirborne().add(flightTime));
	}

	/**
	 * Updates the statistics entry for the given rules with the values from the given flight log entry.
	 * 
	 * @param rules the rule type to update the statistic for
	 * @param flight the flight to include into the statistic
	 */
	private void updateStatistics(FlightRules rules, FlightLogEntry flight) {
		// Any rules value other than VFR is counted under IFRANY.
		RatingType rating = rules == FlightRules.VFR ? RatingType.VFR : RatingType.IFRANY;
		RatingTypeMapper statType = new RatingTypeMapper(rating);
		TrainingBarometerData stat = getStatistic(statType);
		if (stat == null) {
			stat = new TrainingBarometerData(statType);
			insert(statType, stat);
		}
		Time flightTime = flight.getFlightRuleTime(rules);
		int noOfLandings = flight.getNoOfLandings(rating);
		stat.setLandings(stat.getLandings() + noOfLandings);
		stat.setTimeAirborne(stat.getTimeAirborne().add(flightTime));
	}

	/**
	 * Maps each aircraft class related rating type to the corresponding generic value.<br/>
	 * Maps each IFR type to IFRANY.
	 * 
	 * @param rating the rating type
	 * @return the mapped value
	 */
	public static RatingType map(RatingType rating) {
		switch (rating) {
			case AC:
			case FAA_AC:
			case EASA_LAPL_AC:
				return RatingType.AC;
			case IFR:
			case IFRSIM:
			case IFRANY:
				return RatingType.IFRANY;
			default:
				return rating;
		}
	}

	/**
	 * Maps each aircraft class rating value to itself and each other value to its map value.
	 * 
	 * @param rating the rating to map
	 * @return the mapped rating
	 */
	public static RatingTypeMapper map(RatingTypeMapper rating) {
		// Class ratings are returned unchanged so they are never folded into a generic rating.
		if (rating.isClassRating()) {
			return rating;
		}
		return new RatingTypeMapper(map(rating.getRating()));
	}
}
