package de.CalmeTro.skylog.statistics.ui.charts;

import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * This interface declares methods that must be provided by a class that
 * manages a view with hours and landings statistics.
 */
public interface IHourLandingChartView {
    
    /**
     * The {@code getHoursDataset} returns the hours progression dataset of this view
     * @return the hours progression dataset
     */
    TimeTableXYDataset getHoursDataset();
    
    /**
     * The {@code getLandingsDataset} returns the landings progression dataset of this view.
     * @return the landings progression dataset
     */
    TimeTableXYDataset getLandingsDataset();
    
    
    /**
     * The {@code getAccumulatedHoursDataset} returns the accumulated hours dataset of this view.
     * @return the accumulated hours dataset
     */
    TimeSeriesCollection getAccumulatedHoursDataset();
    
    /**
     * The {@code getAccumulatedLandingsDataset} returns the landings accumulated dataset of this view.
     * @return the landings accumulated dataset
     */
    TimeSeriesCollection getAccumulatedLandingsDataset();
}
