package de.CalmeTro.fly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Moves a consecutive run of flights between two logs of the same owner, either from the end of
 * one to the start of the other or the reverse.
 */
public final class FlightLogEntryMover {
	
	private final FlightLog from;
	private final FlightLog to;
	
	private final List<FlightLogEntry> flights;
	
	private boolean used = false;

	//constructor
	public FlightLogEntryMover(FlightLog from, FlightLog to, List<FlightLogEntry> flights) {	
		super();
		this.from = from;
		this.to = to;
		// Copied so the later reverse does not alter the caller's list.
		this.flights = new ArrayList<FlightLogEntry>(flights);		
		if(!this.from.getOwner().equals(this.to.getOwner())) {
			throw new IllegalArgumentException("logs must have same owner");
		} 
		else {
			for(FlightLogEntry flight : this.flights)
				if(!flight.getLog().equals(this.from))
					throw new IllegalArgumentException("flights must be from source flight log");
		}
	}
	
	public final List<FlightLogEntry> getFlights() {
		return Collections.unmodifiableList(flights);
	}
	public final FlightLog getFrom() {
		return from;
	}
	public final FlightLog getTo() {
		return to;
	}
	
	/**
	 * True only if the flights end with the last entry of from, to is empty or starts with the
	 * next count, and the counts run without gaps. Example: from ends at 41, flights 39..41, to
	 * starts at 42.
	 */
	public boolean checkPreconditionMoveFromEndToBeginning() {
		if(flights.isEmpty())
			return false;
		
		int lastCnt =  flights.get(flights.size() - 1).getCount();
		int lastEntryCntFrom = from.getLastEntryCount();
		if(lastCnt != lastEntryCntFrom)
			return false;
		
		if(!to.isEmpty()) {
			int firstEntryCntTo = to.getFirstEntryCount();
			if( lastEntryCntFrom + 1 != firstEntryCntTo )
				return false;
		}		
				
		//check if the flights are numbered consecutively :
		return checkAllFlightsNumberedConsecutively();
	}

	/**
	 * True only if the flights start with the first entry of from, to is empty or ends with the
	 * count just before it, and the counts run without gaps. Example: to ends at 9, flights
	 * 10..12, from starts at 10.
	 */
	public boolean checkPreconditionMoveFromBeginningToEnd() {
		if(flights.isEmpty())
			return false;
		
		int firstCnt = flights.get(0).getCount();
		int firstEntryCntFrom = from.getFirstEntryCount();
		if(firstCnt != firstEntryCntFrom)
			return false;
		
		if(!to.isEmpty()) {
			int lastEntryCntTo = to.getLastEntryCount();
			if(firstEntryCntFrom != lastEntryCntTo + 1)
				return false;
		}
		
		//check if the flights are numbered consecutively :
		return checkAllFlightsNumberedConsecutively();
	}
	
	/**
	 * Expects a non-empty list; both callers reject empty lists first.
	 */
	private boolean checkAllFlightsNumberedConsecutively() {
		Iterator<FlightLogEntry> i =  flights.iterator();			
		int nextCount = i.next().getCount() + 1;
		while(i.hasNext()) {
			if(i.next().getCount() != nextCount)
				return false;
			else
				nextCount++;
		}	
		return true;
	}
	/**
	 * Used for the case that 
	 * to is filled with flights with dates beyond the dates of the from flights and the former preceed the latter, 
	 * and the dates of the flights are adjacent
	 * @return true if all flights moved away from from and all moved into to 
	 */
	public boolean moveFromEndToBeginning() {
		if(used)
			throw new IllegalStateException("used already");
		
		if(!checkPreconditionMoveFromEndToBeginning())
			return false;
		
		// Reversed so the flights leave from last-first and each one can be placed before the
		// current first entry of to, keeping their order.
		Collections.reverse(flights);			
		for(FlightLogEntry flight : flights) {
			boolean t;
			t = from.moveAwayLastEntry(flight);
			// These asserts only run with assertions enabled; without them a failed move goes
			// unnoticed.
			assert t;
			flight.setLog(to);
			t = to.moveBeforeFirstEntry(flight);
			assert t;
		}
		
		from.recomputeStatistics();
		// Statistics of from are recomputed first because to takes its carry-over from from.
		to.setCarryOver(from);
		to.recomputeStatistics();
		used = true;
		return true;		
	}

	/**
	 * Used for the case that 
	 * from is filled with flights with dates beyond the dates of the to flights and the former preceed the latter,
	 * and the dates of the flights are adjacent
	 * @return true if all flights moved away from from and all moved into to 
	 */
	public boolean moveFromBeginningToEnd() {
		if(used)
			throw new IllegalStateException("used already");
		// Unlike the other direction, used is set before the precondition check, so a refused move
		// also uses up the instance.
		used = true;
		
		if(!checkPreconditionMoveFromBeginningToEnd())
			return false;
		
		for(FlightLogEntry flight : flights) {
			boolean t;
			t = from.moveAwayFirstEntry(flight);
			assert t;
			flight.setLog(to);
			t = to.addEntry(flight);
			assert t;
		}
		
		to.recomputeStatistics();
		// Here to comes first in time, so from takes its carry-over from to after to is
		// recomputed.
		from.setCarryOver(to);
		from.recomputeStatistics();
		return true;		
	}
}
