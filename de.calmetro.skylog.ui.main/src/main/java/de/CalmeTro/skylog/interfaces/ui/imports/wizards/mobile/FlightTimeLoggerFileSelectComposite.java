package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import com.google.api.services.drive.model.File;

import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/** Component of the wizard page that allows to select the
 * input files of the FlightTimeLogger import, either from a local
 * directory or from Google Drive.
 * 
 */
class FlightTimeLoggerFileSelectComposite extends AbstractLocalAndGoogleDriveImportFileSelectionComposite {

	/** Constructor: Create UI.
	 * @param parent Parent composite for the page contents.
	 * @param gdr	The result from Google Drive, if files are read from that source. 
	 */
	FlightTimeLoggerFileSelectComposite(Composite parent, int style,
			FocusAdapter importFileListener, GoogleDownloadResult gdr) {
		super(parent, style, importFileListener, gdr);
	}

	/** Initialize the fields that specify source-specific configurations
	 *  for the class, i.e. the customization to FlightTimeLogger.
	 */
	@Override
	@SuppressWarnings("nls")
	protected void initialize() {
		// These keys tie this composite to its own preference and settings entries, keeping them
		// apart from other import sources that share the base class.
		this.deleteOldFilesKey = "deleteOldFilesFlightTimeLogger";
	    this.sourceSelectionKey = "sourceSelectionFlightTimeLogger";
	    this.sourceSelectionGoogleDrive = "GoogleDriveFlightTimeLogger";
	    this.sourceSelectionLocalFile = "LocalFileFlightTimeLogger";
	    this.prefsKeyTransferDir = "FlightTimeLogger.transferDir";
	    this.prefsKeyFilenameRegex = "FlightTimeLogger.filenameRegExp";
	    this.noFilesMatchingKey = "Wizard.page.ImportFlightTimeLoggerData1.sourceSelectionGroup.googleDrive.noMatchingFiles";
	}

	/** Get the section of the dialog settings where the settings for this
	 * wizard are stored. This depends on the particular subclass of
	 * the abstract import wizard.
	 */
	@Override
	protected String getDialogSettingsSection() {
		return "ImportFlightTimeLoggerData";
	}

	/** Get the dialog-specific key where the column width of the
	 * old files list table is stored. This depends on the particular 
	 * subclass of the abstract import wizard.
	 */
	@Override
	protected String getTableColumnWidthsKey() {
		return "Wizard.page.ImportFlightTimeLoggerData1.oldFilesTable";
	}

	/** Get the list of Google Drive files that match the filename pattern
	 *  using the download manager. This depends on the particular subclass
	 *  of the abstract import wizard.
	 * @return this return value is a custom-type object result that aggregates the files found
	 *  and a status of this match.
	 * @see GoogleDownloadResult
	 */
	@Override
	protected CompletableFuture<GoogleDownloadResult> getGoogleDriveFileList() {
		// The filename regular expression from the preferences filters which Google Drive files
		// are listed.
		String filter = Preferences.getDefault().getStringPreference(prefsKeyFilenameRegex);
		IDownloadManager dm = dataManager.getDownloadManager();
		// The call is asynchronous and, as its name says, fails instead of waiting when a lock is
		// held.
		return dm.readFlightTimeLoggerFilesFromGoogleDriveFailOnLock(filter);
	}

	/** Mark the imported Google drive file as imported by storing its id
	 * in the preferences. This depends on the particular subclass of
	 * the abstract import wizard.
	 * @param aFile Google drive file to be marked as imported.
	 */
	@Override
	protected void markGoogleDriveFileRead(File aFile) {
		String id = aFile.getId();
		// Only the most recent imported file id is kept; each call replaces the previous one.
		Preferences.getDefault().putStringPreference("GoogleDrive.lastImportFrom.flighttimelogger", id);
	}

}
