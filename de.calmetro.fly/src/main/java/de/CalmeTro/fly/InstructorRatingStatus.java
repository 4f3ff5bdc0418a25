package de.CalmeTro.fly;

import de.CalmeTro.util.Time;

/***************************************************************************
*
* Representation of the status of a instructor rating
*
***************************************************************************/

public class InstructorRatingStatus {

	/*****  Data ********************************************/
	
	public InstructorRatingParameters           params;

	/** Speichert den ursprünglichen Benötigten-Block **/
	private final InstructorRatingParameters    origParams;

	public boolean                              notSupported;
	
	public Licence                              licence;
	
	
	/*****  Constructor *************************************/		
	
	public InstructorRatingStatus(final Licence licence, final InstructorRatingParameters parms) {
		this.licence = licence;
		this.params  = parms;
		
		// Keeps a copy of the starting requirements. Every update subtracts from this copy, so
		// repeated calls with growing sums never subtract twice.
		origParams = parms.clone();
	}
	

	/**
	 * Returns true iff any flight tasks are necessary to renew the instructor rating.
	 */
	
	public boolean flightTasksNecessary() {
		if (params.neededFlightTasksIssued > 0) return true;
		if (params.neededFlightTaskMinutesIssued > 0) return true;
		
		return false;
	}
	
	
	/**
	 * Subtract the reached values from the needed one.
	 * @param fiTime   Fi flying time within the long renewal period
	 * @param fiTimeShortPeriod   Fi flying time within the short period
	 */
	
	public void update(final Time fiTime, final Time fiTimeShortPeriod, final int flightTasksIssued, final Time flightTimeForFlightTasksIssued) {
		// Restarts from the original requirements on each call, so the arguments must be
		// cumulative totals, not increments.
		params = origParams.clone();
		
		// Times are converted to whole minutes, dropping any leftover seconds, and the result is
		// capped at 0. Example: 900 needed minus 610 minutes flown leaves 290.
		params.neededFiMinutes           = Math.max(0, params.neededFiMinutes - fiTime.asSeconds()/60);
		params.neededFiMinutsShortPeriod = Math.max(0, params.neededFiMinutsShortPeriod - fiTimeShortPeriod.asSeconds()/60);
		
		params.neededFlightTasksIssued   = Math.max(0, params.neededFlightTasksIssued - flightTasksIssued);
		params.neededFlightTaskMinutesIssued = Math.max(0, params.neededFlightTaskMinutesIssued - flightTimeForFlightTasksIssued.asSeconds()/60);
	}
	
	public boolean isFinal() {
		if (notSupported) return true;
		if (params.neededFiMinutes > 0) return false;
		if (params.neededFiMinutsShortPeriod > 0) return false;
		if (params.neededFlightTasksIssued > 0) return false;
		// Final once all hour and task-count needs are met and no task minutes remain. A
		// notSupported status is always final.
		if (params.neededFlightTaskMinutesIssued == 0) return true;
		
		return false;
	}
}
