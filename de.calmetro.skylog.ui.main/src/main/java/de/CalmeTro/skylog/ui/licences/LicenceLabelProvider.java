package de.CalmeTro.skylog.ui.licences;

import de.CalmeTro.fly.Licence;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels a {@link Licence} by its title, followed by its number if it has one.
 */
class LicenceLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// The cast assumes every element is a Licence. A null or empty number shows the title
		// alone.
		Licence l = (Licence) element;
		String number = l.getNumber();
		if (number == null || number.isEmpty()) {
			return l.getTitle().getTitle();
		}
		return l.getTitle().getTitle() + " " + number;
	}
}
