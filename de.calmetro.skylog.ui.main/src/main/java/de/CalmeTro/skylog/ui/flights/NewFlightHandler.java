/*
 * Opens a wizard for entering a new flight, handing it the log, person and aircraft held in the
 * inherited selection state. The command is enabled only while the database is connected and a
 * pilot or log is available.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flights.wizards.NewFlightWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class NewFlightHandler extends SelectionTracker
{


	@Execute
	public void execute (@Named(IServiceConstants.ACTIVE_SHELL) Shell shell)
	{
		final WizardDialog d = new WizardDialog (shell,
				new NewFlightWizard (this.getSelectedLog (), this.getSelectedPerson (),
						this.getSelectedAircraft (), false));
		d.open ();
	}


	@CanExecute
	public boolean isDatabaseConnected (IDataManagerService dms)
	{
		// Both conditions must hold. Without a connection or a pilot or log, the handler stays
		// disabled.
		if (dms.getDataManager ().isDbConnected () && this.havePilotOrLog ()) {
			return true;
		}
		return false;
	}
}
// EOF
