package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.AirfieldData;
import de.CalmeTro.skylog.dao.provider.AbstractTableLabelProvider;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;

/**
 * Anbieter für Beschriftungen in der Airfield Statistics View.
 */
class AirfieldStatisticsLabelProvider extends AbstractTableLabelProvider implements ITableLabelProvider {
  
  /** Datums-Formatierungsprovider für das Datum des letzten Flugs. */
  private final DateFormat formatter = DateFormat.getDateInstance();
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
   */
  @Override
  public String getColumnText(Object element, int columnIndex) {
    // The viewer only ever hands in rows from the airfield contents provider, so the cast assumes
    // every element is an AirfieldData.
    AirfieldData entry = (AirfieldData)element;
    switch (columnIndex) {
      case 0: return Integer.toString(entry.getRank()); // No
      case 1: return entry.getAirfield().getIcaoAndName(); // Airfield (ICAO + Name)
      case 2: return Integer.toString(entry.getNoOfVisitingFlights()); // Visiting Flights
      case 3: return Integer.toString(entry.getNoOfLandings()); // Landings
      case 4: {
        // Last Visit
        FlightLogEntry e = entry.getLastFlight();
        // An entry without a last flight shows "?" instead of a date, so the column never fails on
        // a missing flight.
        return (e == null) ? "?" : formatter.format(e.getDateOfFlight());
      }

      // The indexes must match the five columns created by the view, in the same order.
      default: throw new IllegalArgumentException("Unknown column index " + columnIndex);
    }
  }
}
