/*
 * Menu handler that turns the checked aggregation item into a JFreeChartView period code (month,
 * quarter or year) and passes it to the active chart view. The item is enabled only while the data
 * manager reports a database connection.
 */
package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

public final class AggregationHandler {

  /**
   * Nimmt die ausgewählte <code>JFreeChartStatisticsView</code>, liest das ausgewählte Item des
   * Anhäufungs-Controls aus und bringt das Diagramm mit <code>setAggregation(
   * int)</code> auf den aktuellen Stand.
   *
   * @param part   Der aktive Teil
   * @param item   Die angeklickte Menü-Direkt-Auswahl
   */
  @Execute
  public void execute(final MPart part, final MDirectMenuItem item) {
    final boolean selected = item.isSelected();
    int code;

    // A call for an item that is not selected changes nothing.
    if (selected) {
      final String id = item.getElementId();
      final int suffixIndex = suffix2index(id);

      // The index is the position of the matching suffix in aggregationItemSuffixes; an index that
      // matches none of the three AGGREGATION_ITEM_IDX constants throws.
      switch (suffixIndex) {
        case JFreeChartView.AGGREGATION_ITEM_IDX_MONTH:
          code = JFreeChartView.MONTH;
          break;
        case JFreeChartView.AGGREGATION_ITEM_IDX_QUARTER:
          code = JFreeChartView.QUARTER;
          break;
        case JFreeChartView.AGGREGATION_ITEM_IDX_YEAR:
          code = JFreeChartView.YEAR;
          break;
        default:
          throw new IllegalStateException("Unknown menu item index " + suffixIndex);
      }

      // The active part's object is cast directly, so a part that does not implement
      // IJFreeChartStatisticsView throws ClassCastException here.
      final IJFreeChartStatisticsView view = (IJFreeChartStatisticsView) part.getObject();
      view.setAggregation(code);
    }
  }

  private int suffix2index(final String id) {
    // Only the first three suffixes are checked, in array order, and the first one the id ends
    // with wins; an id ending with none of them throws IllegalStateException.
    for (int i = 0; i < 3; i++) {
          if (id.endsWith(JFreeChartView.aggregationItemSuffixes[i]) ) {
            return i;
      }
    }

    throw new IllegalStateException("Unknown menu item with id " + id);
  }

  @CanExecute
  public boolean isDatabaseConnected(final IDataManagerService dms) {
    return dms.getDataManager().isDbConnected();
  }
}
