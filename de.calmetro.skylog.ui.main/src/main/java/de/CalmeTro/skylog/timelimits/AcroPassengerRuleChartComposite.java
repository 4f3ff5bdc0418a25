/*
 * Shows a dial of the remaining days under the aerobatic passenger rule, plus a read-only text
 * with details for each aircraft class. setInput builds an evaluator from the person's aerobatic
 * rating, or clears it, and then delegates to the superclass. updateChart moves to the UI thread,
 * sets the title and runs updateDataset, which collects class ratings from the pilot's licences
 * and has the evaluator read the reversed flight logs. updateValue then shows the class with the
 * most days on the dial and writes text for every class. initListener and dispose add and remove
 * this object as a listener on the licence, flight log and aircraft managers.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.AerobaticPassengerRuleEvaluator;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.util.Dates;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Point;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.swt.ChartComposite;
import org.jfree.chart.ui.GradientPaintTransformType;
import org.jfree.chart.ui.StandardGradientPaintTransformer;
import org.jfree.data.general.DefaultValueDataset;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Provides a chart composite for the aerobatic passenger rule of a pilot.
 */

class AcroPassengerRuleChartComposite extends AbstractChartComposite {

  /**
   * Placed below the chart by the vertical FillLayout, because it is created after the chart
   * composite.
   */
  private Text detailsText;
  /**
   * Kept so dispose can free the SWT image; the chart background gets an AWT copy of it.
   */
  private Image image;
  /**
   * Null when the person has no aerobatic rating; in that case updateDataset resets the dial and
   * the text.
   */
  protected AerobaticPassengerRuleEvaluator aerobaticEvaluator;
  /**
   * Bound to the plot by createDataset; updateDataset and updateValue write the gauge value into
   * it.
   */
  protected DefaultValueDataset dataset;

  public AcroPassengerRuleChartComposite(final IDataManager dm, final ITimeLimitsChartViewTab tab, final Composite parent,
      final int style) {
    super(dm, tab, parent, style);
  }

  @Override
  protected void initialize() {
    // The vertical FillLayout splits the area evenly between the chart and the details text.
    setLayout(new FillLayout(SWT.VERTICAL));
    chart = createChart();
    chartComposite = new ChartComposite(this, SWT.NONE, chart, true);
    // add background image
    Bundle bundle = FrameworkUtil.getBundle(AcroPassengerRuleChartComposite.class);
    URL url = FileLocator.find(bundle, new Path("/icons/Rolle-200x150.gif"), null); // NON-NLS
    ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(url);
    // createImage allocates an SWT resource, which dispose releases.
    image = imageDescriptor.createImage();
    chart.setBackgroundImage(convertToAWT(image.getImageData()));
    detailsText = new Text(this, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY);
  }

  /**
   * Creates a parameterized JFreeChart object.
   */
  @Override
  protected JFreeChart createChart() {
    // create plot ...
    DialPlot plot = new DialPlot();
    // Crops to the top centre of the dial, where the 60-degree arc starting at 60 degrees is
    // drawn.
    plot.setView(0.21, 0.0, 0.58, 0.3);
    plot.setDataset(createDataset());

    ArcDialFrame dialFrame = new ArcDialFrame(60, 60);
    dialFrame.setInnerRadius(0.6);
    dialFrame.setOuterRadius(0.9);
    dialFrame.setForegroundPaint(Color.darkGray);
    dialFrame.setStroke(new BasicStroke(3));
    plot.setDialFrame(dialFrame);

    GradientPaint paint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(240, 240, 240));
    DialBackground sdb = new DialBackground(paint);
    sdb.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
    plot.addLayer(sdb);

    // Scale from 0 to 90 days starting at 115 degrees over -50 degrees. With major ticks every 15
    // and 14 minor ticks between them, there is one tick per day.
    StandardDialScale scale = new StandardDialScale(0, 90, 115, -50, 15, 14);
    scale.setTickRadius(.88);
    scale.setTickLabelOffset(.07);
    scale.setTickLabelFormatter(NumberFormat.getIntegerInstance());
    scale.setMajorTickIncrement(15);
    plot.addScale(0, scale);

    // define pointer needle
    DialPointer.Pin needle = new DialPointer.Pin();
    needle.setRadius(.82);
    plot.addLayer(needle);

