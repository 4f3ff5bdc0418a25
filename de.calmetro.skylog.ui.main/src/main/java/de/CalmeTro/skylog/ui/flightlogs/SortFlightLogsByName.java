/*
 * Groups flight log tree elements by category before the inherited label comparison. Flight logs
 * take category 0, view children report their own category, and any other element uses the
 * default.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

import org.eclipse.jface.viewers.ViewerComparator;

class SortFlightLogsByName extends ViewerComparator {
	@Override
	public int category(Object element) {
		if(element instanceof FlightLog) {
			return 0;
		}

		if(element instanceof FlightLogViewChild) {
			final FlightLogViewChild vc = (FlightLogViewChild) element;
			return vc.getCategory();
		}

		return super.category(element);
	}
}
