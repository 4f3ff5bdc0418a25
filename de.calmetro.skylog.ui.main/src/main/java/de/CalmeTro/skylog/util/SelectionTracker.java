/*
 * Keeps the latest workbench selection of each kind (flight log, pilot, person, aircraft, student
 * log) as the injected active selection changes, and hands it out through getters. Each getter
 * checks its object against the data manager from the injected service. When that lookup returns
 * null, the getter clears the field, so an object gone from storage stops being reported after its
 * next read. A non-null argument replaces only its own field, while null arguments leave earlier
 * selections in place. A person selection clears the student log and a student log selection
 * clears the person.
 */
package de.CalmeTro.skylog.util;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;

/**
 * Tracks the selected persons, aircraft, flight logs and student logs.
 * Selections that are no longer persistent are dropped when they are read.
 *
 */
public abstract class SelectionTracker {
    /**
     * Supplies the data manager for every checkPersistent lookup, so it must be injected before a
     * getter runs on a non-null selection.
     */
    @Inject
    private IDataManagerService dms;

    /**
     * Set from a FlightLog selection or from a view child's log; read it through getSelectedLog so
     * it is rechecked first.
     */
    private FlightLog selectedLog;
    protected FlightLogViewChild selectedViewChild;

    /**
     * Holds the last person whose isPilot was true; a later non-pilot person changes
     * selectedPerson but leaves this field alone.
     */
    private Person selectedPilot;
    private Person selectedPerson;
    private Aircraft selectedAircraft;
    private StudentLog selectedStudentLog;

    /**
     * Re-invoked by injection when the active selection changes; each parameter is non-null only
     * if the selection has that type. A direct FlightLog takes precedence over a view child's log.
     */
    @Inject
    public void selectionChanged(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log,
                                 @Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogViewChild logViewChild,
                                 @Optional @Named(IServiceConstants.ACTIVE_SELECTION) Person person,
                                 @Optional @Named(IServiceConstants.ACTIVE_SELECTION) Aircraft ac,
                                 @Optional @Named(IServiceConstants.ACTIVE_SELECTION) StudentLog sl) {
        if (log != null ) {
            selectedLog = log;
        } else if (logViewChild != null) {
            selectedLog = logViewChild.getFlightlog();
        }

        if (person != null) {
            selectedPerson = person;
            if (person.isPilot()) {
                selectedPilot = person;
            }
            // A person selection ends any student log selection.
            selectedStudentLog = null;
        }
        if (ac != null) {
            selectedAircraft = ac;
        }
        // Runs after the person branch, so if both arrive in one call the student log wins and the
        // person is cleared.
        if (sl != null) {
            selectedStudentLog = sl;
            selectedPerson = null;
        }
    }

    
    /**
     * Returns the current selected pilot or, in case, that no pilot is selected,
     * the owner of the selected flight log.
     * 
     * @return pilot or owner or null if no one is selected
     */
    protected Person getSelectedPilotOrLogOwner() {
        // Calls the getters rather than reading the fields, so stale entries are dropped first.
        // For example, a deleted pilot combined with a stored log yields that log's owner.
        if (getSelectedPilot() != null) {
            return selectedPilot;
        } else if (getSelectedLog() == null) {
            return null;
        } else {
            return selectedLog.getOwner();
        }
    }
    
    /**
     * True when a persistent log or pilot remains; both getters may clear fields as a side effect.
     */
    protected boolean havePilotOrLog() {
        if (getSelectedLog() == null && getSelectedPilot() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks the person manager for a stored match; the getters only test the result for null.
     */
    private Person checkPersistent(Person p) {
        final IPersonManager pm = dms.getDataManager().getPersonManager();
        return pm.queryByName(p);
    }

    private FlightLog checkPersistent(FlightLog l) {
        final IFlightLogManager lm = dms.getDataManager().getFlightLogManager();
        return lm.queryByOwnerAndName(l);
    }

    /**
     * A student log is looked up by its student together with its three aspired values.
     */
    private StudentLog checkPersistent(StudentLog sl) {
        final IStudentLogManager slm = dms.getDataManager().getStudentLogManager();
        return slm.queryByStudent(sl.getStudent(), sl.getAspiredLicence(), sl.getAspiredClassRatings(), sl.getAspiredNonAcRatings());
    }

    /**
     * Unlike the other overloads it is protected, so subclasses can call it.
     */
    protected Aircraft checkPersistent(Aircraft ac) {
        final IAircraftManager am = dms.getDataManager().getAircraftManager();
        return am.queryAircraftRegistration(ac);
    }
    

    /**
     * Each getter follows this pattern: a null lookup clears the field for good, so the selection
     * does not come back if the object is stored again, and a null field skips the query.
     */
    public FlightLog getSelectedLog() {
        if (selectedLog != null) {
            if (checkPersistent(selectedLog) == null) {
                selectedLog = null;
            }
        }
        return selectedLog;
    }

    public StudentLog getSelectedStudentLog() {
        if (selectedStudentLog != null) {
            if (checkPersistent(selectedStudentLog) == null) {
                selectedStudentLog = null;
            }
        }
        return selectedStudentLog;
    }


    public Person getSelectedPilot() {
        if (selectedPilot != null) {
            if (checkPersistent(selectedPilot) == null) {
                selectedPilot = null;
            }
        }
        return selectedPilot;
    }

    public Person getSelectedPerson() {
        if (selectedPerson != null) {
            if (checkPersistent(selectedPerson) == null) {
                selectedPerson = null;
            }
        }
        return selectedPerson;
    }

    public Aircraft getSelectedAircraft() {
        if (selectedAircraft != null) {
            if (checkPersistent(selectedAircraft) == null) {
                selectedAircraft = null;
            }
        }
        return selectedAircraft;
    }

}
