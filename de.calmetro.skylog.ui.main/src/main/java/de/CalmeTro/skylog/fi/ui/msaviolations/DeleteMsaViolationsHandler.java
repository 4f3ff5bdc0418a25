/*
 * Deletes the minimum-safe-altitude violations in the active selection once the user confirms, and
 * reports whether the command is enabled. execute gathers the violations from either a single
 * selected violation or a selected array, asks through confirmDeletion, then removes each item
 * without an event and fires one delete event at the end, so listeners are notified once per
 * batch. canExecute enables the command only when the database is connected and a selection
 * exists.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.ISelectionUtils;
import de.CalmeTro.skylog.util.RunTaskHandler;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public final class DeleteMsaViolationsHandler extends RunTaskHandler {
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) MinimumSafeAltitudeViolation msav,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects) {
		// Neither injected selection form is present, so there is nothing to delete.
		if (msav == null && (objects == null || objects.length == 0)) {
			throw new IllegalArgumentException();
		}

		List<MinimumSafeAltitudeViolation> selectedMsaViolations = ISelectionUtils.getSelectedMsaViolations(msav, objects);

		if (!confirmDeletion(shell, selectedMsaViolations)) {
			return;
		}
		
		// Items are deleted silently one by one, and a single event carrying the last item is
		// fired afterwards, so listeners react once rather than once per item.
		IMinimumSafeAltitudeViolationManager msavm = dms.getDataManager().getMinimumSafeAltitudeViolationManager();
		MinimumSafeAltitudeViolation lastDeletion = null;
		for (MinimumSafeAltitudeViolation msav2 : selectedMsaViolations) {
			lastDeletion = msav2;
			msavm.forceDeleteWithoutEvent(msav2);
		}
		msavm.fireDeleteEvent(lastDeletion);
	}

	private boolean confirmDeletion(Shell s, List<MinimumSafeAltitudeViolation> selectedMsaViolations) {
		// The prompt is the localized heading, a blank line, then one description per violation.
		// Two violations give the heading, an empty line, the first and the second. The user's yes
		// or no answer is returned.
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getString("Messages.MsaViolation.delete"));
		b.append('\n');
		for (MinimumSafeAltitudeViolation msav : selectedMsaViolations) {
			b.append('\n');
			b.append(Describe.msaViolation(msav));
		}
	
		return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"), b.toString(), //$NON-NLS-1$
				false);
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) MinimumSafeAltitudeViolation msav) {
		if (dms.getDataManager().isDbConnected() 
				&& ISelectionUtils.hasSelection(msav, objects)) {
			return true;
		}

		return false;
	}
}
