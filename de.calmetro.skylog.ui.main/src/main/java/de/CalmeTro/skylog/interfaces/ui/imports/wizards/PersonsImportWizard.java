/*
 * Offers a one-page wizard that imports person records from a file. addPages builds the page with
 * localized texts and an image. performFinish then reads the file, the fixed method key and the
 * duplicate options from that page, asks the shared factory for the matching importer and runs it
 * inside the wizard container.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.interfaces.imports.IImporter;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

public class PersonsImportWizard extends ImportExportWizard {
  private PersonsImportWizardPage page;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages() {
    page =
        new PersonsImportWizardPage(Nls.instance
            .getString("Wizard.page.ImportPersons1"));
    page.setTitle(Nls.instance.getString("Wizard.Title.ImportPersons"));
    page
        .setDescription(Nls.instance.getString("Wizard.Description.ImportPersons"));
    page.setImageDescriptor(getImageDescriptor("Quax-XML96x47.gif")); //$NON-NLS-1$
    addPage(page);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  @Override
  public boolean performFinish() {
    File importFile = page.getImportPath();
    String method = page.getImportMethod();
    DuplicateOptions duplicateOptions = page.getDuplicateOptions();
    
    IImporter importer = importExportServices
        .getExporterImporterFactory().getImporter(method);
    importer.setImportFile(importFile);
    importer.setDuplicateOptions(duplicateOptions);

    setNeedsProgressMonitor(true);
    IWizardContainer wc = getContainer();
    try {
      // Not forked and not cancelable, so the import runs to completion in the UI thread. The cast
      // fails with ClassCastException unless the importer also implements IRunnableWithProgress.
      wc.run(false, false, (IRunnableWithProgress) importer);
    } catch (InvocationTargetException e) {
      errorhandlerService.handleProgramError(
          4, e, getClass());
    } catch (InterruptedException e) {
      errorhandlerService.handleProgramError(
          4, e, getClass());
    }
    // True even after an error, so the wizard closes either way.
    return true;
  }
}
