package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** Contains information needed to display the exercise information copy
 * table view. */
class ExerciseInformationSelectorModel {
	/** A placeholder for each target {@link Exercise exercise}
	 * that should be defined in the target {@link Syllabus syllabus}. */
	private final List<ExerciseInformationSelection> exercises;
	/** The source exercises available for copying into the exercise placeholders. */
	private final List<Exercise> availableSourceExercises;
	/** Descriptions to show the names of available source exercises. */
	private final List<String> availableSourceExerciseDescriptions;

	/**
	 * Create an instance with all fields properly defined.
	 * @param targetLog the target log for information
	 * @param targetSyllabus the syllabus the exercise placeholders are created from
	 * @param sourceLog the log that may supply some information for copying
	 * @param sourceSyllabus the syllabus the available source exercises belong to
	 */
	ExerciseInformationSelectorModel(
		final StudentLog targetLog,
		final Syllabus targetSyllabus,
		final StudentLog sourceLog,
		final Syllabus sourceSyllabus) {
		// Copying within one syllabus is rejected; a null target syllabus throws
		// NullPointerException here instead.
		if(targetSyllabus.equals(sourceSyllabus))
			throw new IllegalArgumentException(
				"target and source syllabus must be different");
		// This call's result is unused.
		targetLog.getExercisesForLessons();
		exercises = new ArrayList<>(targetSyllabus.getExercises().size());
		
		// One placeholder per template of the target syllabus, in syllabus order, linked to the
		// exercise the target log already holds for that template if it has one.
		for(final ExerciseTemplate t : targetSyllabus.getExercises()) {
			exercises.add(
				new ExerciseInformationSelection(
					new ExercisePlaceholder(
						t,
						targetLog.findExercise(t)
					)
				)
			);
		}
		
		// Only non-null lesson exercises whose template belongs to the source syllabus are
		// offered.
		availableSourceExercises = sourceLog.getExercisesForLessons()
				.stream()
				.filter(Objects::nonNull)
				.filter(e -> e.getTemplate().getSyllabus().equals(sourceSyllabus))
				.collect(Collectors.toList())
				;
		// Index 0 is null, meaning "no source"; the descriptions list below gets a matching empty
		// string at index 0 so both lists stay index-aligned.
		availableSourceExercises.add(0, null);
		
		// Null is filtered out so describe is called only for real exercises; descriptions then
		// line up one-to-one with the non-null exercises.
		this.availableSourceExerciseDescriptions = availableSourceExercises
				.stream()
				.filter(Objects::nonNull)
				.map(e -> ExerciseInformationSelection.describe(e.getTemplate()))
				.collect(Collectors.toList())
				;		
		this.availableSourceExerciseDescriptions.add(0, ""); //$NON-NLS-1$
	}
	
	/** Get a list of all mutable placeholders and the link to the corresponding
	 * exercise information that is set in the target log. */
	List<ExerciseInformationSelection> getExercises() {
		return exercises;
	}

	/** Get a list of all source exercises that can be used for copying information. */
	List<Exercise> getAvailableSourceExercises() { return availableSourceExercises; }

	/** Get the description for all source exercises. */
	List<String> getAvailableSourceExerciseDescriptions() { return availableSourceExerciseDescriptions; }
	
	/** @return true iff at least one instruction will copy information.
	 * */
	boolean isInformationCopied() {
		// False when the target syllabus has no exercises.
		return exercises.stream().anyMatch(
			ExerciseInformationSelection::isInformationCopied);
	}
	
	/** @return true iff all selected information has consistent information set.
	 * */
	boolean isInformationConsistent() {
		// True when the target syllabus has no exercises, since allMatch holds on an empty stream.
		return exercises.stream().allMatch(
			ExerciseInformationSelection::isInformationConsistent);
	}
}
