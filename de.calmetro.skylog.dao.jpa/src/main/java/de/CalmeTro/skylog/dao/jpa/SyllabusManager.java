package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.AbstractSyllabusManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.EntityTransaction;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.RollbackException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * JPA based implementation of Manager interface for syllabus objects.
 *
 */
public class SyllabusManager extends AbstractSyllabusManager implements ISyllabusManager {
    private static final String PROP_NAME = "name";
    private final DataManager dm;

    /**
     * extended Constructor
     */
    public SyllabusManager(DataManager dm) {
        super(dm.errorHandlerService);
        this.dm = dm;
    }

    @Override
    public MessageCollector canDelete(Syllabus candidate) {
        // Each student log referencing the syllabus adds one error, so a syllabus used by any log
        // cannot be deleted.
        Set<StudentLog> logs = referencedStudentLogs(candidate);
        MessageCollector answer = new MessageCollector();
        for (StudentLog log : logs)
            answer.addError(candidate,
                    Nls.instance.getFormattedTemplate("Error.Syllabus.cannotDeleteBecauseStudentLogReference",
                            new Object[]{candidate.getName(), log.toString()}));
        return answer;
    }

    /**
     * Query for all student logs containing the argument syllabus. (search in collection based on
     * equals method)
     *
     * @param s valid syllabus object with initialized (primary) key.
     * @return might be empty.
     */
    public Set<StudentLog> referencedStudentLogs(Syllabus s) {
        // Loads every student log and tests membership with equals, so the cost grows with the
        // number of logs.
        Set<StudentLog> answer = new HashSet<>();
        IStudentLogManager slm = dm.getStudentLogManager();
        Set<StudentLog> logs = slm.getStudentLogs();
        for (StudentLog log : logs)
            if (log.getSyllabuses().contains(s))
                answer.add(log);
        return answer;
    }

    public Set<Syllabus> getSyllabuses() {
        if (!dm.isDbConnected()) {
            return Collections.emptySet();
        }
        List<Syllabus> result = dm.get(Syllabus.class);
        return new HashSet<>(result);
    }

