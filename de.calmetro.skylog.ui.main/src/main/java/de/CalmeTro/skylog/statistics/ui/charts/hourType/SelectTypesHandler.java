/*
 * Lets the user choose which aircraft types the per-type hours chart shows. execute lists every
 * type known to the aircraft manager in a selection dialog, preselects the current filter and
 * passes the chosen set to the chart's contents provider. The command is enabled only while the
 * database is connected.
 */
package de.CalmeTro.skylog.statistics.ui.charts.hourType;

import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.rcp.jface.SortedStringSetContentProvider;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.AcTypeFinder;
import de.CalmeTro.skylog.dao.IDataManagerService;

import java.util.Set;
import java.util.SortedSet;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

public final class SelectTypesHandler
{
    @Execute
    public void execute(final IDataManagerService dms, 
    					@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
    					MPart part) 
    {
    	IHourTypeChartStatisticsView view = (IHourTypeChartStatisticsView)part.getObject();
    	
        SortedSet<String> allTypes = (new AcTypeFinder(dms.getDataManager().getAircraftManager())).findAllTypes();
        
		ListSelectionDialog diag = new ListSelectionDialog(shell, allTypes, 
														   new SortedStringSetContentProvider(), 
														   new LabelProvider(),
														   Nls.instance.getString("Dialog.inputHoursAndLandingsChartSelectTypes.msg"));
		
		// getTypes returns a copy, so this set can be cleared and refilled without changing the
		// filter until setTypes is called.
		Set<String> types = view.getContentsProvider().getTypes();
		
		diag.setInitialSelections(types.toArray());
		diag.setTitle(Nls.instance.getString("Dialog.inputHoursAndLandingsChartSelectTypes.title"));
	
		// Open the dialog
		diag.open();

		Object selection[] = diag.getResult();
		
		// A null result leaves the filter as it was; an empty selection yields an empty set, which
		// shows all types.
		if (selection == null) {
			return;
		}
		
		types.clear();
		
		for (Object o : selection) {
			types.add((String)o);
		}
		
		view.getContentsProvider().setTypes(types);
    }
    
    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms)
    {
    	return dms.getDataManager().isDbConnected();
    }
}
