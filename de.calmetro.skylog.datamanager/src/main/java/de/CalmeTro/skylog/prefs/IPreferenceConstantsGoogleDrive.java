/*
 * Keys for Google Drive use: the stored OAuth refresh token, which upload types are enabled and
 * whether uploads need confirmation, a file count, and last-import and auto-import settings for
 * two import sources.
 */
package de.CalmeTro.skylog.prefs;

public interface IPreferenceConstantsGoogleDrive {
	/**
	 * OAuth refresh token
	 */
	public static final String PREF_GOOGLE_DRIVE_REFRESH_TOKEN = "GoogleDrive.RefreshToken";
	
	/**
	 * Upload settings
	 */
	public static final String PREF_GOOGLE_DRIVE_UPLOAD_LOGS = "GoogleDrive.Upload.logs";
	public static final String PREF_GOOGLE_DRIVE_UPLOAD_LESSONS = "GoogleDrive.Upload.lessons";
	public static final String PREF_GOOGLE_DRIVE_UPLOAD_MSAV = "GoogleDrive.Upload.msav";
	public static final String PREF_GOOGLE_DRIVE_UPLOAD_NEEDS_CONFIRM = "GoogleDrive.Upload.needsConfirm";
	
	/**
	 * This count is separate from the shutdown export count in IPreferenceConstantsExport.
	 */
	public static final String PREF_GOOGLE_DRIVE_NO_OF_EXPORT_ON_SHUTDOWN_FILES="GoogleDrive.NoOfFiles";
	
	/**
	 * Of this group, the initializer sets defaults only for the two auto-import keys, both false.
	 */
	public static final String PREF_GOOGLE_DRIVE_LAST_IMPORT_FLIGHTTIMELOGGER = "GoogleDrive.lastImportFrom.flighttimelogger";
	public static final String PREF_GOOGLE_DRIVE_LAST_IMPORT_MOBILESKYLOG = "GoogleDrive.lastImportFrom.mobileskylog";
	
	public static final String PREF_GOOGLE_DRIVE_AUTO_IMPORT_FLIGHTTIMELOGGER = "GoogleDrive.automImportFrom.flighttimelogger";
	public static final String PREF_GOOGLE_DRIVE_AUTO_IMPORT_MOBILESKYLOG = "GoogleDrive.automImportFrom.mobileskylog";
}
