package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.persons.wizards.NewPersonWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Legt einen neuen Datensatz für eine Person an.
 * 
 * 
 */
public final class NewPersonHandler extends SelectionTracker {

	public NewPersonHandler() {
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {

		WizardDialog d = new WizardDialog(shell, new NewPersonWizard());
		d.open();

	}

	/**
	 * @param dms
	 *            Dienst für den Zugriff auf die Datenbank
	 * @return <code>false</code>, wenn keine Verbindung zur Datenbank besteht
	 */
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		// Creating a person needs no selection, only a database connection.
		return dms.getDataManager().isDbConnected();
	}
}
