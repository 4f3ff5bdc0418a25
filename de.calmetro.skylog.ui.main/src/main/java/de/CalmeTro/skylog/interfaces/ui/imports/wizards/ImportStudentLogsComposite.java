/*
 * Student-log import version of the duplicate-handling composite. It passes student-log texts to
 * the merge-enabled constructor, so all three radios appear. It names ImportStudentLogs as its
 * settings section and builds the layout before restoring saved state.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

class ImportStudentLogsComposite extends ImportComposite {

	ImportStudentLogsComposite(Composite parent, int style, FocusAdapter importFileListener) {
		super(
			parent,
			style,
			importFileListener,
			Nls.instance.getString("Wizard.page.ImportStudentLogs1.optionData"),
			Nls.instance.getString("Wizard.page.ImportStudentLogs1.duplicateOption"),
			Nls.instance.getString("Wizard.page.ImportStudentLogs1.keepExisting"),
			Nls.instance.getString("Wizard.page.ImportStudentLogs1.replace"),
			Nls.instance.getString("Wizard.page.ImportStudentLogs1.merge"));
		
		initGui();
		asnycGetState();
	}

	@Override
	protected String getDialogSettingsSection() {
		return "ImportStudentLogs";
	}
}
