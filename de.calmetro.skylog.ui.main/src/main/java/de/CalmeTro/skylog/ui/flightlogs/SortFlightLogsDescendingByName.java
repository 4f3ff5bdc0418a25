/*
 * Reverses the name ordering by negating the inherited result, so the category order is reversed
 * too.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import org.eclipse.jface.viewers.Viewer;

class SortFlightLogsDescendingByName extends SortFlightLogsByName {

	@Override
	public int compare(Viewer aViewer, Object aE1, Object aE2) {
		return -super.compare(aViewer, aE1, aE2);
	}
}
