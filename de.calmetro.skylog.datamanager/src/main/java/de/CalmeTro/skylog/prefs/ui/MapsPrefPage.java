/*
 * Builds a grid-layout preference page with a single combo for picking a map tile server, stored
 * as text under Stats.Map.TileServer. The combo's choices are built from the tile server lists of
 * the nebula geomap library, with OSM servers first and Google servers after them. The store is
 * the instance-scope node from Preferences.getDefault().getNodeId().
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.nebula.widgets.geomap.GoogleTileServer;
import org.eclipse.nebula.widgets.geomap.OsmTileServer;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 *
 * Map settings: settings for maps
 *
 */
public class MapsPrefPage extends FieldEditorPreferencePage
{


	public MapsPrefPage()
	{
		super(GRID);

		setDescription(Nls.instance.getString("Preferences.stats.Maps")); //$NON-NLS-1$

		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
		setPreferenceStore(pStore);
	}


	@Override
	protected void createFieldEditors()
	{
		int noServersOsm = OsmTileServer.TILESERVERS.length;
		int noServersGoogle = GoogleTileServer.TILESERVERS.length;
		
		// Each row is a label and value pair for ComboFieldEditor, sized for both lists together.
		// For example, with 3 OSM and 2 Google servers there are 5 rows.
		String[][] tileservervalues = new String[noServersGoogle+noServersOsm][2];

		// OSM servers first, Google servers after them
		for (int i=0; i < noServersOsm; i++)
		{
			// The URL is both the label and the stored value, so the preference holds the server
			// URL itself.
			tileservervalues[i][0] = OsmTileServer.TILESERVERS[i].getURL();
			tileservervalues[i][1] = OsmTileServer.TILESERVERS[i].getURL();
		}
		for (int i=0; i < noServersGoogle; i++)
		{
			// Google rows are offset by the OSM count, so with 3 OSM servers Google index 0 lands
			// in row 3 and nothing is overwritten.
			tileservervalues[noServersOsm+i][0] = GoogleTileServer.TILESERVERS[i].getURL();
			tileservervalues[noServersOsm+i][1] = GoogleTileServer.TILESERVERS[i].getURL();  
		}

		// The stored value must match one of the URLs for the combo to preselect it.
		ComboFieldEditor tileserver = new ComboFieldEditor("Stats.Map.TileServer",  
				Nls.instance.getString("Preferences.stats.Maps.tileServer"), 
				tileservervalues, 
				this.getFieldEditorParent());

		this.addField(tileserver);

	}//end createFieldEditors()

}//end class
