/*
 * Counts flight tasks for one person and sums their flight time, starting from zero and Time.T0
 * and skipping tasks dated before since.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.Time;

import java.util.Date;

//maintains info on flight tasks since some date
public class FlightTaskInfo {	
	public Time timeSpentOnFlightTasks;					
	public int  noOfFlightTasks;	
	public Date since;
	public Person fi;
	
	public FlightTaskInfo(Person fi, Date since) {
		this.since = since;
		this.fi = fi;
		this.noOfFlightTasks = 0;
		this.timeSpentOnFlightTasks = Time.T0;
	}
		
	public void addFlightTask(Time flightTime, Date d) {
		// before is strict, so a task dated exactly at since is still counted.
		if(d.before(since))
			return;
		
		timeSpentOnFlightTasks = timeSpentOnFlightTasks.add(flightTime);
		noOfFlightTasks++;
	}		
}
