/*
 * Opens a wizard for the selected minimum-safe-altitude violation and passes it the flight log or
 * flight entry that was selected last. selectionChanged is injected again on every selection
 * change and keeps at most one of the two fields set, so the wizard gets either a log context or a
 * flight context.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.fi.ui.msaviolations.wizards.MinimumSafeAltitudeViolationWizard;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class EditMsaViolationHandler {

	protected FlightLog selectedLog;
	protected FlightLogEntry selectedFlight;

	@Execute
	public void execute(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) MinimumSafeAltitudeViolation msav,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// msav may be null because the selection is optional, and the wizard receives it
		// unchanged.
		WizardDialog d = new WizardDialog(shell, new MinimumSafeAltitudeViolationWizard(msav, selectedLog, selectedFlight));
		d.open();
	}
	
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
	
	@Inject
	public void selectionChanged(
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry flight) {
		// A null argument leaves the stored context untouched. If both arguments are non-null, the
		// flight check runs second and wins, which clears the log.
		if (log != null) {
			this.selectedLog = log;
			this.selectedFlight = null;
		}
		if (flight != null) {
			this.selectedFlight = flight;
			this.selectedLog = null;
		}
	}
}
