/*
 * Fills the hours and landings datasets of a GeneralStatisticsView from a GeneralStatistic and
 * refills them whenever that statistic reports a change. inputChanged caches the view, its chart
 * composite, chart and two datasets, then moves this provider as a listener from the old statistic
 * to the new one. Each property change stores the new statistic and runs asyncUpdateChart, which
 * holds the view's chart lock and waits on the Swing event thread while both datasets are cleared
 * and rebuilt. Setting an input alone does not redraw; data appears only after the first property
 * change.
 */
package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.statistics.GeneralStatisticsType;
import de.CalmeTro.fly.statistics.GeneralStatsData;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.statistics.GeneralStatistic;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.Time;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;

import javax.swing.SwingUtilities;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Content provider for {@link GeneralStatisticsView}
 *
 */
public class GeneralStatisticsViewContentsProvider
    extends
    ChartStatisticsViewContentsProvider
    implements
    IPropertyChangeListener {

    private GeneralStatistic stats;
    private DefaultCategoryDataset hoursDataset;
    private DefaultCategoryDataset landingsDataset;

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Despite the method name, asyncUpdateChart uses invokeAndWait, so this returns only after
        // the datasets are rebuilt.
        stats = (GeneralStatistic) event.getNewValue();
        asyncUpdateChart();
    }

    @Override
    public void inputChanged(final IChartStatisticsView chartView,
        final Object oldInput, final Object newInput) {

        // References are cached before the identity check so that datasets recreated by
        // createChart are picked up even when the input is unchanged.
        view = chartView;
        chartComposite = ((IJFreeChartStatisticsView) view)
            .getChartComposite();
        chart = ((IJFreeChartStatisticsView) view).getChart();
        GeneralStatisticsView gView = (GeneralStatisticsView) view;
        hoursDataset = gView.getHoursDataset();
        landingsDataset = gView.getLandingsDataset();

        if (oldInput == newInput) {
            return;
        }

        if (oldInput != null) {
            ((GeneralStatistic) oldInput).removePropertyChangeListener(this);
        }

        if (newInput != null) {
            ((GeneralStatistic) newInput).addPropertyChangeListener(this);
        }
    }

    @Override
    protected void updateSubtitle() {
        ((IJFreeChartStatisticsView) view).updateSubtitle();
    }

    /**
     * Update the chart data.
     */
    private void updateChart() {
        // stats stays null until the first property change arrives.
        if (stats == null) {
            return;
        }

        clearAlldatasets();

        // DefaultCategoryDataset keeps insertion order, so the order from sortStatistics decides
        // the category order on the chart.
        for (GeneralStatsData<?> d : stats.sortStatistics()) {
            GeneralStatisticsType type = d.getType();

            if (!isRelevantType(type)) {
                continue;
            }

            // Entries with a rating are named after the rating; the rest are named after the type.
            // Two entries with the same name share a category, and the later value replaces the
            // earlier one for each series.
            String category = computeCategoryName(type, d.getRating());

            // Time types fill six hour series, from total down to the last 30 days; every other
            // relevant type fills six landing series.
            if (type.isTimeType()) {
                @SuppressWarnings("unchecked")
                GeneralStatsData<Time> dt = (GeneralStatsData<Time>) d;
                addHours(dt.getTotal(), Nls.instance.getString("Label.hoursTotal"), category);
                addHours(dt.getLast365(), Nls.instance.getString("Label.hours365"), category);
                addHours(dt.getLast182(), Nls.instance.getString("Label.hours182"), category);
                addHours(dt.getLast90(), Nls.instance.getString("Label.hours90"), category);
                addHours(dt.getLast60(), Nls.instance.getString("Label.hours60"), category);
                addHours(dt.getLast30(), Nls.instance.getString("Label.hours30"), category);
            }
            else {
                @SuppressWarnings("unchecked")
                GeneralStatsData<Integer> dt = (GeneralStatsData<Integer>) d;
                addLandings(dt.getTotal(), Nls.instance.getString("Label.ldgsTotal"), category);
                addLandings(dt.getLast365(), Nls.instance.getString("Label.ldgs365"), category);
                addLandings(dt.getLast182(), Nls.instance.getString("Label.ldgs182"), category);
                addLandings(dt.getLast90(), Nls.instance.getString("Label.ldgs90"), category);
                addLandings(dt.getLast60(), Nls.instance.getString("Label.ldgs60"), category);
                addLandings(dt.getLast30(), Nls.instance.getString("Label.ldgs30"), category);
            }
        }

        updateSubtitle();
    }

	protected String computeCategoryName(GeneralStatisticsType type,
        RatingType rt) {
        if (rt == null) {
            return Nls.instance.getGeneralStatisticsTypeString(type);
        }

        return Nls.instance.getRatingTypeString(rt);
    }

    /**
     * Add hours to dataset.
     * 
     * @param value
     * @param seriesName
     * @param categoryName
     */
    private void addHours(final ValueHolder<Time> value,
        final String seriesName, final String categoryName) {
        // Seconds become hours, so 5400 s gives 1.5. Zero is skipped, so a category with no time
        // in any period gets no hour bars.
        double v = value.getValue().asSeconds() / 3600.0;

        if (v > 0) {
            hoursDataset.addValue(v, seriesName, categoryName);
        }
    }

    /**
     * Add landings to dataset.
     * 
     * @param value
     * @param seriesName
     * @param categoryName
     */
    private void addLandings(final ValueHolder<Integer> value,
        final String seriesName, final String categoryName) {
        double v = value.getValue();

        // Unlike hours, zero landings are still added, so the category keeps a zero entry.
        if (v >= 0) {
            landingsDataset.addValue(value.getValue(), seriesName, categoryName);
        }
    }

    /**
     * Only these seven types are charted; all other statistic types are ignored.
     */
    private boolean isRelevantType(final GeneralStatisticsType t) {
        switch (t) {
        case NoOfLandings:
        case FlightTime:
        case RatingTime:
        case TimePic:
        case NoOfLandingsNight:
        case NoOfLandingsDay:
        case NoOfLandingsFi:
            return true;
        default:
            return false;
        }
    }

    private void clearAlldatasets() {
        hoursDataset.clear();
        landingsDataset.clear();
    }

    @Override
    protected void asyncUpdateChart() {
        // Nothing is drawn before inputChanged has supplied a view or while the database is not
        // connected.
        if (view == null) {
            return;
        }

        if (!view.isDbConnected()) {
            return;
        }

        // The lock is held across the whole Swing call; the lambda then checks that the composite
        // is not disposed and that a chart exists before touching the datasets.
        Lock lock = ((IJFreeChartStatisticsView) view).getChartLock();

        try {
            lock.lock();

            SwingUtilities.invokeAndWait(() -> {
                JFreeChart currentChart;

                currentChart = chart;

                Composite composite = chartComposite;

                if ((composite != null) && !composite.isDisposed()
                    && (currentChart != null)) {
                    updateChart();
                }
            });
        }
        catch (InterruptedException e) {
          // Restores the interrupt flag; the lock is still released in finally.
          Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e) {
        }
        finally {
            lock.unlock();
        }
    }
}
