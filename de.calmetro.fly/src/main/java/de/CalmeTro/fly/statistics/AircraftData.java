/*
 * Holds per-aircraft statistics figures that a caller fills through the setters and then ranks by
 * airborne time through getSortAttribute. Every count and time exists twice: once for this
 * aircraft and once for its type (the ForType fields). The rank is written back by whoever orders
 * the rows. getLastFlight reads an entry from the stored flight log at the stored position, so
 * both must be set before it is called.
 */
package de.CalmeTro.fly.statistics;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.util.Time;

/**
 * Value holder for the aircraft statistics, sorted by time airborne.
 *
 */
public class AircraftData implements IStatisticsData {
    private final Aircraft ac;
    private int noOfLandings;
    private int noOfLandingsForType;
    private int noOfFlights;
    private int noOfFlightsForType;
    private Time flightTime;
    private Time flightTimeForType;
    /**
     * Starts as a zero time so getSortAttribute can be called before setTimeAirborne. flightTime
     * and the ForType times stay null until their setters run.
     */
    private Time timeAirborne = new Time(0,0,0);
    private Time timeAirborneForType;
    private FlightLog lastFlightsLog;
    /**
     * Position of this aircraft's last flight within lastFlightsLog, used as the index for
     * getEntry.
     */
    private int lastFlightsNo;
    private int rank;
    public AircraftData(Aircraft anAircraft) {
        this.ac = anAircraft;
    }
    public Aircraft getAc() {
        return ac;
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

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Time getFlightTime() {
        return flightTime;
    }

    public void setFlightTime(Time flightTime) {
        this.flightTime = flightTime;
    }

    public int getNoOfFlights() {
        return noOfFlights;
    }

    public void setNoOfFlights(int noOfFlights) {
        this.noOfFlights = noOfFlights;
    }

    public int getNoOfLandings() {
        return noOfLandings;
    }

    public void setNoOfLandings(int noOfLandings) {
        this.noOfLandings = noOfLandings;
    }

    public Time getTimeAirborne() {
        return timeAirborne;
    }

    public void setTimeAirborne(Time timeAirborne) {
        this.timeAirborne = timeAirborne;
    }
    public FlightLogEntry getLastFlight() {
        // lastFlightsLog must be set first, otherwise this call throws NullPointerException. A
        // position beyond the log's last entry count gives null: with lastFlightsNo 5 and a count
        // of 3 the result is null, and with a count of 5 it is getEntry(5).
        if (lastFlightsLog.getLastEntryCount() < this.getLastFlightsNo()) return null;
        return lastFlightsLog.getEntry(this.getLastFlightsNo());
    }
    public int getSortAttribute() {
        // Ranks by this aircraft's own airborne time converted to seconds. timeAirborneForType
        // plays no part in the ordering.
        return timeAirborne.asSeconds();
    }    
    public Time getFlightTimeForType() {
        return flightTimeForType;
    }
    public void setFlightTimeForType(Time flightTimeForType) {
        this.flightTimeForType = flightTimeForType;
    }
    public int getNoOfFlightsForType() {
        return noOfFlightsForType;
    }
    public void setNoOfFlightsForType(int noOfFlightsForType) {
        this.noOfFlightsForType = noOfFlightsForType;
    }
    public int getNoOfLandingsForType() {
        return noOfLandingsForType;
    }
    public void setNoOfLandingsForType(int noOfLandingsForType) {
        this.noOfLandingsForType = noOfLandingsForType;
    }
    public Time getTimeAirborneForType() {
        return timeAirborneForType;
    }
    public void setTimeAirborneForType(Time timeAirborneForType) {
        this.timeAirborneForType = timeAirborneForType;
    }
}
