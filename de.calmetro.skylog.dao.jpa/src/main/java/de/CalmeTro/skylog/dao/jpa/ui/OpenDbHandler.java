/*
 * Command handler that opens the wizard for opening an existing database in a dialog on the active
 * shell. NewDbHandler extends it and inherits its fields.
 */
package de.CalmeTro.skylog.dao.jpa.ui;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.jpa.DataManager;
import de.CalmeTro.skylog.dao.jpa.ui.wizards.OpenDatabaseWizard;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenDbHandler {

	@Inject
	IDataManagerService dataManagerService;

	/**
	 * Protected so subclasses in this hierarchy can reach it.
	 */
	protected DataManager dataManager;

	@Execute
	public void openDatabase(IEclipseContext context, IErrorHandlerService ehs, @Named("activeShell") Shell shell) {

		WizardDialog d = new WizardDialog(shell, new OpenDatabaseWizard());
		// WizardDialog blocks by default, so this returns only after the wizard is finished or
		// cancelled.
		d.open();
	}



}
