/*
 * Runs the preferences export as a one-page wizard. addPages creates the page, and performFinish
 * reads the path, method, filter type, pattern and encryption flag from it. It asks the factory
 * for an exporter by method name, configures it and runs it in the wizard container with a
 * progress monitor. Afterwards the export path is written to an AutoConfigurationFile, unless the
 * export was encrypted.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.AutoConfigurationFile;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.exports.PreferencesExportFilterType;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * Wizard zum Export der Preferences.
 *
 */
public final class PreferencesExportWizard extends ImportExportWizard {

    private PreferencesExportWizardPage page;

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // The page is built with the wizard shell and a localized page name; title, description
        // and image come from the lines below.
        this.page = new PreferencesExportWizardPage(getShell(), Nls.instance.getString(
                "Wizard.page.ExportPreferences1"));
        this.page.setTitle(Nls.instance.getString("Wizard.Title.ExportPreferences"));
        this.page.setDescription(Nls.instance.getString("Wizard.Description.ExportPreferences"));
        this.page.setImageDescriptor(getImageDescriptor("engine-instrumentsXML96x47.gif"));

        addPage(this.page);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        final File exportFile = this.page.getExportPath();
        final String method = this.page.getExportMethod();
        final PreferencesExportFilterType type = this.page.getExportFilterType();
        final String pattern = this.page.getExportFilterPattern();
        // The method string chosen on the page picks the exporter from the factory.
        final IExporter<PreferencesExportFilterType> exporter = this.importExportServices.getExporterImporterFactory()
                .getExporter(method);
        exporter.setExportFile(exportFile);
        exporter.setFilterType(type);
        exporter.setFilterPattern(pattern);
        final boolean encrypt = this.page.isToBeEncrypted();
        exporter.setEncrypt(encrypt);
        setGoogleDriveSettings(exporter, this.page.isToBeUploadedToGoogleDrive());
        // The progress monitor is turned on before run, so the container can show progress for the
        // exporter.
        setNeedsProgressMonitor(true);
        final IWizardContainer wc = getContainer();
        try {
            // fork false runs the exporter in the UI thread and cancelable false offers no cancel;
            // the exporter must also be an IRunnableWithProgress, or the cast throws
            // ClassCastException.
            wc.run(false, false, (IRunnableWithProgress) exporter);
        } catch (final InvocationTargetException e) {
            // Errors are reported to the error handler, and the wizard still finishes and returns
            // true.
            this.errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
        } catch (final InterruptedException e) {
            this.errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        // The path is recorded for every unencrypted export, even one whose run ended in an error
        // above.
        if (!encrypt) {
            final AutoConfigurationFile file = new AutoConfigurationFile(this.errorhandlerService.getLogger());
            file.write(exportFile.getAbsolutePath());
        }
        return true;
    }

}
