package de.CalmeTro.skylog.ui.medicals;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.medicals.wizards.MedicalWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class activates the modal dialog that enables the user to enter medical
 * data of the pilot.
 */
public final class NewMedicalHandler extends SelectionTracker {

	/**
	 * The selected person may be null here; the wizard constructor accepts that and leaves the
	 * holder empty.
	 */
	@Execute
	public void execute(@Named("activeShell") Shell shell) {
		// The one-argument constructor puts the wizard in create mode.
		WizardDialog d = new WizardDialog(shell, new MedicalWizard(
				getSelectedPilotOrLogOwner()));
		d.open();
	}

	/**
	 * Determines whether the menu item and the handler for creating a new
	 * medical entry are enabled. This is dependent on the availability of a
	 * valid database connection and a selected pilot or log owner.
	 * 
	 * @return <code>true</code> iff we have an open database connection and a
	 *         selected person.
	 */
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		Person p = getSelectedPilotOrLogOwner();
		if (dms.getDataManager().isDbConnected() && p != null)
			return true;
		return false;
	}
}
