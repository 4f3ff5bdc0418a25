package de.CalmeTro.skylog.statistics;

/**
 * Interface for service that supplies statistics.
 * 
 */
public interface IStatisticsManagerService {

    /**
     * @return the statistics manager
     */
    IStatisticsManager getStatisticsManager();

}
