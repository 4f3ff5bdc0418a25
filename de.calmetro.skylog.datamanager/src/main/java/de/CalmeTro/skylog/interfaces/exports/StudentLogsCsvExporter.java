/*
 * Writes student logs and their lessons as comma-separated rows. The header names 25 columns: 16
 * lesson fields followed by 9 student log fields. Each log gives one row with empty lesson cells
 * and its own fields filled in. One row per lesson follows, holding only the lesson fields. Every
 * row ends with a writeLastValue call, and the monitor advances once per log, not per lesson.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * StudentLog exporter implementation for creating a comma-separated value file
 * (.csv) for easy import in other programs.
 * 
 */
public class StudentLogsCsvExporter extends AbstractStudentLogsExporter
        implements ICsvExporter {
    /**
     * Width of the lesson part of the header and of each lesson row; a log row starts with this
     * many empty cells.
     */
    public static final int noOfValuesLesson = 16;

    /**
     * Width of the student log part, from student name through radio languages.
     */
    public static final int noOfValuesStudentLog = 9;

    /**
     * Full header width, 16 + 9 = 25.
     */
    public static final int noOfValues = noOfValuesLesson + noOfValuesStudentLog;

    /**
     * Default-style, default-locale date format shared by every date column.
     */
    protected DateFormat formatter;

    public StudentLogsCsvExporter(IDataManager dm) {
        super(dm);
        formatter = DateFormat.getDateInstance();
    }

    @Override
    protected void writeHeader() throws IOException {
        // lesson header
        writeValue(Nls.instance.getString("Properties.Lesson.Count")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.dateOfLesson")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.fi")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.timeAirborne")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.flightTime")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.timeSolo")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.landings")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.landingsNotHome")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.CrossCountry")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.Triangle")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.CVFR")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.Emergency")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.Attitudes")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.Simulator")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.TrainedRatings")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.Lesson.Remark")); //$NON-NLS-1$

        writeValue(Nls.instance.getString("Properties.StudentLog.Student")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.StudentLog.aspiredLicence")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.StudentLog.aspiredRatings")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.StudentLog.trainingStart")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.StudentLog.trainingComplete")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.StudentLog.theoreticalExam")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.StudentLog.radioPrivilege.dateOfIssue")); //$NON-NLS-1$
        writeValue(Nls.instance.getString("Properties.StudentLog.radioPrivilege.ifr")); //$NON-NLS-1$
        // The last header column uses writeLastValue so the header row ends here.
        writeLastValue(Nls.instance.getString("Properties.StudentLog.radioPrivilege.languages")); //$NON-NLS-1$
    }

    @Override
    protected void writeFooter() throws IOException {
        // CSV does not have a footer
    }

    @Override
    protected void writeStudentLogs(
            final Map<StudentLog, List<Lesson>> logLessonsMap) throws IOException {
        if(logLessonsMap.isEmpty()) {
            // no content
            return;
        }
        // write each student log
        final Iterator<StudentLog> logIterator = logLessonsMap.keySet().iterator();
        // Logs are visited in the map's key order, and each log is followed directly by its own
        // lessons.
        while(logIterator.hasNext()) {
            final StudentLog l = logIterator.next();
            writeStudentLog(l, logLessonsMap.get(l));
            if(monitor != null) {
                monitor.worked(1);
            }
        }
    }

    /**
     * The three dates, the radio issue date and the IFR flag each become a null cell when their
     * source is missing. The languages cell ends the row, so the lessons that follow start their
     * own rows. Example: a log with two lessons gives three rows.
     */
    private void writeStudentLog(final StudentLog l, final List<Lesson> lessons) throws IOException {
        // placeholder values for lesson
        for (int i = 0; i < noOfValuesLesson; i++) {
            writeValue(null);
        }
        writeValue(l.getStudent().getFullName());
        writeValue(l.getAspiredLicence().getTitle());
        writeAspiredRating(l);
        Date d = l.getTrainingStart();
        // Each date is formatted only when set.
        writeValue(d != null ? formatter.format(d) : null);
        d = l.getTrainingCompletedDate();
        writeValue(d != null ? formatter.format(d) : null);
        d = l.getDateOfTheoreticalExam();
        writeValue(d != null ? formatter.format(d) : null);
        final RadioTelephoneAndNavigationPrivilege radio = l
                .getRadioPrivilege();
        // The issue date needs both a radio privilege and a date; if either is missing, the cell
        // is empty.
        if (radio != null && radio.getDateOfIssue() != null) {
            writeValue(formatter.format(radio.getDateOfIssue()));
        } else {
            writeValue(null);
        }
        if (radio != null) {
            // The IFR flag is written as localized yes or no text, not as 1 or 0 as in lesson
            // rows.
            final String key = radio.isIfrRadioCommunicationprivilege() ? "Properties.StudentLog.radioPrivilege.ifr.yes"
                    : "Properties.StudentLog.radioPrivilege.ifr.no";
            writeValue(Nls.instance.getString(key));
        } else {
            writeValue(null);
        }
        writeRadioPrivilegeLanguages(radio);
        // now write the corresponding lessons
        writeLessons(lessons);
    }

    /**
     * Joins the aspired ratings into one cell. Class ratings come first by aircraft class name,
     * then the others by rating name, each group in the set's iteration order. Example: class
     * rating A and rating B give "A,B" whatever the set order. An empty set writes an empty
     * string, not null.
     */
    private void writeAspiredRating(StudentLog l) throws IOException {
        final Set<RatingTypeMapper> ratings = l.getAspiredRatings();
        final List<String> answer = new ArrayList<String>(ratings.size());
        // AcClass ratings first
        for (RatingTypeMapper rtm : ratings) {
            if (rtm.isClassRating()) {
                answer.add(rtm.getAcClass().getName());
            }
        }
        // then all others
        for (RatingTypeMapper rtm : ratings) {
            if (!rtm.isClassRating()) {
                answer.add(rtm.getRating().getName());
            }
        }
        StringBuilder b = new StringBuilder();
        for (Iterator<String> ratingIt = answer.iterator(); ratingIt.hasNext();) {
            b.append(ratingIt.next());
            if (ratingIt.hasNext()) {
                b.append(',');
            }
        }
        writeValue(b.toString());
    }

    /**
     * Writes the last cell of the log row. With no radio privilege it is null. Otherwise it holds
     * the language display names in the default locale, joined by commas; for example, German and
     * French give "German,French" under an English locale.
     */
    private void writeRadioPrivilegeLanguages(RadioTelephoneAndNavigationPrivilege radio) throws IOException {
        if (radio == null) {
            writeLastValue(null);
            return;
        }
        StringBuilder b = new StringBuilder();
        for (Iterator<Locale> langIt = radio.getLanguages().iterator(); langIt.hasNext();) {
            Locale l = langIt.next();
            b.append(l.getDisplayLanguage());
            if (langIt.hasNext()) {
                b.append(',');
            }
        }
        writeLastValue(b.toString());
    }

    private void writeLessons(final List<Lesson> lessons) throws IOException {
        for (Lesson l : lessons) {
            writeLesson(l);
        }
    }

    /**
     * Writes one 16-cell row in the lesson header's order. Counts are written as decimal text and
     * the six training flags as "1" or "0". A missing instructor gives an empty string. The lesson
     * date is formatted without a null check, so each lesson must carry a date.
     */
    private void writeLesson(Lesson l) throws IOException {
        writeValue(Integer.toString(l.getCount()));
        writeValue(formatter.format(l.getDateOfLesson()));
        writeValue(l.getInstructor() != null ? l.getInstructor().getFullName() : "");
        writeValue(l.getTimeAirborneString());
        writeValue(l.getFlightTimeString());
        writeValue(l.getSoloTimeString());
        writeValue(Integer.toString(l.getNoOfLandings()));
        writeValue(Integer.toString(l.getNoOfLandingsNotHomeBase()));
        writeValue(l.isCrossCountry() ? "1" : "0");
        writeValue(l.isTriangle() ? "1" : "0");
        writeValue(l.isCvfr() ? "1" : "0");
        writeValue(l.isEmergencyTraining() ? "1" : "0");
        writeValue(l.isUnusualAttitudes() ? "1" : "0");
        writeValue(l.isSimulator() ? "1" : "0");
        writeValue(l.getTrainedRatingsString());
        writeLastValue(l.getRemark());
    }

    @Override
    protected void writeReferences(final Set<StudentLog> logs) throws IOException {
        // CSV doesn't do references
    }

}
