package de.CalmeTro.fly;

/***************************************************************************
*
* Collection of parameters determining the renewal conditions of a instructor rating
*
***************************************************************************/
public class InstructorRatingParameters implements Cloneable {

	/*****  Public Data *************************************/

	public int                                  neededFiMinutes;    /* Benötigte Flugstundenzahl im normalen Zurückrechnungszeitfenster */
	public int                                  neededFiMinutsShortPeriod; /* Dto für kurzen Zurückrechnungszeitraum */
	
	public int                                  neededFlightTasksIssued;   /* Benötigte Anzahl erteilter Flugaufträge */
	public int                                  neededFlightTaskMinutesIssued;  /* Benötigte Flugzeit für erteilte Flugaufträge */
	
	public boolean                              needExamination;
	
	
	/*****  Constructor *************************************/
	
	public InstructorRatingParameters(final int hoursLongRenewalPeriod, final int hoursShortRenewalPeriod, 
			final int neededFlightTasksIssued, final int neededFlightTasksHoursIssued, final boolean needExamForRenewal) {
		// Hour inputs are stored as minutes, e.g. 15 hours becomes 900. The task count is a plain
		// number and is not converted.
		this.neededFiMinutes           = 60 * hoursLongRenewalPeriod;
		this.neededFiMinutsShortPeriod = 60 * hoursShortRenewalPeriod;
		this.neededFlightTasksIssued   = neededFlightTasksIssued;
		this.neededFlightTaskMinutesIssued = 60 * neededFlightTasksHoursIssued;
		this.needExamination           = needExamForRenewal;
	}
	
	/**
	 * Only int and boolean fields, so the shallow copy from Object.clone is a full independent
	 * copy. The class implements Cloneable, so the catch block is not expected to run.
	 */
	@Override
	public InstructorRatingParameters clone() {
		try {
			return (InstructorRatingParameters)super.clone();
		} catch (final CloneNotSupportedException e) {
			e.printStackTrace();
			assert(false);
		}

		return null;  // dead code
	}
}
