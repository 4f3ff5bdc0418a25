/*
 * Runs the student log export as a one-page wizard built on the Calc export base class. addPages
 * preselects a log of the person passed to the constructor, if that person has any. performFinish
 * branches on the method key chosen on the page: the XML and CSV keys configure a factory exporter
 * and run it in the wizard container. The Calc key fills a contents creator with string-keyed
 * properties and hands it to an OoCalcController. Any other key throws IllegalStateException.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.interfaces.OoExportTypes;
import de.CalmeTro.skylog.interfaces.exports.AbstractStudentLogsExporter;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsExportFilterType;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.OoCalcController;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * Wizard für den Übungsplan Export.
 */
public class StudentLogExportWizard extends OoExportWizard {

    private StudentLogExportWizardPage page;

    /**
     * Person chosen before the wizard opens; null means no log is preselected.
     */
    protected Person selectedPerson = null;

    /**
     * Konstruktor.
     *
     * @param application
     *            {@link MApplication}
     * @param partService
     *            {@link EPartService}
     * @param modelService
     *            {@link EModelService}
     * @param selectedPerson
     *            ausgewählte {@link Person} oder null
     */
    public StudentLogExportWizard(final MApplication application,
            final EPartService partService,
            final EModelService modelService,
            final Person selectedPerson) {
        super(application, partService, modelService);
        this.selectedPerson = selectedPerson;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // With no person, or a person without logs, log stays null and the page opens without a
        // preselection; otherwise the first log in StudentLog.sort order is used.
        StudentLog log = null;
        if (this.selectedPerson != null) {
            final IStudentLogManager slManager = this.dataManager.getStudentLogManager();
            final Set<StudentLog> logs = slManager.queryByStudent(this.selectedPerson);
            if (!logs.isEmpty()) {
                log = (StudentLog) StudentLog.sort(logs).get(0);
            }
        }
        this.page = new StudentLogExportWizardPage(getShell(),
                Nls.instance.getString("Wizard.page.ExportStudentLogs1"),
                log);
        this.page.setTitle(Nls.instance.getString("Wizard.Title.ExportStudentLogs"));
        this.page.setDescription(Nls.instance.getString("Wizard.Description.ExportStudentLogs"));
        this.page.setImageDescriptor(getImageDescriptor("DA40OOo208x133.gif"));
        addPage(this.page);
        // Completion is checked after the page is added, once it has its preselection.
        this.page.setPageComplete(this.page.checkPageComplete());
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        // The method is matched by its key string, the same kind of key that setDefaults selects;
        // an unmatched key throws IllegalStateException instead of returning.
        if ("ExportMethods.studentLogs.openofficeCalc".equals(this.page.getExportMethod())) {
            finishExportOo();
        } else if ("ExportMethods.studentLogs.xml".equals(this.page.getExportMethod())
                || "ExportMethods.studentLogs.csv".equals(this.page.getExportMethod())) {
            finishExportXmlOrCsv();
        } else {
            throw new IllegalStateException();
        }
        return true;
    }

    /**
     * XML- oder CSV-Export ausführen.
     */
    private void finishExportXmlOrCsv() {
        final File exportFile = this.page.getExportPath();
        final String method = this.page.getExportMethod();
        final StudentLogsExportFilterType type = this.page.getExportFilterType();
        // The factory must return an AbstractStudentLogsExporter for the XML and CSV keys, or this
        // cast throws ClassCastException.
        final AbstractStudentLogsExporter exporter = (AbstractStudentLogsExporter) this.importExportServices
                .getExporterImporterFactory()
                .getExporter(method);
        exporter.setExportFile(exportFile);
        exporter.setFilterType(type);
        final boolean encrypt = this.page.isToBeEncrypted();
        exporter.setEncrypt(encrypt);
        final StudentLog log = this.page.getStudentLog();
        // Person, licence and ratings are set only when a log is selected on the page.
        if (log != null) {
            exporter.setPerson(log.getStudent());
            exporter.setTitle(log.getAspiredLicence());
            exporter.setAspiredAcRatings(log.getAspiredAcRatings());
            exporter.setAspiredNonAcRatings(log.getAspiredNonAcRatings());
        }
        setGoogleDriveSettings((IExporter) exporter, this.page.isToBeUploadedToGoogleDrive());
        setNeedsProgressMonitor(true);
        final IWizardContainer container = getContainer();
        try {
            // fork false keeps the run in the UI thread, and cancelable false offers no cancel.
            container.run(false, false, exporter);
        } catch (final InvocationTargetException e) {
            // The cause is reported instead of the InvocationTargetException that wraps it.
            this.errorhandlerService.handleProgramError(IStatus.ERROR, e.getCause(), getClass());
        } catch (final InterruptedException e) {
            this.errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * OpenOffice.org Calc Datei für einen Übungsplan erzeugen.
     */
    private void finishExportOo() {
        // check
        if (this.page.getExportFilterType() == StudentLogsExportFilterType.ALL_STUDENT_LOGS) {
            // The Calc document is made from one selected log, so the all-logs mode is refused
            // with IllegalStateException.
            throw new IllegalStateException("Cannot export ALL_LOGS with OOo Calc");
        }
        // create OOo Calc contents
        final IOoDocumentContentsCreator contentsCreator = getContentsCreator(OoExportTypes.STUDENTLOG);
        // set properties
        // Standard OOo Calc Doc Contents Creator properties
        contentsCreator.setProperty("shell", getShell());
        contentsCreator.setProperty("errorHandlerService", this.errorhandlerService);
        contentsCreator.setProperty("dataManager", this.dataManager);
        // exporter properties
        final StudentLog log = this.page.getStudentLog();
        contentsCreator.setProperty("pilot", log.getStudent());
        contentsCreator.setProperty("licence", log.getAspiredLicence());
        contentsCreator.setProperty("ratings.ac", log.getAspiredAcRatings());
        contentsCreator.setProperty("ratings.nonac", log.getAspiredNonAcRatings());
        contentsCreator.setProperty("documentPath", this.page.getExportPath());
        final boolean upload = this.page.isToBeUploadedToGoogleDrive();
        setGoogleDriveSettings(contentsCreator, upload);

        // The controller gets the error handler, the import/export services and the shell, and
        // createTable builds the document from the filled contents creator.
        final OoCalcController calcController = new OoCalcController(this.errorhandlerService, this.importExportServices,
                getShell());
        // run
        calcController.createTable(contentsCreator);
    }
}
