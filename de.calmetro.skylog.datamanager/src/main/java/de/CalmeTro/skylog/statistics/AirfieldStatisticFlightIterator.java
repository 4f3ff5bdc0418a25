package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.AirfieldData;
import de.CalmeTro.skylog.dao.IDataManager;

/**
 * Steps through the flights that departed from or arrived at the airfield of an
 * {@link AirfieldData}.
 */
public class AirfieldStatisticFlightIterator extends AbstractStatisticFlightIterator<AirfieldData> {

    public AirfieldStatisticFlightIterator(final IDataManager dm, final IStatisticsManager sm) {
        super(dm, sm);
    }

    @Override
    protected boolean matches(final AirfieldData data, final FlightLogEntry flight) {
        // A local flight matches through either test but is still only one flight. A null
        // departure or destination does not match.
        return data.getAirfield().equals(flight.getDepartureAirfield())
                || data.getAirfield().equals(flight.getDestinationAirfield());
    }
}
