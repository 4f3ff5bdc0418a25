package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.skylog.statistics.IHourAndLandingsStatisticsType;
import de.CalmeTro.skylog.statistics.ITimeSeriesData;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;

import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.AbstractIntervalXYDataset;

/**
 * The {@link HourLandingsStatisticsViewContentsProvider} class supports updating
 * the statistics charts which show flight hours and landings.
 */
public abstract class HourLandingsStatisticsViewContentsProvider extends ChartStatisticsViewContentsProvider {

    /**
     * The {@link TimeSeriesCollection} object contains the accumulated flight
     * hours.
     */
    protected TimeSeriesCollection accumulatedHoursDataset;

    /**
     * The {@link TimeTableXYDataset} contains the flight hours per aggregation
     * period.
     */
    protected TimeTableXYDataset hoursDataset;

    /**
     * The {@link TimeSeriesCollection} object contains the accumulated
     * landings.
     */
    protected TimeSeriesCollection accumulatedLandingsDataset;

    /**
     * The {@link TimeTableXYDataset} contains the landings per aggregation
     * period.
     */
    protected TimeTableXYDataset landingsDataset;

    /**
     * The {@code updateSubtitle} method updates the subtitle of the chart view.
     */
    @Override
    protected void updateSubtitle() {
        ((IJFreeChartStatisticsView) view).updateSubtitle();
    }

    /**
     * The {@code updateChart} method updates the chart shown in the view.
     */
    protected abstract void updateChart();

    /**
     * The {@code asyncUpdateChart} method first reads the user preferences,
     * then synchronously runs a {@link Runnable} on the Swing event dispatch
     * thread which updates the chart.
     * <p>
     * Does nothing unless the view exists, the database is connected and the
     * chart and its composite exist.
     */
    @Override
    protected void asyncUpdateChart() {
        if (view == null)
            return;

        if (!view.isDbConnected())
            return;

        // Preferences are read before the lock is taken, so the aggregation and display settings
        // are current when updateChart runs.
        readPreferences();
        final Lock jfreeChartLock = ((IJFreeChartStatisticsView) view).getChartLock();
        try {
            jfreeChartLock.lock();
            // invokeAndWait blocks until the update has run on the Swing thread, so the chart lock
            // stays held for the whole update. The lock is taken on the calling thread, not on the
            // Swing thread.
            SwingUtilities.invokeAndWait(() -> {
                // Copies chart and chartComposite into locals so the null and disposed check and
                // the update see the same references.
                final JFreeChart jfreeChart = chart;
                final Composite composite = chartComposite;
                if (composite == null || composite.isDisposed() || jfreeChart == null) {
                    return;
                }
                updateChart();
            });
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return;
        } catch (InvocationTargetException e) {
            ;
        } finally {
            // Unlocks on every path, including the early returns inside the runnable and the
            // caught exceptions.
            jfreeChartLock.unlock();
        }
    }

    /**
     * The {@code clearAllDatasets} method clears all datasets of this
     * provider.
     */
    protected void clearAllDatasets() {
        // Per-period tables are cleared by row, while the accumulated collections lose their
        // series. updateDataset adds new series to these collections, so skipping this would
        // duplicate them.
        hoursDataset.clear();
        landingsDataset.clear();
        accumulatedHoursDataset.removeAllSeries();
        accumulatedLandingsDataset.removeAllSeries();
    }

    /**
     * The {@code updateTimeTable} method updates a {@link TimeTableXYDataset}.
     * <p>
     * 
     * @param dataset
     *            The {@link TimeTableXYDataset} which shall be updated.
     * @param period
     *            The period to be put into the dataset.
     * @param type
     *            Whether this is a landing or an hours statistics.
     * @param seriesKey
     *            The key for the aggregated series.
     * @param aggregateValue
     *            The total value of the aggregated column.
     * 
     */
    private void updateTimeTable(TimeTableXYDataset dataset, RegularTimePeriod period,
            IHourAndLandingsStatisticsType type,
            String seriesKey, double aggregateValue) {
        if (period == null)
            return;
        // divide by 60 to turn the accumulated minutes into hours
        final double dataCorrectedForTableType =
                type.isHours() ? aggregateValue / 60 : aggregateValue;
        // Periods whose total is zero or negative get no row. An empty period stays blank instead
        // of holding a zero bar.
        if (dataCorrectedForTableType > 0) {
            dataset.add(period, dataCorrectedForTableType, seriesKey);
        }
    }

