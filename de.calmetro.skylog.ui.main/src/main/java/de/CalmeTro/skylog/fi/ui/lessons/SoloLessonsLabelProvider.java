/*
 * Fills the twelve columns of the solo-lessons table from one LessonCountWrapper per row, in the
 * same order as the view's column specs. Columns 8 and 9 show images for the cross-country and
 * triangle flags and have empty text. formatter, getImage and getImageTriangle come from
 * LessonsLabelProvider.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.fi.LessonCountWrapper;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class SoloLessonsLabelProvider extends LessonsLabelProvider implements ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		LessonCountWrapper l = (LessonCountWrapper) element;
		switch (columnIndex) {
		case 0:
			return Integer.toString(l.getGlobalCount());
		case 1:
			return Integer.toString(l.getCount());
		case 2:
			return formatter.format(l.getDateOfLesson());
		case 3:
			return l.getInstructor().getFullName();
		case 4:
			return l.getLog().getStudent().getFullName();
		case 5:
			return l.getTimeAirborneString();
		case 6:
			return l.getFlightTimeString();
		case 7:
			return Integer.toString(l.getNoOfLandings());
		case 8:
		case 9:
			return "";
		case 10:
			return l.getTrainedRatingsString();
		case 11:
			return l.getRemark();
		}
		// Any index outside 0 to 11 ends here.
		throw new IllegalArgumentException("column index out of range");
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		LessonCountWrapper l = (LessonCountWrapper) element;
		switch (columnIndex) {
		case 8:
			return getImage(l.isCrossCountry());
		case 9:
			return getImageTriangle(l.isTriangle());
		}
		// No column other than 8 and 9 has an image.
		return null;
	}
}
