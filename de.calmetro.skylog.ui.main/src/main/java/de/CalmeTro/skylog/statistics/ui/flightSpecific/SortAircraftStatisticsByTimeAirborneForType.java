/*
 * Orders aircraft statistics rows in a JFace viewer so the largest time airborne for the aircraft
 * type comes first, with ties broken by the row's own time airborne, also largest first. Any pair
 * that is not two AircraftData objects falls back to the default viewer comparison.
 */
package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.statistics.AircraftData;
import de.CalmeTro.util.Time;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sortiert Flugzeugstatistiken nach Gesamtflugzeit dieses Flugzeugtyps.
 */
public final class SortAircraftStatisticsByTimeAirborneForType extends ViewerComparator {
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    if ((e1 instanceof AircraftData) && (e2 instanceof AircraftData)) {
      AircraftData d1 = (AircraftData)e1;
      AircraftData d2 = (AircraftData)e2;
      Time t1 = d1.getTimeAirborneForType();
      Time t2 = d2.getTimeAirborneForType();
      if (t1.equals(t2)) {
        // Falls Zeiten gleich sind, ist die Flugzeit maßgebend
        if (d1.getTimeAirborne().equals(d2.getTimeAirborne())) {
          return 0;
        } else {
          return (d1.getTimeAirborne().asSeconds() < d2.getTimeAirborne().asSeconds()) ? 1 : -1;
        }
      } else {
        // A smaller time in seconds returns 1 and so sorts later. For example, 3600 s against 7200
        // s gives 1.
        return (t1.asSeconds() < t2.asSeconds()) ? 1 : -1;
      }
    } else {
      return super.compare(viewer, e1, e2);
    }
  }
}
