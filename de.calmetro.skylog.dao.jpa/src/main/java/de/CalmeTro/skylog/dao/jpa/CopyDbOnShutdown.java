package de.CalmeTro.skylog.dao.jpa;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.interfaces.exports.shutdown.IPreShutdownAction;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.Files;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.sql.SQLException;
import java.text.MessageFormat;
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
 * {@link IPreShutdownAction} to perform backup (file-based) of the database
 * 
 * Dump format is tar.gz format. Directory and maximum number of backups to
 * keep are controlled by preferences.
 * 
 * @see Preferences
 */
public class CopyDbOnShutdown implements IPreShutdownAction {

	/** Extension used for backups */
	static final String BKUP_EXTENSION = "tar.gz";

	/**
	 * Command to backup using SQL
	 */
	static final String BKUP_CMD = "BACKUP DATABASE TO ''{0}'' BLOCKING";

	protected IDataManager dataManager;
	protected IErrorHandlerService errorHandlerService;
	protected IImportExportServices importExportServices;
	/** Logger to be injected during lifecycle of backup service */
	protected Logger logger;

	/** Shell to be injected during lifecycle of backup service */
	protected Shell shell;

	/** Format for naming timestamps on backup files */
	protected static final String TIMESTAMP_FORMAT = "yyyyMMdd-HHmmss";

	static final String PREFIX = "-backup-";

	/**
	 * {@link Comparator} to compare timestamps of backup file names in
	 * chronological order, so the oldest backup file is smaller than any more
	 * recent file.
	 * 
	 */
	protected class TimestampComparator implements Comparator<String> {

		/**
		 * @param o1
		 * @param o2
		 * @return a negative integer, zero, or a positive integer as the first
		 *         argument is less than, equal to, or greater than the second.
		 */
		@Override
		public int compare(String o1, String o2) {
			// Assumes both names already passed isBackupFile, which compiles cleanupPattern; the
			// comparator is only used in cleanup, after that check, otherwise the pattern would be
			// null here.
			Matcher m = cleanupPattern.matcher(o1);
			boolean match = m.matches();
			assert match;
			String date1 = m.group(1);

			// Group 5 is the whole HHmmss block; group 1 is the whole yyyyMMdd block.
			String time1 = m.group(5);

			m = cleanupPattern.matcher(o2);
			match = m.matches();
			assert match;
			String date2 = m.group(1);
			String time2 = m.group(5);

			// Fixed-width digit strings sort lexically in chronological order, e.g. "20240131" <
			// "20240201". Equal timestamps compare as zero, so two files differing only in the
			// database name share one map key and only one of them is kept in the sorted map.
			int c = date1.compareTo(date2);
			if (c != 0) {
				return c;
			}

			return time1.compareTo(time2);

		}
	}

	@Override
	public boolean isExtraConfirmationNeeded() {
		return false;
	}

	@Override
	public String getConfirmationMessage() {
		return null;
	}

	@Override
	public String getSubTaskDescription() {
		return Nls.instance.getString("Message.backingUp");
	}

	public void setDataManager(IDataManager dataManager) {
		this.dataManager = dataManager;
	}

	public void setErrorHandlerService(IErrorHandlerService errorHandlerService) {
		this.errorHandlerService = errorHandlerService;
	}

