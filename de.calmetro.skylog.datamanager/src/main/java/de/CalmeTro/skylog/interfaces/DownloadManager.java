/*
 * Runs Google Drive file listing, downloading and deletion as CompletableFutures on one lazily
 * created single-thread executor, so tasks run one at a time in submission order. All tasks share
 * one GoogleDriveDownloader, also created on first use, and it receives whatever logger is set at
 * that moment, so setLogger should come before the first request. Listing requests for the two
 * file kinds each take their own lock: the plain variants wait for it, while the FailOnLock
 * variants fail at once with DownloadManagerLockException. Failures reach callers as exceptional
 * futures whose cause is an IOException or that lock exception.
 */
package de.CalmeTro.skylog.interfaces;

import com.google.api.services.drive.model.File;

import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveDownloader;
import de.CalmeTro.skylog.cloud.googledrive.IGoogleDriveGrantAccessInformer;
import de.CalmeTro.skylog.prefs.GoogleDriveTokenManager;
import de.CalmeTro.skylog.prefs.ui.GoogleDriveGrantAccessInformer;
import de.CalmeTro.util.Files;
import de.CalmeTro.util.MessageCollector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DownloadManager implements IDownloadManager {

    private ExecutorService executor = null;

    private final Lock executorCreationLock = new ReentrantLock();

    private GoogleDriveDownloader driveDownloader = null;

    private final Lock downloaderCreationLock = new ReentrantLock();

    private final Lock readFilesFlightTimeLoggerLock = new ReentrantLock();

    private final Lock readFilesMobileSkylogLock = new ReentrantLock();

    private Logger logger;

    @Override
    public void setLogger(final Logger logger) {
        this.logger = logger;
    }

    private ExecutorService getExecutor() {
        // The null test outside the lock skips locking once the executor exists. The repeated test
        // inside the lock stops two racing threads from each creating an executor.
        if (executor == null) {
            executorCreationLock.lock();
            try {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            } finally {
                executorCreationLock.unlock();
            }
        }
        return executor;
    }

    private GoogleDriveDownloader getGoogleDriveDownloader() {
        if (driveDownloader == null) {
            downloaderCreationLock.lock();
            try {
                if (driveDownloader == null) {
                    // Display.getActiveShell may only be called on the UI thread, so when the call
                    // comes from any other thread the informer gets a null shell.
                    final Shell shell = Display.getDefault().getThread() == Thread.currentThread()
                            ? Display.getDefault().getActiveShell()
                            : null;
                    final IGoogleDriveGrantAccessInformer informer = new GoogleDriveGrantAccessInformer(shell);
                    driveDownloader = new GoogleDriveDownloader(new GoogleDriveTokenManager(), informer, logger);
                }
            } finally {
                downloaderCreationLock.unlock();
            }
        }
        return driveDownloader;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<GoogleDownloadResult> readFlightTimeLoggerFilesFromGoogleDrive(final String filter) {
        return readFilesFromGoogleDrive(filter, readFilesFlightTimeLoggerLock, false);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<GoogleDownloadResult> readFlightTimeLoggerFilesFromGoogleDriveFailOnLock(
            final String filter) {
        return readFilesFromGoogleDrive(filter, readFilesFlightTimeLoggerLock, true);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<GoogleDownloadResult> readMobileSkylogFilesFromGoogleDrive(final String filter) {
        return readFilesFromGoogleDrive(filter, readFilesMobileSkylogLock, false);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<GoogleDownloadResult> readMobileSkylogFilesFromGoogleDriveFailOnLock(final String filter) {
        return readFilesFromGoogleDrive(filter, readFilesMobileSkylogLock, true);
    }

    private CompletableFuture<GoogleDownloadResult> readFilesFromGoogleDrive(final String filter, final Lock lock,
            final boolean failIfLocked) {
        // The downloader is fetched on the calling thread, not inside the task, so a first call
        // made from the UI thread gives the informer the active shell.
        final GoogleDriveDownloader downloader = getGoogleDriveDownloader();
        return CompletableFuture.supplyAsync(() -> {
            final GoogleDownloadResult result = new GoogleDownloadResult();
            File latestCreated = null;
            List<File> allFiles = null;
            List<File> files = null;
            boolean haveLock = false;
            try {
                if (failIfLocked) {
                    // tryLock returns at once. If another thread holds the lock, the future fails
                    // with DownloadManagerLockException as its cause and Drive is never accessed.
                    haveLock = lock.tryLock();
                    if (!haveLock) {
                        throw new CompletionException(new DownloadManagerLockException());
                    }
                } else {
                    lock.lock();
                    haveLock = true;
                }
                // Listing, filtering and findLastCreated all run while the lock is held.
                allFiles = downloader.readFiles();
                files = downloader.filterFiles(allFiles, filter);
                latestCreated = downloader.findLastCreated(files);
            } catch (final IOException e) {
                throw new CompletionException(e);
            } finally {
                // Unlocks only after a successful acquire, since unlocking a lock that is not held
                // throws IllegalMonitorStateException.
                if (haveLock) {
                    lock.unlock();
                }
            }
            result.setLastRecentlyCreated(latestCreated);
            // Empty lists are not handed to the result; only non-empty ones are set.
            if (!allFiles.isEmpty()) {
                result.setFiles(allFiles);
            }
            if (!files.isEmpty()) {
                result.setFilteredFiles(files);
            }
            return result;
        } ,
                getExecutor());
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<java.io.File> readFileContents(final File googleFile) {

        /* Extract base and extension from file name: */
        final String original = googleFile.getName();
        // This File object only splits the Drive file name into base and extension; nothing is
        // created on disk here.
        final java.io.File originalName = new java.io.File(original);
        final String base = Files.getBasename(originalName);
        final String ext = Files.getExtension(originalName);

        final GoogleDriveDownloader downloader = getGoogleDriveDownloader();
        return CompletableFuture.supplyAsync(() -> {

            java.io.File temp = null;
            try {
                // createTempFile needs a prefix of at least three characters, so a short base is
                // padded. E.g. base "ab" and extension "csv" give prefix "ab___" and suffix
                // ".csv".
                temp = java.io.File.createTempFile(base.length() < 3 ? base + "___" : base, "." + ext);
                downloader.download(temp, googleFile);
                // On success the temp file is returned and left for the caller to use and delete.
                return temp;
            } catch (final IOException e) {
                // A failed download deletes the temp file before the future fails.
                if (temp != null) {
                    temp.delete();
                }
                throw new CompletionException(e);
            }
        } ,
                getExecutor());
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<MessageCollector> deleteFiles(final List<File> files,
            final String errorMsgCannotAccessService, final String errorMsgTemplateCannotDeleteFile) {
        final GoogleDriveDownloader downloader = getGoogleDriveDownloader();
        // The two message texts pass through to the downloader, and its MessageCollector becomes
        // the future's value.
        return CompletableFuture.supplyAsync(() -> downloader.deleteFiles(files, errorMsgCannotAccessService,
                errorMsgTemplateCannotDeleteFile) ,
                getExecutor());
    }
}
