/*
 * Gathers the preference keys in one type. Extending the eight topic interfaces puts all of their
 * constants in scope through IPreferenceConstants. It also adds its own keys for selection limits,
 * the departure warning, the UI theme and flight filtering by date.
 */
package de.CalmeTro.skylog.prefs;

public interface IPreferenceConstants extends IPreferenceConstantsUi, 
	IPreferenceConstantsDatamanager, IPreferenceConstantsExport, 
	IPreferenceConstantsOpenOffice, IPreferenceConstantsFi,
	IPreferenceConstantsStatistics,
	IPreferenceConstantsGoogleDrive,
	IPreferenceConstantsCrypto {	
	
	// Listing and selection preferences
	
	public static final String PREF_LIMIT_SELECTION = "limit.selection";
	
	public static final String PREF_LIMIT_SELECTION_PERSONS = "limit.selection.persons";
	
	public static final String PREF_LIMIT_SELECTION_AIRCRAFT = "limit.selection.aircraft";
	
	public static final String PREF_LIMIT_SELECTION_FI_BY_DEFAULT_DUTY = "limit.selection.fi.defaultDuty";
	
	//Ui Specific Preferences
	public static final String PREF_WARN_IF_LAST_DEST_NOT_NEW_DEP = "warn.destinationNotDeparture";

	
	public static final String PREF_UI_THEME = "ui.theme";
	
	/**
	 * Generic Preference: Filter Flights by date
	 */
	public static final String PREF_FILTER_RECENT_TIME = "filter.recent.time";
	
	
	/**
	 * PreferenceInitializer sets this key to true by default and PREF_FILTER_RECENT_TIME to 365.
	 */
	public static final String PREF_FILTER_PRESELECT_FROM_PREFS = "limit.preselect.from.prefs";
}
