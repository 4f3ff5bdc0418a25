package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Stellt den Editor für das Flugzeug dar.
 */
class CallsignEditingSupport extends StringEditingSupport {

  /** Verweis auf den Seitenmanager. */
  private final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;

  /**
   * Erzeugt eine neue CallsignEditingSupport-Instanz.
   *
   * @param flightTimeLoggerRecordsCompleterComposite der PageManager.
   * @param viewer der Viewer.
   */
  public CallsignEditingSupport(FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite, TableViewer viewer) {
    super(viewer);
    this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
  } // Constructor

  /**
   * Liefert den Editierungswert für das jeweilige Element.
   *
   * @param element das Model-Objekt des Zeilenelement.
   * @return der eigentliche Editierungswert des Elements, z.B. Text, Farbe.
   * @category EditingSupport
   */
  @Override
  protected Object getValue(Object element) {
    FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
    String s = r.getCallsignString();
    // As with the airfields, "-" becomes an empty field in the editor.
    if ("-".equals(s)) {
      s = "";
    }
    return s;
  } // getValue

  /**
   * Wird zum Füllen des Editierungswertes ins Model aufgerufen.
   *
   * @param element das Model-Objekt des Zeilenelements.
   * @param userInputValue der editierte Wert.
   * @category EditingSupport
   */
  @Override
  protected void setValue(Object element, Object userInputValue) {
    FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
    // The raw input is passed on as text; String.valueOf turns a null into the string "null".
    flightTimeLoggerRecordsCompleterComposite.updateAircraft(r, String.valueOf(userInputValue));
    flightTimeLoggerRecordsCompleterComposite.updateState();
    // Tabelle neu einlesen
    this.viewer.refresh();
  } // setValue
} // Klasse
