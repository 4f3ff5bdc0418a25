/*
 * Shows the log's since date after a caption, or an unknown text when it is unset, and sorts in
 * category 2.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public final class FlightLogSince extends FlightLogViewChild {

	public FlightLogSince(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public int getCategory() {
		return 2;
	}

	@Override
	public String getLabel() {
		return getSince();
	}

}
