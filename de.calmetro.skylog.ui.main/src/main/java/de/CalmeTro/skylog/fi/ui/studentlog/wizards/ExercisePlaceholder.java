package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;

/**
 * Platzhalter-Instanz für eine Übung. Da das {@link Exercise} Objekt nicht
 * automatisch angelegt wird, wenn ein neues Schulungsfach ausgewählt wird,
 * dient diese Zwischeninstanz als eine Art Cache. So ist es möglich
 * damit zu arbeiten, ohne das direkt ein Objekt in den DataManager eingetragen
 * werden muss.
 */
final class ExercisePlaceholder
{
	private final ExerciseTemplate template;
	private Exercise exercise;
	private Lesson started;
	private Lesson completed;
	/**
	 * Set only by the setters; the constructor starts it as false even when it copies lessons from
	 * an existing exercise.
	 */
	boolean updated; // true if any information was updated inside wizard

	ExercisePlaceholder(ExerciseTemplate tmpl, Exercise exercise)
	{
		super();

		this.template = tmpl;
		this.exercise = exercise;
		// Without an existing exercise, started and completed stay null until they are set in the
		// wizard.
		if(exercise != null)
		{
			this.started = exercise.getStarted();
			this.completed = exercise.getCompleted();
		}
		this.updated = false;
	}

	boolean isUpdated()
	{
		return updated;
	}

	Lesson getStarted()
	{
		return started;
	}

	void setStarted(Lesson started)
	{
		this.started = started;
		updated = true;
	}

	Lesson getCompleted()
	{
		return completed;
	}

	void setCompleted(Lesson completed)
	{
		this.completed = completed;
		updated = true;
	}

	ExerciseTemplate getTemplate()
	{
		return template;
	}

	public boolean hasExercise()
	{
		if(exercise != null)
		{
			return true;
		} else
		{
			return false;
		}
	}

	Exercise getExercise()
	{
		return exercise;
	}

	/**
	 * Does not touch updated or the cached lessons.
	 */
	void setExercise(Exercise exercise)
	{
		this.exercise = exercise;
	}
}
