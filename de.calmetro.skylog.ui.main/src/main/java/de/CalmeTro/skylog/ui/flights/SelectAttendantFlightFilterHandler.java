package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.provider.PersonContentsProvider;
import de.CalmeTro.skylog.dao.provider.PersonLabelProvider;

import java.util.ArrayList;
import java.util.List;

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
 * toolbar. It lets the user select the attendants in a dialog listing all
 * available persons and filters the displayed flights by them.
 * <p>
 * If no attendant has been selected, the filter will be reseted.
 *
 */
public final class SelectAttendantFlightFilterHandler {
    /**
     * Do select and apply attendant filter by using a dialog.
     *
     * @param shell
     *            the shell
     * @param part
     *            the part
     * @param menu
     *            the menu
     * @param tool
     *            the tool
     * @param dms
     *            the dms
     */
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part,
            @Optional MMenuItem menu, @Optional MToolItem tool,
            IDataManagerService dms) {
        final IDataManager dm = dms.getDataManager();
        final FlightsView view = (FlightsView) part.getObject();
        // Either the toolbar toggle or the menu toggle can be the trigger; the other one is not
        // injected and stays null.
        boolean filterActive = (tool != null) && (tool.isSelected());
        filterActive = filterActive || ((menu != null) && (menu.isSelected()));
        // The dialog is shown only when the toggle was switched on; switching it off clears the
        // filter directly.
        if (filterActive) {
            final ListSelectionDialog diag = new ListSelectionDialog(shell, dm.getPersonManager(),
                    new PersonContentsProvider(), new PersonLabelProvider(dm),
                    Nls.instance.getString("Dialog.SelectAttendants.filter.msg"));
            diag.setTitle(Nls.instance.getString("Title.Select.PersonFilter"));
            diag.open();
            // A null result means the user cancelled, which switches the filter off instead of
            // applying an empty list.
            final Object[] selection = diag.getResult();
            List<Person> persons;
            if (selection != null) {
                // An empty selection yields an empty list with the filter still active, unlike a
                // cancelled dialog.
                persons = new ArrayList<>(selection.length);
                for (Object o : selection) {
                    // The cast assumes the content provider supplies only Person objects.
                    persons.add((Person) o);
                }
            } else {
                // The toggle item itself is left selected here; only the view's filter state is
                // reset.
                filterActive = false;
                persons = null;
            }
            view.filterAttendants(filterActive, persons);
        } else {
            view.filterAttendants(filterActive, null);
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
