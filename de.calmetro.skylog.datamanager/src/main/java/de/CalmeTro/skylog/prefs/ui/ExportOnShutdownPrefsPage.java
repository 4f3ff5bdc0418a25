/*
 * Builds the preference page for exports run at shutdown, with all values read from and saved to
 * the instance-scope preference node named by Preferences. It offers a main switch, two more
 * switches whose keys end in fiSl and fiMv, a target directory and a count of files to keep.
 */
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

public class ExportOnShutdownPrefsPage extends FieldEditorPreferencePage {

	public ExportOnShutdownPrefsPage() {
		super(FieldEditorPreferencePage.GRID);
		
		Nls nls = Nls.instance;
		
		setDescription(nls.getString("Preferences.export.OnShutdown")); //$NON-NLS-1$
		
		Preferences prefs = Preferences.getDefault();
		String nodeId = prefs.getNodeId();
		// A new store is created for each page instance; the field editors load from it when the
		// page builds its controls and write back to it on OK.
		IPreferenceStore pStore = new ScopedPreferenceStore(
			InstanceScope.INSTANCE, nodeId
		);
		setPreferenceStore(pStore);
	}

	@Override
	protected void createFieldEditors() {
		
		Nls nls = Nls.instance;
		
		BooleanFieldEditor activationMain = new BooleanFieldEditor(
			"Export.onShutdown", //$NON-NLS-1$
			nls.getString("Preferences.export.OnShutdown.activationMain"), //$NON-NLS-1$
			BooleanFieldEditor.DEFAULT,
			getFieldEditorParent()
		);
		BooleanFieldEditor activationFiSl = new BooleanFieldEditor(
			"Export.onShutdown.fiSl", //$NON-NLS-1$
			nls.getString("Preferences.export.OnShutdown.activationFiSl"), //$NON-NLS-1$
			BooleanFieldEditor.DEFAULT,
			getFieldEditorParent()
		);
		BooleanFieldEditor activationFiMv = new BooleanFieldEditor(
			"Export.onShutdown.fiMv", //$NON-NLS-1$
			nls.getString("Preferences.export.OnShutdown.activationFiMv"), //$NON-NLS-1$
			BooleanFieldEditor.DEFAULT,
			getFieldEditorParent()
		);
		
		DirectoryFieldEditor path = new DirectoryFieldEditor(
			"Export.onShutdown.Path", //$NON-NLS-1$
			nls.getString("Preferences.export.OnShutdown.path"), //$NON-NLS-1$
			getFieldEditorParent()
		);		

		// A text limit of 3 allows counts up to 999. IntegerFieldEditor also rejects non-numeric
		// text and marks the page invalid until the entry is fixed.
		IntegerFieldEditor keepFiles = new IntegerFieldEditor(
			"Export.onShutdown.NoOfFiles", //$NON-NLS-1$
			nls.getString("Preferences.export.OnShutdown.noOfFiles"),
			getFieldEditorParent(),
			3
		);
		
		// Registration order sets the order in which fields are loaded, validated and stored.
		addField(activationMain);
		addField(activationFiSl);
		addField(activationFiMv);
		addField(path);
		addField(keepFiles);
	}
}
