/*
 * E4 command handler that opens the preferences import wizard on the active shell; unlike the
 * other import handlers it is enabled even without a database connection.
 */
package de.CalmeTro.skylog.interfaces.ui.imports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.imports.wizards.PreferencesImportWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Anzeige eines Import-Wizards für Einstellungen, um eine Datensicherung wieder einzuspielen.
 */
public final class ImportPreferencesHandler {
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		WizardDialog d = new WizardDialog(shell, new PreferencesImportWizard());
		// Blocks until the dialog closes, since JFace dialogs block on open by default.
		d.open();
	}
	@CanExecute
	public boolean canExecute(IDataManagerService dms) {
		// Always true, so preferences can be imported even when no database is connected.
		return true;
	}
} // ImportPreferencesHandler
