package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * simple utility for collecting RatingTypeMapper instances.
 * <p />
 * gathers the {@link Rating Ratings} a certain pilot has, based on his/her
 * Licence(s) and FlightLogEntries, and all Ratings known to the program.
 */
public class RatingFinder {

	/**
	 * Stays null when built with the single-argument constructor; the find methods for licences
	 * and flight logs then query with a null pilot.
	 */
	private Person pilot;
	private final ILicenceManager licenceManager;
	private final IFlightLogManager flightlogManager;

	/**
	 * default constructor.
	 * 
	 * @param dm
	 *            Data Manager
	 */
	public RatingFinder(final IDataManager dm) {
		this.licenceManager = dm.getLicenceManager();
		this.flightlogManager = dm.getFlightLogManager();
	}

	/**
	 * constructor for the pilot to gather the licenced and logged Ratings
	 * for.
	 * 
	 * @param dm
	 *            Data Manager
	 * @param p
	 *            the pilot to query for.
	 */
	public RatingFinder(final IDataManager dm, final Person p) {
		// Rejects non-pilots before any field is set, so no half-built finder escapes.
		if (!p.isPilot()) {
			throw new IllegalArgumentException("Must be a pilot "
					+ p.getFullName());
		}
		this.pilot = p;
		this.licenceManager = dm.getLicenceManager();
		this.flightlogManager = dm.getFlightLogManager();
	}

	/**
	 * collect the class and non-class Ratings from the licences of the pilot.
	 * 
	 * @return List
	 */
	public List<Rating> findAllLicencedRatings() {
		final Set<Licence> licences = this.licenceManager
				.queryByHolder(this.pilot);
		final List<Rating> ratings = new LinkedList<Rating>();
		// Two passes so that all class ratings of every licence come before any non-class rating
		// in the result; duplicates across licences are kept.
		for (final Licence aLicence : licences) {
			ratings.addAll(aLicence.getClassRatings());
		}
		for (final Licence aLicence : licences) {
			ratings.addAll(aLicence.getNonClassRatings());
		}
		return ratings;
	}

	/**
	 * collect all appearing Ratings from the recorded FlightLogEntries of the
	 * <code>pilot</code>. AircraftClasses and RatingTypes are collected
	 * separately.
	 * 
	 * @return a List of RatingTypeMapper, never null.
	 */
	public List<RatingTypeMapper> findAllFlightRatings() {
		final Collection<FlightLog> logs = this.flightlogManager
				.queryByOwner(this.pilot);
		final Set<AircraftClass> acRatings = new HashSet<AircraftClass>();
		final Set<RatingType> otherRatings = new HashSet<RatingType>();
		// The sets drop repeats, so a class or rating type flown many times yields one mapper;
		// order within each group follows hash iteration.
		for (final FlightLog aLog : logs) {
			for (final FlightLogEntry aFlight : aLog.getEntries()) {
				acRatings.add(aFlight.getAc().getAcClass());
				otherRatings.addAll(aFlight.getRatings());
			}
		}
		// Aircraft classes are always listed before the other rating types; an owner without logs
		// gives an empty list.
		final List<RatingTypeMapper> ratings = new LinkedList<RatingTypeMapper>();
		for (final AircraftClass acc : acRatings) {
			ratings.add(new RatingTypeMapper(acc));
		}
		for (final RatingType rt : otherRatings) {
			ratings.add(new RatingTypeMapper(rt));
		}
		return ratings;
	}

	/**
	 * collect all defined/known Ratings.
	 * 
	 * @return a List of RatingTypeMapper, never null.
	 */
	public List<RatingTypeMapper> findAllRatings() {
		final List<RatingTypeMapper> ratings = new LinkedList<RatingTypeMapper>();
		// Every enum constant of both types, in declaration order, classes first.
		for (final AircraftClass acc : AircraftClass.values()) {
			ratings.add(new RatingTypeMapper(acc));
		}
		for (final RatingType rt : RatingType.values()) {
			ratings.add(new RatingTypeMapper(rt));
		}
		return ratings;
	}

	/**
	 * collect all defined/known Ratings which are relevant for time limits.
	 * 
	 * @return a List of RatingTypeMapper, never null.
	 */
	public List<RatingTypeMapper> findAllRatingsRelevantForTimeLimits() {
		final List<RatingTypeMapper> ratings = new LinkedList<RatingTypeMapper>();
		for (final AircraftClass acc : AircraftClass.values()) {
			ratings.add(new RatingTypeMapper(acc));
		}
		// of the other types only those relevant for time limits are added
		for (final RatingType rt : RatingType.valuesWithoutAc()) {
			if (rt.isRelevantForTimeLimits()) {
				ratings.add(new RatingTypeMapper(rt));
			}
		}
		return ratings;
	}
}
