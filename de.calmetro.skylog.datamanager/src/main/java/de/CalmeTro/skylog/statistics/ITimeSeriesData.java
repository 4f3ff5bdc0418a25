package de.CalmeTro.skylog.statistics;

import org.jfree.data.time.TimeSeries;

/**
 * Interface for access of TimeSeries object.
 * 
 */
public interface ITimeSeriesData {

    /**
     * @return the underlying time series
     */
    TimeSeries getData();

    /**
     * Lock data.
     */
    void lock();

    /**
     * Unlock data.
     */
    void unlock();
}
