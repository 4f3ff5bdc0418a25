/*
 * Menu handler that switches a GeneralStatisticsView between log and linear range scale from a
 * checkable menu item, enabled only while the data manager reports a database connection.
 */
package de.CalmeTro.skylog.statistics.ui.charts;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;

public final class LogAxisHandler {
	@Execute
	public void
	execute(MPart part,
			MDirectMenuItem item) {
		// The cast throws ClassCastException if this part holds another view type.
		GeneralStatisticsView view = (GeneralStatisticsView)part.getObject();
		view.setLogScale(item.isSelected());
	}

	@CanExecute
	public boolean
	isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
}
