/*
 * Lets the user set the defaults applied when a new flight is entered: six on/off options, a
 * three-way radio choice for the night-VFR check, and one more on/off option. The constructor
 * points the page at an instance-scope store for the node id from Preferences, so every editor
 * reads and writes its key under that node. createFieldEditors builds each editor on the shared
 * grid parent, then registers it with addField so the page loads, stores and resets it.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.CheckNvfrOptions;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NewFlightPrefsPage extends FieldEditorPreferencePage {

    public NewFlightPrefsPage() {
        // GRID lays out each editor's label and control in aligned columns.
        super(GRID);
        setDescription(Nls.instance.getString("Preferences.page.newFlight")); //$NON-NLS-1$
        String nodeId = Preferences.getDefault().getNodeId();

        // Instance scope keeps the values for the current workspace, and keys such as
        // flight.checkNvfr land in the node named by getNodeId.
        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
        setPreferenceStore(pStore);
    }

    @Override
    protected void createFieldEditors() {
        BooleanFieldEditor icao = new BooleanFieldEditor("flight.IcaoAirfieldsOnly",
                Nls.instance.getString("Preferences.page.newFlight.IcaoAirfieldsOnly"), SWT.NORMAL,
                getFieldEditorParent());

        BooleanFieldEditor home = new BooleanFieldEditor("pilot.destinationHomeBase",
                Nls.instance.getString("Preferences.page.newFlight.destHome"), SWT.NORMAL, getFieldEditorParent());

        BooleanFieldEditor warnDep = new BooleanFieldEditor("warn.destinationNotDeparture",
                Nls.instance.getString("Preferences.page.newFlight.warnLastDestNotDep"), SWT.NORMAL,
                getFieldEditorParent());

        BooleanFieldEditor block = new BooleanFieldEditor("flight.alwaysEnterBlockTimes",
                Nls.instance.getString("Preferences.page.newFlight.enterBlockTimes"), SWT.NORMAL,
                getFieldEditorParent());

        BooleanFieldEditor acSel = new BooleanFieldEditor("flight.useAcSelection",
                Nls.instance.getString("Preferences.page.newFlight.useSelectedAc"), SWT.NORMAL,
                getFieldEditorParent());

        BooleanFieldEditor specialTimes = new BooleanFieldEditor("flight.similarUseSpecialTimes",
                Nls.instance.getString("Preferences.page.newFlight.similarSpecialTimes"), SWT.NORMAL,
                getFieldEditorParent());

        // Each row holds one CheckNvfrOptions constant, with the translated label in column 0 and
        // the enum name that gets stored in column 1. Three rows are allocated, so the constant
        // count has to stay at three for the loop to fill the table exactly.
        String[][] labelsAndValues = new String[3][2];
        int i = 0;
        for (CheckNvfrOptions o : CheckNvfrOptions.values()) {
            labelsAndValues[i][0] = Nls.instance.getString(o.getNlsKey());
            labelsAndValues[i++][1] = o.name();
        }
        // The stored value is the selected constant's name(), so it can be read back with
        // CheckNvfrOptions.valueOf, and the buttons sit in two columns.
        RadioGroupFieldEditor checkNvfr = new RadioGroupFieldEditor("flight.checkNvfr",
                Nls.instance.getString("Preferences.page.newFlight.checkNVFR"), 2,
                labelsAndValues, getFieldEditorParent());

        BooleanFieldEditor checkNewLogNeeded = new BooleanFieldEditor("flight.checkIfNewLogIsNeeded",
                Nls.instance.getString("Preferences.page.newFlight.checkNewLogNeeded"), SWT.NORMAL,
                getFieldEditorParent());

        addField(icao);
        addField(home);
        addField(warnDep);
        addField(block);
        addField(acSel);
        addField(specialTimes);
        addField(checkNvfr);
        addField(checkNewLogNeeded);
    }
}
