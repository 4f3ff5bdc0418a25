/*
 * Keeps pilots' flight logs and their entries in a JPA database through the shared DataManager.
 * Criteria queries read the data, and writes go through DataManager. Most changes that touch
 * several records use DataManager's NoCommit calls inside one EntityTransaction and commit once,
 * then fire property-change events so listeners learn of new, updated or deleted logs and flights.
 * Several queries return an empty result or null when the database is not connected, or when a
 * PersistenceException occurs. When a flight's times or landings change, the log's statistics are
 * recomputed and carry-over totals are passed along the owner's later logs in date order.
 * ensureConsistenceFlightLogCarryOver recomputes each owner's carry-over from the entries
 * themselves and repairs any stored totals that differ.
 */
package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryInserter;
import de.CalmeTro.fly.FlightLogEntryMover;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.AbstractFlightLogManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import jakarta.persistence.EntityTransaction;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.RollbackException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Metamodel;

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
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.eclipse.core.runtime.IStatus;

/**
 * Dies ist die Datenbank-kompatible Implementierung eines Flugbuch-Managers.
 * 
 */
@SuppressWarnings("synthetic-access")
public final class FlightLogManager extends AbstractFlightLogManager implements IFlightLogManager {

    /**
     * Attribute names looked up in the JPA metamodel and in criteria paths. They must match the
     * entity attribute names exactly, or the metamodel lookup throws IllegalArgumentException.
     */
    static final String PROP_NAME = "name";
    static final String PROP_OWNER = "owner";
    static final String PROP_PILOT = "pilot";
    static final String PROP_ATTENDANTS = "attendants";
    static final String PROP_AC = "ac";
    
    /**
     * Source of the entity manager, criteria builder, transactions and save/update/delete calls
     * that every method here relies on.
     */
    private final DataManager dm;

