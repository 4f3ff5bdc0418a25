package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.FlightLogExportWizard;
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
 * The Class ExportFlightsHandler opens the Flight export wizard.
 */
public final class ExportFlightsHandler extends SelectionTracker {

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
		// The log and person selections tracked by SelectionTracker are passed in as they are when
		// execute runs, and either may be null if nothing was selected.
		final WizardDialog d =
			new WizardDialog(shell, new FlightLogExportWizard(app, partService, modelService, getSelectedLog(), getSelectedPerson()));
		// Modal open; this returns only after the wizard has been finished or cancelled.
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
		// Flight export needs the database, so the command is disabled while no connection exists.
		return dms.getDataManager().isDbConnected();
	}
}
