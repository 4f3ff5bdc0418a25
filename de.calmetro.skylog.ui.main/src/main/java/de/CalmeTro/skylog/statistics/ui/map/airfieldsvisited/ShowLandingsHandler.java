/*
 * Switches whether the airfields-visited view shows landings, taking the new state from the
 * checked state of the menu or tool item that fired the command.
 */
package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;

/** Command to select the shown map properties. */
public final class ShowLandingsHandler
	{
	@Execute
	public void execute(final MPart part, @Optional final MMenuItem menu,
						@Optional final MToolItem tool)
		{
		final AirfieldVisitedView view = (AirfieldVisitedView)part.getObject();

		// Both items are optional injections and either may be null; the flag is true if any item
		// that is present is selected.
		final boolean selected = (tool != null && tool.isSelected())
							|| (menu != null && menu.isSelected());
		view.setShowLandings(selected);
		}


	/**
	 * The command is disabled while no database is connected.
	 */
	@CanExecute
	public boolean isDatabaseConnected(final IDataManagerService dms)
		{
		return dms.getDataManager().isDbConnected();
		}
	}
