package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.skylog.dao.util.AircraftAdapter;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manager for aircraft entities: lookup by registration, type, name and manufacturer, CSV parsing
 * and import.
 */
public interface IAircraftManager extends IEntityManager<Aircraft> {

    /**
     * Returned sorted, so lists built from it keep the aircraft order.
     */
    SortedSet<Aircraft> getAircrafts();

    AircraftAdapter getAircraftsAdapter();

    /**
     * Finds the aircraft whose registration and type are equal to the registration and type of the passed
     * Aircraft instance. If the type of the passed Aircraft instance is <code>null</code>, only the Aircraft's
     * registration is used for comparison.
     * @param ac The Aircraft instance to be compared with.<br/>
     * @return The identical aircraft instance found. If there is no aircraft with the same registration
     *         and type in the database, null is returned.<br/>
     * @require ac.getAcType() != null<br/>
     *          ac.getAcRegistration() != null
     * @ensure (@pre.getReturnValue() == null)
     *         || ((result.getAcType().equals(ac.getAcType())
     *              && result.getAcRegistration().equals(ac.getAcRegistration())))
     *
     */
    Aircraft queryAircraftRegistration(Aircraft ac);

    /**
     * Finds the aircraft whose registration is equal to the passed registration.
     * 
     * @param acRegistration  The aircrafts registration.<br/>
     * @return the aircraft whose registration is equal to the registration passed.<br/>
     */
    Aircraft queryAircraftRegistration(String acRegistration);

    /**
     * Finds the aircraft whose registration ends with the string passed.
     * 
     * @param suffix  The last letters of the aircrafts registration.<br/>
     * @return the aircraft whose registration ends with the suffix passed. Returns an empty Set, if no
     *          aircraft can be found at all.
     * @require suffix != null<br/>
     * @ensure (result.isEmpty() || (Iterator aircraft in result : result.contains(aircraft)
     *              && aircraft.getAcRegistration().endsWith(suffix)))
     */
    Set<Aircraft> queryAircraftRegistrationSuffix(String suffix);

    /**
     * Finds all aircraft whose registration starts with the abbrev passed.
     * 
     * @param abbrev  the first letters of the aircrafts registration.<br/>
     * @return the aircraft whose registration starts with the abbrev passed. Returns an empty Set, if no
     *          aircraft can be found at all.<br/>
     * @require abbrev != null<br/>
     * @ensure (result.isEmpty() || (Iterator aircraft in result : result.contains(aircraft)
     *              && aircraft.getAcRegistration().startsWith(abbrev)))
     */
    Set<Aircraft> queryAircraftRegistrationAbbrev(String abbrev);

    /**
     * Return the types of the aircraft belonging to <code>AircraftClass</code> 'acClass'.
     * 
     * <p>
     * If <code>acClass</code> is <code>null</code>, return all types found.
     * If <code>acClass<code> is <code>AircraftClass.None</code>, the <code>null<code>
     * granted entry is returned as type.
     * 
     * @param acClass The class of aircraft of interest.<br/>
     * @return the types found.
     */
    Set<String> queryAircraftTypes(AircraftClass acClass);

    /**
     * @param acType the aircraft type
     * @return Set of Strings with the type details of the aircraft with the acType passed.
     */
    Set<String> queryAircraftTypeDetails(String acType);

    /**
     * @param acName The aircraft name to be looked for.
     * @return The set of aircraft names found. Never null!
     */
    Set<String> queryAircraftNames(String acName);

    /**
     * @param acManufacturer The name (or part of the name) of the manufacturer.<br/>
     * @return The set if all manufacturer names found. Never <code>null</code>!
     */
    Set<String> queryAircraftManufacturers(String acManufacturer);

    /**
     * Results are reported through the returned MessageCollector rather than by throwing.
     */
    MessageCollector delete(Aircraft ac);

    /**
     * Problems are returned in the MessageCollector.
     */
    MessageCollector update(Aircraft ac);

    /**
     * Take a CSV generated string representing a set of aircrafts during
     * an aircraft-by-aircraft scan.
     * <p/>
     * Steps of parsing are:<br/>
     * <ul>
     *   <li> find tokens and strip them of leading and trailing '"'.
     *   <li> parse the token to find and create matching aircraft.<br/>
     * </ul>
     * 
     * @param str The read string of tokens representing the aircraft.
     * 
     * @return The set of aircraft found, <null> otherwise.
     */
    Set<Aircraft> stringToAircraft(String str);


    /**
     * Imports the aircraft list; dupOption decides how existing aircraft are handled. Outcomes go
     * to the counters and mc, and monitor receives progress.
     */
    ImportCounters importNewAircraft(List<Aircraft> aircraft, DuplicateOptions dupOption, MessageCollector mc, IProgressMonitor monitor);
}
