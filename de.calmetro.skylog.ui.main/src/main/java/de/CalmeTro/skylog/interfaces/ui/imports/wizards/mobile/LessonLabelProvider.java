/*
 * Turns each Lesson into a one-line label for a list: its date in short form, a space, then either
 * the lesson's remark or, when no remark is set, a localized summary of flight time and landings.
 * No image is supplied, and the listener and dispose methods hold no state, so one provider can be
 * created and then dropped with its dialog.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.skylog.Nls;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Provides a user friendly representation of a Lesson.
 *
 */
class LessonLabelProvider implements ILabelProvider {
	/**
	 * Created once in the constructor and reused for every label; it uses the default locale's
	 * short date style.
	 */
	private final DateFormat dateFormater;

	/**
	 * Constructor.
	 */
	LessonLabelProvider() {
		dateFormater = DateFormat.getDateInstance(DateFormat.SHORT);
	}
	/*
	 *
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(final Object element) {
		// A null image means the list shows the text only, with no icon.
		return null;
	}
	/*
	 *
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(final Object element) {
		StringBuilder b;
		Lesson l;
		char sep;
		String rmk;
		b = new StringBuilder();
		l = (Lesson) element;
		sep = ' ';
		b.append(dateFormater.format(l.getDateOfLesson()))
			.append(sep);
		rmk = l.getRemark();
		// A null remark and an empty remark are treated alike and both fall through to the summary
		// branch.
		if (rmk != null && rmk.length() > 0) {
			b.append(rmk);
		} else {
			// For a lesson with three landings this yields the flight-time label, ": ", the time
			// string, a space, the landings label, ": " and then 3.
			b.append(Nls.instance.getString("Properties.Lesson.flightTime"))
				.append(": ")
				.append(l.getFlightTimeOrTimeAirborneString())
				.append(sep)
				.append(Nls.instance.getString("Properties.Lesson.landings"))
				.append(": ")
				.append(l.getNoOfLandings());
		}
		return b.toString();
	}
	/*
	 *
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(final ILabelProviderListener listener) {
		// not needed
	}
	/*
	 *
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		// not needed
	}
	/*
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(final Object element, final String property) {
		// not needed
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeListener(final ILabelProviderListener listener) {
		// not needed
	}

}
