/*
 * Applies the checked state of its menu item as the ICAO-only filter of the airfields view. The
 * part passed in must hold that view, and the command is enabled only with a database connection.
 */
package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;

public final class SelectAirfieldFilterHandler{

	@Execute
	public void execute(MPart part, MMenuItem menu){
		AirfieldsView view = (AirfieldsView) part.getObject();
		view.setFilterIcaoAirfields(menu.isSelected());
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms){
		return dms.getDataManager().isDbConnected();
	}

}
