/*
 * Handles the delete-aircraft command for the selected aircraft. It asks the user to confirm,
 * deletes through the aircraft manager and shows any messages the deletion reports. The command is
 * enabled only while a database is connected and an aircraft is selected.
 */
package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.util.MessageCollector;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public final class DeleteAircraftHandler {
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
	                    IDataManagerService dms,
	                    @Named(IServiceConstants.ACTIVE_SELECTION) Aircraft ac) {
		// A null selection here is a precondition failure; canExecute normally prevents it.
		if (ac == null)
			throw new IllegalArgumentException("ac must not be null");
		
		if (!confirmDeletion(ac, shell))
			return;

        IAircraftManager acm= dms.getDataManager().getAircraftManager();
        // A non-empty collector means the manager reported messages for this deletion, and they
        // are shown to the user.
        MessageCollector mc= acm.delete(ac);
        if (!mc.isEmpty())
                MessageDialog.openForMessageCollector(shell, mc);
	}
	
	
	private boolean confirmDeletion(Aircraft ac, Shell s) {
		return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"),
		    Nls.instance.getFormattedTemplate("Messages.aircraft.deleteAircraft", Describe.aircraft(ac)), false);
	}
	

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
	                          @Optional @Named(IServiceConstants.ACTIVE_SELECTION) Aircraft ac) {
		if (dms.getDataManager().isDbConnected()  &&  ac != null)
			return true;
		return false;
	}
}
