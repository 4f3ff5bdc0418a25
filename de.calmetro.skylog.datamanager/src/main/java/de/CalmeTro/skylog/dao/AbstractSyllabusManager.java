/*
 * Manages syllabuses, their exercise templates and the exercises in student logs. It covers name
 * lookup, admissibility checks that gather errors into a MessageCollector, deletions,
 * property-change event names and bulk import. During import, importNewSyllabuses routes each
 * incoming syllabus either to registerNewSyllabus, which registers it as new or replaces an
 * existing one, or to mergeSyllabus. mergeSyllabus relies on mergeSyllabusAttributes,
 * mergeSyllabusRatings and mergeExercises with mergeExercise. Every import path tallies its
 * outcome in one shared ImportCounters and reports into the caller's MessageCollector. Duplicate
 * detection always goes through queryByName, a linear scan of getSyllabuses.
 */
package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractSyllabusManager extends AbstractEntityManager<Syllabus> implements ISyllabusManager {
    
    protected AbstractSyllabusManager() { }

    protected AbstractSyllabusManager(IErrorHandlerService ihs) {
        super(ihs);
    }

    /**
     * Compares names exactly with equals, so the match is case-sensitive, and returns the first
     * syllabus the set's iterator yields with that name. A null name or no match gives null.
     */
    public Syllabus queryByName(String name) {
        if (name == null) return null;
        Set<Syllabus> syllabuses = getSyllabuses();
        Iterator<Syllabus> it = syllabuses.iterator();
        while (it.hasNext()) {
            Syllabus s = it.next();
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }
    
    /**
     * Throws before any check when the candidate's syllabus or exercise ID is null, since
     * hasUniqueId calls equals on the ID. The syllabus test is by object identity, not equals, so
     * an equal but distinct Syllabus object still reports wrongSyllabus.
     */
    public MessageCollector checkAdmissibility(Syllabus syllabus, ExerciseTemplate candidate) {
        if (candidate.getSyllabus() == null || candidate.getExerciseId() == null) {
            throw new IllegalArgumentException("candidate's syllabus and exercise ID must not be null");
        }
        MessageCollector checkResults = new MessageCollector();

        if (candidate.getSyllabus() != syllabus) {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate("Wizard.Error.ExerciseTemplate.wrongSyllabus", new Object[] { candidate.getExerciseId() }));
        }

        if (!hasUniqueId(syllabus, candidate)) {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate("Wizard.Error.ExerciseTemplate.idNotUnique", new Object[] { candidate.getExerciseId() }));
        }
        
        checkLength(candidate, checkResults);
        return checkResults;
    }

    /**
     * Both missing links are checked independently, so an exercise lacking a student log and a
     * template gets two errors in one collector.
     */
    public MessageCollector checkAdmissibility(Exercise candidate) {
        MessageCollector checkResults = new MessageCollector();
        if (candidate.getStudentLog() == null) {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate("Wizard.Error.Exercise.noStudentLog", new Object[] { candidate } ));
        }
        if (candidate.getTemplate() == null) {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate("Wizard.Error.Exercise.noTemplate", new Object[] { candidate } ));
        }
        return checkResults;
    }
    
    /**
     * Assumes the exercise is attached to a student log; with a null log this throws a
     * NullPointerException, which checkAdmissibility(Exercise) would have reported as an error.
     */
    public void deleteExercise(Exercise candidate) {
        StudentLog log = candidate.getStudentLog();
        log.removeExercise(candidate);
    }
    
    /**
     * Skips the candidate itself by identity, so a template already stored in the syllabus does
     * not clash with itself. Example: for a syllabus holding "E1" and "E2", a new template "E2"
     * returns false, while the stored "E2" returns true.
     */
    private boolean hasUniqueId(Syllabus syllabus, ExerciseTemplate candidate) {
        String id = candidate.getExerciseId();
        boolean answer = true;
        for (ExerciseTemplate et: syllabus.getExercises()) {
            if (candidate != et) {
                if (id.equals(et.getExerciseId())) {
                    answer = false;
                    break;
                }
            }
        }
        return answer;
    }

    /**
     * Limits are 15 characters for the exercise ID, 15 for the reference and 255 for the
     * objective, each reported under its own message key.
     */
    protected void checkLength(ExerciseTemplate candidate, MessageCollector checkResults) {
        checkLength(candidate, candidate.getExerciseId(), 15, checkResults, "Wizard.Error.ExerciseTemplate.notAdmissible.idLength");
        checkLength(candidate, candidate.getReference(), 15, checkResults, "Wizard.Error.ExerciseTemplate.notAdmissible.referenceLength");
        checkLength(candidate, candidate.getObjective(), 255, checkResults, "Wizard.Error.ExerciseTemplate.notAdmissible.objectiveLength");
    }
    
    public MessageCollector checkAdmissibility(Syllabus candidate) {
        String name = candidate.getName();
        // The assert only runs with assertions enabled; otherwise a null name makes queryByName
        // return null, so no duplicate-name error is raised.
        assert(name != null);
        // Any syllabus already found under this name makes the candidate inadmissible.
        Syllabus s = queryByName(name);
        MessageCollector checkResults = new MessageCollector();
        if (s != null) {
            checkResults.addError(candidate, Nls.instance.getFormattedTemplate("Wizard.Error.Syllabus.notAdmissible", new Object[] { name } ));
        }
        // Each template is checked against this candidate syllabus, so templates pointing at
        // another Syllabus object report wrongSyllabus.
        for (ExerciseTemplate e: candidate.getExercises()) {
            checkResults.addAll(checkAdmissibility(candidate, e));
        }
        checkLength(candidate, checkResults);
        return checkResults;
    }
    
    /**
     * Both the syllabus name and its reference are limited to 31 characters.
     */
    protected void checkLength(Syllabus candidate, MessageCollector checkResults) {
        checkLength(candidate, candidate.getName(), 31, checkResults, "Wizard.Error.Syllabus.notAdmissible.nameLength");
        checkLength(candidate, candidate.getReference(), 31, checkResults, "Wizard.Error.Syllabus.notAdmissible.referenceLength");
    }

    
    @Override
    public String getPropertyNewInstance() {
        return getPropertyChange(super.getPropertyNewInstance(), Syllabus.class);
    }

    @Override
    public String getPropertyUpdatedInstance() {
        return getPropertyChange(super.getPropertyUpdatedInstance(), Syllabus.class);
    }

    @Override
    public String getPropertyDeletedInstance() {
        return getPropertyChange(super.getPropertyDeletedInstance(), Syllabus.class);
    }

    /**
     * Calls super on purpose, because this.getPropertyNewInstance() is overridden to tie the name
     * to Syllabus.class. Going to the base name lets the same event kinds be tied to
     * ExerciseTemplate and Exercise.
     */
    public String getPropertyNewExerciseTemplateInstance() {
        return getPropertyChange(super.getPropertyNewInstance(), ExerciseTemplate.class);
    }


    public String getPropertyDeletedExerciseTemplateInstance() {
        return getPropertyChange(super.getPropertyDeletedInstance(), ExerciseTemplate.class);
    }

    public String getPropertyUpdatedExerciseTemplateInstance() {
        return getPropertyChange(super.getPropertyUpdatedInstance(), ExerciseTemplate.class);
    }

    public String getPropertyNewExerciseInstance() {
        return getPropertyChange(super.getPropertyNewInstance(), Exercise.class);
    }

    public String getPropertyDeletedExerciseInstance() {
        return getPropertyChange(super.getPropertyDeletedInstance(), Exercise.class);
    }

    public String getPropertyUpdatedExerciseInstance() {
        return getPropertyChange(super.getPropertyUpdatedInstance(), Exercise.class);
    }


    /**
     * Requires the template to be attached to a syllabus; a null syllabus throws a
     * NullPointerException here.
     */
    public void deleteExerciseTemplate(ExerciseTemplate tmpl) {
        Syllabus s = tmpl.getSyllabus();
        s.removeExercise(tmpl);
    }

    protected void fireEventsAfterDeletedExerciseTemplate(ExerciseTemplate tmpl) {
        // Fires with a null old value and the deleted template as the new value.
        firePropertyChange(getPropertyDeletedExerciseTemplateInstance(), null, tmpl);
    }

    public void fireEventsAfterDeletedExercise(Exercise exercise) {
        firePropertyChange(getPropertyDeletedExerciseInstance(), null, exercise);
    }
    
    private void registerNewSyllabus(MessageCollector mc, ImportCounters c, boolean replace, Syllabus s) {
        MessageCollector checkResults = new MessageCollector();
        // A found syllabus is only the replacement target when replace is true; otherwise s is
        // registered as new even if the name exists.
        Syllabus reference = queryByName(s.getName());
        if (replace && reference != null) {
            update(s);
            // When s is itself the stored syllabus, updating it is enough. Otherwise the stored
            // syllabus keeps its identity and its templates are exchanged for those of s.
            if (reference != s) {
                // Replace the exercise templates
                List<ExerciseTemplate> newExercises = new ArrayList<ExerciseTemplate>(s.getExercises());
                // Iterates over a copy because deleteExerciseTemplate removes each template from
                // reference's own collection during the loop.
                for (ExerciseTemplate aTmpl: new ArrayList<ExerciseTemplate>(reference.getExercises())) {
                    deleteExerciseTemplate(aTmpl);
                }
                for (ExerciseTemplate aTmpl: newExercises) {
                    aTmpl.setSyllabus(reference);
                    // Each imported template is re-pointed to the stored syllabus before
                    // registration, so the identity test in checkAdmissibility sees the syllabus
                    // it will belong to.
                    MessageCollector tmplResults = registerNewInstance(reference, aTmpl);
                    // Each template's results are counted and collected on their own.
                    if (tmplResults.hasErrors()) c.erronous++;
                    mc.addAll(tmplResults);
                }
            }
        } else {
            // In this branch only registration errors can reach checkResults. In the replace
            // branch it stays empty, so the syllabus counts as replaced even when some of its
            // templates were counted as erronous.
            checkResults.addAll(registerNewInstance(s));
        }
        if (checkResults.hasErrors()) {
            mc.addAll(checkResults);
            c.erronous++;
        } else {
            if (replace) {
                mc.addRemark(s, Nls.instance.getFormattedTemplate("Warning.SyllabusesImportFile.replaced", new Object[] { s.getName() }));
                c.replaced++;
            } else {
                c.registered++;
            }
        }
    }

    private void mergeSyllabus(MessageCollector mc, ImportCounters c, Syllabus s, Syllabus org) {
        // The bitwise OR assignment runs all three merge steps even after one returns true, so
        // every field, rating and exercise is merged.
        boolean merge = mergeSyllabusAttributes(s, org);
        merge |= mergeSyllabusRatings(s, org);
        // merge exercises
        merge |= mergeExercises(mc, s, org);
        // Persist all exercise templates and the syllabus itself.
        for (ExerciseTemplate sExercise: s.getExercises()) {
            // Persists the templates and then the syllabus s, not org.
            update(sExercise);
        }
        update(s);
        // Counted as merged if any step reported true; otherwise counted as erronous with a
        // notMerged remark.
        if (merge) {
            c.merged++;
            mc.addRemark(org, Nls.instance.getFormattedTemplate("Warning.SyllabusesImportFile.merged", new Object[] { org.getName() }));
        } else {
            c.erronous++;
            mc.addRemark(org, Nls.instance.getFormattedTemplate("Warning.SyllabusesImportFile.notMerged", new Object[] { org.getName() }));
        }
    }


    /**
     * For each attribute, a non-null value in org overwrites s. It reports true only when org
     * lacks the value and s has one. Example: org reference null, s reference "X" gives s keeping
     * "X" and a true result.
     */
    private boolean mergeSyllabusAttributes(Syllabus s, Syllabus org) {
        boolean merge = false;
        if (org.getReference() != null) {
            s.setReference(org.getReference());
        } else {
            merge |= s.getReference() != null;
        }
        if (org.getAspiredLicence() != null) {
            s.setAspiredLicence(org.getAspiredLicence());
        } else {
            merge |= s.getAspiredLicence() != null; 
        }
        return merge;
    }

    /**
     * Returns true when s and org share at least one rating, either non-aircraft or aircraft
     * class. Afterwards every rating of org has been added to s.
     */
    private boolean mergeSyllabusRatings(Syllabus s, Syllabus org) {
        boolean merge = false;

        Set<RatingType> orgRatings = org.getAspiredNonAcRatings();
        for (RatingType r: s.getAspiredNonAcRatings()) {
            if (!orgRatings.contains(r)) {
                s.addAspiredRating(r);
            } else {
                merge = true;
            }
        }

        Set<AircraftClass> orgAcRatings = org.getAspiredAcRatings();
        for (AircraftClass acc: s.getAspiredAcRatings()) {
            if (!orgAcRatings.contains(acc)) {
                s.addAspiredRating(acc);
            } else {
                merge = true;
            }
        }
        // update(s) stores the ratings of s, so the ratings of org are added to s.
        for (RatingType r: orgRatings) {
            s.addAspiredRating(r);
        }
        for (AircraftClass acc: orgAcRatings) {
            s.addAspiredRating(acc);
        }

        return merge;
        
    }

    /**
     * The first pass merges each template of s that has a matching exercise ID in org. The second
     * pass moves unmatched templates into org, and each move sets the result to true.
     */
    private boolean mergeExercises(MessageCollector mc, Syllabus s, Syllabus org) {
        // merge exercises
        boolean merge = false;
        for (ExerciseTemplate e: s.getExercises()) {
            ExerciseTemplate orgE = org.getExercise(e.getExerciseId());
            if (orgE != null) {
                merge |= mergeExercise(mc, e, orgE);
            }
        }
        for (ExerciseTemplate e: s.getExercises()) {
            ExerciseTemplate orgE = org.getExercise(e.getExerciseId());
            if (orgE == null) {
                // This is a new exercise...
                e.setSyllabus(org);
                org.addExercise(e);
                merge = true;
            }
        }
        return merge;
    }

    /**
     * A template breaking the length limits is reported and not merged. Otherwise each non-empty
     * field of org, or each non-null hours value, overwrites e. The result is true only where
     * org's value is empty or null and e's is set.
     */
    private boolean mergeExercise(MessageCollector mc, ExerciseTemplate e, ExerciseTemplate org) {
        // merge the exercise
        boolean merge = false;
        MessageCollector mc2 = new MessageCollector();
        checkLength(e, mc2);
        if (mc2.hasErrors()) {
            mc.addAll(mc2);
            return false;
        }
        if (!StringUtils.isEmpty(org.getReference())) {
            e.setReference(org.getReference());
        } else {
            merge |= !StringUtils.isEmpty(e.getReference());
        }
        if (!StringUtils.isEmpty(org.getObjective())) {
            e.setObjective(org.getObjective());
        } else {
            merge |= !StringUtils.isEmpty(e.getObjective());
        }
        if (org.getDualHours() != null) {
            e.setDualHours(org.getDualHours());
        } else {
            merge |= e.getDualHours() != null;
        }
        if (org.getSoloHours() != null) {
            e.setSoloHours(org.getSoloHours());            
        } else {
            merge |= e.getSoloHours() != null;
        }

        return merge;
    }

    /**
     * {@inheritDoc}
     */
    public ImportCounters importNewSyllabuses(List<Syllabus> syllabuses, DuplicateOptions dupOption, 
                                              MessageCollector mc, IProgressMonitor monitor) {
        ImportCounters c = new ImportCounters();
        Iterator<Syllabus> sIterator = syllabuses.iterator();
        // Processes the syllabuses in list order, so an earlier registration can be found by
        // queryByName for a later duplicate in the same list.
        while (sIterator.hasNext()) {
            Syllabus s = sIterator.next();
            // KEEP registers every syllabus as new without any name lookup.
            if (dupOption == DuplicateOptions.KEEP) {
                registerNewSyllabus(mc, c, false, s);
            } else {
                Syllabus originalSyllabus = queryByName(s.getName());
                if (originalSyllabus == null) {
                    registerNewSyllabus(mc, c, false, s);
                } else {
                    // REPLACE overwrites the existing syllabus; any other option merges into it.
                    if (dupOption == DuplicateOptions.REPLACE) {
                        registerNewSyllabus(mc, c, true, s);
                    } else {
                        // Merge syllabus 's' with the original one
                        mergeSyllabus(mc, c, s, originalSyllabus);
                    }
                }
            }
            // Reports one unit of work per syllabus; a null monitor is allowed.
            if (monitor != null) {
                monitor.worked(1);
            }
        }
        return c;
    }
}
