/*
 * Sums flight minutes and landings for each aircraft type and calendar month, as time series.
 * processFlight records the flight's type in a set and then updates one data entry per statistic
 * kind, keyed by (kind, aircraft type) through the inherited getStatistic and insert. Each entry
 * is created on first sight. init resets the inherited state and starts a fresh type set, so a
 * full recompute begins empty.
 */
package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.util.Pair;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * Statistics used to compute cumulated hours of flight and landings per aircraft type.
 */
public class HourTypeStatistics extends AbstractStatistic<Pair<HourTypeStatisticsType, String>, HourTypeStatisticsData>
                implements IStatistics {

    /**
     * All aircraft types considered for this statistic.
     */
    private Set<String> types = new HashSet<String>();

    /**
     * The set is replaced, not cleared. Views returned earlier by getTypes keep showing the old
     * set's contents.
     */
    @Override
    public void init() {
        super.init();
        types = new HashSet<String>();
    }

    /**
     * @return the types that were identified in the logbook
     */
    public Set<String> getTypes() {
        // The view is live over the current set, so it grows while flights are processed, until
        // the next init.
        return Collections.unmodifiableSet(types);
    }

    @Override
    public void processFlight(FlightLogEntry flight, IProgressMonitor monitor) {
        // The type must not be null. HourTypeStatisticsData throws IllegalArgumentException for a
        // null type when the entry for a key is first created.
        String acType = flight.getAc().getAcType();
        this.types.add(acType);
        updateStatistics(acType, flight);
        updateStatisticsForLandings(acType, flight);
    }

    /**
     * Process a flight and update the corresponding time series for total minutes per month.
     * 
     * @param acType aircraft type
     * @param flight flight
     */
    private void updateStatistics(String acType, FlightLogEntry flight) {
        // Seconds are converted to whole minutes by integer division, which drops any remainder.
        // For example, 5430 s gives 90 minutes, not 90.5.
        long deltaFlight = flight.getTotalFlightTimeOrTotalTimeAirborne().asSeconds() / 60;
        Date dof = flight.getDateOfFlight();

        // Only hour kinds are handled here; with the shown constants that is just HOURS_FLIGHT.
        // Landings are handled by updateStatisticsForLandings.
        for (HourTypeStatisticsType t : HourTypeStatisticsType.values()) {
            if (t.isHours()) {
                Pair<HourTypeStatisticsType, String> key = new Pair<HourTypeStatisticsType, String>(t, acType);
                HourTypeStatisticsData data = getStatistic(key);
                if (data == null) {
                    data = new HourTypeStatisticsData(t, acType);
                    insert(key, data);
                }
                final TimeSeries series = data.getData();
                // Month(dof) puts every flight of the same calendar month into one data item of
                // the series.
                RegularTimePeriod p = new Month(dof);
                TimeSeriesDataItem d = series.getDataItem(p);
                // The first flight of a month adds an item. Later flights read the stored value
                // and update it with the sum, so 90 minutes plus a 45-minute flight stores 135.
                if (d == null) {
                    series.add(p, deltaFlight);
                } else {
                    long minutes = series.getDataItem(p).getValue().longValue();
                    minutes += deltaFlight;
                    series.update(p, minutes);
                }
            }
        }
    }

    /**
     * Mirrors the hours update but adds the landing count. A flight with 0 landings still creates
     * a zero item for its month.
     */
    private void updateStatisticsForLandings(String acType, FlightLogEntry flight) {
        int ldgs = flight.getNoOfLandings();
        Date dof = flight.getDateOfFlight();
        HourTypeStatisticsType t = HourTypeStatisticsType.LANDINGS;
        Pair<HourTypeStatisticsType, String> key = new Pair<HourTypeStatisticsType, String>(t, acType);
        HourTypeStatisticsData data = getStatistic(key);
        if (data == null) {
            data = new HourTypeStatisticsData(t, acType);
            insert(key, data);
        }

        final TimeSeries series = data.getData();
        RegularTimePeriod p = new Month(dof);
        TimeSeriesDataItem d = series.getDataItem(p);
        if (d == null) {
            // The first flight of a month starts the count. Later flights add to it, for example 3
            // stored plus 2 gives 5.
            series.add(p, ldgs);
        } else {
            long totalLandings = series.getDataItem(p).getValue().longValue();
            totalLandings += ldgs;
            series.update(p, totalLandings);
        }
    }

}