    /**
     * Queries database for instances with the argument name parameter.
     *
     * @param name value of name to query - required.
     * @return A valid Syllabus wrapping the argument name, if found in the
     * database. null if not found, if the name is empty or if the database is not connected.
     * null if any error occurs querying the database.
     * @throws IllegalArgumentException if name is null.
     */
    public Syllabus queryByName(String name) {
        // A null name is a caller error; an empty name or a missing connection yields null
        // instead.
        if (name == null)
            throw new IllegalArgumentException("name must not be null");
        if (!dm.isDbConnected())
            return null;
        if (name.length() == 0)
            return null;

        try {
            CriteriaBuilder cb = dm.getCriteriaBuilder();
            CriteriaQuery<Syllabus> query = cb.createQuery(Syllabus.class);
            Root<Syllabus> queryRootClass = query.from(Syllabus.class);
            query.select(queryRootClass);
            Predicate filter = cb.equal(queryRootClass.get(PROP_NAME), name);
            query.where(filter);

            TypedQuery<Syllabus> tq = dm.getEntityManager().createQuery(query);
            List<Syllabus> result = tq.getResultList();
            if (result.isEmpty())
                return null;
            // Names identify syllabuses, so at most one match is expected.
            assert result.size() == 1;
            return result.get(0);
        } catch (PersistenceException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    /**
     * Fill in new object into the database. Checks are done before with
     * {@link AbstractSyllabusManager#registerNewInstance}. If any
     * errors occur, insertion is not done. Also fires a
     * PropertyChangeEvent for the added object. See the description of the inherited property
     * constants for details.
     *
     * @param candidate to fill in
     * @returns MessageCollector containing all errors detected or if no changes
     * were made and no errors were detected, returned MessageCollector is empty.
     */
    @Override
    public MessageCollector registerNewInstance(Syllabus candidate) {
        MessageCollector checkresult = super.registerNewInstance(candidate);
        if (checkresult.hasErrors())
            return checkresult;
        dm.save(candidate);
        firePropertyChange(getPropertyNewInstance(), null, candidate);
        return checkresult;
    }

    public MessageCollector registerNewInstance(Syllabus syllabus, ExerciseTemplate candidate) {
        MessageCollector checkResults = checkAdmissibility(syllabus, candidate);
        if (checkResults.hasErrors())
            return checkResults;
        syllabus.addExercise(candidate);
        dm.update(syllabus);
        firePropertyChange(getPropertyNewExerciseTemplateInstance(), null, candidate);
        return checkResults;
    }

    @Override
    public void deleteExerciseTemplate(ExerciseTemplate tmpl) {
        EntityTransaction tx = dm.beginTransaction();
        try {
            Syllabus syllabus = tmpl.getSyllabus();
            super.deleteExerciseTemplate(tmpl);
            dm.deleteNoCommit(tmpl);
            dm.updateNoCommit(syllabus);
            tx.commit();
            fireEventsAfterDeletedExerciseTemplate(tmpl);
        } catch (RollbackException re) {
            if (tx != null)
                tx.rollback();
            throw re;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doDelete(Syllabus candidate) {
        super.doDelete(candidate);
        dm.delete(candidate);
    }

    /**
     * Deletes a Syllabus without firing any events.
     *
     * @returns MessageColllector containing messages after checking
     * admissibility. If checks fail, no deletion is done. If checks pass
     * successfully, syllabus is deleted and returned MessageCollector is empty.
     */
    public MessageCollector deleteWithoutEvent(Syllabus candidate) {
        MessageCollector mc = canDelete(candidate);
        if (!mc.hasErrors())
            dm.delete(candidate);
        return mc;
    }

    /**
     * Copies the values of the passed object to the syllabus with the same name saved in the
     * database and fires a PropertyChangeEvent for the updated object.
     *
     * @param candidate object to update
     * @returns an empty MessageCollector
     */
    @Override
    public MessageCollector update(Syllabus candidate) {
        // The stored syllabus is looked up by name, so the name cannot be changed through this
        // method.
        Syllabus syllabus = queryByName(candidate.getName());
        assert syllabus != null;
        Syllabus oldLog = syllabus.clone();
        syllabus.setAspiredLicence(candidate.getAspiredLicence());
        syllabus.setReference(candidate.getReference());
        // The candidate's ratings are copied into new sets before the stored ratings are cleared.
        Set<RatingType> newNonAcRatings = new HashSet<>(candidate.getAspiredNonAcRatings());
        Set<AircraftClass> newAcRatings = new HashSet<>(candidate.getAspiredAcRatings());
        syllabus.removeAspiredRatings();
        for (RatingType rt : newNonAcRatings)
            syllabus.addAspiredRating(rt);
        for (AircraftClass acc : newAcRatings)
            syllabus.addAspiredRating(acc);
        dm.update(syllabus);
        firePropertyChange(getPropertyUpdatedInstance(), oldLog, syllabus);
        return new MessageCollector();
    }

    /**
     * Copies the values of the passed ExerciseTemplate object to the equivalent template saved
     * in the database and fires a PropertyChangeEvent for it.
     *
     * @param candidate object to update
     */
    public MessageCollector update(ExerciseTemplate candidate) {
        Syllabus candidateSyllabus = candidate.getSyllabus();
        // The template is found by its exercise id within the syllabus with the candidate
        // syllabus's name.
        Syllabus log = queryByName(candidateSyllabus.getName());
        String eId = candidate.getExerciseId();
        ExerciseTemplate exercise = log.getExercise(eId);
        assert exercise != null;
        MessageCollector mc = new MessageCollector();
        checkLength(candidate, mc);
        if (mc.hasErrors())
            return mc;
        ExerciseTemplate oldExercise = exercise.clone();
        copyAttributes(candidate, exercise);
        dm.update(exercise);
        // This update fires the new-template property with the old value set, not a separate
        // update property.
        firePropertyChange(getPropertyNewExerciseTemplateInstance(), oldExercise, exercise);
        return mc;
    }

    private void copyAttributes(ExerciseTemplate source, ExerciseTemplate target) {
        // Only templates of the same syllabus, compared by name, may be copied; the exercise id is
        // copied along with the other fields.
        assert (source.getSyllabus().getName().equals(target.getSyllabus().getName()));
        target.setExerciseId(source.getExerciseId());
        target.setReference(source.getReference());
        target.setObjective(source.getObjective());
        target.setDualHours(source.getDualHours());
        target.setSoloHours(source.getSoloHours());
    }

    public MessageCollector registerNewInstance(Exercise candidate) {
        MessageCollector answer = checkAdmissibility(candidate);
        if (answer.hasErrors())
            return answer;
        dm.save(candidate);
        firePropertyChange(getPropertyNewExerciseInstance(), null, candidate);
        return answer;
    }

    public MessageCollector update(Exercise candidate) {
        // The stored exercise is loaded by id; template, started and completed lesson are replaced
        // from the candidate.
        Exercise exercise = dm.getEntityManager().find(Exercise.class, candidate.getId());
        assert exercise != null;
        Exercise oldExercise = exercise.clone();
        exercise.setTemplate(candidate.getTemplate());
        exercise.setStarted(candidate.getStarted());
        exercise.setCompleted(candidate.getCompleted());
        dm.update(exercise);
        firePropertyChange(getPropertyUpdatedExerciseInstance(), oldExercise, exercise);
        return new MessageCollector();
    }

    @Override
    public void deleteExercise(Exercise candidate) {
        EntityTransaction tx = dm.beginTransaction();
        try {
            // The managed instance is loaded by id so that the delete and the log update act on
            // the persisted exercise; the event is fired with the caller's object.
            Exercise exercise = dm.getEntityManager().find(Exercise.class, candidate.getId());
            StudentLog log = exercise.getStudentLog();
            super.deleteExercise(exercise);
            dm.deleteNoCommit(exercise);
            dm.updateNoCommit(log);
            tx.commit();
            fireEventsAfterDeletedExercise(candidate);
        } catch (RollbackException re) {
            if (tx != null)
                tx.rollback();
            throw re;
        }
    }

    /**
     * Queues the exercise delete and log update in the caller's open transaction without
     * committing or firing events; the caller commits and then fires the events.
     */
    public void deleteExerciseNoCommit(Exercise candidate) {
        Exercise exercise = dm.getEntityManager().find(Exercise.class, candidate.getId());
        StudentLog log = exercise.getStudentLog();
        super.deleteExercise(exercise);
        dm.deleteNoCommit(exercise);
        dm.updateNoCommit(log);
    }
}
