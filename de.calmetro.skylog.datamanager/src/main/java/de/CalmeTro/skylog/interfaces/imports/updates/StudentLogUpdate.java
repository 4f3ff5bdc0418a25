package de.CalmeTro.skylog.interfaces.imports.updates;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents an update action for a {@link StudentLog}.
 * <p>
 * This addressed {@link StudentLog} is identified by the
 * <ul>
 * <li>student's name</li>
 * <li>all aspired rating names</li>
 * <li>aspired licence title</li>
 * </ul>
 * <p>
 * The update consist of any number of <tt>LessonUpdate</tt> objects.
 *
 */
public class StudentLogUpdate implements IUpdate {

    private final String studentFullName;

    private final String aspiredRatingNames;

    private final String aspiredLicenceTitle;

    private StudentLog log;

    /**
     * List of all {@link StudentLog} objects in the current database which could be a match for
     * this update.
     */
    private final List<StudentLog> matchingCandidates;

    /**
     * Indicates whether {@link #log} is the unique match to the {@link StudentLogUpdate} at hand.
     */
    private boolean matchIsUnique;

    /**
     * Indicates whether the first entry of the {@link #matchingCandidates} list has been found
     * as the unique match.
     */
    private boolean firstCandidateIsUniqueMatch = false;

    private final List<LessonUpdate> lessonUpdates;

    public StudentLogUpdate(String student, String ratings, String licence) {
        this.studentFullName = student;
        this.aspiredRatingNames = ratings;
        this.aspiredLicenceTitle = licence;
        this.matchingCandidates = new ArrayList<>();
        this.lessonUpdates = new ArrayList<>();
    }

    /**
     * The given log is taken as the unique match. firstCandidateIsUniqueMatch stays false until a
     * search runs, so setStudentLog with another log before any search clears uniqueness.
     */
    public StudentLogUpdate(StudentLog slog) {
        this.log = slog;
        matchIsUnique = true;
        this.studentFullName = slog.getStudent().getFullName();
        this.aspiredRatingNames = slog.getAspiredRatingsString();
        this.aspiredLicenceTitle = slog.getAspiredLicence().getTitle();
        // Wrapped in a mutable list because clearMatches later clears matchingCandidates.
        this.matchingCandidates = new ArrayList<>(List.of(slog));
        this.lessonUpdates = new ArrayList<>();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(studentFullName).append(", ")
                .append(aspiredRatingNames).append(", ")
                .append(aspiredLicenceTitle).append(", ")
                .append("lesson updates: ").append(lessonUpdates.size());
        return b.toString();
    }

    public void addLessonUpdate(LessonUpdate u) {
        lessonUpdates.add(u);
    }
    public List<LessonUpdate> getLessonUpdates() {
        return Collections.unmodifiableList(lessonUpdates);
    }

    @Override
    public List<IUpdateChild> getChildren() {
        List<IUpdateChild> answer =
                new ArrayList<>(lessonUpdates.size());
        for (LessonUpdate l : lessonUpdates) {
            answer.add(l);
        }
        return answer;
    }

    @Override
    public String getMajorIdentifyingAttribut() {
        return studentFullName;
    }

    @Override
    public String getMinorIdentifyingAttribut() {
        return aspiredRatingNames;
    }

    @Override
    public String getAdditionalDetails() {
        return aspiredLicenceTitle;
    }

    @Override
    public Class<?> getUpdateType() {
        return StudentLogUpdate.class;
    }

    public StudentLog getLog() {
        return log;
    }

    public List<StudentLog> getMatchCandidates() {
        return Collections.unmodifiableList(matchingCandidates);
    }

    @Override
    public boolean isMatchIsUnique() {
        return matchIsUnique;
    }

    @Override
    public boolean hasMatch() {
        if (log != null) {
            return true;
        }
        return false;
    }

