/*
 * Shows two dial gauges side by side in an AWT frame embedded in an SWT composite: the left dial
 * shows airborne hours and the right one shows landings, each with red, yellow and green bands.
 * createPartControl creates the contents provider and both charts, calls register(), and then
 * restores the selected rating from the part's persisted state. savePartState writes that
 * selection back. The package-private updateTraining and clearData write into the two shared
 * datasets the dials are bound to. createPartControl must run before setInput, because setInput
 * dereferences the provider that createPartControl creates.
 */
package de.CalmeTro.skylog.statistics.ui.trainingBarometer;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.statistics.TrainingBarometerStatistics;
import de.CalmeTro.skylog.statistics.ui.charts.JFreeChartView;
import de.CalmeTro.util.Time;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.Point;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Named;
import javax.swing.JPanel;

import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.ui.GradientPaintTransformType;
import org.jfree.chart.ui.StandardGradientPaintTransformer;
import org.jfree.data.general.DefaultValueDataset;

public class TrainingView extends JFreeChartView {

  /**
   * Element id used by both savePartState and initState to find this part in the application
   * model, so the saved and the restored state belong to the same part.
   */
  public static final String ID = "de.calmetro.skylog.ui.main.part.TrainingsBarometer";
  /**
   * Keys in the part's persisted-state map; savePartState always writes one of the two and removes
   * the other.
   */
  private static final String SETTINGS_SHOW_CLASSRATINGS = "TraingView.ShowClassRatings";
  private static final String SETTINGS_SHOW_RATINGS = "TraingView.ShowRatings";

  /**
   * Radii are fractions of the dial radius; the coloured bands (0.78 to 0.9) lie inside the frame
   * (0.66 to 0.95).
   */
  private static final double DIAL_INNER_RADIUS = 0.66;
  private static final double DIAL_OUTER_RADIUS = 0.95;
  private static final double RANGE_INNER_RADIUS = 0.78;
  private static final double RANGE_OUTER_RADIUS = 0.8999999999999999;

  private final Font chartTitleFont = new Font("Dialog", Font.PLAIN, 14);
  private final Font chartAnnotationFont = new Font("Dialog", Font.BOLD, 14);

  private TrainingBarometerContentsProvider contentsProvider;
  private JFreeChart leftChart;
  /**
   * Each dataset is created once and handed to its plot in createChart; later value changes go
   * through these fields, so the dials update without rebuilding the charts.
   */
  private final DefaultValueDataset hours = new DefaultValueDataset(Double.valueOf(0));
  private final DefaultValueDataset landings = new DefaultValueDataset(Double.valueOf(0));

  @Override
  public Class<?> getStatisticsClass() {
    return TrainingBarometerStatistics.class;
  }

  private void setContentsProvider(TrainingBarometerContentsProvider contentsProvider) {
    this.contentsProvider = contentsProvider;
  }

  final TrainingBarometerContentsProvider getContentsProvider() {
    return contentsProvider;
  }

  @Override
  public void setInput(Object o) {
    // The provider is told about the change while input still holds the old value; assigning first
    // would pass the new value as both old and new.
    contentsProvider.inputChanged(this, input, o);
    input = o;
  }

  @PostConstruct
  public void createPartControl(Composite parent, EPartService partService, @Named("activeShell") Shell shell) {
    // Created first because initState, at the end of this method, sets the selected rating on it.
    setContentsProvider(new TrainingBarometerContentsProvider());
    // SWT.EMBEDDED is what lets SWT_AWT.new_Frame host the AWT panel in this composite.
    chartComposite = new Composite(parent, SWT.EMBEDDED);
    chartComposite.setLayout(new FillLayout());
    Frame frame = SWT_AWT.new_Frame(chartComposite);
    // One row, two columns: the hours chart goes in the left cell and the landings chart in the
    // right.
    JPanel panel = new JPanel(new GridLayout(1, 2));
    frame.add(panel, BorderLayout.CENTER);
    // Both charts are built while holding the inherited chartLock; only the landings chart goes
    // into the inherited chart field, which clearData and updateTraining later retitle.
    chartLock.lock();
    try {
      leftChart = createChart(0);
      chart = createChart(1);
    } finally {
      chartLock.unlock();
    }
    ChartPanel leftPanel = new ChartPanel(leftChart, false);
    ChartPanel rightPanel = new ChartPanel(chart, false);
    panel.add(leftPanel);
    panel.add(rightPanel);
    register();
    initState(partService);
  }

