/*
 * Orders airfields by ICAO code. A missing code is compared as an empty string rather than as
 * null, and any non-airfield element falls back to the default comparison.
 */
package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.fly.Airfield;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class SortAirfieldsByIcao extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof Airfield && e2 instanceof Airfield) {
			Airfield af1 = (Airfield) e1;
			Airfield af2 = (Airfield) e2;
			String n1 = af1.getIcao();
			if (n1 == null) {
				n1 = "";
			}
			String n2 = af2.getIcao();
			if (n2 == null) {
				n2 = "";
			}
			return super.compare(viewer, n1, n2);
		} else {
			return super.compare(viewer, e1, e2);
		}
	}
}
