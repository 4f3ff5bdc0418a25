/*
 * Turns sorting by aircraft type on or off in the AircraftView hosted by the part, following the
 * menu item's checked state; the command is enabled only while the database is connected.
 */
package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

/**
 * Action for sorting aircraft by type.
 * 
 */
public final class SortAircraftHandler {

	@Execute
	public void execute(MPart part, MDirectMenuItem item) {

		AircraftView acv = (AircraftView) part.getObject();
		acv.setSortAircraftByType(item.isSelected());
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
}
