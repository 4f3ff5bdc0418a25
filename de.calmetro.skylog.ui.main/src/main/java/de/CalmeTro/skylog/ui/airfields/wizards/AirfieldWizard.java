package de.CalmeTro.skylog.ui.airfields.wizards;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

/**
 * Implements a wizard that helps the user with creating a new
 * {@link Airfield}.
 *
 */
public class AirfieldWizard extends SkylogWizard
{
	private AirfieldWizardPage page;
	// The {@link Airfield} that is edited by this wizard. Is <code>null</code>
	// whenever we're creating a new {@link Airfield} via this wizard.
	private Airfield editedAirfield = null;
	/**
	 * Holds the airfield as it is stored after finishing, reloaded from the manager. It stays null
	 * until performFinish runs.
	 */
	private Airfield createdAirfield = null;
	// If not <code>null</code>, the values of this {@link Airfield} get set in the wizards wizard page:
	private Airfield initialFields;

	/** Dialog constructor for editing a new {@link Airfield}. */
	public AirfieldWizard()
	{
		super();
		editedAirfield = null;
	}

	/** Dialog constructor for editing an existing {@link Airfield}. */
	public AirfieldWizard(Airfield af)
	{
		super();
		editedAirfield = af;
	}

	/**
	 * Helper method to accept and initialize an initialFields value.
	 * @param initialFields The initialFields to set.
	 */
	public void setInitialFields(Airfield initialFields)
	{
		this.initialFields = initialFields;
	}

	@Override
	public void addPages()
	{
		page = new AirfieldWizardPage(Nls.instance.getString("Wizard.page.Airfield1"), //$NON-NLS-1$
				editedAirfield, initialFields);
		page.setTitle(Nls.instance.getString("Wizard.Title.Airfield")); //$NON-NLS-1$
		page.setDescription(Nls.instance.getString("Wizard.Description.Airfield")); //$NON-NLS-1$
		page.setImageDescriptor(getImageDescriptor("EDFE-Baustelle96x47.gif")); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish()
	{
		// Without an edited airfield the record is registered as new; otherwise the same instance
		// is updated.
		final Airfield anAirfield = page.createOrUpdateAirfield();
		IAirfieldManager afManager = dataManager.getAirfieldManager();
		@SuppressWarnings("synthetic-access")
		MessageCollector checkResults = (editedAirfield == null)
				? afManager.registerNewInstance(anAirfield)
				: afManager.update(anAirfield);

		// On errors a dialog is shown and false is returned, so the wizard stays open for
		// corrections.
		if(checkResults.hasErrors())
		{
			MessageDialog.openForMessageCollector(getShell(), checkResults);
		}

		// Den Airfield so merken, wie er nach dem Speichern in der DB steht:
		this.createdAirfield = afManager.queryByIcaoAndName(anAirfield);
		return !checkResults.hasErrors();
	}

	/** Returns the newly inserted / updated Airfield. */
	public Airfield getCreatedAirfield()
	{
		return createdAirfield;
	}
}