    public boolean hasEveryChildrenMatch() {
        for (LessonUpdate u : lessonUpdates) {
            if (!(u.hasMatch() && u.hasEveryChildrenMatch())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void searchMatchingObjects(IDataManager dataManager) {
        // Resets all earlier results, so a repeated search never piles up candidates from a
        // previous run.
        clearMatches();
        searchMatchingStudentLog(dataManager);
        searchMatchingLessonsAndExercises();
    }

    private void searchMatchingLessonsAndExercises() {
        if (log == null) {
            return;
        }
        for (LessonUpdate update : lessonUpdates) {
            update.searchMatchingObjects(log);
        }
    }

    private void searchMatchingStudentLog(IDataManager dm) {
        Set<Person> studentCandidates = searchMatchingStudent(dm);
        // ... for each student candidate search a matching student log
        for (Person p : studentCandidates) {
            StudentLog l = searchStudentLog(dm.getStudentLogManager(), p);
            if (l != null) {
                matchingCandidates.add(l);
            }
        }
        // With several candidates the first one is still chosen as log, but it is flagged as not
        // unique so the caller can pick another through setStudentLog.
        int n = matchingCandidates.size();
        matchIsUnique = (n == 1);
        firstCandidateIsUniqueMatch = matchIsUnique;
        if (n >= 1) {
            log = matchingCandidates.get(0);
        } else {
            log = null;
        }
    }

    /**
     * The name is tried split on spaces and on commas, with and without a following space. The set
     * merges persons found by more than one split.
     */
    private Set<Person> searchMatchingStudent(IDataManager dm) {
        Set<Person> persons = new HashSet<>();
        persons.addAll( searchMatchingStudent(dm, studentFullName.split(" ")) );
        persons.addAll( searchMatchingStudent(dm, studentFullName.split(",")) );
        persons.addAll( searchMatchingStudent(dm, studentFullName.split(", ")) );
        return persons;
    }

    /**
     * Two parts are tried in both "last, first" orders. Three parts are tried as "c, a b" and as
     * "a, c b". Names with more parts rely only on the per-part lookup below.
     */
    private Set<Person> searchMatchingStudent(IDataManager dm, String[] nameParts) {
        IPersonManager pm = dm.getPersonManager();

        Set<Person> persons = new HashSet<>();

        if (nameParts.length == 0) {
            return persons;
        }

        if (nameParts.length == 1) {
            Person p = pm.queryByFullName(nameParts[0]);
            if (p != null) {
                persons.add(p);
            }
        } else if (nameParts.length == 2) {
            StringBuilder b = new StringBuilder();
            b.append(nameParts[1]).append(", ").append(nameParts[0]);
            Person p = pm.queryByFullName(b.toString());
            if (p != null) {
                persons.add(p);
            }
            b.delete(0, b.length());
            b.append(nameParts[0]).append(", ").append(nameParts[1]);
            p = pm.queryByFullName(b.toString());
            if (p != null) {
                persons.add(p);
            }
        } else if (nameParts.length == 3) {
            StringBuilder b = new StringBuilder();
            b.append(nameParts[2]).append(", ").append(nameParts[0]).append(' ').append(nameParts[1]);
            Person p = pm.queryByFullName(b.toString());
            if (p != null) {
                persons.add(p);
            }
            b.delete(0, b.length());
            b.append(nameParts[0]).append(", ").append(nameParts[2]).append(' ').append(nameParts[1]);
            p = pm.queryByFullName(b.toString());
            if (p != null) {
                persons.add(p);
            }
        }

        // Every single part is also matched on its own, so loose matches such as a shared surname
        // become candidates too.
        for (int i = 0; i < nameParts.length; i++) {
            persons.addAll(pm.queryByNamePart(nameParts[i]));
        }

        return persons;
    }

    /**
     * Returns the first log whose licence and ratings fit. If one student has several fitting
     * logs, which one is returned depends on the set's iteration order.
     */
    private StudentLog searchStudentLog(IStudentLogManager sm, Person p) {
        LicenceTitle aspiredLicence = LicenceTitle.fromName(aspiredLicenceTitle);
        Set<StudentLog> logs = sm.queryByStudent(p);
        // ... for a matching student search all logs, and within the logs search the
        //     aspired licence and the aspired ratings
        for (StudentLog candidate : logs) {
            LicenceTitle licence = candidate.getAspiredLicence();
            // An identity comparison suffices because LicenceTitle values are compared as
            // constants, and fromName returns such a constant.
            if (licence == null || licence != aspiredLicence) {
                continue;
            }
            if (matchAspiredRatings(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Each requested rating must be present, but the candidate may hold extra ratings. An empty
     * aspiredRatingNames splits into [""], which matches only a rating whose toString is empty.
     */
    private boolean matchAspiredRatings(StudentLog candidate) {
        String[] aspiredRatings = aspiredRatingNames.split(", ");
        for (String ar : aspiredRatings) {
            if (candidate.getAspiredRatings()
                    .stream()
                    .noneMatch(rtm -> rtm.toString().equals(ar)) ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasUpdates() {
        return !lessonUpdates.isEmpty();
    }

    public void setStudentLog(StudentLog log) {
        if (log == null) {
            throw new IllegalArgumentException("Log must not be null");
        }
        // Choosing a different log invalidates the lesson matches made against the old one, so
        // they are cleared and searched again.
        if (!log.equals(this.log)) {
            this.log = log;
            // The update stays unique only if a search found exactly one candidate and that
            // candidate is the one chosen. Calling this before any search throws, because
            // matchingCandidates is empty.
            matchIsUnique = firstCandidateIsUniqueMatch && log.equals( matchingCandidates.get(0) );
            clearLessonMatches();
            searchMatchingLessonsAndExercises();
        }
    }

    private void clearMatches() {
        log = null;
        firstCandidateIsUniqueMatch = false;
        matchIsUnique = false;
        matchingCandidates.clear();
        clearLessonMatches();
    }

    private void clearLessonMatches() {
        for (LessonUpdate lu : lessonUpdates) {
            lu.clearMatches();
        }
    }

    @Override
    public MessageCollector update(IDataManager dataManager) {
        // ... create one exercise for all those existing exercise templates which are
        //     mentioned in any list of started or completed exercises in any lesson update
        //     with an individual date of start/finish. this date should be used for the
        //     exercise.
        MessageCollector checkResults = new MessageCollector();
        boolean needUpdateLog = false;
        for (LessonUpdate u : lessonUpdates) {
            // The lesson update runs first because u.getLesson() is used below as the start or
            // completion lesson of each exercise.
            checkResults.addAll( u.update(dataManager) );

            // create - if necessary - an exercise for those exercise templates mentioned
            // as started. use the lesson as the individual start then.
            for (ExerciseTemplateReference r : u.getExercisesStarted()) {
                ExerciseTemplate t = r.getTmpl();
                // The search happens after any additions made for earlier templates, so a template
                // repeated within this run reuses the exercise created for it.
                Exercise e = findExercise(log.getExercisesForLessons(), t);
                if (e != null) {
                    // ... in case: mark it as started
                    e.setStarted( u.getLesson() );
                    dataManager.getSyllabusManager()
                            .update(e);
                } else {
                    // ... if e == null, then create a new exercise instance for this template,
                    // mark it as started and register it.
                    e = new Exercise(log, t);
                    e.setStarted( u.getLesson() );
                    MessageCollector mc =
                            dataManager.getSyllabusManager()
                                    .registerNewInstance(e);
                    checkResults.addAll( mc );
                    if (!mc.hasErrors()) {
                        // ... if the syllabus manager reported no error, then we have to add
                        // the exercise to the log
                        needUpdateLog = true;
                        log.addExercise(e);
                    }
                }
            }

            needUpdateLog = updateExercises(dataManager, checkResults, needUpdateLog, u);
        }
        // The log is stored only when new exercises were added to it. Exercises that already
        // existed are stored one by one through the syllabus manager instead.
        if (needUpdateLog) {
            IStudentLogManager logManager = dataManager.getStudentLogManager();
            checkResults.addAll( logManager.update(log) );
        }
        return checkResults;
    }

    /**
     * This mirrors the started loop for completed exercises. It returns the combined flag, so a
     * log change made earlier in the loop is never lost.
     */
    private boolean updateExercises(IDataManager dataManager, MessageCollector checkResults,
                                    boolean needUpdateLog, LessonUpdate u) {
        for (ExerciseTemplateReference r : u.getExercisesCompleted()) {
            ExerciseTemplate t = r.getTmpl();
            Exercise e = findExercise(log.getExercisesForLessons(), t);
            if (e != null) {
                // ... in case: mark it as completed
                e.setCompleted( u.getLesson() );
                dataManager.getSyllabusManager()
                        .update(e);
            } else {
                // ... if e == null, then create a new exercise instance for this template,
                // mark it as completed and register it.
                e = new Exercise(log, t);
                e.setCompleted( u.getLesson() );
                MessageCollector mc =
                        dataManager.getSyllabusManager()
                                .registerNewInstance(e);
                checkResults.addAll( mc );
                if (!mc.hasErrors()) {
                    // ... if the syllabus manager reported no error, then we have to add
                    // the exercise to the log
                    needUpdateLog = true;
                    log.addExercise(e);
                }
            }
        }
        return needUpdateLog;
    }

    /**
     * Searches all the elements in the list <tt>logExs</tt> (a list of {@link Exercise} objects)
     * for the {@link Exercise} with the template <tt>tmpl</tt>.
     *
     * @param logExs The list of logged exercises.
     * @param tmpl The template to search for.
     *
     * @return The <tt>exercise</tt> object with template equals to <tt>tmpl</tt>, or <tt>null</tt>
     * if there is no <tt>Exercise</tt> for the template mentioned in the <tt>logExs</tt> parameter.
     */
    private Exercise findExercise(List<Exercise> logExs, ExerciseTemplate tmpl) {
        for (Exercise e : logExs) {
            if (e.getTemplate().equals(tmpl)) {
                return e;
            }
        }
        return null;
    }
}
