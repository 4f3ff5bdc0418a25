package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Viewer comparator implementation to sort displayed flights in descending
 * sequence number order. It uses the count field of flight.
 *
 */
class SortFlightsDescendingByCnt extends ViewerComparator
{


	@Override
	public int compare (Viewer viewer, Object e1, Object e2)
	{
		final FlightLogEntry entry1 = (FlightLogEntry) e1;
		final FlightLogEntry entry2 = (FlightLogEntry) e2;
		// Equal counts give 0.
		return Integer.compare (entry2.getCount (), entry1.getCount ());
	}

}
// EOF
