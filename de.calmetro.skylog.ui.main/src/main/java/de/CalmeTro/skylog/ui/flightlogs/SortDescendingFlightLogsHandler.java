/*
 * Sets the sort direction of the flight logs view from a checkable menu item or tool item. Either
 * item may be absent, so each is null-checked before it is read. The handler is enabled only while
 * the database is connected.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;

public final class SortDescendingFlightLogsHandler {

	@Execute
	public void execute(MPart aPart, @Optional MMenuItem aMenu, @Optional MToolItem aTool) {
		final FlightLogsView flv = (FlightLogsView) aPart.getObject();
		// If both items are injected, either one being selected makes the flag true.
		final boolean selected = (aTool != null && aTool.isSelected()) || (aMenu != null && aMenu.isSelected());
		flv.sortDirection(selected);
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService aDms) {
		return aDms.getDataManager().isDbConnected();
	}
}
