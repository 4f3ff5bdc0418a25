package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;

/**
 * Holds the chart state and display options; each setter stores the option and then redraws
 * asynchronously.
 */
public abstract class ChartStatisticsViewContentsProvider {
  protected JFreeChart chart;
  protected IChartStatisticsView view;
  protected Composite chartComposite;
  protected boolean showFlighTimes;
  protected int aggregationPeriod;
  protected boolean showCommulatedTimes;
  protected boolean showSingleTimes;

  public abstract void inputChanged(IChartStatisticsView theView, Object oldInput, Object newInput);

  protected abstract void updateSubtitle();

  /**
   * Aktualisiere das Chart.
   */
  protected abstract void asyncUpdateChart();

  /**
   * Ändere die Parameter für die Kumulation der angezeigten
   * Daten.
   *
   * @param single         Sollen die als Einzelpunkte berechneten Zeiten dargestellt werden?
   * @param cumulated      Sollen kumulierte Zeiten dargestellt werden?
   */
  public void setCumulationOptions(final boolean single, final boolean cumulated) {
    // The two flags are independent; the menu never sends both as false.
    showCommulatedTimes = cumulated;
    showSingleTimes = single;
    asyncUpdateChart();
  }

  /**
   * Passe die Anhäufung an und aktualisiere das Diagramm.
   *
   * @param aggregation    Der Code der Anhäufungsperiode
   */
  public void setAggregationOptions(final int aggregation) {
    // Period code as set by the aggregation menu: 1, 3 or 12.
    aggregationPeriod = aggregation;
    asyncUpdateChart();
  }

  protected void readPreferences() {
    final Preferences prefs = Preferences.getDefault();
    // Only the flight-time flag comes from preferences; the other options are changed through the
    // setters.
    showFlighTimes = prefs.getBooleanPreference("Stats.Chart.FlightTime");
  }
}
