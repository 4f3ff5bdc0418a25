/*
 * Opens the airfield wizard for the selected airfield, or with null when the active selection is
 * not a single Airfield. The command is enabled only while the database is connected.
 */
package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.airfields.wizards.AirfieldWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class NewOrEditAirfieldHandler{

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, @Optional @Named(IServiceConstants.ACTIVE_SELECTION) Airfield a){
		WizardDialog d = new WizardDialog(shell, new AirfieldWizard(a));
		d.open();
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms){
		return dms.getDataManager().isDbConnected();
	}
}
