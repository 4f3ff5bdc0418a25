/*
 * Exports all flight logs to a timestamped file when the application shuts down and, when the
 * matching preference is on, uploads that file to Google Drive. The base run() first calls
 * confirm() to set the upload flag, then computes the path and calls export(), which runs the
 * exporter in a Job, joins it and passes the file to upload() when the flag is set.
 */
package de.CalmeTro.skylog.interfaces.exports.shutdown;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.exports.FlightsExportFilterType;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.ValueHolder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Action to export rotating logs on shutdown, if the preference
 * "Export.onShutdown" is set.
 */
public final class ExportOnShutdown extends AbstractExportOnShutdownAction implements IPreShutdownAction {
    /**
     * Part of both the written name and the unquoted cleanup regex; example:
     * mydatabase-main-20070920-152130.EXT, with .cyp appended when exports are encrypted.
     */
    static final String PREFIX = "-main-"; //$NON-NLS-1$

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    protected String getPrefsKey() {
        return "Export.onShutdown"; //$NON-NLS-1$
    }

    @Override
    protected String getExportMethod() {
        return "ExportMethods.flights.xml"; //$NON-NLS-1$
    }

    @Override
    public String getSubTaskDescription() {
        if (!upload) {
            return Nls.instance.getString("Messages.export.flights"); //$NON-NLS-1$
        }
        return Nls.instance.getString("Messages.export.flights.andUploadGoogleDrive"); //$NON-NLS-1$
    }

    @Override
    public boolean isExtraConfirmationNeeded() {
        // Returns true only when the export key, the flight-log upload preference and needsConfirm
        // are all on; the base confirm() uses this override, so without upload no confirmation is
        // required.
        if (!super.isExtraConfirmationNeeded()) {
            return false;
        }
        if (!Preferences.getDefault().getBooleanPreference("GoogleDrive.Upload.logs")) { //$NON-NLS-1$
            return false;
        }
        return Preferences.getDefault().getBooleanPreference("GoogleDrive.Upload.needsConfirm"); //$NON-NLS-1$
    }

    @Override
    public String getConfirmationMessage() {
        return Nls.instance.getString("Messages.GoogleDrive.upload.confirm.flights"); //$NON-NLS-1$
    }

    @Override
    protected boolean confirm() {
        // The flag set here decides both the progress text and whether export() uploads.
        upload = super.confirm() && Preferences.getDefault().getBooleanPreference("GoogleDrive.Upload.logs"); //$NON-NLS-1$
        return upload;
    }

    @Override
    protected boolean export(final File exportFile) {
        // A holder is needed because the anonymous Job may only capture final locals; exceptions
        // in the job set it false.
        final ValueHolder<Boolean> answer = new ValueHolder<Boolean>(true);

        final String method = getExportMethod();
        final FlightsExportFilterType type = FlightsExportFilterType.ALL_LOGS;
        final IExporter<FlightsExportFilterType> exporter = importExortServices.<FlightsExportFilterType> getExporterImporterFactory().getExporter(method);
        exporter.setExportFile(exportFile);
        exporter.setFilterType(type);
        // This matches the preference that adds .cyp to the file name.
        final boolean encrypt = Preferences.getDefault().getBooleanPreference("Crypto.Encrypt.Exports"); //$NON-NLS-1$
        exporter.setEncrypt(encrypt);
        // Unlike the other shutdown exports, the job title is fixed and does not mention the
        // upload.
        final Job exportJob = new Job(Nls.instance.getString("Messages.export.flights")) { //$NON-NLS-1$
                @Override
                public IStatus run(final IProgressMonitor monitor) {
                    try {
                        exporter.run(monitor);
                    } catch (final InvocationTargetException e) {
                        answer.setValue(false);
                        programError(e, Nls.instance.getString("Error.ExportFlights")); //$NON-NLS-1$
                    }
                    catch (final InterruptedException e) {
                        answer.setValue(false);
                        programError(e, Nls.instance.getString("Error.ExportFlights")); //$NON-NLS-1$
                        Thread.currentThread().interrupt();
                    }
                    // Always returns OK; failure is reported through programError and the holder.
                    return Status.OK_STATUS;
                }
            };
        exportJob.setPriority(50);
        // Start the job and wait for it to run:
        exportJob.setSystem(false);
        exportJob.schedule();

        try {
            // An interrupt while waiting marks failure and sets the thread's interrupt flag again.
            exportJob.join();
        }
        catch (final InterruptedException e) {
            answer.setValue(false);
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // With upload on, the returned value comes from upload() only.
        if (upload) {
            return upload(exportFile);
        }
        return answer.getValue();
    }

    @Override
    protected String getUploadDescription(final File exportFile) {
        return Nls.instance.getString("Error.Export.googledrive.description.flights"); //$NON-NLS-1$
    }
}
