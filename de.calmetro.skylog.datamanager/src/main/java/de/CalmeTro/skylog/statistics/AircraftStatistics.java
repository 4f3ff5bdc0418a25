package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.AircraftData;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Statistic per aircraft: flights, landings, block and airborne time, the last flight, and the
 * same sums over all aircraft of its type.
 */
public class AircraftStatistics extends AbstractStatistic<Aircraft, AircraftData> implements IStatistics {

    /** The entries of each aircraft type; they all carry the sums of their type. */
    private Map<String, List<AircraftData>> entriesByType = new HashMap<>();

    /**
     * Neither set is cleared by init, so recomputing never announces the same aircraft or type
     * twice in one run.
     */
    private final Set<Aircraft> notifiedAircraft = new HashSet<>();
    private final Set<String> notifiedTypes = new HashSet<>();

    @Override
    public void init() {
        super.init();
        // A fresh map replaces the old one, so per-type lists from the previous run are not
        // carried over.
        entriesByType = new HashMap<>();
    }

    @Override
    public void processFlight(final FlightLogEntry flight, final IProgressMonitor monitor) {
        final Aircraft ac = flight.getAc();
        final Time block = flight.getTotalFlightTimeOrTotalTimeAirborne();
        final Time airborne = flight.getTotalTimeAirborne();
        final List<AircraftData> sameType = entriesByType.computeIfAbsent(ac.getAcType(), t -> new ArrayList<>());
        AircraftData d = getStatistic(ac);
        if (d == null) {
            d = new AircraftData(ac);
            d.setFlightTime(Time.T0);
            d.setTimeAirborne(Time.T0);
            // a new aircraft starts with the sums its type has so far
            final AircraftData other = sameType.isEmpty() ? null : sameType.get(0);
            d.setNoOfFlightsForType(other == null ? 0 : other.getNoOfFlightsForType());
            d.setNoOfLandingsForType(other == null ? 0 : other.getNoOfLandingsForType());
            d.setFlightTimeForType(other == null ? Time.T0 : other.getFlightTimeForType());
            d.setTimeAirborneForType(other == null ? Time.T0 : other.getTimeAirborneForType());
            // Added before the loop below, so the new aircraft also gets this flight into its type
            // sums.
            sameType.add(d);
            insert(ac, d);
        }
        d.setNoOfFlights(d.getNoOfFlights() + 1);
        d.setNoOfLandings(d.getNoOfLandings() + flight.getNoOfLandings());
        d.setFlightTime(d.getFlightTime().add(block));
        d.setTimeAirborne(d.getTimeAirborne().add(airborne));
        // flight numbers go on across the logs of a pilot, so the highest number is the last flight
        if (d.getLastFlightsLog() == null || flight.getCount() >= d.getLastFlightsNo()) {
            d.setLastFlightsLog(flight.getLog());
            d.setLastFlightsNo(flight.getCount());
        }
        // Updating every entry of the type keeps all of them holding equal type sums.
        for (final AircraftData t : sameType) {
            t.setNoOfFlightsForType(t.getNoOfFlightsForType() + 1);
            t.setNoOfLandingsForType(t.getNoOfLandingsForType() + flight.getNoOfLandings());
            t.setFlightTimeForType(t.getFlightTimeForType().add(block));
            t.setTimeAirborneForType(t.getTimeAirborneForType().add(airborne));
        }
    }

    /**
     * Announces an aircraft nearing 100 or 1000 flights, and a type nearing 100 or 1000 hours
     * airborne; each once per run of the program unless snoozed.
     */
    @Override
    protected void handleLuckyNumbers(final String changeId, final Object oldValue, final Object newValue) {
        for (final AircraftData d : entries.values()) {
            final Aircraft ac = d.getAc();
            final int flights = d.getNoOfFlights();
            // 1000 is tested first because a value like 995 is lucky for both steps; it is
            // announced as nearing 1000.
            final int step = isLucky(flights, 1000) ? 1000 : isLucky(flights, 100) ? 100 : 0;
            if (step > 0 && !notifiedAircraft.contains(ac) && !isSnoozing(ac)) {
                notifiedAircraft.add(ac);
                notifyLucky(Nls.instance.getFormattedTemplate("Messages.LuckyNumbers.aircraft",
                        new Object[] { nextMultiple(flights, step), flights, ac.getRegistration() }), () -> setSnooze(ac));
            }
            final String type = ac.getAcType();
            final Time t = d.getTimeAirborneForType();
            // Whole hours only, minutes dropped: 4 days, 3 hours and 59 minutes give 99 hours.
            final int hours = t.getDays() * 24 + t.getHours();
            final int typeStep = isLucky(hours, 1000) ? 1000 : isLucky(hours, 100) ? 100 : 0;
            // The loop reaches a type once per aircraft, but the set lets it be announced only
            // once.
            if (typeStep > 0 && !notifiedTypes.contains(type) && !isSnoozing(type)) {
                notifiedTypes.add(type);
                notifyLucky(Nls.instance.getFormattedTemplate("Messages.LuckyNumbers.aircraftType",
                        new Object[] { nextMultiple(hours, typeStep), hours, type }), () -> setSnooze(type));
            }
        }
    }
}
