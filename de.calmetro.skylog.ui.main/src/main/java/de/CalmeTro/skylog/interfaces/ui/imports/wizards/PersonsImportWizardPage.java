/*
 * Supplies the single page of the persons import wizard, whose controls come from a
 * persons-specific composite and whose import method is a fixed key.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class PersonsImportWizardPage extends ImportWizardPage {

  PersonsImportWizardPage(String pageName) {
    super(pageName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent) {
    importProperties =
        new ImportPersonsComposite(parent, SWT.NONE, new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent e) {
            // Rechecks completeness whenever a field loses focus, so Finish follows the user's
            // edits.
            setPageComplete(checkPageComplete());
          }
        });

    // The encoding is fixed to ISO-8859-1 and the combo disabled, so the user cannot change it.
    importProperties.setEncodingComboEnabled(false);
    importProperties.setEncoding(Charset.forName("ISO-8859-1"));

    setControl(importProperties);
    setPageComplete(checkPageComplete());
  }

  public String getImportMethod() {
    return "ImportMethods.persons.xml"; //$NON-NLS-1$
  }

}
