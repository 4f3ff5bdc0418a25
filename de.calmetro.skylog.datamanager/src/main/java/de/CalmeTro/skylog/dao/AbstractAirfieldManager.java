/*
 * Supplies the shared airfield logic of the data layer on top of the generic entity manager. It
 * builds selection adapters from airfield lists, finds airfields by ICAO suffix or by edit
 * distance to a name, checks admissibility and field lengths, reports why airfields cannot be
 * deleted, and imports airfield lists in bulk. Lookups go through getAirfields, queryIcaoAirfields
 * and queryByIcaoAndName, while changes go through update, rename, registerNewInstance and
 * doDelete. Import walks the input once and picks registerNewAirfield or mergeAirfield for each
 * airfield by the duplicate option, tallying every outcome in one ImportCounters. Delete needs
 * canDelete to fill the cantDelete collection before any doDelete call.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.AirfieldAdapter;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractAirfieldManager extends AbstractEntityManager<Airfield> implements IAirfieldManager {

    protected AbstractAirfieldManager() {
        super();
    }

    protected AbstractAirfieldManager(IErrorHandlerService ihs) {
        super(ihs);
    }

    @Override
    public AirfieldAdapter getAirfieldsAdapter() {
        // The set is copied into a list so the adapter gets a fixed, indexable order.
        List<Airfield> airfieldList = new ArrayList<>(getAirfields());
        return getAirfieldsAdapter(airfieldList);
    }

    @Override
    public AirfieldAdapter getIcaoAirfieldsAdapter() {
        List<Airfield> airfieldList = new ArrayList<>(queryIcaoAirfields());
        return getAirfieldsAdapter(airfieldList);
    }

    protected AirfieldAdapter getAirfieldsAdapter(List<Airfield> airfieldList) {
        // The two lists are parallel: label i, built by getIcaoAndName, belongs to airfield i.
        List<String> nameList = new ArrayList<>(airfieldList.size());
        for (Airfield airfield : airfieldList)
            nameList.add(airfield.getIcaoAndName());

        return new AirfieldAdapter(airfieldList, nameList);
    }

    @Override
    public Set<Airfield> queryByIcaoSuffix(String suffix) {
        // Linear scan over all airfields, and airfields without an ICAO are skipped. Example:
        // suffix "CD" matches ICAO "ABCD" but not "ABCE".
        Set<Airfield> answer = new HashSet<>();
        for (Iterator<Airfield> i = getAirfields().iterator(); i.hasNext();) {
            final Airfield af = i.next();
            final String icao = af.getIcao();
            if (icao != null && icao.endsWith(suffix))
                answer.add(af);
        }
        return answer;
    }

    @Override
    public List<Airfield> queryBySimilarName(String name, int distLimit) {
        // Each airfield's distance is computed once, and only airfields within distLimit are kept
        // for sorting.
        Set<Airfield> airfields = getAirfields();
        // compute Levenshtein-Distance for each airfield
        Map<Airfield, Integer> distMap = new HashMap<>();
        for (Iterator<Airfield> i = airfields.iterator(); i.hasNext();) {
            final Airfield aAirfield = i.next();
            final int d = StringUtils.computeLevenshteinDistance(name, aAirfield.getName());
            if (d <= distLimit)
                distMap.put(aAirfield, d);
        }
        // The empty case returns Collections.emptyList(), which cannot be modified, unlike the
        // LinkedList returned otherwise.
        if (distMap.isEmpty())
            return Collections.emptyList();
        // fill result list
        List<Airfield> answer = new LinkedList<>();
        // Bucket ordering: pass d collects airfields at exactly distance d, so the result runs
        // from closest to farthest. Ties come out in HashSet order. Example: distLimit 2 with A=2,
        // B=0, C=1 gives B, C, A. This costs distLimit+1 passes over the map.
        for (int d = 0; d <= distLimit; ++d) {
            Set<Airfield> persons = new HashSet<>();
            for (Iterator<Map.Entry<Airfield, Integer>> i = distMap.entrySet().iterator(); i.hasNext();) {
                final Map.Entry<Airfield, Integer> entry = i.next();
                final Integer iD = entry.getValue();
                // Integer.equals(int) autoboxes d, so the comparison is by value, not by identity.
                if (iD.equals(d))
                    persons.add(entry.getKey());
            }
            answer.addAll(persons);
        }
        return answer;
    }

    @Override
    public MessageCollector checkAdmissibility(Airfield candidate) {
        // First error: an airfield matching the candidate's ICAO and name already exists.
        Airfield anAirfield = queryByIcaoAndName(candidate);
        MessageCollector checkResults = new MessageCollector();
        if (anAirfield != null)
            checkResults.addError(
                candidate,
                Nls.instance.getFormattedTemplate("Wizard.Error.Airfield.notAdmissible",
                    candidate.getIcaoOrName()));
        // A second clash is possible only when both fields are set: a stored airfield with the
        // same name and no ICAO.
        if (candidate.getName() != null && candidate.getIcao() != null) {
            // Name and ICAO are filled. Check if there is an airfield with this name but without ICAO.
            Airfield anotherAirfield = queryByIcaoAndName(null, candidate.getName());
            if (anotherAirfield != null && anotherAirfield.getIcao() == null) {
                checkResults.addError(
                    candidate,
                    Nls.instance.getFormattedTemplate("Wizard.Error.Airfield.notAdmissible",
                        candidate.getIcaoAndName()));
            }
        }
        // Precondition: ICAO can be null
        checkLength(candidate, checkResults);

        return checkResults;
    }

    /**
     * ICAO may have at most 4 characters and the name at most 127, and null values pass. Example:
     * ICAO "ABCDE" has length 5, which exceeds 4, so the icaoLength error is added and formatted
     * with 4.
     */
    protected void checkLength(Airfield candidate, MessageCollector checkResults) {
        checkLength(candidate, candidate.getIcao(), 4, checkResults,
            "Wizard.Error.Airfield.notAdmissible.icaoLength");
        checkLength(candidate, candidate.getName(), 127, checkResults,
            "Wizard.Error.Airfield.notAdmissible.nameLength");
    }

    @Override
    public String getPropertyNewInstance() {
        // Change ids combine the change type with the Airfield class name, for example
        // "N;de.CalmeTro.fly.Airfield", so listeners can filter them with isChangeEventFor.
        return getPropertyChange(super.getPropertyNewInstance(), Airfield.class);
    }

    @Override
    public String getPropertyUpdatedInstance() {
        return getPropertyChange(super.getPropertyUpdatedInstance(), Airfield.class);
    }

    @Override
    public String getPropertyDeletedInstance() {
        return getPropertyChange(super.getPropertyDeletedInstance(), Airfield.class);
    }

    /**
     * Messages come in order: summary errors, then one detail error per flight log, then one
     * remark per person. The plural key is chosen when n > 1, and for flights n counts logs, not
     * flights.
     */
    protected void processDeleteErrors(final MessageCollector mc, final Airfield candidate,
            final Map<FlightLog, List<FlightLogEntry>> refFlights, final Set<Person> refPersons) {
        if (!refFlights.isEmpty()) {
            int n = refFlights.size();
            String logOrLogs =
                Nls.instance
                    .getString(n > 1 ? "Messages.flightLog.logs"
                        : "Messages.flightLog.log");
            mc.addError(candidate,
                Nls.instance.getFormattedTemplate("Error.Airfield.cannotDeleteRefFlight", candidate.getIcaoOrName(),
                    n, logOrLogs));
        }
        if (!refPersons.isEmpty()) {
            int n = refPersons.size();
            String personOrPersons =
                Nls.instance
                    .getString(n > 1 ? "Messages.person.persons"
                        : "Messages.person.person");
            mc.addError(candidate,
                Nls.instance.getFormattedTemplate("Error.Airfield.cannotDeleteRefPerson", candidate.getIcaoOrName(),
                    n, personOrPersons));
        }
        for (FlightLog log : refFlights.keySet()) {
            String name = log.getName();
            List<FlightLogEntry> flights = refFlights.get(log);
            int n = flights.size();
            // The last entry of each log's list serves as the example, so every list in refFlights
            // must be non-empty.
            final FlightLogEntry exampleFlight = flights.get(n - 1);
            mc.addError(candidate, Nls.instance.getFormattedTemplate("Error.Airfield.cannotDeleteRefFlightDetail", n,
                name, log.getOwner().getFullName(), describeFlight(exampleFlight)));
        }
        for (Person p : refPersons) {
            mc.addRemark(candidate,
                Nls.instance.getFormattedTemplate("Error.Airfield.cannotDeleteRefPersonDetail", p.getFullName()));
        }

    }

    /**
     * Contract used by delete: every candidate that must survive has to be added to cantDelete.
     */
    public abstract MessageCollector canDelete(Collection<Airfield> candidates, Collection<Airfield> cantDelete);

    @Override
    public MessageCollector delete(Collection<Airfield> candidates) {
        Collection<Airfield> cantDelete = new LinkedList<>();
        MessageCollector mc = canDelete(candidates, cantDelete);
        int count = 0;
        // Example: 5 candidates with 2 blocked deletes 3, and the closing remark is formatted with
        // 3 and 2. LinkedList.contains is linear, so cost grows with candidates times blocked
        // ones.
        for (Airfield af : candidates) {
            if (!cantDelete.contains(af)) {
                doDelete(af);
                ++count;
            }
        }
        mc.addRemark(null, Nls.instance.getFormattedTemplate("Messages.airfield.airfieldsDeleted", count,
            candidates.size() - count));
        return mc;
    }

    @Override
    public void mergeAirfield(MessageCollector mc, ImportCounters c, Airfield af, Airfield org) {
        // If the stored airfield already has a position, the imported position is cleared before
        // update and the import counts as erroneous. Otherwise it counts as merged only when the
        // import brings a position. Example: stored airfield without a position and import with
        // one gives merged+1, while both without a position gives erronous+1.
        boolean merge = false;
        if (org.getPosition() != null)
            af.setPosition(null);
        else
            merge = af.getPosition() != null;
        update(af);
        if (merge) {
            c.merged += 1;
            mc.addRemark(org, Nls.instance.getFormattedTemplate("Warning.AirfieldsImportFile.merged",
                org.getIcaoOrName()));
        } else
            c.erronous += 1;
    }

    @Override
    public void registerNewAirfield(MessageCollector mc, ImportCounters c, boolean replace, Airfield af) {
        MessageCollector checkResults = new MessageCollector();
        // With replace and an existing match, the airfield is renamed onto the reference. Only the
        // registerNewInstance branch adds results to checkResults.
        final Airfield reference = queryByIcaoAndName(af);
        if (replace && reference != null) {
            rename(af, reference);
        } else {
            checkResults.addAll(registerNewInstance(af));
        }
        if (checkResults.hasErrors()) {
            mc.addAll(checkResults);
            c.erronous += 1;
        } else {
            // The counter follows the replace flag, not the branch taken, so a replace with no
            // stored match still counts as replaced.
            if (replace) {
                mc.addRemark(af, Nls.instance.getFormattedTemplate("Warning.AirfieldsImportFile.replaced",
                    af.getIcaoOrName()));
                c.replaced += 1;
            } else
                c.registered += 1;
        }
    }

    @Override
    public ImportCounters importNewAirfields(List<Airfield> airfields, DuplicateOptions dupOption, MessageCollector mc,
            IProgressMonitor monitor) {
        ImportCounters c = new ImportCounters();
        for (Iterator<Airfield> afIterator = airfields.iterator(); afIterator.hasNext();) {
            final Airfield af = afIterator.next();
            // KEEP skips the duplicate lookup, so each airfield goes straight through the
            // admissibility check in registerNewInstance.
            if (dupOption == DuplicateOptions.KEEP) {
                registerNewAirfield(mc, c, false, af);
            } else {
                final Airfield originalAirfield = queryByIcaoAndName(af);
                if (originalAirfield == null) {
                    registerNewAirfield(mc, c, false, af);
                } else {
                    // Any option other than KEEP and REPLACE merges into the stored airfield.
                    if (dupOption == DuplicateOptions.REPLACE)
                        registerNewAirfield(mc, c, true, af);
                    else
                        mergeAirfield(mc, c, af, originalAirfield);
                }
            }
            // The monitor is optional and gets one unit per input airfield, airfields.size() units
            // in total.
            if (monitor != null)
                monitor.worked(1);
        } // for airfields
        return c;
    }
}
