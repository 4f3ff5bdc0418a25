/*
 * Switches the violations view between highest-count-first and unsorted order from its menu or
 * toolbar toggle. Descending is chosen when either injected item reports itself selected;
 * otherwise the view drops its comparator. The command is enabled only while a database is
 * connected.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;

public final class SortMsaViolationsHandler {

	@Execute
	public void execute(MPart part,
			@Optional MMenuItem menu,
			@Optional MToolItem tool) {
		MinimumSafeAltitudeViolationsView msavv = (MinimumSafeAltitudeViolationsView) part.getObject();
		boolean selected = (tool != null && tool.isSelected())
				|| (menu != null && menu.isSelected());
		msavv.sortDirection(selected);
	}

	@CanExecute // == enabled
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

}
