/*
 * Builds a grid-layout preference page with one integer field, FI.MSAViolation.old. Its value is
 * stored in the instance-scope node from Preferences.getDefault().getNodeId(), and the field is
 * registered in createFieldEditors.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class MinimumSafeAltitudeViolationPrefsPage extends FieldEditorPreferencePage
{
	public MinimumSafeAltitudeViolationPrefsPage()
	{
		super( FieldEditorPreferencePage.GRID);

		this.setDescription( Nls.instance.getString("Preferences.page.MsaViolation")); //$NON-NLS-1$

		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore( InstanceScope.INSTANCE, nodeId);
		this.setPreferenceStore( pStore);
	}


	@Override
	protected void createFieldEditors()
	{
		// The text limit of 3 caps entry at 999, and JFace's default range rejects negative
		// values.
		IntegerFieldEditor old = new IntegerFieldEditor("FI.MSAViolation.old",  //$NON-NLS-1$
				Nls.instance.getString("Preferences.page.MsaViolation.old"), this.getFieldEditorParent(), 3); //$NON-NLS-1$
		this.addField( old);
	}

}//end class
