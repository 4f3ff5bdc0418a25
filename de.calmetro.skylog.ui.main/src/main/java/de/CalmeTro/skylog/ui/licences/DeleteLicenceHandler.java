/*
 * Deletes one licence of the selected pilot. execute checks the selection, then lets allowedToRun
 * pick the licence and store it in the licence field. If the pilot has more than one licence, the
 * user picks it in a dialog. execute then asks for confirmation, passes the stored licence to the
 * licence manager's delete and shows any messages that come back. confirmDeletion reads the field,
 * so it may only run after allowedToRun has returned true.
 */
package de.CalmeTro.skylog.ui.licences;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.util.MessageCollector;

import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public final class DeleteLicenceHandler {

	/**
	 * Written by allowedToRun and read by confirmDeletion and the delete call; it persists between
	 * executions, so every run overwrites it before use.
	 */
	private Licence licence;


	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IDataManagerService dms,
			@Named (IServiceConstants.ACTIVE_SELECTION) Person p) {
		if (p == null) {
			throw new IllegalArgumentException("p must not be null");
		}
		IDataManager dm = dms.getDataManager();
		// Stops without deleting when the person is no pilot, has no licence, or the selection
		// dialog yields nothing; allowedToRun has already shown an error for the first two cases.
		if (! allowedToRun(p, dm, shell)) {
			return;
		}
		if (! confirmDeletion(shell)) {
			return;
		}
		ILicenceManager lm = dm.getLicenceManager();
		MessageCollector mc = lm.delete(licence);
		// Any message, not only an error, is shown to the user.
		if (! mc.isEmpty()) {
			MessageDialog.openForMessageCollector(shell, mc);
		}
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Person p) {
		// With @Optional the selection may be injected as null when it is not a Person, so the
		// handler is disabled instead of injection failing.
		if (dms.getDataManager().isDbConnected() &&  p != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Chooses the licence directly when there is exactly one, for example a single licence is
	 * taken without a dialog; with two or more the user chooses, and a cancelled or empty choice
	 * returns false.
	 */
	protected boolean allowedToRun(Person p, IDataManager dm, Shell s) {
		assert dm.isDbConnected();
		assert p != null;
		if (! p.isPilot()) {
			MessageDialog.openError(s, Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Licence.HolderMustBePilot"));
			return false;
		}
		Set<Licence> licences = dm.getLicenceManager().queryByHolder(p);
		if (licences.isEmpty()) {
			MessageDialog.openError(s, Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Licence.noLicence"));
			return false;
		}
		if (licences.size() > 1) {
			LicenceSelectionDialog d = new LicenceSelectionDialog(s, licences);
			d.open();
			licence = d.getSelection();
			d.close();
		} else {
			licence = licences.iterator().next();
		}
		return (licence != null);
	}

	/**
	 * The question text is filled with the title of the stored licence, so licence must already be
	 * non-null here.
	 */
	private boolean confirmDeletion(Shell s) {
		return MessageDialog.openQuestion(s,
				Nls.instance.getString("Title.ConfirmDeletion"),
				Nls.instance.getFormattedTemplate("Messages.licence.delete", licence.getTitle().getTitle()),
				false);
	}

}
