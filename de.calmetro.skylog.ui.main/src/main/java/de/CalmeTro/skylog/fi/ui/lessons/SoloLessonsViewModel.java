package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.LessonCountWrapper;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Builds the numbered list of solo lessons shown in the solo lessons view; the person and date
 * filters are read each time the list is built.
 */
class SoloLessonsViewModel {


    private final IStudentLogManager slm;
    private Person filterPerson=null;
    private Date filterDate=null;

    public SoloLessonsViewModel(final IDataManager dm) {
        this.slm = dm.getStudentLogManager();
    }

    /**
     * Creates a set of all solo lessons that match the filter conditions which apply at the time of creation.
     *
     * @return a new set of numbered solo lessons
     */
    public SortedSet<LessonCountWrapper> getSoloLessons() {

        // ermittle relevante StudentLogs gemäß Filterkriterien:
        SortedSet<StudentLog> logs = new TreeSet<StudentLog>();
        // With no person filter every student log is searched, otherwise only the logs returned
        // for that student.
        if (filterPerson==null)
            logs.addAll(slm.getStudentLogs());
        else
            // es muss ein Studentlog verfügbar sein:
            logs.addAll(slm.queryByStudent(filterPerson));

        // baue Liste aller solo-Stunden auf:
        SortedSet<Lesson> lessons = new TreeSet<Lesson>();
        // A lesson passes the date filter when it falls on or after the filter date; a null date
        // filter lets every solo lesson through.
        for (StudentLog log : logs)
            for (Lesson l : log.getLessons())
                if (l.isSolo())
                    if (filterDate==null ||
                         !l.getDateOfLesson().before(filterDate))
                    lessons.add(l);

        // Bereite das Ergebnis auf:
        SortedSet<LessonCountWrapper> answer = new TreeSet<LessonCountWrapper>();
        // Numbers are given in the sort order of the lesson set, starting at 1, so three matching
        // lessons get 1, 2 and 3.
        int i=1;
        for (Lesson l : lessons)
          answer.add(new LessonCountWrapper(l, i++));
        return answer;
    }

    public void setPersonFilter(Person p) {
      filterPerson=p;
    }

    public void setDateFilter(Date d) {
      filterDate=d;
    }

    public void clearPersonFilter() {
        filterPerson = null;
    }

    public void clearDateFilter() {
        filterDate = null;
    }

}
