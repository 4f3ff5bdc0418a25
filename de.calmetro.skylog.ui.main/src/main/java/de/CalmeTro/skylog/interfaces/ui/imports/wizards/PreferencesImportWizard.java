/*
 * Offers a one-page wizard that imports preferences from a file, showing either localized default
 * texts or a caller's own title and message. The constructors store the optional texts and
 * addPages picks between them while building the page. performFinish reads the file, method key
 * and duplicate options from that page, gets the matching importer from the shared factory and
 * runs it in the wizard container.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.interfaces.imports.IImporter;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * Ein Wizard zum Import von Einstellungen. Das TitleImage der Seite wird durch
 * {@link de.CalmeTro.skylog.interfaces.ui.ImportExportWizard#getImageDescriptor(String)} geladen (derzeit
 * <code>engine-instrumentsXML96x47.gif</code>).
 */
public final class PreferencesImportWizard extends ImportExportWizard {
  private PreferencesImportWizardPage page;
  
  /**
   * Both stay null with the no-argument constructor and are both set by the two-argument one, so
   * addPages tests only title.
   */
  private String title = null;
  private String message = null;

  /**
   * Static, so callers can get the key without a wizard instance.
   */
  public static String getPrefsPathKey() {
    return "ImportPreferences.importFile"; //$NON-NLS-1$
  }

  public PreferencesImportWizard() {
    super();
  }

  /**
   * Konstruktor mit eigenem Titel und Nachricht für die {@link org.eclipse.jface.wizard.WizardPage wizard page}.
   * 
   * @param title Titel der {@link org.eclipse.jface.wizard.WizardPage wizard page}
   * @param message Nachricht der {@link org.eclipse.jface.wizard.WizardPage wizard page}
   */
  public PreferencesImportWizard(String title, String message) {
    this();
    // Rejects a null in either argument by throwing an IllegalAccessError, so a wizard never holds
    // only one custom text.
    if (title == null || message == null) {
      throw new IllegalAccessError("title and message must not be null."); //$NON-NLS-1$
    } else {
      this.title = title;
      this.message = message;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages() {
    page = new PreferencesImportWizardPage(Nls.instance.getString("Wizard.page.ImportPreferences1")); //$NON-NLS-1$
    if (title == null) {
      page.setTitle(Nls.instance.getString("Wizard.Title.ImportPreferences")); //$NON-NLS-1$
      page.setDescription(Nls.instance.getString("Wizard.Description.ImportPreferences")); //$NON-NLS-1$
    } else {
      page.setTitle(title);
      page.setDescription(message);
    }
    page.setImageDescriptor(getImageDescriptor("engine-instrumentsXML96x47.gif")); //$NON-NLS-1$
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
    
    IImporter importer = importExportServices.getExporterImporterFactory().getImporter(method);
    importer.setImportFile(importFile);
    importer.setDuplicateOptions(duplicateOptions);

    setNeedsProgressMonitor(true);
    IWizardContainer wc = getContainer();
    try {
      // Runs in the UI thread without a cancel button. The cast needs the importer to implement
      // IRunnableWithProgress.
      wc.run(false, false, (IRunnableWithProgress) importer);
    } catch (InvocationTargetException e) {
      errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
    } catch (InterruptedException e) {
      errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
      // Restores the interrupt flag cleared by the caught exception, so code further up can still
      // see it.
      Thread.currentThread().interrupt();
    }
    // True even after a reported error, so the wizard closes after an error too.
    return true;
  }

}
