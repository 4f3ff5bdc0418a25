/*
 * Orders flight logs by owner, and logs of the same owner by their since date. Any non-log element
 * falls back to the name ordering.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogOwner;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;

class SortFlightLogsByOwner extends SortFlightLogsByName {

	@Override
	public int compare(Viewer aViewer, Object aE1, Object aE2) {
		if(aE1 instanceof FlightLog && aE2 instanceof FlightLog) {
			final FlightLog fl1 = (FlightLog) aE1;
			final FlightLog fl2 = (FlightLog) aE2;
			if(fl1.getOwner().equals(fl2.getOwner())) {
				final Date d1 = fl1.getSince();
				final Date d2 = fl2.getSince();
				// Equal dates give 0; a null date would throw.
				return d1.compareTo(d2);
			}
			// Both wrappers report the default category 1, so only the inherited label comparison
			// separates different owners.
			return super.compare(aViewer, new FlightLogOwner(fl1), new FlightLogOwner(fl2));
		}

		return super.compare(aViewer, aE1, aE2);
	}
}
