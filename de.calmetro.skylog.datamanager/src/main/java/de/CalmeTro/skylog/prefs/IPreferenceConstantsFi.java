package de.CalmeTro.skylog.prefs;

/**
 * The value is a number of days, defaulted to 365.
 */
public interface IPreferenceConstantsFi {
	/**
	 * The amount of days MSA violation are displayed in privilege view
	 */
	public static final String PREF_FI_MSAVIOLATION_OLD = "FI.MSAViolation.old";
}
