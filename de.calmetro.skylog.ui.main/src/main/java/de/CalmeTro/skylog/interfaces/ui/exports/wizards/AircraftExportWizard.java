/*
 * Single-page wizard that exports aircraft. performFinish reads the choices from the page, asks
 * the factory for the exporter matching the chosen method, and configures its file, filter,
 * encryption and Google Drive upload. It then runs the exporter through the wizard container.
 * Errors go to the error handler service, and the wizard still closes.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.AircraftExportFilterType;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * The Class AircraftExportWizard.
 */
public class AircraftExportWizard extends ImportExportWizard {

    /** The page. */
    private AircraftExportWizardPage page;


    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        page = new AircraftExportWizardPage(getShell(), Nls.instance.getString("Wizard.page.ExportAircraft1"));
        page.setTitle(Nls.instance.getString("Wizard.Title.ExportAircraft"));
        page.setDescription(Nls.instance.getString("Wizard.Description.ExportAircraft"));

        page.setImageDescriptor(getImageDescriptor("DEDDF-XML96x47.gif"));

        addPage(page);
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {

        final File exportFile = page.getExportPath();
        final String method = page.getExportMethod();
        final AircraftExportFilterType type = page.getExportFilterType();
        final String pattern = page.getExportFilterPattern();
        final boolean encrypt = page.isToBeEncrypted();

        // The method id chosen on the page selects the exporter implementation, and the type
        // argument ties its filter type to AircraftExportFilterType.
        final IExporter<AircraftExportFilterType> exporter = importExportServices
                .getExporterImporterFactory()
                .<AircraftExportFilterType>getExporter(method);

        exporter.setExportFile(exportFile);
        exporter.setFilterType(type);
        exporter.setFilterPattern(pattern);
        exporter.setEncrypt(encrypt);
        setGoogleDriveSettings(exporter, page.isToBeUploadedToGoogleDrive());

        setNeedsProgressMonitor(true);
        final IWizardContainer wc = getContainer();

        try {
            // With fork false the exporter runs in the UI thread, and with cancelable false there
            // is no Cancel button. The cast requires the exporter to also be an
            // IRunnableWithProgress; otherwise a ClassCastException leaves performFinish.
            wc.run(false, false, (IRunnableWithProgress) exporter);
        } catch (final InvocationTargetException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR,
                    e, this.getClass());
        } catch (final InterruptedException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR,
                    e, this.getClass());
            // Restores the interrupt flag that was cleared when the exception was thrown, so
            // callers can still see it.
            Thread.currentThread().interrupt();
        }

        // Returning true even after an error closes the dialog; failures are reported only through
        // the error handler.
        return true;
    }

}
