package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.statistics.IStatisticsData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jfree.data.time.TimeSeries;

/**
 * Container class for statistics data when computing cumulated hours per aircraft type.
 */
public class HourTypeStatisticsData implements IStatisticsData, ITimeSeriesData {

    /**
     * Equal for all data of one statistic key; with acType it fixes the series name.
     */
    private final HourTypeStatisticsType type;
    private TimeSeries minutesorLandings;
    private final String acType;
    /**
     * Stays 0 until a client sets it, and is also reported as the sort attribute.
     */
    private int rank;
    private final Lock lock;

    /**
     * Constructor.
     * 
     * @param t
     *            type
     * @param acType
     *            aircraft type
     * @throws IllegalArgumentException
     *             in case acType is null.
     */
    public HourTypeStatisticsData(HourTypeStatisticsType t, String acType) {
        super();
        if (acType == null) {
            throw new IllegalArgumentException();
        }
        this.type = t;
        this.acType = acType;
        this.lock = new ReentrantLock();
    }

    /**
     * Set the rank (for clients).
     * 
     * @param rank
     *            rank to set
     */
    @Override
    public void setRank(final int rank) {
        this.rank = rank;
    }

    /**
     * @return the rank
     */
    public int getRank() {
        return this.rank;
    }

    /**
     * @return the rank converted to int
     */
    @Override
    public int getSortAttribute() {
        return rank;
    }

    /**
     * @return the underlying time series
     */
    @Override
    public TimeSeries getData() {
        // Created lazily so the name comes from type and acType; later calls always return this
        // same series.
        if (minutesorLandings == null) {
            minutesorLandings = new TimeSeries(type.nameForTimeSeries(acType));
        }

        return minutesorLandings;

    }

    /**
     * Lock data.
     */
    public void lock() {
        // Every lock() call must be paired with unlock(); the ReentrantLock allows the same thread
        // to lock again.
        lock.lock();
    }

    /**
     * Unlock data.
     */
    public void unlock() {
        lock.unlock();
    }

}
