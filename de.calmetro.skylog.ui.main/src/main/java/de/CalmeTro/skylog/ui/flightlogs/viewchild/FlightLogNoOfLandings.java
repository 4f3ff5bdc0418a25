/*
 * Shows the total number of landings up to this log after a caption and sorts in category 7.
 */
package de.CalmeTro.skylog.ui.flightlogs.viewchild;

import de.CalmeTro.fly.FlightLog;

public class FlightLogNoOfLandings extends FlightLogViewChild {

	public FlightLogNoOfLandings(FlightLog aFl) {
		super(aFl);
	}

	@Override
	public int getCategory() {
		return 7;
	}

	@Override
	public String getLabel() {
		return getTotalNoOfLandings();
	}

}
