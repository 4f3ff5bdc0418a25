/*
 * Gives the column text for a table of lessons: the lesson count, its date in the default date
 * format, the instructor's full name and the remark, while any other column index throws.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

class LessonsLabelProvider extends AbstractTableLabelProvider implements ITableLabelProvider {
	protected DateFormat formatter = DateFormat.getDateInstance();

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Lesson lesson;

		// Every element must be a lesson, since any other type fails this cast.
		lesson = (Lesson) element;
		switch (columnIndex) {
		case 0:
			return Integer.toString(lesson.getCount());
		case 1:
			return formatter.format(lesson.getDateOfLesson());
		case 2:
			return lesson.getInstructor().getFullName();
		case 3:
			return lesson.getRemark();
		default:
			throw new IllegalStateException("unkown column index " + columnIndex);
		}
	}
}
