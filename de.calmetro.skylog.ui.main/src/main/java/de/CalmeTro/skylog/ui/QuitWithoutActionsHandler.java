package de.CalmeTro.skylog.ui;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.OnShutDownManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.IImportExportServices;

import javax.inject.Named;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

/**
 * Closes the workbench with the pre-shutdown actions skipped; the injected services are accepted
 * but not used.
 */
public final class QuitWithoutActionsHandler {

	@Execute
	public void execute(IWorkbench workbench, IExtensionRegistry registry,
			IErrorHandlerService errorHandlerService,
			IImportExportServices ies, IDataManagerService dataManagerService,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// the lifecycle's @PreSave would otherwise run every shutdown action
		OnShutDownManager.DEFAULT.skipPreShutdownActions();
		if (!workbench.close()) {
			OnShutDownManager.DEFAULT.resetCalledFromQuitHandler();
		}
	}

}
