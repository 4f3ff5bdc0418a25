package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.RatingType;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The Viewer filter delegate that checks if a flight is used to fulfill
 * specified rating of pilot on duty.
 *
 */
class UsedRatingFilter extends ViewerFilter
{

	/**
	 * The rating to look for, in case of rating is FI, flights where the pilot
	 * on duty has been instructor pass too.
	 */
	protected RatingType rating;


	/**
	 * Create filter instance with given rating to filter out (hide) not
	 * displayed / selected flights.
	 *
	 * @param r
	 *          the rating as filter parameter
	 */
	public UsedRatingFilter (RatingType r)
	{
		this.rating = r;
	}


	/**
	 * @return the rating
	 */
	public RatingType getRating ()
	{
		return this.rating;
	}


	@Override
	public boolean select (Viewer viewer, Object parentElement, Object element)
	{
		final FlightLogEntry flight = (FlightLogEntry) element;
		return this.test (flight);
	}


	boolean test (FlightLogEntry flight)
	{
		// A null rating makes the filter pass every flight.
		if (this.rating == null) {
			return true;
		}
		if (flight.hasRating (this.rating)) {
			return true;
		}
		// For FI, flights where the pilot on duty served as instructor count even without the
		// rating recorded.
		if (this.rating == RatingType.FI) {
			return flight.getPilotDuty ().isInstructor ();
		}
		return false;
	}
}
// EOF
