/*
 * Exports one student's training log into a spreadsheet document with three sheets.
 * initFromProperties reads the student, the aspired licence and the aspired aircraft-class and
 * other ratings from the inherited properties map. createContents then queries the matching
 * StudentLog, reduces the document to exactly three named sheets and fills them in order: a
 * lessons table, a two-column sheet of log data, and an exercises table. Each sheet method writes
 * cells row by row and tracks the last written row, so the formatting ranges cover the header and
 * all data. Each also reports progress to the monitor shared with createContents.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.IParagraphProperties;
import de.CalmeTro.skylog.oo.OoCell;
import de.CalmeTro.skylog.oo.OoCellRange;
import de.CalmeTro.skylog.oo.OoSpreadsheet;

import java.text.DateFormat;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.RGB;

/**
 * Creates the Student Log document with sheets for lessons, log data and exercises.
 *
 */
public class StudentLogOoCalcDocumentContentsCreator extends AbstractOoCalcDocumentContentsCreator implements IOoDocumentContentsCreator {

    /**
     * Selection criteria filled by initFromProperties and passed unchanged to the student log
     * query in createContents; they stay null until initFromProperties has run.
     */
    private Person student;
    private LicenceTitle title;
    private Set<AircraftClass> aspiredAcRatings;
    private Set<RatingType> aspiredNonAcRatings;
    protected DateFormat formatter = DateFormat.getDateInstance();

    /**
     * Calls the superclass first, then requires the keys pilot, licence, ratings.ac and
     * ratings.nonac; a missing key stops with IllegalStateException before any sheet is touched.
     * The casts are unchecked: a value that is not a Person, LicenceTitle or Set fails at once
     * with ClassCastException, while a set holding wrongly typed elements only fails later, when
     * an element is used.
     */
    @Override
    protected void initFromProperties() {
        super.initFromProperties();

        Object property = properties.get("pilot");
        if (property == null) {
            throw new IllegalStateException("pilot (student) not set");
        }

        student = (Person) property;

        property = properties.get("licence");
        if (property == null) {
            throw new IllegalStateException("aspired licence not set");
        }

        title = (LicenceTitle) property;

        property = properties.get("ratings.ac");
        if (property == null) {
            throw new IllegalStateException("aspired a/c ratings not set");
        }

        aspiredAcRatings = (Set<AircraftClass>) property;

        property = properties.get("ratings.nonac");
        if (property == null) {
            throw new IllegalStateException("aspired non-a/c ratings not set");
        }

        aspiredNonAcRatings = (Set<RatingType>) property;
    }

    /**
     * The log is queried before beginTask so the total work is known. The constant 5 + 1 + 1
     * equals the seven fixed worked(1) calls: one after sheet setup here and two in each of the
     * three sheet methods. The rest is one step per lesson row and one per exercise row.
     */
    @Override
    protected void createContents(IProgressMonitor monitor) {

        IStudentLogManager slManager = dataManager.getStudentLogManager();

        // The returned log also supplies the lesson and exercise counts used for the progress
        // total.
        StudentLog log = slManager.queryByStudent(student, title, aspiredAcRatings, aspiredNonAcRatings);
        int steps = log.getNoOfLessons() + log.getNoOfExercises() + 5 + 1 + 1;

        monitor.beginTask(Nls.instance.getString("Messages.export.studentLog"), steps);

        // The sheet order in the returned array follows the name order in cleanUpSheets: 0
        // lessons, 1 log data, 2 exercises.
        OoSpreadsheet[] sheets = cleanUpSheets();

        OoSpreadsheet lessonsSheet = sheets[0];
        monitor.worked(1);

        createLessonsContents(monitor, lessonsSheet, log);

        OoSpreadsheet logSheet = sheets[1];

        createLogContents(monitor, logSheet, log);

        OoSpreadsheet exercisesSheet = sheets[2];
        createExercisesContents(monitor, exercisesSheet, log);


        monitor.done();
    }

