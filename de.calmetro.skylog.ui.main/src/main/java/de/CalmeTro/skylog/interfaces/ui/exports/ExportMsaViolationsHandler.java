package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.MsaViolationsExportWizard;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class ExportMsaViolationsHandler opens the export wizard for
 * MsaViolations.
 */
public final class ExportMsaViolationsHandler {

	/** An EModelService to handle parts on applications. */
	@Inject
	EModelService modelService;

	/** An EPartService to access and show parts on applications. */
	@Inject
	EPartService partService;


	/**
	 * Open the export wizard.
	 * 
	 * @param shell
	 *            the active shell to parent the dialog in
	 */
	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
						final MApplication app) {
		// The application, part service and model service are passed to the wizard, so it can work
		// with workbench parts while the dialog is open.
		final WizardDialog d =
			new WizardDialog(shell,
							 new MsaViolationsExportWizard(app, partService, modelService));
		// Modal open; this returns only after the user closes the wizard.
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
        // The command is enabled only while the data manager reports a database connection.
        return dms.getDataManager().isDbConnected();
    }
}
