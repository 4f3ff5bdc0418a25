/*
 * Switches the person or flight filter of the violations view on or off from a menu or toolbar
 * toggle. The command parameter picks the filter: only the exact person key selects the person
 * filter, and any other value selects the flight filter. The filter turns on if either injected
 * item reports itself selected. The command is enabled only while a database is connected.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.skylog.dao.IDataManagerService;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Toggles the person or flight filter of the Minimum Safe Altitude
 * Violations view.
 */
public final class SelectMsaViolationsFilterHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			MPart part,
			@Optional MMenuItem menu,
			@Optional MToolItem tool,
			@Named("de.calmetro.skylog.ui.main.commandparameter.selectMsaViolationFilter") String param) {
		boolean filterPerson = "MinimumSafeAltitudeViolationsView.FilterPerson".equals(param);
		boolean filterActive = ((tool != null) && tool.isSelected()) || ((menu != null) && menu
				.isSelected());
		// The part's object must be the violations view for this cast to hold.
		MinimumSafeAltitudeViolationsView view = (MinimumSafeAltitudeViolationsView) part.getObject();
		if (filterPerson) {
			view.setPersonFilter(filterActive);
		} else {
			view.setFlightFilter(filterActive);
		}
	}

	@CanExecute // ==enabled
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

}
