package de.CalmeTro.skylog.ui.medicals;

import de.CalmeTro.fly.Medical;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels a {@link Medical} by its type.
 */
class MedicalLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Assumes every element is a Medical; any other element throws ClassCastException.
		return ((Medical) element).getType();
	}
}
