package de.CalmeTro.skylog.statistics.ui.charts.hourRating;

import de.CalmeTro.skylog.statistics.ui.charts.IHourLandingChartView;

/**
 * Hour/landing chart view that gives access to its rating based contents
 * provider.
 * 
 */
public interface IHourRatingChartStatisticsView extends
    IHourLandingChartView {
    /**
     * Narrows the return type so handlers can reach the rating filter without casting.
     */
    HourRatingChartStatisticsViewContentsProvider getContentsProvider();
}
