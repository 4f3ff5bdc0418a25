package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Stellt den Editor für den Flugplatz dar.
 */
class AirfieldEditingSupport extends StringEditingSupport {

  /** Referenz auf den PageManager. */
  private final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;

  /**
   * Legt fest, ob der Start- oder Zielflugplatz geändert werden soll. false: airfieldTo => Zielflugplatz, true: airfieldFrom =>
   * Flugplatz
   */
  private boolean departure = false;

  /**
   * Erzeugt eine neue AirfieldEditingSupport-Instanz.
   *
   * @param flightTimeLoggerRecordsCompleterComposite
   *          der PageManager.
   * @param viewer
   *          der Viewer.
   * @param departure
   *          true => Abflugflugplatz wird editiert, false => Ankunftsflugplatz wird editiert.
   */
  AirfieldEditingSupport(FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite, TableViewer viewer, boolean departure) {
    super(viewer);
    this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
    this.departure = departure;
  } // Constructor

  /**
   * Liefert den Editierungswert für das jeweilige Element.
   *
   * @param element
   *          das Model-Objekt des Zeilenelement.
   * @return der eigentliche Editierungswert des Elements, z.B. Text, Farbe.
   * @category EditingSupport
   */
  @Override
  protected Object getValue(Object element) {
    FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
    String s = departure ? r.getDepartureAirfieldName() : r.getDestinationAirfieldName();
    // A "-" stored in the record is shown as an empty field, so the user does not have to delete
    // the dash before typing.
    if ("-".equals(s)) {
      s = "";
    }
    return s;
  } // getValue

  /**
   * Wird zum Füllen des Editierungswertes ins Model aufgerufen.
   *
   * @param element
   *          das Model-Objekt des Zeilenelements.
   * @param userInputValue
   *          der editierte Wert.
   * @category EditingSupport
   */
  @Override
  protected void setValue(Object element, Object userInputValue) {
    FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
    // The composite performs the update, not the record directly; departure decides whether the
    // departure or the destination airfield is changed.
    flightTimeLoggerRecordsCompleterComposite.updateAirfield(r, String.valueOf(userInputValue), departure);
    // State is recomputed after every edit so the page's Next button follows the new data.
    flightTimeLoggerRecordsCompleterComposite.updateState();
    // Tabelle neu einlesen
    this.viewer.refresh();

  } // setValue

} // Klasse
