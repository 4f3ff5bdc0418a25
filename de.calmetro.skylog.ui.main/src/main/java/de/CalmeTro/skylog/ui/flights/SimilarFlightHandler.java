/*
 * Opens a SimilarFlightWizard for the flight entry that is the active selection. The command is
 * enabled only while the database is connected and a flight entry is selected.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flights.wizards.SimilarFlightWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class SimilarFlightHandler extends SelectionTracker
{


	@Execute
	public void execute (@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			@Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f)
	{
		final WizardDialog d = new WizardDialog (shell, new SimilarFlightWizard (f));
		d.open ();
	}


	/**
	 * The selection is optional here, so this check still runs when nothing is selected. It then
	 * receives null instead of failing injection.
	 */
	@CanExecute
	public boolean isDatabaseConnected (IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f)
	{
		// A null flight disables the command, so execute only runs while a selection exists to
		// inject.
		if (dms.getDataManager ().isDbConnected () && (f != null)) {
			return true;
		}
		return false;
	}
}
// EOF
