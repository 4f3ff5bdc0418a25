package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.statistics.AirfieldData;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts the airfield stats by its number of visiting flights.
 */
public final class SortAirfieldStatisticsByVisitingFlights extends ViewerComparator {

  @Override
  public int compare(final Viewer viewer, final Object e1, final Object e2) {
    if ((e1 instanceof AirfieldData) && (e2 instanceof AirfieldData)) {
      final AirfieldData ac1 = (AirfieldData)e1;
      final AirfieldData ac2 = (AirfieldData)e2;
      final int visits1 = ac1.getNoOfVisitingFlights();
      final int visits2 = ac2.getNoOfVisitingFlights();
      if (visits1 == visits2) {
        // Equal number of visiting flights: order by ranking, else by name
        final int r1 = ac1.getRank();
        final int r2 = ac2.getRank();
        if ((r1 > 0) && (r2 > 0)) {
          // More visits come first; on a tie a lower positive rank comes first. Equal ranks
          // give 0.
          return Integer.compare(r1, r2);
        } else {
          // If either rank is 0 or less, the order falls back to the ICAO and name label.
          return super.compare(viewer, ac1.getAirfield().getIcaoAndName(), ac2.getAirfield().getIcaoAndName());
        }
      } else {
        return (visits1 < visits2) ? 1 : -1;
      }
    }
    return super.compare(viewer, e1, e2);
  }
}
