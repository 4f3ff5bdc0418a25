package de.CalmeTro.skylog.statistics.ui.general;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;

/**
 * Switches the zero value filter of the general statistics view.
 */
public final class SelectZeroValueFilterHandler {

  @Execute
  public void execute(MPart part, MMenuItem menu) {

    GeneralStatisticsView view = (GeneralStatisticsView) part.getObject();

    // The menu item is a check item; its state after the click turns the zero filter on or off.
    view.setFilter(menu.isSelected());
  }

  /**
   * @return <code>true</code> if a database is currently connected.
   */
  @CanExecute
  public boolean isDatabaseConnected(IDataManagerService dms) {
    return dms.getDataManager().isDbConnected();
  }
}
