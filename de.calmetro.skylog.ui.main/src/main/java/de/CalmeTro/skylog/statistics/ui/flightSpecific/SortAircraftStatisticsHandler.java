package de.CalmeTro.skylog.statistics.ui.flightSpecific;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

/**
 * Command handler to sort the shown entries of the aircraft statistics view.
 * 
 * <!--
 * Die letzte Sortierung wird als Persistenz-Variable im Element
 * Part.PersistedState gespeichert.
 * -->
 */
public final class SortAircraftStatisticsHandler {
  @Execute
  public void execute(MPart part, MDirectMenuItem item) {
    AircraftStatisticsView asv = (AircraftStatisticsView) part.getObject();
    // The menu item's checked state picks the sort mode; the view saves it when its state is
    // persisted.
    asv.setSorting(item.isSelected());
  }

  /**
   * Proof if a menu contributed by this handler can be executed. This is
   * the case if a database is connected.
   * @return true if menu can be executed, else false 
   */
  @CanExecute
  public boolean isDatabaseConnected(IDataManagerService dms) {
    // Only enabled when a database is connected.
    return dms.getDataManager().isDbConnected();
  }
}
