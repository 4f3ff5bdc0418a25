package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Viewer filter delegate implementation for view of all flights, filter by
 * specified pilot duty.
 *
 */
class PilotDutyFilter extends ViewerFilter
{

	/**
	 * The preset pilot duty, see constructor doc.
	 */
	protected Duty duty = null;


	/**
	 * Create the PilotDutyFilter that preset pilot duty to test.
	 *
	 * @param d
	 *          if d is not <code>null</code> this filter passes only such
	 *          flights where the pilot on duty has been in given duty.
	 */
	public PilotDutyFilter (Duty d)
	{
		// A null duty makes the filter pass every flight.
		this.duty = d;
	}


	/**
	 * Get filter parameter.
	 *
	 * @return the duty
	 */
	public Duty getDuty ()
	{
		return this.duty;
	}


	@Override
	public boolean select (Viewer viewer, Object parentElement, Object element)
	{
		// The cast assumes the viewer holds only FlightLogEntry elements.
		final FlightLogEntry flight = (FlightLogEntry) element;
		return this.test (flight);
	}


	boolean test (FlightLogEntry flight)
	{
		if (this.duty == null) {
			return true;
		}
		// Identity comparison is used for the duty values.
		if (this.duty == flight.getPilotDuty ()) {
			return true;
		}
		return false;
	}

}
// EOF
