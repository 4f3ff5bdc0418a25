package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryInserter;
import de.CalmeTro.fly.FlightLogEntryMover;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IFlightLogManager extends IEntityManager<FlightLog>
{
  /**
   * Get all flight logs in database session.
   * 
   * @return flight logs
   */
  SortedSet<FlightLog> getFlightLogs();
  
  /**
   * Get list of flight logs for UI. Entry to create a new log is not in list.
   * 
   * @return ComboAdapter for list of flight logs
   */
  ComboAdapter<FlightLog> getFlightLogAdapter();
  
  /**
   * Get list of flight logs for UI, for a given owner (must not be <code>null</code>). <br>
   * Entry to create a new log is not in list.
   * 
   * @param owner filter only logs for this owner
   * @return ComboAdapter for list of flight logs
   */
  ComboAdapter<FlightLog> getFlightLogAdapter(Person owner);
  
  /**
   * Provides the latest updated log as first element in the resulting adapter. <br>
   * For convenience the entry to create a new log is last element in list.
   * 
   * @return ComboAdapter for list of flight logs sorted by some sorting algorithm
   */
  ComboAdapter<FlightLog> getLatestFlightLogAdapter();
  
  /**
   * Get the next flight log of the same owner that directly follows the given flight log. If last log <code>flightLog</code> of any pilot
   * is used, return <code>null</code>.
   * 
   * @param flightLog current flight log
   * @return next flight log of same description, <code>null</code> if no next flight log exist
   */
  FlightLog getNextFlightLog(FlightLog flightLog);

  /**
   * Sort log book to provide log book entries in the expected order (according to the flights within the logs). Sort descending the last
   * date of each log. This will sort the logs that span the same dates in increasing order accordingly.
   * HOPS logs may have page altering information. Return a collection sorted by decreasing date of the contained flights. The logs are
   * sorted in decreasing order (reverting of the deployed method in IPersonManager.PersonLogLabelProvider(). Hence, start first log,
   * start first flight.
   * 
   * @param flightLogs list to sort
   */
  void sortLogsByDate (List<FlightLog> flightLogs);
  
  /**
   * Sort flight book to provide log book entries in the expected order. Sort descending the last date of each log. This will sort the
   * logs that span the same dates in increasing order accordingly.
   * HOPS logs may have page altering information. Collection that is sorted by the date of the contained flights. Canonical is
   * alsorted in decreasing order. That is the logs are sorted in decreasing order (reverting of the deployed method in
   * IPersonManager.PersonLogLabelProvider(). Hence, last log, last flight.
   * 
   * @param flights list of log entries
   */
  void sortFlightsByDate(List<FlightLogEntry> flights);
  
  /**
   * Get the previous flight log of the same owner that directly precedes the given flight log. If first log flightLog of any pilot is
   * used, return <code>null</code>.
   * 
   * @param flightLog current flight log
   * @return previous flight log of same description, <code>null</code> if no previous flight log exist
   */
  FlightLog getPreviousFlightLog(FlightLog flightLog);
  
  /**
   * Get all flight logs belonging to a person (persons who is owning flight logs). Result is valid outside session - all needed
   * information is copied.
   * 
   * @param owner to look for flight logs
   * 
   * @return flight logs, may be empty
   */
  Collection<FlightLog> queryByOwner(Person owner);
  
  /**
   * Get the number of all flight logs belonging to a person (persons who is owning flight logs). This query is faster that receiving a
   * complete list of logs and counting them afterward.
   * 
   * @param owner to look for flight logs
   * 
   * @return number of flight logs, may be <code>0</code>
   */
  int queryNoOfFlightLogsOwnedBy(Person owner);

  /**
   * Get a flight log by owner and by name according to the instance name. Result is valid outside session - all needed information is
   * copied.
   * 
   * @param flightLog to read name and owner from
   * 
   * @return null if not found
   */
  FlightLog queryByOwnerAndName(FlightLog flightLog);
  
  /**
   * Get the latest log of a person (FlightLog of pilot who is hired last). Result is a proxy valid only in active hibernate session.
   * 
   * @param pilot to look for latest log
   * 
   * @return flight log or <code>null</code> if pilot has no one
   */
  FlightLog queryLatestLogOfOwner(Person pilot);
  
  /**
   * Get the last flight of a person (log entry of latest FlightLog of pilot). Result is a proxy valid only in active hibernate session.
   * 
   * @param pilot to look for latest log
   * 
   * @return log entry or <code>null</code> if not found
   */
  FlightLogEntry queryLastFlightOfOwner(Person pilot);
  
  /**
   * Get all logs which contain flights with the passed aircraft (hire per default) in the sense of SM. Result is valid outside session -
   * all needed information is copied.
   * 
   * @param aircraft to look for
   * 
   * @return Map of flight logs with corresponding flight entries containing the given aircraft, newest first according to pilot log
   */
  Map<FlightLog, List<FlightLogEntry>> queryByAircraft(Aircraft aircraft);
  
  /**
   * Get all logs which contain flights with the airfield in the sense of SM. Result is valid outside session - all needed information is
   * copied. The flighlog entries are sorted as defined by <code>Time.compareTo()<code>.
   * 
   * @param airfield to look for, must not be <code>null</code>
   * 
   * @return Map of flight logs (newest first) with corresponding flight entries containing the given airfield, sorted according to
   *         chronological order
   */
  Map<FlightLog, List<FlightLogEntry>> queryByAirfield(Airfield airfield);
  
  /**
   * <p>
   * Register an entry to a log. If the entry is already registered, it remains in the sequence of the log and only changed values are
   * updated.<br>
   * If a flight entry was moved to another log, this will delete this entry from the previous log. This event is reported as event
   * received by the previous log. See {@link IPropertyChangeConstants#DELETE}.
   * <p>
   * Registering a flight entry does not change equals/hashCode/compareTo() via data modification (frequent updates during duty period are
   * allowed).<br>
   * First insert a new flight entry with a temporary unique tail id for the log in case we enter multiple legs. Update the existing entry
   * if the entry has a known id and tail number.<br>
   * <p>
   * Do not check validity/admissibility of the entered flight entry, it will be checked during registering the modified log (however, this
   * might change).<br>
   * Do not check preconditions of the entered flight / validate the flight entry as precondition, it might not be valid, hence debugger
   * does not work properly), it needs not be registered.
   * <p>
   * On registering the flight, the log is updated as a whole can violate entity constraints. This result will contain a message that the
   * flight was registered. It will not be registered, if the updated flight log has constraint violations.
   * <p>
   * On updating a flight, FlightLogMerger works with copies from the UI to check collisions and to enforce minimum value.<br>
   * Hence, the preconditions of the flight are validated, it is known that it is wellformed. This might influence the look of the code.
   * 
   * @param log non-null
   * @param flight the flight to be registered
   * @return messages, must contain the flight as message if it was registered and was not received as parameter
   */
  MessageCollector registerNewInstance(final FlightLog log, final FlightLogEntry flight);
  
  /**
   * Delete entry from a log. Deleting a flight entry does not change equals/hashCode/compareTo() via data modification (frequent updates
   * during duty period are allowed).
   * 
   * @param entry the flight to be deleted must first be updated from UI
   */
  void deleteFlight(FlightLogEntry entry);
  
  /**
   * Update a log with entered flight, set according corrections. This also increases the version of the log, so that remote clients can
   * hasInParsed.
   * 
   * This is a helper method because it is usually not called via UI.<br>
   * This is different from the <code>registerNewInstance(Object)</code> method which is usually called via UI. Nonetheless,
   * <code>registerNewInstance(FlightLog, FlightLogEntry)<code> calls this method.<br>
   * If this method is called, the new Object is not registered/persistent
   * 
   * @param flightLogEntry the flight which was just updated (must be called after), must be related to a log
   * @precondition assumes the flight entry has is blind for registration time
   * @precondition hibernate flush / commit must be called before using this flight
   * @return message(s)
   */
  MessageCollector update(FlightLogEntry flightLogEntry);
  
  /**
   * Get list with all flights where the given person had participated (as pilot, copilot, instructor, student or passenger).<br>
   * The deployed query would find only elements where the FlightLogEntry.attendants table is not empty, while the persons might have
   * attained a single law as pilot (pilotFk). For this reason, we need filtering with target side of the relation.
   * <p>
   * The person has to be exactly the same object instance as in the flight log entry.<br>
   * In addition the flight log is attainable as flight.getLog(). On the contrary the flight log cannot be found from queried flight
   * entries. This problem is solved by upgrading findByPerson() to needs more than one query.
   * 
   * @param person person, must be attached to hibernate session, must not be <code>null</code>
   * @return list of flights
   */
  Collection<FlightLogEntry> queryFlightByPerson(final Person person);
  
  /**
   * Move flight log entries selected by startNo or end time to a destination log.
   * <p>
   * The selection of the flight to be moved is only selected by round trip log number (see {@link FlightLogEntryMover#getStartNumber()}).
   * <p>
   * Select the same n airlines by flying time as they were selected by start time. Ensure that we can move logs with mixed time references.
   * Hence, different times of day might reference different days. There might be a gap of some days between a fligh to be moved and
   * another fligh to be kept back (flights are kept by their yield day, not the calendar date. A yield day is described from sunrise to
   * sunset, which might last more than a day and includes an overnight flight.).<br>
   * These flights cannot be mixed by simply filtering with an increasing event and differing booking time. This is solved the otherwise
   * usual way: Find the first log entry according to the selected flight time and cast the selection range from that first log onto the
   * selection list, selected by booking time. A log might be only partially selected by the booking time, because each log has a dedicated
   * time zone for the local time.
   * <p>
   * Depending on the selected usage of moving old logs to the destination log (first part of this list), we get old logs that might be
   * total disjoint in time with the given selection filter. To ensure a unique processing and update of flights of a log, collect flights
   * to be moved in a flattened list. Do not change the aircraft number of the flights. Hence, the flattened logs are duplicates of
   * existing flight entries, but for the reference elements we use the same elements. There are relations that reference
   * FlightLogEntry.attendants or FlightLogEntry.flyingExercises.<br>
   * In the end the logs of all surviving flights are deleted and after renumbering update the flight log version.
   * <p>
   * We must not add airfields that surrender to other airfields. E.g. in Switzerland we have three flight logs, one per canton, but
   * activities could be everywhere, hence we must accept the surrendered airfield as next starting point. As an alternative we could
   * destroy the Airfield, accept the surrendered airfield. We better set the airfield manually.
   * 
   * @param flightLogEntryMover containing destination log, moved flights, day definition and move to front settings
   * @return <code>true</code> if everything is ok
   * @throws IllegalArgumentException, IndexOutOfBoundsException Intermediate solution, better analyze the input before 
   * @precondition flight log entry mover must be valid
   * @precondition new flights must have the same time reference as old flights. New logs must be sorted already, sort first input elements by airborne time. They have to have unique airborne times. Use sort with <code>equals</code> false. If the sort based equality changes, the log must be rehashed!
   * @precondition destination log and all new entries must be blind for registration time, aircraft and person
   */
  boolean moveFlightLogEntries(FlightLogEntryMover flightLogEntryMover);
  
  /**
   * Import flight logs from other data managers.
   * 
   * @param logs the log book to import
   * @param strategy decode in how to react on duplicate entries (double log names), not <code>null</code>
   * @param messages output parameter
   * @param monitor may be <code>null</code>, must, if running in new job
   * @return result counter, number of logs and flights before, added and erased
   * @precondition most import mechanisms use exclusive, so that only one import process can run. That means the import does not use
   *          hibernate session of someone else. Additionally, we import a complete persistent network where no copy of known instances are
   *          to be respected. As a consequence the same set can be used.
   */
  ImportCounters importNewFlightLogs(List<FlightLog> logs, DuplicateOptions strategy, MessageCollector messages, IProgressMonitor monitor);

  /**
   * Check whether the corrected time wants to update anything, and do it, if {@link #update(FlightLogEntry)} should not be called. Failed
   * corrections must return this information and must not be registered automatically.
   * 
   * @param flight flight to be corrected
   * @param messages output parameter
   * @param modifyFlight if <code>false</code> the call is only read only (to check, whether changes would be allowed), value is not
   *          effective if the call leads to a modifier write action is done
   * @return <code>true</code> if update was executed
   * @precondition the corrections that may be written to the flight must be validated in advance. Eg all must be within valid range and a
   *               roundLog's landing must always follow its start.
   * @precondition On each roundLog take-off/landing pair, any of the two values is maximum, see {@link FlightLogEntryEditor}. At least
   *               this is currently the implementation for use from UI.
   */
  boolean correctTimes(FlightLogEntry flight, MessageCollector messages, boolean modifyFlight);
  
  /**
   * Register the newly added flights as new instance of each flight log. Add all to input log according to built new log, efficiently all
   * update them. In case of failure, create a new flight log.
   * <p>
   * This might locally violate logs constraints, if not controlling the new flight entry carefully. After registering all new log entries,
   * do an {@link #update(Object)} for the complete log.
   * 
   * @param inserter flight entries to be inserted and target log, may not be null
   * @return messages successfully inserted flight entries and all failed attempts
   */
  MessageCollector insertNewInstance(FlightLogEntryInserter inserter);
  
  /**
   * Check admissibility of flight log rename.
   * <p>
   * Flight logs of a person must have unique names.
   * 
   * @param oldInstance the log as persistent instance, which shall be updated
   * @param newInstance log with the new instance, that shall be copied to oldInstance
   * @return messages warnings, if log was found to be non-admissible or manipulated
   */
  MessageCollector checkAdmissibilityForRename(FlightLog oldInstance, FlightLog newInstance);
}
