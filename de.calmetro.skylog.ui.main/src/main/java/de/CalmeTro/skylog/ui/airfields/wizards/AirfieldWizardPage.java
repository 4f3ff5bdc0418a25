package de.CalmeTro.skylog.ui.airfields.wizards;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Position;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A Wizard page that is used to set the fields of a new {@link Airfield}.
 *
 */
class AirfieldWizardPage extends WizardPage implements IWizardPage
{
	private AirfieldPropertiesComposite afProperties;
	// Der editierte Airfield, null wenn ein neuer Airfield angelegt wird.
	private final Airfield editedAirfield;
	// If not null, the AirfieldPropertiesComposite gets initialized with these fields.
	private final Airfield initialFields;

	/** Dialog constructor. */
	AirfieldWizardPage(String pageName, Airfield af, Airfield initialFields)
	{
		super(pageName);
		editedAirfield = af;
		this.initialFields = initialFields;
	}

	/** Creates the graphical elements of the {@link AirfieldWizard}. */
	@Override
	public void createControl(Composite parent)
	{
		// canModifyKey true, wenn wir gerade einen neuen Airfield editieren:
		afProperties = new AirfieldPropertiesComposite(new PageCompleteListener(this), parent, SWT.NONE, editedAirfield == null);
		setControl(afProperties);
		// Falls wir einen existierenden Airfield edieren, Feldenr entsprechend vorbelegen:
		if(editedAirfield != null)
		{
			// An edited airfield takes precedence, and initialFields are used only when creating a
			// new airfield.
			afProperties.setFields(editedAirfield);
		}
		else
		{
			// We're creating a new Airfield, set the initialized fields:
			if(initialFields != null)
				afProperties.setFields(initialFields);
		}
		// Sets the initial state, so Finish is disabled until an ICAO or a name is present.
		setPageComplete(checkPageComplete());
	}

	/**
	 * Checks if this page is complete.
	 * @return <code>true</code> if an ICAO code or a name has been entered.
	 */
	@Override
	public boolean checkPageComplete()
	{
		// Empty fields arrive here as null, so whitespace-free emptiness is the only case
		// rejected.
		final String icao = afProperties.getIcao();
		final String name = afProperties.getAfName();
		if(icao == null && name == null)
		{
			setErrorMessage(Nls.instance.getString("Error.Airfield.mustHaveIcaoOrName")); //$NON-NLS-1$
			return false; // not complete
		}
		setErrorMessage(null);
		return true;
	}

	/**
	 * Use the GUI elements of this page to create (= when <code>editedAirfield</code> is <code>null</code>) or update the {@link Airfield} edited by this page. 
	 * @return The Airfield that was created or updated.
	 */
	Airfield createOrUpdateAirfield()
	{
		assert(checkPageComplete());
		final String icao = afProperties.getIcao();
		final String name = afProperties.getAfName();

		// A new airfield receives its ICAO and name through the constructor. An edited one keeps
		// its ICAO, since the ICAO field is read-only then.
		final Airfield anAirfield = editedAirfield  == null
				? new Airfield(icao, name) // Create a new Airfield via
											// Icao and name
				: editedAirfield; // edit existing Airfield
		// Setup the fields of this Airfield
		if(anAirfield.getIcao() != null) // Name nur setzen wenn wir auch einen
											// Icao Wert haben.
		{
			// An airfield without an ICAO is identified by its name, so its name is not
			// overwritten.
			anAirfield.setName(name);
		}
		// Position:
		final Position p = afProperties.getPosition();
		// Always assigned, so an unticked checkbox clears any existing position.
		anAirfield.setPosition(p); // Setzen, da null moeglich

		return anAirfield;
	}
}
