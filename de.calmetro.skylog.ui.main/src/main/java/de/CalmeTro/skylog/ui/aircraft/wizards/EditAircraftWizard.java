/*
 * Edits an existing aircraft through the new-aircraft wizard flow. addPages installs a page
 * prefilled from the aircraft passed to the constructor. performFinish builds an Aircraft from
 * that page and passes it to the aircraft manager's update instead of registering it. Because
 * performFinish is overridden without calling the parent, getCreatedAircraft stays null for this
 * wizard.
 */
package de.CalmeTro.skylog.ui.aircraft.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.util.MessageCollector;

/**
 * A wizard that allows editing of Aircraft. This wizard uses a
 * NewAircraftWizardPage for editing pre-existing Aircraft.
 * 
 */
public class EditAircraftWizard extends NewAircraftWizard {

	private final Aircraft selectedAircraft;

	/**
	 * Creates the new Wizard.
	 * 
	 * 
	 */
	public EditAircraftWizard(final Aircraft ac) {
		selectedAircraft = ac;
	}

	@Override
	public void addPages() {
		page = new EditAircraftWizardPage(Nls.instance.getString("Wizard.page.EditAircraft1"), selectedAircraft);
		page.setTitle(Nls.instance.getString("Wizard.Title.EditAircraft"));
		page.setDescription(Nls.instance.getString("Wizard.Description.EditAircraft"));
		page.setImageDescriptor(getImageDescriptor("DECBS-Portrait-207x133.gif"));
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		final Aircraft ac = page.createAircraft();
		final IAircraftManager acManager = dataManager.getAircraftManager();
		final MessageCollector checkResults = acManager.update(ac);
		if (checkResults.hasErrors()) {
			MessageDialog.openForMessageCollector(getShell(), checkResults);
		}
		// Returning false on errors keeps the wizard open so the user can correct the fields.
		return !checkResults.hasErrors();
	}

}
