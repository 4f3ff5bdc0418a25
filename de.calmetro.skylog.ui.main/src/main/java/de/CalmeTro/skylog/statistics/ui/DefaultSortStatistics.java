/*
 * Sorts statistics rows by getSortAttribute() in descending order; any other pair of elements
 * falls back to ViewerComparator's default comparison.
 */
package de.CalmeTro.skylog.statistics.ui;

import de.CalmeTro.fly.statistics.IStatisticsData;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public final class DefaultSortStatistics extends ViewerComparator {

  @Override
  public int compare(final Viewer viewer, final Object e1, final Object e2) {
    if (e1 instanceof IStatisticsData && e2 instanceof IStatisticsData) {
      final IStatisticsData d1 = (IStatisticsData) e1;
      final IStatisticsData d2 = (IStatisticsData) e2;
      if (d1.getSortAttribute() == d2.getSortAttribute()) {
        return 0;
      } else {
        // Larger values come first: with attributes 5 and 3 this returns -1, so the row with 5 is
        // placed above.
        return d1.getSortAttribute() < d2.getSortAttribute() ? 1 : -1;
      }
    } else {
      return super.compare(viewer, e1, e2);
    }
  }
}
