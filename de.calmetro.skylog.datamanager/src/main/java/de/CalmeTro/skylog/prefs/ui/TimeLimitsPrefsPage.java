/*
 * Preferences page for deadline and time-limit display options, where one master checkbox governs
 * three dependent ones. createFieldEditors builds nine editors and keeps the master and its three
 * dependents in fields so the other two methods can reach them. initialize runs after the editors
 * exist, loads the stored values and then enables the dependents only when the master is checked.
 * propertyChange repeats that step whenever the master is toggled, so the dependents always follow
 * its current state.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class TimeLimitsPrefsPage extends FieldEditorPreferencePage {
    /**
     * Master warning switch. Its value decides whether warnEasa, warnFaa and warnOther can be
     * edited.
     */
    private BooleanFieldEditor warn;
    private BooleanFieldEditor warnEasa;
    private BooleanFieldEditor warnFaa;
    private BooleanFieldEditor warnOther;

    public TimeLimitsPrefsPage() {
        super(GRID);
        setDescription(Nls.instance.getString("Preferences.page.timeLimits")); //$NON-NLS-1$
        String nodeId = Preferences.getDefault().getNodeId();

        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
        setPreferenceStore(pStore);
    }

    @Override
    protected void createFieldEditors() {
        final BooleanFieldEditor updateForPersons = new BooleanFieldEditor("timeLimitsView.updateForPersons",
                Nls.instance.getString("Preferences.page.timeLimits.updateForPersons"), SWT.NORMAL,
                getFieldEditorParent());

        final BooleanFieldEditor showLabels = new BooleanFieldEditor("timeLimitsView.ganttShowLabels",
                Nls.instance.getString("Preferences.page.timeLimits.ganttShowLabels"), SWT.NORMAL,
                getFieldEditorParent());

        final BooleanFieldEditor showAcro = new BooleanFieldEditor("timeLimitsView.showAcro",
                Nls.instance.getString("Preferences.page.timeLimits.showAcro"), SWT.NORMAL,
                getFieldEditorParent());

        // Limited to three characters, so the day count ranges from 0 to 999.
        final IntegerFieldEditor medicalDays = new IntegerFieldEditor("medical.repeatedPermitDays",
                Nls.instance.getString("Preferences.page.timeLimits.MedicalRepeatedPermitDays"), getFieldEditorParent(), 3);

        warn = new BooleanFieldEditor("deadlines.warn",
                Nls.instance.getString("Preferences.page.timeLimits.warn"), SWT.NORMAL, getFieldEditorParent());

        warnEasa = new BooleanFieldEditor("deadlines.warn.easa",
                Nls.instance.getString("Preferences.page.timeLimits.warn.easa"), SWT.NORMAL, getFieldEditorParent());

        warnFaa = new BooleanFieldEditor("deadlines.warn.faa",
                Nls.instance.getString("Preferences.page.timeLimits.warn.faa"), SWT.NORMAL, getFieldEditorParent());

        warnOther = new BooleanFieldEditor("deadlines.warn.other",
                Nls.instance.getString("Preferences.page.timeLimits.warn.other"), SWT.NORMAL, getFieldEditorParent());

        final IntegerFieldEditor warnDays = new IntegerFieldEditor("deadlines.warn.time",
                Nls.instance.getString("Preferences.page.timeLimits.warnTime"), getFieldEditorParent(), 3);

        addField(updateForPersons);
        addField(showLabels);
        addField(showAcro);
        addField(medicalDays);
        addField(warn);
        addField(warnEasa);
        addField(warnFaa);
        addField(warnOther);
        addField(warnDays);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The superclass call keeps the page's valid state up to date when an editor reports
        // IS_VALID. Dropping it would break error handling for medicalDays and warnDays.
        super.propertyChange(event);

        // Identity check against the stored editor. BooleanFieldEditor reports a toggle with the
        // new state as a Boolean, which is unboxed here.
        if (event.getSource() == warn) {
            boolean selected = (Boolean) event.getNewValue();
            warnEasa.setEnabled(selected, getFieldEditorParent());
            warnFaa.setEnabled(selected, getFieldEditorParent());
            warnOther.setEnabled(selected, getFieldEditorParent());
        }
    }

    @Override
    protected void initialize() {
        // super.initialize loads the stored values, so warn.getBooleanValue below reflects the
        // saved setting rather than the unchecked default. Reversing these steps would enable the
        // dependents from stale state.
        super.initialize();

        boolean selected = warn.getBooleanValue();
        warnEasa.setEnabled(selected, getFieldEditorParent());
        warnFaa.setEnabled(selected, getFieldEditorParent());
        warnOther.setEnabled(selected, getFieldEditorParent());
    }
}
