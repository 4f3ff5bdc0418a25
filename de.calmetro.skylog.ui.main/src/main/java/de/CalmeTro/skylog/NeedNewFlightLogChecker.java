/*
 * Suggests a new flight log once the pilot's flights have moved into a new calendar year. When the
 * preference is on and the database is connected, run checks the owner's latest log. It proposes a
 * new log only if that log holds only flights from one earlier year and the last flight is not in
 * the current year. It then derives a name from the old log's name and queues a notification whose
 * action opens the new-flight-log wizard.
 */
package de.CalmeTro.skylog;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.NotificationConfigurator;
import de.CalmeTro.skylog.ui.flightlogs.wizards.NewFlightLogWizard;
import de.CalmeTro.skylog.ui.notifier.NotificationBuilder;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class NeedNewFlightLogChecker extends Job {

    private final Shell shell;
    private final IDataManager dataManager;
    private final Preferences prefs;
    private final boolean doWecheckIfNewLogIsNeeded;
    private final Person pilot;
    /**
     * Shared by every getYear call, which sets its time, so an instance must not compute years
     * from several threads at once.
     */
    private final Calendar cal = Calendar.getInstance();
    /**
     * The current year, fixed at construction; a job run after New Year still compares against the
     * old year.
     */
    private final int year;

    public NeedNewFlightLogChecker(final Shell shell, final IDataManager dm, final Person p) {
        super(Nls.instance.getString("Messages.autoCheckNewFlightLogNeeded"));
        this.shell = shell;
        prefs = Preferences.getDefault();
        doWecheckIfNewLogIsNeeded =
                prefs.getBooleanPreference("flight.checkIfNewLogIsNeeded");
        dataManager = dm;
        pilot = p;
        year = getYear(new Date());
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        if (!dataManager.isDbConnected())
            return Status.CANCEL_STATUS;

        if (!doWecheckIfNewLogIsNeeded)
            return Status.CANCEL_STATUS;

        monitor.beginTask(
                Nls.instance
                        .getString("Messages.autoCheckNewFlightLogNeeded"), 3);

        final boolean suggest = needNewFlightLog();
        monitor.worked(1);

        if (suggest) {
            final String logName = suggestName();
            monitor.worked(1);

            notify(logName);
            monitor.worked(1);
        }

        return Status.OK_STATUS;
    }

    /**
     * Returns false when there is no log, the log is empty, there is no last flight, or the last
     * flight is already in the current year. Otherwise it returns true only if every entry of the
     * latest log falls in the last flight's year.
     */
    private boolean needNewFlightLog() {
        IFlightLogManager fm = dataManager.getFlightLogManager();
        FlightLog log = fm.queryLatestLogOfOwner(pilot);
        if (log == null || log.isEmpty())
            return false;

        FlightLogEntry lastFlight = fm.queryLastFlightOfOwner(pilot);
        if (lastFlight == null)
            return false;

        final int lastFlightsYear = getYear(lastFlight.getDateOfFlight());
        if (lastFlightsYear == year) {
            // the last flight is already in the current year
            return false;
        }

        // check if we used the same year only
        return checkAllFlightsOfTheSameYear(log, lastFlightsYear);
    }

    private int getYear(final Date d) {
        cal.setTime(d);
        return cal.get(Calendar.YEAR);
    }

    /**
     * allMatch gives true for a log with no entries.
     */
    private boolean checkAllFlightsOfTheSameYear(final FlightLog log, final int year) {
        // test if all entries have the same year
        return log.getEntries()
                .stream()
                .allMatch(entry -> getYear(entry.getDateOfFlight()) == year);
    }

    /**
     * Re-queries the log and last flight, which needNewFlightLog already found, so it throws if
     * they vanished in between. Example: "Logbook 2023" with last flight in 2023 and current year
     * 2024 gives "Logbook 2024".
     */
    private String suggestName() {
        final IFlightLogManager fm = dataManager.getFlightLogManager();
        final FlightLog log = fm.queryLatestLogOfOwner(pilot);
        if (log == null)
            throw new IllegalStateException("log should not be null");

        final FlightLogEntry lastFlight = fm.queryLastFlightOfOwner(pilot);
        if (lastFlight == null)
            throw new IllegalStateException("lastFlight should not be null");

        final int lastYear = getYear(lastFlight.getDateOfFlight());

        // check if the same log name would fit
        final String lastName = log.getName();

        int indexOfYear = lastName.indexOf(Integer.toString(lastYear));
        // Two-digit form of the year, e.g. "23" from "2023"; it is used only when the full year is
        // not in the name.
        int indexOfShortYear = lastName.indexOf(Integer.toString(lastYear).substring(2));
        // If the name contains no year, an empty suggestion is returned and the wizard gets an
        // empty name.
        if (indexOfYear < 0 && indexOfShortYear < 0)
            return ""; //$NON-NLS-1$

        int yearLength = 4;
        if (indexOfYear < 0) {
            indexOfYear = indexOfShortYear;
            yearLength = 2;
        }

        final CharSequence pre = lastName.subSequence(0, indexOfYear);
        final CharSequence suf = lastName.subSequence(indexOfYear + yearLength, lastName.length());

        // The full four-digit year is always inserted, so "Log 23" becomes "Log 2024".
        return pre + Integer.toString(year) + suf;
    }

    private void notify(final String logName) {
        final Bundle bundle = FrameworkUtil.getBundle(getClass());
        final URL imgUrl = FileLocator.find(bundle, new Path("icons/newCivilPilotWings32.gif"), null);

        final NotificationBuilder notify = //
                new NotificationConfigurator(de.CalmeTro.skylog.ui.notifier.NotificationConfigurator.Type.ACTION_TIP)//
                        .configureUsingNls(shell, "Messages.flightLog.askNeedNew", //$NON-NLS-1$
                                "Messages.flightLog.askNeedNew.reason", //$NON-NLS-1$
                                imgUrl, "Wizard.Title.NewFlightLog", //$NON-NLS-1$
                                () -> new WizardDialog(shell, new NewFlightLogWizard(pilot, logName)).open());
        // The job runs off the UI thread, so showing the notification is handed to the display
        // with asyncExec; the wizard opens only if the user picks the action.
        shell.getDisplay().asyncExec(notify::show);
    }

}
