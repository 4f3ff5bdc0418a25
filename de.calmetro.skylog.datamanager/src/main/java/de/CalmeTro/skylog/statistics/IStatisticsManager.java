package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManager;

import java.util.List;

/**
 * Interface for statistics management.
 */
public interface IStatisticsManager {

    /**
     * Update statistics.
     */
    void updateStatistics();

    /**
     * @return the logs used to compute statistics
     */
    List<FlightLog> getLogs();

    /**
     * @return person to compute statistics for
     */
    Person getPilot();

    /**
     * Set the person to compute statistics for.
     * 
     * @param pilot
     *            the pilot to set
     */
    void setPilot(Person pilot);

    /**
     * Create a new statistic of a certain type.
     * 
     * 
     * @param statClass
     *            statistic class
     * @return statistic
     */
    IStatistics createNewStatistic(Class<?> statClass);

    /**
     * Start handling data changed events.
     * 
     * @param primaryDataManager
     *            data manager
     */
    void startHandlingDataChanged(IDataManager primaryDataManager);

    /**
     * Stop handling data changed events.
     * 
     * @param primaryDataManager
     *            data manager
     */
    void stopHandlingDataChanged(IDataManager primaryDataManager);

    /**
     * Update the entries that should be used for computing statistics. Note that already established statistics still may contain data from
     * deleted log entries - in case no data exists any longer, they will remain in the existing state.
     */
    void updateLogs();

    /**
     * Deregister a certain type of statistics under consideration of reference counting.
     * 
     * @param clazz
     *            the statistics class to deregister
     */
    void deregister(Class<?> clazz);

    /**
     * Get the statistics for a certain type.
     * 
     * @param clazz
     *            corresponding class
     * @return statistics
     */
    IStatistics getStatistic(Class<?> clazz);
}
