/*
 * Opens the new-aircraft wizard in a WizardDialog on the active shell; the command is enabled only
 * while the data manager reports a connected database.
 */
package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.aircraft.wizards.NewAircraftWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu action for adding a (new) aircraft to the database.
 * 
 */
public final class NewAircraftHandler {

	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {

		// The wizard starts with no aircraft, unlike the edit handler, which passes the selection.
		WizardDialog d = new WizardDialog(shell, new NewAircraftWizard());
		d.open();
	}


	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
}
