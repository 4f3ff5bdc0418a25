/*
 * Shows the log's plain name and keeps the default category 1.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public class FlightLogName extends FlightLogViewChild {

	public FlightLogName(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public String getLabel() {
		return getName();
	}
}
