/*
 * Builds a grid-layout preference page of renewal limits stored in the instance-scope node from
 * Preferences.getDefault().getNodeId(). The page has six integer editors and two checkboxes.
 * createFieldEditors builds them on the field-editor parent and registers each with addField, so
 * the page loads, validates and stores them as one set. An invalid number in any integer field
 * marks the whole page invalid until it is corrected.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class InstructorRatingRenewalPrefsPage extends FieldEditorPreferencePage
{


	public InstructorRatingRenewalPrefsPage()
	{
		super(GRID);

		setDescription(Nls.instance.getString("Preferences.page.timeLimits")); //$NON-NLS-1$

		// The node is chosen here in the constructor, so the editors created later in
		// createFieldEditors attach to this store.
		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
		setPreferenceStore(pStore);
	}


	@Override
	protected void createFieldEditors()
	{
		// The last argument is the text limit in characters. A limit of 4 caps the day counts at
		// 9999, while the hour and task fields below use 3, which caps them at 999.
		IntegerFieldEditor longPeriodDays = new IntegerFieldEditor("fia.renewal.longPeriodDays", 
				Nls.instance.getString("Preferences.page.timeLimits.Fia.LongRenewalPeriodDays"), this.getFieldEditorParent(), 4); //$NON-NLS-1$
		IntegerFieldEditor shortPeriodDays = new IntegerFieldEditor("fia.renewal.shortPeriodDays",
				Nls.instance.getString("Preferences.page.timeLimits.Fia.ShortRenewalPeriodDays"), this.getFieldEditorParent(), 4); //$NON-NLS-1$
		IntegerFieldEditor longPeriodFlightHours = new IntegerFieldEditor("fia.renewal.longPeriodFlightHours", 
				Nls.instance.getString("Preferences.page.timeLimits.Fia.LongRenewalPeriodFlightHours"), this.getFieldEditorParent(), 3); //$NON-NLS-1$
		IntegerFieldEditor shortPeriodFlightHours = new IntegerFieldEditor("fia.renewal.shortPeriodFlightHours", 
				Nls.instance.getString("Preferences.page.timeLimits.Fia.ShortRenewalPeriodFlightHours"), this.getFieldEditorParent(), 3); //$NON-NLS-1$
		// Like every IntegerFieldEditor here, this field rejects negative values through JFace's
		// default range of 0 to Integer.MAX_VALUE, so 0 is the smallest count that can be saved.
		IntegerFieldEditor tasksIssued = new IntegerFieldEditor("fia.renewal.neededFlightTasksIssued", 
				Nls.instance.getString("Preferences.page.timeLimits.Fia.neededFlightTasksIssued"), this.getFieldEditorParent(), 3); //$NON-NLS-1$
		// The field reads and writes the key neededFlightTasksHrsIssued, and its label comes from
		// the neededHrsForFlightTasksIssued text.
		IntegerFieldEditor tasksMinutesIssued = new IntegerFieldEditor("fia.renewal.neededFlightTasksHrsIssued", 
				Nls.instance.getString("Preferences.page.timeLimits.Fia.neededHrsForFlightTasksIssued"), this.getFieldEditorParent(), 3); //$NON-NLS-1$
		// These two checkboxes store plain true or false values next to the numeric limits. The
		// code does not make either one enable or disable the integer fields.
		BooleanFieldEditor tasksWrtShortPeriod = new BooleanFieldEditor("fia.renewal.neededFlightTasksIssuedWrtShortPeriod", 
				Nls.instance.getString("Preferences.page.timeLimits.Fia.NeededFlightTasksIssuedWrtShortPeriod"), 
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());
		BooleanFieldEditor needAxam = new BooleanFieldEditor("fia.renewal.needExam", 
				Nls.instance.getString("Preferences.page.timeLimits.Fia.needExam"), 
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());
		
		// The order of the addField calls is the row order shown to the user.
		this.addField(longPeriodDays);
		this.addField(shortPeriodDays);
		this.addField(longPeriodFlightHours);
		this.addField(shortPeriodFlightHours);
		this.addField(tasksIssued);
		this.addField(tasksMinutesIssued);
		this.addField(tasksWrtShortPeriod);
		this.addField(needAxam);
	}//end createFieldEditors()


}//end class
