package de.CalmeTro.fly;

import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base for evaluators that walk flight logs backwards from the newest entry and let subclasses
 * decide which flights count and when to stop.
 */
public abstract class AbstractEvaluator
{
	protected Person pilot;
	protected Date today;

	protected AbstractEvaluator (Person person)
	{
		pilot = person;
		// Milliseconds are left as they are, so "today" ends somewhere within the last second of
		// the current day.
		Calendar cal = Calendar.getInstance();
		// Jump to end of current day and calculate back with day distances.
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		today = cal.getTime();
	}

	protected FlightData createNewFlightData(FlightLogEntry f)
	{
		return new FlightData(f);
	}

	/**
	 * Converts the given number of minutes to a string with hours and minutes
	 * separated by a colon, e.g. "10:05".
	 *
	 * @param m  Minutes
	 * @return   String
	 */
	protected String minutesToHourMinutesString(int m)
	{
		return String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60);
	}

	/**
	 * Keeps the list newest first: the entry goes before the first strictly older one, so a flight
	 * with an equal date lands after the existing ones.
	 */
	protected void insertFlightData(List<FlightDataExtended> fds, FlightDataExtended fd)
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

	public void reset () {}

	/**
	 * Adds a new flight to the list af cached flight data if it's relevant for the rating.
	 *
	 * @param f        The new flight.
	 * @param ratings  The ratings for which there is a flight.
	 * @return         True if this flight was actually used
	 */
	public abstract boolean addFlight(FlightLogEntry f,	Set<Rating> ratings);

	/**
	 * Default stops after the first flight; subclasses override this to keep reading while they
	 * still need data.
	 */
	protected boolean abortReadingFlights(boolean possibly)
	{
		return ! possibly;
	}

	protected boolean needToReadPrevLog(boolean prevLogPossiblyNeedded)
	{
		return prevLogPossiblyNeedded;
	}

	/**
	 * Logs are read in list order and each log's entries from last to first, so the first log
	 * should hold the newest flights. Returns the classes of all flights addFlight accepted.
	 */
	protected Set<AircraftClass> readFlightsForLicences(List<FlightLog> logs, Collection<Licence> licences, Set<Rating> ratings)
	{
		Iterator<FlightLog> logIterator = logs.iterator();
		// No logs gives an immutable empty set, and reset() is not called in that case.
		if (!logIterator.hasNext()) return Collections.emptySet();
		FlightLog log = logIterator.next();
		Set<AircraftClass> classesRead = new HashSet<AircraftClass>();

		reset();

		boolean needMoreFlights = true;
		while (needMoreFlights && log != null)
		{
			List<FlightLogEntry> flights = new ArrayList<FlightLogEntry>(log.getEntries());

			if (flights.isEmpty())
			{
				log = logIterator.hasNext() ? logIterator.next() : null;
			}
			else
			{
				// Walk through the log entries in reverse order.
				Collections.reverse(flights);
				for (FlightLogEntry f : flights)
				{
					if (addFlight(f, ratings))
						classesRead.add(f.getAc().getAcClass());
					if (abortReadingFlights(true))
					{
						needMoreFlights = false;
						break;
					}
				}
				// This can reopen the loop after an abort, so the next log is read whenever the
				// subclass asks for it.
				if (needToReadPrevLog(true))
				{
					needMoreFlights = true;
					log = logIterator.hasNext() ? logIterator.next() : null;
				}
				else
				{
					needMoreFlights = false;
				}
			}
		}

		return classesRead;
	}
}
