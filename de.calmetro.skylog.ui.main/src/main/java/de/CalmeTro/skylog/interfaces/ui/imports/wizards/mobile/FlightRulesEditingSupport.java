package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

/**
 * Stellt den ComboBox-Editor für die FlightRules dar.
 *
 *
 */
class FlightRulesEditingSupport extends StringEditingSupport {

  /** Der Seitenverweis. */
  protected final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;

  /** Der Viewer, in dem die Daten angezeigt werden. */
  private final TableViewer tableViewer;

  /** Die Namen der Items. */
  protected final List<String>    names;

  /** Die Items. */
  protected final List<FlightRules> items;

  /**
   * Erzeugt eine neue FlightRulesEditingSupport-Instanz.
   *
   * @param flightTimeLoggerRecordsCompleterComposite der PageManager.
   * @param viewer der Viewer.
   */
  FlightRulesEditingSupport(final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite, final TableViewer viewer) {
    super(viewer);
    this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
    this.tableViewer = viewer;

    // items and names share the order of FlightRules.values(), so a combo index selects the
    // matching rule.
    items = Arrays.asList(FlightRules.values());
    names = items.stream().map(FlightRules::getName).collect(Collectors.toList());
  } // Constructor

  /**
   * Liefert den Editor für die Zeile.
   *
   * @param element die Zeile.
   * @category EditingSupport
   */
  @Override
  protected CellEditor getCellEditor(Object element) {
    return new ComboBoxCellEditor(this.tableViewer.getTable(),
                                  names.toArray(new String[0]),
                                  SWT.READ_ONLY);
  } // getCellEditor

  /**
   * Wird von JFace gefragt, ob wir editierbar sind.
   *
   * @param element das Objekt der Zeile
   * @return immer true
   * @category EditingSupport
   */
  @Override
  protected boolean canEdit(Object element) {
    return true;
  } // canEdit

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
    FlightRules rule = r.getFlightRules();
    if(rule == null) {
      // A record without flight rules shows the first entry until the user changes it.
      return Integer.valueOf(0);
    }
    // The lookup uses getName, the same value names was built from, so a known rule always gets a
    // valid index.
    return Integer.valueOf(names.indexOf(rule.getName()));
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
    Integer index = (Integer) userInputValue;
    // The read-only combo only yields indexes into items.
    FlightRules rule = items.get(index.intValue());
    r.setFlightRules(rule);
    flightTimeLoggerRecordsCompleterComposite.updateState();
    // Tabelle neu einlesen
    this.tableViewer.refresh();
  } // setValue

} // FlightRulesEditingSupport
