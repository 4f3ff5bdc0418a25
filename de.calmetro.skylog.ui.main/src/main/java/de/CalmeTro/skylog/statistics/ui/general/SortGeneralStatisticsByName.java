/*
 * Orders general statistics rows by the localized name of their type; any other elements fall back
 * to the base comparison.
 */
package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.fly.statistics.GeneralStatsData;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sort general statistics by the localized name of their type.
 */
public final class SortGeneralStatisticsByName extends ViewerComparator {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    if (e1 instanceof GeneralStatsData<?> && e2 instanceof GeneralStatsData<?>) {

      GeneralStatsData<?> d1 = (GeneralStatsData<?>) e1;
      GeneralStatsData<?> d2 = (GeneralStatsData<?>) e2;
      // Hands the two names, not the rows, to the base comparison, so the rows are compared by
      // their names.
      return super.compare(viewer, d1.getType().getLocalizedName(), d2.getType().getLocalizedName());
    } else
      return super.compare(viewer, e1, e2);
  }

}