    /**
     * Writes labels in column 0 and values in column 1, one property per row, starting at row 0
     * with the student's name. A null value leaves its value cell empty, but the label row is
     * still written, so each property keeps a fixed row.
     */
    private void createLogContents(IProgressMonitor monitor, OoSpreadsheet logSheet, StudentLog log) {
        logSheet.createCursor();

        int row = 0;

        // Only this first row uses the sizing overload, which sets the width to 5750 for the label
        // column and 10000 for the value column.
        createCell(logSheet, row, 0, Nls.instance.getString("Properties.StudentLog.Student"), (short) 4, 5750);
        createCell(logSheet, row, 1, log.getStudent().getFullName(), (short) 4, 10000);


        // aspired licence
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.aspiredLicence");

        if (log.getAspiredLicence() != null) {
            createCell(logSheet, row, 1, log.getAspiredLicence().getTitle());
        }

        // aspired ratings
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.aspiredRatings");

        Set<RatingTypeMapper> ratings = log.getAspiredRatings();

        // Class ratings are listed first, then the others. needSep carries over between both
        // loops, so a separator goes only between names: class rating A with non-class rating B
        // gives "A, B".
        if (!ratings.isEmpty()) {
            StringBuilder b = new StringBuilder();
            boolean needSep = false;
            for (RatingTypeMapper r : ratings) {
                if (r.isClassRating()) {
                    if (needSep) {
                        b.append(", ");
                    }

                    b.append(r.getAcClass().getName());

                    needSep = true;
                }
            }

            for (RatingTypeMapper r : ratings) {
                if (!r.isClassRating()) {
                    if (needSep) {
                        b.append(", ");
                    }

                    b.append(r.getRating().getName());

                    needSep = true;
                }
            }

            createCell(logSheet, row, 1, b.toString());
        }

        // training start
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.trainingStart");

        if (log.getTrainingStart() != null) {
            createCell(logSheet, row, 1, log.getTrainingStart());
        }

        // theoretical exam
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.theoreticalExam");

        if (log.getDateOfTheoreticalExam() != null) {
            createCell(logSheet, row, 1, log.getDateOfTheoreticalExam());
        }

        // radio privilege
        row++;
        // radio may be null; the three radio rows are still labelled, and their values are left
        // empty.
        RadioTelephoneAndNavigationPrivilege radio = log.getRadioPrivilege();

        // date of issue
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.radioPrivilege.dateOfIssue");
        if (radio != null && radio.getDateOfIssue() != null) {
            createCell(logSheet, row, 1, radio.getDateOfIssue());
        }

        // ifr?
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.radioPrivilege.ifr");
        if (radio != null) {
            // Yes or no is written only when a privilege record exists; with radio null the cell
            // stays empty instead of showing no.
            String msg = radio.isIfrRadioCommunicationprivilege() ? Nls.instance.getString("Properties.StudentLog.radioPrivilege.ifr.yes") : Nls.instance.getString("Properties.StudentLog.radioPrivilege.ifr.no");

            createCell(logSheet, row, 1, msg);
        }

        // languages
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.radioPrivilege.languages");
        if (radio != null && !radio.getLanguages().isEmpty()) {
            StringBuilder b = new StringBuilder();
            boolean needSep = false;
            // getDisplayLanguage names each language in the JVM's default display locale, so the
            // text depends on where the export runs.
            for (Locale l : radio.getLanguages()) {
                if (needSep) {
                    b.append(", ");
                }

                b.append(l.getDisplayLanguage());

                needSep = true;
            }

            createCell(logSheet, row, 1, b.toString());
        }

        // training completed
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.trainingComplete");

        if (log.getTrainingCompletedDate() != null) {
            createCell(logSheet, row, 1, log.getTrainingCompletedDate());
        }

        // has license?
        row++;
        createNlsStringCell(logSheet, row, 0, "Properties.StudentLog.hasLicence");
        createCell(logSheet, row, 1, log.hasLicence());

        monitor.worked(1);

        // getCellRange takes columns before rows, as createRemarkCell shows, so this range is
        // columns 0 to 1 of row 0 and only the student row is bold. The next two ranges span rows
        // 0 to row, which by now is the last written row.
        OoCellRange range = logSheet.getCellRange(0, 0, 1, 0);
        range.setFontWeightBold();

        range = logSheet.getCellRange(0, 0, 0, row);
        range.setBackgroundColor(new RGB(200, 200, 200));

        range = logSheet.getCellRange(1, 0, 1, row);
        range.setParagraphAdjustment((short) 4);

        monitor.worked(1);

        logSheet.closeCursor();
    }

