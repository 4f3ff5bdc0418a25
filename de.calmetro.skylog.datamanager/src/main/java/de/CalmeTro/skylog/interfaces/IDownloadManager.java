package de.CalmeTro.skylog.interfaces;

import com.google.api.services.drive.model.File;

import de.CalmeTro.util.MessageCollector;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.e4.core.services.log.Logger;

/**
 * This manager can download files from Google Drive.
 */
public interface IDownloadManager {
    /**
     * @param l
     *        The global logging service.
     */
    public void setLogger(Logger l);

    /**
     * @param rootFolderName
     *        The name of the folder to hold all downloaded files (and subfolders).
     * @return
     *        A future reference to a list of all FlightTimeLogger files to synchronize.
     */
    public CompletableFuture<GoogleDownloadResult> readFlightTimeLoggerFilesFromGoogleDrive(
            String rootFolderName);
    
    /**
     * @param rootFolderName
     *        The name of the folder to hold all downloaded files (and subfolders).
     * @return
     *        A future reference to a list of all FlightTimeLogger files to synchronize.
     */
    public CompletableFuture<GoogleDownloadResult> readFlightTimeLoggerFilesFromGoogleDriveFailOnLock(
            String rootFolderName);

    /**
     * @param rootFolderName
     *        The name of the folder to hold all downloaded files (and subfolders).
     * @return
     *        A future reference to a list of all MobileSkylog files to synchronize.
     */
    public CompletableFuture<GoogleDownloadResult> readMobileSkylogFilesFromGoogleDrive(
            String rootFolderName);

    /**
     * @param rootFolderName
     *        The name of the folder to hold all downloaded files (and subfolders).
     * @return
     *        A future reference to a list of all MobileSkylog files to synchronize.
     */
    public CompletableFuture<GoogleDownloadResult> readMobileSkylogFilesFromGoogleDriveFailOnLock(
            String rootFolderName);

    /**
     * @param file
     *        Download the contents of this file.
     * @return
     *        The temporary file holding the contents from Google Drive.
     */
    public CompletableFuture<java.io.File> readFileContents(final File file);

    /**
     * @param filesToDelete
     *        Delete these files permanently from Google Drive.
     * @param rootFolderName
     *        The name of the folder to hold all downloaded files (and subfolders).
     * @param subFolderName
     *        The name of the subfolder in <code>rootFolderName</code> to store all delete files in
     *        Google Drive.
     */
    public CompletableFuture<MessageCollector> deleteFiles(
            final List<File> filesToDelete, 
            final String rootFolderName, 
            final String subFolderName);
}
