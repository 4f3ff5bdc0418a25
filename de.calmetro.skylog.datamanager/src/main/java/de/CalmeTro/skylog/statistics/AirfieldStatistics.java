package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.AirfieldData;
import de.CalmeTro.skylog.dao.Nls;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Statistic per airfield: the flights that departed or arrived there (a local flight counts
 * once), the landings made at the destination, and the last of these flights.
 */
public class AirfieldStatistics extends AbstractStatistic<Airfield, AirfieldData> implements IStatistics {

    /**
     * Never cleared, so an airfield is announced at most once per run of the program.
     */
    private final Set<Airfield> notified = new HashSet<>();

    /**
     * @return the airfields visited in the flights processed so far
     */
    public Collection<Airfield> getAirfields() {
        // A read-only live view; it grows as later flights add airfields.
        return Collections.unmodifiableSet(entries.keySet());
    }

    @Override
    public void processFlight(final FlightLogEntry flight, final IProgressMonitor monitor) {
        final Airfield dep = flight.getDepartureAirfield();
        final Airfield dest = flight.getDestinationAirfield();
        // Landings are credited only to the destination, never to the departure.
        if (dest != null) {
            final AirfieldData d = count(dest, flight);
            d.setNoOfLandings(d.getNoOfLandings() + flight.getNoOfLandings());
        }
        // A local flight (departure equals destination) is counted once, through the destination.
        // Without a destination, the departure still counts.
        if (dep != null && !dep.equals(dest)) {
            count(dep, flight);
        }
    }

    /**
     * Returns the entry so the caller can add landings to it.
     */
    private AirfieldData count(final Airfield af, final FlightLogEntry flight) {
        AirfieldData d = getStatistic(af);
        if (d == null) {
            d = new AirfieldData(af);
            insert(af, d);
        }
        d.setNoOfVisitingFlights(d.getNoOfVisitingFlights() + 1);
        // flight numbers go on across the logs of a pilot, so the highest number is the last flight
        if (d.getLastFlightsLog() == null || flight.getCount() >= d.getLastFlightsNo()) {
            d.setLastFlightsLog(flight.getLog());
            d.setLastFlightsNo(flight.getCount());
        }
        return d;
    }

    /**
     * Announces an airfield nearing 10, 100 or 1000 visiting flights; once per run of the program
     * unless snoozed.
     */
    @Override
    protected void handleLuckyNumbers(final String changeId, final Object oldValue, final Object newValue) {
        for (final AirfieldData d : entries.values()) {
            final Airfield af = d.getAirfield();
            final int visits = d.getNoOfVisitingFlights();
            // E.g. 99 visits: not lucky for 1000, lucky for 100, announced as nearing 100. 9
            // visits fall to step 10.
            final int step = isLucky(visits, 1000) ? 1000 : isLucky(visits, 100) ? 100 : isLucky(visits, 10) ? 10 : 0;
            if (step > 0 && !notified.contains(af) && !isSnoozing(af)) {
                notified.add(af);
                notifyLucky(Nls.instance.getFormattedTemplate("Messages.LuckyNumbers.airfield",
                        new Object[] { nextMultiple(visits, step), visits, af.getIcaoOrName() }), () -> setSnooze(af));
            }
        }
    }
}
