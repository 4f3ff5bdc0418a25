/*
 * Builds a grid-layout preference page with a single checkbox, stored in the instance-scope node
 * from Preferences.getDefault().getNodeId(). The checkbox controls limiting the airfield selection
 * in the sun times view. The page implements INeedDataManagerService, so it can be handed the
 * service like the list-based limit pages. Its one field editor is created and registered in
 * createFieldEditors.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 *
 * Limit airfield selection: settings for the sun times view
 *
 */
public class LimitAirfieldsSelectionPrefsPage extends FieldEditorPreferencePage
	implements INeedDataManagerService
{
	protected IDataManagerService		dms;

	public LimitAirfieldsSelectionPrefsPage()
	{
		super(GRID);

		setDescription(Nls.instance.getString("Preferences.page.limitSelection.airfields")); //$NON-NLS-1$

		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
		setPreferenceStore(pStore);
	}

	@Override
	public void setService(IDataManagerService dms)
	{
		this.dms = dms;
	}

	@Override
	protected void createFieldEditors()
	{
		// The value is stored as a boolean under this key. Because addField registers the editor,
		// it is loaded when the page opens and written when the page is confirmed.
		BooleanFieldEditor limit = new BooleanFieldEditor("limit.selection.airfields.SunTimesView.icao",  //$NON-NLS-1$
				Nls.instance.getString("Preferences.page.limitSelection.airfields.sunTimesView"), 
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());
		this.addField(limit);
	}//end createFieldEditors()

}//end class
