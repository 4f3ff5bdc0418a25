package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.prefs.Preferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.swt.ChartComposite;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;

/**
 * Base of the time-limits charts: a composite holding one JFreeChart for the pilot given by
 * {@link #setInput}. The chart is built in the constructor ({@link #initialize()}); it is redrawn
 * on input, on events of the managers a subclass listens to, and (as the subclass decides) on
 * preference changes. The rating filter comes from the view.
 */
public abstract class AbstractChartComposite extends Composite implements IChartTabComponent, IPropertyChangeListener {

  protected final IDataManager dataManager;
  protected final ITimeLimitsChartViewTab tab;
  protected Person pilot;
  protected JFreeChart chart;
  protected ChartComposite chartComposite;
  protected IViewWithRatingFilter ratingFilterProvider;

  // Preferences may change on any thread (the Google Drive token is stored from a download thread),
  // so the chart hears of it on the display thread.
  private final IPropertyChangeListener prefsListener = e -> getDisplay().asyncExec(() -> {
    // The runnable may run after the composite was disposed, and touching a disposed widget makes
    // SWT throw.
    if (!isDisposed()) {
      preferencesChanged(e);
    }
  });

  protected AbstractChartComposite(final IDataManager dm, final ITimeLimitsChartViewTab tab, final Composite parent,
      final int style) {
    super(parent, style);
    this.dataManager = dm;
    this.tab = tab;
    // Both calls run inside the superclass constructor, before any subclass field initializer or
    // constructor body. Fields a subclass sets in its own constructor are still null while its
    // initialize, createChart and initListener run.
    initialize();
    initListener();
  }

  /** Creates the chart and the composite that shows it. */
  protected void initialize() {
    setLayout(new FillLayout());
    chart = createChart();
    chartComposite = new ChartComposite(this, SWT.NONE, chart, true);
  }

  protected abstract JFreeChart createChart();

  /** Fills the chart for {@link #pilot}; may be called outside the UI thread. */
  protected abstract void updateChart(IProgressMonitor monitor);

  protected void initListener() {
    // The preference store is global and outlives this composite, so the listener added here has
    // to be taken off again.
    getPrefs().getPrefs().addPropertyChangeListener(prefsListener);
    // SWT does not call dispose() of a child when its parent goes, so a dispose listener removes it.
    addDisposeListener(e -> getPrefs().getPrefs().removePropertyChangeListener(prefsListener));
  }

  /** A preference has changed; nothing to do here. */
  protected void preferencesChanged(final PropertyChangeEvent event) {
  }

  /** An event of a manager: the chart is redrawn for the current pilot. */
  @Override
  public void propertyChange(final PropertyChangeEvent event) {
    // Before the first setInput there is no pilot, so manager events are ignored until then.
    if (pilot != null && !isDisposed()) {
      updateChart(null);
    }
  }

  @Override
  public void setInput(final Person p, final IProgressMonitor monitor) {
    // The pilot is stored first because updateChart reads the field, not the argument.
    this.pilot = p;
    updateChart(monitor);
  }

  public void setRatingFilterProvider(final IViewWithRatingFilter provider) {
    this.ratingFilterProvider = provider;
  }

  protected Preferences getPrefs() {
    return Preferences.getDefault();
  }

  /* rating filter of the view; no view means no filter */

  protected boolean isFilterEmpty() {
    // Without a view every rating counts as shown and both selections are empty.
    return ratingFilterProvider == null || ratingFilterProvider.isFilterEmpty();
  }

  protected Set<AircraftClass> getSelectedClassRatings() {
    return ratingFilterProvider == null ? Collections.emptySet() : ratingFilterProvider.getSelectedClassRatings();
  }

  protected Set<RatingType> getSelectedNonClassRatings() {
    return ratingFilterProvider == null ? Collections.emptySet() : ratingFilterProvider.getSelectedRatings();
  }

  protected boolean isRatingShown(final RatingType rt) {
    return ratingFilterProvider == null || ratingFilterProvider.isRatingShown(rt);
  }

  /* data of the pilot */

