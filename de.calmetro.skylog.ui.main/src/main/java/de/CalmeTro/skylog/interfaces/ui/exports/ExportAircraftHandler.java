package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.AircraftExportWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class ExportAircraftHandler opens the export wizard for Aircraft.
 */
public final class ExportAircraftHandler {

	/**
	 * Open the export wizard.
	 * 
	 * @param shell
	 *            the active shell to parent the dialog in
	 */
	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// A new wizard is created on each run, so no page state is carried over from one dialog to
		// the next.
		final WizardDialog d = new WizardDialog(shell, new AircraftExportWizard());
		// This call blocks until the user finishes or cancels the wizard.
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
        // The handler is enabled only while a database connection exists; the data manager service
        // is expected to be injected and not null.
        return dms.getDataManager().isDbConnected();
    }
}
