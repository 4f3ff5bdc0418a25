package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.AbstractAirfieldManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implementation of {@link IAirfieldManager}
 */
public final class AirfieldManager extends AbstractAirfieldManager implements IAirfieldManager {

    private static final String PROP_ICOA = "icao";

    private static final String PROP_NAME = "name";

    /**
     * List of all or none airfields with icao code set.
     */
    protected SortedSet<Airfield> icaoAirfieldCache = new TreeSet<>();

    private final DataManager dm;

    /**
     * Constructor for AirfieldManager.
     */
    public AirfieldManager(DataManager dm) {
        super(dm.errorHandlerService);
        this.dm = dm;
    }

    /**
     * @return all airfields
     */
    public SortedSet<Airfield> getAirfields() {
        if (!dm.isDbConnected())
            return new TreeSet<>();

        List<Airfield> result = dm.get(Airfield.class);

        SortedSet<Airfield> answer = new TreeSet<>();

        Iterator<?> i = result.iterator();

        while (i.hasNext()) {
            answer.add((Airfield) i.next());
        }
        return answer;
    }

    /**
     * @return all airfields with icao code set
     */
    public SortedSet<Airfield> queryIcaoAirfields() {
        if (!dm.isDbConnected())
            return new TreeSet<>();

        // If the database holds no ICAO airfields, the cache stays empty and the query runs again
        // on every call.
        if (icaoAirfieldCache.isEmpty()) {
            try {
                CriteriaBuilder cb = dm.getCriteriaBuilder();

                CriteriaQuery<Airfield> query = cb.createQuery(Airfield.class);
                Root<Airfield> queryRootClass = query.from(Airfield.class);

                query.select(queryRootClass);

                Predicate filter = cb.isNotNull(queryRootClass.get(PROP_ICOA));
                query.where(filter);

                TypedQuery<Airfield> tq = dm.getEntityManager().createQuery(query);

                List<Airfield> result = tq.getResultList();
                icaoAirfieldCache = new TreeSet<>(result);
            } catch (PersistenceException pe) {
                pe.printStackTrace();
                // On failure the cache is left empty, so the next call retries the query.
                return new TreeSet<>();
            }
        }
        // An unmodifiable view is returned so callers cannot alter the cache; it reflects later
        // clear() calls, but a reload replaces the set, leaving old views stale.
        return Collections.unmodifiableSortedSet(icaoAirfieldCache);
    }

    public Airfield queryByIcaoAndName(Airfield anAirfield) {
        return queryByIcaoAndName(anAirfield.getIcao(), anAirfield.getName());
    }

