/*
 * Single-page wizard that exports syllabus definitions. On finish it copies the page's file,
 * method, filter type, name pattern, encryption and Google Drive choice into the exporter the
 * factory returns for the method. It then runs that exporter through the wizard container with a
 * progress bar.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.AbstractSyllabusesExporter;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.exports.SyllabusesExportFilterType;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * Assistent, mit dem Syllabus-Definitionen exportiert werden können.
 *
 */
public class SyllabusesExportWizard extends ImportExportWizard {

    private SyllabusesExportWizardPage page;
    
    /**
     * Fügt die erste Seite in die Bildschirmanzeige ein.
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // The page is kept in a field because performFinish reads every export setting from it.
        page = new SyllabusesExportWizardPage(getShell(), Nls.instance.getString("Wizard.page.ExportSyllabus1"));
        page.setTitle(Nls.instance.getString("Wizard.Title.ExportSyllabus"));
        page.setDescription(Nls.instance.getString("Wizard.Description.ExportSyllabus"));
        page.setImageDescriptor(getImageDescriptor("easaXML.gif"));
        addPage(page);
    }
    
    /**
     * Startet, nachdem der Assistent mit &quot;Finish&quot; abgeschlossen wurde, den Exportvorgang,
     * zeigt dabei einen Fortschrittsbalken an.
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        File exportFile = page.getExportPath();
        String method = page.getExportMethod();
        SyllabusesExportFilterType type = page.getExportFilterType();
        String pattern = page.getExportFilterPattern();

        // Exporter:
        IExporter<SyllabusesExportFilterType> exporter = importExportServices.getExporterImporterFactory()
                .getExporter(method);
        // The exporter for the chosen method must be an AbstractSyllabusesExporter that also
        // implements IRunnableWithProgress, or the casts throw ClassCastException; for the all
        // filter the name pattern is null.
        exporter.setExportFile(exportFile);
        exporter.setFilterType(type);
        ((AbstractSyllabusesExporter) exporter).setSyllabusName(pattern);
        boolean encrypt = page.isToBeEncrypted();
        exporter.setEncrypt(encrypt);
        setGoogleDriveSettings(exporter, page.isToBeUploadedToGoogleDrive());

        // Export mit Fortschrittsanzeige ausführen
        setNeedsProgressMonitor(true);
        IWizardContainer container = getContainer();
        try {
            // Runs in the UI thread without a cancel button, so this call returns only after the
            // export has ended.
            container.run(false, false, (IRunnableWithProgress) exporter);
        } catch (InvocationTargetException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR, e, this.getClass());
        } catch (InterruptedException e) {
            errorhandlerService.handleProgramError(IStatus.ERROR, e, this.getClass());
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here.
            Thread.currentThread().interrupt();
        }

        // Returns true in every case, so the wizard closes even after a failed export; failures
        // surface only through the error handler.
        return true;
    }

} // SyllabusesExportWizard
