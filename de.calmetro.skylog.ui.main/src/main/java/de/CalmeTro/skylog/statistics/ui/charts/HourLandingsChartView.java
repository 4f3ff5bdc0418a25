/*
 * Base for views that chart hours and landings over months, with stacked bars per period and an
 * accumulated line on a second axis, in two plots that share one month/year date axis. createChart
 * recreates the four datasets, builds the hours plot and the landings plot, and combines them
 * under the title key the subclass supplies. It then adds a legend for each plot. The datasets are
 * exposed through getters for whoever fills them.
 */
package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.skylog.Nls;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;

public abstract class HourLandingsChartView
    extends
    JFreeChartView {
    /**
     * Each metric pairs a time-table dataset drawn as stacked bars with a time-series collection
     * drawn as a line on the right axis.
     */
    protected TimeSeriesCollection accumulatedHoursDataset;
    protected TimeTableXYDataset hoursDataset;
    protected TimeSeriesCollection accumulatedLandingsDataset;
    protected TimeTableXYDataset landingsDataset;

    protected abstract String getChartTitleKey();

    @Override
    protected JFreeChart createChart(final int chartNo) {
        // The datasets are replaced on every chart build, so any reference taken from the getters
        // earlier becomes stale.
        initDatasetsForHoursAndLandings();

        DateAxis domainAxis = createMonthYearAxis();
        XYPlot plot1 = createHoursPlot();
        XYPlot plot2 = createLandingsPlot();

        JFreeChart chart = createCombinedDomainXYPlotChart(getChartTitleKey(),
            domainAxis, plot1, plot2, false);

        // The hours legend is placed at the top and the landings legend at the bottom.
        LegendTitle legend = new LegendTitle(plot1);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        chart.addLegend(legend);

        legend = new LegendTitle(plot2);
        legend.setVerticalAlignment(VerticalAlignment.BOTTOM);
        chart.addLegend(legend);

        return chart;
    }

    /**
     * Creates the datasets for hours and landings.
     */
    protected void initDatasetsForHoursAndLandings() {
        hoursDataset = new TimeTableXYDataset();
        accumulatedHoursDataset = new TimeSeriesCollection();
        landingsDataset = new TimeTableXYDataset();
        accumulatedLandingsDataset = new TimeSeriesCollection();
    }

    protected XYPlot createHoursPlot() {
        XYBarRenderer renderer1 = createStackedBarRenderer();
        ValueAxis rangeAxis = createAutoRangeNumberAxis("Hours");
        // No domain axis is set here; the shared domainAxis is passed to
        // createCombinedDomainXYPlotChart instead.
        XYPlot plot = createXYPlot(hoursDataset, null, rangeAxis, renderer1);

        ValueAxis axis2 = createAutoRangeNumberAxis("Hours.accumulated");
        plot.setRangeAxis(1, axis2);
        plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
        XYLineAndShapeRenderer renderer2 = createSolidXYLineAndShapeRenderer();
        plot.setRenderer(1, renderer2);
        plot.setDataset(1, accumulatedHoursDataset);
        // The accumulated series at dataset index 1 is bound to the right-hand axis, so running
        // totals do not flatten the bars.
        plot.mapDatasetToRangeAxis(1, 1);
        // FORWARD draws dataset 0 first, so the accumulated line is painted over the bars.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        return plot;
    }

    protected XYPlot createLandingsPlot() {
        XYBarRenderer renderer = createStackedBarRenderer();
        renderer.setDrawBarOutline(false);
        renderer.setDefaultToolTipGenerator(createToolTipGeneratorForTimes("0")); //$NON-NLS-1$
        renderer.setBarPainter(new StandardXYBarPainter());
        renderer.setShadowVisible(false);

        // Unlike the other three value axes, the landings bar axis is a plain NumberAxis labelled
        // through Nls rather than built by createAutoRangeNumberAxis.
        XYPlot plot = createXYPlot(landingsDataset, null,
            new NumberAxis(Nls.instance.getString("Landings")), renderer); //$NON-NLS-1$

        ValueAxis axis2 = createAutoRangeNumberAxis("Landings.accumulated");
        plot.setRangeAxis(1, axis2);
        plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
        XYLineAndShapeRenderer renderer2 = createSolidXYLineAndShapeRenderer();
        // Tooltips use the "0" format, so accumulated landings show as whole numbers.
        renderer2.setDefaultToolTipGenerator(createToolTipGeneratorForTimes("0"));

        plot.setRenderer(1, renderer2);
        plot.setDataset(1, accumulatedLandingsDataset);
        plot.mapDatasetToRangeAxis(1, 1);
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        return plot;
    }

    /**
     * @return the accumulatedHoursDataset
     */
    public TimeSeriesCollection getAccumulatedHoursDataset() {
        return accumulatedHoursDataset;
    }

    /**
     * @return the hoursDataset
     */
    public TimeTableXYDataset getHoursDataset() {
        return hoursDataset;
    }

    /**
     * @return the landingsDataset
     */
    public TimeTableXYDataset getLandingsDataset() {
        return landingsDataset;
    }

    /**
     * @return the accumulatedLandingsDataset
     */
    public TimeSeriesCollection getAccumulatedLandingsDataset() {
        return accumulatedLandingsDataset;
    }
}
