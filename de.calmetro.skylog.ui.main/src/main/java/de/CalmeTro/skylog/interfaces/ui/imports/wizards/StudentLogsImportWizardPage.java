/*
 * Supplies the single page of the student logs wizard, with controls from a student-logs composite
 * and a fixed import method key.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class StudentLogsImportWizardPage extends ImportWizardPage {

  StudentLogsImportWizardPage(String pageName) {
    super(pageName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent) {
    importProperties =
        new ImportStudentLogsComposite(parent, SWT.NONE, new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent e) {
            // Updates completeness on every focus loss, so the Finish button tracks the entered
            // values.
            setPageComplete(checkPageComplete());
          }
        });

    importProperties.setEncodingComboEnabled(false);
    // Encoding is pinned to ISO-8859-1, and the disabled combo keeps the user from picking
    // another.
    importProperties.setEncoding(Charset.forName("ISO-8859-1"));

    setControl(importProperties);
    setPageComplete(checkPageComplete());
  }

  public String getImportMethod() {
    return "ImportMethods.studentLogs.xml"; //$NON-NLS-1$
  }
}
