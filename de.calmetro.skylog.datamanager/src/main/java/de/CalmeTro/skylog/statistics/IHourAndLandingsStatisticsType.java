package de.CalmeTro.skylog.statistics;

/**
 * Interface for hours- and landings- specific statistic types.
 */
public interface IHourAndLandingsStatisticsType {

    /**
     * @return true in case the type is an aggregation of flight duration or airborne hours, else
     *         landings
     */
    boolean isHours();

    /**
     * Return a unique localized name for this statistics type.
     * 
     * @param name
     *            name
     * @param accumulated
     *            true in case accumulated, else no
     * @return localized name
     */
    String localizedNameForTimeSeries(String name, boolean accumulated);
}
