/*
 * Shows the log's first entry count after a localized caption and sorts in category 4.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public final class FlightLogFirstEntryCnt extends FlightLogViewChild {

	public FlightLogFirstEntryCnt(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public int getCategory() {
		return 4;
	}

	@Override
	public String getLabel() {
		return getFirstEntryCount();
	}

}
