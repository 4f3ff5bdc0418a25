package de.CalmeTro.skylog.ui.aircraft.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

/**
 * A wizard implementation that allows adding a new <tt>Aircraft</tt>.
 * 
 * 
 */
public class NewAircraftWizard extends SkylogWizard {

	protected NewAircraftWizardPage page;
	private Aircraft createdAircraft = null;
	private Aircraft initialFields;

	/**
	 * Creates the new Wizard.
	 * 
	 * 
	 */
	public NewAircraftWizard() {
		super();
	}

	/**
	 * Creates a new wizard object with prefilled fields that allow registering
	 * a similar aircraft to the given <tt>base</tt> aircraft.
	 * 
	 * @param base
	 *            the base for the initial values of all fields
	 */
	public NewAircraftWizard(final Aircraft base) {
		// Delegates to the default constructor first; a null base behaves like the default
		// constructor because initialFields stays null.
		this();
		initialFields = base;
	}

	@Override
	public void addPages() {
		page = new NewAircraftWizardPage(Nls.instance.getString("Wizard.page.NewAircraft1"), initialFields);
		page.setTitle(Nls.instance.getString("Wizard.Title.NewAircraft"));
		page.setDescription(Nls.instance.getString("Wizard.Description.NewAircraft"));
		page.setImageDescriptor(getImageDescriptor("DECBS-Portrait-207x133.gif"));
		addPage(page);
	}

	/**
	 * The registration query runs even when registration failed, so getCreatedAircraft may return
	 * an older aircraft with the same registration, or null. Returning false on errors keeps the
	 * wizard open.
	 */
	@Override
	public boolean performFinish() {
		final Aircraft ac = page.createAircraft();
		final IAircraftManager acManager = dataManager.getAircraftManager();
		final MessageCollector checkResults = acManager.registerNewInstance(ac);
		if (checkResults.hasErrors()) {
			MessageDialog.openForMessageCollector(getShell(), checkResults);
		}
		createdAircraft = acManager.queryAircraftRegistration(ac);
		return !checkResults.hasErrors();
	}

	/**
	 * Gets the newly created aircraft.
	 * 
	 * @return the newly created aircraft
	 */
	public Aircraft getCreatedAircraft() {
		return createdAircraft;
	}

}
