/*
 * Opens the new-licence wizard, preset with the pilot or log owner currently tracked by
 * SelectionTracker. The command is enabled whenever the database is connected, even when nobody is
 * selected.
 */
package de.CalmeTro.skylog.ui.licences;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.licences.wizards.NewLicenceWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class NewLicenceHandler extends SelectionTracker {

	@Execute
	public void execute( @Named( IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// The tracked person may be null here and is passed on unchanged as the preset holder.
		WizardDialog d = new WizardDialog (shell, new NewLicenceWizard(getSelectedPilotOrLogOwner()));
		d.open();
	}

	@CanExecute
	public boolean isDatabaseConnected (IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

}
