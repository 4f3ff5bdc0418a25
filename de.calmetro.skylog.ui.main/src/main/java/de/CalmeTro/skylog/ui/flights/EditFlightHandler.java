/*
 * Opens the edit flight wizard for the single flight in the active selection, in a dialog parented
 * to the active shell. The command is enabled only while the database is connected and the
 * selection is one flight entry.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flights.wizards.EditFlightWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * This handler starts the EditFlight wizard.
 *
 */
public final class EditFlightHandler {
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			@Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f) {
		WizardDialog d = new WizardDialog(shell, new EditFlightWizard(f));
		d.open();
	}

	/**
	 * The selection is optional here but required by execute. Returning false for a missing flight
	 * keeps the framework from invoking execute without one.
	 */
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms, @Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f) {
		if (dms.getDataManager().isDbConnected() && f != null) {
			return true;
		} else {
			return false;
		}	
	}

}
