package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.skylog.dao.IDataManagerService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;

/**
 * This handler switches the sequence of displayed flights to descending by
 * number (newest to oldest) while its toggle is selected.
 */
public final class SortFlightsHandler {
    /**
     * Change flight sequence to sort them by displayed count in descending
     * order.
     *
     * @param part
     *            displayed view of all flights.
     * @param menu
     *            null, or xml-digester for the ui menu item if called by menu.
     * @param tool
     *            null, or xml-digester for the ui toolbar item if called by
     *            button.
     */
    @Execute
    public void execute(MPart part, @Optional MMenuItem menu, @Optional MToolItem tool) {
        final FlightsView flv = (FlightsView) part.getObject();
        // Either the toolbar toggle or the menu toggle can be the trigger; the other one is not
        // injected and stays null.
        boolean selected = (tool != null) && (tool.isSelected());
        selected = selected || ((menu != null) && (menu.isSelected()));
        // Passing false restores the view's default order when the toggle is switched off.
        flv.sortFlights(selected);
    }

    /**
     * Is database connected.
     *
     * @param dms
     *            the dms
     * @return true, if we are connected to log.
     */
    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms) {
        return dms.getDataManager().isDbConnected();
    }

}
// EOF
