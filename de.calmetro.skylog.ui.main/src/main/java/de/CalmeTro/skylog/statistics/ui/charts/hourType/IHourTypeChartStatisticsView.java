package de.CalmeTro.skylog.statistics.ui.charts.hourType;

import de.CalmeTro.skylog.statistics.ui.charts.IHourLandingChartView;

/**
 * Methods used by the classes of the ChartStatistics package to interact
 * with the main chart (and dataset) view of the hour-and-landing per type chart.
 * 
 *
 */

public interface IHourTypeChartStatisticsView extends IHourLandingChartView
{
	/**
	 * Retrieve the ContentsProvider from this chart.
	 */
	public abstract HourTypeChartStatisticsViewContentsProvider getContentsProvider();
}
