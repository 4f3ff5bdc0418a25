/*
 * Command handler that lets the logged-in database user change their own password. It reads the
 * current user from the data manager and opens the password change wizard for that user on the
 * active shell.
 */
package de.CalmeTro.skylog.dao.jpa.ui;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.jpa.DataManager;
import de.CalmeTro.skylog.dao.jpa.ui.wizards.ChangePasswordWizard;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ChangePasswordHandler {

	@Inject
	IDataManagerService dataManagerService;

	@Execute
	public void openDatabase(IEclipseContext context, IErrorHandlerService ehs, @Named("activeShell") Shell shell) {

		// The cast expects the service to return the JPA DataManager; any other implementation
		// would throw a ClassCastException here.
		DataManager dataManager = (DataManager) dataManagerService.getDataManager();

		String user = dataManager.getLoggedInUser();

		// Each wizard instance handles only the user passed in, so a new one is built on every
		// execution.
		WizardDialog d = new WizardDialog(shell, new ChangePasswordWizard(user));
		d.open();
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms) {
		// The framework checks this before running the handler, so the command is disabled while
		// no database is connected.
		return dms.getDataManager().isDbConnected();
	}

}
