/*
 * Page for MSA violation imports. It builds the composite with a fixed encoding and rechecks page
 * completeness whenever the composite's focus listener reports focus lost.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class MsaViolationsImportWizardPage extends ImportWizardPage {

	MsaViolationsImportWizardPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {

		importProperties = new ImportMsaViolationsComposite(parent, SWT.NONE, new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				MsaViolationsImportWizardPage.this.setPageComplete(MsaViolationsImportWizardPage.this.checkPageComplete());
			}
		});

		// The encoding is fixed to ISO-8859-1 and its combo is disabled, so the user cannot pick
		// another.
		importProperties.setEncodingComboEnabled(false);
		importProperties.setEncoding(Charset.forName("ISO-8859-1"));
		
		setControl(importProperties);
		// The first check keeps the page incomplete until a valid file is given.
		setPageComplete(checkPageComplete());
	}

	public String getImportMethod() {
		return "ImportMethods.msaViolations.xml";
	}
}
