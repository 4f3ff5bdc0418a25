/*
 * Builds a grid-layout preference page with one text field for the registration prefix of new
 * aircraft. The value is stored in the instance-scope node from
 * Preferences.getDefault().getNodeId().
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NewAircraftPrefsPage extends FieldEditorPreferencePage
{


	public NewAircraftPrefsPage()
	{
		super(GRID);

		setDescription(Nls.instance.getString("Preferences.page.newAircraft")); //$NON-NLS-1$

		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
		setPreferenceStore(pStore);
	}


	@Override
	protected void createFieldEditors()
	{
		// The 7 is the widget width in characters, not a length limit, so a longer prefix is still
		// accepted and stored.
		StringFieldEditor pre = new StringFieldEditor("aircraft.registrationPrefix",  //$NON-NLS-1$
				Nls.instance.getString("Preferences.page.newAircraft.registrationPrefix"), 7, this.getFieldEditorParent()); 

		this.addField(pre);
	}//end createFieldEditors()

}//end class
