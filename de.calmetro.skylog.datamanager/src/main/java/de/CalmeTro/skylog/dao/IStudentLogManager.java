package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.LessonInserter;
import de.CalmeTro.fly.fi.LessonMover;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IStudentLogManager extends IEntityManager<StudentLog>
{

  /**
   * Get all student logs in database session.
   * 
   * @return student logs
   */
  SortedSet<StudentLog> getStudentLogs();
  
  /**
   * Get all student logs of a pilot. Result is valid only inside session.
   * 
   * @param student to look for logs
   * 
   * @return student logs
   */
  Set<StudentLog> queryByStudent(Person student);

  /**
   * Get the aimed examination of a student. Result is valid only inside session.
   * 
   * @param student to look for logs
   * @param title exam title
   * @param aircraftClass at least one aircraft class in syllabus
   * @param rating at least one rating in syllabus
   * 
   * @return student logs
   */
  StudentLog queryByStudent(Person student, LicenceTitle title, Set<AircraftClass> aircraftClass, Set<RatingType> rating);

  /**
   * Get logs of a syllabus. Result is valid only inside session.
   * 
   * @param syllabus to look for logs
   * 
   * @return student logs
   */
  Set<StudentLog> queryBySyllabus(Syllabus syllabus);
  
  /**
   * Get the aggregated student log documentations of an instructor indexed per student. Based on lessons where the instructor was involved
   * in any way (as instructor or examiner). Result is valid only inside session. The student log documentation of this instructor have
   * the same ordering as the entries in the map.
   * 
   * @param fi instructor
   * @return a map with students and their lessons where the FI was involved (only): key is student, value are lessons taught by this fi
   */
  Map<StudentLog, Set<Lesson>> queryByFi (Person fi);
  /**
   * Register entry to a log. If the entry is already registered, it remains in the sequence of the log and only changed values are updated.
   * <p>
   * If a lesson was moved to another log, this will delete this entry from the previous log. This event is reported as event received by
   * the previous log. See {@link IPropertyChangeConstants#DELETE}.
   * <p>
   * Registering a lesson does not change equals/hashCode/compareTo() via data modification . In addition the hidden field to store
   * originating flight log and entry are not persistent and do not influence object identification.<br>
   * First insert a new Lesson with a temporary unique tail id for the log in case we enter multiple lessons. Update the existing entry if
   * the entry has a known id and tail number.<br>
   * <p>
   * Do not check validity/admissibility of the entered flight entry, it will be checked during registering the modified log (however, this
   * might change).<br>
   * Do not check preconditions of the entered flight / validate the flight entry as precondition, it might not be valid, hence debugger
   * does not work properly), it needs not be registered.
   * <p>
   * On registering the lesson, the log is updated as a whole which can violate entity constraints. This result will contain a message that
   * the lesson was registered. It will not be registered, if the updated flight log has constraint violations.
   * 
   * @param log non-null
   * @param lesson the lesson to be registered
   * @return messages, must contain the lesson as message if it was registered and was not received as parameter
   */
  MessageCollector registerNewInstance(final StudentLog log, final Lesson lesson);
  
  /**
   * Delete entry from a log. Deleting a lesson does not change equals/hashCode/compareTo() via data modification (frequent updates during
   * duty period are allowed).
   * 
   * @param lesson the lesson to be deleted must first be updated from UI
   */
  void deleteLesson(Lesson lesson);
  
  /**
   * Update a log with entered lesson, set according corrections. This also increases the version of the log, so that remote clients can
   * hasInParsed.
   * 
   * This is a helper method because it is usually not called via UI.<br>
   * This is different from the <code>registerNewInstance(Object)</code> method which is usually called via UI. Nonetheless,
   * <code>registerNewInstance(StudentLog, Lesson)<code> calls this method.<br>
   * If this method is called, the new Object is not registered/persistent
   * 
   * @param lesson the lesson which was just updated (must be called before), must be related to a log
   * @precondition assumes the lesson is already part of the log
   * @precondition hibernate flush / commit must be called before using this lesson
   * @return message(s)
   */
  MessageCollector update(Lesson lesson);
  
  /**
   * Delete student log. Each student log has an owner and a unique name, which are used to look for the log that has to be deleted. When
   * recording an entity delete event, the receiver might assume that the passed entity has ID<code>==0</code> (this works well with
   * hibernate tables, which start with ID = 1)
   * <p>
   * In addition the lessons of the log are deleted.<p>
   * Event must occur with logical correct sequence, wiping all dependencies. First event could be log deleted. Each student log must be
   * deleted only once, even with redundancies of logs (multiple logs with the same name).<br>
   * In fact in this implementation we call {@link IStudentLogManager#deleteLesson(Lesson)} for each lesson.
   * 
   * @param value log to be deleted
   * @return messages
   */
  MessageCollector deleteWithoutEvent(StudentLog value);
  
  /**
   * Get name of property that is sent in clean() if an instance was deleted and is no longer persistent (in event.oldValue)
   * 
   * @return static property name
   */
  String getPropertyDeletedInstance();
  
  /**
   * Import student logs from other data managers.
   * 
   * @param logs student logs to import
   * @param strategy decode in how to react on duplicate entries (double logs), not <code>null</code>
   * @param messages output parameter
   * @param monitor may be <code>null</code>, must, if running in new job
   * @return result counter, number of logs before, added and erased
   * @precondition lessons must be sorted, do not use sorted sets, their canon is broken due to flight log entries that are registered for
   *          lessons
   * @precondition most import mechanisms use exclusive, so that only one import process can run. That means the import does not use
   *          hibernate session of someone else. Additionally, we import a complete persistent network where no copy of known instances are
   *          to be respected. As a consequence the same set can be used.
   */
  ImportCounters importNewStudentLogs (List<StudentLog> logs, DuplicateOptions strategy, MessageCollector messages, IProgressMonitor monitor);

  /**
   * Register the newly added lessons as new instance of each student log. Add all to input log, efficiently update them. In case of
   * failure, create a new student log.
   * <p>
   * This might locally violate logs constraints, if not controlling the new lesson entry carefully. After registering all new lessons, do
   * an {@link #update(Object)} for the complete log.
   * 
   * @param inserter containing all lessons to be inserted
   * @return messages successfully inserted lessons and all failed attempts
   * @precondition student logs must have valid log ids and names, make no sense to use log copies in inserter
   */
  MessageCollector insertNewInstance(LessonInserter inserter);
  
  /**
   * Move lessons. Caller has the sources as mover, which contains the destination cause, document number base and the lessons to be moved.
   * <p>
   * The selection of the lessons to be moved is only selected by lesson number (see {@link LessonMover#getStartNumber()}).
   * <p>
   * A lesson cannot move anywhere, it is already attached to a flight log entry, which has/had a timezone, airborne times, local times and
   * a booking time. Only booking time can be set automatically for the moved logs. Changing school must become possible (e.g. after the
   * student has become sufficiently experienced to solo - otherwise not, for safety reasons). The old flight log of a lesson must not
   * delete their old flight log. The flying time is not changed, as well, as aircraft, pilot.
   * <p>
   * In case of errors like circle moves, abort whole processing.
   * <p>
   * The order of the old lessons is defined only by the lesson's position within its log. The absolute <code>lesson, entry</code> numbers
   * might be ambiguous, hence become meaningless as a whole. After moving the lessons the old logs are no longer of the same structure,
   * because lesson entries might be removed from an old log, deleting the database entry for the lesson entry. This would leave an orphan,
   * which needs to be handled - by modifying it.<br>
   * If removed orphan lesson entries are the only entries of the given log, they are reused - they are converted to the first lesson entry
   * of their surviving/changed old log.
   * <p>
   * The flight log entries that were ordered before the moved entries remain the same.<br>
   * Use the changed first flight log entry to give it a new order number, at the end of same-day entries, which are not moved away.
   * <p>
   * Improvements proposed for {@link IFlightLogManager#moveFlightLogEntries(de.CalmeTro.fly.FlightLogEntryMover)} might be
   * forgotten, imported here.
   * 
   * @param mover helper item, containing start nr, destination log, document number base of destination log
   * @return <code>true</code> if everything is ok
   * @throws IllegalArgumentException, IndexOutOfBoundsException Intermediate solution, better analyze the input before 
   * @precondition lessons must be sorted according to {@link Lesson} according to its log book schedule, do not use sorted sets, their
   *               canon is broken due to lesson entries that are registered for flights
   * @precondition new lessons must have the same time reference as old lessons. New logs must be sorted already, sort first input elements by airborne time. They have to have unique airborne times. Use sort with <code>equals</code> false. If the sort based equality changes, the log must be rehashed!
   * @precondition destination log and all new entries must be blind for registration time, aircraft and person
   */
  boolean moveLessons(LessonMover mover);
}
