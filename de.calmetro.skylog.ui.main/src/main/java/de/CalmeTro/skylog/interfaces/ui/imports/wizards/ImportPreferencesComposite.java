/*
 * Preferences-import version whose duplicate choice is fixed. canMerge is false, so only the keep
 * and replace radios exist. Both are disabled because areDuplicateOptionsModifieable returns
 * false. With nothing stored, getState selects REPLACE, which the user cannot change.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

final class ImportPreferencesComposite extends ImportComposite {
	
	static final String IMPORT_PREFERENCES = "ImportPreferences";

	ImportPreferencesComposite(Composite parent, int style, FocusAdapter importFileListener) {
		// The merge text is passed but not shown, because canMerge is false.
		super(parent, style, false, importFileListener, Nls.instance.getString("Wizard.page.ImportPreferences1.optionData"), Nls.instance.getString("Wizard.page.ImportPreferences1.duplicateOption"), Nls.instance.getString("Wizard.page.ImportPreferences1.keepExisting"), Nls.instance.getString("Wizard.page.ImportPreferences1.replace"), Nls.instance
		        .getString("Wizard.page.ImportPreferences1.merge"));

		initGui();
		asnycGetState();

	}

	@Override
	protected String getDialogSettingsSection() {
		return IMPORT_PREFERENCES;
	}

	@Override
	public boolean areDuplicateOptionsModifieable() {
		return false;
	}
	
	@Override
	protected DuplicateOptions getDefaultDuplicateOption() {
		return DuplicateOptions.REPLACE;
	}
}
