/*
 * Orders student logs by their student's full name, ignoring case. Elements that are not
 * StudentLogs use the default ViewerComparator ordering.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts student logs case-insensitively by the full name of their student.
 */
class SortStudentsLogsByName extends ViewerComparator {
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if ((e1 instanceof StudentLog) && (e2 instanceof StudentLog)) {
			StudentLog sl1 = (StudentLog)e1;
			StudentLog sl2 = (StudentLog)e2;
			// A missing student or a null name counts as "". Since "" compares less than any
			// non-empty name, such logs sort before named ones.
			Person	p = sl1.getStudent();
			String n1 = p != null ? p.getFullName() : "";

			if (n1 == null) { n1 = ""; }
			p = sl2.getStudent();
			String n2 = p != null ? p.getFullName() : "";
			if (n2 == null) { n2 = ""; }
			return n1.compareToIgnoreCase(n2);
		}
		return super.compare(viewer, e1, e2);
	}
}
