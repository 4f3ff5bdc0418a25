/*
 * Builds a student log with one syllabus, one exercise template, one lesson and an exercise
 * started in that lesson. It then gives searchMatchingObjects a lesson update for the same day
 * that reports this exercise as both started and completed. The test expects no started change and
 * the template as the only completed change.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.interfaces.imports.updates.ExerciseTemplateReference;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

/**
 * Checks which exercise changes an imported lesson update reports for its matched lesson.
 */
public class LessonUpdateTest extends TestCase
{
    public void testExerciseCompletedInLessonThatStartedIt() {
        Date day = new GregorianCalendar(2021, 2, 30).getTime();
        StudentLog log = new StudentLog();
        Syllabus syllabus = new Syllabus("PPL(A)");
        ExerciseTemplate tmpl = new ExerciseTemplate(syllabus);
        tmpl.setExerciseId("22");
        syllabus.addExercise(tmpl);
        log.addSyllabus(syllabus);
        Lesson lesson = new Lesson(log);
        lesson.setDateOfLesson(day);
        log.addLesson(lesson);
        Exercise e = new Exercise(log, tmpl);
        // The exercise is started by this lesson and completed by none; the assertions check the
        // update against this state.
        e.setStarted(lesson);
        log.addExercise(e);

        LessonUpdate lu = new LessonUpdate(day);
        // Both references repeat the syllabus name and exercise id set above; they are the only
        // link the test gives from the update to tmpl.
        lu.addExerciseStarted(new ExerciseTemplateReference("PPL(A)", "22"));
        lu.addExerciseCompleted(new ExerciseTemplateReference("PPL(A)", "22"));
        // Matching against the log runs before any of the update's changes are queried below.
        lu.searchMatchingObjects(log);

        // Started by this very lesson: nothing new; completed by none: the completion is new.
        assertTrue(lu.isExerciseStartedUpdated().isEmpty());
        assertEquals(Collections.singletonList(tmpl), lu.isExerciseCompletedUpdated());
    }
}
