/*
 * Passes the selected state of the menu item to sort on the StudentLogsView in the active part.
 * The command is enabled only while the database is connected, and the part's object must be a
 * StudentLogsView.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

public class SortStudentLogsHandler {
	@Execute
	public void execute(MPart part, MDirectMenuItem item) {
		StudentLogsView slv = (StudentLogsView) part.getObject();

		slv.sort(item.isSelected());
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

}
