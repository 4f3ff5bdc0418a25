package de.CalmeTro.skylog.statistics;

/**
 * Interface for statistics that need the statistics manager.
 * 
 */
public interface IStatisticsNeedsStatisticsManager extends IStatistics {

    /**
     * Set the statistics manager.
     * 
     * @param statsManager
     *            statistics manager
     */
    void setStatsManager(IStatisticsManager statsManager);

}
