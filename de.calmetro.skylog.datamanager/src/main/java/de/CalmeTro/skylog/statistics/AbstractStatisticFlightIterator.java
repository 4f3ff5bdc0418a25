package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.statistics.IStatisticsData;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.FlightsIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Steps through the flights behind a statistics entry (e.g. all flights with one aircraft), in
 * the order of the logs of the statistics' pilot. The flights come from the data manager, so they
 * are the instances the views show.
 *
 * @param <S> type of the statistics entry
 */
public abstract class AbstractStatisticFlightIterator<S extends IStatisticsData> {

    protected final IDataManager dataManager;
    protected final IStatisticsManager statsManager;
    private S statsData;
    /**
     * Empty until the first reset, so getCurFlight returns null and atEnd is true before then.
     */
    private List<FlightLogEntry> flights = Collections.emptyList();
    private int index;

    protected AbstractStatisticFlightIterator(final IDataManager dm, final IStatisticsManager sm) {
        this.dataManager = dm;
        this.statsManager = sm;
    }

    public S getStatsData() {
        return statsData;
    }

    /**
     * Sets the entry whose flights are visited; {@link #reset()} must follow.
     */
    public void setStatsData(final S statsData) {
        this.statsData = statsData;
    }

    /**
     * @return whether the flight belongs to the statistics entry
     */
    protected abstract boolean matches(S data, FlightLogEntry flight);

    /**
     * Collects the flights of the entry again and goes to the first one.
     */
    public void reset() {
        final List<FlightLogEntry> found = new ArrayList<>();
        final Person pilot = statsManager.getPilot();
        // Without an entry or a pilot the list stays empty.
        if (statsData != null && pilot != null) {
            final Iterator<FlightLogEntry> it = new FlightsIterator(pilot, dataManager.getFlightLogManager());
            while (it.hasNext()) {
                final FlightLogEntry f = it.next();
                if (matches(statsData, f)) {
                    found.add(f);
                }
            }
        }
        flights = found;
        // Always starts again at the first flight, even if the previous position was further on.
        index = 0;
    }

    /**
     * @return the current flight or <code>null</code> if the entry has no flights
     */
    public FlightLogEntry getCurFlight() {
        // The index stays within bounds: reset sets it to 0 and nextFlight never moves it past the
        // last flight.
        return flights.isEmpty() ? null : flights.get(index);
    }

    /**
     * @return whether the current flight is the last one
     */
    public boolean atEnd() {
        // For an empty list size - 1 is -1, so 0 >= -1 and the iterator counts as at its end.
        return index >= flights.size() - 1;
    }

    /**
     * Goes to the next flight, if there is one.
     *
     * @return the current flight afterwards
     */
    public FlightLogEntry nextFlight() {
        // On the last flight nothing moves, and the same flight is returned again rather than
        // null.
        if (!atEnd()) {
            index++;
        }
        return getCurFlight();
    }
}