    /**
     * Row 0 holds the header and each lesson takes the next row. After the loop, row is
     * decremented to the last written row: 3 lessons fill rows 1 to 3 and row ends at 3. With no
     * lessons it ends at 0, and the ranges cover the header only.
     */
    private void createLessonsContents(IProgressMonitor monitor, OoSpreadsheet lessonsSheet, StudentLog log) {
        lessonsSheet.createCursor();

        int row = 0;
        createLessonsHeader(lessonsSheet, row);

        row++;

        monitor.worked(1);

        for (Lesson lesson : log.getLessons()) {
            createLessonRow(lessonsSheet, row, lesson);
            row++;

            monitor.worked(1);
        }

        row--;

        OoCellRange range = lessonsSheet.getCellRange(0, 0, 0, row);
        range.setWidth(1000, 0);

        range = lessonsSheet.getCellRange(2, 0, 2, row);
        range.setParagraphAdjustment((short) 4);
        range.setWidth(4000, 0);

        // Columns 8 to 13 are the six yes/no columns, from cross-country to simulator, as laid out
        // by createLessonRow.
        range = lessonsSheet.getCellRange(8, 0, 13, row);
        range.setParagraphAdjustment(IParagraphProperties.ALIGN_CENTER);

        range = lessonsSheet.getCellRange(14, 0, 14, row);
        range.setWidth(5000, 0);
        range.setParagraphAdjustment((short) 4);

        range = lessonsSheet.getCellRange(15, 0, 15, row);
        range.setParagraphAdjustment((short) 4);
        range.setWidth(15000, 0);

        monitor.worked(1);

        lessonsSheet.closeCursor();
    }

