/*
 * Supplies the single page of the syllabuses wizard, with controls from a syllabus composite and a
 * fixed import method key.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class SyllabusesImportWizardPage extends ImportWizardPage {
  SyllabusesImportWizardPage(String pageName) {
    super(pageName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent) {
    importProperties =
        new ImportSyllabusesComposite(parent, SWT.NONE, new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent e) {
            // Rechecks completeness when a field loses focus, so Finish reflects current input.
            setPageComplete(checkPageComplete());
          }
        });

    importProperties.setEncodingComboEnabled(false);
    // ISO-8859-1 is fixed and its combo disabled, so the user cannot choose another encoding.
    importProperties.setEncoding(Charset.forName("ISO-8859-1"));

    setControl(importProperties);
    // Gives the page its starting state before the user touches any field.
    setPageComplete(checkPageComplete());
  }

  public String getImportMethod() {
    return "ImportMethods.syllabuses.xml"; //$NON-NLS-1$
  }
}
