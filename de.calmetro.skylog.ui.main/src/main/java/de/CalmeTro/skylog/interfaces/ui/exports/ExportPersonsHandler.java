package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.PersonsExportWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class ExportPersonsHandler opens the export wizard for Persons.
 */
public final class ExportPersonsHandler {

	/**
	 * Open the export wizard.
	 * 
	 * @param shell
	 *            the active shell to parent the dialog in
	 */
	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// A fresh wizard instance is created on every execution, so no page state is shared
		// between dialogs.
		final WizardDialog d = new WizardDialog(shell, new PersonsExportWizard());
		// Modal open; this returns only when the wizard is finished or cancelled.
		d.open();
	}
	
    /**
     * Can execute.
     *
     * @param dms the dms
     * @return true, if successful
     */
    @CanExecute
    public boolean isDatabaseConnected(final IDataManagerService dms) {
        // The command is disabled unless the data manager reports a connected database.
        return dms.getDataManager().isDbConnected();
    }
}
