package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.TimeDistributionEntry;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.GenericSelectionAndFocusListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;
import de.CalmeTro.util.Time;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Second page of the new-flight wizard: collects attendants, special times, purpose, remarks and
 * ratings, and validates them against the flight data handed over from the first page.
 */
class NewFlightWizardPage2 extends SkylogWizardPage implements IWizardPage {

	protected FlightPropertiesComposite2 flightProperties2;
	protected FlightLogEntry page1Data;

	NewFlightWizardPage2(String pageName) {
		super(pageName);
	}

	@Override
	public boolean checkPageComplete() {
		// Until setDataFromPage1 has run there is nothing to validate against, so the page counts
		// as complete.
		if (page1Data == null) {
			return true;
		}

		// Validation runs on a clone so that checking the page never writes widget values into the
		// page 1 entry.
		FlightLogEntry f = page1Data.clone();
		updateFlight(f);

		// Each check sets its own localized message; and() combines the results into one that
		// drives both the page messages and completeness.
		Check c = checkAllTimeDistributionEntriesLocallyConsistent(f)
				.and(checkTimeDistributionLandings(f))
				.and(checkFlightRuleTimeDistribution(f))
				.and(checkSpecialTimes(f));
		setMessages(c);
		return c.pageCompleteResult();
	}

	/** Checks that the special times record has a purpose and vice versa. */
	private Check checkSpecialTimes(FlightLogEntry f) {
		boolean hasSpecialTimes = f.getSpecialTimes() != null;
		boolean hasPurpose = StringUtils.isNotEmpty(f.getPurpose());
		// A special time and a purpose must come together: a special time with no purpose fails,
		// and so does a purpose with no special time.
		if (hasSpecialTimes != hasPurpose) {
			return Check.revealError(
					Nls.instance.getString("Error.Flight.specialTimePurpose"));
		} else {
			return Check.revealComplete();
		}
	}

	private Check checkFlightRuleTimeDistribution(FlightLogEntry f) {
		Check c = f.checkFlightRuleTimeDistribution();
		// An error and a warning are tested separately, so the warning text is set last if both
		// hold.
		if (c.isError()) {
			c.setMessage(Nls.instance.getString(
					"Error.Flight.timedistribution.primaryTimeExceedsFlight"));
		}
		if (c.isWarning()) {
			c.setMessage(Nls.instance.getFormattedTemplate(
					"Warning.Flight.timedistribution.timeMissing",
					((TimeDistributionEntry)c.getReference()).getRules().getName()));
		}
		return c;
	}

	private Check checkTimeDistributionLandings(FlightLogEntry f) {
		Check c = f.checkTimeDistributionLandings();
		if (c.isError()) {
			c.setMessage(Nls.instance.getString(
					"Error.Flight.timedistribution.LandingsExceedFlight"));
		}
		if (c.isWarning()) {
			c.setMessage(Nls.instance.getString(
					"Warning.Flight.timedistribution.landingsExceeded"));
		}
		return c;
	}

	private Check checkAllTimeDistributionEntriesLocallyConsistent(FlightLogEntry f) {
		Check c = f.checkAllTimeDistributionEntriesLocallyConsistent();
		if (c.isError()) {
			c.setMessage(Nls.instance.getFormattedTemplate(
					"Error.Flight.timedistribution.entryInconsistent",
					((TimeDistributionEntry)c.getReference()).getRules().getName()));
		}
		return c;
	}

	@Override
	public void createControl(Composite parent) {
		GenericSelectionAndFocusListener genericSelectionListener =
				new GenericSelectionAndFocusListener(this);
		flightProperties2 = new FlightPropertiesComposite2(
				genericSelectionListener, parent, SWT.NONE);
		setControl(flightProperties2);
		// Defaults must be set before the initial completeness check so that the check sees them.
		setWidgetsToDefaultValues();
		flightProperties2.setFocus();
		setPageComplete(checkPageComplete());
	}

	/** Set initial widgets from default values. */
	protected void setWidgetsToDefaultValues() {
	}

