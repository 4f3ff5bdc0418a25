package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.InsertFlightPosition;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.prefs.CheckNvfrOptions;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.GenericSelectionAndFocusListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for entry of a new flight. This page handles all user interface interaction with
 * the flight attributes (including log selection).
 *
 */
class NewFlightWizardPage1 extends SkylogWizardPage implements IWizardPage {

  /** preselected FlightLog (may be null). */
  private FlightLog preselectedFlightLog;

  /** Preselected Person (may be null). */
  private Person preselectedPerson;

  /** If not null: preselected aircraft. */
  private Aircraft preselectedAircraft = null;

  /** If <code>true</code>: {@link #preselectedAircraft} may not be replaced by the last used plane */
  private boolean mustUseAircraft = false;

  protected CheckNvfrOptions checkNvfr;

  /**
   * Provides sunTimes for NVFR-check.
   */
  protected ISunTimes sunTimes = null;

  /** supplier and manager for {@link FlightLog}. */
  protected IFlightLogManager flightLogManager;

  protected FlightPropertiesComposite1 flightProperties1;

  /**
   * <code>true</code> if running in edit mode (care to avoid unnecessary error messages and
   * operations in this case).
   */
  protected boolean isEditor = false;

  /**
   * Standard constructor for the page for the {@link NewFlightWizard}.
   *
   * @param pageName
   *          the name of the page.
   * @param selectedFlightLog
   *          a pre-selected log (may be <code>null</code>.
   * @param selectedPilot
   *          as per
   *          {@link NewFlightWizardPage1#NewFlightWizardPage1(String, FlightLog, Person, Aircraft, boolean)}
   */

  NewFlightWizardPage1(String pageName,
      FlightLog selectedFlightLog, Person selectedPilot) {

    super(pageName);

    flightLogManager = dataManager.getFlightLogManager();

    preselectedPerson = selectedPilot;
    preselectedFlightLog = selectedFlightLog;

    checkNvfr = Preferences.getDefault()
        .getCheckNvfrOptionsPreference("flight.checkNvfr");
    if (checkNvfr.check()) {
      int minutes = Preferences.getDefault().getIntPreference(
          "night.minutesFromSun");
      boolean useTwilight = Preferences.getDefault().getBooleanPreference(
          "night.useTwilight");
      sunTimes = SunTimesFactory.getDefault()
          .getSunTimesProvider(
              SunTimesFactory.RequestProfile.SINGLE_REQUEST,
              useTwilight, minutes);
    }
  }

  /**
   * Constructor with a preselected aircraft.
   *
   * @param pageName
   *          the name of the page.
   * @param selectedFlightLog
   *          a pre-selected log (may be <code>null</code>.
   * @param selectedPilot
   *          as per {@link #NewFlightWizardPage1(String, FlightLog, Person)}.
   * @param selectedAircraft Aircraft to be selected (may be <code>null</code>)
   * @param mustUseAc if <code>true</code>: the selected aircraft may not be replaced by the last
   *          used plane
   */

  NewFlightWizardPage1(String pageName,
      FlightLog selectedFlightLog,
      Person selectedPilot, Aircraft selectedAircraft, boolean mustUseAc) {

    this(pageName, selectedFlightLog, selectedPilot);

    preselectedAircraft = selectedAircraft;
    mustUseAircraft = mustUseAc;
  }

  public void createControl(Composite parent) {

    /**
     * Listen for Focus events as well as selection events. Code that follow a selection should
     * also be run when the focus itself is changed. This is because a user can select a value
     * from a drop-down list with the keyboard and then return to the main input field, without
     * ever changing the selection.
     */
    GenericSelectionAndFocusListener genericSelectionListener = new GenericSelectionAndFocusListener(
        this);

    flightProperties1 = createComposite(parent, genericSelectionListener);

    setControl(flightProperties1);

    setWidgetsToDefaultValues();

    parent.getDisplay().asyncExec(
        () -> flightProperties1.setFocus());

    setPageComplete(checkPageComplete());
  }

