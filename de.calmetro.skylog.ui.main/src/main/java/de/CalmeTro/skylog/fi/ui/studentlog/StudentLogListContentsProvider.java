package de.CalmeTro.skylog.fi.ui.studentlog;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Supplies the student logs of a list input (e.g. {@code List<StudentLog>}) in the list's order;
 * a {@code null} input gives no elements.
 */
public class StudentLogListContentsProvider extends ArrayContentProvider {
}
