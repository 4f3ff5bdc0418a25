package de.CalmeTro.skylog.ui.medicals;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.util.MessageCollector;

import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.widgets.Shell;

/**
 * This class defines a command that deletes an existing medical entry.
 */
public final class DeleteMedicalHandler {
	
	/**
	 * Set by allowedToRun and read by confirmDeletion and execute, so those two must run only
	 * after allowedToRun has returned true.
	 */
	private Medical medical;

	/**
	 * Deletes a Medical if that is allowed and user confirms to do it.
	 * 
	 * @param shell
	 *            the {@link Shell} of our application window. This is injected
	 *            by the framework.
	 * @param dms
	 *            the service that provides the {@link IDataManager}.
	 * @param p
	 *            the {@link Person} currently selected, i.e. the pilot or
	 *            log-owner whose {@link Medical} shall be deleted. It is
	 *            injected from the {@code org.eclipse.ui.selection} property
	 *            that represents the currently selected data item.
	 */
	@Execute
	public void execute(@Named("activeShell") Shell shell,
			final IDataManagerService dms,
			@Named("org.eclipse.ui.selection") final Person p) {
		// The @Execute parameter is not @Optional, so the framework only calls this with a
		// selection; the check guards direct calls.
		if (p == null)
			throw new IllegalArgumentException("p must not be null");
		IDataManager dm = dms.getDataManager();
		//our command is only active iff dm is open and p != null
		if (!allowedToRun(p, dm,  shell))
			return;
		// Confirmation comes after allowedToRun because the question text uses the type of the
		// medical chosen there.
		if (!confirmDeletion( shell))
			return;
		IMedicalManager mm=dm.getMedicalManager();
		// Only the returned messages are shown; an empty collector means nothing is reported to
		// the user.
		MessageCollector mc = mm.delete(medical);
		if (!mc.isEmpty())
			MessageDialog.openForMessageCollector(shell, mc);
	}

	/**
	 * asks the user whether the deletion of the currently selected pilot
	 * medical should really take place.
	 * 
	 * @param s
	 *            The {@link Shell} that provides the GUI window.
	 * @return true iff the user wants the deletion to take place.
	 */
	private boolean confirmDeletion(Shell s) {
		return MessageDialog.openQuestion(s, Nls.instance
				.getString("Title.ConfirmDeletion"), Nls.instance.getFormattedTemplate(
				"Messages.medical.delete", medical.getType()), false);
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
			@Optional @Named("org.eclipse.ui.selection") Person p) {
		if (dms.getDataManager().isDbConnected() && p != null)
			return true;
		return false;
	}

	/**
	 * method that determines whether it is allowed to run this handler. As a
	 * side effect it determines the {@link Medical} to be deleted.
	 * 
	 * @param p
	 *            the selected {@link Person}; must be a pilot.
	 * @param dm
	 *            the {@link IDataManager} used to query the medicals.
	 * @param s
	 *            the {@link Shell} used for dialogs.
	 * @return true iff a medical to be deleted has been determined.
	 */
	protected boolean allowedToRun(Person p, IDataManager dm, Shell s) {
		assert dm.isDbConnected();
		assert p != null;
		// Only pilots hold medicals; an error dialog is shown and nothing is deleted.
		if (!p.isPilot()) {
			MessageDialog.openError(s, Nls.instance.getString("Title.Error"), Nls.instance
					.getString("Error.Medical.HolderMustBePilot"));
			return false;
		}
		Set<Medical> medicals = dm.getMedicalManager().queryByHolder(p);
		if (medicals.isEmpty()) {
			MessageDialog.openError(s, Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Medical.noMedical"));
			return false;
		}
		// With several medicals the user picks one; cancelling leaves medical null, which ends the
		// command below.
		if (medicals.size() > 1) {
			MedicalSelectionDialog d = new MedicalSelectionDialog(s, medicals);
			d.open();
			this.medical = d.getSelection();
			d.close();
		} else
			this.medical = medicals.iterator().next();
		// Null means the selection dialog was cancelled.
		if (this.medical == null)
			return false;
		return true;
	}

}
