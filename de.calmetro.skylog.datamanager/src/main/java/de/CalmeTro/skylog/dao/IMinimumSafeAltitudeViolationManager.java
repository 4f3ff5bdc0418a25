package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.List;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manager for minimum safe altitude violations, each identified by its flight and airborne time.
 * Lookups by flight and by person return sets sorted by airborne time. queryByFlightAndTime
 * returns null when no violation matches, and the time compared carries no date.
 * forceDeleteWithoutEvent and fireDeleteEvent separate removal from notification. A caller that
 * deletes this way must fire the delete event itself if observers are to learn of it. Import takes
 * a list rather than a set, and its strategy must not be null.
 */
public interface IMinimumSafeAltitudeViolationManager extends IEntityManager<MinimumSafeAltitudeViolation>
{
  /**
   * All registered minimum safe altitude violations.
   * <p>
   * TODO move to the combination of {@link #queryByPerson(Person)} and {@link #queryByFlight(FlightLogEntry)}
   * 
   * @return all known minimum safe altitude violations
   */
  SortedSet<MinimumSafeAltitudeViolation> getMinimumSafeAltitudeViolations();

  /**
   * The pair of flight and airborne time determine the MSA uniquely.
   * <p>
   * As a security the time might be without seconds (provide 0 seconds, if seconds have a value). The time is taken withoud date.
   * 
   * @param flight flight according to MSA
   * @param safeAirborneTime airborne time of MSA
   * @return registered MSA, <code>null</code> if not found
   */
  MinimumSafeAltitudeViolation queryByFlightAndTime(FlightLogEntry flight, Time safeAirborneTime);
  
  /**
   * Return all violeces from the flight. Set is sorted by airborneTime.
   * 
   * @param flight flight violating the MSA
   * @return violations of the flight
   */
  SortedSet<MinimumSafeAltitudeViolation> queryByFlight(FlightLogEntry flight);
  
  /**
   * Return all violations from flights of this person: as pilot, co-pilot, instructor, examiner.
   * 
   * @param person pilot, co-pilot, instructor, examiner of the flights and result set
   * @return violations related to the person
   */
  SortedSet<MinimumSafeAltitudeViolation> queryByPerson(Person person);

  /**
   * Method is not used from UI, only from other managers.
   * 
   * @param toDelete element to be deleted
   */
  void forceDeleteWithoutEvent (MinimumSafeAltitudeViolation toDelete);
  
  /**
   * Literally just call <literal>event(DELETE, toDelete, null)</literal> gerenrtor. This is used for the (MSA) attribute of FlightLogMetList.
   * 
   * @param toDelete element to be recorded as deleted
   */
  void fireDeleteEvent(MinimumSafeAltitudeViolation toDelete);
  
  /**
   * Import minimum safe altitude violations from other data managers.
   * 
   * @param msa list of MSA to import
   * @param strategy decode in how to react on duplicate entries (double Msa's), not <code>null</code>
   * @param messages output parameter
   * @param monitor may be <code>null</code>, must, if running in new job
   * @return result counter, number of minimum safe altitude violations before, added and erased
   * @precondition most import mechanisms use exclusive, so that only one import process can run. That means the import does not use
   *          hibernate session of someone else. Additionally, we import a complete persistent network where no copy of known instances are
   *          to be respected. As a consequence the same set can be used.
   */
  ImportCounters importNewMinimumSafeAltitudeViolation(List<MinimumSafeAltitudeViolation> msa, DuplicateOptions strategy,
      MessageCollector messages, IProgressMonitor monitor);
}
