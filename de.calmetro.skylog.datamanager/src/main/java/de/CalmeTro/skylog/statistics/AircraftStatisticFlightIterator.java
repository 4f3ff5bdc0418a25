/*
 * Picks out, for the base iterator, the flights whose aircraft equals the entry's aircraft; reset
 * then collects them in the order of the pilot's logs.
 */
package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.AircraftData;
import de.CalmeTro.skylog.dao.IDataManager;

/**
 * Steps through the flights with the aircraft of an {@link AircraftData}.
 */
public class AircraftStatisticFlightIterator extends AbstractStatisticFlightIterator<AircraftData> {

    public AircraftStatisticFlightIterator(final IDataManager dm, final IStatisticsManager sm) {
        super(dm, sm);
    }

    @Override
    protected boolean matches(final AircraftData data, final FlightLogEntry flight) {
        // Uses Aircraft.equals, so the entry's aircraft must not be null.
        return data.getAc().equals(flight.getAc());
    }
}