    return new JFreeChart(plot);
  }

  /**
   * Update the chart for this composite using the given progress monitor.
   *
   * @param monitor Use this monitor to report progress.
   */
  @Override
  protected void updateChart(final IProgressMonitor monitor) {
    // It returns early when the widget is already disposed or no pilot is set. The work runs
    // through asyncExec because it changes the chart and the SWT text, which must happen on the UI
    // thread.
    if (isDisposed()) {
      return;
    }
    if (pilot == null) {
      return;
    }
    getDisplay().asyncExec(() -> {
      chart.setTitle(Nls.instance.getFormattedTemplate("Properties.PassengerRuleAcro.title", pilot.getName()));
      updateDataset(monitor);
    });
  }

  /**
   * Update the dataset, i.e. the values for the gauge. This method also updates the details text.
   *
   * @param monitor Use this monitor to report progress.
   */
  protected void updateDataset(final IProgressMonitor monitor) {
    // The monitor is optional; its three units cover the licence query, the flight evaluation and
    // the display update.
    if (monitor != null) {
      monitor.beginTask(Nls.instance.getString("Messages.passengerRule.updating"), 3);
    }

    Set<AircraftClass> classes = new HashSet<>();
    Set<Licence> licences = dataManager
        .getLicenceManager()
        .queryByHolder(pilot);
    if (monitor != null) {
      monitor.worked(1);
    }
    List<Rating> ratings = new ArrayList<>();
    // use only stored class rating aircraft classes
    for (Licence l : licences) {
      Set<Rating> classRatings = l.getClassRatings();
      ratings.addAll(classRatings);
      for (Rating r : classRatings) {
        classes.add(r.getAcClass());
      }
    }
    List<FlightLog> logs = getLogsInReversedOrder();
    Set<AircraftClass> aerobaticAcClasses = Collections.emptySet();
    if (aerobaticEvaluator != null) {
      // readFlights receives the logs, the class-rating classes and a copy of the ratings; it
      // returns the classes that are shown.
      aerobaticAcClasses = aerobaticEvaluator.readFlights(logs, classes, new HashSet<>(ratings));
    }
    if (monitor != null) {
      monitor.worked(1);
    }

    // When there is no aerobatic rating or no class qualifies, the dial and details text are
    // reset.
    boolean showAerobatic = (aerobaticEvaluator != null) && !aerobaticAcClasses.isEmpty();
    if (showAerobatic) {
      updateValue(aerobaticAcClasses, aerobaticEvaluator);
    } else {
      dataset.setValue(Double.valueOf(0.0));
      detailsText.setText("");
    }
    if (monitor != null) {
      monitor.done();
    }
  }

  /**
   * Writes one text block per class, separated by blank lines. The dial shows the class with the
   * highest day count; because the test is >=, a tie goes to the class visited later. For example,
   * A at 30 days and B at 45 puts 45 on the dial, and with more than one class a header names B as
   * the class shown.
   */
  private void updateValue(final Set<AircraftClass> classes, final AerobaticPassengerRuleEvaluator evaluator) {
    // Starting at -1 means a first class with 0 days is still picked and shown.
    int maxValue = -1;
    AircraftClass shownClass = null;
    boolean first = true;
    StringBuilder text = new StringBuilder();
    for (AircraftClass acc : classes) {
      int days = evaluator.getStatus(acc);
      if (days >= maxValue) {
        dataset.setValue(Integer.valueOf(days));
        maxValue = days;
        shownClass = acc;
      }
      if (!first) {
        text.append("\n\n"); // NON-NLS
      }
      text.append(de.CalmeTro.fly.Nls.getRatingTypeString(RatingType.AEROBATIC));
      text.append(' ');
      text.append(acc.getName());
      text.append(":\n");
      // A positive count shows the interval from today to today plus that many days; zero or less
      // shows the not-satisfied message.
      if (days > 0) {
        Calendar cal = Calendar.getInstance();
        Date today = Dates.DEFAULT.today();
        cal.setTime(today);
        cal.add(Calendar.DAY_OF_YEAR, days);
        Date end = cal.getTime();
        text.append(Nls.instance.getFormattedTemplate("Properties.PassengerRuleGantt.ValidityInterval", today, end));
      } else {
        text.append(Nls.instance.getString("Properties.passengerRule.notSatisfied"));
      }
      text.append("\n");
      int flightsAfterTest = evaluator.getDetailStatusFlightsAfterRating(acc);
      text.append(Nls.instance.getFormattedTemplate("Properties.ratings.aerobatic.flightsAfterTest",
          Integer.valueOf(flightsAfterTest)));
      first = false;
    }
    if ((shownClass != null) && (classes.size() > 1)) {
      StringBuilder fullText = new StringBuilder();
      fullText.append(Nls.instance.getFormattedTemplate("Properties.PassengerRuleAcro.dialShows",
          de.CalmeTro.fly.Nls.getRatingTypeString(RatingType.AEROBATIC), shownClass.getName()));
      fullText.append("\n\n"); // NON-NLS
      fullText.append(text);
      detailsText.setText(fullText.toString());
    } else {
      detailsText.setText(text.toString());
    }
  }

  /**
   * Creates the value dataset of this chart.
   */
  private DefaultValueDataset createDataset() {
    // Stored in the field so updates change the value the plot already reads.
    dataset = new DefaultValueDataset(Double.valueOf(0.0));
    return dataset;
  }

  @Override
  public void setInput(final Person p, final IProgressMonitor monitor) {
    // The evaluator is replaced before delegating, so a later updateDataset for this person uses
    // the matching evaluator, or null if the person has no aerobatic rating.
    Rating aerobaticRating = queryAerobaticRating(p);
    if (aerobaticRating != null) {
      aerobaticEvaluator = new AerobaticPassengerRuleEvaluator(p, aerobaticRating);
    } else {
      aerobaticEvaluator = null;
    }
    super.setInput(p, monitor);
  }

  @Override
  public void dispose() {
    // Removes the same three listeners initListener adds; the image is freed before super.dispose.
    dataManager
    .getFlightLogManager()
    .removePropertyChangeListener(this);
    dataManager
    .getAircraftManager()
    .removePropertyChangeListener(this);
    dataManager
    .getLicenceManager()
    .removePropertyChangeListener(this);
    if (image != null) {
      image.dispose();
      image = null;
    }
    super.dispose();
  }

  @Override
  protected void initListener() {
    // Besides the superclass listeners, it listens to licence, flight log and aircraft changes,
    // the data that updateDataset reads.
    super.initListener();
    dataManager
    .getLicenceManager()
    .addPropertyChangeListener(this);
    dataManager
    .getFlightLogManager()
    .addPropertyChangeListener(this);
    dataManager
    .getAircraftManager()
    .addPropertyChangeListener(this);
  }

}
