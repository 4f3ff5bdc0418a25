/*
 * Shows the total airborne time up to this log as hours:minutes and sorts in category 9.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public class FlightLogTimeAirborne extends FlightLogViewChild {

	public FlightLogTimeAirborne(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public int getCategory() {
		return 9;
	}

	@Override
	public String getLabel() {
		return getTotalTimeAirborne();
	}

}
