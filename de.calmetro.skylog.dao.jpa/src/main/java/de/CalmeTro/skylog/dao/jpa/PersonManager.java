package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.AbstractPersonManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Metamodel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class that manages the <code>Person</code>-data of the application.
 *
 */
public final class PersonManager extends AbstractPersonManager implements IPersonManager {
    
    /**
     * Holds the actual DAO object this manager is bound to.
     */
    private final DataManager dm;
    
    /** Name of the property "fullName" we have to check to be sure we get the corresponding record(s). */
    private static final String PROP_FULLNAME = "fullName";
    
    /** Name of the property "pilot" to check. */
    private static final String PROP_PILOT = "pilot";
    
    /** Name of the property "defaultAircraft" that refers to a person's default aircraft. */
    private static final String PROP_DEFAULTAIRCRAFT = "defaultAircraft";

    
    /**
     * Create the manager for <code>Person</code>-objects..
     * @param dm the <code>DataManager</code> we belong to.
     */
    public PersonManager(final DataManager dm) {
        // The error handler is taken from the DataManager before the field is set, so dm must not
        // be null.
        super(dm.errorHandlerService);
        this.dm = dm;
    }

	/**
	 * Without a database connection an empty mutable set is returned, so callers may add to the
	 * result either way.
	 */
	public SortedSet<Person> getPersons() {
        
        if (!dm.isDbConnected()) {
            return new TreeSet<Person>();
        }
        
        final List<Person> result = dm.get(Person.class);
        
        // Copying into a TreeSet orders the persons by their natural ordering and drops any that
        // compare as equal.
        final SortedSet<Person> answer = new TreeSet<Person>();
        final Iterator<Person> i = result.iterator();
        while (i.hasNext()) {
            answer.add(i.next());
        }
        
        return answer;
    }
    
	/**
	 * Returns only pilots that own at least one flight-log, checked with one count query per
	 * pilot.
	 */
	public Set<Person> getLogOwners() {
        final IFlightLogManager flm = dm.getFlightLogManager();
        final Set<Person> pilots = getPilots();
        
        final Set<Person> answer = new HashSet<>();
        
        // getPilots in this class never returns null, so this guard only matters for an override.
        if (pilots == null) {
        	return answer;
        }
        
        final Iterator<Person> i = pilots.iterator();
        while (i.hasNext()) {
            final Person aPerson = i.next();
            if (flm.queryNoOfFlightLogsOwnedBy(aPerson) > 0) {
                answer.add(aPerson);
            }
        }
        
        return answer;
    }
    
    @Override
	public Set<Person> getPilots() {
    	// return empty set if no database is connected
        if (!dm.isDbConnected()) {
        	// The empty set returned here and on errors is immutable, while a successful query
        	// returns a mutable HashSet.
        	return Collections.<Person>emptySet();
        }
        
        try {
            final CriteriaBuilder cb = this.dm.getCriteriaBuilder();
            final CriteriaQuery<Person> query = cb.createQuery(Person.class);
            final Root<Person> queryRootClass = query.from(Person.class);
            query.select(queryRootClass);
    
            // Filter on pilots only
            final Predicate filter = cb.equal(queryRootClass.get(PROP_PILOT), true);
            query.where(filter);

            // choose a TypedQuery to execute this query
            final TypedQuery<Person> tq = this.dm.getEntityManager().createQuery(query);
            final List<Person> result = tq.getResultList();
            return new HashSet<>(result);
        } catch (final PersistenceException pe) {
            pe.printStackTrace();
            return Collections.<Person>emptySet();
        }        
    }
    
    /**
     * Get a <code>PersonAdapter</code> for people that own at least one flight-log.
     * @return the adapter.
     */
	public PersonAdapter getLogOwnerAdapter() {
    	return getPersonAdapter(getLogOwners());
    }
    
