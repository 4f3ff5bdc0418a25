/*
 * Command handler that opens the wizard for creating a new database in a dialog on the active
 * shell.
 */
package de.CalmeTro.skylog.dao.jpa.ui;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.jpa.ui.wizards.NewDatabaseWizard;

import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class NewDbHandler extends OpenDbHandler {

	@Execute
	public void createDatabase(IEclipseContext context, IErrorHandlerService ehs, @Named("activeShell") Shell shell) {

		// A fresh wizard is built on every execution, so no page input carries over from an
		// earlier run.
		WizardDialog d = new WizardDialog(shell, new NewDatabaseWizard());
		d.open();
	}

}
