/*
 * Deletes the flights in the active selection after the user confirms. execute rejects an empty
 * selection and collects the flights, which may come as a single entry or as an array, through
 * ISelectionUtils. It then asks for confirmation in a question dialog that lists each flight, and
 * deletes the flights one by one through the flight log manager. canExecute enables the command
 * only while the database is connected and something is selected.
 */
package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.ISelectionUtils;
import de.CalmeTro.skylog.util.RunTaskHandler;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Handler to delete selected flights
 * 
 */
public final class DeleteFlightsHandler extends RunTaskHandler {
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects) {
		// Either injected value may be absent. Having neither, or only an empty array, is rejected
		// here because confirmDeletion reads the first selected flight.
		if (f == null && (objects == null || objects.length == 0)) {
			throw new IllegalArgumentException();
		}
		List<FlightLogEntry> selectedFlights = ISelectionUtils
				.getSelectedFlights(f, objects);

		if (!confirmDeletion(selectedFlights, shell)) {
			return;
		}
		IFlightLogManager flm = dms.getDataManager().getFlightLogManager();

		for (FlightLogEntry flight : selectedFlights) {
			flm.deleteFlight(flight);
		}
	}

	private boolean confirmDeletion(List<FlightLogEntry> selectedFlights, Shell s) {
		// The message names only the log of the first flight, so selectedFlights must not be
		// empty. Flights from other logs are still listed one per line below it.
		String logName = selectedFlights.iterator().next().getLog().getName();
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getFormattedTemplate("Messages.flight.deleteFlights", logName));
		b.append('\n');
		for (FlightLogEntry e : selectedFlights) {
			b.append('\n');
			b.append(Describe.flight(e));
		}

		return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"), b.toString(), false);
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) FlightLogEntry f) {
		if (dms.getDataManager().isDbConnected() && ISelectionUtils.hasSelection(f, objects)) {
			return true;
		} else {
			return false;
		}
	}

}
