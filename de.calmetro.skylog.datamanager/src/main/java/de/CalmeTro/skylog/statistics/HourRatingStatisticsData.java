package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.statistics.IStatisticsData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jfree.data.time.TimeSeries;

/**
 * Container class for statistics data when computing cumulated hours and landings per rating.
 */
public class HourRatingStatisticsData implements IStatisticsData, ITimeSeriesData {

    private final HourRatingStatisticsType type;
    private final RatingTypeMapper rating;
    private TimeSeries minutesOrLandings;
    private int rank;
    /**
     * Reentrant, so a thread holding it may lock again; every lock needs a matching unlock.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * @param t type
     * @param rating class rating or rating
     * @throws IllegalArgumentException in case rating is null.
     */
    public HourRatingStatisticsData(final HourRatingStatisticsType t, final RatingTypeMapper rating) {
        // Only the rating is checked; a null type is accepted.
        if (rating == null) {
            throw new IllegalArgumentException();
        }
        this.type = t;
        this.rating = rating;
    }

    @Override
    public void setRank(final int rank) {
        this.rank = rank;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public int getSortAttribute() {
        return rank;
    }

    /**
     * @return the series, named by {@link HourRatingStatisticsType#nameForTimeSeries(RatingTypeMapper)}
     */
    @Override
    public TimeSeries getData() {
        // Created on first use; HourRatingStatistics calls this while holding the lock.
        if (minutesOrLandings == null) {
            minutesOrLandings = new TimeSeries(type.nameForTimeSeries(rating));
        }
        return minutesOrLandings;
    }

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
