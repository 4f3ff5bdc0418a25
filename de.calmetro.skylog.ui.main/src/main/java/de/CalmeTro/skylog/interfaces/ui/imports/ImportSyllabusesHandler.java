/*
 * E4 command handler that opens the syllabus import wizard on the active shell, enabled only while
 * the data manager reports a database connection.
 */
package de.CalmeTro.skylog.interfaces.ui.imports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.imports.wizards.SyllabusesImportWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class ImportSyllabusesHandler {
    /**
     * Anzeige eines Import- Wizards für Syllabusse, um eine Daten- Sicherung wieder
     * einzuspielen.
     */
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
        WizardDialog d = new WizardDialog(shell, new SyllabusesImportWizard());
        // Blocks until the dialog closes, since JFace dialogs block on open by default.
        d.open();
    }
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		// The framework calls this before execute; false disables the command.
		return dms.getDataManager().isDbConnected();
	}
} // ImportSyllabusesHandler