    /**
     * The {@code updateSeries} method adds one accumulated value to a
     * {@link TimeSeries}.
     * <p>
     * 
     * @param series
     *            The {@link TimeSeries} object which shall get the values.
     * @param period
     *            The time period to be added to the axis.
     * @param type
     *            Whether this is a landings or an hours statistics.
     * @param accumulatedMonthHours
     *            The value accumulated so far.
     * @param value
     *            The value to be added to the chart. Minutes will be
     *            automatically transformed into hours.
     * 
     * @return The newly accumulated value including value, or 0 if period is
     *         null.
     * 
     */
    private double updateSeries(TimeSeries series, RegularTimePeriod period,
            IHourAndLandingsStatisticsType type,
            double accumulatedMonthHours, double value) {
        if (period == null)
            return 0d;
        // divide by 60 to turn the accumulated minutes into hours
        final double dataCorrectedForTableType = type.isHours() ? value / 60 : value;
        final double returnValue = accumulatedMonthHours + dataCorrectedForTableType;
        // Only positive running totals become points. This matters while the total is still zero,
        // so the curve starts at the first period with a value.
        if (returnValue > 0) {
            series.add(period, returnValue);
        }
        // The running total is returned even when no point was added, so later periods keep
        // accumulating from it. A null period returns 0, which is why the first flush does not
        // disturb the start value of 0.
        return returnValue;
    }

    /**
     * The {@code updateDataset} method runs through all items of a time series
     * and writes their values, aggregated per period, into a
     * {@link TimeTableXYDataset}.
     * <p>
     * 
     * @param dataset
     *            the {@link TimeTableXYDataset} for which landings or flight
     *            hours shall be drawn.
     * @param type
     *            Whether this is a landing or an hours statistics.
     * 
     * @param minutesOrLandings
     *            a {@link TimeSeries} object with the source values.
     */
    private void updateDataset(TimeTableXYDataset dataset,
            IHourAndLandingsStatisticsType type,
            TimeSeries minutesOrLandings) {
        // The false flag asks for the per-period name. The accumulated variant passes true for its
        // key.
        final String seriesKey =
                type.localizedNameForTimeSeries((String) minutesOrLandings.getKey(), false);
        final List<?> items = minutesOrLandings.getItems();
        double aggregateValue = 0;
        RegularTimePeriod temp = null;
        for (final Iterator<?> itemIterator = items.iterator(); itemIterator.hasNext();) {
            final TimeSeriesDataItem item = (TimeSeriesDataItem) (itemIterator.next());
            final RegularTimePeriod period = JFreeChartView.aggregationCodeToTimePeriod(item.getPeriod(), aggregationPeriod);
            // Items are merged only while consecutive items map to the same period, so the source
            // items must be in period order. An equal period that reappears later would be written
            // as a second row.
            if (period.equals(temp)) {
                aggregateValue += item.getValue().doubleValue();
            } else {
                // Flushes the previous period's total. On the first item, temp is still null and
                // updateTimeTable returns at once, so nothing is written.
                updateTimeTable(dataset, temp, type, seriesKey, aggregateValue);
                aggregateValue = item.getValue().doubleValue();
                temp = period;
            }
            // Additionally, write the last period when the last item is reached
            if (!itemIterator.hasNext()) {
                // Uses the current period, which equals temp after either branch, so the open
                // total is not lost. Without this, the last period would never reach the dataset.
                updateTimeTable(dataset, period, type, seriesKey, aggregateValue);
            }
        }
    }

