package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public final class DatabaseCredentialsPrefsPage extends FieldEditorPreferencePage {

	/**
	 * Ctor for adding the description to the page and set the attributes.
	 */
	public DatabaseCredentialsPrefsPage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription(Nls.instance.getString("Preferences.database.credentials")); //$NON-NLS-1$
		
		Preferences prefs = Preferences.getDefault();
		String nodeId = prefs.getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(
			InstanceScope.INSTANCE, nodeId
		);
		setPreferenceStore(pStore);
	}
	
	/**
	 * Adds the controls for saving the database user and password 
	 * to the page
	 */
	protected void createFieldEditors() {
		
		// The user and password fields are stored whatever state this checkbox is in; the page
		// does not disable them.
		BooleanFieldEditor activationMain = new BooleanFieldEditor(
			"database.save.user.passwd",
			Nls.instance.getString("Preferences.database.saveUserPassword"),
			BooleanFieldEditor.DEFAULT,
			getFieldEditorParent()
		);
		
		StringFieldEditor user = new StringFieldEditor(
			"database.user",
			Nls.instance.getString("Preferences.database.user"),
			20,
			getFieldEditorParent()
		);		

		// The password is saved as a plain string in the instance preferences; its field is
		// masked.
		StringFieldEditor passwd = new StringFieldEditor(
			"database.passwd",
			Nls.instance.getString("Preferences.database.password"),
			20,
			getFieldEditorParent()
		);		
		passwd.getTextControl(getFieldEditorParent()).setEchoChar('*');
		addField(activationMain);
		addField(user);
		addField(passwd);
	}
}
