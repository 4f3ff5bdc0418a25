package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.LessonInserter;
import de.CalmeTro.fly.fi.LessonMover;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is a skeleton class for an {@link IStudentLogManager}.
 */
public abstract class AbstractStudentLogManager extends
        AbstractEntityManager<StudentLog> implements IStudentLogManager {

    /**
     * Creates a new <code>AbstractStudentLogManager</code>.
     */
    protected AbstractStudentLogManager() {
    }

    /**
     * Creates a new <code>AbstractStudentLogManager</code>.
     * 
     * @param ihs
     *            error handler
     */
    protected AbstractStudentLogManager(final IErrorHandlerService ihs) {
        super(ihs);
    }

    /**
     * Query a student log instance by a student and the aspired licence and
     * ratings.
     * 
     * @param student
     *            person instance of student
     * @param aspiredLicence
     *            aspired licence
     * @param aspiredAcRatings
     *            set of aspired aircraft class ratings
     * @param aspiredNonAcRatings
     *            set of aspired non-class ratings
     * @return matching student log or <code>null</code> if there isn't any
     */
    @Override
    public StudentLog queryByStudent(final Person student,
            final LicenceTitle aspiredLicence,
            final Set<AircraftClass> aspiredAcRatings,
            final Set<RatingType> aspiredNonAcRatings) {
        // This returns the first log whose licence is the same reference and whose rating sets
        // match. A null result means no log fits.
        final Set<StudentLog> logs = queryByStudent(student);

        for (StudentLog l : logs) {
            // Licences are compared by identity, so this works only for instances such as enum
            // constants.
            if (l.getAspiredLicence() == aspiredLicence
                    && l.hasThisAspiredAcRatings(aspiredAcRatings)
                    && l.hasThisAspiredNonAcRatings(aspiredNonAcRatings)) {
                return l;
            }
        }
        return null;
    }

    /**
     * Query student log instances by a syllabus.
     * 
     * @param syllabus
     *            syllabus reference
     * @return set of student logs or an empty set if there aren't any
     */
    @Override
    public Set<StudentLog> queryBySyllabus(final Syllabus syllabus) {
        final Set<StudentLog> answer = new HashSet<StudentLog>();
        final Set<StudentLog> logs = getStudentLogs();

        for (StudentLog l : logs) {
            if (l.getSyllabuses().contains(syllabus)) {
                answer.add(l);
            }
        }

        return answer;
    }

    /**
     * Query student log instances by a flight instructor. Note that the query
     * returns a map of student logs containing lessons given by the
     * instructor, each mapped to these lessons.
     * 
     * @param fi
     *            person instance of flight instructor
     * @return map of student logs and lessons or an empty map if there aren't
     *         any
     */
    @Override
    public Map<StudentLog, Set<Lesson>> queryByFi(final Person fi) {
        final Map<StudentLog, Set<Lesson>> answer = new HashMap<StudentLog, Set<Lesson>>();

        final Set<StudentLog> logs = getStudentLogs();
        for (StudentLog log : logs) {
            for (Lesson lesson : log.getLessons()) {
                // The comparison is called on fi, so fi must not be null, while lessons with no
                // instructor are simply skipped.
                if (fi.equals(lesson.getInstructor())) {
                    // A lesson set is created only for a log that has at least one lesson by this
                    // instructor, so the map never holds empty sets.
                    if (!answer.containsKey(log)) {
                        answer.put(log, new HashSet<Lesson>());
                    }
                    answer.get(log).add(lesson);
                }
            }
        }

        return answer;
    }

    /**
     * Checks if some given lesson is admissible for addition to a student
     * log.
     * 
     * @param log
     *            student log to check for addition
     * @param candidate
     *            lesson to check for addition
     * @return check results
     */
    public MessageCollector checkAdmissibility(final StudentLog log,
            final Lesson candidate) {
        // Adding a lesson directly needs instructor, airborne time and solo time; missing values
        // throw instead of being reported in the results.
        if (candidate.getInstructor() == null
                || candidate.getTimeAirborne() == null
                || candidate.getSoloTime() == null) {
            throw new IllegalArgumentException(
                    "instructor, time airborne, and solo time must not be null");
        }

        final MessageCollector checkResults = new MessageCollector();

        // The date check only compares against the last lesson. Equal dates pass, and a log with
        // no lessons skips the check.
        final Lesson last = log.getLastLesson();
        if (last != null
                && candidate.getDateOfLesson().before(last.getDateOfLesson())) {
            checkResults
                    .addError(
                            candidate,
                            Nls.instance
                                    .getString("Wizard.Error.StudentLog.dateOfLessonNotConsistent"));
        }

        checkLength(candidate, checkResults);

        return checkResults;
    }

    /**
     * Checks if a {@link Lesson} instance wrapped inside a
     * {@link LessonInserter} is admissible.
     * 
     * @param inserter
     *            lesson inserter
     * @return check results
     */
    public MessageCollector checkAdmissibility(final LessonInserter inserter) {
        final Lesson candidate = inserter.getLesson();
        // The inserter path only asserts these fields, so with assertions off, null values are not
        // caught here and no date order is checked.
        assert candidate.getInstructor() != null;
        assert candidate.getTimeAirborne() != null;
        assert candidate.getSoloTime() != null;

        final MessageCollector checkResults = new MessageCollector();
        checkLength(candidate, checkResults);
        return checkResults;
    }

    /**
     * Inserts a new lesson by means of a lesson inserter.
     * 
     * @param inserter
     *            lesson inserter
     * @return check results
     * 
     * @throws IllegalStateException
     *             if insert fails
     */
    @Override
    public MessageCollector insertNewInstance(final LessonInserter inserter) {
        final MessageCollector checkResults = checkAdmissibility(inserter);
        if (checkResults.hasErrors()) {
            return checkResults;
        }
        // Admissibility errors are returned to the caller, but a failed insert after the checks
        // pass is thrown as an exception.
        if (!inserter.insert()) {
            throw new IllegalStateException("Insert failed");
        }
        return checkResults;
    }

    /**
     * Checks if the content of a member of type <code>String</code> of a
     * lesson entity is admissible.
     * 
     * @param candidate
     *            lesson to check
     * @param checkResults
     *            check results
     */
    protected void checkLength(final Lesson candidate,
            final MessageCollector checkResults) {
        final String bundleKey = "Wizard.Error.Lesson.notAdmissible.remarksLength";
        // Remarks are limited to 255 characters.
        checkLength(candidate, candidate.getRemark(), 255, checkResults,
                bundleKey);
    }

    /**
     * Checks if some given student log is admissible inside the collection of
     * student log instances.
     * 
     * @param candidate
     *            student log to check for addition
     * @return check results
     */
    @Override
    public MessageCollector checkAdmissibility(final StudentLog candidate) {
        final Person student = candidate.getStudent();
        assert student != null;

        final Set<StudentLog> logs = queryByStudent(student);
        boolean overlap = false;
        // Every log of the student is compared, and a single overlap is enough to mark the
        // candidate as not admissible.
        for (StudentLog l : logs) {
            if (candidate.isOverlapping(l)) {
                overlap = true;
            }
        }

        final MessageCollector checkResults = new MessageCollector();
        if (overlap) {
            checkResults
                    .addError(
                            candidate,
                            Nls.instance.getFormattedTemplate(
                                    "Wizard.Error.StudentLog.notAdmissible",
                                    new Object[] { student }));
        }
        return checkResults;
    }

    /**
     * Gets the property change to use when a new instance of some class is
     * inserted.
     * 
     * @return property name of new instance
     */
    @Override
    public String getPropertyNewInstance() {
        return getPropertyChange(super.getPropertyNewInstance(),
                StudentLog.class);
    }

    /**
     * Gets the property change to use when some instance of some class is
     * updated.
     * 
     * @return property name of updated instance
     */
    @Override
    public String getPropertyUpdatedInstance() {
        return getPropertyChange(super.getPropertyUpdatedInstance(),
                StudentLog.class);
    }

    /**
     * Gets the property change to use when some instance of some class is
     * deleted.
     * 
     * @return property name of deleted instance
     */
    @Override
    public String getPropertyDeletedInstance() {
        return getPropertyChange(super.getPropertyDeletedInstance(),
                StudentLog.class);
    }

    /**
     * Gets the property change to use when a new lesson instance is inserted.
     * 
     * @return property name of new lesson instance
     */
    public String getPropertyNewLessonInstance() {
        // Lesson events build their property names from this manager's base names with the Lesson
        // class in place of StudentLog.
        return getPropertyChange(super.getPropertyNewInstance(), Lesson.class);
    }

    /**
     * Gets the property change to use when some lesson is deleted.
     * 
     * @return property name of deleted lesson instance
     */
    public String getPropertyDeletedLessonInstance() {
        return getPropertyChange(super.getPropertyDeletedInstance(),
                Lesson.class);
    }

    /**
     * Gets the property change to use when some lesson is updated.
     * 
     * @return property name of updated lesson instance
     */
    public String getPropertyUpdatedLessonInstance() {
        return getPropertyChange(super.getPropertyUpdatedInstance(),
                Lesson.class);
    }

    /**
     * Deletes a lesson. Note that a lesson does not exist without being in a
     * student log instance, so this should work for sure.
     * 
     * @param lesson
     *            flight instructor's lesson entry
     */
    @Override
    public void deleteLesson(final Lesson lesson) {
        // The lesson's log must be set, since a lesson is removed through its own log. This fires
        // no event by itself; fireEventsAfterDeletedLesson does that.
        final StudentLog log = lesson.getLog();
        log.removeLesson(lesson);
    }

    /**
     * Raises some events which has to be raised after some lesson is deleted.
     * 
     * @param lesson
     *            flight instructor's lesson entry
     */
    protected void fireEventsAfterDeletedLesson(final Lesson lesson) {
        firePropertyChange(getPropertyDeletedLessonInstance(), null, lesson);
    }

    /**
     * Checks if some given student log can be deleted from the collection of
     * student log instances.
     * 
     * @param candidate
     *            student log to delete
     * @return empty message collector, because some log can be always deleted
     */
    @Override
    public MessageCollector canDelete(final StudentLog candidate) {
        return new MessageCollector();
    }

    /**
     * Register a new student log instance.
     * 
     * @param mc
     *            collector for warnings and error
     * @param c
     *            numbers of logs in several states
     * @param replace
     *            if <code>true</code> and an equal student log already
     *            exists, the lessons of the existing log are replaced by the
     *            lessons of the new one
     * @param l
     *            student log to register
     */
    private void registerNewStudentLog(final MessageCollector mc,
            final ImportCounters c, final boolean replace, final StudentLog l) {
        MessageCollector checkResults = new MessageCollector();

        final LicenceTitle title = l.getAspiredLicence();
        final Set<AircraftClass> accs = l.getAspiredAcRatings();
        final Set<RatingType> rts = l.getAspiredNonClassRatings();
        final StudentLog reference = queryByStudent(l.getStudent(), title,
                accs, rts);

        // Replacement happens only when a matching log exists. Otherwise the log is registered as
        // new, even when the replace flag is set.
        if (replace && reference != null) {
            update(l);

            // When the match is the same object, its lessons are left as they are and only the
            // update is applied.
            if (reference != l) {
                // Both lesson lists are copied before any change, because deleteLesson and
                // registering change the live lists during iteration.
                final ArrayList<Lesson> newLessons = new ArrayList<Lesson>(
                        l.getLessons());
                final ArrayList<Lesson> oldLessons = new ArrayList<Lesson>(
                        reference.getLessons());
                for (Lesson aLesson : oldLessons) {
                    deleteLesson(aLesson);
                }

                for (Lesson aLesson : newLessons) {
                    aLesson.setLog(reference);
                    final MessageCollector lessonResults = registerNewInstance(
                            reference, aLesson);
                    // Each lesson's results are counted and collected on their own, so every
                    // lesson is counted and reported once.
                    if (lessonResults.hasErrors()) {
                        c.erronous++;
                    }
                    mc.addAll(lessonResults);
                }
            }
        } else {
            checkResults.addAll(registerNewInstance(l));
        }

        if (checkResults.hasErrors()) {
            mc.addAll(checkResults);
            c.erronous++;
        } else if (replace) {
            mc.addRemark(
                    l,
                    Nls.instance
                            .getFormattedTemplate(
                                    "Warning.StudentLogsImportFile.replaced",
                                    new Object[] { l.getStudent().getFullName() }));
            c.replaced++;
        } else {
            c.registered++;
        }
    }

    /**
     * Merge some new student log into a corresponding student log in the
     * container.
     * 
     * @param mc
     *            collector for warnings and error
     * @param c
     *            numbers of logs in several states
     * @param l
     *            student log to register
     * @param org
     *            an original student log in the container
     */
    private void mergeStudentLog(final MessageCollector mc,
            final ImportCounters c, final StudentLog l, final StudentLog org) {
        // Each merge step runs even when an earlier one already returned true, because the
        // compound assignment evaluates every call; all parts of the log are merged, not just the
        // first that changes.
        boolean merge = mergeStudentLogAttributes(l, org);
        merge |= mergeStudentLogRatings(l, org);
        merge |= mergeStudentLogRadioTelephonePrivilege(l, org);
        merge |= mergeStudentLogLessons(mc, l, org);
        merge |= mergeStudentLogSyllabuses(l, org);

        final Iterator<Lesson> lIterator = l.getLessons().iterator();
        while (lIterator.hasNext()) {
            final Lesson lLesson = lIterator.next();
            update(lLesson);
        }
        update(l);

        // A merge in which no part reports a change is counted as erroneous and reported as not
        // merged, not as an unchanged success.
        if (merge) {
            c.merged++;
            mc.addRemark(
                    org,
                    Nls.instance
                            .getFormattedTemplate(
                                    "Warning.StudentLogsImportFile.merged",
                                    new Object[] { org.getStudent()
                                            .getFullName() }));
        } else {
            c.erronous++;
            mc.addRemark(
                    org,
                    Nls.instance
                            .getFormattedTemplate(
                                    "Warning.StudentLogsImportFile.notMerged",
                                    new Object[] { org.getStudent()
                                            .getFullName() }));
        }
    }

    /**
     * Merges attributes of student log from a new student log into a
     * corresponding student log in the container.
     * 
     * @param l
     *            student log to register
     * @param org
     *            an original student log in the container
     * @return <code>true</code> if merge, else <code>false</code>
     */
    private boolean mergeStudentLogAttributes(final StudentLog l,
            final StudentLog org) {
        boolean merge = false;

        // The pattern for every attribute: a value already held by the original wins and
        // overwrites the new log's value. Only when the original has none does a value in the new
        // log count as merged content.
        if (org.getDateOfTheoreticalExam() != null) {
            l.setDateOfTheoreticalExam(org.getDateOfTheoreticalExam());
        } else {
            merge |= l.getDateOfTheoreticalExam() != null;
        }

        if (org.getTrainingStart() != null) {
            l.setTrainingStart(org.getTrainingStart());
        } else {
            merge |= l.getTrainingStart() != null;
        }

        if (org.getTrainingCompletedDate() != null) {
            l.setTrainingCompletedDate(org.getTrainingCompletedDate());
        } else {
            merge |= l.getTrainingCompletedDate() != null;
        }

        if (org.getAspiredLicence() != null) {
            l.setAspiredLicence(org.getAspiredLicence());
        } else {
            merge |= l.getAspiredLicence() != null;
        }

        return merge;
    }

    /**
     * Merge aircraft class and non-class ratings.
     * 
     * @param l
     *            student log to register
     * @param org
     *            an original student log in the container
     * @return <code>true</code> if merge, else <code>false</code>
     */
    private boolean mergeStudentLogRatings(final StudentLog l,
            final StudentLog org) {
        boolean merge = false;

        final Set<RatingType> orgRatings = org.getAspiredNonClassRatings();
        final Iterator<RatingType> rIterator = l.getAspiredNonClassRatings()
                .iterator();
        while (rIterator.hasNext()) {
            final RatingType r = rIterator.next();
            // A rating is passed to addAspiredRating only when the original lacks it, and a rating
            // both logs share sets the merge flag. Because ratings are added to the same log being
            // iterated, this relies on the add not altering the set in a way that breaks the
            // iterator.
            if (!orgRatings.contains(r)) {
                l.addAspiredRating(r);
            } else {
                merge = true;
            }
        }

        final Set<AircraftClass> orgAcRatings = org.getAspiredClassRatings();
        final Iterator<AircraftClass> aIterator = l.getAspiredClassRatings()
                .iterator();
        while (aIterator.hasNext()) {
            final AircraftClass acc = aIterator.next();
            if (!orgAcRatings.contains(acc)) {
                l.addAspiredRating(acc);
            } else {
                merge = true;
            }
        }

        return merge;
    }

    /**
     * Merge syllabuses which are associated to some student log.
     * 
     * @param l
     *            student log to register
     * @param org
     *            an original student log in the container
     * @return <code>true</code> if merge, else <code>false</code>
     */
    private boolean mergeStudentLogSyllabuses(final StudentLog l,
            final StudentLog org) {
        boolean merge = false;

        final Set<Syllabus> orgSyllabuses = org.getAssociatedSyllabuses();
        final Iterator<Syllabus> sIterator = l.getAssociatedSyllabuses()
                .iterator();
        while (sIterator.hasNext()) {
            final Syllabus s = sIterator.next();
            if (!orgSyllabuses.contains(s)) {
                merge = true;
            }
        }
        // update(l) stores l's syllabuses, so the original's syllabuses are added to l.
        for (Syllabus s : orgSyllabuses) {
            l.addSyllabus(s);
        }

        return merge;
    }

    /**
     * Merges the radio telephone and navigation privilege of a new student
     * log into a corresponding student log in the container.
     * 
     * @param l
     *            student log to register
     * @param org
     *            an original student log in the container
     * @return <code>true</code> if merge, else <code>false</code>
     */
    private boolean mergeStudentLogRadioTelephonePrivilege(final StudentLog l,
            final StudentLog org) {
        boolean merge = false;

        if (org.getRadioPrivilege() != null) {
            if (l.getRadioPrivilege() != null) {
                final RadioTelephoneAndNavigationPrivilege orgPriv = org
                        .getRadioPrivilege();
                final RadioTelephoneAndNavigationPrivilege lPriv = l
                        .getRadioPrivilege();

                // The original's date of issue wins; a date only the new privilege carries counts
                // as a merge.
                if (orgPriv.getDateOfIssue() != null) {
                    lPriv.setDateOfIssue(orgPriv.getDateOfIssue());
                } else {
                    merge |= lPriv.getDateOfIssue() != null;
                }

                final Set<Locale> orgLangs = orgPriv.getLanguages();
                final Set<Locale> lLangs = lPriv.getLanguages();
                final Iterator<Locale> allLangs1 = lLangs.iterator();
                // Any language the new privilege has that the original lacks marks the privilege
                // as merged.
                while (allLangs1.hasNext()) {
                    if (!orgLangs.contains(allLangs1.next())) {
                        merge = true;
                    }
                }

                final Iterator<Locale> allLangs2 = orgLangs.iterator();
                while (allLangs2.hasNext()) {
                    final Locale orgLang = allLangs2.next();
                    if (!lLangs.contains(orgLang)) {
                        // Languages are passed to addLanguage by display language name, so the
                        // result depends on how that name is turned back into a locale.
                        lPriv.addLanguage(orgLang.getDisplayLanguage());
                    }
                }
            } else {
                // When only the original has a privilege, the new log takes over the original's
                // privilege object itself, not a copy of it.
                l.setRadioPrivilege(org.getRadioPrivilege());
                merge = true;
            }
        } else {
            merge |= l.getRadioPrivilege() != null;
        }

        return merge;
    }

    /**
     * Merges flight instructor's lessons from a new student log into a
     * corresponding student log in the container.
     * 
     * @param mc
     *            collector for warnings and error
     * @param l
     *            student log to register
     * @param org
     *            an original student log in the container
     * @return <code>true</code> if merge, else <code>false</code>
     */
    private boolean mergeStudentLogLessons(final MessageCollector mc,
            final StudentLog l, final StudentLog org) {
        boolean merge = false;

        final List<Lesson> lLessons = l.getLessons();
        Iterator<Lesson> lLessonsIt = lLessons.iterator();
        final List<Lesson> orgLessons = org.getLessons();
        Iterator<Lesson> orgLessonsIt = orgLessons.iterator();

        Lesson lLesson, orgLesson;
        while (orgLessonsIt.hasNext() && lLessonsIt.hasNext()) {
            lLesson = lLessonsIt.next();
            orgLesson = orgLessonsIt.next();

            // Both lesson lists are walked in step by lesson count, which assumes each list is
            // sorted ascending by count; the inner loops skip forward on whichever side is behind
            // until the counts meet or a list runs out.
            while (lLessonsIt.hasNext() && lLesson.getCount() < orgLesson.getCount()) {
                lLesson = lLessonsIt.next();
            }
            while (orgLessonsIt.hasNext() && lLesson.getCount() > orgLesson.getCount()) {
                orgLesson = orgLessonsIt.next();
            }

            // Only lessons with equal counts are merged; a lesson whose count has no partner on
            // the other side is passed over here and is not merged.
            if (lLesson.getCount() == orgLesson.getCount()) {
                merge |= mergeStudentLogLesson(mc, lLesson, orgLesson);
            }
        }

        // Lessons beyond the original's length are appended to the original. This reads lessons by
        // position 1..size through getLesson, so the extra lessons are taken from the tail of the
        // new log, e.g. 5 new against 3 old appends new lessons 4 and 5.
        if (lLessons.size() > orgLessons.size()) {
            for (int i = orgLessons.size() + 1; i <= lLessons.size(); i++) {
                lLesson = l.getLesson(i);
                // The log reference is moved to the original before adding, so the appended lesson
                // points at the log that now holds it.
                lLesson.setLog(org);
                org.addLesson(lLesson);
            }
            merge = true;
        }

        return merge;
    }

    /**
     * Merges a flight instructor's lesson from a new student log into a
     * corresponding lesson in the container.
     * 
     * @param mc
     *            collector for warnings and error
     * @param l
     *            lesson to register
     * @param org
     *            an original lesson in the container
     * @return <code>true</code> if merge, else <code>false</code>
     */
    private boolean mergeStudentLogLesson(final MessageCollector mc,
            final Lesson l, final Lesson org) {
        boolean merge = false;

        final MessageCollector mc2 = new MessageCollector();
        // A lesson whose remark is too long is reported and contributes no merge. None of its
        // fields are taken from the original.
        checkLength(l, mc2);
        if (mc2.hasErrors()) {
            mc.addAll(mc2);
            // faulty
            merge = false;
        } else {
            if (!StringUtils.isEmpty(org.getRemark())) {
                l.setRemark(org.getRemark());
            } else {
                merge |= !StringUtils.isEmpty(l.getRemark());
            }

            if (isTimeNotEmpty(org.getFlightTime())) {
                l.setFlightTime(org.getFlightTime());
            } else {
                merge |= isTimeNotEmpty(l.getFlightTime());
            }

            if (isTimeNotEmpty(org.getSoloTime())) {
                l.setSoloTime(org.getSoloTime());
            } else {
                merge |= isTimeNotEmpty(l.getSoloTime());
            }

            // Any trained rating on the new lesson that the original lacks marks a merge. The
            // original's ratings are then added to the new lesson so that the new lesson holds
            // both sets.
            for (RatingTypeMapper rtm : l.getTrainedRatings()) {
                merge |= !org.containsTraining(rtm);
            }
            for (RatingTypeMapper rtm : org.getTrainedRatings()) {
                if (!l.containsTraining(rtm)) {
                    l.addTrainedRating(rtm);
                }
            }
        }

        return merge;
    }

    /**
     * Checks if some given time object is not <code>null</code> and not
     * <code>T0</code>.
     * 
     * @param t
     *            some time
     * @return <code>true</code> if the time is neither <code>null</code> nor
     *         <code>T0</code>
     */
    private boolean isTimeNotEmpty(final Time t) {
        // Zero time counts as empty, like null, so an original holding T0 does not override the
        // new lesson's time.
        return (t != null && !Time.T0.equals(t));
    }

    /**
     * Imports several student logs into the container. If some student log
     * already exists and has belonging flight instructor's lessons, results are
     * inconsistencies in such student logs. So you have to decide, how to deal
     * with duplications of student logs. Remarks, warnings, and errors
     * relevant for several needs are collected in a message collector.
     * 
     * @param logs
     *            student logs to import
     * @param dupOption
     *            option how to deal with duplications
     * @param mc
     *            message collector
     * @param monitor
     *            the monitor which is supposed to be used as progress monitor
     * @return counters for particular ways of importing entries
     */
    @Override
    public ImportCounters importNewStudentLogs(final List<StudentLog> logs,
            final DuplicateOptions dupOption, final MessageCollector mc,
            final IProgressMonitor monitor) {
        final ImportCounters c = new ImportCounters();

        final Iterator<StudentLog> lIterator = logs.iterator();
        while (lIterator.hasNext()) {
            final StudentLog l = lIterator.next();

            // KEEP registers every log without looking for duplicates. Other options look up a log
            // with the same student, licence and ratings; without a match the log is registered,
            // REPLACE replaces the match, and any other option merges into it.
            if (dupOption == DuplicateOptions.KEEP) {
                registerNewStudentLog(mc, c, false, l);
            } else {
                final LicenceTitle title = l.getAspiredLicence();
                final Set<AircraftClass> accs = l.getAspiredAcRatings();
                final Set<RatingType> rts = l.getAspiredNonClassRatings();
                final StudentLog originalLog = queryByStudent(l.getStudent(),
                        title, accs, rts);

                if (originalLog == null) {
                    registerNewStudentLog(mc, c, false, l);
                } else if (dupOption == DuplicateOptions.REPLACE) {
                    registerNewStudentLog(mc, c, true, l);
                } else {
                    mergeStudentLog(mc, c, l, originalLog);
                }
            }

            // The monitor is optional and advances by one unit for each log handled.
            if (monitor != null) {
                monitor.worked(1);
            }
        }

        return c;
    }

    /**
     * Moves several lesson entries from some student log to another for some
     * single aircraft class rating.
     * 
     * @param mover
     *            lesson mover
     * @return success or not
     */
    @Override
    public boolean moveLessons(final LessonMover mover) {
        // Nothing is moved here; this only fires update events for the lessons and both logs and
        // always reports success, so the actual move must already have been done by the mover.
        for (Lesson l : mover.getLessons()) {
            this.firePropertyChange(getPropertyUpdatedLessonInstance(), null, l);
        }

        this.firePropertyChange(getPropertyUpdatedInstance(), null,
                mover.getFrom());
        this.firePropertyChange(getPropertyUpdatedInstance(), null,
                mover.getTo());

        return true;
    }

}
