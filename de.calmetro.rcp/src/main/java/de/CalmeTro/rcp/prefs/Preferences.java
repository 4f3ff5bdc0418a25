package de.CalmeTro.rcp.prefs;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preference management + read access for all the preferences, Derive this and add get/put for
 * your data.
 *
 * This class is intended as parent for application Preferences. The preferences are kept in
 * the InstanceScope.
 */
abstract public class Preferences {

    protected Preferences() {
    }

    /**
     * Retrieve prefs node id
     *
     * @return the pref node id
     */
    protected abstract String getNodeId();

    /**
     * Save Preferences in the store
     *
     * @throws BackingStoreException in case the operation fails
     */
    public void flush() throws BackingStoreException {
        // Flushes the instance-scope node directly; values put only into the store are written by
        // its save, not here.
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(getNodeId());
        prefs.flush();
    }


    /**
     * Store for the instance-scope preferences, created on first use
     */
    protected ScopedPreferenceStore prefsStore;

    /**
     * Retrieve instance-scope preference store
     *
     * @return the node we're currently using (in this case: InstanceScope). If you want to use
     * DefaultScope instead, use {@link #getDefaultPrefs()}
     */
    public ScopedPreferenceStore getPrefs() {
        // Lazily created once per instance and reused, so later calls share the same store and its
        // cached values; not synchronized.
        if (prefsStore == null)
            prefsStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, getNodeId());
        return prefsStore;
    }


    /**
     * Retrieve default-scope preference store
     *
     * @return a new store based on the DefaultScope. See {@link #getPrefs()} for the
     * instance-scope store.
     */
    public ScopedPreferenceStore getDefaultPrefs() {
        // Each call builds a fresh store, so defaults set on one returned store are not seen
        // through another call's store.
        return new ScopedPreferenceStore(DefaultScope.INSTANCE, getNodeId());
    }

    /**
     * Abbreviation for {@link #getPrefs()}.getBoolean(prefKey)
     *
     * @param prefKey the prefKey to get Preferences from
     * @return the found boolean Preference. False in case no store is available
     */
    public boolean getBooleanPreference(String prefKey) {
        ScopedPreferenceStore s = getPrefs();
        // getPrefs never returns null, so in practice the fallback values below are not reached.
        if (s != null)
            return s.getBoolean(prefKey);
        return false;
    }

    /**
     * Abbreviation for {@link #getPrefs()}.getString(prefKey)
     *
     * @param prefKey the prefKey to get Preferences from
     * @return the found string Preference. Empty String in case no store is available
     */
    public String getStringPreference(String prefKey) {
        ScopedPreferenceStore s = getPrefs();
        // An unset key yields the store's default for that key, normally "" for strings, not the
        // fallback here.
        return s != null ? s.getString(prefKey) : "";
    }

    /**
     * Abbreviation for {@link #getPrefs()}.getInt(prefKey)
     *
     * @param prefKey the prefKey to get Preferences from
     * @return the found int Preference. Integer.MIN_VALUE in case no store is available
     */
    public int getIntPreference(String prefKey) {
        ScopedPreferenceStore s = getPrefs();
        // Integer.MIN_VALUE marks the no-store case; an unset key still yields the store default,
        // usually 0.
        return s != null ? s.getInt(prefKey) : Integer.MIN_VALUE;
    }

    /**
     * Abbreviation for {@link #getPrefs()}.getFloat(prefKey)
     *
     * @param prefKey the prefKey to get Preferences from
     * @return the found float Preference. 0.0 in case no store is available
     */
    public float getFloatPreference(String prefKey) {
        ScopedPreferenceStore s = getPrefs();
        return s != null ? s.getFloat(prefKey) : 0.0f;
    }

    public void putStringPreference(String prefKey, String value) {
        ScopedPreferenceStore s = getPrefs();
        if (s != null) {
            // Each put saves immediately, so writing many keys costs one save per key.
            s.putValue(prefKey, value);
            try {
                s.save();
            } catch (IOException e) {
                // A failed save is only printed; the value stays in the store in memory and the
                // caller is not told.
                e.printStackTrace();
            }
        }
    }
}
