/*
 * Persists Medical records through the shared DataManager and notifies property-change listeners
 * of changes. getMedicals and queryByHolder return an empty set when the database is not
 * connected, and queryByHolder does the same on a persistence failure. update and
 * registerNewInstance validate first, then save, then fire the change event, so listeners only
 * hear about records that passed the checks. doDelete runs the base-class step before the
 * DataManager removes the entity.
 */
package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.AbstractMedicalManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Metamodel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MedicalManager extends AbstractMedicalManager implements IMedicalManager {

    /**
     * Shared DataManager supplying the connection check, entity manager, criteria builder and the
     * save and delete calls used by the methods here.
     */
    private final DataManager dm;
    
    //Property names
    private static final String PROP_HOLDER = "holder"; //$NON-NLS-1$
    
    /** Creates the medical manager backed by the given data manager.
     * @param dm the data manager used for persistence
     */
    public MedicalManager( DataManager dm) {
        // The base class receives only the DataManager's error handler service; persistence itself
        // stays with dm.
        super(dm.errorHandlerService);
        this.dm=dm;
    }
    
    /**
     * provide some kind of static type safe getters
     */

    public Set<Medical> getMedicals() {
        // When disconnected, the immutable empty set is returned, so callers cannot add to it,
        // unlike the HashSet returned when connected.
        if (!dm.isDbConnected()) {
            return Collections.emptySet();
        }
        List< ? > result = dm.get(Medical.class);
        //dm.get(Medical.class) is assumed to return only Medical objects.
        Set<Medical> answer = new HashSet<Medical>();
        for (Iterator< ? > i = result.iterator(); i.hasNext();) {
            answer.add((Medical)i.next());
        }
        return answer;
    }
    
    @Override
    public Set<Medical> queryByHolder(Person holder) { 
        // A null holder is rejected before the connection check, so it throws even while
        // disconnected.
        if (holder==null) throw new IllegalArgumentException("holder must not be null");
        if (!dm.isDbConnected()) {
            return Collections.emptySet();
        }
        
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<Medical> query = cb.createQuery(Medical.class);
            Root<Medical> logRoot = query.from(Medical.class);
            
            // Medical.holder is a single-valued association
            Join<Medical, ?> o = logRoot.join(meta.entity(Medical.class).getSingularAttribute(
                    PROP_HOLDER));
            // Matches on the holder's id rather than the entity itself; e.g. a holder with id 7
            // returns every Medical whose holder has id 7.
            query.where(cb.equal(o.get("id"), holder.getId())); //$NON-NLS-1$
            TypedQuery<Medical> tq = dm.getEntityManager().createQuery(query);
            List<Medical> result = tq.getResultList();
            return new HashSet<Medical>(result);
        } catch (PersistenceException pe) {
            // Failures are printed and reported as no results, so callers cannot tell an error
            // from a holder without medicals.
            pe.printStackTrace();
            return Collections.emptySet();
        }        
    }
    
    @Override
    public MessageCollector update(Medical candidate) {    
        // The stored record is found by the candidate's holder and type; the candidate itself is
        // not saved, its values are copied onto this stored instance.
        Medical m = queryByHolder(candidate.getHolder(),candidate.getType());
        assert m!=null; //we can assume this since we can only edit a medical which exists in the db
        
        MessageCollector checkResults = new MessageCollector();
        // Only checkLength runs here; if it reports errors nothing is copied or saved.
        checkLength(candidate,checkResults);
        if (checkResults.hasErrors()) {
            return checkResults;
        }
        
        //Keep the old state for the change event
        Medical    oldMedical = m.clone();
        
        // The holder is not copied because it is part of the lookup key above.
        m.setClass1(candidate.isClass1());
        m.setRefNo(candidate.getRefNo());
        m.setAmeIdNo(candidate.getAmeIdNo());
        m.setIssuingAuthority(candidate.getIssuingAuthority());
        m.setInitialMedicalExamination(candidate.getInitialMedicalExamination());
        m.setDateOfIssue(candidate.getDateOfIssue());
        m.setValidFrom(candidate.getValidFrom());
        m.setValidUntil(candidate.getValidUntil());
        m.setType(candidate.getType());
        m.setClassNo(candidate.getClassNo());
        
        dm.save(m);
        
        // The clone taken before the setters gives listeners the old values and m the new ones.
        firePropertyChange(getPropertyUpdatedInstance(), oldMedical, m);       
        return checkResults;
    }
    
    @Override
    protected void doDelete(Medical candidate) {
        super.doDelete(candidate);        
        dm.delete(candidate);
    }
    
    @Override
    public MessageCollector registerNewInstance(Medical candidate) {
        // Base-class validation decides whether the candidate may be stored; on errors it is
        // neither saved nor announced.
        MessageCollector checkresult = super.registerNewInstance(candidate);
        
        if (checkresult.hasErrors()) {            
            return checkresult;
        } 
        
        dm.save(candidate);
                
        // A null old value marks the event as a creation.
        firePropertyChange(getPropertyNewInstance(), null, candidate);        
        return checkresult;
    }    
}
