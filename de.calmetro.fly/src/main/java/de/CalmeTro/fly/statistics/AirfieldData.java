/*
 * Holds statistics for one airfield and is ranked by the number of visiting flights. It also
 * carries a landing count and a position in a flight log that points at the last flight there. The
 * fields are filled by setters, and the rank is set by the code that sorts the rows.
 */
package de.CalmeTro.fly.statistics;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;

/**
 * Value holder for the "Airfield by #Visits" statistics.
 *
 */
public class AirfieldData implements IStatisticsData {

    private final Airfield airfield;
    private FlightLog lastFlightsLog;
    private int lastFlightsNo;
    private int noOfVisitingFlights;
    private int noOfLandings;
    private int rank;

    public AirfieldData(Airfield af) {
        this.airfield=af;   
    }
    public FlightLog getLastFlightsLog() {
        return lastFlightsLog;
    }
    public void setLastFlightsLog(FlightLog lastFlightsLog) {
        this.lastFlightsLog = lastFlightsLog;
    }
    public int getLastFlightsNo() {
        return lastFlightsNo;
    }
    public void setLastFlightsNo(int lastFlightsNo) {
        this.lastFlightsNo = lastFlightsNo;
    }
    public int getNoOfVisitingFlights() {
        return noOfVisitingFlights;
    }
    /**
     * The argument is named for inbound flights but is stored as the visiting-flight count, which
     * is also the sort key.
     */
    public void setNoOfVisitingFlights(final int noOfInboundFlights) {
        noOfVisitingFlights = noOfInboundFlights;
    }
    public int getNoOfLandings() {
        return noOfLandings;
    }
    public void setNoOfLandings(int noOfLandings) {
        this.noOfLandings = noOfLandings;
    }
    public Airfield getAirfield() {
        return airfield;
    }
    public int getSortAttribute() {
        return getNoOfVisitingFlights();
    }
    public FlightLogEntry getLastFlight() {
        // lastFlightsLog must be set before this call. A stored position above the log's last
        // entry count returns null instead of calling getEntry.
        if (lastFlightsLog.getLastEntryCount() < this.getLastFlightsNo()) return null;
        return lastFlightsLog.getEntry(this.getLastFlightsNo());
    }
    public int getRank() {
        return rank;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
}
