package de.CalmeTro.skylog.ui.aircraft.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class NewAircraftWizardPage extends WizardPage implements IWizardPage {

	protected AircraftPropertiesComposite aircraftProperties;
	private Aircraft initialFields;

	NewAircraftWizardPage(String pageName) {
		super(pageName);
	}

	NewAircraftWizardPage(String pageName, final Aircraft initialFields) {
		this(pageName);
		this.initialFields = initialFields;
	}

	@Override
	public void createControl(Composite parent) {
		aircraftProperties = new AircraftPropertiesComposite(new PageCompleteListener(this), parent, SWT.NONE, initialFields);
		setControl(aircraftProperties);
		setPageComplete(checkPageComplete());
	}

	/**
	 * Every check runs, so with several empty fields the message shown is the last failing one, in
	 * the order manufacturer, type, class, registration. The error message is cleared only when
	 * all four pass. Empty strings count as missing; a null string from the composite would throw
	 * here.
	 */
	@Override
	public boolean checkPageComplete() {
		final AircraftClass acClass = aircraftProperties.getAircraftClass();
		final String type = aircraftProperties.getType();
		final String manufacturer = aircraftProperties.getManufacturer();
		final String registration = aircraftProperties.getRegistration();
		boolean complete = true;
		if (manufacturer.length() == 0) {
			setErrorMessage(Nls.instance.getString("Error.Aircraft.mustHaveManufacturer"));
			complete = false;
		}
		if (type.length() == 0) {
			setErrorMessage(Nls.instance.getString("Error.Aircraft.mustHaveType"));
			complete = false;
		}
		if (acClass == null) {
			setErrorMessage(Nls.instance.getString("Error.Aircraft.mustHaveClass"));
			complete = false;
		}
		if (registration.length() == 0) {
			setErrorMessage(Nls.instance.getString("Error.Aircraft.mustHaveRegistration"));
			complete = false;
		}
		if (complete) {
			setErrorMessage(null);
		}
		return complete;
	}

	/**
	 * Creates a new aircraft from all set widgets in this wizard page. Before
	 * calling this method you must ensure that all mandatory fields are set
	 * (i.e. a class, a type and manufacturer and a registration). This can
	 * easily done by calling <code>checkPageComplete</code>.
	 * 
	 * @see #checkPageComplete()
	 * @return a new aircraft, may operate only on NewAircraftWizardPage
	 *         instances or subclasses thereof
	 */
	Aircraft createAircraft() {
		assert (checkPageComplete());
		final String registration = aircraftProperties.getRegistration();
		final AircraftClass acClass = aircraftProperties.getAircraftClass();
		final String type = aircraftProperties.getType();
		final String manufacturer = aircraftProperties.getManufacturer();

		final Aircraft ac = new Aircraft(registration, acClass, type, manufacturer);
		ac.setAcDetailType(aircraftProperties.getTypeDetails());
		ac.setAcName(aircraftProperties.getTypeName());
		return ac;
	}

}
