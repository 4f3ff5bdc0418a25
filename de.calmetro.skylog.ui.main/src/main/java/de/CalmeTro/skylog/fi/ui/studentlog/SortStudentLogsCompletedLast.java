/*
 * Places uncompleted student logs first and completed ones after them, ordering by student name
 * within each group through the name comparator it extends.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.fi.StudentLog;

import org.eclipse.jface.viewers.Viewer;

/**
 * Sorts completed student logs after the uncompleted ones, each group by student name.
 */
class SortStudentLogsCompletedLast extends SortStudentsLogsByName {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if ((e1 instanceof StudentLog) && (e2 instanceof StudentLog)) {
			StudentLog	sl1 = (StudentLog)e1;
			StudentLog	sl2 = (StudentLog)e2;
			boolean	sl1Complete = sl1.isTrainingCompleted();
			boolean	sl2Complete = sl2.isTrainingCompleted();

			// Example: an uncompleted log against a completed one gives -1, so the uncompleted one
			// comes first. Two logs with the same status fall back to name order.
			if (sl1Complete == sl2Complete) {
				return super.compare(viewer, sl1, sl2);
			} else if (sl1Complete) {
				return 1;
			} else {
				return -1;
			}
		}
		// Elements that are not StudentLogs go to the name comparator, which in turn hands them to
		// the default ViewerComparator.
		return super.compare(viewer, e1, e2);
	}
}