    /**
     * The {@code updateDataset} method runs through all items of a time series
     * and adds their accumulated values to a {@link TimeSeriesCollection}.
     * <p>
     * The series is only added if its accumulated total is positive.
     * <p>
     * 
     * @param dataset
     *            the {@link TimeSeriesCollection} for which landings or flight
     *            hours shall be drawn.
     * @param type
     *            Whether this is a landing or an hours statistics type.
     * @param minutesOrLandings
     *            a {@link TimeSeries} object with the source values.
     */
    private void updateDataset(TimeSeriesCollection dataset,
            IHourAndLandingsStatisticsType type,
            TimeSeries minutesOrLandings) {
        final String seriesKey =
                type.localizedNameForTimeSeries((String) minutesOrLandings.getKey(), true);
        final TimeSeries pieSectorTimeSeries = new TimeSeries(seriesKey);
        final List<?> items = minutesOrLandings.getItems();
        double aggregateValue = 0;
        double accumulatedHour = 0;
        RegularTimePeriod temp = null;
        for (final Iterator<?> itemIterator = items.iterator(); itemIterator.hasNext();) {
            final TimeSeriesDataItem item = (TimeSeriesDataItem) (itemIterator.next());
            final RegularTimePeriod period = JFreeChartView.aggregationCodeToTimePeriod(item.getPeriod(), aggregationPeriod);
            if (period.equals(temp)) {
                aggregateValue += item.getValue().doubleValue();
            } else {
                // Carries the running total across periods. For example, 90 minutes followed by 30
                // minutes, with hours, gives the points 1.5 and 2.0.
                accumulatedHour =
                        updateSeries(pieSectorTimeSeries, temp, type, accumulatedHour,
                                aggregateValue);
                aggregateValue = item.getValue().doubleValue();
                temp = period;
            }
            // Additionally, write the last period when the last item is reached
            if (!itemIterator.hasNext()) {
                // Writes the final cumulative point with the current period. Without it, the total
                // of the last period would be missing from the curve.
                accumulatedHour =
                        updateSeries(pieSectorTimeSeries, period, type, accumulatedHour,
                                aggregateValue);
            }
        }
        // A series whose total never became positive, including one from an empty source, is not
        // added at all. The chart then shows no empty legend entry.
        if (accumulatedHour > 0) {
            dataset.addSeries(pieSectorTimeSeries);
        }
    }

    /**
     * The {@code updateDataset} method writes the values of a time series data
     * set into a chart dataset.
     * <p>
     * It decides by the dataset's type whether the accumulated
     * ({@link TimeSeriesCollection}) or the per-period
     * ({@link TimeTableXYDataset}) update is used.
     * <p>
     * 
     * @param dataset
     *            the {@link AbstractIntervalXYDataset} for which landings or
     *            flight hours shall be drawn.
     * @param type
     *            Whether this is a landings or an hours statistics.
     * @param data
     *            A data set of type {@link ITimeSeriesData}.
     */
    protected void updateDataset(AbstractIntervalXYDataset dataset,
            IHourAndLandingsStatisticsType type,
            ITimeSeriesData data) {
        if (data == null)
            return;
        final TimeSeries minutesOrLandings;
        try {
            // The source series is read and walked only while holding the data lock. Its items
            // therefore cannot change partway through the aggregation.
            data.lock();
            minutesOrLandings = data.getData();
            // Any dataset that is not a TimeSeriesCollection is cast to TimeTableXYDataset.
            // Passing another AbstractIntervalXYDataset type throws ClassCastException, and the
            // data lock is still released.
            if (dataset instanceof TimeSeriesCollection) {
                updateDataset((TimeSeriesCollection) dataset, type, minutesOrLandings);
            } else {
                updateDataset((TimeTableXYDataset) dataset, type, minutesOrLandings);
            }
        } finally {
            data.unlock();
        }
    }

}
