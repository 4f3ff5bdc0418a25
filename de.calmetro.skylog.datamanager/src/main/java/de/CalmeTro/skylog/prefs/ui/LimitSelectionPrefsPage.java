/*
 * Builds a grid-layout preference page of general selection-limit options, stored in the
 * instance-scope node from Preferences.getDefault().getNodeId(). The page has one integer field
 * for the recent-filter time and three checkboxes. createFieldEditors builds them on the
 * field-editor parent and registers each with addField. The page then loads, validates and stores
 * them together.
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

public class LimitSelectionPrefsPage extends FieldEditorPreferencePage
{


	public LimitSelectionPrefsPage()
	{
		super(GRID);

		setDescription(Nls.instance.getString("Preferences.page.limitSelection")); //$NON-NLS-1$

		// The store is set in the constructor so that the editors created later bind to this node.
		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);
		setPreferenceStore(pStore);
	}


	@Override
	protected void createFieldEditors()
	{
		// The text limit of 4 allows at most four digits, so the largest value that can be entered
		// is 9999. The JFace default range also rejects negative numbers.
		IntegerFieldEditor recentFilterDays = new IntegerFieldEditor("filter.recent.time", 
				Nls.instance.getString("Preferences.page.timeLimits.filterRecent"), this.getFieldEditorParent(), 4);
		// Each of the three checkboxes stores its own boolean, and the page does not link their
		// enabled states to one another.
		BooleanFieldEditor limit = new BooleanFieldEditor("limit.selection",  
				Nls.instance.getString("Preferences.page.limitSelection.option"), 
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());
		BooleanFieldEditor fi = new BooleanFieldEditor("limit.selection.fi.defaultDuty",  
				Nls.instance.getString("Preferences.page.limitSelection.fi.defaultDuty"), 
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());
		BooleanFieldEditor viewFilter = new BooleanFieldEditor("limit.preselect.from.prefs",  
				Nls.instance.getString("Preferences.page.limitSelection.filter.preselect"), 
				BooleanFieldEditor.DEFAULT, this.getFieldEditorParent());
		
		// The order of registration is the row order on the page.
		this.addField(recentFilterDays);
		this.addField(limit);
		this.addField(fi);
		this.addField(viewFilter);
	}//end createFieldEditors()

}//end class
