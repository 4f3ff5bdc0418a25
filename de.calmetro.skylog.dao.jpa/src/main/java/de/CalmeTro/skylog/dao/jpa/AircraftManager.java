/*
 * Manages Aircraft entities over JPA through the shared DataManager: reads load every aircraft or
 * run a criteria query on the registration, and the type, detail, name and manufacturer lookups
 * filter the full list in memory. Writes validate first through the inherited checks, then save,
 * update or delete through the DataManager and fire a property change event. Rename also fires an
 * update on the flight log manager for the logs and entries that reference the aircraft. The reads
 * return an empty set or null when the database is not connected.
 */
package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.AbstractAircraftManager;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implementation of {@link IAircraftManager}
 */
public final class AircraftManager extends AbstractAircraftManager implements IAircraftManager {

    /**
     * Shared data layer that supplies the connection state, the entity manager, the criteria
     * builder and the flight log and person managers.
     */
    private final DataManager dm;

    /**
     * Entity attribute name used in the criteria equality filter, so it must match the persistent
     * registration attribute of Aircraft.
     */
    static final String PROP_REGISTRATION = "registration";

    /**
     * Constructor for AircraftManager.
     */
    public AircraftManager(DataManager dm) {
        super(dm.errorHandlerService);
        this.dm = dm;
    }

    /**
     * Copies the loaded list into a TreeSet, so the result follows Aircraft's natural ordering and
     * elements that compare equal are merged.
     */
    public SortedSet<Aircraft> getAircrafts() {
        if (!dm.isDbConnected())
            return new TreeSet<>();

        List<?> result = dm.get(Aircraft.class);

        SortedSet<Aircraft> answer = new TreeSet<>();

        Iterator<?> i = result.iterator();

        while (i.hasNext()) {
            answer.add((Aircraft) i.next());
        }
        return answer;
    }

    /**
     * @return the aircraft identified uniquely by its registration.
     */
    public Aircraft queryAircraftRegistration(String registration) {
        // A null registration throws an exception, while an empty one returns null without running
        // any query.
        if (registration == null)
            throw new IllegalArgumentException("regsitration must not be null");
        if (registration.length() == 0)
            return null;

        if (!dm.isDbConnected())
            return null;

        try {
            CriteriaBuilder cb = dm.getCriteriaBuilder();

            CriteriaQuery<Aircraft> query = cb.createQuery(Aircraft.class);
            Root<Aircraft> queryRootClass = query.from(Aircraft.class);

            query.select(queryRootClass);

            Predicate filter = cb.equal(queryRootClass.get(PROP_REGISTRATION), registration);
            query.where(filter);

            TypedQuery<Aircraft> tq = dm.getEntityManager().createQuery(query);

            List<Aircraft> result = tq.getResultList();
            if (result.isEmpty())
                return null;

            // At most one match is expected; the assert is checked only with assertions enabled,
            // and otherwise the first row is returned.
            assert result.size() == 1;

            return result.get(0);
        } catch (PersistenceException pe) {
            // A persistence failure is printed and returned as null, so callers see the same
            // result as for an unknown registration.
            pe.printStackTrace();
            return null;
        }
    }

    /**
     * A null acClass disables the filter; classes are compared by reference. Each call reloads all
     * aircraft, and the HashSet merges duplicate types.
     */
    public Set<String> queryAircraftTypes(AircraftClass acClass) {
        Set<String> types = new HashSet<>();
        for (Aircraft ac : getAircrafts()) {
            if (acClass != null && acClass != ac.getAcClass()) {
                continue;
            }
            types.add(ac.getAcType());
        }
        return types;
    }

    /**
     * A null type keeps every aircraft; otherwise the type must match by equals, for example type
     * "X" keeps only aircraft whose getAcType() equals "X".
     */
    public Set<String> queryAircraftTypeDetails(String type) {
        Set<String> details = new HashSet<>();
        for (Aircraft ac : getAircrafts()) {
            if (type != null && !type.equals(ac.getAcType())) {
                continue;
            }
            details.add(ac.getAcDetailType());
        }
        return details;
    }

    public Set<String> queryAircraftNames(String type) {
        Set<String> names = new HashSet<>();
        for (Aircraft ac : getAircrafts()) {
            if (type != null && !type.equals(ac.getAcType())) {
                continue;
            }
            names.add(ac.getAcName());
        }
        return names;
    }

    public Set<String> queryAircraftManufacturers(String type) {
        Set<String> manufacturers = new HashSet<>();
        for (Aircraft ac : getAircrafts()) {
            if (type != null && !type.equals(ac.getAcType())) {
                continue;
            }
            manufacturers.add(ac.getManufacturer());
        }
        return manufacturers;
    }

