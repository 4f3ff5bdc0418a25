/*
 * Stores student training logs and their lessons through a shared DataManager, adding JPA
 * persistence and PropertyChangeEvents on top of the admissibility checks inherited from
 * AbstractStudentLogManager. Read methods return empty collections when the database is not
 * connected, and the queries use the Criteria API joined on the student or syllabus association.
 * Each write method runs its checks first and returns the MessageCollector untouched on errors;
 * otherwise it saves or updates, then fires an event carrying a cloned old value and the new
 * value. Changes that touch several entities (deleting a lesson, inserting a lesson, moving
 * lessons) share one transaction through the DataManager's NoCommit calls, and on
 * RollbackException they roll back and rethrow. Lesson deletion also calls into the
 * SyllabusManager to delete or announce the exercises that referenced the lesson.
 */
package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.LessonInserter;
import de.CalmeTro.fly.fi.LessonMover;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.AbstractStudentLogManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.EntityTransaction;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.RollbackException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Metamodel;
import jakarta.persistence.metamodel.SingularAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * JPA based implementation of IStudentLogManager. Admissibility of all new entities is checked
 * as neccessary by extending {@link AbstractStudentLogManager}.
 *
 * @see de.CalmeTro.skylog.dao.AbstractStudentLogManager
 * @see de.CalmeTro.skylog.dao.IStudentLogManager
 */
public class StudentLogManager extends AbstractStudentLogManager implements IStudentLogManager {
    private static final String PROP_STUDENT = "student";
    /**
     * Name of the set attribute on StudentLog's metamodel that queryBySyllabus joins through.
     */
    private static final String PROP_SYLLABUSES = "syllabuses";
    /**
     * Shared data access object that supplies the entity manager, criteria builder, transactions
     * and the sibling SyllabusManager; its errorHandlerService is passed to the superclass.
     */
    private final DataManager dm;

    /**
     * extended Constructor
     */
    public StudentLogManager(DataManager dm) {
        super(dm.errorHandlerService);
        this.dm = dm;
    }

    @Override
    public SortedSet<StudentLog> getStudentLogs() {
        // Without a database connection the caller gets a fresh, mutable, empty set instead of an
        // exception.
        if (!dm.isDbConnected()) {
            return new TreeSet<>();
        }
        List<?> result = dm.get(StudentLog.class);
        // The TreeSet orders logs by StudentLog's natural ordering and keeps only one of any logs
        // that compare equal; the cast assumes dm.get returns only StudentLog entities.
        SortedSet<StudentLog> answer = new TreeSet<>();
        Iterator<?> i = result.iterator();
        while (i.hasNext()) {
            answer.add((StudentLog) i.next());
        }
        return answer;
    }

