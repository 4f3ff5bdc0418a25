/*
 * Opens the edit wizard for a licence of the pilot or log owner given by the inherited
 * SelectionTracker. getLicence turns that person into one licence and shows an error dialog for
 * each way this can fail. execute then opens an EditLicenceWizard on the result.
 */
package de.CalmeTro.skylog.ui.licences;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.licences.wizards.EditLicenceWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class EditLicenceHandler extends SelectionTracker {


	@Execute
	public void execute (@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			IDataManagerService dms) {
		IDataManager dm = dms.getDataManager();
		Person p = getSelectedPilotOrLogOwner();
		// Null means getLicence already reported the problem or the user left the selection dialog
		// without a choice.
		Licence l = getLicence(dm, p, shell);
		if (l == null) {// no licence available or none selected.
			return;
		}
		WizardDialog d = new WizardDialog(shell, new EditLicenceWizard(l));
		d.open();
	}

	@CanExecute
	public boolean isDatabaseConnected (IDataManagerService dms)  {
		Person p = getSelectedPilotOrLogOwner();
		if (dms.getDataManager().isDbConnected() && p != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null after an error dialog when no person is selected, the person is no pilot, or
	 * there is no licence. A single licence is returned directly; with several, for example three,
	 * the user chooses one, and a cancelled dialog yields null.
	 */
	private Licence getLicence(IDataManager dm, Person p, Shell sh) {
		Licence answer = null;
		if (p == null) {
			MessageDialog.openError(sh,
					Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Licence.NoPersonSelected"));
			return null;
		}
		if (! p.isPilot()) {
			MessageDialog.openError(sh,
					Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Licence.HolderMustBePilot"));
			return null;
		}
		Set<Licence> licences = dm.getLicenceManager().queryByHolder(p);
		if (licences.isEmpty()) {
			MessageDialog.openError(sh,
					Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Licence.noLicence"));
			return null;
		}
		if (licences.size() > 1) {
			LicenceSelectionDialog d = new LicenceSelectionDialog(sh, licences);
			d.open();
			answer = (Licence) d.getSelection();
			d.close();
		} else {
			answer = licences.iterator().next();
		}
		return answer;
	}
}
