package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Stellt den ComboBox-Editor für die Duties dar.
 *
 *
 */
class DutyEditingSupport extends DutiesEditingSupport {

  /**
   * Erzeugt eine neue DutyEditingSupport-Instanz.
   *
   * @param flightTimeLoggerRecordsCompleterComposite der PageManager.
   * @param viewer der Viewer.
   */
  public DutyEditingSupport(final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite, final TableViewer viewer) {
    // Binds the shared combo logic to the record's main duty through getDuty and setDuty.
    super(flightTimeLoggerRecordsCompleterComposite, viewer);
  } // Constructor

  @Override
  protected Duty getDutyFromRecord(FlightTimeLoggerRecord record) {
    return record.getDuty();
  } // getDutyFromRecord

  @Override
  protected void setDutyInRecord(FlightTimeLoggerRecord record, Duty duty) {
    record.setDuty(duty);
  } // setDutyInRecord

} // Klasse
