/*
 * Builds a grid-layout preference page for the Mobile Skylog transfer settings, stored in the
 * instance-scope node from Preferences.getDefault().getNodeId(). createFieldEditors adds a
 * directory chooser for the transfer folder and a RegExpFieldEditor for the file name pattern. The
 * page loads and stores both together.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 *
 * Settings for "Mobile Skylog" transfer settings
 *
 */
public class MobileSkylogPreferencePage extends FieldEditorPreferencePage
{

	public MobileSkylogPreferencePage()
	{
		super(GRID);

		setDescription(Nls.instance.getString("Preferences.page.MobileSkylog")); //$NON-NLS-1$

		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
		setPreferenceStore(pStore);
	}


	@Override
	protected void createFieldEditors()
	{
		// The directory path is stored as text under MobileSkylog.transferDir and can be entered
		// by hand or picked through a browse dialog.
		DirectoryFieldEditor transferDir = new DirectoryFieldEditor("MobileSkylog.transferDir",  
				Nls.instance.getString("Preferences.page.MobileSkylog.pathTransferDir"), this.getFieldEditorParent()); 
		
		// The third argument is a localized error text passed to the editor, and 40 is the field
		// width. The pattern is stored under MobileSkylog.filenameRegExp.
		RegExpFieldEditor regexp = new RegExpFieldEditor("MobileSkylog.filenameRegExp", 
				Nls.instance.getString("Preferences.page.MobileSkylog.filenameRegExp"), 
				Nls.instance.getString("Error.MobileSkylog.RegExp"), 40, this.getFieldEditorParent());
		
		
		this.addField(transferDir);
		this.addField(regexp);
	}//end createFieldEditors()

}//end class
