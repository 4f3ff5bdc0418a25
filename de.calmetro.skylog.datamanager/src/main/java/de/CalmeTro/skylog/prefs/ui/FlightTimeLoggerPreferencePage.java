/*
 * Builds the preference page for putting flight data into the internal log book, bound to the
 * instance-scope node from Preferences. It covers the transfer directory and file-name pattern for
 * imported files, three default duties chosen from Duty's option array, a remark separator, a time
 * policy and a flag. The constructor binds the store; createFieldEditors creates and registers
 * eight editors, and init does nothing.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * This page con contains the settings to put data into the internal flight time log book(s).
 */
public class FlightTimeLoggerPreferencePage extends FieldEditorPreferencePage {

	/**
	 * Ctor for adding the description to the page and set the attributes.
	 */
	public FlightTimeLoggerPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		
		Nls nls = Nls.instance;
		
		setDescription(nls.getString("Preferences.page.FlightTimeLogger")); //$NON-NLS-1$
		
		Preferences prefs = Preferences.getDefault();
		String nodeId = prefs.getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(
			InstanceScope.INSTANCE, nodeId
		);
		setPreferenceStore(pStore);
	}
	
	/**
	 * Display all the fields in the dial dialog.
	 */
	@Override
	protected void createFieldEditors() {
		
		Nls nls = Nls.instance;
		
		// record the name of the working dir and the files to be imported
		DirectoryFieldEditor transferDir = new DirectoryFieldEditor(
			"FlightTimeLogger.transferDir",
			nls.getString("Preferences.page.FlightTimeLogger.pathTransferDir"),
			getFieldEditorParent()
		);
		
		RegExpFieldEditor regexp = new RegExpFieldEditor(
			"FlightTimeLogger.filenameRegExp",
			nls.getString("Preferences.page.FlightTimeLogger.filenameRegExp"),
			nls.getString("Error.FlightTimeLogger.RegExp"),
			30,
			getFieldEditorParent()
		);	

		// ComboFieldEditor takes rows of {label, value} and stores the chosen row's value under
		// the key. Duty.getComboSelectionArray() is called once per combo, so each of the three
		// combos gets the result of its own call.
		ComboFieldEditor duty = new ComboFieldEditor(
			"FlightTimeLogger.defaultDuty",
			nls.getString("Preferences.page.FlightTimeLogger.defaultDuty"),
			Duty.getComboSelectionArray(),
			getFieldEditorParent() 
		);

		ComboFieldEditor dutyWithStudent = new ComboFieldEditor(
			"FlightTimeLogger.defaultDutyWithStudent",
			nls.getString("Preferences.page.FlightTimeLogger.defaultDutyWithStudent"),
			Duty.getComboSelectionArray(),
			getFieldEditorParent()
		);

		ComboFieldEditor studentDuty = new ComboFieldEditor(
			"FlightTimeLogger.defaultStudentDuty",
			nls.getString("Preferences.page.FlightTimeLogger.defaultStudentDuty"),
			Duty.getComboSelectionArray(),
			getFieldEditorParent()
		);

		// With no width argument, this text field uses the editor's default width and has no text
		// limit.
		StringFieldEditor remarkSeparator = new StringFieldEditor(
			"flightsAsLesson.separator", 
			nls.getString("Preferences.page.FlightTimeLogger.flights2lesson.separators"),
			getFieldEditorParent()
		);
		

		// The stored value is the plain word trunc, round or mixed, so code reading
		// FlightTimeLogger.timePolicy must compare against exactly these strings.
		String[][] labelsAndValues = new String[][] {
			{ nls.getString("Preferences.page.FlightTimeLogger.timePolicy.trunc"),
				"trunc"},
			{ nls.getString("Preferences.page.FlightTimeLogger.timePolicy.round"),
				"round"},
			{ nls.getString("Preferences.page.FlightTimeLogger.timePolicy.mixed"),
				"mixed"}
		};
		
		// One column with a group box lists the three policies stacked, each radio button storing
		// its row's second element.
		RadioGroupFieldEditor times = new RadioGroupFieldEditor (
			"FlightTimeLogger.timePolicy",
			nls.getString("Preferences.page.FlightTimeLogger.timePolicy"),
			1, labelsAndValues, getFieldEditorParent(), true
		);

		BooleanFieldEditor tag = new BooleanFieldEditor(
			"FlightTimeLogger.guessTagDep",
			nls.getString("Preferences.page.FlightTimeLogger.guessToundAndGo"),
			getFieldEditorParent()
		);
		
		// Registration order sets the order in which editors are loaded, validated and stored. An
		// editor that is created but not passed to addField is still shown, but it is never loaded
		// or saved.
		addField(transferDir);
		addField(regexp);
		addField(duty);
		addField(dutyWithStudent);
		addField(studentDuty);
		addField(remarkSeparator);
		addField(times);
		addField(tag);
	}

	/**
	 * @see IPreferencePage
	 */
	public void init(IWorkbench workbench) {
	}
}
