/*
 * Persists minimum-safe-altitude violations through the shared DataManager and finds them by
 * flight, by flight plus time, or by person. Lookups build JPA criteria queries that join the
 * violation's flight association and compare ids, and set results come back in TreeSets ordered by
 * the violation's natural ordering. When disconnected or on a PersistenceException, set queries
 * return an empty TreeSet and the single lookup returns null. update locates the stored record
 * through queryByFlightAndTime, while forceDeleteWithoutEvent and fireDeleteEvent split removing a
 * record from notifying listeners so callers can do them separately.
 */
package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.AbstractMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Metamodel;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class MinimumSafeAltitudeViolationManager extends AbstractMinimumSafeAltitudeViolationManager implements IMinimumSafeAltitudeViolationManager
{
    private final DataManager dm;
    
    //Property names
    private static final String PROP_FLIGHT = "flight"; //$NON-NLS-1$

    /**
     * Attribute names of the parts of the embedded time value; queryByFlightAndTime compares each
     * one against the matching Time getter.
     */
    private static final String PROP_TIMED= "days";     //$NON-NLS-1$
    private static final String PROP_TIMEH= "hours";    //$NON-NLS-1$
    private static final String PROP_TIMEM= "minutes";  //$NON-NLS-1$
    private static final String PROP_TIMES= "seconds";  //$NON-NLS-1$
    /**
     * Attribute name of the embedded time on the violation entity.
     */
    private static final String PROP_TIME="time";      //$NON-NLS-1$
    
    /** Creates the manager backed by the given data manager.
     * @param dm the data manager used for persistence
     */
    public MinimumSafeAltitudeViolationManager(DataManager dm) {
        super(dm.errorHandlerService);
        this.dm=dm;
    }
    
    /**
     * provide some kind of static type safe getters
     */

    public SortedSet<MinimumSafeAltitudeViolation> getMinimumSafeAltitudeViolations() {
        // A new TreeSet is returned even when disconnected, so callers always get a mutable sorted
        // set.
        if (!dm.isDbConnected()) {
            return new TreeSet<MinimumSafeAltitudeViolation>();
        }
        List< ? > result = dm.get(MinimumSafeAltitudeViolation.class);
        //dm.get(MinimumSafeAltitudeViolation.class) is assumed to return only
        //MinimumSafeAltitudeViolation objects.
        SortedSet<MinimumSafeAltitudeViolation> answer = new TreeSet<MinimumSafeAltitudeViolation>();
        // Each element goes into the TreeSet, which orders it and drops any that compare equal to
        // one already present.
        for (Iterator< ? > i = result.iterator(); i.hasNext();) {
            answer.add((MinimumSafeAltitudeViolation)i.next());
        }
        return answer;
    }
    
    /**
     * Returns the single violation of flight f at time t, or null if none exists, the database is
     * disconnected or the query fails. f and t must be non-null, since their getters are called
     * while building the query.
     */
    public MinimumSafeAltitudeViolation queryByFlightAndTime(FlightLogEntry f, Time t) {
        if (!dm.isDbConnected()) {
            return null;
        }
        
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<MinimumSafeAltitudeViolation> query = cb.createQuery(MinimumSafeAltitudeViolation.class);
            Root<MinimumSafeAltitudeViolation> msavRoot = query.from(MinimumSafeAltitudeViolation.class);
            
            Join<MinimumSafeAltitudeViolation, ?> entry = msavRoot.join(meta.entity(MinimumSafeAltitudeViolation.class).getSingularAttribute(
                    PROP_FLIGHT));
            // All five conditions must hold; e.g. flight 12 at 0 days, 1 hour, 5 minutes, 30
            // seconds only matches a row with that flight id and exactly those four time values.
            query.where(
                    cb.and(cb.equal(entry.get("id"),f.getId()), //$NON-NLS-1$
                    cb.and(cb.equal(msavRoot.get(PROP_TIME).get(PROP_TIMED),t.getDays()),
                    cb.and(cb.equal(msavRoot.get(PROP_TIME).get(PROP_TIMEH),t.getHours()),
                    cb.and(cb.equal(msavRoot.get(PROP_TIME).get(PROP_TIMEM),t.getMinutes()),
                    cb.equal(msavRoot.get(PROP_TIME).get(PROP_TIMES),t.getSeconds()))))));
            TypedQuery<MinimumSafeAltitudeViolation> tq = dm.getEntityManager().createQuery(query);
            List<MinimumSafeAltitudeViolation> result = tq.getResultList();
            if (result.isEmpty()) {
                return null;
            }
            // At most one violation is expected per flight and time; with assertions disabled the
            // first row is returned.
            assert result.size()==1;
            return result.get(0);
        } catch (PersistenceException pe) {
            pe.printStackTrace();
            return null;
        }        
    }
    
    public SortedSet<MinimumSafeAltitudeViolation> queryByFlight(FlightLogEntry flight) { 
        if (!dm.isDbConnected()) {
            return new TreeSet<MinimumSafeAltitudeViolation>();
        }
        
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<MinimumSafeAltitudeViolation> query = cb.createQuery(MinimumSafeAltitudeViolation.class);
            Root<MinimumSafeAltitudeViolation> msavRoot = query.from(MinimumSafeAltitudeViolation.class);
            
            Join<MinimumSafeAltitudeViolation, ?> entry = msavRoot.join(meta.entity(MinimumSafeAltitudeViolation.class).getSingularAttribute(
                    PROP_FLIGHT));
            query.where(cb.equal(entry.get("id"), flight.getId())); //$NON-NLS-1$
            TypedQuery<MinimumSafeAltitudeViolation> tq = dm.getEntityManager().createQuery(query);
            List<MinimumSafeAltitudeViolation> result = tq.getResultList();
            // Empty and non-empty results both yield a new TreeSet; the empty case only skips the
            // copy.
            if (result.isEmpty()) {
                return new TreeSet<MinimumSafeAltitudeViolation>();
            }
            return new TreeSet<MinimumSafeAltitudeViolation>(result);
        } catch (PersistenceException pe) {
            pe.printStackTrace();
            return new TreeSet<MinimumSafeAltitudeViolation>();
        }          
    }

    /**
     * The unchecked casts narrow the join's wildcard type to FlightLogEntry so a second join can
     * start from it.
     */
    @SuppressWarnings("unchecked")
    public SortedSet<MinimumSafeAltitudeViolation> queryByPerson(Person p) { 
        if (!dm.isDbConnected()) {
            return new TreeSet<MinimumSafeAltitudeViolation>();
        }
        
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<MinimumSafeAltitudeViolation> query = cb.createQuery(MinimumSafeAltitudeViolation.class);
            Root<MinimumSafeAltitudeViolation> msavRoot = query.from(MinimumSafeAltitudeViolation.class);
            
            // violations on flights where the person is the pilot
            Join<MinimumSafeAltitudeViolation, FlightLogEntry> entry = (Join<MinimumSafeAltitudeViolation, FlightLogEntry>) msavRoot.join(meta.entity(MinimumSafeAltitudeViolation.class).getSingularAttribute(
                    PROP_FLIGHT));
            // First query: violations whose flight's pilot has the person's id.
            Join<FlightLogEntry, ?> pilots = entry.join(meta.entity(FlightLogEntry.class).getSingularAttribute("pilot"));
            query.where(cb.equal(pilots.get("id"), p.getId())); //$NON-NLS-1$
            TypedQuery<MinimumSafeAltitudeViolation> tq = dm.getEntityManager().createQuery(query);
            List<MinimumSafeAltitudeViolation> result = tq.getResultList();
            
            // violations on flights where the person is an attendant
            query = cb.createQuery(MinimumSafeAltitudeViolation.class);
            msavRoot = query.from(MinimumSafeAltitudeViolation.class);
            entry = (Join<MinimumSafeAltitudeViolation, FlightLogEntry>) msavRoot.join(meta.entity(MinimumSafeAltitudeViolation.class).getSingularAttribute(
                    PROP_FLIGHT));
            // attendants is a list attribute, so this join can yield one row per matching
            // attendant entry; the TreeSet below removes repeats.
            Join<FlightLogEntry,?> attendants = entry.join(meta.entity(FlightLogEntry.class).getList("attendants")); //$NON-NLS-1$
            query.where(cb.equal(attendants.get("id"), p.getId())); //$NON-NLS-1$
            tq = dm.getEntityManager().createQuery(query);
            List<MinimumSafeAltitudeViolation> result2 = tq.getResultList();
            
            // Merging both lists into one TreeSet makes a violation where the person is both pilot
            // and attendant appear once; e.g. 3 pilot hits and 2 attendant hits sharing 1 give 4
            // results.
            TreeSet<MinimumSafeAltitudeViolation> allResults = new TreeSet<MinimumSafeAltitudeViolation>(result);
            allResults.addAll(result2);
            return allResults;            
        } catch (PersistenceException pe) {
            pe.printStackTrace();
            return new TreeSet<MinimumSafeAltitudeViolation>();
        }           
    }
    
    @Override
    public MessageCollector registerNewInstance(MinimumSafeAltitudeViolation candidate) {
        // Base-class validation decides whether the candidate may be stored; on errors nothing is
        // saved or announced.
        MessageCollector checkresult = super.registerNewInstance(candidate);
        
        if (checkresult.hasErrors()) {            
            return checkresult;
        } 
        
        dm.save(candidate);
                
        // A null old value marks the event as a creation.
        firePropertyChange(getPropertyNewInstance(), null, candidate);        
        return checkresult;
    }    
    
    @Override
    protected void doDelete(MinimumSafeAltitudeViolation candidate) {
        // Base-class step first, then the DataManager delete.
        super.doDelete(candidate);
        dm.delete(candidate);
    }
    
    /**
     * Package-visible variant that runs the base-class step but removes the entity with
     * dm.deleteNoCommit instead of dm.delete. Calling super.doDelete directly keeps this class's
     * override, and with it dm.delete, out of the path.
     */
    void deleteNoCommit(MinimumSafeAltitudeViolation candidate) {
        //Deliberately no override
        super.doDelete(candidate);        
        dm.deleteNoCommit(candidate);
    }
    
    /**
     * Removes the entity through dm.delete only, skipping the base-class doDelete step and firing
     * no event here; pair it with fireDeleteEvent to notify listeners afterwards.
     */
    public void forceDeleteWithoutEvent(MinimumSafeAltitudeViolation candidate) {
        dm.delete(candidate);
    }
    
    /**
     * Fires the deleted-instance event with the candidate as old value and null as new value,
     * without touching the database.
     */
    public void fireDeleteEvent(MinimumSafeAltitudeViolation candidate) {
        if (candidate == null) {
            throw new IllegalArgumentException("candidate must not be null");
        }
        firePropertyChange(getPropertyDeletedInstance(), candidate,null);
    }
    
    @Override
    public MessageCollector update(MinimumSafeAltitudeViolation candidate) {
        // The stored violation is identified by the candidate's flight and time, so those two
        // values cannot be changed through update.
        MinimumSafeAltitudeViolation aMsa = queryByFlightAndTime(candidate.getFlight(), candidate.getTime());       
        assert aMsa!=null;
        
        MessageCollector checkResults = new MessageCollector();
        checkLength(candidate, checkResults);
        
        // The null check also covers the case where assertions are off and no stored record was
        // found; then the collector is returned and nothing changes.
        if (checkResults.hasErrors() || aMsa == null) {
            return checkResults;
        }
        //Keep the old state for the change event
        MinimumSafeAltitudeViolation  oldMsa = aMsa.clone();

        // Only the location description is copied from the candidate.
        aMsa.setLocationDescription(candidate.getLocationDescription());
        
        // Unlike the creation path, which calls dm.save, changes to an existing record go through
        // dm.update.
        dm.update(aMsa);
        
        firePropertyChange(getPropertyUpdatedInstance(), oldMsa, aMsa);       
        return checkResults;
    }    
}