    public FlightLogManager(DataManager dm) {
    	// The superclass gets the DataManager's error handler, which the methods below use as
    	// errorHandlerService to report failures.
    	super(dm.errorHandlerService);
        this.dm = dm;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SortedSet<FlightLog> getFlightLogs() {
        // Without a connection the caller gets an empty set, never null.
        if (!dm.isDbConnected()) {
            return new TreeSet<FlightLog>();
        }
        List<?> result = dm.get(FlightLog.class);
        // A TreeSet keeps the logs in their natural order, so logs that compare as equal are kept
        // only once.
        SortedSet<FlightLog> answer = new TreeSet<FlightLog>();
        Iterator<?> i = result.iterator();
        while(i.hasNext()) {
            answer.add((FlightLog)i.next());
        }
        return answer;
    }

    @Override
    public Collection<FlightLog> queryByOwner(Person owner) {
        if (!dm.isDbConnected()) {
            return Collections.emptyList();
        }
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<FlightLog> query = cb.createQuery(FlightLog.class);
            Root<FlightLog> logRoot = query.from(FlightLog.class);
            // The owner is joined through the metamodel and matched by id, so the filter depends
            // only on owner.getId(), not on object identity.
            Join<FlightLog, ?> o = logRoot.join(meta.entity(FlightLog.class).getSingularAttribute(PROP_OWNER));
            query.where(cb.equal(o.get("id"), owner.getId()));
            TypedQuery<FlightLog> tq = dm.getEntityManager().createQuery(query);
            return tq.getResultList();            
        } catch (PersistenceException pe) {
            pe.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public FlightLog queryByOwnerAndName(FlightLog example) {
        if (!dm.isDbConnected()) {
            return null;
        }
        Person owner = example.getOwner();
        String name = example.getName();
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<FlightLog> query = cb.createQuery(FlightLog.class);
            Root<FlightLog> logRoot = query.from(FlightLog.class);
            Join<FlightLog, ?> o = logRoot.join(meta.entity(FlightLog.class).getSingularAttribute(PROP_OWNER));
            // Owner id and log name together are expected to identify at most one log. The assert
            // checks this only when assertions are enabled; otherwise the first match is returned.
            query.select(logRoot).where(cb.and(cb.equal(o.get("id"), owner.getId()),cb.equal(logRoot.get(PROP_NAME), name)));
            TypedQuery<FlightLog> tq = dm.getEntityManager().createQuery(query);
            List<FlightLog> result = tq.getResultList();
            if (result.isEmpty()) {
                return null;
            } else {
                assert(result.size() == 1);
                return result.get(0);
            }
        } catch (PersistenceException pe) {
        	// Unlike queryByOwner, this query also reports the failure through the error handler
        	// before returning null.
        	errorHandlerService.handleProgramError(IStatus.ERROR, pe.getLocalizedMessage(), getClass());
            pe.printStackTrace();
            return null;
        }
    }
    
    @Override
    public Map<FlightLog, List<FlightLogEntry>> queryByAircraft(Aircraft ac) {
        // There is no connection check here, so a disconnected database surfaces as a
        // PersistenceException and is handled by the catch below.
        if(ac == null) {
            throw new IllegalArgumentException("ac must not be null");
        }
        Map<FlightLog, List<FlightLogEntry>> answer = new HashMap<FlightLog, List<FlightLogEntry>>();
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<FlightLogEntry> query = cb.createQuery(FlightLogEntry.class);
            Root<FlightLogEntry> flights = query.from(FlightLogEntry.class);
            Join<FlightLogEntry, ?> aircraft = flights.join(meta.entity(FlightLogEntry.class).getSingularAttribute(PROP_AC));
            query.where(cb.equal(aircraft.get("id"), ac.getId()));
            TypedQuery<FlightLogEntry> tq = dm.getEntityManager().createQuery(query);
            List<FlightLogEntry> result = tq.getResultList();
            
            // Entries are grouped per log, and each list is kept sorted by count by inserting at
            // indexOfPreviousCount. For example, counts arriving as 5, 2, 7 give [5], then [2, 5],
            // then [2, 5, 7].
            for(FlightLogEntry f : result) {
                FlightLog log = f.getLog();
                List<FlightLogEntry> entries = answer.get(log);
                if(entries == null) {
                    entries = new LinkedList<FlightLogEntry>();
                    answer.put(log, entries);
                }
                int i = indexOfPreviousCount(entries, f);
                entries.add(i, f);
            }
            return answer;
            
        } catch (PersistenceException pe) {
        	errorHandlerService.handleProgramError(IStatus.ERROR, pe.getLocalizedMessage(), getClass());
            pe.printStackTrace();
            return new HashMap<FlightLog, List<FlightLogEntry>>();
        }
    }
    
    /**
     * Returns the position just after the last leading entry whose count is not greater than f's
     * count. For counts [2, 5, 7] and f with count 5, the scan passes 2 and 5 and stops at 7,
     * returning 2. An equal count is therefore placed after the existing one, keeping arrival
     * order.
     */
    private int indexOfPreviousCount(List<FlightLogEntry> flights, FlightLogEntry f) {
        int cnt = f.getCount();
        int answer = 0;
        Iterator<FlightLogEntry> i = flights.iterator();
        while(i.hasNext()) {
            FlightLogEntry e = i.next();
            if(e.getCount() > cnt) {
                return answer;
            }
            answer++;
        }
        return answer;
    }

