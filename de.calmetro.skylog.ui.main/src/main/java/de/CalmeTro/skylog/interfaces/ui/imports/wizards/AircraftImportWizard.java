/*
 * Builds a one-page wizard for importing aircraft master data and runs the import when Finish is
 * pressed. addPages creates the page. performFinish reads the file, the method key and the
 * duplicate handling from that page, gets a matching importer from the factory, configures it and
 * runs it in the wizard container with a progress monitor.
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

/** Import-Kopiervorgang für Flugzeugstammdaten.
 * 
 */
public class AircraftImportWizard
    extends ImportExportWizard {

    // Die Wizard-Seite mit den Importeinstellungen.
    private AircraftImportWizardPage page;


    /**
     * Adding the page to the wizard.
     */
    public void addPages() {
        page = new AircraftImportWizardPage(Nls.instance.getString("Wizard.page.ImportAircraft1"));
        page.setTitle(Nls.instance.getString("Wizard.Title.ImportAircraft"));
        page.setDescription(Nls.instance.getString("Wizard.Description.ImportAircraft"));
        page.setImageDescriptor(getImageDescriptor("DEDDF-XML96x47.gif"));
        addPage(page);
    }


    /**
     * This method is called when 'Finish' button is pressed in the wizard. We
     * will create an operation and run it using wizard as execution context.
     */
    public boolean performFinish() {
        final File importFile = page.getImportPath();
        final String method = page.getImportMethod();
        final DuplicateOptions duplicateOptions = page.getDuplicateOptions();
        // The method key from the page selects the importer, and that importer must also implement
        // IRunnableWithProgress or the cast at the run call fails.
        IImporter importer = importExportServices.getExporterImporterFactory()
            .getImporter(method);
        importer.setImportFile(importFile);
        importer.setDuplicateOptions(duplicateOptions);

        setNeedsProgressMonitor(true);
        IWizardContainer wc = getContainer();
        try {
            // With fork false the import runs in the UI thread, and with cancelable false no
            // cancel button is offered, so the wizard stays blocked until the import ends.
            wc.run(false, false, (IRunnableWithProgress) importer);
        } catch (InvocationTargetException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
        } catch (InterruptedException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
            Thread.currentThread().interrupt();
        }
        // Returning true closes the wizard even after an error was reported above.
        return true;
    }
}
