/*
 * Switches the sort of the flight logs view from a checkable direct menu item, passing the item's
 * selection state to the view's sort method. The handler is enabled only while the database is
 * connected.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

public final class SortFlightLogsHandler {

	@Execute
	public void execute(MPart aPart, MDirectMenuItem aItem) {
		final FlightLogsView flv = (FlightLogsView) aPart.getObject();
		flv.sort(aItem.isSelected());
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService aDms) {
		return aDms.getDataManager().isDbConnected();
	}
}
