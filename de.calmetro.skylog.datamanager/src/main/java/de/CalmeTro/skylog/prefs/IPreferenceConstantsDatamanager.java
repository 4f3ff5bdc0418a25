package de.CalmeTro.skylog.prefs;

/**
 * Keys for the database file, backups and startup flags.
 */
public interface IPreferenceConstantsDatamanager {

	/**
	 * DB specific Preferences
	 */
	public static final String DB_PATH_KEY = "dataBaseFile";

	/**
	 * Backup specific Preferences
	 */
	public static final String PREF_BKUP_ON_SHUTDOWN = "Backup.onShutdown";

	/**
	 * Backup target directory; no default is set, so it is empty until chosen.
	 */
	public static final String PREF_BKUP_ON_SHUTDOWN_PATH = "Backup.onShutdown.Path";

	/**
	 * Integer count of backup files, defaulted to 1.
	 */
	public static final String PREF_NO_OF_BKUP_ON_SHUTDOWN_FILES = "Backup.onShutdown.NoOfFiles";

	// DB connection specific preferences

	public static final String PREF_DB_SAVE_USER_PASSWD = "database.save.user.passwd";

	/**
	 * Read together with PREF_DB_SAVE_USER_PASSWD.
	 */
	public static final String PREF_DB_USER = "database.user";

	public static final String PREF_DB_PASSWD = "database.passwd";
	
	// more specific preferences
	
	/**
	 * if <code>true</code> do not use OOTB, because this has already been done
	 */
	public static final String PREF_SUBSEQUENT_START = "SubsequentStart";
	
	/**
	 * if <code>true</code> do not run queries to get configuration data from DB
	 */
	public static final String PREF_NO_AUTO_CONFIG = "NoAutoConfig";										

}
