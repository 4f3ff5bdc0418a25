/*
 * Walks flight log entries newest-first. The constructor copies the logs, sorts them in descending
 * compareTo order and loads the first log's entries reversed. currentFlight always holds the entry
 * the next call to next() returns. When a log runs out, switchLog moves to the next log, recursing
 * past logs with no entries, and sets currentFlight to null after the last log, which makes
 * hasNext false.
 */
package de.CalmeTro.fly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class ReverseFlightsIterator implements Iterator<FlightLogEntry>
{	
	public ReverseFlightsIterator(List<FlightLog> logs)
	{
		this.logs = new ArrayList<>(logs);
		// Negating compareTo reverses the natural order, so the greatest log is iterated first.
		Collections.sort(this.logs, (l1, l2) -> -l1.compareTo(l2));
		this.logsIterator = this.logs.iterator();
		
		switchLog();
	}
	
	private void switchLog()
	{
		if(logsIterator.hasNext())
		{
			currentLog = logsIterator.next();
			
			// reverse flights order
			List<FlightLogEntry> flights = new LinkedList<>(currentLog.getEntries());
			Collections.reverse(flights);
			this.flightsIterator = flights.iterator();
			if(flightsIterator.hasNext())
				currentFlight = flightsIterator.next();
			else
				switchLog();
		}
		else
		{
			currentLog = null;
			currentFlight = null;
		}
	}
	
	@Override
	public boolean hasNext()
	{
		if(currentFlight != null)
			return true;
		else
			return false;
	}

	private void internalNext()
	{
		if(flightsIterator.hasNext())
			currentFlight = flightsIterator.next();
		else
			switchLog();
	}
	
	@Override
	public FlightLogEntry next()
	{
		if(!hasNext())
			throw new NoSuchElementException();
		
		FlightLogEntry answer = currentFlight;
		internalNext();
		
		return answer;
	}
	
	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
	
	public FlightLog getFirstLog()
	{
		// After the descending sort the last element is the smallest log; an empty list makes get
		// throw.
		return logs.get(logs.size() - 1);
	}
	
	private final List<FlightLog> logs;
	private final Iterator<FlightLog> logsIterator;
	private Iterator<FlightLogEntry> flightsIterator;
	private FlightLog currentLog = null;
	private FlightLogEntry currentFlight = null;
}
