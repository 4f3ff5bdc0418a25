/*
 * Page for editing an existing aircraft: it builds the properties composite from the stored
 * aircraft rather than the parent's initial fields, and inherits the completeness check and
 * createAircraft.
 */
package de.CalmeTro.skylog.ui.aircraft.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class EditAircraftWizardPage extends NewAircraftWizardPage {

	private final Aircraft selectedAircraft;

	/**
	 * Creates the page for editing the given aircraft.
	 * 
	 * 
	 */
	EditAircraftWizardPage(String pageName, final Aircraft ac) {
		super(pageName);
		selectedAircraft = ac;
	}

	@Override
	public void createControl(Composite parent) {
		aircraftProperties = new AircraftPropertiesComposite(new PageCompleteListener(this), parent, selectedAircraft,
				SWT.NONE);
		setControl(aircraftProperties);
		// Finish starts enabled only if the prefilled fields already pass the mandatory-field
		// check.
		setPageComplete(checkPageComplete());
	}
}
