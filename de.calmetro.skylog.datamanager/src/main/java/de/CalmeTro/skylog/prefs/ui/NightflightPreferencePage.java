/*
 * Preferences page for night-flight calculation with a twilight on/off option, a minutes offset
 * and an on/off option for the filter's null handling. All three are stored in the instance-scope
 * node named by Preferences.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NightflightPreferencePage extends FieldEditorPreferencePage {
    public NightflightPreferencePage() {
        super(GRID);
        setDescription(Nls.instance.getString("Preferences.page.nightflights")); //$NON-NLS-1$
        String nodeId = Preferences.getDefault().getNodeId();

        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
        setPreferenceStore(pStore);
    }

    @Override
    protected void createFieldEditors() {
        BooleanFieldEditor useTwilight = new BooleanFieldEditor("night.useTwilight",
                Nls.instance.getString("Preferences.page.nightflights.useTwilight"), SWT.NORMAL,
                getFieldEditorParent());
        // The text is limited to three characters, and IntegerFieldEditor accepts only
        // non-negative whole numbers by default, so the accepted range is 0 to 999 minutes. 1000
        // cannot be typed, and -5 marks the page invalid.
        IntegerFieldEditor sunMinutes = new IntegerFieldEditor("night.minutesFromSun",
                Nls.instance.getString("Preferences.page.nightflights.sunMinutes"), getFieldEditorParent(), 3);
        BooleanFieldEditor nullPass = new BooleanFieldEditor("night.filterLetNullPass",
                Nls.instance.getString("Preferences.page.nightflights.filterLetNullPass"), SWT.NORMAL,
                getFieldEditorParent());

        // Only editors passed to addField are loaded from the store when the page opens and saved
        // to it when OK is pressed.
        addField(useTwilight);
        addField(sunMinutes);
        addField(nullPass);
    }
}
