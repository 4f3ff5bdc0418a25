/*
 * Holds the result of locating where a flight goes. The target log, a flight number and an index
 * within that log are fixed at construction. Mutable flags for first or last position and for
 * overlap with each neighbour default to false, and the neighbouring entries stay null until their
 * setters fill them.
 */
package de.CalmeTro.fly;

/**
 * 
 * Is used to indicate the position to insert a flight into a flight log
 */
public class InsertFlightPosition {
	private final FlightLog log;
	private final int flightNo;
	private final int localIndex;
	
	private boolean isFirstFlight = false;
	private boolean isLastFlight = false;
	
	private boolean overlappingWithPrevious = false;
	private boolean overlappingWithNext = false;
	
	/**
	 * Null until setPreviousFlight is called; nextFlight behaves the same way.
	 */
	private FlightLogEntry previousFlight;
	private FlightLogEntry nextFlight;
	
	public InsertFlightPosition(FlightLog aLog, int aFlightNo, int aLocalIndex) { //constructor
		log = aLog;
		flightNo = aFlightNo;
		localIndex = aLocalIndex;
	}	
	
	public FlightLog getLog() {
		return log;
	}
	public int getFlightNo() {
		return flightNo;
	}
	public int getLocalIndex() {
		return localIndex;
	}
	
	public boolean isFirstFlight() {
		return isFirstFlight;
	}
	public boolean isLastFlight() {
		return isLastFlight;
	}
	
	public boolean isOverlappingWithPrevious() {
		return overlappingWithPrevious;
	}
	public boolean isOverlappingWithNext() {
		return overlappingWithNext;
	}
	/**
	 * True if either neighbour overlaps, and FlightLogEntryInserter.insert then refuses to insert.
	 */
	public boolean isOverlapping() {
		if(overlappingWithNext || overlappingWithPrevious)
			return true;
		else
			return false;
	}
	
	public void setFirstFlight(boolean isFirstFlight) {
		this.isFirstFlight = isFirstFlight;
	}
	public void setLastFlight(boolean isLastFlight) {
		this.isLastFlight = isLastFlight;
	}
	public void setOverlappingWithPrevious(boolean overlappingWithPrevious) {
		this.overlappingWithPrevious = overlappingWithPrevious;
	}
	public void setOverlappingWithNext(boolean overlappingWithNext) {
		this.overlappingWithNext = overlappingWithNext;
	}

	public FlightLogEntry getPreviousFlight() {
		return previousFlight;
	}

	public void setPreviousFlight(FlightLogEntry previousFlight) {
		this.previousFlight = previousFlight;
	}

	public FlightLogEntry getNextFlight() {
		return nextFlight;
	}

	public void setNextFlight(FlightLogEntry nextFlight) {
		this.nextFlight = nextFlight;
	}
}
