package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.persons.wizards.EditPersonWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Bearbeitet Daten einer Person
 * 
 */
public final class EditPersonHandler {

	public EditPersonHandler() {

	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			@Named(IServiceConstants.ACTIVE_SELECTION) Person p) {

		// The wizard receives the selected person directly; canExecute ensures it is present.
		WizardDialog d = new WizardDialog(shell, new EditPersonWizard(p));
		d.open();
	}

	/**
	 * @param dms
	 *            Dienst für den Zugriff auf die Datenbank
	 * @param p
	 *            ausgewählte Person
	 * @return <code>true</code>, wenn eine Verbindung zur Datenbank besteht
	 *         und eine Person ausgewählt ist
	 */
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Person p) {

		// Same condition as deletion: a database connection plus a selected person.
		if (dms.getDataManager().isDbConnected() && p != null) {
			return true;
		}
		return false;
	}

}
