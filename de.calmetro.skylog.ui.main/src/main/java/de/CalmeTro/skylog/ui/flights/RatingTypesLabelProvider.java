/*
 * Labels each RatingType in a viewer by its name. RatingTypeSelectionDialog uses it for its list.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.RatingType;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

class RatingTypesLabelProvider extends LabelProvider implements ILabelProvider
{

	@Override
	public String getText (Object element)
	{
		// Any element that is not a RatingType throws ClassCastException here.
		final RatingType r = (RatingType) element;
		return r.getName ();
	}

}

// EOF