    /**
     * {@inheritDoc}
     * 
     * Der Standard-Check wird durchgeführt.
     */
    @Override
    public MessageCollector registerNewInstance(FlightLog candidate) {
        // The log is saved and announced only when the superclass check found no errors. Any
        // warnings are still returned to the caller.
        MessageCollector checkresult = super.registerNewInstance(candidate);
        if (checkresult.hasErrors()) {
            return checkresult;
        }
        dm.save(candidate);
        firePropertyChange(getPropertyNewInstance(), null, candidate);
        return checkresult;
    }

    
    /**
     * After the admissibility check, the entry is attached to the log and the log, not the entry,
     * is handed to dm.update before the new-flight event fires.
     */
    public MessageCollector registerNewInstance(FlightLog log, FlightLogEntry candidate) {
        MessageCollector checkResults = checkAdmissibility(log, candidate);
        if(checkResults.hasErrors()) {
            return checkResults;
        }
        log.addEntry(candidate);
        dm.update(log);
        firePropertyChange(getPropertyNewFlightInstance(), null, candidate);
        return checkResults;
    }
    
    
    @Override
	public void deleteFlight(FlightLogEntry flight) {
		// The chain of logs after the flight's log is collected first. Each of them is then
		// updated in the same transaction as the deletion, so whatever the superclass step changes
		// in them is written together.
		final EntityTransaction tx = dm.beginTransaction();
		try {
			FlightLog log = flight.getLog();
			FlightLog next = getNextFlightLog(log);
			List<FlightLog> laterLogs = new ArrayList<FlightLog>();
			while(next != null) {
				laterLogs.add(next);
				next = getNextFlightLog(next);
			}
			// Minimum-safe-altitude violations recorded for the flight are removed first, without
			// committing, so they go in the same transaction as the flight itself.
			MinimumSafeAltitudeViolationManager msavm = (MinimumSafeAltitudeViolationManager) dm.getMinimumSafeAltitudeViolationManager();
			Set<MinimumSafeAltitudeViolation> msavs = msavm.queryByFlight(flight);
			for(MinimumSafeAltitudeViolation msav : msavs) {
				msavm.deleteNoCommit(msav);
			}
			super.deleteFlight(flight);
			dm.updateNoCommit(log);
			dm.deleteNoCommit(flight);
			for(FlightLog l : laterLogs) {
				dm.updateNoCommit(l);
			}
			tx.commit();
			// Events fire only after a successful commit, so listeners never see a deletion that
			// was rolled back.
			fireEventsAfterDeletedFlight(flight, laterLogs);
		} catch (RollbackException re) {
		    if (tx != null) {
                tx.rollback();
            }
			throw re;
		}
	}
	
	@Override
	protected void doDelete(FlightLog candidate) {
		// The superclass step and the database delete share one transaction, so both take effect
		// or neither does.
		final EntityTransaction tx = dm.beginTransaction();
		try {
			super.doDelete(candidate);
			dm.deleteNoCommit(candidate);
			tx.commit();
		} catch (RollbackException re) {
		    if (tx != null) {
                tx.rollback();
            }
			throw re;
		}
	}

