/*
 * Pairs each exercise template of a syllabus with the matching exercise from a student log, in
 * syllabus order. The list is built once, in the constructor. A log with no exercise for some
 * template trips the assertion when assertions are enabled; otherwise a null exercise is stored.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;

import java.util.ArrayList;
import java.util.List;

final class SyllabusPlaceholder
{
    private final Syllabus syllabus;
    private final List<ExercisePlaceholder> exercises;
    private final StudentLog slog;

    SyllabusPlaceholder(Syllabus syllabus, StudentLog log)
    {
        this.syllabus = syllabus;
        this.slog = log;
        List<ExerciseTemplate> tmpls = syllabus.getExercises();
        // Sized to the template count, because each template adds exactly one placeholder.
        exercises = new ArrayList<ExercisePlaceholder>(tmpls.size());
        for (ExerciseTemplate tmpl : tmpls)
        {
            Exercise e = findExercise(tmpl);
            assert e != null && e.getTemplate().equals(tmpl);
            ExercisePlaceholder p = new ExercisePlaceholder(tmpl, e);
            exercises.add(p);
        }
    }

    private Exercise findExercise(ExerciseTemplate tmpl)
    {
        return slog.findExercise(tmpl);
    }

    Syllabus getSyllabus()
    {
        return syllabus;
    }

    List<ExercisePlaceholder> getExercises()
    {
        // Returns the internal list itself, so callers share and can change it.
        return exercises;
    }
}
