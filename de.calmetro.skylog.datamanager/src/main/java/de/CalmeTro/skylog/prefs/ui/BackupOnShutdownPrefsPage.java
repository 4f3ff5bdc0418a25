package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * This is the preferences page to set backup parameter for perform a backup 
 * when the user shuts down the application.
 */
public final class BackupOnShutdownPrefsPage extends FieldEditorPreferencePage {

	/**
	 * Ctor for adding the description to the page and set the attributes.
	 */
	public BackupOnShutdownPrefsPage() {
		// GRID lays out every field editor in one shared grid, so labels and inputs line up in
		// columns.
		super(FieldEditorPreferencePage.GRID);
		
		Nls nls = Nls.instance;
		setDescription(nls.getString("Preferences.backup.OnShutdown")); //$NON-NLS-1$
		
		Preferences prefs = Preferences.getDefault();
		String nodeId = prefs.getNodeId();
		// Every page here opens an instance-scope store on the node id from Preferences, so all
		// pages write into the same node.
		IPreferenceStore pStore = new ScopedPreferenceStore(
			InstanceScope.INSTANCE, nodeId
		);
		setPreferenceStore(pStore);
	}
	
	/**
	 * Adds the controls for backup path, number of save files and activation 
	 * parameters to the page
	 */
	protected void createFieldEditors() {
		
		Nls nls = Nls.instance;
		
		BooleanFieldEditor activationMain = new BooleanFieldEditor(
			"Backup.onShutdown", //$NON-NLS-1$
			nls.getString("Preferences.backup.OnShutdown.activation"), //$NON-NLS-1$
			BooleanFieldEditor.DEFAULT,
			getFieldEditorParent()
		);
		
		DirectoryFieldEditor path = new DirectoryFieldEditor(
			"Backup.onShutdown.Path", //$NON-NLS-1$
			nls.getString("Preferences.backup.OnShutdown.path"), //$NON-NLS-1$
			getFieldEditorParent()
		);		

		// The last argument is the text width in characters: up to 3 digits for the number of
		// backup files kept.
		IntegerFieldEditor keepFiles = new IntegerFieldEditor(
			"Backup.onShutdown.NoOfFiles", //$NON-NLS-1$
			nls.getString("Preferences.backup.OnShutdown.noOfFiles"),
			getFieldEditorParent(),
			3
		);

		// This flag is stored under "NoAutoConfig" on the backup page; the key does not use the
		// Backup prefix.
		BooleanFieldEditor noAutoConfig = new BooleanFieldEditor(
			"NoAutoConfig", //$NON-NLS-1$
			nls.getString("Preferences.backup.NoAutoConfig"),
			BooleanFieldEditor.DEFAULT,
			getFieldEditorParent()
		);

		// Fields appear on the page in the order they are added.
		addField(activationMain);
		addField(path);
		addField(keepFiles);
		addField(noAutoConfig);
	}
}