	public void setImportExortServices(IImportExportServices importExortServices) {
		importExportServices = importExortServices;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * @see #isBackupFile(File)
	 */
	private Pattern cleanupPattern = null;

	/**
	 * Get prefix used in backup file names
	 * 
	 * @return the prefix
	 */
	protected String getPrefix() {
		return PREFIX;
	}

	/**
	 * Get key for preference controlling wether to perform the backup when
	 * application shuts down
	 * 
	 * @return get the key
	 */
	protected String getPrefsKey() {
		return "Backup.onShutdown";
	}

	/**
	 * Compute name for created backup from time in ISO format
	 * 
	 * @param dir
	 *            directory name
	 * @param dbf
	 *            file containing the database
	 * @return destination file to be created
	 */
	protected File computeBackupFilePath(File dir, File dbf) {
		String dbName = Files.getBasename(dbf);

		StringBuilder b = new StringBuilder();
		b.append(dbName);
		b.append(getPrefix());

		SimpleDateFormat formatter = new SimpleDateFormat(TIMESTAMP_FORMAT);
		b.append(formatter.format(new Date()));
		b.append('.');
		b.append(BKUP_EXTENSION);
		return new File(dir, b.toString());
	}

	/**
	 * Retrieve directory to write backup to
	 * 
	 * @param errors
	 *            to add errors to
	 * @return directory to write to
	 */
	protected File getWritableBackupDirectory(MessageCollector errors) {
		String bkupFolderName = Preferences.getDefault()
				.getStringPreference("Backup.onShutdown.Path");
		// A missing preference becomes an empty path, which is not a directory and so is reported
		// as not writable.
		File dir = new File(bkupFolderName == null ? "" : bkupFolderName);
		if (!dir.isDirectory() || !dir.canWrite()) {
			errors.addError(
					dir,
					Nls.instance.getFormattedTemplate(
							"Error.Backup.dirNotWritable",
							new Object[] { dir.getAbsolutePath() }));
		}
		return dir;
	}

	/**
	 * Checks wether a file is a backup file or not; this implementation only
	 * checks validity of the file name
	 * 
	 * @param f
	 *            to check
	 * @return wether file looks like a backup file or not
	 */
	protected boolean isBackupFile(File f) {
		String name = f.getName();
		if (cleanupPattern == null) {
			// Groups: 1 date, 2 year, 3 month, 4 day, 5 time, 6 hour, 7 minute, 8 second. Only
			// this database's basename is accepted, and the dot before the extension is escaped.
			String cleanupPatternString = Pattern.quote(Files.getBasename(((DataManager) dataManager).getDatabaseFile()))
					+ getPrefix()
					+ "(([12]\\d\\d\\d)([01]\\d)([0-3]\\d))-(([012]\\d)([0-5]\\d)([0-5]\\d))\\."
					+ BKUP_EXTENSION;
			cleanupPattern = Pattern.compile(cleanupPatternString);
		}
		Matcher cleanupMatcher = cleanupPattern.matcher(name);
		boolean match = cleanupMatcher.matches();
		if (!match) {
			return false;
		}
		// at least sort-of sanity check on month:
		int i = Integer.parseInt(cleanupMatcher.group(3));
		// The regex allows months 00 to 19 and days 00 to 39; these checks narrow the upper bounds
		// only, so a month or day of 00 still passes.
		if (i > 12) {
			return false;
		}
		// at least sort-of sanity check on day:
		i = Integer.parseInt(cleanupMatcher.group(4));
		if (i > 31) {
			return false;
		}
		// at least sort-of sanity check on hours
		i = Integer.parseInt(cleanupMatcher.group(6));
		// Hour 24 is accepted; the regex already restricts the first digit to 0 to 2.
		if (i > 24) {
			return false;
		}
		// at least sort-of sanity check on minutes
		i = Integer.parseInt(cleanupMatcher.group(7));
		if (i > 59) {
			return false;
		}
		// at least sort-of sanity check on seconds
		i = Integer.parseInt(cleanupMatcher.group(8));
		if (i > 59) {
			return false;
		}
		return true;
	}

	/**
	 * Handle an internal error with programming logic
	 * 
	 * @param e
	 *            to handle
	 * @param title
	 *            to use
	 */
	protected void programError(Exception e, String title) {
		// Only the cause of the exception is handed on; the title argument is not used.
		errorHandlerService.handleProgramError(IStatus.ERROR, e.getCause(),
				this.getClass());
	}

	/**
	 * Run this pre-shutdown action
	 * 
	 * @return wether process completed successfully or not
	 */
	public boolean run() {
		// Without a connection there is nothing to back up, and shutdown is not held up.
		if (!dataManager.isDbConnected()) {
			return true; // backup on shutdown not needed
		}
		// only if option enabled:
		boolean active = Preferences.getDefault().getBooleanPreference(
				getPrefsKey());
		if (!active) {
			return true;
		}

		MessageCollector errors = new MessageCollector();
		File bkupDir = getWritableBackupDirectory(errors);
		if (errors.hasErrors()) {
			// The dialog is posted asynchronously so this method can return false without waiting
			// on the UI.
			shell.getDisplay().asyncExec(
					() -> MessageDialog.openForMessageCollector(shell, errors));
			return false;
		}

		// Requires the injected data manager to be the JPA DataManager; any other implementation
		// fails with ClassCastException.
		DataManager dm = (DataManager) dataManager;
		File dbf = dm.getDatabaseFile();
		File bkupFile = computeBackupFilePath(bkupDir, dbf);
		assert bkupFile != null;

		boolean success = backup(bkupFile);
		// Cleanup runs even when the backup failed; the new file is excluded from the candidates
		// either way.
		cleanup(bkupDir, bkupFile);

		return success;
	}

	/**
	 * Cleanup backup directory, deleting all older backups that exceed the
	 * number specified in preferences; leaves all files not recognized as
	 * created by this program untouched
	 * 
	 * @param backupDir
	 *            to clean up
	 * @param backupFile
	 *            just written backup, to exclude
	 */
	protected void cleanup(File backupDir, File backupFile) {
		assert backupDir.isDirectory();

		int keepFiles = Preferences.getDefault().getIntPreference(
				"Backup.onShutdown.NoOfFiles");

		// listFiles returns null on an I/O error; the loop below relies on a non-null array.
		File[] files = backupDir.listFiles();

		Set<File> candidatesForCleanUp = new HashSet<File>();

		for (int i = 0; i < files.length; i++) {
			if (!backupFile.equals(files[i])) {
				boolean isBackupFile = isBackupFile(files[i]);
				if (isBackupFile) {
					candidatesForCleanUp.add(files[i]);
				}
			}
		}

		// If keepFiles is zero or negative, every recognised older backup becomes a candidate for
		// deletion.
		if (candidatesForCleanUp.size() <= keepFiles) {
			return; // nothing to do
		}
		// Example: 7 candidates with keepFiles 5 deletes the 2 oldest. The just-written file is
		// not counted, so up to keepFiles + 1 backups remain.
		int noOfFilesToDelete = candidatesForCleanUp.size() - keepFiles;

		// oldest first, so the oldest backups get deleted
		SortedMap<String, File> sortedCandidates = new TreeMap<String, File>(
				new TimestampComparator());
		for (File f : candidatesForCleanUp) {
			sortedCandidates.put(f.getName(), f);
		}

		Iterator<String> candidateIt = sortedCandidates.keySet().iterator();
		for (int i = 0; candidateIt.hasNext()
				&& i < noOfFilesToDelete; i++) {
			File f = sortedCandidates.get(candidateIt.next());
			// The result of delete is ignored; a file that cannot be removed stays in place
			// silently.
			f.delete();
		}

	}

	/**
	 * Runs on the job thread; errors are returned in a new collector instead of being thrown.
	 */
	private MessageCollector doBackup(File backupFile) {
		MessageCollector errors = new MessageCollector();
		MessageFormat formatter = new MessageFormat(BKUP_CMD);
		// quotes in the path are doubled to keep the SQL string literal intact
		String cmd = formatter
				.format(new Object[] { backupFile.getAbsolutePath().replace("'", "''") });
		DataManager dm = (DataManager) dataManager;

		try {
			dm.execNativeStatement(cmd);
		} catch (SQLException e) {
			errors.addError(e, e.getLocalizedMessage());
			e.printStackTrace();
		}
		return errors;
	}

	/**
	 * Perform backup to a specific file
	 * 
	 * @param backupFile
	 *            file to write the backup to
	 * @return wether the backup succeeded or not
	 */
	protected boolean backup(final File backupFile) {

		final MessageCollector errors = new MessageCollector();
		final Job backupJob = new Job(Nls.instance.getString("Message.backingUp")) {

			@Override
			public IStatus run(IProgressMonitor monitor) {
				errors.addAll(doBackup(backupFile));
				// Failures go through the shared collector, not the job status, so the caller
				// reads them after join.
				return Status.OK_STATUS;
			}
		};
		backupJob.setPriority(Job.DECORATE);
		// A user job, so the workbench shows its progress while shutdown waits.
		backupJob.setSystem(false);
		backupJob.schedule();

		try {
			// The backup is made synchronous by joining here; an interrupt ends the wait early,
			// and the collector may then still be empty.
			backupJob.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		boolean haveError = errors.hasErrors();
		if (haveError) {
			errors.addError(backupFile,
					Nls.instance.getString("Error.BackingUp"));
			// Opened directly, so the caller must already be on the UI thread.
			MessageDialog.openForMessageCollector(shell, errors);
		}
		return !haveError;
	}

	@Override
	public void confirm(boolean ununsed) {
		// this action does not need to be confirmed before running
	}

	@Override
	public MessageCollector getMessages() {
		return new MessageCollector(); // empty, never changes
	}

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;
	}
}
