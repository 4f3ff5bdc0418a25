/*
 * Keys for exports run at shutdown: a main switch, two FI switches, a target path and a file
 * count; the initializer sets the switches false and the count to 1.
 */
package de.CalmeTro.skylog.prefs;

public interface IPreferenceConstantsExport {
	/**
	 * Export specific Preferences
	 */
	public static final String PREF_EXPORT_ON_SHUTDOWN="Export.onShutdown";
	public static final String PREF_EXPORT_FI_SL_ON_SHUTDOWN="Export.onShutdown.fiSl";
	public static final String PREF_EXPORT_FI_MV_ON_SHUTDOWN="Export.onShutdown.fiMv";
	public static final String PREF_EXPORT_ON_SHUTDOWN_PATH="Export.onShutdown.Path";

	public static final String PREF_NO_OF_EXPORT_ON_SHUTDOWN_FILES="Export.onShutdown.NoOfFiles";


}
