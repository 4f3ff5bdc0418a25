/*
 * Keys for an OpenOffice path and a document path; the initializer sets neither.
 */
package de.CalmeTro.skylog.prefs;

public interface IPreferenceConstantsOpenOffice {
	

	/**
	 * OpenOffice specific Preferences
	 */
	public static final String PREF_OPEN_OFFICE_PATH = "OpenOffice.Path";

	public static final String PREF_OPEN_OFFICE_DOCUMENT_PATH = "OpenOffice.Document.Path";
}
