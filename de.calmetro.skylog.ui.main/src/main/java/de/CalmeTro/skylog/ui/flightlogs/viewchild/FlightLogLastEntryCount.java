/*
 * Shows the log's last entry count, or a not-applicable text for an empty log, and sorts in
 * category 5.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public class FlightLogLastEntryCount extends FlightLogViewChild {

	public FlightLogLastEntryCount(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public int getCategory() {
		return 5;
	}

	@Override
	public String getLabel() {
		return getLastEntryCount();
	}

}