    public Airfield queryByIcaoAndName(String icao, String name) {
        if (icao == null && name == null)
            throw new IllegalArgumentException("icao or name must not be null");

        if (!dm.isDbConnected())
            return null;

        try {
            CriteriaBuilder cb = dm.getCriteriaBuilder();

            CriteriaQuery<Airfield> query = cb.createQuery(Airfield.class);
            Root<Airfield> queryRootClass = query.from(Airfield.class);

            query.select(queryRootClass);

            // ICAO takes precedence: when both are given, the name is ignored, so an airfield is
            // matched by name only if it has no ICAO code.
            Predicate filter = (icao != null) ?
                    cb.equal(queryRootClass.get(PROP_ICOA), icao)
                    : cb.equal(queryRootClass.get(PROP_NAME), name);

            query.where(filter);

            TypedQuery<Airfield> tq = dm.getEntityManager().createQuery(query);

            List<Airfield> result = tq.getResultList();
            if (result.isEmpty())
                return null;

            assert result.size() == 1;

            return result.get(0);

        } catch (PersistenceException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    @Override
    public MessageCollector update(Airfield anAirfield) {
        // get the persistent object of anAirfield:
        Airfield persistentAf;

        // An airfield may be stored with only a name; if the ICAO lookup fails, it is retried by
        // name before the object is assumed to exist.
        if (anAirfield.getIcao() != null) {
            persistentAf = queryByIcaoAndName(anAirfield.getIcao(), null);
            if (persistentAf == null)
                persistentAf = queryByIcaoAndName(null, anAirfield.getName());
        } else {
            persistentAf = queryByIcaoAndName(null, anAirfield.getName());
        }

        // there must be an existing object
        assert persistentAf != null;

        // check name and length
        MessageCollector checkResults = new MessageCollector();

        checkLength(anAirfield, checkResults);

        if (checkResults.hasErrors()) {
            return checkResults;
        }

        Airfield oldAf = persistentAf.clone();

        // ICAO code and name are only filled in when missing; an existing value is never
        // overwritten here, which is left to rename.
        if (persistentAf.getIcao() == null && anAirfield.getIcao() != null) {
            // Airfield has been created with only a name
            assert persistentAf.getName() != null;
            persistentAf.setIcao(anAirfield.getIcao());
        }
        if (persistentAf.getName() == null && anAirfield.getName() != null) {
            // Airfield has been created with only an icao code
            assert persistentAf.getIcao() != null;
            persistentAf.setName(anAirfield.getName());
        }

        // A null position in the candidate keeps the stored position rather than clearing it.
        if (anAirfield.getPosition() != null) {
            persistentAf.setPosition(anAirfield.getPosition());
        }

        // The ICAO cache becomes dirty if the updated airfield has an ICAO code.
        dm.update(persistentAf);
        if (persistentAf.getIcao() != null) {
            icaoAirfieldCache.clear();
        }

        firePropertyChange(getPropertyUpdatedInstance(), oldAf, persistentAf);

        return checkResults;
    }

    @Override
    public MessageCollector registerNewInstance(Airfield candidate) {
        MessageCollector checkresult = super.registerNewInstance(candidate);
        if (checkresult.hasErrors())
            return checkresult;

        dm.save(candidate);
        firePropertyChange(getPropertyNewInstance(), (Object) null, candidate);

        // If the new airfield is an airfield with icao code, the cached
        // collection of all airfields with icao code becomes dirty;
        // otherwise there is nothing that we have to do here.
        if (candidate.getIcao() != null) {
            icaoAirfieldCache.clear();
        }

        return checkresult;

    }

    @Override
    protected void doDelete(Airfield candidate) {
        super.doDelete(candidate);
        dm.delete(candidate);
        if (candidate.getIcao() != null) {
            icaoAirfieldCache.clear();
        }
    }

    @Override
    public MessageCollector rename(Airfield candidate, Airfield reference) {
        // get the persistent airfield to be renamed
        Airfield persistentAf = queryByIcaoAndName(reference);
        assert persistentAf != null;

        MessageCollector mc = checkAdmissibility(candidate);
        if (mc.hasErrors()) {
            mc.addError(reference, Nls.instance.getFormattedTemplate("Wizard.Error.Airfield.cannotRename",
                    reference.getIcaoAndName(), candidate.getIcaoAndName()));
            return mc;
        }

        // change the instance
        persistentAf.setIcaoAndName(candidate.getIcao(), candidate.getName());
        dm.update(persistentAf);

        // If the renamed airfield is an airfield with icao code, the cached
        // collection of all airfields with icao code becomes dirty;
        // otherwise there is nothing that we have to do here.
        if (persistentAf.getIcao() != null) {
            icaoAirfieldCache.clear();
        }

        // fire change:
        firePropertyChange(getPropertyUpdatedInstance(), reference, persistentAf);
        // manually trigger the update for all flight log entries that are affected:
        FlightLogManager fm = (FlightLogManager) dm.getFlightLogManager();
        // Affected flights are found by the old reference, which still matches the entries before
        // they are refreshed.
        Map<FlightLog, List<FlightLogEntry>> flights = fm.queryByAirfield(reference);
        Collection<FlightLogEntry> flightEntries = new ArrayList<>();
        for (List<FlightLogEntry> entries : flights.values()) {
            flightEntries.addAll(entries);
        }

        fm.firePropertyChangeUpdate(flights.keySet(), flightEntries);

        return new MessageCollector();
    }

    /**
     * Candidates referenced by flights or persons are added to cantDelete; candidates are not
     * removed from the input. Each candidate adds two progress units, one per reference query.
     */
    public MessageCollector canDelete(final Collection<Airfield> candidates, final Collection<Airfield> cantDelete) {
        final MessageCollector mc = new MessageCollector();
        // Check if the record to be deleted is referenced by
        // flight log entries or persons.
        runWithProgress(monitor -> {
                    monitor.beginTask(Nls.instance
                            .getString("Messages.airfield.checkDeletePrecondition"), 2 * candidates.size());

                    for (Airfield af : candidates) {
                        Map<FlightLog, List<FlightLogEntry>> refFlights = dm.getFlightLogManager().queryByAirfield(af);
                        monitor.worked(1);
                        Set<Person> refPersons = dm.getPersonManager().queryByAirfield(af);
                        monitor.worked(1);

                        if (!(refFlights.isEmpty() && refPersons.isEmpty())) {
                            processDeleteErrors(mc, af, refFlights, refPersons);
                            cantDelete.add(af);
                        }
                    }

                    monitor.done();
                }
        );

        return mc;
    }

    @Override
    public MessageCollector canDelete(Airfield candidate) {

        MessageCollector mc = new MessageCollector();
        // Check if the record to be deleted is referenced by
        // flight log entries or persons.
        Map<FlightLog, List<FlightLogEntry>> refFlights = dm.getFlightLogManager().queryByAirfield(candidate);

        Set<Person> refPersons = dm.getPersonManager().queryByAirfield(candidate);

        if (!(refFlights.isEmpty() && refPersons.isEmpty())) {
            processDeleteErrors(mc, candidate, refFlights, refPersons);
        }

        return mc;
    }
}
