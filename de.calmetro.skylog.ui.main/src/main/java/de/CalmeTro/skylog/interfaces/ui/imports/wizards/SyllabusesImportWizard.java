/*
 * Offers a one-page wizard that imports syllabuses from a file. addPages builds the page with
 * localized texts and an image. performFinish reads the import file, method key and duplicate
 * options from that page, gets the importer for the key from the shared factory, configures it and
 * runs it in the wizard container.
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

public class SyllabusesImportWizard extends ImportExportWizard {

  private SyllabusesImportWizardPage page;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages() {
    page =
        new SyllabusesImportWizardPage(
            Nls.instance.getString("Wizard.page.ImportSyllabuses1"));
    page.setTitle(Nls.instance.getString("Wizard.Title.ImportSyllabuses"));
    page
        .setDescription(Nls.instance.getString("Wizard.Description.ImportSyllabuses"));
    page.setImageDescriptor(getImageDescriptor("easaXML.gif")); //$NON-NLS-1$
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
      // Not forked and not cancelable, so it blocks the UI thread until done. The importer must
      // implement IRunnableWithProgress or the cast fails.
      wc.run(false, false, (IRunnableWithProgress) importer);
    } catch (InvocationTargetException e) {
      errorhandlerService.handleProgramError(
          4, e, getClass());
    } catch (InterruptedException e) {
      errorhandlerService.handleProgramError(
          4, e, getClass());
    }
    // Returned regardless of errors, so the wizard closes after a failed import too.
    return true;
  }

}
