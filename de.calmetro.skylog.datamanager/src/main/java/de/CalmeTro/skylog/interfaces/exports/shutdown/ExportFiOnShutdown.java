/*
 * Exports all student logs to a timestamped file at shutdown and can upload it to Google Drive.
 * The base run() calls confirm() first, which sets the upload flag that getSubTaskDescription()
 * and export() read; export() then runs the exporter in a Job, waits on join(), and optionally
 * calls the base upload().
 */
package de.CalmeTro.skylog.interfaces.exports.shutdown;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.ValueHolder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Action to export rotating student logs on shutdown, if the preference
 * "Export.onShutdown.fiSl" is set.
 */
public final class ExportFiOnShutdown extends AbstractExportOnShutdownAction implements IPreShutdownAction {
    /**
     * Goes into the file name and, unquoted, into the cleanup regex, so it must hold no regex
     * metacharacters. Example: mydatabase.frpdb gives mydatabase-FI_SL-20070920-152130.EXT, and
     * only files with this prefix are rotated.
     */
    static final String PREFIX = "-FI_SL-"; //$NON-NLS-1$

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    protected String getPrefsKey() {
        return "Export.onShutdown.fiSl"; //$NON-NLS-1$
    }

    @Override
    protected String getExportMethod() {
        return "ExportMethods.studentLogs.xml"; //$NON-NLS-1$
    }

    @Override
    public String getSubTaskDescription() {
        if (!upload) {
            return Nls.instance.getString("Messages.export.studentLog"); //$NON-NLS-1$
        }
        return Nls.instance.getString("Messages.export.studentLog.andUploadGoogleDrive"); //$NON-NLS-1$
    }

    @Override
    protected boolean export(final File exportFile) {
        // Mutable holder because the anonymous Job can only capture final locals; any exporter
        // exception sets it false.
        final ValueHolder<Boolean> answer = new ValueHolder<Boolean>(true);

        final String method = getExportMethod();
        final StudentLogsExportFilterType type = StudentLogsExportFilterType.ALL_STUDENT_LOGS;
        final IExporter<StudentLogsExportFilterType> exporter = importExortServices.<StudentLogsExportFilterType> getExporterImporterFactory().getExporter(method);
        exporter.setExportFile(exportFile);
        exporter.setFilterType(type);
        // This is the same preference that makes computeExportFilePath append .cyp, so the file
        // name and its content agree.
        final boolean encrypt = Preferences.getDefault().getBooleanPreference("Crypto.Encrypt.Exports"); //$NON-NLS-1$
        exporter.setEncrypt(encrypt);
        final Job exportJob = new Job(getSubTaskDescription()) {
                @Override
                public IStatus run(final IProgressMonitor monitor) {
                    try {
                        exporter.run(monitor);
                    } catch (final InvocationTargetException e) {
                        answer.setValue(false);
                        programError(e, Nls.instance.getString("Error.ExportStudentLogs")); //$NON-NLS-1$
                    }
                    catch (final InterruptedException e) {
                        answer.setValue(false);
                        programError(e, Nls.instance.getString("Error.ExportStudentLogs")); //$NON-NLS-1$
                        Thread.currentThread().interrupt();
                    }
                    // Failures travel through the holder and programError, so the job status is
                    // always OK.
                    return Status.OK_STATUS;
                }
            };
        exportJob.setPriority(50);
        // Start the job and wait for it to run:
        exportJob.setSystem(false);
        exportJob.schedule();

        try {
            // Blocks until the export job ends; an interrupt while waiting counts as failure, and
            // the interrupt flag is restored.
            exportJob.join();
        }
        catch (final InterruptedException e) {
            answer.setValue(false);
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // With upload set, the result is only that of upload(), which runs a second job for the
        // Google Drive transfer.
        if (upload) {
            return upload(exportFile);
        }
        return answer.getValue();
    }

    @Override
    protected String getUploadDescription(final File exportFile) {
        return Nls.instance.getString("Error.Export.googledrive.description.lessons"); //$NON-NLS-1$
    }

    @Override
    public boolean isExtraConfirmationNeeded() {
        // Confirmation is needed only if the export preference, the student-log upload preference
        // and the needsConfirm preference are all on; the base confirm() calls this override.
        if (!super.isExtraConfirmationNeeded()) {
            return false;
        }
        if (!Preferences.getDefault().getBooleanPreference("GoogleDrive.Upload.lessons")) { //$NON-NLS-1$
            return false;
        }
        return Preferences.getDefault().getBooleanPreference("GoogleDrive.Upload.needsConfirm"); //$NON-NLS-1$
    }

    @Override
    public String getConfirmationMessage() {
        return Nls.instance.getString("Messages.GoogleDrive.upload.confirm.lessons"); //$NON-NLS-1$
    }

    @Override
    public boolean confirm() {
        // The base run() ignores this return value and relies on the upload flag set here, which
        // is true only when uploading student logs is also enabled.
        upload = super.confirm() && Preferences.getDefault().getBooleanPreference("GoogleDrive.Upload.lessons"); //$NON-NLS-1$
        return upload;
    }
}