    @Override
    public MessageCollector registerNewInstance(Aircraft candidate) {
        // The inherited validation runs first; the aircraft is saved and the event is fired with a
        // null old value only when it reports no errors.
        MessageCollector checkresult = super.registerNewInstance(candidate);

        if (checkresult.hasErrors())
            return checkresult;

        dm.save(candidate);
        firePropertyChange(getPropertyNewInstance(), (Object) null, candidate);

        return checkresult;
    }

    @Override
    public MessageCollector update(Aircraft candidate) {
        // get the candidate which is identified by registration
        Aircraft persistentAc = queryAircraftRegistration(candidate.getRegistration());
        // The persistent instance is found by the candidate's registration, which is why update
        // never changes the registration itself.
        assert persistentAc != null;

        // check attributes
        MessageCollector checkResults = new MessageCollector();
        checkLength(candidate, checkResults);

        if (checkResults.hasErrors()) {
            return checkResults;
        }

        // The clone is taken before the setters run, so the event's old value still holds the
        // previous attributes.
        Aircraft oldAc = persistentAc.clone();

        persistentAc.setAcName(candidate.getAcName());
        persistentAc.setAcDetailType(candidate.getAcDetailType());
        persistentAc.setAcType(candidate.getAcType());
        persistentAc.setAcClass(candidate.getAcClass());
        persistentAc.setManufacturer(candidate.getManufacturer());

        dm.update(persistentAc);
        firePropertyChange(getPropertyUpdatedInstance(), oldAc, persistentAc);

        return checkResults;
    }

    @Override
    protected void doDelete(Aircraft candidate) {
        // Runs the inherited delete step before removing the entity through the DataManager.
        super.doDelete(candidate);
        dm.delete(candidate);
    }

    @Override
    public MessageCollector rename(final Aircraft candidate, final Aircraft reference) {
        // get the persistent aircraft to be renamed
        Aircraft persistentAc = queryAircraftRegistration(reference);
        assert persistentAc != null;

        // The candidate's admissibility is checked; on errors a rename message naming the
        // reference registration is added to the same collector.
        MessageCollector mc = checkAdmissibility(candidate);
        if (mc.hasErrors()) {
            mc.addError(reference, Nls.instance.getFormattedTemplate("Wizard.Error.Aircraft.cannotRename", reference.getRegistration()));
            return mc;
        }

        // The registration and the other attributes are written onto the persistent instance,
        // which is then stored with a single update.
        persistentAc.setRegistration(candidate.getRegistration());
        copyAttributes(candidate, persistentAc);
        dm.update(persistentAc);

        // fire change:
        firePropertyChange(getPropertyUpdatedInstance(), reference, persistentAc);
        // manually trigger the update for all flight log entries that are affected:
        FlightLogManager fm = (FlightLogManager) dm.getFlightLogManager();
        // The entries of every flight log returned for the reference are flattened into one
        // collection, so one update event covers all those logs and entries.
        Map<FlightLog, List<FlightLogEntry>> flights = fm.queryByAircraft(reference);
        Collection<FlightLogEntry> flightEntries = new ArrayList<>();
        for (List<FlightLogEntry> entries : flights.values()) {
            flightEntries.addAll(entries);
        }

        fm.firePropertyChangeUpdate(flights.keySet(), flightEntries);

        // After a successful rename a fresh, empty collector is returned rather than the one from
        // the admissibility check.
        return new MessageCollector();
    }

    /**
     * Copies the same five attributes that update sets, leaving the registration to the caller.
     */
    private void copyAttributes(Aircraft source, Aircraft target) {
        target.setAcName(source.getAcName());
        target.setAcDetailType(source.getAcDetailType());
        target.setAcType(source.getAcType());
        target.setAcClass(source.getAcClass());
        target.setManufacturer(source.getManufacturer());
    }

    @Override
    public MessageCollector canDelete(final Aircraft candidate) {
        // Declared final so the progress lambda can add errors to it, and canDelete returns it
        // afterwards.
        final MessageCollector mc = new MessageCollector();
        // Check if the record to be deleted is referenced by
        // flight log entries or persons.
        runWithProgress(monitor -> {
                    // The task is sized at four units; three worked(1) calls follow, and done()
                    // closes the task.
                    monitor.beginTask(Nls.instance.getFormattedTemplate("Messages.aircraft.checkDeletePrecondition",
                            candidate.getRegistration()), 4);

                    monitor.worked(1);
                    Map<FlightLog, List<FlightLogEntry>> refFlights = dm.getFlightLogManager().queryByAircraft(candidate);

                    monitor.worked(1);
                    Set<Person> refPersons = dm.getPersonManager().queryByAircraft(candidate);

                    monitor.worked(1);
                    // check if there has been an error
                    if (!(refFlights.isEmpty() && refPersons.isEmpty())) {
                        // Reached only when at least one flight log or person references the
                        // aircraft; processDeleteErrors records the reasons in mc.
                        processDeleteErrors(mc, candidate, refFlights, refPersons);
                    }

                    monitor.done();
                }
        );
        return mc;
    }

}
