package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * This Handler will be called for a toggle menu item or toggle button in main
 * toolbar. It lets the user select a pilot duty in a dialog and filters the
 * displayed flights by it.
 * <p>
 * If the toggle has been switched off, the filter will be reseted.
 *
 */
public final class SelectFilterPilotDutyHandler {
    /**
     * Do select and apply pilot duty filter by using a dialog.
     *
     * @param shell
     *            the shell
     * @param part
     *            the part
     * @param menu
     *            the menu
     * @param tool
     *            the tool
     */
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part,
            @Optional MMenuItem menu, @Optional MToolItem tool) {
        final FlightsView view = (FlightsView) part.getObject();
        // Either the toolbar toggle or the menu toggle can be the trigger; the other one is not
        // injected and stays null.
        boolean filterActive = (tool != null) && (tool.isSelected());
        filterActive = filterActive || ((menu != null) && (menu.isSelected()));
        if (filterActive) {
            // Every Duty value is offered for selection.
            final Duty[] allDuties = Duty.values();
            final DutySelectionDialog diag = new DutySelectionDialog(shell, allDuties,
                    Nls.instance.getString("Dialog.SelectFlightWrtPilotDuty.filter.msg"));
            // Blocking is required so the selection can be read right after open returns.
            diag.setBlockOnOpen(true);
            diag.open();
            // A cancelled dialog yields null, which the view receives just as when the filter is
            // switched off.
            final Duty dutyToFilter = diag.getSelection();
            // The dialog is closed explicitly once the selection has been read.
            diag.close();
            view.filterDuty(dutyToFilter);
        } else {
            // Null duty resets the filter when the toggle was switched off.
            view.filterDuty(null);
        }
    }

    /**
     * Starts this object execution only if we are connected to a log.
     *
     * @param dms
     *            the dms
     * @return true if object has been connected to log.
     */
    @CanExecute
    public boolean isDatabaseConnected(IDataManagerService dms) {
        return dms.getDataManager().isDbConnected();
    }

}
// EOF