    /**
     * col starts at -1 and is pre-incremented, so the headers land in columns 0 to 15 and col ends
     * at 15 for the header range. The column order must match createLessonRow.
     */
    private void createLessonsHeader(OoSpreadsheet lessonsSheet, int row) {
        int col = -1;

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.Count");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.dateOfLesson");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.fi");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.timeAirborne");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.flightTime");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.timeSolo");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.landings");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.landingsNotHome");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.CrossCountry");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.Triangle");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.CVFR");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.Emergency");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.Attitudes");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.Simulator");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.TrainedRatings");

        col++;
        createNlsStringCell(lessonsSheet, row, col, "Properties.Lesson.Remark");

        OoCellRange headerRange = lessonsSheet.getCellRange(0, row, col, row);
        headerRange.setBackgroundColor(new RGB(200, 200, 200));
        headerRange.setFontWeightBold();
        headerRange.setParagraphAdjustment(IParagraphProperties.ALIGN_RIGHT);
    }

    /**
     * Writes 16 cells in the same column order as createLessonsHeader; a lesson without an
     * instructor gets an empty string in that column.
     */
    private void createLessonRow(OoSpreadsheet lessonsSheet, int row, Lesson lesson) {
        int col = -1;

        col++;
        createCell(lessonsSheet, row, col, lesson.getCount());

        col++;
        createCell(lessonsSheet, row, col, lesson.getDateOfLesson());

        col++;
        createCell(lessonsSheet, row, col, lesson.getInstructor() != null ? lesson.getInstructor().getFullName() : "");

        col++;
        createCell(lessonsSheet, row, col, lesson.getTimeAirborne());

        col++;
        createCell(lessonsSheet, row, col, lesson.getFlightTime());

        col++;
        createCell(lessonsSheet, row, col, lesson.getSoloTime());

        col++;
        createCell(lessonsSheet, row, col, lesson.getNoOfLandings());

        col++;
        createCell(lessonsSheet, row, col, lesson.getNoOfLandingsNotHomeBase());

        col++;
        createCell(lessonsSheet, row, col, lesson.isCrossCountry());

        col++;
        createCell(lessonsSheet, row, col, lesson.isTriangle());

        col++;
        createCell(lessonsSheet, row, col, lesson.isCvfr());

        col++;
        createCell(lessonsSheet, row, col, lesson.hasEmergencyTraining());

        col++;
        createCell(lessonsSheet, row, col, lesson.hasUnusualAttitudesTraining());

        col++;
        createCell(lessonsSheet, row, col, lesson.isSimulator());

        col++;
        createCell(lessonsSheet, row, col, lesson.getTrainedRatingsString());

        col++;
        // The remark cell also sets width and alignment on its own cell for every row.
        createRemarkCell(lessonsSheet, row, col, lesson.getRemark());
    }

    /**
     * Uses the same row counting as createLessonsContents: header at row 0, one row per exercise,
     * then row is decremented to the last written row before the columns are formatted.
     */
    private void createExercisesContents(IProgressMonitor monitor, OoSpreadsheet exercisesSheet, StudentLog log) {
        exercisesSheet.createCursor();

        int row = 0;
        createExercisesHeader(exercisesSheet, row);

        row++;

        monitor.worked(1);


        for (Exercise exercise : log.getExercisesForLessons()) {
            createExerciseRow(exercisesSheet, row, exercise);
            row++;

            monitor.worked(1);
        }

        row--;

        // formatting

        OoCellRange range = exercisesSheet.getCellRange(0, 0, 0, row);
        // Columns 0, 1 and 2 are syllabus, exercise id and reference; columns 9 and 10 are the
        // finishing instructor and the objective, matching createExerciseRow.
        range.setParagraphAdjustment((short) 4);
        range.setWidth(3000, 0);

        range = exercisesSheet.getCellRange(1, 0, 1, row);
        range.setParagraphAdjustment((short) 4);

        range = exercisesSheet.getCellRange(2, 0, 2, row);
        range.setParagraphAdjustment((short) 4);

        range = exercisesSheet.getCellRange(9, 0, 9, row);
        range.setParagraphAdjustment((short) 4);
        range.setWidth(4000, 0);

        range = exercisesSheet.getCellRange(10, 0, 10, row);
        range.setParagraphAdjustment((short) 4);
        range.setWidth(15000, 0);

        monitor.worked(1);

        exercisesSheet.closeCursor();
    }

    /**
     * Each optional value still advances col exactly once in either branch, which keeps the 11
     * columns aligned with createExercisesHeader.
     */
    private void createExerciseRow(OoSpreadsheet exercisesSheet, int row, Exercise exercise) {
        ExerciseTemplate tmpl = exercise.getTemplate();

        int col = -1;

        col++;
        createCell(exercisesSheet, row, col, tmpl.getSyllabus().getName());

        col++;
        createCell(exercisesSheet, row, col, tmpl.getExerciseId());

        col++;
        createCell(exercisesSheet, row, col, tmpl.getReference());

        col++;
        createCell(exercisesSheet, row, col, tmpl.getSoloTimeString());

        col++;
        createCell(exercisesSheet, row, col, tmpl.getDualTimeString());

        Lesson l = exercise.getStarted();
        col++;
        // With no started lesson the date cell gets null and the lesson-number cell gets an empty
        // string.
        createCell(exercisesSheet, row, col, l != null ? l.getDateOfLesson() : null);

        if (l != null) {
            col++;
            createCell(exercisesSheet, row, col, l.getCount());
        } else {
            col++;
            createCell(exercisesSheet, row, col, "");
        }

        // l is reused for the completing lesson, so the instructor column below holds that
        // lesson's instructor and stays empty while the exercise is not completed.
        l = exercise.getCompleted();
        col++;
        createCell(exercisesSheet, row, col, l != null ? l.getDateOfLesson() : null);

        if (l != null) {
            col++;
            createCell(exercisesSheet, row, col, l.getCount());
        } else {
            col++;
            createCell(exercisesSheet, row, col, "");
        }

        Person fi = l != null ? l.getInstructor() : null;
        col++;
        createCell(exercisesSheet, row, col, fi != null ? fi.getFullName() : "");

        String objective = tmpl.getObjective();
        col++;
        createRemarkCell(exercisesSheet, row, col, objective != null ? objective : "");
    }

    /**
     * Same pre-increment pattern as the lessons header; col ends at 10, so the header range covers
     * columns 0 to 10.
     */
    private void createExercisesHeader(OoSpreadsheet exercisesSheet, int row) {
        int col = -1;

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.Syllabus");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.Exercise");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.Reference");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.SoloHours");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.DualHours");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.StartedDate");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.StartedLesson");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.FinishedDate");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.FinishedLesson");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.FinishedFI");

        col++;
        createNlsStringCell(exercisesSheet, row, col, "Properties.Exercise.Objective");

        OoCellRange headerRange = exercisesSheet.getCellRange(0, row, col, row);
        headerRange.setBackgroundColor(new RGB(200, 200, 200));
        headerRange.setFontWeightBold();
        headerRange.setParagraphAdjustment(IParagraphProperties.ALIGN_RIGHT);
    }

    /**
     * Used for the last column of both tables: it sets width 15000 and adjustment 4 on the
     * single-cell range before writing the value, and this repeats on every row.
     */
    private OoCell createRemarkCell(OoSpreadsheet sheet, int row, int col, String v) {
        OoCell cell = getCell(sheet, row, col);
        OoCellRange range = sheet.getCellRange(col, row, col, row);

        range.setWidth(15000, 0);
        range.setParagraphAdjustment((short) 4);

        cell.setValue(v);

        return cell;
    }

    /**
     * Variant that takes alignment and width on each call; the range is the single cell at col and
     * row, in the column-first order that getCellRange expects.
     */
    private OoCell createCell(OoSpreadsheet sheet, int row, int col, String v, short allign, int width) {
        OoCell cell = getCell(sheet, row, col);
        OoCellRange range = sheet.getCellRange(col, row, col, row);

        range.setWidth(width, 0);
        range.setParagraphAdjustment(allign);

        cell.setValue(v);

        return cell;
    }

    /**
     * Inserts a sheet for each localized name, then removes every sheet not in that list, so the
     * document ends with just these three. Each sheet is then looked up by name, so the array
     * index equals the index of its name.
     */
    private OoSpreadsheet[] cleanUpSheets() {
        String[] sheetNames = new String[]{
                Nls.instance.getString("Sheet.ExportLessons.sheetName"),
                Nls.instance.getString("Sheet.ExportStudentLog.sheetName"),
                Nls.instance.getString("Sheet.ExportExercises.sheetName")};

        final String[] sheetNameArray = sheetNames;
        for (final String sheetName : sheetNameArray) {
            ooDocument.insertSheet(sheetName);
        }

        ooDocument.removeAllButTheSheets(sheetNames);

        OoSpreadsheet[] sheets = new OoSpreadsheet[sheetNames.length];

        for (int i = 0; i < sheetNames.length; i++) {
            sheets[i] = ooDocument.getSheetByName(sheetNames[i]);
        }

        return sheets;
    }

}
