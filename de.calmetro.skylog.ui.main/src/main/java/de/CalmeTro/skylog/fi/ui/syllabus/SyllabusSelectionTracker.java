package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;

/**
 * Base for handlers that remember the workbench selection through two injected callbacks, one for
 * each selection type. Subclasses read the stored syllabus or exercise template to enable their
 * commands and to act on them.
 */
public abstract class SyllabusSelectionTracker {

	protected Syllabus selectedSyllabus;
	protected ExerciseTemplate selectedExerciseTemplate;

	@Inject
	public void selectionChanged(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Syllabus syllabus) {
		// A selection that is not a syllabus arrives as null and is ignored, so the last syllabus
		// stays stored. A new syllabus clears any earlier template.
		if (syllabus != null) {
			selectedSyllabus = syllabus;
			selectedExerciseTemplate = null;
		}
	}

	protected boolean isSyllabusSelected() {
		if (selectedSyllabus != null) {
			return true;
		}
		return false;
	}

	@Inject
	public void selectionChanged(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) ExerciseTemplate tmpl) {
		// Unlike the syllabus callback, this one also stores null, so a selection that is not a
		// template clears the stored one.
		selectedExerciseTemplate = tmpl;
	}

	protected boolean isExerciseTemplateSelected() {
		if (selectedExerciseTemplate != null) {
			return true;
		}
		return false;
	}
}