  @PersistState
  public void savePartState(EModelService modelService, MApplication app) {
    // The persisted-state map is changed in place, so the puts and removes below are what gets
    // saved.
    MPart aPart = (MPart) modelService.find(ID, app);
    Map<String, String> state = aPart.getPersistedState();
    RatingTypeMapper selectedRating = contentsProvider.getSelectedRatingType();

    // Only one rating is stored. A class rating is saved as its aircraft class and any other
    // rating as its rating type; the other key is removed so initState does not pick up a stale
    // value.
    if (selectedRating.isClassRating()) {
      state.put(SETTINGS_SHOW_CLASSRATINGS,
          AircraftClass.aircraftClassesToString(Collections.singleton(selectedRating.getAcClass())));
      state.remove(SETTINGS_SHOW_RATINGS);
    } else {
      state.put(SETTINGS_SHOW_RATINGS, RatingType.ratingTypesToString(Collections.singleton(selectedRating.getRating())));
      state.remove(SETTINGS_SHOW_CLASSRATINGS);
    }

  }

  private void initState(EPartService partService) {
    MPart aPart = partService.findPart(ID); // same as model service find method, different magic
    Map<String, String> state = aPart.getPersistedState();
    // If both keys were present, this HashSet would hold entries from both and iterator().next()
    // would pick one in no defined order.
    Set<RatingTypeMapper> allRatings = new HashSet<RatingTypeMapper>();

    String s = state.get(SETTINGS_SHOW_CLASSRATINGS);
    if (s != null) {
      Set<AircraftClass> acClasses = AircraftClass.stringToAircraftClasses(s);
      for (AircraftClass acc : acClasses) {
        allRatings.add(new RatingTypeMapper(acc));
      }
    }

    s = state.get(SETTINGS_SHOW_RATINGS);
    if (s != null) {
      Set<RatingType> ratings = RatingType.stringToRatingTypes(s);
      for (RatingType rt : ratings) {
        allRatings.add(new RatingTypeMapper(rt));
      }
    }

    // When nothing was stored, the provider keeps whatever selection it already has.
    if (!allRatings.isEmpty()) {
      contentsProvider.setSelectedRatingType(allRatings.iterator().next());
    }
  }

  @Override
  public void updateSubtitle() {
    // nothing todo
  }

  /**
   * Builds the hours dial for chartNo 0 and the landings dial for any other number. Hours: scale 0
   * to 30 with bands 0–10, 11–20 and 21–30. Landings: scale 0 to 40 with bands 0–10, 11–30 and
   * 31–40. Each dial draws only a 20-degree arc, at 170 degrees for hours and at -10 degrees for
   * landings.
   */
  @Override
  protected JFreeChart createChart(int chartNo) {
    DialPlot plot = new DialPlot();
    createDialBackground(plot);

    String title;
    if (chartNo == 0) {
      title = Nls.instance.getString("Dialog.trainingLevelRating"); // NON-NLS
      // The view crops the plot to the strip where the short arc lies: the left edge (x 0) for
      // hours and the right edge (x 0.78) for landings.
      plot.setView(0, 0.37, 0.22, 0.26);
      plot.setDataset(hours);
      createDialFrame(plot, 170, 20);
      createDialScale(plot, 30, -172, -16);
      createDialRange(plot, 10, 20, 30);
      createDialValueIndicator(plot, 180);
      createDialTextAnnotation(plot, "Hours", 172); // NON-NLS
    } else {
      // The right chart starts with no title; updateTraining later sets it to the selected rating.
      title = ""; // NON-NLS
      plot.setView(0.78, 0.37, 0.22, 0.26);
      plot.setDataset(landings);
      createDialFrame(plot, -10, 20);
      createDialScale(plot, 40, -8, 16);
      createDialRange(plot, 10, 30, 40);
      createDialValueIndicator(plot, 0);
      createDialTextAnnotation(plot, "Landings", 8); // NON-NLS
    }
    createDialPointer(plot);

    // false turns off the legend.
    JFreeChart aChart = new JFreeChart(title, chartTitleFont, plot, false);
    ChartUtils.applyCurrentTheme(aChart);
    return aChart;
  }

  private void createDialFrame(DialPlot plot, double startAngle, double extent) {
    ArcDialFrame dialFrame = new ArcDialFrame(startAngle, extent);
    dialFrame.setInnerRadius(DIAL_INNER_RADIUS);
    dialFrame.setOuterRadius(DIAL_OUTER_RADIUS);
    dialFrame.setForegroundPaint(Color.darkGray);
    dialFrame.setStroke(new BasicStroke(3));
    plot.setDialFrame(dialFrame);
  }

