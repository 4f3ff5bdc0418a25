/*
 * Shows the total block time up to this log as hours:minutes and sorts in category 8.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public class FlightLogBlockTimes extends FlightLogViewChild {

	public FlightLogBlockTimes(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public int getCategory() {
		return 8;
	}

	@Override
	public String getLabel() {
		return getTotalBlockTime();
	}

}
