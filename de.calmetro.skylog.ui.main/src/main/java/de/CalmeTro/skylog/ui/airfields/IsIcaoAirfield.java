/*
 * Keeps only ICAO airfields. It serves both as a viewer filter, where select asks isIcao, and as a
 * predicate, where test is true when the ICAO code is non-null.
 */
package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.fly.Airfield;

import java.util.function.Predicate;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class IsIcaoAirfield extends ViewerFilter implements Predicate<Airfield> {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		Airfield af = (Airfield) element;
		return af.isIcao();
	}

	@Override
	public boolean test(Airfield af) {
		if (af.getIcao() != null) {
			return true;
		}
		return false;
	}

}
