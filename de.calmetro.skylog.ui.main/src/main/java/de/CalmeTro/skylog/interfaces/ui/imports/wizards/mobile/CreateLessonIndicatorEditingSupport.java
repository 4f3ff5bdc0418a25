package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.skylog.interfaces.imports.CreateLessonIndicator;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

/**
 * Editing Support, das ein editierbares Combo-Box Feld liefert.
 *
 */
class CreateLessonIndicatorEditingSupport extends EditingSupport {

  /** Verweis auf den Seitenmanager. */
  private final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;

  /** Der viewer, in dem die Daten angezeigt werden. */
  private final TableViewer viewer;

  /** The items that shall be shown in the combo box. */
  private final String[] items;

  /**
   * Erzeugt eine neue CreateLessonIndicatorEditingSupport-Instanz.
   * 
   * @param flightTimeLoggerRecordsCompleterComposite der PageManager.
   * @param viewer der Viewer, für den dieses EditingSupport gelten soll.
   * @param items die Einträge der Combo-Box.
   */
  public CreateLessonIndicatorEditingSupport(FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
                                             TableViewer viewer,
                                             String[] items) {
    super(viewer);
    this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
    this.viewer = viewer;
    this.items = items;
  } // Constructor

  @Override
  protected CellEditor getCellEditor(Object element) {
    // READ_ONLY lets the user only pick from the list; the combo then works with the index of the
    // chosen entry, not its text.
    return new ComboBoxCellEditor(viewer.getTable(),
                                  items,
                                  SWT.READ_ONLY);
  }

  @Override
  protected boolean canEdit(Object element) {
    return true;

  } // canEdit

  /**
   * Liefert den Editierungswert für das jeweilige Element.
   * 
   * @param element das Model-Objekt des Zeilenelement.
   */
  protected Object getValue(Object element) {
    FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
    // The combo index is the enum ordinal, so the order of items must match the declaration order
    // of CreateLessonIndicator.
    return Integer.valueOf(r.getCreateLessonIndicator().ordinal());
  } // getValue

  /**
   * Wird zum Füllen des Editierungswertes ins Model aufgerufen.
   * 
   * @param element das Model-Objekt des Zeilenelements.
   * @param userInputValue der editierte Wert.
   */
  protected void setValue(Object element, Object userInputValue) {
    FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
    Integer index = (Integer) userInputValue;
    // The index is turned back into the enum via fromOrdinal; this relies on the same order as
    // items.
    r.setCreateLessonIndicator(CreateLessonIndicator.fromOrdinal(index.intValue()));
    flightTimeLoggerRecordsCompleterComposite.updateState();
    // Tabelle neu einlesen
    this.viewer.refresh();
  } // setValue

} // Klasse
