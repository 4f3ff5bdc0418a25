/*
 * Stores and reads the Google Drive OAuth refresh token as a preference, which lets the cloud code
 * persist it through ITokenPersistence.
 */
package de.CalmeTro.skylog.prefs;

import de.CalmeTro.skylog.cloud.googledrive.ITokenPersistence;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

public final class GoogleDriveTokenManager implements ITokenPersistence {
	@Override
	public void saveRefreshToken(String token) {
		final String nodeId = Preferences.getDefault().getNodeId();
		// Writes go through a new instance-scope store opened on the node id of Preferences.
		final IPreferenceStore prefs =new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
	    prefs.setValue(IPreferenceConstantsGoogleDrive.PREF_GOOGLE_DRIVE_REFRESH_TOKEN, token);
	    try {
			// A flush failure is only printed, so the caller is not told that the token may not
			// have been persisted.
			Preferences.getDefault().flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String loadRefreshToken() {
		return Preferences.getDefault().getStringPreference(IPreferenceConstantsGoogleDrive.PREF_GOOGLE_DRIVE_REFRESH_TOKEN);
	}
}
