/*
 * One-page wizard for entering a new licence. On finish the page builds a Licence, and the licence
 * manager registers it. Errors are shown and keep the wizard open. On success the person manager
 * fires an updated event with the holder as both old and new value.
 */
package de.CalmeTro.skylog.ui.licences.wizards;

import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

public class NewLicenceWizard extends SkylogWizard  {

	/**
	 * Assigned in addPages, which performFinish relies on; EditLicenceWizard assigns its own page
	 * type here.
	 */
	protected NewLicenceWizardPage page;

	/**
	 * May be null; it only presets the holder on the page.
	 */
	protected Person  holder;


	public NewLicenceWizard (Person p) {
		this.holder = p;
	}

	@Override
	public void addPages () {
		page = new NewLicenceWizardPage(Nls.instance.getString("Wizard.page.Licence1"), this.holder);
		page.setTitle(Nls.instance.getString("Wizard.Title.Licence"));
		page.setDescription(Nls.instance.getString("Wizard.Description.Licence"));
		page.setImageDescriptor (
				getImageDescriptor("Quax96x47.gif"));
		addPage(page);
	}

	@Override
	public boolean performFinish () {
		// createOrUpdateLicence asserts that the page is complete.
		Licence aLicence = page.createOrUpdateLicence();
		ILicenceManager lManager = dataManager.getLicenceManager();
		MessageCollector checkResults = lManager. registerNewInstance(aLicence);
		if( checkResults.hasErrors()) {
			MessageDialog.openForMessageCollector(this.getShell(), checkResults);
		} else {
			IPersonManager pm = dataManager.getPersonManager();
			Person holder = aLicence.getHolder();
			pm.firePropertyChange(pm.getPropertyUpdatedInstance(), holder, holder);
		}
		return (! checkResults.hasErrors());
	}


}
