package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.Duty;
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
 * Stellt den ComboBox-Editor für die Duties dar.
 *
 *
 */
abstract class DutiesEditingSupport extends StringEditingSupport {

  /** Der Seitenverweis. */
  protected final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;

  /** Der Viewer, in dem die Daten angezeigt werden. */
  private final TableViewer tableViewer;

  /** Die Namen der Items. */
  protected final List<String>    names;

  /** Die Items. */
  protected final List<Duty> items;

  /**
   * Erzeugt eine neue DutiesEditingSupport-Instanz.
   *
   * @param flightTimeLoggerRecordsCompleterComposite der PageManager.
   * @param viewer der Viewer.
   */
  DutiesEditingSupport(final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite, final TableViewer viewer) {
    super(viewer);
    this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
    this.tableViewer = viewer;

    // items and names share the order of Duty.values(), so a combo index means the same entry in
    // both lists.
    items = Arrays.asList(Duty.values());
    names = items.stream().map(Duty::getName).collect(Collectors.toList());
  } // Constructor

  /**
   * Liefert den Editor für die Zeile.
   *
   * @param element die Zeile.
   * @category EditingSupport
   */
  @Override
  protected CellEditor getCellEditor(Object element) {
    // READ_ONLY makes the combo yield only valid indexes into items.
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
   * Methode, um aus dem Record die zugehörige Duty zu lesen.
   * @param record Der Record.
   * @return die Duty bzw. null, wenn nicht vorhanden.
   */
  protected abstract Duty getDutyFromRecord(FlightTimeLoggerRecord record);

  /**
   * Methode, um die Duty in den Record zu setzen.
   * @param record Der Record.
   * @param duty Die neue Duty.
   */
  protected abstract void setDutyInRecord(final FlightTimeLoggerRecord record, final Duty duty);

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
    Duty d = getDutyFromRecord(r);
    if(d == null) {
      // A record without a duty shows the first entry; it is not stored until the user confirms an
      // edit.
      return Integer.valueOf(0);
    }
    // The lookup uses toString() while names holds getName(); indexOf returns -1 if the two
    // differ.
    return Integer.valueOf(names.indexOf(d.toString()));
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
    // The index comes from the read-only combo and so lies within items.
    Duty d = items.get(index.intValue());
    setDutyInRecord(r, d);
    // Fehlende Attribute schätzen, wenn eine Duty gesetzt wurde.
    if(d != null) {
      r.guessMissingAttributes();
    }
    flightTimeLoggerRecordsCompleterComposite.updateState();
    // Tabelle neu einlesen
    this.tableViewer.refresh();
  } // setValue

} // DutiesEditingSupport
