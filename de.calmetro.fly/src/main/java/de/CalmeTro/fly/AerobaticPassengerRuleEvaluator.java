/*
 * Checks, per aircraft class, whether the pilot has enough aerobatic flights for the passenger
 * rule and for how many more days that holds. updateStatus walks the cached flight data newest
 * first. It counts aerobatic flights in total and inside the DAYS window, stores the remaining
 * days once both minimums are met, and trims the cached entries older than that point.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passenger rule for aerobatic flights: a minimum number of aerobatic flights
 * since the rating and within the last 90 days is needed.
 *
 */
public class AerobaticPassengerRuleEvaluator extends PassengerRuleEvaluator
{
	private int aerobaticFlightsNeededAfterRating = 50;
	private int aerobaticFlightsNeededInLast90Days = 3;

	private final Rating rating;
	private final Map<AircraftClass, Integer> detailStatusFlightsAfterRating = new HashMap<AircraftClass, Integer>();

	/**
	 * Throws IllegalArgumentException unless the rating is of type AEROBATIC; its validFrom date
	 * sets how far back flights are read.
	 */
	public AerobaticPassengerRuleEvaluator(Person person, Rating aerobaticsRating)
	{
		super(person);
		if (aerobaticsRating.getType() != RatingType.AEROBATIC)
			throw new IllegalArgumentException();
		rating = aerobaticsRating;
	}

	public int getAerobaticFlightsNeededAfterLicence()
	{
		return aerobaticFlightsNeededAfterRating;
	}

	public void setAerobaticFlightsNeededAfterLicence(int aerobaticFlightsNeededAfterLicence)
	{
		this.aerobaticFlightsNeededAfterRating = aerobaticFlightsNeededAfterLicence;
	}

	public int getAerobaticFlightsNeededInLast90Days()
	{
		return aerobaticFlightsNeededInLast90Days;
	}

	public void setAerobaticFlightsNeededInLast90Days(int aerobaticFlightsNeededInLast90Days)
	{
		this.aerobaticFlightsNeededInLast90Days = aerobaticFlightsNeededInLast90Days;
	}

	/**
	 * Looks back from the rating's start to today: one day less than the interval length, never
	 * below zero, whatever the class.
	 */
	@Override
	public int lookBackDays(AircraftClass acc)
	{
		DateInterval sinceRating = new DateInterval(rating.getValidFrom(), today);
		return Math.max(0, sinceRating.length() - 1);
	}

	@Override
	protected void updateStatus(AircraftClass acClass)
	{
		int flightsAfterRating = 0;
		int flights90 = 0;
		Date lastRelevantFlight = null;
		int i = 0;
		List<FlightData> fds = flightData.get(acClass);
		if (fds == null) return;
		for (FlightData fd : fds)
		{
			i++;
			if (! fd.isAerobatic()) continue;
			flightsAfterRating++;
			DateInterval sinceFlight = new DateInterval(fd.dateOfFlight, today);
			if (sinceFlight.length() <= DAYS)
			{
				flights90++;
				// Only the first required number of in-window flights set lastRelevantFlight, so
				// it ends on the oldest one still needed, e.g. the third newest when three are
				// required.
				if (flights90 <= aerobaticFlightsNeededInLast90Days)
					lastRelevantFlight = fd.dateOfFlight;
			}
			if ((flightsAfterRating >= aerobaticFlightsNeededAfterRating) &&
					(flights90 >= aerobaticFlightsNeededInLast90Days))
			{
				DateInterval di = new DateInterval(lastRelevantFlight, today);
				// Days left until that flight leaves the window: an interval length of 10 gives
				// DAYS - 9. No status is put if the minimums are never reached.
				status.put(acClass, DAYS + 1 - di.length());
				break;
			}
		}
		// No need for more aerobatic flights. Remove all others.
		int n = fds.size();
		// i counts the entries visited up to the one that met both minimums; later entries are
		// dropped, and without a break i equals the size so nothing goes.
		for (int j = n - 1 ; j >= i ; j--)
			fds.remove(j);

		// Academic - for the moment only informational ...
		detailStatusFlightsAfterRating.put(acClass, flightsAfterRating);
	}

	public int getDetailStatusFlightsAfterRating(AircraftClass acClass)
	{
		Integer f = detailStatusFlightsAfterRating.get(acClass);
		return f == null ? 0 : f;
	}
}
