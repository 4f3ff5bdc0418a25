package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.model.MPartUtils;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.IStatisticsView;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.Pair;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Stroke;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuItemImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.time.Quarter;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYDataset;

/**
 * Base class for statistics views showing a JFreeChart embedded in an SWT composite.
 *
 * The part registers itself with register() when its controls are created
 * and unregisters with unregister() on disposal.
 */
public abstract class JFreeChartView extends ChartView
	implements IStatisticsView, IJFreeChartStatisticsView {

	public static final String SOURCE_SUBTITLE_ID = "subtitle.source";
	/** File path to last accessed chart image file*/
	public static final String SETTINGS_FILE_PATH = "ChartStatisticsView.filePath";
	/** Are commulated data selected for display  */
	protected static final String SETTINGS_CUMULATION_C = "ChartStatisticsView.cumulation.cumulated";
	/** Are single times selected for display  */
	protected static final String SETTINGS_CUMULATION_S = "ChartStatisticsView.cumulation.single";
	/** Aggregation id*/
	protected static final String SETTINGS_AGGREGATION = "ChartStatisticsView.aggregation";
	/** Use log range axis. */
	protected static final String SETTINGS_LOG_RANGE = "ChartStatisticsView.scale.log";

	/** Menu item id for commulation menu entries: HourRating , HourType etc.  */
	static final String[] cumulationItemsPrefixes = {
		"de.calmetro.skylog.ui.main.HourRatingChartStatistics.menu.cumulation.",
		"de.calmetro.skylog.ui.main.HourTypeChartStatistics.menu.cumulation."
	};
	/** Menu item id for commulation menu entries: both, commulated, single */
	static final String[] cumulationItemSuffixes = {"both", "cumulated", "single"};
	static final int CUMULATION_ITEM_IDX_BOTH = 0;
	static final int CUMULATION_ITEM_IDX_CUMULATED = 1;
	static final int CUMULATION_ITEM_IDX_SINGLE = 2;

	/** Menu item id for aggregation menu entries: HourRating , HourType etc.  */
	static final String[] aggregationItemsPrefixes = {
		"de.calmetro.skylog.ui.main.HourRatingChartStatistics.menu.aggregation.",
		"de.calmetro.skylog.ui.main.HourTypeChartStatistics.menu.aggregation."
	};
	/** Menu item id for aggregation menu entries: month, quarter, year */
	static final String[] aggregationItemSuffixes = {"month", "quarter", "year"};
	static final int AGGREGATION_ITEM_IDX_MONTH = 0;
	static final int AGGREGATION_ITEM_IDX_QUARTER = 1;
	static final int AGGREGATION_ITEM_IDX_YEAR = 2;

	/** Small helper constant for month, quarter and year aggregation. */
	protected static final int MONTH = 1;
	protected static final int QUARTER = 3;
	protected static final int YEAR = 12;


	/** SWT composite for chart display*/
	protected ScrolledComposite scroller;
	protected Composite chartComposite;

	/** The displayed chart. */
	protected JFreeChart chart;
	/** File path of last exported chart image.*/
	protected File exportPath;
	protected Lock chartLock = new ReentrantLock();

	/** Set selected cumulation setting. */
	protected boolean showCommulatedTimes;
	/** Set selected single values setting. */
	protected boolean showSingleTimes;
	protected int aggregation;

	
	@Override
	public Lock getChartLock() {
		return chartLock;
	}

	/**
	 * Return the prefix for the keys of this view's persisted settings.
	 */
	protected abstract String getSettingsKeyPrefix();
	/**
	 * Create the chart of this view.
	 */
	protected abstract JFreeChart createChart(final int datasets);

	public void createPartControl(final Composite parent) {
		chartComposite = new Composite(parent, SWT.EMBEDDED);
		final FillLayout layout = new FillLayout();

		chartComposite.setLayout(layout);

		final Frame frame = SWT_AWT.new_Frame(chartComposite);

		// The chart is assigned under the lock so readers using getChartLock() never see it
		// half-built; createChart(0) starts with no datasets.
		chartLock.lock();
		try {
			chart = createChart(0);
		}
		finally {
			chartLock.unlock();
		}
		final ChartPanel chartPanel = new ChartPanel(chart, false);

		frame.add(chartPanel, BorderLayout.CENTER);

		// Registration happens only after the chart panel exists, so anything notified through
		// register() can already reach getChart().
		register();
	}

	public void setFocus() {
		chartComposite.setFocus();
	}

	/**
	 * Only unregisters; the SWT composite and AWT frame are left to their parent's disposal.
	 */
	public void dispose() {
		unregister();
	}

	@Override
	public Composite getChartComposite() {
		return chartComposite;
	}

	@Override
	public JFreeChart getChart() {
		return chart;
	}

	@Override
	public TextTitle getSourceSubtitle() {
		// Returns the first subtitle whose ID is SOURCE_SUBTITLE_ID, or null if the chart was
		// built without one; only createCombinedDomainXYPlotChart adds it here.
		for (int i = 0; i < chart.getSubtitleCount(); i++) {
			Title t = chart.getSubtitle(i);
			if (SOURCE_SUBTITLE_ID.equals(t.getID())) {
				// The cast assumes that only a TextTitle carries SOURCE_SUBTITLE_ID.
				return (TextTitle) t;
			}
		}
		return null;
	}

	protected XYToolTipGenerator createToolTipGeneratorForTimes(final String nFmt) {
		return new StandardXYToolTipGenerator(
				"{0}: ({1}, {2})",
				new SimpleDateFormat("MM/yy"),
				new DecimalFormat(nFmt));
	}

	protected BasicStroke createSolidStroke() {
		return new BasicStroke(4.0f,
				BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_BEVEL);
	}

	/**
	 * Restores export path, cumulation and aggregation from the part's persisted state, falling
	 * back to preferences, then pushes the result to the contents provider.
	 */
	public Map<String, String> initState(final String id) {
		MPart part = partService.findPart(id);
		Map<String, String> state = part.getPersistedState();

		String value;
		value = state.get(SETTINGS_FILE_PATH);
		if (value == null) {
			// With no saved path the export directory starts at the user's home directory.
			value = System.getProperty("user.home");
		}
		if (value != null)
			exportPath = new File(value);

		// The single-times key decides whether preferences are read: if it is missing, both
		// cumulation flags come from preferences and a saved cumulated value may then override one
		// of them.
		value = state.get(getSettingsKeyPrefix() + SETTINGS_CUMULATION_S);
		if (StringUtils.isEmpty(value)) {
			readCumulatedSettingFromPreferences();
		} else {
			showSingleTimes = Boolean.parseBoolean(value);
		}
		value = state.get(getSettingsKeyPrefix() + SETTINGS_CUMULATION_C);
		// An empty or missing cumulated value keeps whatever the flag already holds.
		if (!StringUtils.isEmpty(value)) {
			showCommulatedTimes = Boolean.parseBoolean(value);
		}
		value = state.get(getSettingsKeyPrefix() + SETTINGS_AGGREGATION);
		if (StringUtils.isEmpty(value)) {
			readAggregatedSettingFromPreferences();
		} else {
			try {
				// Any integer is accepted here; a value other than 1, 3 or 12 makes
				// setAggregationMenuItemSelection and aggregationCodeToTimePeriod throw later.
				aggregation = Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				// Fall back to the preferences on a malformed value
				readAggregatedSettingFromPreferences();
			}
		}
		// Notify contents provider.
		contentsProvider.setCumulationOptions(showSingleTimes, showCommulatedTimes);
		contentsProvider.setAggregationOptions(aggregation);
		return state;
	}

	/**
	 * Writes the same keys that initState reads, so both must use the same getSettingsKeyPrefix().
	 */
	public Map<String, String> saveState(final String id, final MApplication app) {
		MPart part = (MPart) modelService.find(id, app);
		Map<String, String> state = part.getPersistedState();

		if (exportPath != null) {
			String path = exportPath.getAbsolutePath();
			// An empty path is not stored, leaving any previously saved path in place.
			if (path.length() > 0)
				state.put(SETTINGS_FILE_PATH, path);
		}
		// Aggregation is stored as its month count, e.g. a quarter as "3".
		state.put(getSettingsKeyPrefix() + SETTINGS_AGGREGATION, Integer.toString(aggregation));
		state.put(getSettingsKeyPrefix() + SETTINGS_CUMULATION_S, Boolean.toString(showSingleTimes));
		state.put(getSettingsKeyPrefix() + SETTINGS_CUMULATION_C, Boolean.toString(showCommulatedTimes));

		// Ok, now the part's persisted state
		return state;
	}

	@Override
	public File getExportPath() {
		return exportPath;
	}

	@Override
	public void setExportPath(final File exportPath) {
		this.exportPath = exportPath;
	}

	/**
	 * Return standard extension for PDF file names.
	 */
	@Override
	public String getPdfExtension() {
		return ".pdf";
	}

	/**
	 * Return NLS key for default file name prefix.
	 */
	protected abstract String getChartFileNameKey();

	/**
	 * Return a candidate for name of image file for PDF export. The file has the
	 * name of the chart, the pilot and the years selected.
	 *
	 * The returned file is just a candidate. The user should have the chance to
	 * modify the path.
	 *
	 * @param path
	 *            The directory where to create the file.
	 *
	 * @return FIle name.
	 */
	@Override
	public File getChartFile(final File path, final String ext) {
		StringBuilder filename = new StringBuilder();
		filename.append(Nls.instance.getString(getChartFileNameKey()));
		final Person pilot = getPilot();
		if (pilot != null) {
			// A year range is appended only when a pilot is set and the first date is non-null,
			// e.g. "<title>-<pilot>-2019-2021.pdf".
			Pair<Date, Date> dates = selectedFlightLogYears();
			filename.append('-');
			filename.append(pilot.getName());
			// Only the first date is checked; the second is formatted too, so both are expected to
			// be set together.
			if ((dates.first()) != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
				filename.append('-');
				filename.append(formatter.format(dates.first()));
				filename.append('-');
				filename.append(formatter.format(dates.second()));
			}
		}
		filename.append(ext);
		return new File(path, filename.toString());
	}

	protected DateAxis createMonthYearAxis() {
		DateAxis axis = new DateAxis(Nls.instance.getString("Year"));
		axis.setLowerMargin(0.0);
		axis.setUpperMargin(0.0);
		axis.setAutoRange(true);
		axis.setDateFormatOverride(new SimpleDateFormat("M/yy"));
		axis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
		return axis;
	}

	/**
	 * Create a chart image of two diagrams aligned to each other. This means
	 * that the plots share the same domain axis.
	 *
	 * @param titleKey
	 * String for locale independent identification of the title.
	 * @param domainAxis
	 * Common domain axis.
	 * @param plot1
	 * Upper plot.
	 * @param plot2
	 * Lower plot.
	 * @param createLegend
	 * Create a chart legend, if this value is true.
	 *
	 * @return Combined plots chart.
	 */
	protected JFreeChart createCombinedDomainXYPlotChart(final String titleKey, final DateAxis domainAxis, final XYPlot plot1, final XYPlot plot2,
			final boolean createLegend) {
		final CombinedDomainXYPlot cplot = new CombinedDomainXYPlot(domainAxis);

		// Weights 3 and 2 give the upper plot three fifths of the shared height.
		cplot.add(plot1, 3);
		cplot.add(plot2, 2);
		cplot.setGap(8.0);
		cplot.setDomainGridlinePaint(Color.white);
		cplot.setDomainGridlinesVisible(true);

		final JFreeChart jfChart = new JFreeChart(Nls.instance
				.getString(titleKey),
				JFreeChart.DEFAULT_TITLE_FONT, cplot, createLegend);
		// The source subtitle starts empty and is located later by its ID through
		// getSourceSubtitle().
		TextTitle source = new TextTitle(
				"",
				new Font("Dialog", Font.PLAIN, 10));
		source.setID(SOURCE_SUBTITLE_ID);
		jfChart.addSubtitle(source);
		ChartUtils.applyCurrentTheme(jfChart);
		return jfChart;
	}

	protected XYPlot createXYPlot(final XYDataset ds,
			final ValueAxis domainAxis,
			final ValueAxis rangeAxis,
			final XYItemRenderer renderer) {
		XYPlot plot = new XYPlot(ds, domainAxis, rangeAxis, renderer);
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		return plot;
	}

	protected XYLineAndShapeRenderer createXYLineAndShapeRenderer(final Stroke stroke, final boolean lines, final boolean shapes, final boolean filled) {
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(lines, shapes);
		renderer.setDefaultToolTipGenerator(createToolTipGeneratorForTimes("0.0"));
		renderer.setSeriesStroke(0, stroke);
		// Draw filled markers if requested.
		renderer.setDefaultShapesFilled(filled);
		renderer.setDrawSeriesLineAsPath(true);
		return renderer;
	}

	protected XYLineAndShapeRenderer createSolidXYLineAndShapeRenderer() {
		return createXYLineAndShapeRenderer(
				createSolidStroke(),
				true,
				true,
				true);
	}

	protected XYBarRenderer createStackedBarRenderer() {
		XYBarRenderer renderer = new StackedXYBarRenderer();
		renderer.setDefaultToolTipGenerator(createToolTipGeneratorForTimes("0.0"));
		renderer.setDrawBarOutline(false);
		renderer.setBarPainter(new StandardXYBarPainter());
		renderer.setShadowVisible(false);
		return renderer;
	}

	protected ValueAxis createAutoRangeNumberAxis(final String labelKey) {
		ValueAxis axis = new NumberAxis(Nls.instance.getString(labelKey));
		axis.setAutoRange(true);
		return axis;
	}

	protected LogAxis createAutoRangeLogAxis(final String labelKey) {
		LogAxis logAxis = new LogAxis(Nls.instance.getString(labelKey));
		// Values below 1.0 are drawn at 1.0, since a log axis cannot show zero or negative values.
		logAxis.setSmallestValue(1.0);
		logAxis.setNumberFormatOverride(new DecimalFormat("0"));
		logAxis.setAutoRange(true);
		return logAxis;
	}

	protected CategoryAxis createCategoryDomainAxis() {
		CategoryAxis axis = new CategoryAxis();
		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		return axis;
	}


	public void handleProgramError(Throwable t) {
		// The throwable is passed on whole, together with any cause it carries.
		errorHandlerService.handleProgramError(IStatus.ERROR, t, getClass());
	}

	@Override
	public boolean isDbConnected() {
		return dataManagerService.getDataManager().isDbConnected();
	}

	/**
	 * Initialize GUI settings for cumulation options from preferences.
	 */
	protected void readCumulatedSettingFromPreferences() {
		Preferences prefs = Preferences.getDefault();
		String s = prefs.getStringPreference("Stats.Chart.timeSeries");
		// Any value other than the three listed throws, and a null preference makes the switch
		// throw a NullPointerException.
		switch (s) {
			case "Stats.Chart.timeSeries.both":
				showCommulatedTimes = true;
				showSingleTimes = true;
				break;
			case "Stats.Chart.timeSeries.cumulate":
				showCommulatedTimes = true;
				showSingleTimes = false;
				break;
			case "Stats.Chart.timeSeries.noVumulate":
				showCommulatedTimes = false;
				showSingleTimes = true;
				break;
			default:
				throw new IllegalArgumentException("Unknown preference value " + s);
		}
	}

	/**
	 * Read aggregation settings and initialize the view.
	 */
	protected void readAggregatedSettingFromPreferences() {
		Preferences prefs = Preferences.getDefault();
		String s = prefs.getStringPreference("Stats.Chart.timeSeries.aggregation");
		// Maps the preference to the month count used as aggregation code: 1, 3 or 12.
		switch (s) {
			case "Stats.Chart.timeSeries.aggregation.month":
				aggregation = MONTH;
				break;
			case "Stats.Chart.timeSeries.aggregation.quarter":
				aggregation = QUARTER;
				break;
			case "Stats.Chart.timeSeries.aggregation.year":
				aggregation = YEAR;
				break;
			default:
				throw new IllegalArgumentException("Unknown preference value " + s);
		}
	}

	/**
	 * Returns the text after the last '.', or an empty string when there is none.
	 */
	private String getLastElement(final String uri) {
		// 'uri' is usually of form "bundleclass://bundle.id/class.id.LastElement".
		// So search for last '.'
		int i = uri.lastIndexOf('.');
		if (i < 0) {
			return "";
		} else {
			return uri.substring(i+1);
		}
	}

	/**
	 * Set according to initial cumulation settings the correct menu entries
	 * selected.
	 */
	protected void setCumulationMenuItemSelection(MPart part) {
		String partName = getLastElement(part.getContributionURI());
		// The HourRating view takes prefix index 0 and every other view index 1; the cumulation
		// constants are reused only for their values 0 and 1.
		int pi = "HourRatingChartStatisticsView".equals(partName)?
				CUMULATION_ITEM_IDX_BOTH:
				CUMULATION_ITEM_IDX_CUMULATED;
		int on;
		if (showCommulatedTimes && showSingleTimes) {
			on = CUMULATION_ITEM_IDX_BOTH;
		} else if (showCommulatedTimes) {
			on = CUMULATION_ITEM_IDX_CUMULATED;
		} else {
			on = CUMULATION_ITEM_IDX_SINGLE;
		}
		// Exactly one of the three items is selected and the other two are cleared.
		for (int i = 0; i < cumulationItemSuffixes.length; i++) {
			boolean selected = on == i;
			// The cast assumes that every item ID is found and is a MenuItemImpl.
			MMenuElement menuItem = MPartUtils.findMenuItem(
					cumulationItemsPrefixes[pi] + cumulationItemSuffixes[i],
					part);
			((MenuItemImpl)menuItem).setSelected(selected);
		}
	}

	@Override
	public void setCumulation(final boolean single, final boolean cumulated) {
		showSingleTimes = single;
		showCommulatedTimes = cumulated;
		contentsProvider.setCumulationOptions(single, cumulated);
	}

	@Override
	public void setAggregation(final int aggregationCode) {
		aggregation = aggregationCode;
		contentsProvider.setAggregationOptions(aggregationCode);
	}


	/**
	 * Set according to initial aggregation settings the correct menu entries
	 * selected.
	 */
	protected void setAggregationMenuItemSelection(MPart part) {
		String partName = getLastElement(part.getContributionURI());
		// The same prefix rule as for cumulation: index 0 for HourRating and 1 otherwise, reusing
		// the aggregation constants as 0 and 1.
		int pi = "HourRatingChartStatisticsView".equals(partName)?
				AGGREGATION_ITEM_IDX_MONTH:
				AGGREGATION_ITEM_IDX_QUARTER;
		int on;
		// The switch labels are the month counts MONTH, QUARTER and YEAR, not the menu indices.
		switch (aggregation) {
		case MONTH:
			on = AGGREGATION_ITEM_IDX_MONTH;
			break;
		case QUARTER:
			on = AGGREGATION_ITEM_IDX_QUARTER;
			break;
		case YEAR:
			on = AGGREGATION_ITEM_IDX_YEAR;
			break;
		default:
			throw new IllegalStateException("Unkown aggregation constant " + aggregation);
		}
		for (int i = 0; i < aggregationItemSuffixes.length; i++) {
			boolean selected = on==i;
			MMenuElement menuItem = MPartUtils.findMenuItem(
					aggregationItemsPrefixes[pi]+aggregationItemSuffixes[i],
					part);
			((MenuItemImpl)menuItem).setSelected(selected);
		}
	}

	/**
	 * Widens a period to the one holding its start, e.g. a May month becomes Q2 or that whole
	 * year; MONTH returns p unchanged.
	 */
	public static RegularTimePeriod aggregationCodeToTimePeriod(RegularTimePeriod p, int code) {
		switch (code) {
		case MONTH:
			return p;
		case QUARTER:
			return new Quarter(p.getStart());
		case YEAR:
			return new Year(p.getStart());
		default:
			throw new IllegalArgumentException("Unknown calue for aggregartion code: " + code);
		}
	}
}
