/*
 * Shows the log's until date after a caption, or an unknown text when it is unset, and sorts in
 * category 3.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public class FlightLogUntil extends FlightLogViewChild {

	public FlightLogUntil(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public int getCategory() {
		return 3;
	}

	@Override
	public String getLabel() {
		return getUntil();
	}

}