  /**
   * Create and initialize the {@link FlightPropertiesComposite1} for this page.
   *
   * @param parent
   *          the parent composite for content to be added
   * @param genericSelectionListener
   *          a simple selection listener
   * @return the new composite.
   */
  protected FlightPropertiesComposite1 createComposite(Composite parent,
      GenericSelectionAndFocusListener genericSelectionListener) {
    return new FlightPropertiesComposite1(
        new OwnerSelectionListener(),
        new LogSelectionListener(),
        new PilotSelectionListener(this),
        new DateChoosenListener(this),
        genericSelectionListener,
        parent, 0, false);
  }

  /**
   * Standard workflow for enabling/disabling the wizard page and the message displayed in it.
   *
   * @return <code>true</code> if page is complete and next pages may be called, <code>false</code>
   *         otherwise.
   *
   */
  @Override
  public boolean checkPageComplete() {

    FlightPropertiesComposite1 p = flightProperties1;
    boolean insertAtEnd = p.isInsertModeAtEnd();
    Person owner = p.getOwner();
    FlightLog log = p.getFlightLog();
    int noOfLandings = p.getNoOfLandings();
    Airfield destinationAirfield = p.getDestinationAirfield();
    Airfield departureAirfield = p.getDepartureAirfield();
    Time land = p.getLanding();
    Time takeoff = p.getTakeOff();
    Duty pilotDuty = p.getPilotDuty();
    Person pilot = p.getPilot();
    Aircraft aircraft = p.getAircraft();
    FlightRules flightRules = p.getFlightRules();
    Date dateOfFlight = p.getDateOfFlight();

    Check c = checkLogAndOwner(owner, log)
        .and(checkFlightRules(flightRules))
        .and(checkAircraft(aircraft))
        .and(checkPilotAndDuty(pilot, pilotDuty))
        .and(checkTimes(insertAtEnd, dateOfFlight, land, takeoff))
        .and(checkAirfields(destinationAirfield, departureAirfield))
        .and(checkLandings(noOfLandings, takeoff, land));

    Time off = p.getOffBlock();
    Time on = p.getOnBlock();

    boolean timesConsistent = c.isComplete()
        && FlightLogEntry.checkTimesOrdering(off,
            takeoff, land, on);

    // A nonzero value is only computed when all field checks passed and the raw times are out of
    // order; zero means no night-flight correction applies or none was found.
    int nightTimeCorrection = c.isComplete() && !timesConsistent ? FlightLogEntry.timesCanBeCorrectedByNightFlight(
        off, takeoff, land, on) : 0;

    // The night-correction and insert-position checks run only after every field check is
    // complete, because they build an intermediate flight from the entered values and query the
    // owner's logs.
    if (c.isComplete()) {
      c = c.and(checkNightTimeCorrectionPossible(timesConsistent,
          nightTimeCorrection))
          .and(checkInsertPosition(insertAtEnd, owner, timesConsistent, nightTimeCorrection));
    }

    // In insert mode an incomplete page must not leave a previously computed log position and
    // count shown as valid; the editor is exempt so edited flights do not lose their markings.
    if (!c.isComplete() && !insertAtEnd && !isEditor) {
      p.markLogAndCountInvalid(); // revert invalid options
    }

    setMessages(c);

    // Informational text only replaces the message set above when there is neither an error nor a
    // warning, so a real problem is never hidden by an insert or NVFR hint.
    if (c.isComplete() && !c.isError() && !c.isWarning()) {
      String info = null;
      // The editor never shows an insert position, even if the composite still holds one.
      InsertFlightPosition pos = isEditor ? null : p.getInsertPosition();
      if (!insertAtEnd && pos != null) {
        info = Nls.instance.getFormattedTemplate(
            "Properties.Flight.insert.possible",
            pos.getFlightNo(),
            pos.getLog().getName());
      } else if (c.isComplete() && checkNvfr.checkOnInput()) {
        info = checkForNvfr();
      }
      setMessage(info);
    }
    return c.pageCompleteResult();
  }

