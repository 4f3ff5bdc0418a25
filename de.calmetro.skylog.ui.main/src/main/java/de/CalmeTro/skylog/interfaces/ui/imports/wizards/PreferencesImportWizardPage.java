/*
 * Supplies the single page of the preferences import wizard, built on a preferences-specific
 * composite and naming a fixed import method key.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

final class PreferencesImportWizardPage extends ImportWizardPage {

  PreferencesImportWizardPage(String pageName) {
    super(pageName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent) {
    importProperties =
        new ImportPreferencesComposite(parent, SWT.NONE, new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent e) {
            // Recomputes page completeness each time a field loses focus.
            setPageComplete(checkPageComplete());
          }
        });

    importProperties.setEncodingComboEnabled(false);
    // ISO-8859-1 is forced while the combo is disabled, so every preferences import uses it.
    importProperties.setEncoding(Charset.forName("ISO-8859-1"));

    setControl(importProperties);
    // Sets the initial Finish state before any focus change has happened.
    setPageComplete(checkPageComplete());
  }

  public String getImportMethod() {
    return "ImportMethods.preferences.xml"; //$NON-NLS-1$
  }

}
