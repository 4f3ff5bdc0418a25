/*
 * Writes the default values of the preference keys as an AbstractPreferenceInitializer.
 * initializeDefaultPreferences fetches one store from Preferences.getDefault().getDefaultPrefs()
 * and passes it to one private method per constants group. Each method only calls setValue with
 * literals or other constants. No key is set by two groups, so changing the call order does not
 * change the result. Keys not named here, such as the OpenOffice paths, the backup path and the
 * refresh token, get no value from this class.
 */
package de.CalmeTro.skylog.prefs;

import de.CalmeTro.fly.Duty;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public final class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	@Override
	public void initializeDefaultPreferences() {
		// getDefault() returns null after initializeForTesting(true), so this line needs the
		// non-testing state.
		final ScopedPreferenceStore p = Preferences.getDefault().getDefaultPrefs();
		initializeDatamanagerPreferences(p);
		initializeUiPreferences(p);
		initializeImportExportPreferences(p);
		initializeFiPreferences(p);
		initializeStatisticsPreferences(p);
		initializeGoogleDrivePreferences(p);
		initializeCryptoPreferences(p);
	}
	
	/**
	 * The setValue overload chosen by each literal's type (boolean, int or String) fixes how the
	 * value is stored, so readers must use the matching getter.
	 */
	private void initializeUiPreferences(ScopedPreferenceStore p) {
		// set preference store default values
		//Preferences concerning persons
		//if true use for each flight that includes a departure or landing field
		//the home base as (final) destination
		p.setValue(IPreferenceConstantsUi.PREF_DESTINATION_HOME_BASE,false);
		
		// Flight specific Preferences
		// if true user is asked for block times of each flight he/she enters
		// otherwise block times are taken from flight time data only
		p.setValue(IPreferenceConstantsUi.PREF_ALWAYS_ENTER_BLOCK_TIMES, true);
				
		//if true for every (new) flight user must select aircraft 
		p.setValue(IPreferenceConstantsUi.PREF_NEW_FLIGHT_USES_AC_SELECTION, false);
				
		p.setValue(IPreferenceConstantsUi.PREF_SIMILAR_FLIGHT_USES_SPECIAL_TIMES, false);

		// Stores the enum's name() rather than its NLS key.
		// Preferences.getCheckNvfrOptionsPreference reads the value back with
		// CheckNvfrOptions.valueOf, which throws on any other string.
		p.setValue(IPreferenceConstantsUi.PREF_NEW_FLIGHT_CHECK_NVFR, CheckNvfrOptions.NONE.name());

		p.setValue(IPreferenceConstantsUi.PREF_CHECK_IF_NEW_FLIGHT_LOG_IS_NEEDED, false);
		
		p.setValue(IPreferenceConstantsUi.PREF_ICAO_AIRFIELDS_ONLY, true);
		
		// Aircraft specific default Preferences
		
		p.setValue(IPreferenceConstantsUi.PREF_AC_REGISTRATION_PREFIX, "D-E");
		
		// Medical specific default Preferences
		
		p.setValue(IPreferenceConstantsUi.PREF_MEDICAL_REPEATED_PERMIT_DAYS, 45);
		
		// TimeLimits View specific default Preferences
		
		p.setValue(IPreferenceConstantsUi.PREF_TIMELIMITSVIEW_UPDATES_FOR_PERSONS, false);
		p.setValue(IPreferenceConstantsUi.PREF_TIMELIMITSVIEW_GANTT_SHOW_LABELS, true);
		p.setValue(IPreferenceConstantsUi.PREF_TIMELIMITSVIEW_SHOW_ACRO, false);
		p.setValue(IPreferenceConstantsUi.PREF_DEADLINES_WARN, false);
		// The warning lead time defaults to 50, while the deadline warnings themselves start off.
		p.setValue(IPreferenceConstantsUi.PREF_DEADLINES_WARN_TIME, 50);
		
		p.setValue(IPreferenceConstants.PREF_FILTER_RECENT_TIME, 365);
		
		p.setValue(IPreferenceConstantsUi.PREF_LIMIT_SELECTION_ICAO_AIRFIELDS_SUNTIMES_VIEW, false);
		
		// FIA Renewal specific Preferences
		
		p.setValue(IPreferenceConstantsUi.PREF_FIA_LONG_RENEWAL_PERIOD_DAYS,1096);
		
		p.setValue(IPreferenceConstantsUi.PREF_FIA_SHORT_RENEWAL_PERIOD_DAYS,365);

		p.setValue(IPreferenceConstantsUi.PREF_FIA_HOURS_LONG_RENEWAL_PERIOD,50);
		
		p.setValue(IPreferenceConstantsUi.PREF_FIA_HOURS_SHORT_RENEWAL_PERIOD,15);
		
		p.setValue(IPreferenceConstantsUi.PREF_FIA_NEED_EXAM_FOR_RENEWAL, false);
		
		p.setValue(IPreferenceConstantsUi.PREF_FIA_NEEDED_FLIGHT_TASKS_ISSUED, 0);

		p.setValue(IPreferenceConstantsUi.PREF_FIA_NEEDED_FLIGHT_TASKS_HOURS_ISSUED, 0);
		
		p.setValue(IPreferenceConstantsUi.PREF_FIA_NEEDED_FLIGHT_TASKS_ISSUED_WRT_SHORT_PERIOD, false);

		p.setValue(IPreferenceConstantsUi.PREF_NIGHT_USE_TWILIGHT, false);
		p.setValue(IPreferenceConstantsUi.PREF_NIGHT_MINUTES_FROM_SUN, 30);
		p.setValue(IPreferenceConstantsUi.PREF_NIGHT_FLIGHT_FILTER_PASS_NULL, true);
		
		// The doubled backslashes are Java string escapes, so the stored pattern has single \d
		// digit classes; it matches flightdata11-22-3333-44-55.txt, for example.
		p.setValue(IPreferenceConstantsUi.PREF_FLIGHT_TIME_LOGGER_FILENAME_REGEXP
				, "flightdata\\d\\d-\\d\\d-\\d\\d\\d\\d-\\d\\d-\\d\\d.txt");
		
		// Uses the same digit layout with the prefix skylog_lesson_update- and the xml extension.
		p.setValue(IPreferenceConstantsUi.PREF_MOBILE_SKYLOG_FILENAME_REGEXP
				, "skylog_lesson_update-\\d\\d-\\d\\d-\\d\\d\\d\\d-\\d\\d-\\d\\d.xml");
		
		// Stores Duty names with getName so that Preferences.getDutyPreference can map them back
		// with Duty.fromName.
		p.setValue(IPreferenceConstantsUi.PREF_FLIGHT_TIME_LOGGER_DEFAULT_DUTY, Duty.PIC.getName());
		p.setValue(IPreferenceConstantsUi.PREF_FLIGHT_TIME_LOGGER_DEFAULT_DUTY_WITH_STUDENT, Duty.FI.getName());
		p.setValue(IPreferenceConstantsUi.PREF_FLIGHT_TIME_LOGGER_DEFAULT_STUDENT_DUTY, Duty.SPIC.getName());
		
		p.setValue(IPreferenceConstantsUi.PREF_FLIGHTS_AS_LESSON_REMARK_SEPARATORS, ",;");
		
		p.setValue(IPreferenceConstantsUi.PREF_FLIGHT_TIME_LOGGER_TIME_POLICY
				, IPreferenceConstantsUi.PREF_FLIGHT_TIME_LOGGER_TIME_POLICY_MIXED);
	
		p.setValue(IPreferenceConstantsUi.PREF_FLIGHT_TIME_LOGGER_GUESS_TAG_DEP, false);
		
		p.setValue(IPreferenceConstantsUi.PREF_VIEWS_SORT_DEFAULT, true);
		
		p.setValue(IPreferenceConstantsUi.PREF_VIEWS_SORT_DEFAULT_RECENT_FIRST, true);

		p.setValue(IPreferenceConstants.PREF_FILTER_PRESELECT_FROM_PREFS, true);
		
		// The stored value is the string of PREF_VIEWS_SEARCH_PREFIXSUFFIX, so readers must
		// compare against that constant.
		p.setValue(IPreferenceConstantsUi.PREF_VIEWS_SEARCH, IPreferenceConstantsUi.PREF_VIEWS_SEARCH_PREFIXSUFFIX);
	}
	
	/**
	 * Shutdown backup defaults to off with a file count of 1, and both start-related flags default
	 * to false; the backup path and the DB credentials get no default here.
	 */
	private void initializeDatamanagerPreferences(ScopedPreferenceStore p) {
		// Backup specific Preferences
		p.setValue(IPreferenceConstantsDatamanager.PREF_BKUP_ON_SHUTDOWN, false);
		p.setValue(IPreferenceConstantsDatamanager.PREF_NO_OF_BKUP_ON_SHUTDOWN_FILES, 1);

		p.setValue(IPreferenceConstantsDatamanager.PREF_SUBSEQUENT_START, false);
		p.setValue(IPreferenceConstantsDatamanager.PREF_NO_AUTO_CONFIG, false);
	}

	/**
	 * Only the export switches and the file count are set here; the export path gets no default.
	 */
	private void initializeImportExportPreferences(ScopedPreferenceStore p) {
		// Export specific Preferences
		p.setValue(IPreferenceConstantsExport.PREF_EXPORT_ON_SHUTDOWN, false);
		p.setValue(IPreferenceConstantsExport.PREF_EXPORT_FI_SL_ON_SHUTDOWN, false);
		p.setValue(IPreferenceConstantsExport.PREF_EXPORT_FI_MV_ON_SHUTDOWN, false);
		p.setValue(IPreferenceConstantsExport.PREF_NO_OF_EXPORT_ON_SHUTDOWN_FILES, 1);
	}

	/**
	 * PREF_FI_MSAVIOLATION_OLD defaults to 365, a number of days according to its constant's doc.
	 */
	private void initializeFiPreferences(ScopedPreferenceStore p) {
		// FI
		p.setValue(IPreferenceConstantsFi.PREF_FI_MSAVIOLATION_OLD, 365);
	}

	/**
	 * The (float) casts select the float setValue overload for the margins; a plain 50.0 would
	 * pick the double overload.
	 */
	private void initializeStatisticsPreferences(ScopedPreferenceStore p) {
		// Statistics
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_PDF_WIDTH, 800);
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_PDF_HEIGHT, 600);
		
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_PDF_LEFT_MARGIN, (float) 50.0);
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_PDF_RIGHT_MARGIN, (float) 50.0);
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_PDF_TOP_MARGIN, (float) 50.0);
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_PDF_BOTTOM_MARGIN, (float) 50.0);
	
		// The default must equal getURL() of one of the OSM or Google TileServer entries exactly,
		// including the trailing slash, or getTileServerPreference returns null.
		p.setValue(IPreferenceConstantsStatistics.PREF_MAP_TILE_SERVER,"http://tile.openstreetmap.org/"); 
		
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_USE_FLIGHT_TIME, true);
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_TIME_SERIES, IPreferenceConstantsStatistics.PREF_CHART_TIME_SERIES_NO_CUMULATED);
		p.setValue(IPreferenceConstantsStatistics.PREF_CHART_TIME_SERIES_AGGREGATION, IPreferenceConstantsStatistics.PREF_CHART_TIME_SERIES_AGGREGATION_MONTH);

		p.setValue(IPreferenceConstantsStatistics.PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY, false);
		p.setValue(IPreferenceConstantsStatistics.PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY_SNOOZE, "");
		// The snooze length defaults to 7, while the notification itself starts off.
		p.setValue(IPreferenceConstantsStatistics.PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY_SNOOZE_DAYS, 7);
	}

	/**
	 * Only the two auto-import flags get defaults here; the upload flags and the last-import keys
	 * do not.
	 */
	private void initializeGoogleDrivePreferences(ScopedPreferenceStore p) {
		// Google Drive
		p.setValue(IPreferenceConstantsGoogleDrive.PREF_GOOGLE_DRIVE_AUTO_IMPORT_FLIGHTTIMELOGGER, false);
		p.setValue(IPreferenceConstantsGoogleDrive.PREF_GOOGLE_DRIVE_AUTO_IMPORT_MOBILESKYLOG, false);
	}
	
	private void initializeCryptoPreferences(ScopedPreferenceStore p) {
		// Crypto
		p.setValue(IPreferenceConstantsCrypto.PREF_CRYPTO_KEY_PATH, "key.json");
		p.setValue(IPreferenceConstantsCrypto.PREF_CRYPTO_AUTO_SELECT_KEY_PATH, false);
		// Exports are encrypted by default, while auto-selecting a newly generated key is off.
		p.setValue(IPreferenceConstantsCrypto.PREF_CRYPTO_AUTO_ENCRYPT_EXPORTS, true);
		p.setValue(IPreferenceConstantsCrypto.PREF_CRYPTO_ADDITIONAL_SECRET, "");
	}
}
