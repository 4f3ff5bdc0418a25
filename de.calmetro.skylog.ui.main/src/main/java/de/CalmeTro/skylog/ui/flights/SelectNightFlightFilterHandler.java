package de.CalmeTro.skylog.ui.flights;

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
 * Select a filter so only night flights will be shown.
 *
 */
public final class SelectNightFlightFilterHandler
{


	/**
	 * Starts this object execution only if we are connected to a log.
	 *
	 * @param dms
	 *          the dms
	 * @return true if object has been connected to log.
	 */
	@CanExecute
	public boolean isDatabaseConnected (IDataManagerService dms)
	{
		// Enablement depends only on the connection, not on any selection.
		return dms.getDataManager ().isDbConnected ();
	}


	/**
	 * Execute object.
	 *
	 * @param shell
	 *          the active shell.
	 * @param part
	 *          to find FlightView
	 * @param menu
	 *          null, or digester of toggle-menu in case this object executed by
	 *          menu selection
	 * @param tool
	 *          null, or digester of toggle-button in case this object has been
	 *          executed by a button click.
	 */
	@Execute
	public void execute (@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part,
			@Optional MMenuItem menu, @Optional MToolItem tool)
	{
		final FlightsView view = (FlightsView) part.getObject ();
		// Either the toolbar toggle or the menu toggle can be the trigger; the other one is not
		// injected and stays null.
		boolean filterActive = (tool != null) && (tool.isSelected ());
		filterActive = filterActive || ((menu != null) && (menu.isSelected ()));
		// The toggle state alone decides; no dialog is involved, so switching on and off is
		// symmetric.
		view.filterNightFlights (filterActive);
	}

}
// EOF
