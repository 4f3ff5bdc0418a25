/*
 * Shows a general flight statistic as one chart with two bar sub-plots: hours per category on the
 * left and landings per category beside it, with its own axis on the right. createChart builds
 * fresh hour and landing datasets and the plots around them. When setInput hands the contents
 * provider a new input, the provider picks up these datasets through the package-private getters
 * and fills them. The log-scale choice is read from persisted part state once the control exists
 * and is written back when the part state is persisted. Switching that choice replaces both range
 * axes, so it relies on cplot and plot2 already built by createChart.
 */
package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.statistics.GeneralStatistic;
import de.CalmeTro.skylog.util.StringUtils;

import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedRangeCategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.DefaultCategoryDataset;

public class GeneralStatisticsView extends
    JFreeChartView implements
    IChartStatisticsView {
    /**
     * Also serves as the key for the state maps in initState and savePartState.
     */
    public static final String ID =
        "de.calmetro.skylog.ui.main.part.GeneralChartStatisticsView";

    @Inject
    MPart part;

    private DefaultCategoryDataset hoursDataset;
    private DefaultCategoryDataset landingsDataset;
    private CombinedRangeCategoryPlot cplot;
    private CategoryPlot plot2;
    /**
     * Starts false, so a stored value of false leaves the axes created by createChart untouched.
     */
    private boolean logScaleRange = false;

    @Override
    protected String getSettingsKeyPrefix() {
        return "GeneralChartStatisticsView.";
    }

    @Override
    @PostConstruct
    public void createPartControl(final Composite parent) {
        setContentsProvider(new GeneralStatisticsViewContentsProvider());

        super.createPartControl(parent);

        // Runs last because a stored true makes setLogScale replace axes on cplot and plot2, which
        // must already exist.
        initState();
    }

    @Override
    protected JFreeChart createChart(int chartNo) {
        // Each chart build replaces both datasets, so the provider must fetch them again through
        // the getters, which it does on every inputChanged call.
        initDataset();

        CategoryItemRenderer renderer = createRenderer();
        cplot = new CombinedRangeCategoryPlot();

        // plot for hours
        CategoryPlot plot = createSubPlot(createCategoryDomainAxis(),
            renderer);

        // plot2 for landings
        plot2 = createSubPlot(createCategoryDomainAxis(), null);

        ValueAxis rangeAxis = createRangeAxis("Hours");
        cplot.setRangeAxis(0, rangeAxis);
        cplot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
        cplot.setDomainGridlinesVisible(true);

        plot.setDataset(hoursDataset);
        // Hours are bound to axis 0, the combined plot's shared range axis on the left.
        plot.mapDatasetToRangeAxis(0, 0);

        // create axis
        rangeAxis = createRangeAxis("Landings");
        // Landings get a separate axis at index 1 on the right, so their counts are not scaled
        // against hours.
        plot2.setRangeAxis(1, rangeAxis);
        plot2.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);

        // create second renderer
        plot2.setDataset(1, landingsDataset);
        plot2.mapDatasetToRangeAxis(1, 1);
        renderer = createRenderer();
        plot2.setRenderer(1, renderer);

        // With weights 3 and 2, the hours plot takes three fifths of the space and the landings
        // plot two fifths.
        cplot.add(plot, 3);
        cplot.add(plot2, 2);
        cplot.setInsets(new RectangleInsets(0, 0, 60, 0));

        String title = Nls.instance.getString("Title.Chart.generalStatistics");

        JFreeChart chart = new JFreeChart(title,
            JFreeChart.DEFAULT_TITLE_FONT, cplot, false);
        // An empty source subtitle is added now and given its text later by updateSubtitle.
        TextTitle source = new TextTitle(
            "", new Font("Dialog", Font.PLAIN, 10)); //$NON-NLS-1$
        source.setID("subtitle.source"); //$NON-NLS-1$
        chart.addSubtitle(source);

        // One legend per sub-plot, so the hour series and landing series are listed separately.
        addLegend(chart, plot);
        addLegend(chart, plot2);

        ChartUtils.applyCurrentTheme(chart);

        return chart;
    }

    /**
     * Add legend to chart
     * 
     * @param aChart
     * @param plot
     */
    protected void addLegend(final JFreeChart aChart,
        final CategoryPlot plot) {
        LegendTitle legend = new LegendTitle(plot);
        legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
        aChart.addLegend(legend);
    }

    private CategoryPlot createSubPlot(final CategoryAxis domainAxis,
        final CategoryItemRenderer renderer) {
        CategoryPlot plot = new CategoryPlot(null, domainAxis, null,
            renderer);
        plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        return plot;
    }

    private ValueAxis createRangeAxis(final String labelKey) {
        return (logScaleRange) ? createAutoRangeLogAxis(labelKey)
            : createAutoRangeNumberAxis(labelKey);
    }

    private CategoryItemRenderer createRenderer() {
        BarRenderer renderer = new BarRenderer();
        renderer.setDefaultToolTipGenerator(
            new StandardCategoryToolTipGenerator());

        // "{2}" is the item value formatted with no decimals, so 12.6 hours shows as "13".
        StandardCategoryItemLabelGenerator generator = new StandardCategoryItemLabelGenerator(
            "{2}", new DecimalFormat("0")); //$NON-NLS-1$
        renderer.setDefaultItemLabelGenerator(generator);
        renderer.setDefaultItemLabelsVisible(true);
        // Zero margin makes the bars of one category touch each other.
        renderer.setItemMargin(0.0);

        // Positive labels sit above the bar top; negative values fall back to a label centred in
        // the bar, rotated a quarter turn.
        renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(
            ItemLabelAnchor.OUTSIDE2, TextAnchor.BASELINE_CENTER,
            TextAnchor.BASELINE_CENTER, 0.0));
        renderer.setNegativeItemLabelPositionFallback(
            new ItemLabelPosition(ItemLabelAnchor.CENTER,
                TextAnchor.BASELINE_CENTER, TextAnchor.BASELINE_CENTER,
                -Math.PI / 2.0));

        return renderer;
    }

    @Override
    public Class<?> getStatisticsClass() {
        return GeneralStatistic.class;
    }

    @Override
    public void setInput(final Object newInput) {
        // The provider is called before input is overwritten, so it still receives the old value
        // and can unregister from it.
        contentsProvider.inputChanged(this, input, newInput);
        input = newInput;
    }

    DefaultCategoryDataset getHoursDataset() {
        return hoursDataset;
    }

    DefaultCategoryDataset getLandingsDataset() {
        return landingsDataset;
    }

    /**
     * Get the ContentsProvider which provides the contents to this view.
     * 
     * @return Returns the contentsProvider
     */
    public final GeneralStatisticsViewContentsProvider getContentsProvider() {
        // The cast holds because createPartControl installs a
        // GeneralStatisticsViewContentsProvider.
        return ((GeneralStatisticsViewContentsProvider) contentsProvider);
    }

    /**
     * Called when the part is disposed
     */
    @Override
    @PreDestroy
    public void dispose() {
        super.dispose();
    }

    /**
     * Initialises the state of the {@link GeneralStatisticsView}
     */
    public void initState() {
        Map<String, String> state = initState(ID);
        String logValue = state.get(
            getSettingsKeyPrefix() + "ChartStatisticsView.scale.log"); //$NON-NLS-1$
        boolean log = false;

        // A missing or empty stored value keeps the linear scale.
        if (!StringUtils.isEmpty(logValue)) {
            log = Boolean.parseBoolean(logValue);
        }

        setLogScale(log);
    }

    @Override
    @Focus
    public void setFocus() {
        super.setFocus();
    }

    /**
     * Saves the state of the {@link GeneralStatisticsView}
     * 
     * @param app
     */
    @PersistState
    public void savePartState(final MApplication app) {
        Map<String, String> state = saveState(ID, app);
        // Uses the same key that initState reads, so the setting survives a restart.
        state.put(getSettingsKeyPrefix()
            + "ChartStatisticsView.scale.log", Boolean.toString(logScaleRange)); //$NON-NLS-1$
    }

    @Override
    protected String getChartFileNameKey() {
        return "FileName.Chart.GeneralStatistics";
    }

    /**
     * Update the source subtitle.
     */
    @Override
    public void updateSubtitle() {
        String titleText = computeFlightLogBasedTitle();

        TextTitle title = getSourceSubtitle();

        title.setText(titleText);
    }

    private void initDataset() {
        hoursDataset = new DefaultCategoryDataset();
        landingsDataset = new DefaultCategoryDataset();
    }

    /**
     * Switches between logarithmic and linear range axes.
     * 
     * @param useLogScale
     */
    void setLogScale(final boolean useLogScale) {
        // Axes are rebuilt only on a real change; the flag is set first because createRangeAxis
        // reads it to choose log or linear.
        if (useLogScale != logScaleRange) {
            logScaleRange = useLogScale;

            // new axes
            cplot.setRangeAxis(0, createRangeAxis("Hours"));
            plot2.setRangeAxis(1, createRangeAxis("Landings"));
        }
    }
}
