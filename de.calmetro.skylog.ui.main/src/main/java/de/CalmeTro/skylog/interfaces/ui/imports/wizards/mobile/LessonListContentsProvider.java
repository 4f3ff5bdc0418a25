package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Supplies the lessons of a list input (e.g. {@code List<Lesson>}) in the list's order; a
 * {@code null} input gives no elements.
 */
class LessonListContentsProvider extends ArrayContentProvider {
}