    @Override
    public Set<StudentLog> queryByStudent(Person student) {
        if (!dm.isDbConnected())
            return Collections.emptySet();
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<StudentLog> query = cb.createQuery(StudentLog.class);
            Root<StudentLog> logRoot = query.from(StudentLog.class);

            // Joins the singular "student" attribute, looked up through the metamodel, and
            // compares the joined entity's id with the given person's id; a null student throws
            // NullPointerException at getId before any query is sent.
            SingularAttribute<? super StudentLog, ?> sa = meta.entity(StudentLog.class).getSingularAttribute("student");
            Join<StudentLog, ?> o = logRoot.join(sa);
            query.where(cb.equal(o.get("id"), student.getId()));

            TypedQuery<StudentLog> tq = dm.getEntityManager().createQuery(query);
            List<StudentLog> result = tq.getResultList();
            // An empty result becomes the immutable empty set; otherwise the caller gets a mutable
            // HashSet copy.
            if (result.isEmpty())
                return Collections.emptySet();
            return new HashSet<>(result);
        } catch (PersistenceException pe) {
            // Persistence failures are only printed and end in the same empty set, so a caller
            // cannot tell a failed query from a student without logs.
            pe.printStackTrace();
        }
        return Collections.emptySet();
    }

    /**
     * Fill in new object into the database. Checks are done before with
     * {@link AbstractStudentLogManager#registerNewInstance}. If any
     * errors occur, insertion is not done. Also fires a
     * PropertyChangeEvent for the added object. See the description of the inherited property
     * constants for details.
     *
     * @param candidate to fill in
     * @returns MessageCollector containing all errors detected or if no changes
     * were made and no errors were detected, returned MessageCollector is empty.
     */
    @Override
    public MessageCollector registerNewInstance(StudentLog candidate) {
        // The superclass only runs the checks; the log is saved only when they pass, and the same
        // collector is returned, so an empty one means it was stored.
        MessageCollector checkresult = super.registerNewInstance(candidate);
        if (checkresult.hasErrors())
            return checkresult;
        dm.save(candidate);
        firePropertyChange(getPropertyNewInstance(), null, candidate);
        return checkresult;
    }

    /**
     * Checks admissibility of the lesson, adds it to the log, saves the log and
     * fires a PropertyChangeEvent for the new lesson. Nothing is changed if errors are found.
     */
    public MessageCollector registerNewInstance(StudentLog log, Lesson candidate) {
        // The lesson is not saved on its own: it is attached to the log, and updating the log
        // persists it.
        MessageCollector checkResults = checkAdmissibility(log, candidate);
        if (checkResults.hasErrors())
            return checkResults;
        log.addLesson(candidate);
        dm.update(log);
        firePropertyChange(getPropertyNewLessonInstance(), null, candidate);
        return checkResults;
    }

    @Override
    public void deleteLesson(Lesson lesson) {
        // The lesson delete, the log update and the deletion of exercises left without any lesson
        // all share this transaction and a single commit.
        EntityTransaction tx = dm.beginTransaction();
        try {
            StudentLog log = lesson.getLog();
            // Exercises are matched to the lesson by count, not by identity; see
            // findReferencingExercises.
            List<Exercise> references = findReferencingExercises(lesson);
            List<Exercise> exercisesToDelete = new ArrayList<>();
            List<Exercise> exercisesToUpdate = new ArrayList<>();
            List<Exercise> oldExercisesToUpdate = new ArrayList<>();
            super.deleteLesson(lesson);
            for (Exercise e : references) {
                Lesson l = e.getStarted();
                int deletes = 0;
                Exercise oldExercise = null;
                // Only the started and completed links that point at the deleted lesson's count
                // are cleared. Example: deleting lesson 5, an exercise with started=5 and
                // completed=5 reaches deletes=2 and is deleted; one with started=3 and completed=5
                // reaches deletes=1, keeps started=3 and is queued for an update event.
                if (l != null && l.getCount() == lesson.getCount()) {
                    // The clone is taken before the first change, so the update event carries the
                    // prior links; at most one clone is made per exercise.
                    oldExercise = e.clone();
                    e.setStarted(null);
                    deletes++;
                }
                l = e.getCompleted();
                if (l != null && l.getCount() == lesson.getCount()) {
                    if (oldExercise == null)
                        oldExercise = e.clone();
                    e.setCompleted(null);
                    deletes++;
                }
                // exercisesToUpdate and oldExercisesToUpdate always grow together, which lets the
                // paired iterators after the commit step through them in parallel.
                if (deletes == 2)
                    exercisesToDelete.add(e);
                else {
                    exercisesToUpdate.add(e);
                    oldExercisesToUpdate.add(oldExercise);
                }
            }
            dm.deleteNoCommit(lesson);
            dm.updateNoCommit(log);
            // The cast requires dm's syllabus manager to be this JPA SyllabusManager, because the
            // NoCommit delete and the event methods used here are declared on it.
            SyllabusManager sm = (SyllabusManager) dm.getSyllabusManager();
            for (Exercise e : exercisesToDelete)
                sm.deleteExerciseNoCommit(e);
            tx.commit();
            // Events are fired only after the commit succeeds, so listeners are not told about a
            // deletion that was rolled back.
            fireEventsAfterDeletedLesson(lesson);
            for (Exercise e : exercisesToDelete)
                sm.fireEventsAfterDeletedExercise(e);
            Iterator<Exercise> exercises = exercisesToUpdate.iterator();
            Iterator<Exercise> oldExercises = oldExercisesToUpdate.iterator();
            while (exercises.hasNext()) {
                Exercise e = exercises.next();
                Exercise old = oldExercises.next();
                sm.firePropertyChange(sm.getPropertyUpdatedExerciseInstance(), old, e);
            }
        } catch (RollbackException re) {
            // The rollback is undone in the database and the exception is rethrown unchanged, so
            // the caller still sees the failure.
            if (tx != null)
                tx.rollback();
            throw re;
        }
    }

    /**
     * Collects every exercise of the lesson's log whose started or completed lesson has the same
     * count; the continue keeps an exercise from being added twice when both links match.
     */
    private List<Exercise> findReferencingExercises(Lesson lesson) {
        List<Exercise> answer = new ArrayList<>();
        for (Exercise e : lesson.getLog().getExercises()) {
            Lesson l = e.getStarted();
            if (l != null && l.getCount() == lesson.getCount()) {
                answer.add(e);
                continue;
            }
            l = e.getCompleted();
            if (l != null && l.getCount() == lesson.getCount())
                answer.add(e);
        }
        return answer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doDelete(StudentLog candidate) {
        // The superclass step runs first, then the log is removed from the database.
        super.doDelete(candidate);
        dm.delete(candidate);
    }

    /**
     * Deletes a StudentLog without firing any events.
     *
     * @returns MessageColllector containing messages after checking
     * admissibility. If checks fail, no deletion is done. If checks pass
     * successfully, student log is deleted and returned MessageCollector is empty.
     */
    public MessageCollector deleteWithoutEvent(StudentLog candidate) {
        // Runs the same canDelete checks as a normal delete, but skips doDelete and every event.
        MessageCollector mc = canDelete(candidate);
        if (!mc.hasErrors())
            dm.delete(candidate);
        return mc;
    }

    /**
     * Copies the values of the passed object to the equivalent object saved in the database
     * and fires a PropertyChangeEvent for the updated object.
     * <p>
     * limitations: does not allow change of student of Log!
     *
     * @param candidate object to update
     * @return an empty MessageCollector
     */
    @Override
    public MessageCollector update(StudentLog candidate) {
        // Finds the stored log through the four-argument queryByStudent, using the candidate's
        // student, aspired licence and aircraft-class and non-aircraft-class ratings, so those
        // values must identify an existing log.
        StudentLog aLog = queryByStudent(candidate.getStudent(), candidate.getAspiredLicence(),
                candidate.getAspiredAcRatings(), candidate.getAspiredNonAcRatings());
        // With assertions disabled, a missing log surfaces as a NullPointerException at the clone
        // on the next line.
        assert aLog != null;
        // The snapshot is taken before any setter runs and becomes the old value of the update
        // event.
        StudentLog oldLog = aLog.clone();
        aLog.setAspiredLicence(candidate.getAspiredLicence());
        aLog.setTrainingStart(candidate.getTrainingStart());
        aLog.setRadioPrivilege(candidate.getRadioPrivilege());
        aLog.setTrainingCompletedDate(candidate.getTrainingCompletedDate());
        aLog.setDateOfTheoreticalExam(candidate.getDateOfTheoreticalExam());
        aLog.setHasLicence(candidate.hasLicence());

        Set<RatingTypeMapper> newRatings = candidate.getAspiredRatings();
        // Ratings, syllabuses and exercises are cleared and then refilled from the candidate, so
        // afterwards the stored log holds exactly the candidate's entries.
        aLog.removeAspiredRatings();
        for (RatingTypeMapper rtm : newRatings)
            aLog.addAspiredRating(rtm);

        Set<Syllabus> newSyllabuses = candidate.getAssociatedSyllabuses();
        aLog.removeSyllabuses();
        for (Syllabus s : newSyllabuses)
            aLog.addSyllabus(s);

        List<Exercise> newExercises = candidate.getExercisesForLessons();
        aLog.removeExercises();
        for (Exercise e : newExercises)
            aLog.addExercise(e);

        dm.update(aLog);
        firePropertyChange(getPropertyUpdatedInstance(), oldLog, aLog);
        // No validation happens here, so the returned collector is always empty.
        return new MessageCollector();
    }

    /**
     * Copies the values of the passed lesson to the equivalent lesson saved in the database.
     * Student log and count must not be updated. The lesson date must lie between the dates
     * of the neighbouring lessons. Fires a PropertyChangeEvent for the updated lesson.
     *
     * @param candidate Lesson to update
     * @return MessageCollector containing the errors found; empty if the lesson was updated.
     */
    public MessageCollector update(Lesson candidate) {
        StudentLog candidateLog = candidate.getLog();
        LicenceTitle title = candidateLog.getAspiredLicence();
        StudentLog log = queryByStudent(candidateLog.getStudent(), title,
                candidateLog.getAspiredAcRatings(), candidateLog.getAspiredNonAcRatings());
        int no = candidate.getCount();
        // The stored lesson is located by its count inside the stored log; the candidate's count
        // therefore identifies which lesson is replaced.
        Lesson lesson = log.getLesson(no);
        assert lesson != null;
        MessageCollector mc = new MessageCollector();
        // Length violations return before anything is changed or persisted.
        checkLength(candidate, mc);
        if (mc.hasErrors()) {
            return mc;
        }
        // The first entry has no predecessor and the last, at next entry count minus one, has no
        // successor. Example: counts 1 to 4 with next entry count 5, updating lesson 4 compares
        // only against lesson 3's date; an equal date passes because before is strict.
        Lesson prevLesson = no == log.getFirstEntryCount() ? null : log.getLesson(no - 1);
        Lesson nextLesson = no == log.getNextEntryCount() - 1 ? null : log.getLesson(no + 1);
        if (prevLesson != null && candidate.getDateOfLesson().before(prevLesson.getDateOfLesson())) {
            mc.addError(candidate, Nls.instance.getString("Wizard.Error.StudentLog.dateOfLessonNotConsistent"));
            return mc;
        }
        if (nextLesson != null && nextLesson.getDateOfLesson().before(candidate.getDateOfLesson())) {
            mc.addError(candidate, Nls.instance.getString("Wizard.Error.StudentLog.dateOfLessonNotConsistent"));
            return mc;
        }
        // These checks read the candidate, so a lesson without airborne or solo time or without
        // an instructor cannot be stored here.
        if (candidate.getTimeAirborne() == null || candidate.getSoloTime() == null) {
            mc.addError(candidate, Nls.instance.getString("Error.Lesson.missingTimes"));
            return mc;
        }
        if (candidate.getInstructor() == null) {
            mc.addError(candidate, Nls.instance.getString("Error.Lesson.noFi"));
            return mc;
        }

        // The clone is the event's old value; copyAttributes then overwrites the stored lesson in
        // place, leaving its log and count unchanged.
        Lesson oldLesson = lesson.clone();
        copyAttributes(candidate, lesson);
        dm.update(lesson);
        firePropertyChange(getPropertyUpdatedLessonInstance(), oldLesson, lesson);
        return mc;
    }

    /**
     * Copies every editable field from source to target; log and count are asserted equal rather
     * than copied, and the trained ratings are replaced as a whole.
     */
    private void copyAttributes(Lesson source, Lesson target) {
        assert (source.getLog().equals(target.getLog()));
        assert (source.getCount() == target.getCount());
        target.setCrossCountry(source.isCrossCountry());
        target.setDateOfLesson(source.getDateOfLesson());
        target.setFlightTime(source.getFlightTime());
        target.setNoOfLandings(source.getNoOfLandings());
        target.setInstructor(source.getInstructor());
        target.setSimulator(source.isSimulator());
        target.setSoloTime(source.getSoloTime());
        target.setTimeAirborne(source.getTimeAirborne());
        target.setCvfr(source.isCvfr());
        target.setTriangle(source.isTriangle());
        target.setEmergencyTraining(source.hasEmergencyTraining());
        target.setUnusualAttitudes(source.hasUnusualAttitudesTraining());
        target.setNoOfLandingsNotHomeBase(source.getNoOfLandingsNotHomeBase());
        target.setRemark(source.getRemark());
        Set<RatingTypeMapper> newRatings = source.getTrainedRatings();
        target.removeTrainedRatings();
        for (RatingTypeMapper rtm : newRatings)
            target.addTrainedRating(rtm);
    }

    public Set<StudentLog> queryBySyllabus(Syllabus syllabus) {
        if (!dm.isDbConnected())
            return Collections.emptySet();
        try {
            Metamodel meta = dm.getEntityManager().getMetamodel();
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<StudentLog> query = cb.createQuery(StudentLog.class);
            Root<StudentLog> log = query.from(StudentLog.class);

            // Matches logs whose syllabus set contains a syllabus with the given id; unlike
            // queryByStudent, an empty result is returned as a new mutable HashSet.
            Join<StudentLog, ?> syllabuses = (Join<StudentLog, ?>) log.join(meta.entity(StudentLog.class).getSet(PROP_SYLLABUSES));
            query.where(cb.equal(syllabuses.get("id"), syllabus.getId()));

            TypedQuery<StudentLog> tq = dm.getEntityManager().createQuery(query);
            List<StudentLog> result = tq.getResultList();
            return new HashSet<>(result);
        } catch (PersistenceException pe) {
            pe.printStackTrace();
        }
        return Collections.emptySet();
    }

    @Override
    public MessageCollector insertNewInstance(LessonInserter inserter) {
        // Nothing is persisted unless the superclass reports no errors.
        MessageCollector checkResults = super.insertNewInstance(inserter);
        if (checkResults.hasErrors())
            return checkResults;
        Lesson candidate = inserter.getLesson();
        StudentLog log = inserter.getInsertPosition().getLog();
        List<Lesson> lessonsToUpdate = new ArrayList<>();
        for (Lesson l = log.getNextLesson(candidate); l != null; l = log.getNextLesson(l))
            lessonsToUpdate.add(l);
        EntityTransaction tx = dm.beginTransaction();
        try {
            // A single log update inside the transaction persists the log together with the
            // inserted lesson; the new-lesson event is fired before the commit.
            dm.updateNoCommit(log);
            firePropertyChange(getPropertyNewLessonInstance(), null, candidate);
            tx.commit();
        } catch (RollbackException re) {
            if (tx != null)
                tx.rollback();
            throw re;
        }
        return checkResults;
    }

    @Override
    public boolean moveLessons(LessonMover mover) {
        // Each moved lesson and the source log are saved and the target log is updated in one
        // transaction; super.moveLessons runs only after the commit, and its result is returned.
        EntityTransaction tx = dm.beginTransaction();
        try {
            for (Lesson l : mover.getLessons())
                dm.saveNoCommit(l);
            dm.saveNoCommit(mover.getFrom());
            dm.updateNoCommit(mover.getTo());
            tx.commit();
            return super.moveLessons(mover);
        } catch (RollbackException re) {
            // The isActive guard avoids calling rollback on a transaction that is no longer
            // active, which JPA rejects with IllegalStateException.
            if (tx != null && tx.isActive())
                tx.rollback();
            throw re;
        }
    }
}
