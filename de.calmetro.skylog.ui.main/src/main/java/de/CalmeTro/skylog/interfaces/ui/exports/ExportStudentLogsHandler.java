package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.StudentLogExportWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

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
 * The Class ExportStudentLogsHandler opens the export wizard for StudentLogs.
 */
public final class ExportStudentLogsHandler extends SelectionTracker {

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
		// Only the tracked person selection is passed to the wizard, and it may be null when no
		// person has been selected.
		final WizardDialog d =
			new WizardDialog(shell, new StudentLogExportWizard(app, partService, modelService, getSelectedPerson()));
		// Modal open; this returns when the user finishes or cancels.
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
		// Student log export is disabled while no database connection exists.
		return dms.getDataManager().isDbConnected();
	}
}
