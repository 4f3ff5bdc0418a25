package de.CalmeTro.skylog.ui.medicals;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.medicals.wizards.MedicalWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class activates the modal dialog that enables the user to enter or edit
 * medical data of the pilot.
 */
public class EditMedicalHandler extends SelectionTracker {

	/**
	 * The person comes from the tracked selection rather than injection, so getMedical must handle
	 * a null person itself.
	 */
	@Execute
	public void execute(@Named("activeShell") Shell shell,
			IDataManagerService dms) {
		IDataManager dm = dms.getDataManager();
		Person p = getSelectedPilotOrLogOwner();
		Medical m = getMedical(dm, p, shell);
		// Null covers no person, a non-pilot, no medical, or a cancelled selection; each error
		// case has already shown its dialog.
		if (m == null)
			return;

		// Passing a medical selects the edit mode of the wizard instead of creating a new one.
		WizardDialog d = new WizardDialog(shell, new MedicalWizard(
				getSelectedPilotOrLogOwner(), m));
		d.open();
	}

	/**
	 * Gets the existing medical for the Person given by the parameter.
	 * 
	 * @param dm
	 *            The {@link IDataManager} upon which the query for the medical
	 *            is done.
	 * @param p
	 *            The {@link Person} for whom we want to modify the
	 *            {@link Medical}.
	 * @param sh
	 *            The {@link Shell} used to display error and selection
	 *            dialogs.
	 * @return The {@link Medical} to be modified or <code>null</code> if there
	 *         is none or the user decided to cancel.
	 */
	private Medical getMedical(IDataManager dm, Person p, Shell sh) {
		Medical answer = null;
		if (p == null) {
			MessageDialog.openError(sh, Nls.instance.getString("Title.Error"), Nls.instance
					.getString("Error.Medical.NoPersonSelected"));
			return null;
		}
		if (!p.isPilot()) {
			MessageDialog.openError(sh, Nls.instance.getString("Title.Error"), Nls.instance
					.getString("Error.Medical.HolderMustBePilot"));
			return null;
		}
		Set<Medical> medicals = dm.getMedicalManager().queryByHolder(p);
		if (medicals.isEmpty()) {
			MessageDialog.openError(sh, Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Medical.noMedical"));
			return null;
		}
		// A single medical is taken without asking; several need the user's choice, which is null
		// on cancel.
		if (medicals.size() > 1) {
			MedicalSelectionDialog d = new MedicalSelectionDialog(sh, medicals);
			d.open();
			answer = d.getSelection();
			d.close();
		} else
			answer = medicals.iterator().next();
		return answer;
	}

	/**
	 * Determines whether the menu item and the handler for editing a medical
	 * entry are enabled. This is dependent on the availability of a valid
	 * database connection and a selected pilot or log owner.
	 * 
	 * @return <code>true</code> iff we have an open database connection and a
	 *         selected person.
	 */
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		// Enabled for any selected person; the pilot check happens only in execute.
		Person p = getSelectedPilotOrLogOwner();
		if (dms.getDataManager().isDbConnected() && p != null)
			return true;
		return false;
	}
}
