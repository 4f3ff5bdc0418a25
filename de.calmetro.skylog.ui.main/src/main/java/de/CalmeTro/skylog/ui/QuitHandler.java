/*
 * Runs the shutdown manager's pre-shutdown actions, then closes the workbench. When those actions
 * report failure, the user chooses between quitting anyway and staying.
 */
package de.CalmeTro.skylog.ui;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.OnShutDownManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.IImportExportServices;

import javax.inject.Named;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

public final class QuitHandler {

	@Execute
	public void execute(IWorkbench workbench, IExtensionRegistry registry,
			IErrorHandlerService errorHandlerService,
			IImportExportServices ies, IDataManagerService dataManagerService, Logger logger,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		
		boolean shutdown = OnShutDownManager.DEFAULT.handlePreShutdownActions(true, registry, errorHandlerService, dataManagerService, ies, shell, logger);
		
		// false means the pre-shutdown actions did not complete; the question text refers to a
		// failed export.
		if (!shutdown) {
			if (MessageDialog.openQuestion(shell, Nls.instance.getString("Title.ConformQuit"), Nls.instance.getString("Messages.confirm.exitAfterExportFailed"), false)) {
				workbench.close();
			} else {
				// When the user stays, the manager's called-from-quit-handler state is cleared so
				// that a later shutdown is not treated as coming from this handler.
				OnShutDownManager.DEFAULT.resetCalledFromQuitHandler();
			}
		} else {
			workbench.close();
		}
	}

}
