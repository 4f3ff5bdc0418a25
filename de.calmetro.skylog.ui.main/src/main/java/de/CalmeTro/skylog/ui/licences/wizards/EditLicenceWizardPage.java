/*
 * Wizard page preloaded with an existing licence; the licence built on finish keeps that licence's
 * holder and title.
 */
package de.CalmeTro.skylog.ui.licences.wizards;

import de.CalmeTro.fly.Licence;

import org.eclipse.swt.widgets.Composite;

class EditLicenceWizardPage extends NewLicenceWizardPage {

	final private Licence licence;

	EditLicenceWizardPage(String pageName, Licence l) {
		super(pageName, l.getHolder());
		licence = l;
	}

	@Override
	public void createControl (Composite parent) {
		super.createControl(parent);
		// Must follow super.createControl, which creates licenceProperties and sets only the
		// holder; completeness is then recomputed for the loaded values.
		licenceProperties.setFields(licence);
		this.setPageComplete(checkPageComplete());
	}

	@Override
	Licence instantiateLicence () {
		return new Licence(licence.getHolder(), licence.getTitle());
	}

}
