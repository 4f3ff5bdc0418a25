package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.RatingType;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * simple LabelProvider giving access to the display name from the RatingType
 * enumeration.
 */
public class RatingTypeLabelProvider extends LabelProvider implements
		ILabelProvider {

	@Override
	public String getText(final Object element) {
		final RatingType aRatingType = (RatingType) element;
		// Shows the enum's display name rather than its constant name.
		return aRatingType.getName();
	}
}
