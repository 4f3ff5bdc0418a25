package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.SyllabusesExportWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class ExportSyllabusesHandler opens the export wizard for Syllabuses.
 */
public final class ExportSyllabusesHandler {

	/**
	 * Open the export wizard.
	 * 
	 * @param shell
	 *            the active shell to parent the dialog in
	 */
	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		final WizardDialog d = new WizardDialog(shell, new SyllabusesExportWizard());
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
        return dms.getDataManager().isDbConnected();
    }
}
