package de.CalmeTro.skylog.prefs;

import de.CalmeTro.fly.Duty;

import org.eclipse.nebula.widgets.geomap.GoogleTileServer;
import org.eclipse.nebula.widgets.geomap.OsmTileServer;
import org.eclipse.nebula.widgets.geomap.TileServer;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Application preferences bound to the NODE id.
 */
public class Preferences extends de.CalmeTro.rcp.prefs.Preferences {
	public static final String NODE = "de.calmetro.skylog.datamanager";
	
	private static final Preferences DEFAULT = new Preferences();

	// under normal conditions testing should be false
	protected static boolean testing = false;
	
	/**
	 * Set testing to <code>true</code> to make {@link #getDefault()}
	 * return <code>null</code>.
	 */
	public static void initializeForTesting(final boolean test) {
		// Affects every later getDefault call across the whole JVM.
		Preferences.testing = test;
	}

	
	/**
	 * Returns null while testing is on, so callers must allow for it.
	 */
	public static Preferences getDefault() {
		if(Preferences.testing) {
			return null;
		}
		return Preferences.DEFAULT;
	}

	protected Preferences() {
		super();
	}
	
	public String getNodeId() {
		return Preferences.NODE;
	}
	
	/**
	 * Falls back to OTHER when no store is present or no name is stored.
	 */
	public Duty getDutyPreference(String prefKey) {
		final ScopedPreferenceStore s = getPrefs();
		if (s == null) {
			return Duty.OTHER;
		}
		String name = s.getString(prefKey);
		// Returns whatever Duty.fromName gives for the stored name.
		return (name == null ? Duty.OTHER : Duty.fromName(name));
	}
	
	/**
	 * Returns NONE without a store; otherwise the stored text must exactly equal a constant name,
	 * as valueOf throws on an empty or unknown string.
	 */
	public CheckNvfrOptions getCheckNvfrOptionsPreference(String prefKey) {
		final ScopedPreferenceStore s = getPrefs();
		if (s == null) {
			return CheckNvfrOptions.NONE;
		} 
		String p = s.getString(prefKey);
		return CheckNvfrOptions.valueOf(p);
	}
	
	/**
	 * Looks for an exact URL match among the OSM servers first, then the Google servers.
	 */
	public TileServer getTileServerPreference() {
		final String uri = getStringPreference(IPreferenceConstantsStatistics.PREF_MAP_TILE_SERVER);
		final int noServersOsm = OsmTileServer.TILESERVERS.length;
		final int noServersGoogle = GoogleTileServer.TILESERVERS.length;
		
		// Try to figure out the tile server from available Tile Services.
		for (int i = 0; i < noServersOsm; i++) {
			if (OsmTileServer.TILESERVERS[i].getURL().equals(uri)) {
				return OsmTileServer.TILESERVERS[i];
			}
		}
		
		// Try to figure out the tile server from available Tile Services.
		for (int i = 0; i < noServersGoogle; i++) {
			if (GoogleTileServer.TILESERVERS[i].getURL().equals(uri)) {
				return GoogleTileServer.TILESERVERS[i];
			}
		}
		
		// Callers get null when the URL matches no known server.
		return null; // No TileServer found
	}
}
