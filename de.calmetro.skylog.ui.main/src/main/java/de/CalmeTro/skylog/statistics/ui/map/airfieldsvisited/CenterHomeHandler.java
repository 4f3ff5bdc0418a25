/*
 * Menu or toolbar command that centers the active AirfieldVisitedView on the pilot's home base.
 */
package de.CalmeTro.skylog.statistics.ui.map.airfieldsvisited;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

public final class CenterHomeHandler
{
    @Execute
    public void execute(final MPart part)
    {
        final AirfieldVisitedView view = (AirfieldVisitedView) part.getObject();
        view.centerHome();
    }

    /**
     * Enabled only while the database is connected.
     */
    @CanExecute
    public boolean isDatabaseConnected(final IDataManagerService dms)
    {
        return dms.getDataManager().isDbConnected();
    }
}
