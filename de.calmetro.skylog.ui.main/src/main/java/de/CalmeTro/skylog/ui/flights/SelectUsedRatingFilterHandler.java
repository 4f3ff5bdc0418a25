package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * This Handler will be called for a toggle menu item. It allows to filter all
 * displayed flights for such flights where specified used rating has been used
 * by the pilot on duty.
 * <p>
 * If no rating has been selected, the filter will be reseted.
 *
 */
public final class SelectUsedRatingFilterHandler {
    /**
     * Do select and apply used rating filter by using a dialog.
     *
     * @param shell
     *            the shell
     * @param part
     *            the part
     * @param menu
     *            the menu
     */
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
            MPart part, @Optional MMenuItem menu) {
        final FlightsView view = (FlightsView) part.getObject();
        // Only a menu toggle can trigger this handler, so without an injected menu the filter is
        // always reset.
        boolean filterActive = (menu != null) && (menu.isSelected());
        if (filterActive) {
            // Only the ratings returned by valuesWithoutAc are offered for selection.
            final RatingType[] allRatings = RatingType.valuesWithoutAc();
            final RatingTypeSelectionDialog diag = new RatingTypeSelectionDialog(shell,
                    allRatings,
                    Nls.instance.getString("Dialog.SelectFlightWrtUsedRating.filter.msg"));
            // Blocking is required so the selection can be read right after open returns.
            diag.setBlockOnOpen(true);
            diag.open();
            final RatingType r = diag.getSelection();
            diag.close();
            // On cancel the menu toggle is switched back off so it matches the reset filter.
            if (r == null) {
                menu.setSelected(false);
            }
            // A null rating resets the filter, as the switched-off branch does.
            view.filterUsedRating(r);
        } else {
            view.filterUsedRating(null);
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
