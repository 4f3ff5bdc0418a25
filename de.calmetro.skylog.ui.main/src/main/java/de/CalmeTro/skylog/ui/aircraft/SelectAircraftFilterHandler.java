/*
 * Sets the aircraft view's filter in one of two modes, picked by the command parameter. When the
 * parameter equals "AircraftView.AircraftToShow", a list dialog over the aircraft lets the user
 * choose which to show. The dialog is preselected with the view's current filter or, if that is
 * empty and a preference asks for it, with all aircraft except those named in another preference.
 * Any other parameter value collects the aircraft flown within a recent period set in the
 * preferences and shows those. The command is enabled only while the database is connected.
 */
package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.AircraftFromRecentFlightsCollector;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.provider.AircraftContentsProvider;
import de.CalmeTro.skylog.dao.provider.AircraftLabelProvider;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu action for setting a filter applied to the aircraft view. The aircraft table can be filtered to
 * either:
 * <ul>
 * <li>given aircraft (aircraft to show), selected in a dialog
 * <li>aircraft where flights happened recently (according to a threshold set in the preferences)
 * </ul>
 * 
 */
public final class SelectAircraftFilterHandler {

	@Execute
	public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			final IDataManagerService dms, MPart part, @Optional MMenuItem menu,
			@Named("de.calmetro.skylog.ui.main.commandparameter.selectAircraftFilter") String param) {

		// Any other value, including null, selects the recent-flights mode.
		boolean filterShowAircraft = "AircraftView.AircraftToShow".equals(param);

		// The part must host an AircraftView; otherwise the cast throws ClassCastException.
		final AircraftView view = (AircraftView) part.getObject();
		final IDataManager dm = dms.getDataManager();

		final Preferences prefs = Preferences.getDefault();

		if (filterShowAircraft) { // use filter for aircraft to show
			Collection<Aircraft> acToShow = view.getAircraftToShow();
			if (acToShow.isEmpty()) {
				boolean usePrefsForPreselection = prefs.getBooleanPreference("limit.preselect.from.prefs");
				if (usePrefsForPreselection) {
					String acFromPrefs = prefs.getStringPreference("limit.selection.aircraft");

					IAircraftManager am = dm.getAircraftManager();
					acToShow = am.getAircrafts();
					// The preselection becomes all aircraft minus those parsed from the stored
					// preference string.
					acToShow.removeAll(am.stringToAircraft(acFromPrefs));
				}
			}

			ListSelectionDialog diag = new ListSelectionDialog(shell, dm.getAircraftManager(),
					new AircraftContentsProvider(dm), new AircraftLabelProvider(),
					Nls.instance.getString("Dialog.SelectAircraft.filter.msg"));
			diag.setInitialSelections(acToShow.toArray());
			diag.setTitle(Nls.instance.getString("Title.Select.AircraftFilter"));
			diag.open();
			Object[] selection = diag.getResult();
			// A null result sets the filter to an empty set instead of keeping the old one.
			if (selection == null) {
				view.setAircraftToShow(Collections.<Aircraft> emptySet());
			} else {
                            acToShow = new ArrayList<Aircraft>(selection.length);
				for (Object o : selection) {
					acToShow.add((Aircraft) o);
				}
				view.setAircraftToShow(acToShow);
			}
		} else {
			int recent = prefs.getIntPreference("filter.recent.time");
			AircraftFromRecentFlightsCollector collector = new AircraftFromRecentFlightsCollector(dm, recent);
			List<Aircraft> aircraft = new ArrayList<Aircraft>(collector.collect());
			// If no aircraft flew in the period, the view's current filter stays unchanged.
			if (!aircraft.isEmpty()) {
				view.setAircraftToShow(aircraft);
			}
		}
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
}