	/**
	 * Looks up by full name, then also requires name, first name and middle name to be equal to
	 * those of the example.
	 */
	public Person queryByName(final Person example) {
        // return null if no database is connected
        if (!this.dm.isDbConnected()) {
            return null;
        }
        
        try {
            final CriteriaBuilder cb = this.dm.getCriteriaBuilder();
            final CriteriaQuery<Person> query = cb.createQuery(Person.class);
            final Root<Person> queryRootClass = query.from(Person.class);
            query.select(queryRootClass);
    
            // Filter on the full name
            final Predicate filter = cb.equal(queryRootClass.get(PROP_FULLNAME), example.getFullName());
            query.where(filter);

            // choose a TypedQuery to execute this query
            final TypedQuery<Person> tq = this.dm.getEntityManager().createQuery(query);
            final List<Person> result = tq.getResultList();

            if (result.isEmpty()) {
            	return null;
            }
            // A full name is expected to identify at most one person; with assertions off, only
            // the first row is checked.
            assert result.size() == 1;
            final Person p = result.get(0);
            // all name parts have to match exactly
            if (!p.getName().equals(example.getName())) {
                return null;
            }
            if (!p.getFirstName().equals(example.getFirstName())) {
                return null;
            }
            if (!p.getMiddleName().equals(example.getMiddleName())) {
                return null;
            }
            
            return p;
        } catch (final PersistenceException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    /**
     * Find a person by his full name. 
     * @param fullName name of the person.
     * @return the person or <code>null</code>, if the person is not in the database.
     */
	public Person queryByFullName(final String fullName) {
        // return null if no database is connected
        if (!this.dm.isDbConnected()) {
            return null;
        }
        
        try {
            final CriteriaBuilder cb = this.dm.getCriteriaBuilder();
            final CriteriaQuery<Person> query = cb.createQuery(Person.class);
            final Root<Person> queryRootClass = query.from(Person.class);
            query.select(queryRootClass);
    
            // Filter on the full name
            final Predicate filter = cb.equal(queryRootClass.get(PROP_FULLNAME), fullName);
            query.where(filter);

            // choose a TypedQuery to execute this query
            final TypedQuery<Person> tq = this.dm.getEntityManager().createQuery(query);
            final List<Person> result = tq.getResultList();
            
            // More than one row means duplicate full names; with assertions off, the first row is
            // returned.
            assert result.size() <= 1;
            return result.isEmpty()?null:result.get(0);
        } catch (final PersistenceException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    /**
     * Get the set of persons that have the given <code>Aircraft</code> as their default one.
     * @param ac the default <code>Aircraft</code>.
     * @return the set of <code>Person</code>s that have ac as their default <code>Aircraft</code>.
     */
    @Override
	public Set<Person> queryByAircraft(final Aircraft ac) {
    	// Checked before the connection test, so a null aircraft fails even when no database is
    	// open.
    	if (ac == null) {
    		throw new IllegalArgumentException("ac must not be null");
    	}
    	
        // return an empty set if no database is connected
        if (!this.dm.isDbConnected()) {
            return Collections.<Person>emptySet();
        }
        
        try {
            final Metamodel meta = this.dm.getEntityManager().getMetamodel();
            final CriteriaBuilder cb = this.dm.getCriteriaBuilder();
            final CriteriaQuery<Person> query = cb.createQuery(Person.class);
            final Root<Person> personRoot = query.from(Person.class);
            // Joins the "defaultAircraft" single-valued attribute and compares registrations, so
            // persons without a default aircraft are never matched.
            final Join<Person, ?> aircraft = personRoot.join(meta.entity(Person.class).getSingularAttribute(PROP_DEFAULTAIRCRAFT));
            query.select(personRoot).where(cb.equal(aircraft.get("registration"), ac.getRegistration()));

            // choose a TypedQuery to execute this query
            final TypedQuery<Person> tq = this.dm.getEntityManager().createQuery(query);
            final List<Person> result = tq.getResultList();
            
            return new HashSet<>(result);
        } catch (final PersistenceException pe) {
            pe.printStackTrace();
            return Collections.<Person>emptySet();
        }
    }


	@Override
	public MessageCollector registerNewInstance(final Person candidate) {
        // Validation happens in the superclass; the person is saved and the event fired only if it
        // reported no errors.
        final MessageCollector checkresult = super.registerNewInstance(candidate);
        if (checkresult.hasErrors()) {
            return checkresult;
        }
        
        this.dm.save(candidate);
        firePropertyChange(getPropertyNewInstance(), null, candidate);
        
        return checkresult;
	}

        
    @Override
	public MessageCollector update(final Person candidate) {
        MessageCollector checkResults;
        
        // Retrieve the person from the database to be updated
        final Person persistentPerson = queryByName(candidate);
        // With assertions off, a person not in the database leads to a NullPointerException on
        // clone.
        assert persistentPerson != null;
        
        checkResults = new MessageCollector();
        
        // Check new data: is the length okay?
        checkLength(candidate, checkResults);
        if (checkResults.hasErrors()) {
            return checkResults;
        }

        // Keep a copy of the current values for firing property change events
        final Person oldPerson = persistentPerson.clone();
        
        
        // Then adapt the persistent object
        copyAttributes(candidate, persistentPerson);
        
        // All checks were successful
        dm.update(persistentPerson);
        
        // Notify observers about the updated values
        firePropertyChange(getPropertyUpdatedInstance(), oldPerson, persistentPerson);

        return checkResults;
    }

	/** Copy all attributes except the name parts from source to target. */
	private void copyAttributes(final Person source, final Person target) {
		target.setGender(source.getGender());
        target.setPilot(source.isPilot());
    	target.setDefaultDuty(source.getDefaultDuty());
    	target.setDefaultAttendantDuty(source.getDefaultAttendantDuty());
    	target.setDefaultFlightRules(source.getDefaultFlightRules());
    	target.setDefaultLaunchMethod(source.getDefaultLaunchMethod());
    	target.setDefaultAircraft(source.getDefaultAircraft());
    	target.setHomeBase(source.getHomeBase());
        target.setDefaultLocalFlight(source.isDefaultLocalFlight());
        target.setMatchPreference(source.getMatchPreference());
	}
    
    
    @Override
	public MessageCollector rename(final Person candidate, final Person reference) {
    	// The stored person is found by the old names in reference before they are overwritten.
    	final Person p = queryByName(reference);
    	assert p != null;
    	
    	final MessageCollector mc = checkAdmissibility(candidate);
    	if (mc.hasErrors()) {
    		// The rename error is added to the admissibility errors so the caller sees the cause
    		// as well.
    		mc.addError(reference, de.CalmeTro.fly.Nls.getFormattedTemplate("Wizard.Error.Person.cannotRename", new Object[]{reference, candidate}));
    		
    		return mc; // Not allowed changes
    	}
    	
    	// do the renaming
    	p.setNames(candidate);
        copyAttributes(candidate, p);

    	dm.update(p);
    	// reference holds the old names and serves as the "old value" of the event.
    	firePropertyChange(getPropertyUpdatedInstance(), reference, p);
    	
    	// Send update notifications for the affected flightlogs and flights
    	final FlightLogManager fm = (FlightLogManager) dm.getFlightLogManager();
    	// Flights and logs are queried by the old names held in reference, after the stored person
    	// has been renamed.
    	final Collection<FlightLogEntry> flights = fm.queryFlightByPerson(reference);
    	final Collection<FlightLog> logs = fm.queryByOwner(reference);
    	fm.firePropertyChangeUpdate(logs, flights);
    	
    	// A new empty collector is returned, so remarks from checkAdmissibility are not passed on.
    	return new MessageCollector();
    }

    /**
     * Delete a person from the database.
     * <b>Precondition</b>: <code>canDelete</code> (s)he yet.
     * @param candidate <code>Person</code> to delete.
     */
    @Override
	protected void doDelete(final Person candidate) {
    	// Dependent medicals, licences and attendant entries are removed first so no rows refer to
    	// the person when it is deleted.
    	deleteDependents(candidate);
    	
    	dm.delete(candidate);
    }
    
    private void deleteDependents(final Person candidate) {
        final IMedicalManager mm = dm.getMedicalManager();
        for (final Medical m : mm.queryByHolder(candidate)) {
        	assert !mm.canDelete(m).hasErrors();
        	mm.delete(m);
        }

        final ILicenceManager lm = dm.getLicenceManager();
        for (final Licence l : lm.queryByHolder(candidate)) {
        	// Null entries in the licence result are skipped.
        	if (l != null) {
                assert !lm.canDelete(l).hasErrors();
            	lm.delete(l);        		
        	}
        }
        
        final IFlightLogManager fm = dm.getFlightLogManager();
        for (final FlightLogEntry flight : fm.queryFlightByPerson(candidate)) {
        	// canDelete rejects pilots, so here the person may only appear as an attendant.
        	assert !candidate.equals(flight.getPilot());
        	if (flight.getAttendants().contains(candidate)) {
        		// The flight is changed on a clone and handed to update, so the manager can
        		// compare the old and the new state.
        		final FlightLogEntry updatedFlight = flight.clone();
        		updatedFlight.removeAttendant(candidate);
            	fm.update(updatedFlight);
        	}
        }
        
        // The superclass deletion runs before dm.delete in doDelete.
        super.doDelete(candidate);
    }

    /**
     * Check, if a {@link Person} can be deleted.<br>
     * If <code>candidate</code> is assigned to another object (s)he cannot be deleted (at the moment).
     * @param candidate <code>Person</code> to delete.
     * @return <code>MessageCollector</code> summarizing the results. If it <code>hasErrors()</code> the deletion would be rejected.
     */
    @Override
	public MessageCollector canDelete(final Person candidate) {
        final MessageCollector errors;
        
        errors = new MessageCollector();
        
        // Check, if candidate is the owner of a flight-log
        final IFlightLogManager fm = dm.getFlightLogManager();
        final Collection<FlightLog> logs = fm.queryByOwner(candidate);
        if (!logs.isEmpty()) {
            errors.addError(candidate, de.CalmeTro.fly.Nls.getFormattedTemplate("Error.Person.cannotDeleteBecauseLogOwnerShort", new Object[]{candidate.getName()}));
        }
        
        // Is the person involved in any flight stored in the database
        final Collection<FlightLogEntry> flights = fm.queryFlightByPerson(candidate);
        // Being pilot of any flight stops the check at once; being only an attendant just adds a
        // remark, because deleteDependents removes the person from those flights.
        if (!flights.isEmpty()) {
        	boolean isAttendant = false;
        	for (final FlightLogEntry f : flights) {
        		if (candidate.equals(f.getPilot())) {
		        	errors.addError(candidate, de.CalmeTro.fly.Nls.getFormattedTemplate("Error.Person.cannotDeleteBecausePilotShort", new Object[]{candidate.getName()}));
		        	// Returning here skips the student-log and lesson checks, so only the pilot
		        	// error and possibly the log-owner error are reported.
		        	return errors;
        		} else
        			if (f.getAttendants().contains(candidate)) {
        				isAttendant = true;
        				continue;
        			}
        	}
        	if (isAttendant) {
        		errors.addRemark(candidate, de.CalmeTro.fly.Nls.getFormattedTemplate("Messages.person.infoRemovedAsAttendant", new Object[]{candidate.getName()}));
        	}
        }
        
        // If a student-log referes to this person, we cannot delete him
        final IStudentLogManager sm = dm.getStudentLogManager();
        final Set<StudentLog> sLogs = sm.queryByStudent(candidate);
        if (!sLogs.isEmpty()) {
            errors.addError(candidate, de.CalmeTro.fly.Nls.getFormattedTemplate("Error.Person.cannotDeleteBecauseStudent", new Object[]{candidate.getName()}));
        }
        
        // If the person created any lessons related to any existent student-log we cannot delete him
        final Map<StudentLog, Set<Lesson>> lessons = sm.queryByFi(candidate);
        if (!lessons.isEmpty()) {
            errors.addError(candidate, de.CalmeTro.fly.Nls.getFormattedTemplate("Error.Person.cannotDeleteBecauseFI", new Object[]{candidate.getName()}));
        }
        
        return errors;
    }

}
