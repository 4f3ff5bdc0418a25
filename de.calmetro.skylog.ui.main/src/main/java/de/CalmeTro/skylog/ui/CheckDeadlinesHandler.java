package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.DeadlineChecker;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.flightlogs.FlightLogsView;

import javax.inject.Named;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Shell;

/**
 * Execute deadline checks for current log owner.
 *
 */
public final class CheckDeadlinesHandler {

    /** Default constructor. */
    public CheckDeadlinesHandler() {
    }

    /**
     * Execute deadline checks for current log owner.
     * @param app current application
     * @param modelService current Skylog model service
     * @param dms current Skylog datamanager service
     * @param shell current active shell
     */
    @Execute
    public void execute(final MApplication app,
                        final EModelService modelService,
                        final IDataManagerService dms,
                        @Named(IServiceConstants.ACTIVE_SHELL) final Shell shell) {
        // Pilot lookup and checking use the same data manager instance.
        IDataManager dm = dms.getDataManager();
        Person logOwner = FlightLogsView.findLogOwner(app, modelService, dm);

        if (logOwner != null) {
            // The checks run as a scheduled background job, so execute returns before they finish.
            Job job = new DeadlineChecker(shell,
                    dm, logOwner, true);

            job.schedule();
        } else {
            // Without a known log owner no job is started; the user only sees an error dialog.
            MessageDialog.openError(shell,
                    Nls.instance.getString("Title.Error"), //$NON-NLS-1$
                    Nls.instance.getString("Error.checkDeadlines.cannotDeterminePilot")); //$NON-NLS-1$
        }

    }

    /**
     * Check if deadline checks could be executed.
     * @param dms current Skylog datamanager service
     * @return <code>true</code> if datamanager is connected, <code>false</code> otherwise.
     */
    @CanExecute
    public boolean isDatabaseConnected(final IDataManagerService dms) {
        IDataManager dm = dms.getDataManager();
        // The command is enabled only while a database connection exists.
        return dm.isDbConnected();
    }
}
