/*
 * Opens an edit wizard for the aircraft that is the active selection, in a WizardDialog on the
 * active shell.
 */
package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.aircraft.wizards.EditAircraftWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu action for editing an aircraft.
 * 
 */
public final class EditAircraftHandler {

	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			@Named(IServiceConstants.ACTIVE_SELECTION) Aircraft ac) {

		WizardDialog d = new WizardDialog(shell, new EditAircraftWizard(ac));
		d.open();
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Aircraft ac) {

		// The command is enabled only when the database is connected and the active selection is
		// an Aircraft. Because the selection is optional here, ac is null when there is none, and
		// the command stays disabled, so execute is not offered without one.
		if (dms.getDataManager().isDbConnected() && (ac != null))
			return true;
		else
			return false;
	}
}
