package de.CalmeTro.fly;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches flight data per rating and derives a status for each rating from it.
 *
 * @param <R>  Rating key type
 * @param <S>  Status type
 */
public abstract class AbstractRatingDependentFlightEvaluator<R, S> extends AbstractEvaluator
{
	/**
	 * Both maps are keyed by rating; reset(R) drops one key from each so they stay in step.
	 */
	protected Map<R, S> status = new HashMap<R, S>();

	protected Map<R, List<FlightData>> flightData = new HashMap<R, List<FlightData>>();

	protected AbstractRatingDependentFlightEvaluator(Person person)
	{
		super(person);
	}

	@Override
	public void reset()
	{
		status.clear();
		flightData.clear();
	}

	public void reset(R rating)
	{
		status.remove(rating);
		flightData.remove(rating);
	}

	public abstract int lookBackDays(R rating);

	/**
	 * Flight data is sorted with the latest flights in front of the list.
	 *
	 * @param fds List of FlightData
	 * @param fd  The new entry to insert
	 */
	protected void insertFlightData(List<FlightData> fds, FlightData fd)
	{
		Date d = fd.dateOfFlight;
		int n = fds.size();
		for (int i = 0 ; i < n ; i++)
		{
			FlightData fdi = fds.get(i);
			if (d.after(fdi.getDateOfFlight()))
			{
				fds.add(i, fd);
				return;
			}
		}
		fds.add(fd);
	}

	/**
	 * Reads cached flight data from the logs. Uses for that the relevant flights
	 * for the given classes.
	 *
	 * @param logs       List of relevant logs
	 * @param acClasses  Classes, the student flies
	 * @param ratings    Ratings for which counters have to be incremented or books need to be kept
	 * @return           Set of ratings
	 */
	public abstract Set<R> readFlights(List<FlightLog> logs,
			Set<AircraftClass> acClasses,
			Set<Rating> ratings);

	/**
	 * Lets subclasses say whether older flights could still change the status of a rating.
	 */
	protected abstract boolean statusDependsOnFurtherFlights(R rating);
	protected abstract void updateStatus(R rating);
	public abstract S getStatus(R rating);
}
