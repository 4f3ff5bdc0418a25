package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import com.google.api.services.drive.model.File;

import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * Implements a composite that is used for the selection of the import file for  mobile Skylog updates.
 *
 */
class MobileSkylogFileSelectComposite extends AbstractLocalAndGoogleDriveImportFileSelectionComposite {

	/**
	 * Constructor. Constructs a <code>AbstractLocalAndGoogleDriveImportFileSelectionComposite</code> as a child of a
	 * composite widget.
	 *
	 * @param parent               hosting parent
	 * @param style                composites style
	 * @param importFileListener   this listener will be added to the graphical inputs for validation of the selected
	 *                             run import file
	 * @param googleDownloadResult result from downloading all importable files from Google Drive if not null.
	 */
	MobileSkylogFileSelectComposite(final Composite parent
			, final int style
			, final FocusAdapter importFileListener
			, final GoogleDownloadResult googleDownloadResult) {
		super(parent, style, importFileListener, googleDownloadResult);
	}

	/**
	 * Set the preference and settings keys used for MobileSkylog files.
	 */
	@Override
	protected void initialize() {
		// These keys keep MobileSkylog settings and preferences apart from other import types that
		// share the base composite.
		deleteOldFilesKey = "deleteOldFilesMobileSkylog";
		sourceSelectionKey = "sourceSelectionMobileSkylog";
		sourceSelectionGoogleDrive = "GoogleDriveMobileSkylog";
		sourceSelectionLocalFile = "LocalFileMobileSkylog";
		prefsKeyTransferDir = "MobileSkylog.transferDir";
		prefsKeyFilenameRegex = "MobileSkylog.filenameRegExp";
		noFilesMatchingKey = "Wizard.page.ImportMobileSkylogData1.sourceSelectionGroup.googleDrive.noMatchingFiles";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getDialogSettingsSection() {
		return "ImportMobileSkylogData";
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTableColumnWidthsKey() {
		return "Wizard.page.ImportMobileSkylogData1.oldFilesTable";
	}
	/**
	 * Read the list of MobileSkylog files on Google Drive matching the filename filter from the preferences.
	 *
	 * @return
	 *      the result of reading the file list
	 */
	@Override
	protected CompletableFuture<GoogleDownloadResult> getGoogleDriveFileList() {
		String filter;
		Preferences prefs;
		IDownloadManager dm;
		prefs = Preferences.getDefault();
		// The filename regular expression comes from preferences, so the Drive listing changes
		// with user settings.
		filter = prefs.getStringPreference(prefsKeyFilenameRegex);
		dm = dataManager.getDownloadManager();
		// This variant fails rather than waits when the Drive download lock is held.
		return dm.readMobileSkylogFilesFromGoogleDriveFailOnLock(filter);

	}
	/**
	 * Mark the Google Drive file as read. Store the id of the file as last read in a preference.
	 *
	 */
	@Override
	protected void markGoogleDriveFileRead(File aFile) {
		String id;
		Preferences prefs;
		id = aFile.getId();
		prefs = Preferences.getDefault();
		// Uses the same preference key as the wizard on finish, so both record the last imported
		// Drive file in one place.
		prefs.putStringPreference("GoogleDrive.lastImportFrom.mobileskylog", id);	}

}
