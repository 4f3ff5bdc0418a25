package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

/**
 * Switches the sorting of the general statistics view.
 */
public final class SortGeneralStatisticsHandler {

  @Execute
  public void execute(MPart part, MDirectMenuItem item) {

    GeneralStatisticsView gsv = (GeneralStatisticsView) part.getObject();
    // The check state of the menu item after the click turns name sorting on or off.
    gsv.setSorting(item.isSelected());
  }

  /**
   * @return <code>true</code> if a database is currently connected.
   */
  @CanExecute
  public boolean isDatabaseConnected(IDataManagerService dms) {
    return dms.getDataManager().isDbConnected();
  }
}