	/**
	 * Copies every value of this page into the given entry; attendants are added one by one
	 * through setAttendant, and the time distribution is written last.
	 */
	protected void updateFlight(FlightLogEntry flight) {
		Map<Person,Duty> attendants = flightProperties2.getAttendants();
		for (Person p : attendants.keySet()) {
			Duty d = attendants.get(p);
			flight.setAttendant(p, d);
		}
		flight.setSpecialTimes(flightProperties2.getSpecialTime());
		flight.setPurpose(flightProperties2.getPurpose());
		flight.setRemarks(flightProperties2.getRemarks());
		flight.setRatings(flightProperties2.getRatings());
		flightProperties2.updateTimeDistribution(flight);
	}

	Time getSpecialTime() {
		return flightProperties2.getSpecialTime();
	}

	void setDataFromPage1(FlightLogEntry f) {
		flightProperties2.setDataFromPage1(f);
		// The composite is updated before page1Data is stored, so the data only counts once the
		// widgets hold it.
		page1Data = f;
	}

	private boolean checkSpecialTimes(Time flightTime) {
		Time st = getSpecialTime();
		if (st == null) {
			return true;
		}

		/*
		 * A special time should always be a certain amount of time of
		 * the total flight time, so a flight time should always be
		 * given.
		 */
		assert flightTime != null;
		// A special time equal to the flight time is allowed; only a longer one fails.
		return !(st.after(flightTime));
	}

	/**
	 * A wrapper around {@link #checkSpecialTimes(Time)} that reports an
	 * error dialog to the user about inconsistent flight and special times.
	 *
	 * @param flightTime The flight time the special time is compared to.
	 *
	 * @return True if the special time is not longer than the flight time
	 *         or no special time is given, false otherwise.
	 */
	boolean checkSpecialTimesConsistentAndReport(Time flightTime) {
		if (!checkSpecialTimes(flightTime)) {
			MessageDialog.openError(getShell(),
					Nls.instance.getString("Title.Error"),
					Nls.instance.getFormattedTemplate(
							"Error.Flight.specialTimeLongerThanBlockTime",
							getSpecialTime(),
							flightTime));
			return false;
		}
		return true;
	}

	private boolean hasPossiblyNvfrTime(FlightLogEntry newFlight) {
		int minutes = Preferences.getDefault()
				.getIntPreference("night.minutesFromSun");
		boolean useTwilight = Preferences.getDefault()
				.getBooleanPreference("night.useTwilight");
		ISunTimes sunTimes =
				SunTimesFactory.getDefault().getSunTimesProvider(
						SunTimesFactory.RequestProfile.SINGLE_REQUEST,
						useTwilight, minutes);
		Time departure = newFlight.getOffBlockOrTakeOffTime();
		Time arrival = newFlight.getOnBlockOrLandingTime();
		// An arrival not after departure is taken to be on the next day, so one day is added. For
		// example, off block 23:30 and on block 00:40 becomes on block 1:00:40.
		if (!departure.before(arrival)) {
			arrival = arrival.add(new Time(1, 0, 0, 0));
		}
		Time nvfr = sunTimes.computeNvfrTime(newFlight.getDateOfFlight(),
				newFlight.getDepartureAirfield(), departure,
				newFlight.getDestinationAirfield(), arrival);
		if (nvfr == null) {
			return false;
		}
		// No result from the sun times provider is treated the same as zero night time.
		return !nvfr.isZero();
	}

	/**
	 * A wrapper around {@link FlightLogEntry#timesInconsistentButCorrectableByNightFlight()}
	 * that asks the user for a correction through NightFlightTimeCorrectorDialog,
	 * if any.
	 *
	 * <p>As a side effect, the user can also add an NVFR rating if possible.</p>
	 *
	 * @param newFlight The flight to operate on.
	 *
	 * @return True if user accepts a correction of the times (possibly none)
	 *         or if no correction is needed or false if the user pushed
	 *         cancel.
	 */
	boolean askUserForNightTimeCorrectionIfInconsistentAndNvfrPossible(
			FlightLogEntry newFlight) {
		boolean possibleNvfr = hasPossiblyNvfrTime(newFlight);
		// The dialog opens when the times could be corrected by a night flight or when NVFR time
		// is possible; otherwise no question is asked.
		if (newFlight.timesInconsistentButCorrectableByNightFlight() || possibleNvfr) {
			NightFlightTimeCorrectorDialog correctorDialog =
					new NightFlightTimeCorrectorDialog(getContainer().getShell(), newFlight);
			correctorDialog.open();
			boolean answer = correctorDialog.getValue();
			if (!answer) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		return de.CalmeTro.skylog.ui.flights.wizards.NewFlightWizard.class;
	}
}
