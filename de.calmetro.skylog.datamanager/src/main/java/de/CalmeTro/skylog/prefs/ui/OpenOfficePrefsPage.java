/*
 * Preferences page with two folder pickers whose chosen paths are saved as strings under
 * OpenOffice.Path and OpenOffice.Document.Path in the instance-scope node named by Preferences.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class OpenOfficePrefsPage extends FieldEditorPreferencePage {
    public OpenOfficePrefsPage() {
        super(GRID);
        setDescription(Nls.instance.getString("Preferences.OpenOffice.integration")); //$NON-NLS-1$
        String nodeId = Preferences.getDefault().getNodeId();

        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
        setPreferenceStore(pStore);
    }

    @Override
    protected void createFieldEditors() {
        // DirectoryFieldEditor adds a Browse button that opens a folder chooser and fills the text
        // field with the selected path.
        DirectoryFieldEditor path = new DirectoryFieldEditor("OpenOffice.Path",
                Nls.instance.getString("Preferences.OpenOffice.path"), getFieldEditorParent());
        DirectoryFieldEditor docPath = new DirectoryFieldEditor("OpenOffice.Document.Path",
                Nls.instance.getString("Preferences.OpenOffice.document.path"), getFieldEditorParent());

        // Registering both editors lets the page load and save them together. An editor left out
        // of addField would still show but would never persist.
        addField(path);
        addField(docPath);
    }
}
