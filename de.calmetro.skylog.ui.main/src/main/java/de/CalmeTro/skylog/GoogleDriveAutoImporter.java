/*
 * Checks Google Drive in the background for new FlightTimeLogger and MobileSkylog export files and
 * offers to import them. Preferences are read once in the constructor. run starts one asynchronous
 * listing per enabled source, filtered by a filename regular expression, and waits for them. For
 * each listing whose most recently created file differs from the id stored as that source's last
 * import, it shows an "import available" notification on the UI thread. The notification's action
 * opens the matching import wizard, guarded by that wizard's static lock so only one such wizard
 * runs at a time.
 */
package de.CalmeTro.skylog;

import com.google.api.services.drive.model.File;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.interfaces.DownloadManagerLockException;
import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile.FlightTimeLoggerDataImportWizard;
import de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile.MobileSkylogDataUpdateWizard;
import de.CalmeTro.skylog.prefs.IPreferenceConstantsGoogleDrive;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.NotificationConfigurator;
import de.CalmeTro.skylog.ui.notifier.NotificationBuilder;

import java.net.URL;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class GoogleDriveAutoImporter extends Job implements IPreferenceConstantsGoogleDrive {

    private final IDataManager dataManager;
    /**
     * Download manager taken from the data manager; both Drive listings go through it.
     */
    private final IDownloadManager dm;
    private final Preferences prefs;
    private final boolean importFromFlightTimeLogger;
    private final boolean importFromMobileSkylog;
    /**
     * Drive file id of the last FlightTimeLogger import, compared with the newest listed file's id
     * to decide whether anything is new; this class only reads it.
     */
    private final String lastFlightTimeLoggerImportId;
    private final String lastMobileSkylogImportId;
    private final Shell shell;

    /**
     * The parameter named dm is the data manager; the field dm holds the download manager obtained
     * from it. Later preference changes are not seen by an instance that already exists.
     */
    public GoogleDriveAutoImporter(final IDataManager dm, final Shell shell) {
        super(Nls.instance.getString("Messages.autoImportMobile"));
        this.shell = shell;
        this.prefs = Preferences.getDefault();
        this.importFromFlightTimeLogger = prefs.getBooleanPreference("GoogleDrive.automImportFrom.flighttimelogger");
        this.importFromMobileSkylog = prefs.getBooleanPreference("GoogleDrive.automImportFrom.mobileskylog");
        this.lastFlightTimeLoggerImportId = prefs.getStringPreference("GoogleDrive.lastImportFrom.flighttimelogger");
        this.lastMobileSkylogImportId = prefs.getStringPreference("GoogleDrive.lastImportFrom.mobileskylog");
        this.dataManager = dm;
        this.dm = dataManager.getDownloadManager();
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        // Both early exits return before beginTask, so no progress is reported when there is no
        // database or no source is enabled.
        if (!dataManager.isDbConnected())
            return Status.CANCEL_STATUS;

        if (!importFromFlightTimeLogger && !importFromMobileSkylog)
            return Status.CANCEL_STATUS;

        // Six units in total: one for each future created, then four spread over the result
        // handlers.
        monitor.beginTask(Nls.instance.getString("Messages.autoImportMobile"), 6);

        // start background job to download from drive
        final CompletableFuture<GoogleDownloadResult> futureFtl = // no null
                                                                  // if
                                                                  // autoLoad on
                createFlightTimeLoggerFuture();
        monitor.worked(1);
        final CompletableFuture<GoogleDownloadResult> futureMs = createMobileSkylogFuture();
        monitor.worked(1);

        // thenAcceptBoth fires only when both futures complete normally. Each future maps its
        // failure to a null result, and the handlers return on null, so one failed source does not
        // block the other. MobileSkylog is handled before FlightTimeLogger here.
        if (futureFtl != null && futureMs != null) {
            futureFtl.thenAcceptBoth(futureMs, (ftl, ms) -> {
                monitor.worked(2);
                handleMobileSkylogFileList(ms);
                monitor.worked(1);
                handleFlightTimeLoggerFileList(ftl);
                monitor.worked(1);
            });
        } else {
            // Only one source is enabled, so its handler runs alone. Progress then reaches four of
            // six units.
            if (futureFtl != null) {
                futureFtl.thenAccept(result -> {
                    monitor.worked(1);
                    handleFlightTimeLoggerFileList(result);
                    monitor.worked(1);
                });
            }
            if (futureMs != null) {
                futureMs.thenAccept(result -> {
                    monitor.worked(1);
                    handleMobileSkylogFileList(result);
                    monitor.worked(1);
                });
            }
        }

        // wait for both
        if (futureFtl != null)
            futureFtl.join();
        // Download failures do not make join throw, because the exceptionally handlers have
        // already replaced them with null.
        if (futureMs != null)
            futureMs.join();

        return Status.OK_STATUS;
    }

    /**
     * Does nothing for a null result (disabled or failed download), for an empty listing, or when
     * the newest file is the one last imported.
     */
    private void handleMobileSkylogFileList(final GoogleDownloadResult result) {
        if (result == null)
            return;

        try {
            final File f = result.getLastRecentlyCreated();
            if (f == null || f.getId().equals(lastMobileSkylogImportId))
                return;

            // The icon is looked up in this class's own OSGi bundle.
            final Bundle bundle = FrameworkUtil.getBundle(getClass());
            final URL imgUrl = FileLocator.find(bundle, new Path("icons/MobileSkylog32.gif"), null);

            final NotificationBuilder notify = //
                    new NotificationConfigurator(de.CalmeTro.skylog.ui.notifier.NotificationConfigurator.Type.IMPORT_AVAILABLE)//
                            .configureUsingNls(shell, "Messages.importAvailable", //$NON-NLS-1$
                                    "Messages.MobileSkylog.importAvailable", //$NON-NLS-1$
                                    imgUrl, "Messages.import", //$NON-NLS-1$
                                    () -> openMobileSkylogWizard(result));

            // The job runs off the UI thread, and SWT widgets must be created on the display
            // thread, so showing the notification is queued with asyncExec.
            shell.getDisplay().asyncExec(notify::show);
        } catch (final Exception e) {
            // Failures while building the notification are reported through the same error dialog
            // as download failures.
            showDownloadError(e);
        }
    }

    /**
     * Runs when the user picks the notification's import action, which may happen long after the
     * job has finished.
     */
    private void openMobileSkylogWizard(final GoogleDownloadResult result) {
        boolean gotLock = false;
        // The hold count is read before tryLock. A lock already held by this thread could be
        // granted again by tryLock, and this count still marks that case as busy.
        int lockCount = MobileSkylogDataUpdateWizard.wizardLock.getHoldCount();

        try {
            gotLock = MobileSkylogDataUpdateWizard.wizardLock.tryLock();
            // If another wizard holds the lock, a short warning is shown and no second wizard
            // opens.
            if (!gotLock || lockCount > 0) {
                final NotificationBuilder notify = //
                        new NotificationConfigurator(de.CalmeTro.skylog.ui.notifier.NotificationConfigurator.Type.SHORT_WARN)//
                                .configure(shell,
                                        "Title.Information", "Messages.wizard.import.lockedByUser");
                shell.getDisplay().asyncExec(notify::show);
                return;
            }

            // open the wizard
            final MobileSkylogDataUpdateWizard w = new MobileSkylogDataUpdateWizard(result);
            final WizardDialog d = new WizardDialog(shell, w);
            // Lets the wizard close its own dialog.
            w.setAborter(d::close);
            d.setMinimumPageSize(800, 300);
            // open blocks until the dialog closes, so the lock stays held for the wizard's whole
            // lifetime.
            d.open();
        } finally {
            // Unlocks only what tryLock granted, including in the busy branch when lockCount was
            // above zero, so the hold count stays balanced.
            if (gotLock)
                MobileSkylogDataUpdateWizard.wizardLock.unlock();
        }
    }

    /**
     * Same rules as the MobileSkylog handler, using the FlightTimeLogger icon, message and
     * last-import id.
     */
    private void handleFlightTimeLoggerFileList(final GoogleDownloadResult result) {
        if (result == null)
            return;

        try {
            final File f = result.getLastRecentlyCreated();
            if (f == null || f.getId().equals(lastFlightTimeLoggerImportId))
                return;

            final Bundle bundle = FrameworkUtil.getBundle(getClass());
            final URL imgUrl = FileLocator.find(bundle,
                    new Path("icons/FlightTimeLoggerHandy32.gif"), null);

            final NotificationBuilder notify = //
                    new NotificationConfigurator(de.CalmeTro.skylog.ui.notifier.NotificationConfigurator.Type.IMPORT_AVAILABLE)//
                            .configureUsingNls(shell, "Messages.importAvailable", //$NON-NLS-1$
                                    "Messages.FlightTimeLogger.importAvailable", //$NON-NLS-1$
                                    imgUrl, "Messages.import", //$NON-NLS-1$
                                    () -> openFlightTimeLoggerWizard(result));

            shell.getDisplay().asyncExec(notify::show);
        } catch (final Exception e) {
            showDownloadError(e);
        }
    }

    /**
     * Same lock protocol as openMobileSkylogWizard, applied to the FlightTimeLogger import wizard
     * and its own lock.
     */
    private void openFlightTimeLoggerWizard(final GoogleDownloadResult result) {
        boolean gotLock = false;
        int lockCount = FlightTimeLoggerDataImportWizard.wizardLock.getHoldCount();

        try {
            gotLock = FlightTimeLoggerDataImportWizard.wizardLock.tryLock();
            if (!gotLock || lockCount > 0) {
                final NotificationBuilder notify = //
                        new NotificationConfigurator(de.CalmeTro.skylog.ui.notifier.NotificationConfigurator.Type.SHORT_WARN)//
                                .configure(shell,
                                        "Title.Information", "Messages.wizard.import.lockedByUser");
                shell.getDisplay().asyncExec(notify::show);
                return;
            }

            // open the wizard
            final FlightTimeLoggerDataImportWizard w =
                    new FlightTimeLoggerDataImportWizard(result);
            final WizardDialog d = new WizardDialog(shell, w);
            w.setAborter(d::close);
            d.setMinimumPageSize(800, 300);
            d.open();
        } finally {
            if (gotLock)
                FlightTimeLoggerDataImportWizard.wizardLock.unlock();
        }
    }

    /**
     * Returns null when MobileSkylog import is disabled; run treats null as "skip this source".
     */
    private CompletableFuture<GoogleDownloadResult> createMobileSkylogFuture() {
        CompletableFuture<GoogleDownloadResult> futureMs;
        if (importFromMobileSkylog) {
            final String filter = prefs.getStringPreference("MobileSkylog.filenameRegExp");
            // The handler's null result replaces the failure, so callers of the returned future
            // see a null result instead.
            futureMs = dm.readMobileSkylogFilesFromGoogleDriveFailOnLock(filter).exceptionally(ex -> {
                showDownloadError(ex);
                return null;
            });
        } else {
            futureMs = null;
        }
        return futureMs;
    }

    /**
     * An exception whose cause is a DownloadManagerLockException gets no dialog. Any other error
     * is shown asynchronously on the default display's active shell.
     */
    private void showDownloadError(final Throwable ex) {
        // ignore locked exceptions
        if (ex.getCause() instanceof DownloadManagerLockException)
            return;

        final String msg = ex.getMessage();
        // When there is no message, the stack trace goes to stderr; the dialog still opens, with a
        // null message argument.
        if (msg == null)
            ex.printStackTrace();
        Display.getDefault().asyncExec(() -> MessageDialog.openError(
                Display.getDefault().getActiveShell(),
                Nls.instance.getString(Nls.TITLE_ERROR),
                Nls.instance.getFormattedTemplate("Error.ImportFile.ReadGoogleDriveFailed", //
                        ex.getMessage())));
    }

    /**
     * FlightTimeLogger counterpart of createMobileSkylogFuture: null when disabled, and a failure
     * is shown and then turned into a null result.
     */
    private CompletableFuture<GoogleDownloadResult> createFlightTimeLoggerFuture() {
        CompletableFuture<GoogleDownloadResult> futureFtl;
        if (importFromFlightTimeLogger) {
            final String filter = prefs.getStringPreference("FlightTimeLogger.filenameRegExp");
            futureFtl = dm.readFlightTimeLoggerFilesFromGoogleDriveFailOnLock(filter).exceptionally(ex -> {
                showDownloadError(ex);
                return null;
            });
        } else {
            futureFtl = null;
        }
        return futureFtl;
    }

}
