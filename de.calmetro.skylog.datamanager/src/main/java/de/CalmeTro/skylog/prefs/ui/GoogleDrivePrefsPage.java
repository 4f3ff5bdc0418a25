/*
 * Builds a grid-layout preference page for the Google Drive settings. The constructor binds the
 * page to the instance-scope preference node named by Preferences.getDefault().getNodeId(). JFace
 * later calls createFieldEditors, which builds one editor per key on the shared field-editor
 * parent and registers each with addField. Once registered, the page loads, stores and restores
 * defaults for all of them together. Each editor reads and writes its own key in that node, so
 * code elsewhere sees a change only after the page stores its values.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Just the settings for google drive
 *
 */
public final class GoogleDrivePrefsPage extends FieldEditorPreferencePage
{
	public GoogleDrivePrefsPage()
	{
		super(GRID);

		setDescription(Nls.instance.getString("Preferences.cloud.googledrive"));

		// The store is set in the constructor, before createFieldEditors runs, so every editor
		// added later reads and writes this node rather than the page's default store.
		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
		setPreferenceStore(pStore);
	}
	
	@Override
	protected void createFieldEditors()
	{
		// The 20 sets the text widget's width in characters, not a length limit, so a longer token
		// still fits and is stored whole.
		StringFieldEditor pre = new StringFieldEditor("GoogleDrive.RefreshToken", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.refreshToken"), 20, this.getFieldEditorParent()); //$NON-NLS-1$

		// BooleanFieldEditor.DEFAULT places the checkbox with its label, and each checkbox stores
		// true or false under its own key.
		BooleanFieldEditor insertMain = new BooleanFieldEditor("GoogleDrive.Upload.logs", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.OnShutdown.activationMain"),
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());
		
		BooleanFieldEditor insertLessons = new BooleanFieldEditor("GoogleDrive.Upload.lessons", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.OnShutdown.activationLessons"),
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());

		BooleanFieldEditor insertMsav = new BooleanFieldEditor("GoogleDrive.Upload.msav", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.OnShutdown.activationMsav"),
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());

		// This is stored like the three upload flags above, as a separate boolean that is
		// independent of them.
		BooleanFieldEditor confirm = new BooleanFieldEditor("GoogleDrive.Upload.needsConfirm", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.upload.needsConfirm"),
				BooleanFieldEditor.DEFAULT,  this.getFieldEditorParent());
				
		// Without a width argument, JFace's IntegerFieldEditor accepts only whole numbers from 0
		// to Integer.MAX_VALUE, so a negative count or non-numeric text marks the page invalid and
		// blocks OK.
		IntegerFieldEditor keepFiles = new IntegerFieldEditor("GoogleDrive.NoOfFiles", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.keepFiles"), this.getFieldEditorParent()); //$NON-NLS-1$

		BooleanFieldEditor autoImportFtl = new BooleanFieldEditor("GoogleDrive.automImportFrom.flighttimelogger", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.autoImport.flighttimelogger"),
				BooleanFieldEditor.DEFAULT,  this.getFieldEditorParent());
		// This is paired with the auto-import flag above. It is a free-text field, so whatever id
		// is stored under this key can be viewed and overwritten by hand.
		StringFieldEditor lastFtlImportId = new StringFieldEditor("GoogleDrive.lastImportFrom.flighttimelogger", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.autoImport.flighttimelogger.last"), 20, this.getFieldEditorParent()); //$NON-NLS-1$

		BooleanFieldEditor autoImportMs = new BooleanFieldEditor("GoogleDrive.automImportFrom.mobileskylog", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.autoImport.mobileskylog"),
				BooleanFieldEditor.DEFAULT,  this.getFieldEditorParent());
		StringFieldEditor lastMsImportId = new StringFieldEditor("GoogleDrive.lastImportFrom.mobileskylog", //$NON-NLS-1$
				Nls.instance.getString("Preferences.cloud.googledrive.autoImport.mobileskylog.last"), 20, this.getFieldEditorParent()); //$NON-NLS-1$

		
		// The order of the addField calls fixes the row order in the grid and the order in which
		// the editors load and store.
		this.addField(pre);
		this.addField(insertMain);
		this.addField(insertLessons);
		this.addField(insertMsav);
		this.addField(confirm);
		this.addField(keepFiles);
		this.addField(autoImportFtl);
		this.addField(lastFtlImportId);
		this.addField(autoImportMs);
		this.addField(lastMsImportId);
	}//end createFieldEditors()

}//end class
