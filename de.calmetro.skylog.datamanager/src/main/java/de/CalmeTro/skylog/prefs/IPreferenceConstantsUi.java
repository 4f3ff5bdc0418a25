/*
 * Preference keys for the user interface: flight entry, aircraft, medical, flight-instructor
 * renewal, time-limit views, deadline warnings, night rules, file imports, and view sorting and
 * search. Some constants are not keys but values stored under another key, such as the three time
 * policies and the two search modes. PreferenceInitializer writes the defaults for many of these
 * keys.
 */
package de.CalmeTro.skylog.prefs;

public interface IPreferenceConstantsUi {
	//Preferences concerning persons
	public static final String PREF_DESTINATION_HOME_BASE = "pilot.destinationHomeBase";
	// Flight specific Preferences
	
	public static final String PREF_ALWAYS_ENTER_BLOCK_TIMES = "flight.alwaysEnterBlockTimes";
	
	public static final String PREF_NEW_FLIGHT_USES_AC_SELECTION = "flight.useAcSelection";
	
	/**
	 * Its value is a CheckNvfrOptions constant name, NONE by default, which
	 * Preferences.getCheckNvfrOptionsPreference reads back with valueOf.
	 */
	public static final String PREF_NEW_FLIGHT_CHECK_NVFR = "flight.checkNvfr";
	
	public static final String PREF_SIMILAR_FLIGHT_USES_SPECIAL_TIMES = "flight.similarUseSpecialTimes";
	
	public static final String PREF_ICAO_AIRFIELDS_ONLY = "flight.IcaoAirfieldsOnly";
	
	public static final String PREF_CHECK_IF_NEW_FLIGHT_LOG_IS_NEEDED = "flight.checkIfNewLogIsNeeded";

	// Aircraft specific Preferences

	public static final String PREF_AC_REGISTRATION_PREFIX = "aircraft.registrationPrefix";
	
	// Medical specific Preferences
	
	
	public static final String PREF_MEDICAL_REPEATED_PERMIT_DAYS = "medical.repeatedPermitDays";
	
	
	// FIA Renewal specific Preferences
	
	public static final String PREF_FIA_LONG_RENEWAL_PERIOD_DAYS="fia.renewal.longPeriodDays";
	
	/**
	 * The short period defaults to 365 days, against 1096 days for the long one; the two hour keys
	 * below default to 15 and 50.
	 */
	public static final String PREF_FIA_SHORT_RENEWAL_PERIOD_DAYS="fia.renewal.shortPeriodDays";

	public static final String PREF_FIA_HOURS_LONG_RENEWAL_PERIOD="fia.renewal.longPeriodFlightHours";
	
	public static final String PREF_FIA_HOURS_SHORT_RENEWAL_PERIOD="fia.renewal.shortPeriodFlightHours";

	/**
	 * The two needed-task counts default to 0, and the short-period flag defaults to false.
	 */
	public static final String PREF_FIA_NEEDED_FLIGHT_TASKS_ISSUED = "fia.renewal.neededFlightTasksIssued";
	
	public static final String PREF_FIA_NEEDED_FLIGHT_TASKS_HOURS_ISSUED = "fia.renewal.neededFlightTasksHrsIssued";
	
	public static final String PREF_FIA_NEEDED_FLIGHT_TASKS_ISSUED_WRT_SHORT_PERIOD = "fia.renewal.neededFlightTasksIssuedWrtShortPeriod";
	
	public static final String PREF_FIA_NEED_EXAM_FOR_RENEWAL="fia.renewal.needExam";
	
	// TimeLimits View specific Preferences
	
	public static final String PREF_TIMELIMITSVIEW_UPDATES_FOR_PERSONS = "timeLimitsView.updateForPersons";
	
	public static final String PREF_TIMELIMITSVIEW_GANTT_SHOW_LABELS = "timeLimitsView.ganttShowLabels";
	
	public static final String PREF_TIMELIMITSVIEW_SHOW_ACRO = "timeLimitsView.showAcro";
	
	// deadline specific Preference constants
	
