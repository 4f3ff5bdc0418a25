package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.fly.Aircraft;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Provider class for sorting aircraft tables by their aircraft type.
 *
 */
class SortAircraftByType extends ViewerComparator {

	/**
	 * {@inheritDoc} 
	 * this method looks for aircraft objects among the given elements. If it does find
	 * Aircraft objects, the types of the aircrafts are used for sorting. Otherwise the
	 * call is delegated to the super classes implementation.
	 */
	public int compare ( Viewer viewer, Object e1, Object e2 ) {
		// Both elements must be Aircraft; a mixed pair falls back to the default comparison of the
		// elements themselves.
		if (e1 instanceof Aircraft && e2 instanceof Aircraft) {
			Aircraft ac1 = (Aircraft) e1;
			Aircraft ac2 = (Aircraft) e2;
			// Compares the type strings through the superclass, so ordering follows its label
			// collator on those strings.
			return super.compare(viewer, ac1.getAcType(), ac2.getAcType());
		} else {
			return super.compare(viewer, e1, e2);
		}
	}
}
