package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.Duty;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider for the dialog to select a pilot or attendant duty.
 * 
 */
class DutiesLabelProvider extends LabelProvider implements ILabelProvider {	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		// Every element in the dialog's input is a Duty; anything else throws ClassCastException.
		Duty d = (Duty) element;
		return d.getName();
	}
}
