package de.CalmeTro.skylog.fi.ui.syllabus;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Supplies the syllabi of a list input (e.g. {@code List<Syllabus>}) in the list's order; a
 * {@code null} input gives no elements.
 */
public class SyllabusListContentsProvider extends ArrayContentProvider {
}
