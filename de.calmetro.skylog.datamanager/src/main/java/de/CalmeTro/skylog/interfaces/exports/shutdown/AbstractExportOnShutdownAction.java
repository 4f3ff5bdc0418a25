package de.CalmeTro.skylog.interfaces.exports.shutdown;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveException;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveUploader;
import de.CalmeTro.skylog.cloud.googledrive.IExportFileMatcher;
import de.CalmeTro.skylog.cloud.googledrive.IGoogleDriveGrantAccessInformer;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.prefs.GoogleDriveTokenManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract Base Class for Exports on Shutdown.
 */
public abstract class AbstractExportOnShutdownAction implements
IPreShutdownAction,
IExportFileMatcher {
    /**
     * Collaborators are injected through the setters of IPreShutdownAction and must all be set
     * before run() or isExportFile() is called; none of them is checked for null.
     */
    protected IDataManager dataManager;
    protected IErrorHandlerService errorHandlerService;
    protected IImportExportServices importExortServices;
    protected Shell shell;
    protected final MessageCollector errors = new MessageCollector();
    protected static final String TIMESTAMP_FORMAT = "yyyyMMdd-HHmmss"; //$NON-NLS-N$
    protected boolean upload = false;
    protected boolean confirmed = false;
    protected Logger logger;

    /**
     * Orders export file names by the date and time embedded in them, oldest first. Both names
     * must match cleanupPattern or cleanupPatternEncrypted, so isExportFile() must have built the
     * patterns before this comparator is used.
     */
    protected class TimestampComparator implements Comparator<String> {
        @Override
        public int compare(final String o1, final String o2) {
            Matcher m = cleanupPattern.matcher(o1);
            boolean match = m.matches();
            if (!match) {
                // try encrypted variant:
                m = cleanupPatternEncrypted.matcher(o1);
                match = m.matches();
            }

            // With assertions off, a name matching neither pattern fails in group() with an
            // IllegalStateException instead of at the assert.
            assert match;
            final String date1 = m.group(1) /* 20070920 */;
            final String time1 = m.group(5) /* 152130 */;

            m = cleanupPattern.matcher(o2);
            match = m.matches();
            if (!match) {
                // try encrypted variant:
                m = cleanupPatternEncrypted.matcher(o2);
                match = m.matches();
            }
            assert match;
            final String date2 = m.group(1) /* 20070920 */;
            final String time2 = m.group(5) /* 152130 */;

            // The date and time groups have a fixed width of 8 and 6 digits, so comparing them as
            // strings gives chronological order: "20070920" < "20071001".
            int c = date1.compareTo(date2);
            if (c != 0) {
                return c;
            }
            return time1.compareTo(time2);
        }
    }

    /**
     * Built lazily on the first call to isExportFile(), because the prefix and extension come from
     * subclass methods and injected services.
     */
    protected Pattern cleanupPattern = null;
    protected Pattern cleanupPatternEncrypted = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDataManager(final IDataManager aDataManager) {
        dataManager = aDataManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setErrorHandlerService(final IErrorHandlerService aErrorHandlerService) {
        errorHandlerService = aErrorHandlerService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setImportExortServices(final IImportExportServices aImportExportServices) {
        importExortServices = aImportExportServices;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShell(final Shell aShell) {
        shell = aShell;
    }

    @Override
    public void setLogger(final Logger aLogger) {
        logger = aLogger;
    }

    /**
     * The written file has a name like
     * <code>dbname-XX-TIMESTAMP.EXTENSION</code>
     *
     * @return the prefix (i.e. <code>-XX-</code>) to use.
     */
    protected abstract String getPrefix();

    /**
     * @return the export method to use
     */
    protected abstract String getExportMethod();

    /**
     * Perform the export.
     *
     * @param exportFile FileHandle to export to
     * @return true if export ran successfully, false otherwise
     */
    protected abstract boolean export(File exportFile);

    /**
     * Compute and return the file path to export to.
     *
     * @param dir FileHandle to export directory.
     * @return FileHandle to export to
     */
    protected File computeExportFilePath(final File dir) {
        // input: /path/to/mydatabase.frpdb:
        // output: /path/to/mydatabase + PREFIX + <<TIMESTAMP>>.<<EXT>>[.EXT]
        final StringBuilder b = new StringBuilder();

        // The database name is used without its directory or extension, so exports from different
        // databases in the same directory get different names.
        String dbName = dataManager.getDbName(); // "mydatabase.frpdb"
        dbName = removeNameExtension(dbName); // "mydatabase"
        b.append(dbName); // "mydatabase"
        b.append(getPrefix()); // "mydatabase-XX-"

        // A new formatter is made on each call because SimpleDateFormat is not thread safe. The
        // timestamp has one-second resolution, so two exports in the same second would get the
        // same name.
        final SimpleDateFormat formatter = new SimpleDateFormat(TIMESTAMP_FORMAT);
        b.append(formatter.format(new Date())); // "mydatabase-XX-20070920-152130"
        b.append('.'); // "mydatabase-XX-20070920-152130."
        b.append(importExortServices.getExportMethodFileExtensionMapper().getExtension(getExportMethod()));
        // "mydatabase-XX-20070920-152130.csv"

        final boolean encrypt = Preferences.getDefault().getBooleanPreference("Crypto.Encrypt.Exports"); //$NON-NLS-1$
        // The ".cyp" suffix must stay in line with cleanupPatternEncrypted in isExportFile().
        // Otherwise encrypted exports would never be found by cleanup.
        if (encrypt) {
            b.append('.'); // "mydatabase-XX-20070920-152130.csv."
            b.append("cyp"); //$NON-NLS-1$
        }

        return new File(dir, b.toString());
    }

    /**
     * @param name
     *            a file name
     * @return a file name without name ending ( <code>/path/to/myMdbFile.frpdb</code>
     *         --> <code>/path/to/myMdbFile</code> )
     */
    protected String removeNameExtension(final String name) {
        // Only the last dot counts: "a.b.frpdb" becomes "a.b", and "mydb" stays "mydb".
        final int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return name;
        }
        // else
        return name.substring(0, dot);
    }

    /**
     * Look for the given directory to write the file to.
     *
     * This directory must exist and be write-accessible (for the running
     * user).
     *
     * @param errors
     *            MessageCollector to report missing dir to
     * @return FileHandle to the export directory
     */
    protected File getWritableExportDirectory(final MessageCollector errors) {

        // An unset preference becomes "", which is not a directory, so it is reported as an error
        // rather than failing here. The directory is returned even on error; callers must check
        // the collector.
        final String exportFolderName = Preferences.getDefault().getStringPreference("Export.onShutdown.Path"); //$NON-NLS-1$
        final File dir = new File(exportFolderName == null ? "" : exportFolderName); //$NON-NLS-1$
        if (!dir.isDirectory() || !dir.canWrite()) {
            errors.addError(dir, Nls.instance.getFormattedTemplate("Error.Export.dirNotWritable", new Object[] { dir.getAbsolutePath() })); //$NON-NLS-1$
        }
        return dir;
    }

    /**
     * {@inheritDoc}
     * Check if it ends with "-??-yyyyMMdd-HHmmss.EXT[.EXT]"
     */
    @Override
    public boolean isExportFile(final File f) {
        // Only the name is matched, never the contents, so any file in the export directory that
        // happens to fit the naming scheme is treated as an export and may be deleted by cleanup.
        final String name = f.getName();
        // create a pattern matching everything that ends with "-??-yyyyMMdd-HHmmss.EXT"
        // Note: \d (digit) means [0-9]
        if (cleanupPattern == null) {
            String exportExt = importExortServices.getExportMethodFileExtensionMapper().getExtension(getExportMethod());
            // pattern for export files
            final String dbNamePattern = Pattern.quote(removeNameExtension(dataManager.getDbName()));
            String cleanupPatternString =
                    dbNamePattern // last dot for "dbNamePrefix" is already removed
                    + getPrefix()
                    // group(1):
                    + "(([12]\\d\\d\\d)([01]\\d)([0-3]\\d))" // 20090211
                    + "-"
                    // group(5)
                    + "(([012]\\d)([0-5]\\d)([0-5]\\d))"     // 123059
                    + "\\."
                    + exportExt;
            // The extension is put into the regex unescaped, so a dot inside it matches any
            // character.
            cleanupPattern = Pattern.compile(cleanupPatternString);
            // pattern for encrypted exports:
            exportExt = exportExt + "\\.cyp";
            cleanupPatternString =
                    dbNamePattern // last dot for "dbNamePrefix" is already removed
                    + getPrefix()
                    // group(1):
                    + "(([12]\\d\\d\\d)([01]\\d)([0-3]\\d))" // 20090211
                    + "-"
                    // group(5)
                    + "(([012]\\d)([0-5]\\d)([0-5]\\d))"     // 123059
                    + "\\."
                    + exportExt;
            cleanupPatternEncrypted = Pattern.compile(cleanupPatternString);
        }
        // Both matchers are evaluated for every name. When the encrypted one matches, its groups
        // are used, because the plain matcher has no valid groups in that case.
        Matcher cleanupMatcher = cleanupPattern.matcher(name);

        // check for standard export file
        boolean match = cleanupMatcher.matches();
        // check for encrypted export file
        final Matcher cleanupEncryptedMatcher = cleanupPatternEncrypted.matcher(name);
        final boolean matchEncrypted = cleanupEncryptedMatcher.matches();
        if (!match && !matchEncrypted) {
            return false;
        }

        if (matchEncrypted) {
            // use this matcher for the rest
            cleanupMatcher = cleanupEncryptedMatcher;
        }

        // now check if the parts represent plausible date/time/number values:
        // Month hence values up to 12
        int value = Integer.parseInt(cleanupMatcher.group(3));
        // The regex only limits digits roughly, so month "19" or day "39" get through it; these
        // range checks tighten that. Hour 24 is still accepted.
        if (value > 12) {
            return false;
        }
        // Day (31 at its maximum)
        value = Integer.parseInt(cleanupMatcher.group(4));
        if (value > 31) {
            return false;
        }
        // hour
        value = Integer.parseInt(cleanupMatcher.group(6));
        if (value > 24) {
            return false;
        }
        // minutes
        value = Integer.parseInt(cleanupMatcher.group(7));
        if (value > 59) {
            return false;
        }
        // seconds
        value = Integer.parseInt(cleanupMatcher.group(8));
        if (value > 59) {
            return false;
        }
        return true;
    }

    /**
     * The title is not passed on; only the exception and the class reach the handler, with a fixed
     * severity of 4.
     */
    protected void programError(final Exception e, final String title) {
        errorHandlerService.handleProgramError(IStatus.ERROR, e, getClass());
    }

    protected abstract String getPrefsKey();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExtraConfirmationNeeded() {
        return Preferences.getDefault().getBooleanPreference(getPrefsKey());
    }

    @Override
    public void confirm(final boolean confirmedThisAction) {
        confirmed = confirmedThisAction;
    }

    /**
     * True when the action's preference is on and the user confirmed the action or it needs no
     * extra confirmation. Subclasses override this to also set the upload flag.
     */
    protected boolean confirm() {
        if ((confirmed || !isExtraConfirmationNeeded()) && Preferences.getDefault().getBooleanPreference(getPrefsKey())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean run() {
        // Called for its side effect: in the subclasses it sets upload before export() runs. The
        // return value is ignored.
        confirm();
        // With no database connection or the preference switched off there is nothing to do, and
        // this counts as success so shutdown is not held up.
        if (!dataManager.isDbConnected()) {
            return true;
        }
        final boolean active = Preferences.getDefault().getBooleanPreference(getPrefsKey());
        if (!active) {
            return true;
        }

        final MessageCollector aMessageCollector = new MessageCollector();
        final File exportDir = getWritableExportDirectory(aMessageCollector);
        if (aMessageCollector.hasErrors()) {
            MessageDialog.openForMessageCollector(shell, aMessageCollector);
            return false;
        }
        final File exportFile = computeExportFilePath(exportDir);
        assert exportFile != null;
        final boolean success = export(exportFile);
        // Cleanup runs even when the export failed, so older files may be removed although the new
        // one is incomplete.
        cleanup(exportDir, exportFile);
        return success;
    }

    /**
     * Cleanup the <code>exportDir</code> and delete all but the
     * last <em>"Export.onShutdown.NoOfFiles"</em> (preference)
     * files.
     *
     * @param exportDir
     *            the directory where the files were written to.
     * @param exportFile
     *            the File that was just written
     */
    protected void cleanup(final File exportDir, final File exportFile) {
        assert exportDir.isDirectory();

        // keepFiles counts old exports only; the file just written is excluded and is kept in
        // addition. With keepFiles 3 and 5 older files, the 2 oldest are deleted.
        final int keepFiles = Preferences.getDefault().getIntPreference("Export.onShutdown.NoOfFiles"); //$NON-NLS-1$
        // Note: a keepFiles value of < 0 gives an unlimited storage:
        if (keepFiles < 0) {
            return; // no cleanup at all
        }

        // listFiles() returns null if the directory cannot be listed. The assert above does not
        // guard this when assertions are off.
        final File[] files = exportDir.listFiles();
        final Set<File> candidatesForCleanUp = new HashSet<File>();

        for (int i = 0; i < files.length; i++) {
            if (exportFile.equals(files[i])) { // don't delete the newly written file .-)
                continue; // loop
            }
            if (isExportFile(files[i])) {
                candidatesForCleanUp.add(files[i]);
            }
        }
        if (candidatesForCleanUp.size() <= keepFiles) {
            // no cleanup at all
            return;
        }
        // else: cleanup

        // Sort the candidates by the timestamp in their names, oldest first.
        final int noOfFilesToDelete = candidatesForCleanUp.size() - keepFiles;
        // The TreeMap is keyed through the timestamp comparator, so two names with the same
        // timestamp count as one key and only one of those files is kept in the map. Fewer files
        // than noOfFilesToDelete may then be removed.
        final SortedMap<String, File> sortedCandidates = new TreeMap<String, File>(getTimestampComparator());
        for (final File f : candidatesForCleanUp) {
            sortedCandidates.put(f.getName(), f);
        }
        final Iterator<String> candidateIt = sortedCandidates.keySet().iterator();

        // delete sortedCandidates from the beginning until "noOfFilesToDelete" files are deleted
        for (int i = 0; candidateIt.hasNext() && i < noOfFilesToDelete; i++) {
            final File f = sortedCandidates.get(candidateIt.next());
            // A failed delete is ignored; the file simply stays until a later cleanup.
            f.delete();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageCollector getMessages() {
        return errors;
    }

    protected abstract String getUploadDescription(File exportFile);

    /**
     * Upload the file.
     *
     * @param exportFile the file to upload
     * @return <code>true</code> if this was successful
     */
    protected boolean upload(final File exportFile) {
        // The number of files to keep on Google Drive is handed to the uploader, which uses this
        // object as its IExportFileMatcher, so it applies the same name matching as local cleanup.
        final int keepFiles = Preferences.getDefault().getIntPreference("GoogleDrive.NoOfFiles"); //$NON-NLS-1$
        final ValueHolder<Boolean> answer = new ValueHolder<Boolean>(true);
        final Job exportJob = new Job(Nls.instance.getString("Messages.export.job.googledrive")) { //$NON-NLS-1$
                @Override
                public IStatus run(final IProgressMonitor monitor) {
                    try {
                        final GoogleDriveTokenManager googleDriveAccessTokenManager = new GoogleDriveTokenManager();
                        final IGoogleDriveGrantAccessInformer grantAccessInformer = new IGoogleDriveGrantAccessInformer() {  };
                        final GoogleDriveUploader uploader = new GoogleDriveUploader(googleDriveAccessTokenManager, grantAccessInformer,
                                logger,
                                AbstractExportOnShutdownAction.this, keepFiles);
                        final String id = uploader.upload(exportFile, getUploadDescription(exportFile));
                        errors.addRemark(exportFile, Nls.instance.getFormattedTemplate("Error.Export.googledrive.upload.success", new Object [] { id })); //$NON-NLS-1$
                    } catch (final IOException e) {
                        answer.setValue(false);
                        errors.addError(
                                exportFile,
                                Nls.instance.getFormattedTemplate("Error.Export.googledrive.io" // service
                                        , new Object [] { exportFile.getAbsolutePath() }
                                        ));
                        e.printStackTrace();
                    } catch (final GoogleDriveException e) {
                        answer.setValue(false);
                        errors.addError(
                                exportFile,
                                Nls.instance.getString("Error.Export.googledrive.upload.failed")); //$NON-NLS-1$ // service
                        e.printStackTrace();
                    }
                    // OK is returned even on failure; the outcome goes back to the caller through
                    // answer and errors.
                    return Status.OK_STATUS;
                }
            };
        exportJob.setPriority(50);
        // Start the job and wait for it to run:
        exportJob.setSystem(false);
        exportJob.schedule();

        try {
            // join() blocks the calling thread until the upload finishes, so the shutdown sequence
            // waits for it. If interrupted, the current answer is returned and the interrupt flag
            // is set again.
            exportJob.join();
        }
        catch (final InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return answer.getValue();
    }

    /**
     * Get a Comparator to compare two file names.
     * The files must be named in the same way as the files written by
     * {@link AbstractExportOnShutdownAction#computeExportFilePath(File)}
     */
    public Comparator<String> getTimestampComparator() {
        return new TimestampComparator();
    }
}
