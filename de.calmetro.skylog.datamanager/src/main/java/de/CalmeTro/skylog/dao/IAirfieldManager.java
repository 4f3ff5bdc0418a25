package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.dao.util.AirfieldAdapter;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manager for airfield entities: ICAO and internal airfields, similarity search, and import with
 * duplicate handling.
 */
public interface IAirfieldManager extends IEntityManager<Airfield> {

    /**
     * Find All Airfields.
     * @return A set of all airfields found in the database.
     */
    SortedSet<Airfield> getAirfields();

    /**
     * Find All Airfields.
     * @return An adaption of all airfields found in the database.
     */
    AirfieldAdapter getAirfieldsAdapter();

    /**
     * Find All Airfields having an ICAO code.
     * @return An adaption of all airfields having an ICAO code opposed to internal airfields.
     */
    AirfieldAdapter getIcaoAirfieldsAdapter();

    /**
     * Find All Airfields having an ICAO code.
     * @return The set of all airfields found having an ICAO code.
     */
    SortedSet<Airfield> queryIcaoAirfields();

    /**
     * Query for an airfield, that matches the ICAO and airfield name given exactly.
     * @param icao The suffix of the ICAO code.
     * @param name The nice name of the airfield.
     * @return The airfield with the ICAO code.
     */
    Airfield queryByIcaoAndName(String icao, String name);

    /**
     * @param icao The suffix of the ICAO code.
     * @return The set of airfields found that have an ICAO code with the suffix passed.
     */
    Set<Airfield> queryByIcaoSuffix(String icao);

    /**
     * @param name The (part of the) name of the airfield (airport or landing ground)
     * @param maxResults the maximum size of the set to be found.
     * @return The ordered list of the primaryname and the shortname, if only airfields are
     *         requested.
     */
    List<Airfield> queryBySimilarName(String name, int maxResults);

    /**
     * Try to find a unique match by querying for ICAO and the airfields name.
     * <p/>
     * For ICAO internal airfields, the internal name alone is used for searching the dB.
     * @param af A template of the airfield to search for.
     * @return The airfield uniquely found.
     */
    Airfield queryByIcaoAndName(Airfield af);

    /**
     * Deletes all airfields in the collection; problems go into the returned collector.
     */
    MessageCollector delete(Collection<Airfield> alist);

    /**
     * Validation and persistence problems are returned, not thrown.
     */
    MessageCollector update(Airfield af);

    /**
     * A new instance of an airfield is to be registered.<br/>
     * If the new value should replace a previously existing value, the old value is overwritten instead
     * of a new one created.
     * 
     * @param mc The MessageCollector used to report errors and warnings.
     * @param c The counting class used for feedback purposes.
     * @param replace Update an existing entry with the same name.
     * @param airfield The new values valid after the replace option
     */
    void registerNewAirfield(MessageCollector mc, ImportCounters c, boolean replace, Airfield airfield);

    /**
     * Merge the attributes of 'other' into 'original'.<br/>
     * Merging means, that 'other''s attributs will only overwrite existing original attributes,
     * if they are of same kind (name vs. shortname) and if the original's attributes are
     * <code>null</code>.
     * @param mc The MessageCollector used for error reporting.
     * @param c The module used for reporting some consistency counters.
     * @param original The original airfield.
     * @param other The airfield to be merged 'into' the 'original'.
     */
    void mergeAirfield(MessageCollector mc, ImportCounters c, Airfield original, Airfield other);

    /**
     * Import the generated airfields into the database connected.
     *  @param airfield The created airfield.
     * @param dupOption The duplicate option of import.
     * @param mc The MessageCollector used for error reporting.
     * @param monitor A console feedback during the import.
     */
    ImportCounters importNewAirfields(List<Airfield> airfield, DuplicateOptions dupOption,
                                      MessageCollector mc, IProgressMonitor monitor);
}
