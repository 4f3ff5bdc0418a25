/*
 * Reverses the owner-then-date ordering by negating its result, so categories also come out in
 * reverse order.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import org.eclipse.jface.viewers.Viewer;

class SortFlightLogsDescendingByOwner extends SortFlightLogsByOwner {

	@Override
	public int compare(Viewer aViewer, Object aE1, Object aE2) {
		return -super.compare(aViewer, aE1, aE2);
	}

}
