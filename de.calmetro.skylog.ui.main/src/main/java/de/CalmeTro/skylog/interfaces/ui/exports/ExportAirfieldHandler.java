package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.AirfieldsExportWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class ExportAirfieldHandler opens the export wizard for Airfields.
 */
public final class ExportAirfieldHandler {

	/**
	 * Open the export wizard.
	 * 
	 * @param shell
	 *            the active shell to parent the dialog in
	 */
	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// A new wizard instance is created per invocation, so earlier dialog runs leave no page
		// state behind.
		final WizardDialog d = new WizardDialog(shell, new AirfieldsExportWizard());
		// This call blocks until the user finishes or cancels the wizard dialog.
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
        // The command stays disabled until the data manager reports a live database connection.
        return dms.getDataManager().isDbConnected();
    }
}
