/*
 * Gives each node of the flight log tree its icon and text. Icons are chosen by the node's exact
 * class from the path table filled in initialize. A FlightLog root is labelled by its own
 * toString, and each view child by the label it supplies.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.skylog.dao.provider.AbstractLabelProviderImagePerClass;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogBlockTimes;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogFirstEntryCnt;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogLastEntryCount;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogNoOfLandings;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogOwner;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogSince;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogTimeAirborne;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogUntil;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;

class FlightLogLabelProvider  extends AbstractLabelProviderImagePerClass {

	public FlightLogLabelProvider() {
		super();
	}
	
	
	@Override
	protected void initialize() {
		// Keys are exact classes, so each child type needs its own entry even where icons repeat:
		// since and until share the calendar icon, and the two entry counts share the hash icon.
		paths.put(FlightLog.class, "/icons/civilPilotWings16.gif");
		paths.put(FlightLogSince.class, "/icons/calendar16.gif");
		paths.put(FlightLogUntil.class, "/icons/calendar16.gif");
		paths.put(FlightLogOwner.class, "/icons/Pilot16.gif");
		paths.put(FlightLogFirstEntryCnt.class, "/icons/hash16.gif");
		paths.put(FlightLogLastEntryCount.class, "/icons/hash16.gif");
		paths.put(FlightLogNoOfLandings.class, "/icons/statistics16.gif");
		paths.put(FlightLogTimeAirborne.class,"/icons/statistics16.gif");
		paths.put(FlightLogBlockTimes.class, "/icons/statistics16.gif");			
	}
	
	
	/**
	 * Any element that is not a FlightLog must be a FlightLogViewChild, or the cast fails.
	 */
	public String getText(Object element) {
		if (element instanceof FlightLog) {
			FlightLog fl = (FlightLog) element;
			return fl.toString();

		}
		else {
			FlightLogViewChild flvc = (FlightLogViewChild) element;
			return flvc.getLabel();			
		}
	}

}
