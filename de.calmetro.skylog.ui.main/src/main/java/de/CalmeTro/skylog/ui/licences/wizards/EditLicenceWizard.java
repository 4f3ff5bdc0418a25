/*
 * Edits an existing licence by reusing the new-licence wizard. It swaps in a page preloaded from
 * the licence. On finish it calls the licence manager's update instead of registering a new
 * instance. After a successful update it fires a person-updated event for the holder.
 */
package de.CalmeTro.skylog.ui.licences.wizards;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.util.MessageCollector;

public class EditLicenceWizard extends NewLicenceWizard {

	private final Licence licence;

	public EditLicenceWizard(Licence l) {
		// The holder goes to the superclass before the licence field is set; addPages runs later
		// and can rely on both.
		super(l.getHolder());
		this.licence = l;
	}

	@Override
	public void addPages () {
		page = new EditLicenceWizardPage(Nls.instance.getString("Wizard.page.Licence1"), licence);
		page.setTitle(Nls.instance.getString("Wizard.Title.EditLicence"));
		page.setDescription(Nls.instance.getString("Wizard.Description.Licence"));
		page.setImageDescriptor (
				getImageDescriptor("Quax96x47.gif"));
		addPage(page);
	}


	@Override
	public boolean performFinish () {
		// The page builds a new Licence object from the form values, and that object, not the
		// stored one, is handed to update.
		Licence aLicence = page.createOrUpdateLicence();
		ILicenceManager lManager = dataManager.getLicenceManager();
		MessageCollector checkResults = lManager.update(aLicence);
		if (checkResults.hasErrors()) {
			MessageDialog.openForMessageCollector(this.getShell(), checkResults);
		} else {
			IPersonManager pm = dataManager.getPersonManager();
			Person holder = aLicence.getHolder();
			pm.firePropertyChange(pm.getPropertyUpdatedInstance(), holder, holder);
		}
		// Returning false while there are errors keeps the wizard open so the input can be
		// corrected.
		return (! checkResults.hasErrors());
	}

}
