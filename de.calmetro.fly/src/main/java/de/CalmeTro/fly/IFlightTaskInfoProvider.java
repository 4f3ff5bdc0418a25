/*
 * Supplies a FlightTaskInfo for a person counted from a date.
 */
package de.CalmeTro.fly;

import java.util.Date;

public interface IFlightTaskInfoProvider {			
	FlightTaskInfo getFlightTasksInfo(Person fi, Date since);
}
