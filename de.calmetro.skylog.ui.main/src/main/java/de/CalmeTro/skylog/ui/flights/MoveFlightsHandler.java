/*
 * Opens MoveFlightsWizard in a dialog for the flights in the active selection, which
 * ISelectionUtils builds from either a single flight or a selection array. canExecute enables the
 * command only while the database is connected and one of these selections is present.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flights.wizards.MoveFlightsWizard;
import de.CalmeTro.skylog.util.ISelectionUtils;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class MoveFlightsHandler {
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects) {
		// Neither a single flight nor a non-empty array is selected, so the handler fails with
		// IllegalArgumentException instead of opening the wizard.
		if (f == null && (objects == null || objects.length == 0)) {
			// can't be.
			throw new IllegalArgumentException();
		}

		List<FlightLogEntry> selectedFlights = ISelectionUtils.getSelectedFlights(f, objects);
		MoveFlightsWizard wizard = new MoveFlightsWizard(selectedFlights);
		WizardDialog d = new WizardDialog(shell, wizard);
		d.open();
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f) {
		// The connection check comes first, so the command stays disabled without a database
		// whatever is selected.
		if (!dms.getDataManager().isDbConnected()) {
			return false;
		}
		if (!ISelectionUtils.hasSelection(f, objects)) {
			return false;
		}
		return true;
	}

}