  /**
   * Check passed parameters w.r.t. properties relation expectations for insert mode; compute
   * {@link InsertFlightPosition} if not set externally. For the editor this check is skipped,
   * because for edited flights the ordering can be temporarily inconsistent and so, nightLanding
   * optimizations can lead to false errors here!
   *
   * @param insertAtEnd
   *          value passed to this method.
   * @param owner
   *          value passed to this method.
   * @param timesConsistent
   *          as computed in {@link #checkPageComplete()}
   * @param nightTimeCorrection
   *          as computed in {@link #checkPageComplete()}
   * @return a {@link Check} result
   */
  private Check checkInsertPosition(boolean insertAtEnd, Person owner,
      boolean timesConsistent, int nightTimeCorrection) {
    /*
     * Avoid non-sense error messages from inconsistencies of the intermediate
     * flight constructed here.
     */
    if (isEditor)
      return Check.revealComplete();

    if (insertAtEnd) {
      flightProperties1.markLogAndCountValid(); // revert invalid options
    } else {

      // The intermediate flight carries the night correction, so overlap detection below compares
      // the corrected times, not the raw entries.
      FlightLogEntry intermediateFlight = createIntermediateFlight(timesConsistent,
          nightTimeCorrection);

      if (intermediateFlight == null) {
        flightProperties1.markLogAndCountInvalid(); // revert invalid options
        return Check.revealError(Nls.instance
            .getString("Error.Flight.timesInconsistentCorrectionNotPossible"));
      }

      // A position already stored, by an earlier pass or set from outside, is kept; it is only
      // computed while none is set.
      if (flightProperties1.getInsertPosition() == null) {

        // Copied into a fresh list so the position search works on its own list rather than on the
        // one the manager returned.
        List<FlightLog> logs = new ArrayList<>(
            dataManager.getFlightLogManager().queryByOwner(owner));
        InsertFlightPosition pos = FlightLog.indexOfInsertPosition(
            intermediateFlight, logs);
        if (pos.isOverlapping()) {
          boolean overlapNext = pos.isOverlappingWithNext();
          String tmpl = overlapNext
              ? "Error.Flight.insert.timesOverlappingNext"
              : "Error.Flight.insert.timesOverlappingPrev";
          // The count shown belongs to the neighbouring flight that overlaps, so the message names
          // the conflicting entry.
          int overlapCnt = overlapNext
              ? pos.getNextFlight().getCount()
              : pos.getPreviousFlight().getCount();

          flightProperties1.markLogAndCountInvalid(); // revert invalid options
          return Check.revealError(Nls.instance
              .getFormattedTemplate(tmpl,
                  overlapCnt,
                  pos.getLog().getName()));
        } else {
          // keep the computed position for later use
          flightProperties1.setInsertPosition(pos);
          flightProperties1.markLogAndCountValid(); // revert invalid options
        }
      }
    }
    return Check.revealComplete();
  }

  private Check checkNightTimeCorrectionPossible(boolean timesConsistent,
      int nightTimeCorrection) {

    // Rejects only when the times are out of order and no correction was found; consistent times
    // never fail here, whatever the correction value.
    if (!timesConsistent && nightTimeCorrection == 0) {
      return Check.revealError(Nls.instance
          .getString("Error.Flight.timesInconsistentCorrectionNotPossible"));
    }
    return Check.revealComplete();
  }

  /**
   * Check validity of landing count.
   *
   * @param noOfLandings
   *          value passed to this method.
   * @param takeoff
   *          value passed to this method.
   * @param land
   *          value passed to this method.
   * @return the check result
   */
  private Check checkLandings(int noOfLandings, Time takeoff, Time land) {
    if (noOfLandings < 1) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.noOfLandingsMustBePositive"));
    }

