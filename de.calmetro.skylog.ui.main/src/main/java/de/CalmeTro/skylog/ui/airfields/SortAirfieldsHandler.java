/*
 * Menu handler that hands a direct menu item's checked state to the part's AirfieldsView as its
 * sort-by-name flag.
 */
package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

/**
 * The sort airfields menu handler.
 *
 */
public final class SortAirfieldsHandler
{

	@Execute
	public void execute(MPart part, MDirectMenuItem item)
	{
		AirfieldsView afv = (AirfieldsView) part.getObject();
		afv.setSortAirfieldByName(item.isSelected());
	}

	/**
	 * The e4 framework calls this to enable the item, so the item stays disabled until the data
	 * manager reports a database connection.
	 */
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms)
	{
		return dms.getDataManager().isDbConnected();
	}

}
