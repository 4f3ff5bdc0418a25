/*
 * Sets the person part's pilots-first ordering from the menu item's checked state and reapplies
 * its comparator. The menu is enabled only while a database connection exists.
 */
package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

public final class SortPersonsHandler
{
  @Execute
  public void execute(MPart part, MDirectMenuItem item)
  {
    PersonView pv = (PersonView) part.getObject();
    pv.setSortPilotsFirst(item.isSelected());
    pv.sort();
  }

  
  // some tests to check if the menu must be enabled or disabled
  @CanExecute
  public boolean isDatabaseConnected(IDataManagerService dms)
  {
    return dms.getDataManager().isDbConnected();
  }
}
