/*
 * Turns each tree row into column text: column 0 gives the syllabus name or the exercise id,
 * columns 1 to 3 show the exercise template's dual time, solo time and objective, and columns 4
 * and 5 format the dates of the started and completed lessons.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

class ExerciseTreeLabelProvider extends AbstractTableLabelProvider implements ITableLabelProvider
{
	private final DateFormat formatter = DateFormat.getDateInstance();

	@Override
	public String getColumnText(final Object element, final int columnIndex)
	{
		ExercisePlaceholder ex;

		// Syllabus rows leave ex null, so columns 1 to 5 show an empty string for them.
		ex = (element instanceof ExercisePlaceholder) ? (ExercisePlaceholder) element : null;
		switch(columnIndex)
		{
		case 0:
			if(element instanceof SyllabusPlaceholder)
			{
				return ((SyllabusPlaceholder) element).getSyllabus().getName();
			} else
			{
				assert ex != null;
				return ex.getTemplate().getExerciseId();
			}
		case 1:
			if(ex == null)
			{
				return "";
			}
			return ex.getTemplate().getDualTimeString();
		case 2:
			if(ex == null)
			{
				return "";
			}
			return ex.getTemplate().getSoloTimeString();
		case 3:
			if(ex == null)
			{
				return "";
			}
			return ex.getTemplate().getObjective();
		case 4:
			// An exercise with no started lesson shows a blank date instead of failing.
			if(ex == null || ex.getStarted() == null)
			{
				return "";
			}
			return formatter.format(ex.getStarted().getDateOfLesson());
		case 5:
			if(ex == null || ex.getCompleted() == null)
			{
				return "";
			}
			return formatter.format(ex.getCompleted().getDateOfLesson());
		default:
			throw new IllegalStateException("unkown column index " + columnIndex);
		}
	}
}
