/*
 * Deletes the selected airfields after the user confirms. The active selection arrives either as a
 * single Airfield or as an object array. canExecute enables the command only with a database
 * connection and a non-empty selection. execute gathers the airfields into one list for the
 * airfield manager's delete and shows any messages it returns.
 */
package de.CalmeTro.skylog.ui.airfields;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public final class DeleteAirfieldsHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL)Shell shell, 
			IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Airfield af,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects){

		// Having neither selection form is treated as a caller error rather than a no-op.
		if (af == null && (objects == null || objects.length <= 0)) {
			throw new IllegalArgumentException();
		}
		if (confirmDeletion(shell) == false) {
			return;
		}
		// The singleton list is used only when af is set; otherwise the growable list is filled
		// from the array below.
		List<Airfield> selectedAirfields = af != null ? Collections.singletonList(af) : new ArrayList<Airfield>(objects.length);
		IAirfieldManager afm = dms.getDataManager().getAirfieldManager();
		if (af == null && objects != null && objects.length > 0) {
			// Only the first element's type is checked; an array of other objects ends the command
			// silently, after the user has already confirmed.
			if (objects[0] instanceof Airfield == false) {
				return;
			}
			for (Object o : objects) {
				selectedAirfields.add((Airfield) o);
			}
		}
		MessageCollector mc = afm.delete(selectedAirfields);
		// Any message, not only errors, is shown to the user.
		if (!mc.isEmpty()){
			MessageDialog.openForMessageCollector(shell, mc);
		}
	}

	private boolean confirmDeletion(Shell s){
		return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"),
				Nls.instance.getString("Messages.airfield.deleteAirfields"), false);

	}


	@CanExecute
	public boolean canExecute(IDataManagerService dms, @Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Airfield af) {

		//this call will return true, if there is a database connection and something is selected
		if (dms.getDataManager().isDbConnected()
				&& (af != null || ((objects != null) && (objects.length > 0)))) {
			return true;
		}
		return false;

	}

}