	public static final String PREF_DEADLINES_WARN = "deadlines.warn";
	/**
	 * These per-authority flags get no default from the initializer, unlike PREF_DEADLINES_WARN
	 * (false) and PREF_DEADLINES_WARN_TIME (50).
	 */
	public static final String PREF_DEADLINES_WARN_EASA = "deadlines.warn.easa";
	public static final String PREF_DEADLINES_WARN_FAA = "deadlines.warn.faa";
	public static final String PREF_DEADLINES_WARN_OTHER = "deadlines.warn.other";
	public static final String PREF_DEADLINES_WARN_TIME = "deadlines.warn.time";

	// Airfield list specific Preference Constants
	
	public static final String PREF_LIMIT_SELECTION_ICAO_AIRFIELDS_SUNTIMES_VIEW
		= "limit.selection.airfields.SunTimesView.icao";
	
	/**
	 * Night specific preferences
	 */
	public static final String PREF_NIGHT_USE_TWILIGHT = "night.useTwilight";
	/**
	 * The defaults are twilight off, 30 minutes from the sun, and the night filter set to let null
	 * values pass (true).
	 */
	public static final String PREF_NIGHT_MINUTES_FROM_SUN = "night.minutesFromSun";
	public static final String PREF_NIGHT_FLIGHT_FILTER_PASS_NULL = "night.filterLetNullPass";
	
	/**
	 * import specific preferences
	 */
	
	public static final String PREF_FLIGHT_TIME_LOGGER_TRANSFER_DIR = "FlightTimeLogger.transferDir";
	
	/**
	 * Holds a Java regular expression; the default matches names such as
	 * flightdata11-22-3333-44-55.txt.
	 */
	public static final String PREF_FLIGHT_TIME_LOGGER_FILENAME_REGEXP = "FlightTimeLogger.filenameRegExp";
	
	public static final String PREF_MOBILE_SKYLOG_TRANSFER_DIR = "MobileSkylog.transferDir";
	
	public static final String PREF_MOBILE_SKYLOG_FILENAME_REGEXP = "MobileSkylog.filenameRegExp";
	
	/**
	 * Each key holds a name from Duty.getName(), with defaults PIC, FI and SPIC.
	 * Preferences.getDutyPreference reads the name back with Duty.fromName and gives OTHER when
	 * the store or the string is null.
	 */
	public static final String PREF_FLIGHT_TIME_LOGGER_DEFAULT_DUTY = "FlightTimeLogger.defaultDuty";
	public static final String PREF_FLIGHT_TIME_LOGGER_DEFAULT_DUTY_WITH_STUDENT = "FlightTimeLogger.defaultDutyWithStudent";
	public static final String PREF_FLIGHT_TIME_LOGGER_DEFAULT_STUDENT_DUTY = "FlightTimeLogger.defaultStudentDuty";
	
	public static final String PREF_FLIGHTS_AS_LESSON_REMARK_SEPARATORS = "flightsAsLesson.separator";
	
	/**
	 * Holds one of the three policy values below; the default is mixed.
	 */
	public static final String PREF_FLIGHT_TIME_LOGGER_TIME_POLICY = "FlightTimeLogger.timePolicy";

	public static final String PREF_FLIGHT_TIME_LOGGER_TIME_POLICY_TRUNC = "trunc";
	public static final String PREF_FLIGHT_TIME_LOGGER_TIME_POLICY_ROUND = "round";
	public static final String PREF_FLIGHT_TIME_LOGGER_TIME_POLICY_MIXED = "mixed";
	
	
	public static final String PREF_FLIGHT_TIME_LOGGER_GUESS_TAG_DEP = "FlightTimeLogger.guessTagDep";
	
	/** 
	 * View specific preferences
	 */
	public static final String PREF_VIEWS_SORT_DEFAULT = "Views.sort.default";
	/**
	 * Both sort keys default to true.
	 */
	public static final String PREF_VIEWS_SORT_DEFAULT_RECENT_FIRST = "Views.sort.defaultRecentFirst";
	
	public static final String PREFS_PRESELECTED_PRESHUTDOWNACTIONS = "preshutdown.actions.preselection";
	
	/**
	 * Holds one of the two search-mode values below; the default is prefixOrSuffix.
	 */
	public static final String PREF_VIEWS_SEARCH = "Views.search";
	public static final String PREF_VIEWS_SEARCH_PREFIXSUFFIX = "Views.search.prefixOrSuffix";
	public static final String PREF_VIEWS_SEARCH_CONTAINING = "Views.search.containing";
}
