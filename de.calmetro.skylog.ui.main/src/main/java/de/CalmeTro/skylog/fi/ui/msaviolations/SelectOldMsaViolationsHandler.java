/*
 * Selects those rows of the violations view whose flight date lies before a cut-off a configured
 * number of days back from now. It reads what the view currently displays, so active filters limit
 * the choice. The command is enabled only while a database is connected.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Selects the displayed violations whose flight is older than the configured
 * number of days.
 */
public final class SelectOldMsaViolationsHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
			MPart part) {
		MinimumSafeAltitudeViolationsView vv = (MinimumSafeAltitudeViolationsView) part.getObject();
		SortedSet<MinimumSafeAltitudeViolation> violations = vv.getDisplayedElements();
		int daysLimit = Preferences.getDefault().getIntPreference(
				"FI.MSAViolation.old");
		Calendar cal = Calendar.getInstance();
		// Example: with 30 the cut-off is this moment 30 days ago, so a flight dated 31 days back
		// is selected and one 29 days back is not; 0 makes the cut-off now.
		cal.add(Calendar.DAY_OF_YEAR, -daysLimit);
		Date limit = cal.getTime();
		List<MinimumSafeAltitudeViolation> old = new ArrayList<>();
		for (MinimumSafeAltitudeViolation v : violations) {
			if (v.getFlight().getDateOfFlight().before(limit)) {
				old.add(v);
			}
		}
		vv.select(old);
	}

	@CanExecute // == enabled
	public boolean canExecute(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

}
