/*
 * Menu handler that turns the checked cumulation item into a pair of flags: show single times and
 * show cumulated times. It passes the pair to the active chart view and is enabled only while the
 * data manager reports a database connection.
 */
package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

public final class CumulationHandler {

  /**
   * Nimmt die ausgewählte <code>JFreeChartStatisticsView</code>, liest das ausgewählte Item des
   * Kumulations-Controls aus und bringt das Diagramm mit setCumulation() auf den aktuellen Stand.
   *
   * @param part   Der aktive Teil
   * @param item   Die Menü-Direkt-Auswahl
   */
  @Execute
  public void execute(final MPart part, final MDirectMenuItem item) {
    final boolean selected = item.isSelected();
    boolean single;
    boolean cumulated;

    // A call for an item that is not selected changes nothing.
    if (selected) {
      final String id = item.getElementId();
      final int suffixIndex = suffix2index(id);

      // BOTH sets both flags, CUMULATED sets only cumulated, and SINGLE sets only single. The
      // flags go to setCumulation in the order single, cumulated, and an index matching no
      // constant throws.
      switch (suffixIndex) {
        case JFreeChartView.CUMULATION_ITEM_IDX_BOTH:
          single = true;
          cumulated = true;
          break;
        case JFreeChartView.CUMULATION_ITEM_IDX_CUMULATED:
          single = false;
          cumulated = true;
          break;
        case JFreeChartView.CUMULATION_ITEM_IDX_SINGLE:
          single = true;
          cumulated = false;
          break;
        default:
          throw new IllegalStateException("Unknown menu item index " + suffixIndex);
      }

      // The active part's object is cast directly, so a part that does not implement
      // IJFreeChartStatisticsView throws ClassCastException here.
      final IJFreeChartStatisticsView view = (IJFreeChartStatisticsView) part.getObject();
      view.setCumulation(single, cumulated);
    }
  }

  private int suffix2index(final String id) {
    // Only the first three suffixes of cumulationItemSuffixes are checked, in order, and the first
    // one the id ends with decides the index; an id ending with none of them throws
    // IllegalStateException.
    for (int i = 0; i < 3; i++) {
          if (id.endsWith(JFreeChartView.cumulationItemSuffixes[i]) ) {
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
