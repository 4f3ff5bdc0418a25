package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.SunsetTableExportWizard;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class ExportSunTimesHandler opens the export wizard for sunset tables.
 */
public final class ExportSunTimesHandler {

	/** An EModelService to handle parts on applications. */
	@Inject
	EModelService modelService;

	/** An EPartService to access and show parts on applications. */
	@Inject
	EPartService partService;
	
	/** The selected airfield in a view. */
	protected Airfield selectedAirfield;


	/**
	 * Open the export wizard.
	 * 
	 * @param shell
	 *            the active shell to parent the dialog in
	 * @param app
	 *            the app
	 */
	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
						final MApplication app) {
		// selectedAirfield is null until an airfield has been selected at least once, so the
		// wizard must accept a null airfield.
		final WizardDialog d =
			new WizardDialog(shell, new SunsetTableExportWizard(app, partService, modelService, selectedAirfield));
		// Modal open; this returns when the wizard closes.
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
	
    /**
     * When an airfield is selected, track it.
     *
     * @param af the selected airfield
     */
    @Inject
    public void selectionChanged(@Optional 
                                 @Named(IServiceConstants.ACTIVE_SELECTION) final Airfield af) {
        // A null or non-airfield selection leaves the previous airfield in place, so the last
        // airfield chosen stays in effect after the selection moves to something else.
        if (af != null) {
            selectedAirfield = af;
        }
    }	
}
