package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.exports.PersonExportFilterType;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * The {@link Wizard} for exporting persons.
 */
public class PersonsExportWizard extends ImportExportWizard {

    /** The {@link IWizardPage} for this wizard. */
    private PersonsExportWizardPage page;

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPages() {
        page = new PersonsExportWizardPage(getShell(), Nls.instance.getString("Wizard.page.ExportPersons1"));
        page.setTitle(Nls.instance.getString("Wizard.Title.ExportPersons"));
        page.setDescription(Nls.instance.getString("Wizard.Description.ExportPersons"));
        page.setImageDescriptor(getImageDescriptor("Quax-XML96x47.gif"));
        addPage(page);
    }

    /**
     * Performs any actions appropriate in response to the user having pressed the Finish button, or refuse if finishing
     * now is not permitted.
     *
     * <p>The default implementation obtains an exporter for the selected export method from the exporter/importer
     * factory and lets this performer handle the export.
     *
     * @return true to indicate the finish request was accepted, and false to indicate that the finish request was
     * refused
     */
    @Override
    public boolean performFinish() {

        File exportFile = page.getExportPath();
        String method = page.getExportMethod();
        PersonExportFilterType type = page.getExportFilterType();
        String pattern = page.getExportFilterPattern();
        // The exporter is looked up by the method id chosen on the page.
        IExporter<PersonExportFilterType> exporter =
            importExportServices.getExporterImporterFactory().<PersonExportFilterType>getExporter(method);
        exporter.setExportFile(exportFile);
        exporter.setFilterType(type);
        exporter.setFilterPattern(pattern);
        boolean encrypt = page.isToBeEncrypted();
        exporter.setEncrypt(encrypt);
        setGoogleDriveSettings(exporter, page.isToBeUploadedToGoogleDrive());

        // We want to show a progress monitor
        setNeedsProgressMonitor(true);
        IWizardContainer wc = getContainer();

        try {
            // run without fork and without cancelability
            wc.run(/* fork */false, /* cancelable */false, (IRunnableWithProgress) exporter);
        } catch (InvocationTargetException e) {
            // Errors are reported to the error handler, and the wizard still returns true and
            // closes.
            errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
        } catch (InterruptedException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
            // Sets the interrupt flag again so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }

        return true;
    }
}