  /** @return the logs of the pilot, newest first (as the evaluators read them) */
  protected List<FlightLog> getLogsInReversedOrder() {
    // The manager's result is copied into a new list, so sorting never reorders it. The order is
    // the reverse of FlightLog's natural order.
    List<FlightLog> logs = new ArrayList<>(dataManager.getFlightLogManager().queryByOwner(pilot));
    Collections.sort(logs, Collections.reverseOrder());
    return logs;
  }

  protected Set<Licence> getLicences() {
    return getLicences(pilot);
  }

  protected Set<Licence> getLicences(final Person p) {
    return dataManager.getLicenceManager().queryByHolder(p);
  }

  protected Set<Medical> getMedicals() {
    return dataManager.getMedicalManager().queryByHolder(pilot);
  }

  protected List<Rating> getClassRatings(final Person p) {
    // The result is a new list, so callers may change it freely.
    return new ArrayList<>(Licence.collectClassRatings(getLicences(p)));
  }

  protected List<Rating> getNonClassRatings(final Person p) {
    List<Rating> ratings = new ArrayList<>();
    for (Licence l : getLicences(p)) {
      ratings.addAll(l.getNonClassRatings());
    }
    return ratings;
  }

  /** @return the aerobatic rating of one of the person's licences, or null if there is none */
  protected Rating queryAerobaticRating(final Person p) {
    // The first licence in the set's iteration order that holds the rating wins.
    for (Licence l : getLicences(p)) {
      Rating r = l.getRating(RatingType.AEROBATIC);
      if (r != null) {
        return r;
      }
    }
    return null;
  }

  /* chart helpers */

  /** Common look of the category (Gantt) plots. */
  protected CategoryPlot customizePlot(final JFreeChart jfc) {
    jfc.setBackgroundPaint(Color.white);
    CategoryPlot plot = jfc.getCategoryPlot();
    plot.setBackgroundPaint(Color.white);
    plot.setRangeGridlinePaint(Color.lightGray);
    plot.setDomainGridlinesVisible(true);
    plot.setDomainGridlinePaint(Color.lightGray);
    return plot;
  }

  /**
   * Bars in the given colour; the part of a bar marked complete is drawn green, the rest red.
   */
  protected GanttRenderer customizeRenderer(final CategoryPlot plot, final Color color) {
    // This cast holds only for plots built with a GanttRenderer, as ChartFactory.createGanttChart
    // does.
    GanttRenderer renderer = (GanttRenderer) plot.getRenderer();
    renderer.setSeriesPaint(0, color);
    renderer.setCompletePaint(Color.green);
    renderer.setIncompletePaint(Color.red);
    renderer.setShadowVisible(false);
    return renderer;
  }

  /** Draws a labelled vertical line at the date. */
  protected void setCategoryPlotDateMarker(final CategoryPlot plot, final Date date) {
    // A date axis holds milliseconds since the epoch, so the marker sits at the date's exact
    // instant, time of day included.
    ValueMarker marker = new ValueMarker(date.getTime());
    marker.setPaint(Color.red);
    marker.setStroke(new BasicStroke(1.5f));
    // The label uses the default locale's short date format.
    marker.setLabel(DateFormat.getDateInstance(DateFormat.SHORT).format(date));
    marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
    marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
    plot.addRangeMarker(marker, Layer.FOREGROUND);
  }

  /** Converts SWT image data (direct or indexed palette, with transparency) to an AWT image. */
  protected static BufferedImage convertToAWT(final ImageData data) {
    BufferedImage image = new BufferedImage(data.width, data.height, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < data.height; y++) {
      for (int x = 0; x < data.width; x++) {
        int pixel = data.getPixel(x, y);
        // palette.getRGB handles both direct and indexed palettes, so each pixel value maps to a
        // colour either way.
        RGB rgb = data.palette.getRGB(pixel);
        // For SWT, transparentPixel is -1 when the image has no transparent colour, so no pixel
        // value matches it. getAlpha gives 255 when there is no alpha data.
        int alpha = (pixel == data.transparentPixel) ? 0 : data.getAlpha(x, y);
        // The channels are packed as ARGB. For example, alpha 255 and RGB (0, 128, 255) give
        // 0xFF0080FF.
        image.setRGB(x, y, alpha << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
      }
    }
    return image;
  }
}
