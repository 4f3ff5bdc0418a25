/*
 * Deletes the flight log selected in the workbench, as an injected command handler. execute first
 * checks that a log holding entries is the latest log of its owner, then asks the user to confirm.
 * Only then does it call the flight log manager's delete and show any messages that call returns.
 * canExecute enables the command only while the database is connected and a FlightLog is the
 * active selection.
 */
package de.CalmeTro.skylog.ui.flightlogs;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.util.MessageCollector;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public final class DeleteFlightLogHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IDataManagerService dms,
			@Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log) {

		// canExecute returns false for a null selection, so this throws only if execute is reached
		// without one.
		if (log == null) {
			throw new IllegalArgumentException("log must not be null");
		}

		IDataManager dm = dms.getDataManager();
		if (!preconditionSatisfied(log, shell, dm)) {
			return;
		}

		if (!confirmDeletion(log, shell)) {
			return;
		}

		// The returned collector holds the messages from the delete; an empty one means there is
		// nothing to report.
		MessageCollector mc = dm.getFlightLogManager().delete(log);
		if (!mc.isEmpty()) {
			MessageDialog.openForMessageCollector(shell, mc);
		}

	}

	private boolean preconditionSatisfied(FlightLog selectedLog, Shell shell, IDataManager dm) {

		if (selectedLog.isEmpty()) {
			return true; // there can be no failure when deleting an empty
			// flightlog
		}

		IFlightLogManager fm = dm.getFlightLogManager();
		FlightLog latest = fm.queryLatestLogOfOwner(selectedLog.getOwner());

		// A log with entries may be deleted only if its name matches the owner's latest log. For
		// example, if an owner has logs "A" and "B" with "B" latest, deleting a non-empty "A"
		// shows this error and stops.
		if (!selectedLog.getName().equals(latest.getName())) {
			MessageDialog.openError(shell, Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.FlightLog.cannotDelete"));
			return false;
		}

		return true;

	}

	private boolean confirmDeletion(FlightLog selectedLog, Shell shell) {
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getFormattedTemplate("Messages.flightLog.delete", Describe.log(selectedLog)));

		// The entry count is appended after a blank line, so the dialog warns that entries will go
		// as well.
		int noOfEntries = selectedLog.getNoOfEntries();
		if (noOfEntries > 0) {
			b.append("\n\n");
			b.append(Nls.instance.getFormattedTemplate("Messages.flightLog.notEmpty", noOfEntries));
		}

		return MessageDialog.openQuestion(shell,
				Nls.instance.getString("Title.ConfirmDeletion"), b.toString(), false);
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
			@Named(IServiceConstants.ACTIVE_SELECTION) FlightLog log) {
		if (!dms.getDataManager().isDbConnected()) {
			return false;
		}

		return log != null;
	}

}
