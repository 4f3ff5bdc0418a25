/*
 * Offers a one-page wizard that imports student logs from a file. addPages creates the page with
 * localized texts and an image. performFinish takes the file, the method key and the duplicate
 * options from that page, obtains the importer for that key from the shared factory and runs it in
 * the wizard container, reporting failures to the error handler service.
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

public class StudentLogsImportWizard extends ImportExportWizard {

  /**
   * Assigned in addPages, which must run before performFinish reads from it.
   */
  private StudentLogsImportWizardPage page;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages() {
    page =
        new StudentLogsImportWizardPage(
            Nls.instance.getString("Wizard.page.ImportStudentLogs1"));
    page.setTitle(Nls.instance.getString("Wizard.Title.ImportStudentLogs"));
    page
        .setDescription(Nls.instance.getString("Wizard.Description.ImportStudentLogs"));
    page.setImageDescriptor(getImageDescriptor("DA40XML208x133.gif")); //$NON-NLS-1$ 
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
      // Runs in the UI thread and cannot be cancelled. The cast requires the importer to implement
      // IRunnableWithProgress.
      wc.run(false, false, (IRunnableWithProgress) importer);
    } catch (InvocationTargetException e) {
      errorhandlerService.handleProgramError(
          4, e, getClass());
    } catch (InterruptedException e) {
      errorhandlerService.handleProgramError(
          4, e, getClass());
    }
    return true;
  }
}
