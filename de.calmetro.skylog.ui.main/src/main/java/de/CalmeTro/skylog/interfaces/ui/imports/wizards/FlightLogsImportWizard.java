/*
 * Builds a one-page wizard that imports flight log data in XML. performFinish takes the file, the
 * method key and the duplicate handling from the page and gets the importer from the factory. It
 * also passes on the renumbering and time-correction choices that only the flight importer
 * accepts, then runs the importer in the wizard container with progress.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.interfaces.imports.FlightsXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.IImporter;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/** Wizard zum Importieren von Flugbuchdaten im XML-Format.
 *
 */
public class FlightLogsImportWizard
    extends ImportExportWizard {

    // Die Wizard-Seite mit den Importeinstellungen.
    private FlightLogsImportWizardPage page;


    /**
     * Adding the page to the wizard.
     */
    public void addPages() {
        page = new FlightLogsImportWizardPage(Nls.instance.getString("Wizard.page.ImportLogs1"));
        page.setTitle(Nls.instance.getString("Wizard.Title.ImportLogs"));
        page.setDescription(Nls.instance.getString("Wizard.Description.ImportLogs"));
        page.setImageDescriptor(getImageDescriptor("cessna-XML96x47.gif"));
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

        // For the key "ImportMethods.flights.xml" the factory must return a FlightsXmlImporter,
        // because the two casts below depend on it.
        IImporter importer = importExportServices.getExporterImporterFactory()
            .getImporter(method);
        importer.setImportFile(importFile);
        importer.setDuplicateOptions(duplicateOptions);

        ((FlightsXmlImporter) importer).setAllowedRenumberingFlights(
            page.isRenumberingAllowed());
        ((FlightsXmlImporter) importer).setAutoCorrectTimes(
            page.isAutoCorrectingTimes());
    
        setNeedsProgressMonitor(true);
        IWizardContainer wc = getContainer();
        try {
            // Runs in the UI thread (fork false) with no cancel option. An exception thrown by the
            // import arrives wrapped in InvocationTargetException and is passed to the error
            // handler.
            wc.run(false, false, (IRunnableWithProgress) importer);
        } catch (InvocationTargetException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR, e,
                this.getClass());
        } catch (InterruptedException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR, e,
                this.getClass());
        }
    
        // The wizard closes in every case, and errors are only reported.
        return true;
    }

}
