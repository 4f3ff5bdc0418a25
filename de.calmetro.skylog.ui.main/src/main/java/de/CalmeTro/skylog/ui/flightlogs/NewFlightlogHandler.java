/*
 * Opens the wizard for creating a flight log, seeded with the pilot or log owner from the
 * selection tracked by the superclass. The command is enabled only while the database is
 * connected.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flightlogs.wizards.NewFlightLogWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class NewFlightlogHandler extends SelectionTracker {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// The wizard receives whatever the tracker holds when the command runs; this handler makes
		// no null check before opening it.
		WizardDialog d = new WizardDialog(shell, new NewFlightLogWizard(this.getSelectedPilotOrLogOwner()));
		d.open();
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
}
