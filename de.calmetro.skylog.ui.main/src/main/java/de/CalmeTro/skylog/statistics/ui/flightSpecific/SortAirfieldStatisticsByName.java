/*
 * Orders airfield statistics rows by their combined ICAO-and-name label. The two label strings are
 * passed to the inherited viewer comparison, and other element types use that comparison
 * unchanged.
 */
package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.statistics.AirfieldData;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sortiert die Flugplatzstatistik nach Flugplatzbezeichnung.
 */
public final class SortAirfieldStatisticsByName extends ViewerComparator {
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    if ((e1 instanceof AirfieldData) && (e2 instanceof AirfieldData)) {
      AirfieldData ac1 = (AirfieldData)e1;
      AirfieldData ac2 = (AirfieldData)e2;
      // The rows are replaced by their label strings, so the inherited comparison orders them by
      // that text.
      return super.compare(viewer, ac1.getAirfield().getIcaoAndName(), ac2.getAirfield().getIcaoAndName());
    } else {
      return super.compare(viewer, e1, e2);
    }
  }
}
