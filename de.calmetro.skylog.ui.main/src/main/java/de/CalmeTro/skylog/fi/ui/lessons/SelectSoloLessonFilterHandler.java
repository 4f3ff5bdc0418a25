/*
 * Switches one of the two filters of the solo-lessons view on or off, chosen by the command
 * parameter. The filter is on when the menu or tool item that fired the command is checked. The
 * person filter is handed straight to the view. Turning the date filter on first asks for a date
 * in a dialog that starts from the view's current filter date.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.util.InputDateDialog;

import java.util.Date;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public final class SelectSoloLessonFilterHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part, @Optional MMenuItem menu, @Optional MToolItem tool, @Named("de.calmetro.skylog.ui.main.commandparameter.selectSoloLessonsFilter") String param) { //$NON-NLS-1$

		// Any parameter other than the person-filter key selects the date filter.
		boolean filterPerson = "SoloLessonsView.FilterPerson".equals(param); //$NON-NLS-1$
		// Whichever item fired is checked, so the menu and toolbar paths give the same result.
		boolean filterActive = (tool != null && tool.isSelected()) || (menu != null && menu.isSelected());
		// The active part must be a SoloLessonsView, or this cast throws ClassCastException.
		SoloLessonsView view = (SoloLessonsView) part.getObject();

		if (filterPerson) {
			view.setPersonFilter(filterActive);
		} else {
			Date date = null;
			// When the filter is being turned off no dialog appears and the date stays null, which
			// clears the view's stored date.
			if (filterActive) {
				InputDateDialog d = new InputDateDialog(null, Nls.instance.getString("Messages.SoloLessons.enterDateFilter"), view.getFilterDate(), Nls.instance.getString("Dialog.date.errorMsgDateInvalid")); //$NON-NLS-1$
				d.open();
				date = d.getValue();
			}
			view.setDateFilter(filterActive, date);
		}
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

}
