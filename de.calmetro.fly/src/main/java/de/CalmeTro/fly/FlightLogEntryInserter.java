/*
 * Inserts one new flight entry into the right log among one owner's logs and then updates each
 * later log. The constructor sorts a copy of the logs and rejects an empty list or mixed owners.
 * The position from FlightLog.indexOfInsertPosition is cached and shared by getInsertPosition and
 * insert. insert runs once per instance and returns false on overlap.
 */
package de.CalmeTro.fly;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FlightLogEntryInserter {
	
	private final List<FlightLog> logs; //sorted copy of the given logs
	private final FlightLogEntry   flight;
	/**
	 * Computed and cached on first use; null until then.
	 */
	private InsertFlightPosition insertPosition;
	private boolean used = false;
	
	/**
	 * 
	 * @param newFlight flight to insert
	 * @param logs flight logs of one owner, must not be empty
	 */
	public FlightLogEntryInserter(FlightLogEntry newFlight, List<FlightLog> logs) {
		super();                         
		if(logs.isEmpty())
			throw new IllegalArgumentException("logs must not be empty");

		this.logs = new ArrayList<FlightLog>( logs );
		// A null comparator sorts by natural order, and the walk in insert relies on that order.
		this.logs.sort(null);			                     
		this.flight = newFlight;

		Iterator<FlightLog> logsIt = logs.iterator();		
		Person pilot = logsIt.next().getOwner();
		while(logsIt.hasNext())
			if(!logsIt.next().getOwner().equals(pilot))
				throw new IllegalArgumentException("logs must have same owner");		
	}

	public InsertFlightPosition getInsertPosition() {
		if(insertPosition == null)
			insertPosition = FlightLog.indexOfInsertPosition(flight, logs);
		return insertPosition;
	}
		
	public List<FlightLog> getLogs() {
		return logs;
	}
	public FlightLogEntry getFlight() {
		return flight;
	}
							  
	public boolean insert() {
		if(used)
			throw new IllegalStateException("inserted already, an instance is good for one insertion");
		// Set before the overlap test, so even a false result uses up the instance.
		used = true;

		Iterator<FlightLog> logsIt;
		FlightLog log;

		if(insertPosition == null)
			insertPosition = FlightLog.indexOfInsertPosition(flight, logs);

		
		if(insertPosition.isOverlapping())
			return false;

		// The search leaves this iterator just past the target log, and the loop below reuses it.
		logsIt = logs.iterator();
		for(log = logsIt.next(); !insertPosition.getLog().equals(log); )  {//find log to insert the flight into
			if(logsIt.hasNext())
				log = logsIt.next();
			else
				break;
		}
		if(!insertPosition.getLog().equals(log))
			throw new IllegalStateException("log from insert position not found in logs, this is a bug");

		log.insert(flight, insertPosition);
		FlightLog prev = log;
	
		// For sorted logs A, B, C with the flight inserted into A, B is given A and then C is
		// given B.
		while(logsIt.hasNext()) {
			log = logsIt.next();
			log.updateAfterInsertBeforeThis(flight, prev);
			prev = log;
		}
		
		
		return true;
	}
}
