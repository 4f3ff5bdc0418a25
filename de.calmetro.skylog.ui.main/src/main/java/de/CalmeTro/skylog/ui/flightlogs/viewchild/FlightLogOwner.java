/*
 * Shows the owner's full name and keeps the default category 1 that view children inherit.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public final class FlightLogOwner extends FlightLogViewChild {

	public FlightLogOwner(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public String getLabel() {
		return getOwner().getFullName();
	}

}
