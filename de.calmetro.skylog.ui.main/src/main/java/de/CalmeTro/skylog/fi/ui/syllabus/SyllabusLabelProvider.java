/*
 * Labels a syllabus with its name, empty when the name is null, and leaves any other element to
 * the default LabelProvider text.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.Syllabus;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a syllabus by its name.
 */
public class SyllabusLabelProvider extends LabelProvider {

	@Override
	public String getText(final Object element) {
		if (element instanceof Syllabus) {
			final String name = ((Syllabus) element).getName();
			return name == null ? "" : name;
		}
		return super.getText(element);
	}
}
