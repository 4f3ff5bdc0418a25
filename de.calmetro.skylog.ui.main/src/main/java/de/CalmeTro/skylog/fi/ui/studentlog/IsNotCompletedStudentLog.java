/*
 * Keeps only student logs whose training is not completed. It serves both as a JFace viewer filter
 * and as a Predicate, for example in stream filters.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.fi.StudentLog;

import java.util.function.Predicate;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class IsNotCompletedStudentLog extends ViewerFilter implements Predicate<StudentLog>{
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Any element that is not a StudentLog throws ClassCastException.
		StudentLog sl = (StudentLog) element;

		return ! sl.isTrainingCompleted();
	}

	@Override
	public boolean test(StudentLog sl) {
		return ! sl.isTrainingCompleted();
	}

}
