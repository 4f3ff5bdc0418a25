package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.Airfield;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * simple LabelProvider for Airfield instances.
 * <p />
 * it displays the ICAO code plus the canonical name of the given Airfield
 * instances.
 */
public class AirfieldLabelProvider extends LabelProvider implements
		ILabelProvider {

	/**
	 * our inherited implementation calls <code>element.toString()</code>
	 * but this doesn't print what we want to.
	 */
	@Override
	public String getText(final Object element) {
		// The element must be an Airfield, or the cast throws.
		final Airfield af = (Airfield) element;
		return af.getIcaoAndName();
	}
}
