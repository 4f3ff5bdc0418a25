/*
 * Sums a flight's block minutes, airborne minutes and landings per calendar month, keeping one
 * time series for each pair of statistics type and rating. processFlight books every flight under
 * the class rating of its aircraft, and again under each statistics rating it has time in. update
 * finds or creates the entry for each type and rating pair, then adds to the flight's month while
 * holding that entry's lock.
 */
package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * Statistics of flight and airborne minutes and landings per month, for the aircraft class of
 * each flight and for each rating the flight has time in.
 */
public class HourRatingStatistics extends AbstractStatistic<Pair<HourRatingStatisticsType, RatingTypeMapper>, HourRatingStatisticsData>
        implements IStatistics {

    @Override
    public void processFlight(final FlightLogEntry flight, final IProgressMonitor monitor) {
        final Time block = flight.getTotalFlightTimeOrTotalTimeAirborne();
        final Time airborne = flight.getTotalTimeAirborne();
        update(new RatingTypeMapper(flight.getAc().getAcClass()), flight, block, airborne, flight.getNoOfLandings());
        for (final RatingType rt : RatingType.values()) {
            if (rt.isNotUsedForStatistics()) {
                continue;
            }
            // Flight-rule types use the time logged under that rule, and the other ratings use the
            // flight's rating time.
            final Time t = rt.isFlightRule() ? flight.getFlightRuleTime(rt) : flight.getRatingTime(rt);
            // A rating with zero time is skipped, so no entry or month item is created for it.
            if (t.asSeconds() == 0) {
                continue;
            }
            // the airborne share of a rating can not exceed the time airborne of the flight
            final Time a = t.after(airborne) ? airborne : t;
            // For example, 90 rating minutes on a flight with 80 minutes airborne books 90 block
            // minutes and 80 airborne minutes.
            update(new RatingTypeMapper(rt), flight, t, a, landings(flight, rt));
        }
    }

    private static int landings(final FlightLogEntry flight, final RatingType rt) {
        // IFRANY sums the IFR and IFRSIM landings; other flight rules use their own landings, and
        // other ratings use all landings of the flight.
        if (rt == RatingType.IFRANY) {
            return flight.getNoOfLandings(RatingType.IFR) + flight.getNoOfLandings(RatingType.IFRSIM);
        }
        return rt.isFlightRule() ? flight.getNoOfLandings(rt) : flight.getNoOfLandings();
    }

    /**
     * Adds the whole minutes and the landings to the month of the flight in the series of the
     * rating.
     */
    private void update(final RatingTypeMapper rating, final FlightLogEntry flight, final Time block, final Time airborne,
            final int landings) {
        for (final HourRatingStatisticsType t : HourRatingStatisticsType.values()) {
            final long value;
            if (t == HourRatingStatisticsType.LANDINGS) {
                value = landings;
            } else {
                // Seconds are cut to whole minutes for each flight, e.g. 5399 s gives 89, and the
                // remainder is not carried over.
                value = (t.isAirborne() ? airborne : block).asSeconds() / 60;
            }
            final Pair<HourRatingStatisticsType, RatingTypeMapper> key = new Pair<>(t, rating);
            HourRatingStatisticsData data = getStatistic(key);
            if (data == null) {
                data = new HourRatingStatisticsData(t, rating);
                insert(key, data);
            }
            try {
                // The series is read and written only while the entry's lock is held, and finally
                // releases it even if add or update throws.
                data.lock();
                final TimeSeries series = data.getData();
                final RegularTimePeriod p = new Month(flight.getDateOfFlight());
                final TimeSeriesDataItem d = series.getDataItem(p);
                if (d == null) {
                    series.add(p, value);
                } else {
                    // An existing month item is increased in place, e.g. 120 plus 45 minutes gives
                    // 165.
                    series.update(p, d.getValue().longValue() + value);
                }
            } finally {
                data.unlock();
            }
        }
    }
}