    @Override
    public Collection<FlightLogEntry> queryFlightByPerson(Person pilotOrAttendant) {
        if (!dm.isDbConnected()) {
            return Collections.emptyList();
        }
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<FlightLogEntry> query = cb.createQuery(FlightLogEntry.class);
            Root<FlightLogEntry> flightRoot = query.from(FlightLogEntry.class);
            // Two queries run: one for flights where the person is pilot, and one joining the
            // attendants list. Merging them into a HashSet lists a flight where the person is both
            // pilot and attendant only once, and keeps no order.
            Join<FlightLogEntry, ?> pilot = flightRoot.join(meta.entity(FlightLogEntry.class).getSingularAttribute(PROP_PILOT));
            query.where(cb.equal(pilot.get("id"), pilotOrAttendant.getId()));
            TypedQuery<FlightLogEntry> tq = dm.getEntityManager().createQuery(query);
            List<FlightLogEntry> result1 =  tq.getResultList();
            query = cb.createQuery(FlightLogEntry.class);
            Root<FlightLogEntry> flight = query.from(FlightLogEntry.class);
            @SuppressWarnings("unchecked")
            Join<FlightLogEntry, ?> attendants = (Join<FlightLogEntry, ?>) flight.join(meta.entity(FlightLogEntry.class).getList(PROP_ATTENDANTS));
            query.where(cb.equal(attendants.get("id"), pilotOrAttendant.getId()));
            tq = dm.getEntityManager().createQuery(query);
            List<FlightLogEntry> result2 = tq.getResultList();
            Set<FlightLogEntry> result = new HashSet<FlightLogEntry>(result1);
            result.addAll(result2);
            return result;
        } catch (PersistenceException pe) {
            pe.printStackTrace();
            return Collections.emptyList();
        }
    }
    
    /**
     * Fires one updated-log event per log and one updated-flight event per flight, each with null
     * as the old value.
     */
    void firePropertyChangeUpdate(Collection<FlightLog> logs, Collection<FlightLogEntry> flights) {
        for(FlightLog l : logs) {
            firePropertyChange(getPropertyUpdatedInstance(), null, l);
        }
        for(FlightLogEntry flight : flights) {
            firePropertyChange(getPropertyUpdatedFlightInstance(), null, flight);
        }
    }

    @Override
    public MessageCollector update(FlightLogEntry candidate) {
        // The persistent log is found by the candidate's owner and name, and the stored entry by
        // its count. The candidate must be a separate copy, because its values are compared with
        // and copied into the stored entry.
        FlightLog log = queryByOwnerAndName(candidate.getLog());
        assert(log != null);
        FlightLogEntry flight = log.getEntry(candidate.getCount());
        if(flight == null) {
            throw new IllegalArgumentException("flight must not be null");
        }
        if(flight == candidate) {
            throw new IllegalArgumentException("flight must not be the same object as candidate");
        }
        MessageCollector mc = new MessageCollector();
        // The previous flight is taken from the persistent log, so the date and time checks
        // compare against stored data.
        FlightLogEntry prev = log.getPreviousFlight(candidate);
        // Every check from here until the transaction starts returns early with its messages and
        // writes nothing.
        if(!checkDateAndTimesConsistentWithPreviousFlight(candidate, mc, prev)) {
    		return mc;
        }
        // durch Zeitänderung wird jetzt die Flugzeit verändert:
        // hier die Hürden für die Wahrscheinlichkeit der Daten eine nach der anderen
        checkLength(candidate, mc);
        if(mc.hasErrors()) {
        	return mc;
        }
        // Times out of order are corrected into mc and the method returns before a transaction is
        // begun.
        if(!candidate.checkTimesOrdering()) {
        	correctTimes(candidate, mc, false);
        	return mc;
        }
        final EntityTransaction tx = dm.beginTransaction();
        try {
            // The clone is taken before copying, so the update event carries the old values as
            // well as the new ones.
            FlightLogEntry oldFlight = flight.clone();
            boolean timesOrNoOfLandingsChanged = copyAttributes(candidate, flight);
            dm.updateNoCommit(flight);
            firePropertyChange(getPropertyUpdatedFlightInstance(), oldFlight, flight);
            if(timesOrNoOfLandingsChanged) {
            	// Statistics and carry-over are updated inside the same transaction, so they
            	// commit together with the changed flight, and only when times, landings or the
            	// time distribution changed.
            	propagateStatisticsRelevantChange(log, flight, mc);
            }
            tx.commit();
            return mc;
        } catch (RollbackException re) {
        	if ((tx != null) && (tx.isActive())) {
        		tx.rollback();
        	}
        	throw re;
        }
    }

    /**
     * Wurde in einem Flugbucheintrag ein Bereich verändert, in dem
     * sich Änderungen auf die Statistik auswirken, so wird diese hier
     * aktualisiert.
     * @param log Flugbuch, in dem die Änderung vorgenommen wurde
     * @param flight Flugbucheintrag, in dem die Änderung vorgenommen wurde
     * @param mc MessageCollector für eventuelle Meldungen an den User
     */
	private void propagateStatisticsRelevantChange(FlightLog log, FlightLogEntry flight, MessageCollector mc) {
		// The totals stay the same when only the time distribution changed.
		log.recomputeStatistics();
		// The recomputed log is written without committing; the caller's transaction commits it.
		dm.updateNoCommit(log);
		firePropertyChange(getPropertyUpdatedInstance(), null, log);
		mc.addRemark(flight, Nls.instance.getFormattedTemplate("Message.info.update.flightLog.statisticsIntro", new Object[] {flight.getCount()}));
		mc.addRemark(log, Nls.instance.getFormattedTemplate("Message.info.update.flightLog.statistics", new Object[] {log.getName()}));
		// Only logs dated after the changed one carry its totals forward, so nothing more is
		// needed when it is the owner's latest log.
		FlightLog latest = queryLatestLogOfOwner(log.getOwner());
		if(log != latest) {
			List<FlightLog> logs = new ArrayList<FlightLog>(queryByOwner(log.getOwner()));
			sortLogsByDate(logs);
			Iterator<FlightLog> logIt = logs.iterator();
			// The scan compares by identity, so it relies on queryByOwner returning the very
			// instance held in log. Otherwise next() would run past the end.
			FlightLog l = logIt.next();
			while(l != log) {
				l = logIt.next();
			}
			assert(l == log);
			// Each later log takes its carry-over from the one before it. For logs A, B (changed),
			// C and D, C is set from B, then D from the updated C. Each remark is attached to the
			// changed log.
			while(logIt.hasNext()) {
				FlightLog last = l;
				l = logIt.next();
				l.setCarryOver(last);
				dm.updateNoCommit(l);
				mc.addRemark(log, Nls.instance.getFormattedTemplate("Message.info.update.flightLog.statistics", new Object[] {l.getName()}));
			}
		}
	}

	/**
     * Nur die Attribute werden nachgezogen, wenn ein Flug im Log verändert wird, aber Nummer und FlugBuch beibehalten.
     */
    private boolean copyAttributes(FlightLogEntry source, FlightLogEntry target) {
        // Source and target must belong to the same log instance and have the same count,
        // otherwise IllegalArgumentException is thrown. Old totals are read before anything in
        // target is overwritten.
        if(source.getLog() == target.getLog() && source.getCount() == target.getCount()) {
        	int oldBlockTime = target.getTotalFlightTimeOrTotalTimeAirborne().asSeconds();
        	int oldTimeAirborne = target.getTotalTimeAirborne().asSeconds();
        	int oldLandings = target.getNoOfLandings();
        	int newBlockTime = source.getTotalFlightTimeOrTotalTimeAirborne().asSeconds();
        	int newTimeAirborne = source.getTotalTimeAirborne().asSeconds();
        	int newLandings = source.getNoOfLandings();
        	// The distributions are compared before target's distribution is cleared and rebuilt
        	// below.
        	boolean timeDistributionsEqual = TimeDistributionEntry.collectionEqualsFully(source.getTimeDistributionEntries(),
        		target.getTimeDistributionEntries());
        	target.setAc(source.getAc());
            target.setDateOfFlight(source.getDateOfFlight());
            target.setPilot(source.getPilot());
            target.setPilotDuty(source.getPilotDuty());
            target.setOffBlockTime(source.getOffBlockTime());
            target.setTakeOffTime(source.getTakeOffTime());
            target.setLandingTime(source.getLandingTime());
            target.setOnBlockTime(source.getOnBlockTime());
            target.setDepartureAirfield(source.getDepartureAirfield());
            target.setDestinationAirfield(source.getDestinationAirfield());
            target.setNoOfLandings(source.getNoOfLandings());
            target.setFlightRules(source.getFlightRules());
            target.removeAllAttendants();
            // Attendants and duties are paired by walking two sequences side by side. Duties must
            // have at least as many items as attendants, or next() throws NoSuchElementException.
            Iterator<Duty> duties = source.getAttendantDuties().iterator();
            for(Person p : source.getAttendants()) {
            	target.setAttendant(p, duties.next());
            }
            target.setSpecialTimes(source.getSpecialTimes());
            target.setPurpose(source.getPurpose());
            target.setRemarks(source.getRemarks());
            target.setLaunchMethod(source.getLaunchMethod());
            target.removeAllRatings();
            for(RatingType r : source.getRatings()) {
            	target.addRating(r);
            }
            target.clearTimeDistribution();
            for(TimeDistributionEntry tde : source.getTimeDistributionEntries()) {
            	target.setOrReplaceTimeDistribution(tde.getRules(), tde.getTime(), tde.getNoOfLandings(), tde.getRating());
            }
            // Returns true if block time, time airborne, landings or the time distribution differ.
            // For example, changing only the remarks returns false, and no statistics are
            // recomputed.
            if(oldBlockTime == newBlockTime && oldTimeAirborne == newTimeAirborne && oldLandings == newLandings && timeDistributionsEqual) {
            	return false;
            } else {
            	return true;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
	public boolean moveFlightLogEntries(FlightLogEntryMover mover) {
		// The moved flights and the source log are saved, and the target log updated, in one
		// transaction. The superclass step runs only after the commit, and its boolean is the
		// result.
		final EntityTransaction tx = dm.beginTransaction();
		try {
			for(FlightLogEntry flight : mover.getFlights()) {
				dm.saveNoCommit(flight);
			}
			dm.saveNoCommit(mover.getFrom());
			dm.updateNoCommit(mover.getTo());
			tx.commit();
			return super.moveFlightLogEntries(mover);
	    } catch (RollbackException re) {
	    	if ((tx != null) && (tx.isActive())) {
	    		tx.rollback();
	    	}
	    	throw re;
	    }
	}

	@Override
    public MessageCollector update(FlightLog candidate) {
        // Only checks under assertion that the log exists, then returns an empty collector without
        // writing anything.
        FlightLog aLog = queryByOwnerAndName(candidate);
        assert(aLog != null);
        return new MessageCollector();
    }

    @Override
    public MessageCollector rename(FlightLog candidate, FlightLog reference) {
        // The stored log is found through the reference's owner and name. The candidate supplies
        // the new name and owner.
        FlightLog l = queryByOwnerAndName(reference);
        assert(l != null);
        MessageCollector mc = checkAdmissibilityForRename(candidate, reference);
        if(mc.hasErrors()) {
            // When the check has errors, an extra cannot-rename error naming both the old and the
            // new log and owner is added, and nothing is written.
            mc.addError(reference, Nls.instance.getFormattedTemplate(
                    "Wizard.Error.FlightLog.cannotRename", new Object[] {
                            reference.getName(),
                            reference.getOwner().getFullName(),
                            candidate.getName(),
                            candidate.getOwner().getFullName() }));
            return mc;
        }
        l.setName(candidate.getName());
        l.setOwner(candidate.getOwner());
        dm.update(l);
        // The event's old value is the reference, and on success a new empty collector is returned
        // rather than mc.
        firePropertyChange(getPropertyUpdatedInstance(), reference, l);
        return new MessageCollector();
    }
    
    @Override
    public MessageCollector insertNewInstance(FlightLogEntryInserter inserter) {
        // The superclass checks and performs the insertion; the persistence work below runs only
        // when it reported no errors.
        MessageCollector checkResults = super.insertNewInstance(inserter);
        if(checkResults.hasErrors()) {
            return checkResults;
        }
        FlightLogEntry candidate = inserter.getFlight();
        FlightLog log = inserter.getInsertPosition().getLog();
        List<FlightLog> logsToUpdate = new ArrayList<FlightLog>();
        List<FlightLogEntry> flightsToUpdate = new ArrayList<FlightLogEntry>();
        logsToUpdate.add(log);
        // Every flight after the inserted one in its log is collected, so each can get an update
        // event after the commit.
        for(FlightLogEntry f = log.getNextFlight(candidate); f != null; f = log.getNextFlight(f)) {
            flightsToUpdate.add(f);
        }
        final EntityTransaction tx = dm.beginTransaction();
        try {
	        dm.updateNoCommit(log);
	        // The new-flight event fires before the commit, unlike the update events.
	        firePropertyChange(getPropertyNewFlightInstance(), null, candidate);
	        Iterator<FlightLog> logsIt = inserter.getLogs().iterator();
			FlightLog l = logsIt.next();
			// The inserter's logs are walked until the insert-position log is found by equals.
			// Every log after it is then updated and all its entries queued for events.
			while(!log.equals(l) && logsIt.hasNext() ) {
	            l = logsIt.next();
	        }
			if(log.equals(l)) {
				while(logsIt.hasNext()) {
					l = logsIt.next();
					dm.updateNoCommit(l);
					logsToUpdate.add(l);
					flightsToUpdate.addAll(l.getEntries());
				}
			} else {
			    throw new IllegalStateException("log from insert position not found in logs, this is a bug");
			}
			tx.commit();
			// Update events for the logs and flights fire only after the commit succeeded.
			firePropertyChangeUpdate(logsToUpdate, flightsToUpdate);
			return checkResults;
        } catch (RollbackException re) {
			if (tx != null) {
                tx.rollback();
            }
			throw re;
		}
    }
    
    /**
     * Owners are collected into a set, so each owner is checked once. Their logs are sorted by
     * date and checked with running totals starting at zero.
     */
    MessageCollector ensureConsistenceFlightLogCarryOver() {
        final MessageCollector msgs = new MessageCollector();
        final Set<Person> allOwners = getFlightLogs().stream().map(FlightLog::getOwner).collect(Collectors.toSet());
        
        for(Person owner : allOwners) {
            errorHandlerService.handleProgramError(IStatus.INFO, "Checking carry over of logs for " + owner.getFullName(), getClass());
            List<FlightLog> logs = new ArrayList<FlightLog>(queryByOwner(owner));
            sortLogsByDate(logs);
            int landings = 0;
            long secondsAirborne = 0;
            long secondsBlock = 0;
            ensureConsistenceFlightLogCarryOverForOneOwner(msgs, logs, landings, secondsAirborne, secondsBlock);
        }
        return msgs;
    }

    private void ensureConsistenceFlightLogCarryOverForOneOwner(final MessageCollector msgs, List<FlightLog> logs, int landings, long secondsAirborne,
            long secondsBlock) {
        for(FlightLog log : logs) {
            // The stored carry-over of each log is compared with the sums over all entries in the
            // owner's earlier logs. For example, if earlier entries have 3 and 2 landings but the
            // log stores 4, the message says landings differ by -1 and the repair sets the stored
            // value to 5.
            boolean ldgsInconsistent = landings != log.getCarryOverTotalNoOfLandings();
            boolean airborneInconsistent = secondsAirborne != log.getCarryOverTotalTimeAirborne().asSeconds();
            boolean blockInconsistent = secondsBlock != log.getCarryOverTotalBlockTime().asSeconds();
            if(ldgsInconsistent || airborneInconsistent || blockInconsistent) {
                String msg = "Carry over inconsistent in log " + log.getName() + ":\nlandings differ by " + (log
                        .getCarryOverTotalNoOfLandings() - landings) + "\ntime airborne differs by " + (log
                                .getCarryOverTotalTimeAirborne().asSeconds() - secondsAirborne) + " s\nflight time differs by " + (log
                                        .getCarryOverTotalBlockTime().asSeconds() - secondsBlock) + " s";
                msgs.addWarning(log, msg);
                // The repair runs right away for this log, and the running totals come from the
                // entries rather than from stored carry-over, so one wrong log does not throw off
                // the checks of later logs.
                msgs.addAll(repairInconsistenceFlightLogCarryOver(landings, secondsAirborne, secondsBlock, log, ldgsInconsistent, airborneInconsistent, blockInconsistent));
            }
            for(FlightLogEntry f : log.getEntries()) {
                landings += f.getNoOfLandings();
                secondsAirborne += f.getTotalTimeAirborne().asSeconds();
                // Block time is summed from getTotalFlightTimeOrTotalTimeAirborne, as update
                // compares it, so entries without block times count their time airborne.
                secondsBlock += f.getTotalFlightTimeOrTotalTimeAirborne().asSeconds();
            }
        }
    }

    /**
     * Each repair runs in its own transaction and sets only the fields found inconsistent. The
     * long second totals are cast to int for Time.FromSeconds.
     */
    private MessageCollector repairInconsistenceFlightLogCarryOver(int landings, long secondsAirborne, long secondsBlock, FlightLog log,
            boolean ldgsInconsistent, boolean airborneInconsistent, boolean blockInconsistent) {
        final MessageCollector answer = new MessageCollector();
        final EntityTransaction tx = dm.beginTransaction();
        try {
            if(ldgsInconsistent) {
                log.setCarryOverTotalNoOfLandings(landings);
            }
            if (airborneInconsistent) {
                log.setCarryOverTotalTimeAirborne(Time.FromSeconds((int) secondsAirborne));
            }
            if (blockInconsistent) {
                log.setCarryOverTotalBlockTime(Time.FromSeconds((int) secondsBlock));
            }
            dm.updateNoCommit(log);
            tx.commit();
        } catch (RollbackException e) {
            if ((tx != null) && (tx.isActive())) {
                tx.rollback();
            }
            // A failed commit is rolled back and reported as an error message instead of being
            // thrown, so the check goes on with the next log.
            answer.addError(log, "Transaction to repair data failed. Close Skylog and try again.");
        }
        return answer;
    }
}
