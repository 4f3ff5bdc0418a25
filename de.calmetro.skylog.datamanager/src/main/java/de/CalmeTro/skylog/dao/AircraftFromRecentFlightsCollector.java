package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLogEntry;

import java.util.Collections;
import java.util.Set;

/**
 * Collect all aircrafts from all flights since the last 'days' days. 
 */
public class AircraftFromRecentFlightsCollector extends FromRecentFlightsCollector<Aircraft> {

    /**
     * Construct a collector for all aircrafts used within the last 'days' days.
     * 
     * @param dm the data manager providing access to aircraft and flights.
     * @param days  the number of days from today in the past.
     */
    public AircraftFromRecentFlightsCollector(IDataManager dm, int days) {
        super(dm, days);
    }

    @Override
    Set<Aircraft> collect(FlightLogEntry flight) {
        // A flight without an aircraft would add null to the result set.
        return Collections.singleton(flight.getAc());
    }
}