  private void createDialBackground(DialPlot plot) {
    // Both gradient points are at the origin; the VERTICAL transformer stretches the green-to-red
    // gradient over the dial bounds when it is drawn.
    GradientPaint gp = new GradientPaint(new Point(), new Color(50, 200, 0), new Point(), new Color(255, 50, 0));
    DialBackground sdb = new DialBackground(gp);
    sdb.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
    plot.addLayer(sdb);
  }

  private void createDialScale(DialPlot plot, double upperBnd, double startAngle, double extent) {
    // The major tick increment is 10 and there are 4 minor ticks between majors, so a minor tick
    // falls every 2 units.
    StandardDialScale scale = new StandardDialScale(0.0, upperBnd, startAngle, extent, 10, 4);
    scale.setTickRadius(0.88);
    scale.setTickLabelOffset(0.07);
    scale.setTickLabelFormatter(NumberFormat.getIntegerInstance());
    scale.setTickLabelPaint(Color.BLACK);
    plot.addScale(0, scale);
  }

  /**
   * Each band starts one unit above the previous upper bound. For example, the hours call (10, 20,
   * 30) gives red 0–10, yellow 11–20 and green 21–30.
   */
  private void createDialRange(DialPlot plot, int red, int ylw, int grn) {
    StandardDialRange range = new StandardDialRange(0, red, Color.RED);
    range.setInnerRadius(RANGE_INNER_RADIUS);
    range.setOuterRadius(RANGE_OUTER_RADIUS);
    plot.addLayer(range);

    range = new StandardDialRange(red + 1.0, ylw, Color.YELLOW);
    range.setInnerRadius(RANGE_INNER_RADIUS);
    range.setOuterRadius(RANGE_OUTER_RADIUS);
    plot.addLayer(range);

    range = new StandardDialRange(ylw + 1.0, grn, Color.GREEN);
    range.setInnerRadius(RANGE_INNER_RADIUS);
    range.setOuterRadius(RANGE_OUTER_RADIUS);
    plot.addLayer(range);
  }

  private void createDialValueIndicator(DialPlot plot, double angle) {
    DialValueIndicator indicator = new DialValueIndicator();
    indicator.setNumberFormat(NumberFormat.getIntegerInstance());
    // The template value sets the box width to fit two-digit numbers; the angle puts the box on
    // the side of its arc (180 for hours, 0 for landings).
    indicator.setTemplateValue(88);
    indicator.setAngle(angle);
    indicator.setRadius(0.7);
    indicator.setOutlinePaint(Color.BLACK);
    plot.addLayer(indicator);
  }

  private void createDialTextAnnotation(DialPlot plot, String labelKey, double angle) {
    // labelKey is looked up through Nls, so "Hours" and "Landings" are keys, not the text shown.
    DialTextAnnotation annotation = new DialTextAnnotation(Nls.instance.getString(labelKey));
    annotation.setFont(chartAnnotationFont);
    annotation.setAngle(angle);
    annotation.setRadius(0.72);
    plot.addLayer(annotation);
  }

  private void createDialPointer(DialPlot plot) {
    DialPointer.Pin needle = new DialPointer.Pin();
    needle.setRadius(0.85);
    needle.setPaint(Color.LIGHT_GRAY);
    plot.addLayer(needle);
  }

  @Override
  protected String getSettingsKeyPrefix() {
    return "TrainingView."; // NON-NLS
  }

  @Override
  protected String getChartFileNameKey() {
    return "FileName.Chart.TrainingBarometer";
  }

  void clearData() {
    // Null values leave the dials with no value, and the landings chart loses its rating title.
    hours.setValue(null);
    landings.setValue(null);
    chart.setTitle(""); // NON-NLS
  }

  void updateTraining(TrainingData dataForSelectedRating) {
    chart.setTitle(dataForSelectedRating.getRating().toString());
    Time t = dataForSelectedRating.getTimeAirborne();
    // Days, hours and minutes become fractional hours; for example, 1 day 3 h 30 min gives 24 + 3
    // + 30/60 = 27.5.
    hours.setValue(Double.valueOf(t.getDays() * 24 + t.getHours() + (t.getMinutes() / 60.0)));
    landings.setValue(dataForSelectedRating.getLandings());
  }

}
