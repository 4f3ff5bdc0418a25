/*
 * Toggles the completed-logs filter of the StudentLogsView in the active part to match the checked
 * state of the menu item. The command is enabled only while the database is connected, and the
 * part's object must be a StudentLogsView.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;

public class SelectCompletedStudentLogsFilterHandler {
	@Execute
	public void execute(MPart part, MMenuItem menu) {
		StudentLogsView view = (StudentLogsView) part.getObject();
		view.setFilterCompleted(menu.isSelected());
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

}
