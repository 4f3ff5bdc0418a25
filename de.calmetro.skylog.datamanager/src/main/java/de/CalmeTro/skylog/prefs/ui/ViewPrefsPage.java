/*
 * Preferences page for view behaviour with three parts. Two sort checkboxes are grouped together,
 * a search-mode radio group follows, and a notification group holds a snooze day count, a
 * read-only list of stored snoozes and a button that clears that list. The two groups are
 * GroupFieldEditor instances whose children are built on the group's own composite and handed to
 * it with setFieldEditors. Only the two groups and the radio editor are registered with the page.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.rcp.prefs.GroupFieldEditor;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ViewPrefsPage extends FieldEditorPreferencePage {
    public ViewPrefsPage() {
        super(GRID);
        setDescription(Nls.instance.getString("Preferences.page.view")); //$NON-NLS-1$
        String nodeId = Preferences.getDefault().getNodeId();

        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
        setPreferenceStore(pStore);
    }

    @Override
    protected void createFieldEditors() {

        final GroupFieldEditor sortGroup = new GroupFieldEditor(Nls.instance.getString("Preferences.page.view.sort"),
                getFieldEditorParent());
        // Children must be created on the group's composite, not on the page's grid parent, to
        // appear inside the group.
        Composite p = sortGroup.getFieldEditorParent();

        BooleanFieldEditor sortDefault = new BooleanFieldEditor("Views.sort.default",
                Nls.instance.getString("Preferences.page.view.sort.default"), BooleanFieldEditor.DEFAULT, p);

        BooleanFieldEditor sortDefaultRecentFirst = new BooleanFieldEditor("Views.sort.defaultRecentFirst",
                Nls.instance.getString("Preferences.page.view.sort.defaultRecentFirst"), BooleanFieldEditor.DEFAULT, p);

        sortGroup.setFieldEditors(List.of(sortDefault, sortDefaultRecentFirst));

        // Each row pairs a translated label with the string saved under Views.search, so the
        // stored value is one of the two key-like strings on the right.
        String[][] labelsAndValues = { { Nls.instance.getString("Preferences.page.view.search.prefixorsuffix"), "Views.search.prefixOrSuffix" }, { Nls.instance.getString("Preferences.page.view.search.containing"), "Views.search.containing" } };
        // One column, and the final true draws the buttons inside a titled group box.
        RadioGroupFieldEditor search = new RadioGroupFieldEditor("Views.search",
                Nls.instance.getString("Preferences.page.view.search"), 1, labelsAndValues, getFieldEditorParent(), true);

        final GroupFieldEditor luckyGroup = new GroupFieldEditor(Nls.instance.getString("Preferences.page.view.luckyNumbers"),
                getFieldEditorParent());
        p = luckyGroup.getFieldEditorParent();
        BooleanFieldEditor notifyLuckyNumbers = new BooleanFieldEditor("Stats.luckyNumbers.notify",
                Nls.instance.getString("Preferences.page.view.luckyNumbers.notify"), BooleanFieldEditor.DEFAULT, p);

        // The text is limited to three characters, so the day count ranges from 0 to 999.
        IntegerFieldEditor snoozeDays = new IntegerFieldEditor("Stats.luckyNumbers.notify.snooze.days",
                Nls.instance.getString("Preferences.page.view.luckyNumbers.snooze.days"), p, 3);

        // A multi-line field 70 characters wide and five lines high.
        final StringFieldEditor snoozes = new StringFieldEditor("Stats.luckyNumbers.notify.snooze",
                Nls.instance.getString("Preferences.page.view.luckyNumbers.snooze.value"), 70, 5, StringFieldEditor.VALIDATE_ON_KEY_STROKE, p);
        // Disabled so the snooze list cannot be typed into. The delete button is the only way to
        // change it on this page.
        snoozes.setEnabled(false, p);

        // A plain widget on the group's composite rather than a field editor, so it is not passed
        // to setFieldEditors.
        final Button deleteSnoozesButton = new Button(p, SWT.NONE);
        deleteSnoozesButton.setText(Nls.instance.getString("Preferences.page.view.luckyNumbers.snooze.delete"));
        GridDataFactory.defaultsFor(deleteSnoozesButton);

        luckyGroup.setFieldEditors(List.of(notifyLuckyNumbers, snoozeDays, snoozes));

        addField(sortGroup);
        addField(search);
        addField(luckyGroup);

        deleteSnoozesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clears only the text of the field. The notify flag and the snooze day count are
                // left as they are.
                snoozes.setStringValue("");
            }
        });
    }
}