    // The airborne limit is checked only when both times exist; missing times are reported by
    // checkTimes instead.
    if (takeoff != null && land != null) {
      // at most one landing per full minute airborne
      // Landing before takeoff is taken as a landing after midnight, so one day is added first.
      Time landing = takeoff.after(land) ? land.add(new Time(1, 0, 0, 0)) : land;
      int minutesAirborne = landing.difference(takeoff).asSeconds() / 60;
      // Equal takeoff and landing times give zero minutes, which makes any positive landing count
      // fail here.
      if (noOfLandings > minutesAirborne) {
        return Check.revealError(Nls.instance
            .getString("Error.Flight.tooManyLandings"));
      }
    }
    return Check.revealComplete();
  }

  /**
   * Check air fields.
   *
   * @param destinationAirfield
   *          value passed to this method.
   * @param departureAirfield
   *          value passed to this method.
   * @return the check result
   */
  private Check checkAirfields(Airfield destinationAirfield,
      Airfield departureAirfield) {
    if (departureAirfield == null) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.mustHaveDepartureAirfield"));
    }

    if (destinationAirfield == null) {
      return Check.revealIncomplete((Nls.instance
          .getString("Error.Flight.mustHaveDestinationAirfield")));
    }

    return Check.revealComplete();
  }

  /**
   * Check if we have the required takeoff and landing times.
   *
   * @param insertAtEnd
   *          value passed to this method.
   * @param dateOfFlight
   *          value passed to this method.
   * @param land
   *          value passed to this method.
   * @param takeoff
   *          value passed to this method.
   * @return the check result
   */
  private Check checkTimes(boolean insertAtEnd, Date dateOfFlight, Time land, Time takeoff) {
    if (takeoff == null) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.mustHaveTakeOffTime"));
    }

    if (land == null) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.mustHaveLandingTime"));
    }

    boolean dateValid = dateOfFlight != null;

    if (!dateValid) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.InvalidDateOfFlight"));
    }

    // The previous-flight comparison applies only when appending, since an inserted flight is
    // placed by the insert-position check instead.
    if (insertAtEnd && !checkTimesWrtToPreviousFlight()) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.InvalidDateOfFlightBecauseOfPreviousFlight"));
    }

    return Check.revealComplete();
  }

  /**
   * Check validity of pilot and duty.
   *
   * @param pilot
   *          value passed to this method.
   * @param pilotDuty
   *          value passed to this method.
   * @return the check result
   */
  private Check checkPilotAndDuty(Person pilot, Duty pilotDuty) {
    if (pilot == null) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.mustHavePilot"));
    }

    if (pilotDuty == null) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.mustHavePilotDuty"));
    }
    return Check.revealComplete();
  }

  /**
   * Test if we have an aircraft.
   *
   * @param aircraft
   *          value passed to this method.
   * @return the check result
   */
  private Check checkAircraft(Aircraft aircraft) {
    if (aircraft == null) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.mustHaveAircraft"));
    }
    return Check.revealComplete();
  }

  /**
   * Test for flight rules.
   *
   * @param flightRules
   *          value passed to this method.
   * @return the check result
   */
  private Check checkFlightRules(FlightRules flightRules) {
    if (flightRules == null) {
      return Check.revealIncomplete(Nls.instance
          .getString("Error.Flight.mustHaveFlightRules"));
    }
    return Check.revealComplete();
  }

  /**
   * Test for log and owner.
   *
   * @param owner
   *          value passed to this method.
   * @param log
   *          value passed to this method.
   * @return the check result
   */
  private Check checkLogAndOwner(Person owner, FlightLog log) {
    return owner == null || log == null
        ? Check
            .revealIncomplete(Nls.instance
                .getString("Error.Flight.mustHaveLogAndOwner"))
        : Check.revealComplete();
  }

  /**
   * Check for credit NVFR (it's more convenient to decide at time of entry and not later while
   * seeing the statistics).
   * 
   * @return a text in case of a credit opportunity or <code>null</code>.
   *
   */
  protected String checkForNvfr() {
    FlightPropertiesComposite1 p = flightProperties1;

    Time departure = p.getOffBlock();
    if (departure == null)
      departure = p.getTakeOff();
    Time arrival = p.getOnBlock();
    if (arrival == null)
      arrival = p.getLanding();

    /*
     * for bundled flights: landing after midnight moves the ontime value to the next day ==
     * another documentation date != dateOfFlight.
     */
    if (!arrival.after(departure)) {
      // arrival not after departure: assume it lies beyond midnight
      arrival = arrival.add(new Time(1, 0, 0, 0));
    }

    // Still not after departure even with a day added, so no usable interval exists and no NVFR
    // hint is given.
    if (!arrival.after(departure))
      return null;

    // sunTimes is only created when the NVFR check option is on; this method is reached only under
    // checkOnInput, which is assumed to imply it.
    Time nvfrTime = sunTimes.computeNvfrTime(p.getDateOfFlight(),
        p.getDepartureAirfield(), departure, p.getDestinationAirfield(),
        arrival);

    // A null or zero NVFR time gives no hint, so the caller shows no message at all.
    if (nvfrTime == null || nvfrTime.isZero())
      return null;

    return Nls.instance.getFormattedTemplate(
        "Properties.Flight.nvfr.time.possible", nvfrTime.format("HH:mm"));
  }

  /**
   * Test for consistency of current dateOfFlight and start time with the end of the previous
   * flight (in the same log or in the previous log). If no previous flight is found, nothing can
   * be done, so return <code>true</code>.
   *
   * @return <code>true</code> if times are consistent with the found previous flight or not
   *         found at all.
   */
  protected boolean checkTimesWrtToPreviousFlight() {
    FlightLog log = flightProperties1.getFlightLog();

    if (log == null)
      return true;

    // The last entry of the selected log is preferred; only an empty log falls back to the last
    // entry of the previous log.
    FlightLogEntry pFlight = log.getLastEntry();
    if (pFlight == null) {
      FlightLog prevLog = flightLogManager.getPreviousFlightLog(log);
      if (prevLog != null) {
        pFlight = prevLog.getLastEntry();
      }
    }
    // new log or no log was attached
    if (pFlight == null)
      return true;

    Date d = flightProperties1.getDateOfFlight();
    Date pDate = pFlight.getDateOfFlight();
    // A previous flight dated later than this one is always inconsistent, whatever the times.
    if (pDate.after(d))
      return false;

    // On the same date, the new start (off block, else takeoff) must not be earlier than the
    // previous end (on block, else landing); equal times are accepted.
    if (pDate.equals(d)) {
      Time pEnd = pFlight.getOnBlockTime();
      if (pEnd == null)
        pEnd = pFlight.getLandingTime();
      Time start = flightProperties1.getOffBlock();
      if (start == null)
        start = flightProperties1.getTakeOff();
      // Relies on checkTimes having already required takeoff and landing, and on stored flights
      // always having a landing time.
      assert pEnd != null && start != null;
      return !pEnd
          .after(start);
    }
    // A previous flight on an earlier date is always consistent.
    return true;
  }

  /**
   * Create a minimal Flight object with its most essential properties only. It will be used for
   * consistency checks, much before the real flight is created.
   *
   * @return the new {@link FlightLogEntry} object.
   *
   */
  protected FlightLogEntry createFlight() {
    FlightPropertiesComposite1 p = flightProperties1;
    FlightLogEntry flight = instantiateFlight(p.getFlightLog());
    flight.setAc(p.getAircraft());
    flight.setDateOfFlight(p.getDateOfFlight());
    flight.setPilot(p.getPilot());
    flight.setPilotDuty(p.getPilotDuty());
    flight.setOffBlockTime(p.getOffBlock());
    flight.setTakeOffTime(p.getTakeOff());
    flight.setLandingTime(p.getLanding());
    flight.setOnBlockTime(p.getOnBlock());
    flight.setDepartureAirfield(p.getDepartureAirfield());
    flight.setDestinationAirfield(p.getDestinationAirfield());
    flight.setNoOfLandings(p.getNoOfLandings());
    flight.setFlightRules(p.getFlightRules());
    flight.setLaunchMethod(p.getLaunchMethod());

    return flight;
  }

  /**
   * Create the flight object for review. Corrects properties taking account of a
   * possible night flight, if needed.
   *
   * @param timesConsistent
   *          as computed in {@link #checkPageComplete()}
   * @param nightTimeCorrection
   *          as computed in {@link #checkPageComplete()}
   * @return the corrected object, or <code>null</code> if unable to correct.
   */
  protected FlightLogEntry createIntermediateFlight(boolean timesConsistent,
      int nightTimeCorrection) {
    // Same rule as checkNightTimeCorrectionPossible: inconsistent times with no correction cannot
    // yield a flight.
    if (nightTimeCorrection == 0 && !timesConsistent)
      return null;

    FlightLogEntry f = createFlight();
    // Consistent times are taken as entered; the correction is applied only when the ordering
    // failed.
    if (!timesConsistent) {
      f.correctByNightFlight(nightTimeCorrection);
    }
    return f;
  }

  /**
   * Factory method for a new entry of the given log.
   *
   * @param log
   *          passed to {@link FlightLogEntry#FlightLogEntry(FlightLog)}.
   * @return a new entry
   */
  protected FlightLogEntry instantiateFlight(FlightLog log) {
    return new FlightLogEntry(log);
  }

  /**
   * Get current log.
   *
   * @return the flight log.
   */
  FlightLog getFlightLog() {
    return flightProperties1.getFlightLog();
  }

  /**
   * Get current log owner.
   *
   * @return the owner.
   */
  Person getLogOwner() {
    return flightProperties1.getOwner();
  }

  /**
   * Wrapper for {@link FlightPropertiesComposite1#isInsertModeAtEnd()}.
   *
   * @return <code>true</code> if the flight is appended at the end of the log.
   */
  boolean isInsertModeAtEnd() {
    return flightProperties1.isInsertModeAtEnd();
  }

  /**
   * Initialize widgets and selections. If possible, the latest log of the preselected person or
   * log owner is selected.
   *
   */
  protected void setWidgetsToDefaultValues() {
    Person pilot = null;

    // With only a person given, that person's latest log is looked up; once one is found the
    // person preselection is dropped so the log branch below decides owner and pilot.
    if (preselectedFlightLog == null && preselectedPerson != null) {
      preselectedFlightLog = flightLogManager.
          queryLatestLogOfOwner(preselectedPerson);
      if (preselectedFlightLog != null) {
        preselectedPerson = null;
      }
    }

    if (preselectedFlightLog != null) {
      // The pilot defaults to the log owner, not to the person originally preselected.
      Person p = pilot = preselectedFlightLog.getOwner();

      // The preselected log is replaced by the owner's latest log, so the page always starts on
      // that owner's most recent log.
      preselectedFlightLog = flightLogManager.
          queryLatestLogOfOwner(p);

      flightProperties1.setFlightLog(preselectedFlightLog);
      flightProperties1.setPilot(p);
    }

    // Reached only when no log could be found for the preselected person.
    if (preselectedFlightLog == null && preselectedPerson != null) {
      /* An owner preselection without log also defaults the pilot selection */
      flightProperties1.setOwner(preselectedPerson);
      pilot = preselectedPerson;
      flightProperties1.setPilot(pilot);
    }

    if (pilot != null) {
      setDefaultsFromPilot(pilot, preselectedFlightLog);
    }
  }

  /**
   * When a new pilot is selected, adjust defaults for new flight, if they are desired according
   * to settings.
   *
   * @param pilotOrNull
   *          the selected pilot (may be null when the user deletes the selection).
   * @param log
   *          the currently selected log (may be null if select person w/o log).
   *
   */
  protected void setDefaultsFromPilot(Person pilotOrNull, FlightLog log) {
    // A cleared pilot selection leaves all current defaults unchanged.
    if (pilotOrNull == null)
      return;

    flightProperties1.setDuty(pilotOrNull.getDefaultDuty());
    flightProperties1.setFlightRules(pilotOrNull.getDefaultFlightRules());
    flightProperties1.setLaunchMethod(pilotOrNull
        .getDefaultLaunchMethod());

    flightProperties1.setAircraft(pilotOrNull.getDefaultAircraft());
    flightProperties1.setTypeAndClassFromAircraft(pilotOrNull
        .getDefaultAircraft());

    Preferences prefs = Preferences.getDefault();
    // The preselected aircraft overrides the pilot's default when the default is missing, when its
    // use is mandatory, or when the preference asks for it; a null preselection then clears the
    // aircraft.
    if (flightProperties1.getAircraft() == null
        || mustUseAircraft
        || prefs.getBooleanPreference("flight.useAcSelection")) {
      flightProperties1.setAircraft(preselectedAircraft);
      flightProperties1.setTypeAndClassFromAircraft(preselectedAircraft);
    }

    // only use last flight / home base if the pilot owns the log
    if (log != null && pilotOrNull.equals(log.getOwner())) {
      boolean destinationHomeBase = prefs.getBooleanPreference("pilot.destinationHomeBase");

      FlightLogEntry lastFlight = log.getLastEntry();
      Airfield home = pilotOrNull.getHomeBase();

      if (lastFlight != null) {
        setDeptDestFromLastFlight(pilotOrNull, destinationHomeBase, lastFlight, home);
      } else {
        setDepDestHome(pilotOrNull, home);
      }
    }
  }

  /**
   * Set departure/destination, if possible, from home base/last flight.
   *
   * @param pilot
   *          the pilot
   * @param destinationHomeBase
   *          if <code>true</code>: always set destination to home base when no landing there
   *          took place
   * @param lastFlight
   *          an existing last flight in log
   * @param homeOrNull
   *          if not <code>null</code>: default airfield from pilot record
   */
  private void setDeptDestFromLastFlight(Person pilot, boolean destinationHomeBase,
      FlightLogEntry lastFlight, Airfield homeOrNull) {
    Airfield lastAf = lastFlight.getDestinationAirfield();
    flightProperties1.setDepartureAirfield(lastAf);
    // The last destination is assumed non-null here; equals on a null home yields false, so a
    // pilot without a home base counts as away from home.
    boolean lastDestIsHome = lastAf.equals(homeOrNull);
    boolean toHomeFromElsewhere = destinationHomeBase && !lastDestIsHome;

    // Destination becomes home either when returning from elsewhere is configured or when a local
    // flight starts from home; otherwise it is left unchanged.
    if (toHomeFromElsewhere
        || (pilot.isDefaultLocalFlight() && lastDestIsHome)) {
      flightProperties1.setDestinationAirfield(homeOrNull);
    }
    // Away from home, the aircraft of the last flight is taken over unless the preselected one is
    // mandatory, replacing the defaults set before.
    if (!lastDestIsHome && !mustUseAircraft) {
      flightProperties1.setAircraft(lastFlight.getAc());
      flightProperties1.setTypeAndClassFromAircraft(lastFlight
          .getAc());
    }

  }

  /**
   * Set departure/destination, if possible, from home base.
   *
   * @param pilot
   *          the pilot
   * @param homeOrNull
   *          if not <code>null</code>: default airfield from pilot record
   */
  private void setDepDestHome(Person pilot, Airfield homeOrNull) {
    // Without a home base, departure and destination keep their current values.
    if (homeOrNull != null) {
      flightProperties1.setDepartureAirfield(homeOrNull);
      if (pilot.isDefaultLocalFlight()) {
        flightProperties1.setDestinationAirfield(homeOrNull);
      }
    }
  }

  /**
   * Block time, or time airborne where block times are missing.
   *
   * @return time duration, or <code>null</code> if start or end time is missing.
   */
  Time getBlockTimeOrTimeAirborne() {
    Time tot = flightProperties1.getOffBlock();
    if (tot == null)
      tot = flightProperties1.getTakeOff();
    if (tot == null)
      return null;

    Time tol = flightProperties1.getOnBlock();
    if (tol == null)
      tol = flightProperties1.getLanding();
    if (tol == null)
      return null;

    // Block time is used if present, else airborne time; each end falls back on its own, so
    // off-block may be paired with landing.
    return tol.difference(tot);
  }

  /**
   *
   * Handle selection inside the comboSelectFlightLog drop-down box:
   * <ul>
   * <li>select owner according to selected log.
   * </ul>
   *
   */

  protected class LogSelectionListener implements SelectionListener {
    private void selectOwner(SelectionEvent e) {
      Combo logCombo = (Combo) e.getSource();

      // Set log and person/owner
      ComboAdapter<FlightLog> ca = flightProperties1.getLogAdapter();
      // This listener is only attached to the log combo of the composite.
      assert logCombo == ca.getCombo();

      FlightLog log = ca.getSelection();
      if (log != null) {
        // Choosing a log forces its owner; defaults are then reapplied for the current pilot, who
        // may differ from the owner.
        flightProperties1.setOwner(log.getOwner());
        setDefaultsFromPilot(flightProperties1.getPilot(), log);
      }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
      selectOwner(e);
      setPageComplete(checkPageComplete());
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Plain selection and default selection (Enter) are handled the same way.
      widgetDefaultSelected(e);
    }
  }

  /**
   * Handles current selection inside the comboOwner drop-down box:
   * <ul>
   * <li>select Log according to selected owner.
   * </ul>
   */
  protected class OwnerSelectionListener implements SelectionListener {

    private void updateLog(SelectionEvent e) {
      Combo ownerCombo = (Combo) e.getSource();
      PersonAdapter ca = flightProperties1.getOwnerAdapter();
      assert ownerCombo == ca.getCombo();

      Person owner = ca.getSelection();
      if (owner != null) {
        // Choosing an owner switches to that owner's latest log, which may be null if the owner
        // has none.
        FlightLog log = flightLogManager.queryLatestLogOfOwner(owner);

        flightProperties1.setFlightLog(log);
        setDefaultsFromPilot(flightProperties1.getPilot(), log);
      }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
      updateLog(e);
      setPageComplete(checkPageComplete());
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      widgetDefaultSelected(e);
    }
  }

  /**
   * Handles selection inside the pilot drop-down box: applies the defaults of the selected pilot.
   *
   */
  protected class PilotSelectionListener extends GenericSelectionAndFocusListener {
    PilotSelectionListener(NewFlightWizardPage1 page2) {
      super(page2);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      Combo pilotCombo = (Combo) e.getSource();
      PersonAdapter ca = flightProperties1.getPilotAdapter();
      assert pilotCombo == ca.getCombo();

      // A null selection, from clearing the combo, is ignored by setDefaultsFromPilot; the
      // inherited handling then re-checks the page.
      setDefaultsFromPilot(ca.getSelection(), flightProperties1.getFlightLog());
      super.widgetSelected(e);
    }
  }

  /**
   * Images of this page are looked up relative to {@link NewFlightWizard}.
   */
  @Override
  protected Class<?> getBundleClassForImages() {
    return NewFlightWizard.class;
  }
}
