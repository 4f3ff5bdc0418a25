package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryDeleteHelper;
import de.CalmeTro.fly.FlightLogEntryInserter;
import de.CalmeTro.fly.FlightLogEntryMover;
import de.CalmeTro.fly.InsertFlightPosition;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is intended to provide functions common to {@link FlightLog}
 * entities.
 * 
 */
public abstract class AbstractFlightLogManager extends AbstractEntityManager<FlightLog> implements IFlightLogManager {

    /**
     * Constructor with error handler.
     * @param ihs - ErrorHandlerService
     */
    protected AbstractFlightLogManager(IErrorHandlerService ihs) {
	super(ihs);
    }
    
    /**
     * Default constructor.
     */
    protected AbstractFlightLogManager() {
	super();
    }

    /**
     * {@inheritDoc}
     */
    public FlightLog getPreviousFlightLog(FlightLog log) {
	List<FlightLog> logs = new ArrayList<>(queryByOwner(log.getOwner()));
	// A single log has no neighbour; this also keeps indexOf from being needed when the only log
	// is the passed one.
	if (logs.size() == 1)
	    return null; // nur dieses Flugbuch vorhanden

	sortLogsByDate(logs);

	// If log is not among the owner's logs, indexOf gives -1 and get(-2) throws; callers must pass
	// a log of that owner.
	int i = logs.indexOf(log);
	return (i == 0) ? null : logs.get(i - 1);
    }

    /**
     * {@inheritDoc}
     */
    public FlightLog getNextFlightLog(FlightLog log) {
	List<FlightLog> logs = new ArrayList<>(queryByOwner(log.getOwner()));
	if (logs.size() == 1)
	    return null; // nur dieses Flugbuch vorhanden

	sortLogsByDate(logs);
	int i = logs.indexOf(log);
	// With i == -1 (log not found) this returns the first log, unlike getPreviousFlightLog.
	if (i < logs.size() - 1)
	    return logs.get(i + 1);
	else
	    return null;
    }

    /**
     * {@inheritDoc}
     */
    public void sortLogsByDate(List<FlightLog> logs) {
	Collections.sort(logs, (FlightLog fl1, FlightLog fl2) -> {
	    Date d1 = fl1.getSince();
	    Date d2 = fl2.getSince();
	    // Never returns 0, so two logs with the same start date order by where the sort meets
	    // them; this also breaks the comparator contract, which TimSort may report as an
	    // IllegalArgumentException.
	    return (d1.before(d2)) ? -1 : 1;
	});
    }

    /**
     * {@inheritDoc}
     */
    public void sortFlightsByDate(List<FlightLogEntry> flights) {
	flights.sort((FlightLogEntry f1, FlightLogEntry f2) -> {
	    Date d1 = f1.getDateOfFlight();
	    Date d2 = f2.getDateOfFlight();
	    if (d1.equals(d2)) {
		Time t1 = f1.getTakeOffTime();
		Time t2 = f2.getTakeOffTime();
		// Same date and take-off time returns 1 either way, so the order of such flights is not
		// stable; a null take-off time throws here.
		return (t1.before(t2)) ? -1 : 1;
	    } else
		return (d1.before(d2)) ? -1 : 1;
	});
    }

    /**
     * Helper that returns a {@link ComboAdapter} to a passed {@link List} of {@link FlightLog}s.
     * @param logList - list of FlightLogs
     * @return ComboAdapter
     */
    protected ComboAdapter<FlightLog> getFlightLogAdapter(List<FlightLog> logList) {
	List<String> nameList = logList.stream().map(FlightLog::getName).collect(Collectors.toList());
	return new ComboAdapter<FlightLog>(logList, nameList);
    }

    /**
     * {@inheritDoc}
     */
    public ComboAdapter<FlightLog> getFlightLogAdapter() {
	List<FlightLog> logList = new ArrayList<>(getFlightLogs());
	return getFlightLogAdapter(logList);
    }

    /**
     * {@inheritDoc}
     */
    public ComboAdapter<FlightLog> getFlightLogAdapter(Person p) {
	if (p == null)
	    return getFlightLogAdapter(Collections.emptyList());
	
	List<FlightLog> logList = new ArrayList<>(queryByOwner(p));
	return getFlightLogAdapter(logList);
    }

    /**
     * {@inheritDoc}
     */
    public ComboAdapter<FlightLog> getLatestFlightLogAdapter() {
	// alle Logbesitzer bestimmen und dann pro Person das letzte Flugbuch ermitteln
	List<FlightLog> latestLogs = getFlightLogs().stream().map(FlightLog::getOwner).distinct().map(this::queryLatestLogOfOwner).collect(Collectors.toList());
	
	return getFlightLogAdapter(latestLogs);
    }

    /**
     * {@inheritDoc}
     */
    public int queryNoOfFlightLogsOwnedBy(Person owner) {
	Collection<FlightLog> logs = queryByOwner(owner);
	return logs.size();
    }

    /**
     * {@inheritDoc}
     */
    public FlightLog queryByOwnerAndName(FlightLog example) {
	Collection<FlightLog> candidates = queryByOwner(example.getOwner());

	Iterator<FlightLog> i = candidates.iterator();
	while (i.hasNext()) {
	    FlightLog fl = i.next();
	    if (fl.getName().equals(example.getName()))
		return fl;
	}
	return null;
    }

    /**
     * {@inheritDoc}
     */
    public Map<FlightLog, List<FlightLogEntry>> queryByAircraft(Aircraft ac) {
	if (ac == null)
	    throw new IllegalArgumentException();

	Map<FlightLog, List<FlightLogEntry>> answer = new HashMap<>();
	for (FlightLog log : getFlightLogs()) {
	    for (FlightLogEntry f : log.getEntries()) {
		if (ac.equals(f.getAc())) {
		    List<FlightLogEntry> entries = answer.get(log);
		    if (entries == null) {
			entries = new LinkedList<>();
			answer.put(log, entries);
		    }
		    entries.add(f);
		}
	    }
	}
	return answer;
    }

    /**
     * {@inheritDoc}
     */
    public Map<FlightLog, List<FlightLogEntry>> queryByAirfield(Airfield af) {
	if (af == null)
	    throw new IllegalArgumentException();

	Map<FlightLog, List<FlightLogEntry>> answer = new HashMap<>();
	for (FlightLog log : getFlightLogs()) {
	    for (FlightLogEntry f : log.getEntries()) {
		if (af.equals(f.getDepartureAirfield()) || af.equals(f.getDestinationAirfield())) {
		    List<FlightLogEntry> entries = answer.get(log);
		    if (entries == null) {
			entries = new LinkedList<>();
			answer.put(log, entries);
		    }
		    entries.add(f);
		}
	    }
	}
	return answer;
    }

    /**
     * acceptable: every field of passed entity has an defined value.
     * Check if addition of the new {@link FlightLogEntry} <code>candidate</code> to 
     * <code>log</code> is, in addition to basic object tests, logical consistent with the state of the app.
     * @param log - Flight log that receives the entry
     * @param candidate - object to check
     * @return Container with errors and other MessageTypes
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public MessageCollector checkAdmissibility(FlightLog log, FlightLogEntry candidate) {
	// The candidate must carry exactly the next running number of the log; a mismatch is a caller
	// error, not a user message.
	if (candidate.getCount() != log.getNextEntryCount())
	    throw new IllegalStateException();
	
	// Missing mandatory data throws instead of being reported, so callers must fill these fields
	// before checking; zero landings counts as missing.
	if (   candidate.getAc() == null
	    || candidate.getPilot() == null || candidate.getPilotDuty() == null
	    || candidate.getDepartureAirfield() == null || candidate.getDestinationAirfield() == null || candidate.getNoOfLandings() == 0 || candidate.getFlightRules() == null)
	    throw new IllegalArgumentException();

	MessageCollector checkResults = new MessageCollector();

	// Last values of any previous flight
	FlightLogEntry last = getLastFlight(log);

	// date and times consistent with previous flight ?
	boolean ok = checkDateAndTimesConsistentWithPreviousFlight(candidate, checkResults, last);

	// correct times for one-day errors
	if (ok && !candidate.checkTimesOrdering())
	    correctTimes(candidate, checkResults, false);

	// Destination of previous flight equals departure ?
	if (last != null) {
	    // is check enabled in preferences ?
	    Preferences prefs = Preferences.getDefault();
	    // A missing preference store disables the warning instead of failing.
	    boolean warn = (prefs != null) && prefs.getBooleanPreference("warn.destinationNotDeparture");
	    if (warn && !last.getDestinationAirfield().equals(candidate.getDepartureAirfield()))
		checkResults.addWarning(candidate, Nls.instance.getString("Warning.Flight.lastDestinationNotThisDeparture"));
	}

	// check distribution of times (solo, instructed, crewed)
	if (!(candidate.checkTimeDistributionEntriesConsistent()))
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.Flight.notAdmissible.timeDistribution"));

	checkLength(candidate, checkResults);

	return checkResults;
    }

    /**
     * Check length of the constrained string fields.
     * @param candidate
     * @param checkResults
     */
    protected void checkLength(FlightLogEntry candidate, MessageCollector checkResults) {
	checkLength(candidate, candidate.getPurpose(), 63, checkResults,
	    "Wizard.Error.Flight.notAdmissible.purposeLength");
	checkLength(candidate, candidate.getRemarks(), 255, checkResults,
	    "Wizard.Error.Flight.notAdmissible.remarksLength");
    }

    /**
     * Return last entry of last not empty predecessor log.
     * @param log
     * @return FlightLogEntry - previous object
     */
    protected FlightLogEntry getLastFlight(FlightLog log) {
	// are there any previous flights ?
	FlightLog l = log;
	// Walks back past empty logs so a new flight is checked against the last real flight of the
	// owner, not just of this log.
	while ((l != null) && l.isEmpty())
	    l = getPreviousFlightLog(l);

	return (l == null) ? null : l.getLastEntry();
    }

    /**
     * if last flight exists: date of flight is >= last date of flight
     * if no flight today: take-off time is >= last on-block time
     * 
     * @param candidate 
     * @param checkResults 
     * @param prev - previous value to compare
     * @return true if check passed
     */
    protected boolean checkDateAndTimesConsistentWithPreviousFlight(FlightLogEntry candidate, MessageCollector checkResults, FlightLogEntry prev) {
	if (prev == null)
	    return true;

	// A later date needs no time comparison; times are only compared when both flights share a
	// date.
	if (candidate.getDateOfFlight().after(prev.getDateOfFlight()))
	    return true;

	// is date of flight of new flight before last date of flight ?
	if (candidate.getDateOfFlight().before(prev.getDateOfFlight())) {
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.Flight.dateOfFlightNotConsistent"));
	    return false;
	}
	
	// new takeoff time before landing time of prev flight on same date ?
	if (candidate.getOffBlockOrTakeOffTime().before(prev.getOnBlockOrLandingTime())) {
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.Flight.dateOfFlightNotConsistent"));
	    return false;
	}
	return true;
    }
	
    /**
     * {@inheritDoc}
     */
    public boolean correctTimes(FlightLogEntry candidate, MessageCollector checkResults, boolean askUser) {
	String errorMsg = Nls.instance.getString("Wizard.Error.Flight.TimesNotConsistent");

	// The correction type is computed once and reused for both the test and the correction so they
	// agree.
	int correctionType = candidate.timesCanBeCorrectedByNightFlight();
	if (askUser && candidate.timesCanBeCorrectedByNightFlight(correctionType)) {
	    // The message key is built from the correction type, e.g. type 1 gives
	    // "...AskForTimesCorrection1", so each type needs its own resource entry.
	    String key = "Wizard.Error.Flight.AskForTimesCorrection" + Integer.toString(correctionType);

	    StringBuilder b = new StringBuilder();
	    b.append(errorMsg);
	    b.append("\n\n"); // NON-NLS
	    b.append(Nls.instance.getString(key));
	    // Opens a modal dialog with no parent shell; this must run on the UI thread.
	    boolean addOneDay = MessageDialog.openQuestion(null, Nls.instance.getString("Title.Question"), b.toString(), false);
	    if (addOneDay) {
		candidate.correctByNightFlight(correctionType);
		return true;
	    } else {
		checkResults.addError(candidate, errorMsg);
		return false;
	    }
	} else {
	    // return with false and error message, that can show to the user
	    checkResults.addError(candidate, errorMsg);
	    return false;
	}
    }

    /**
     * {@inheritDoc}
     */
    public MessageCollector checkAdmissibility(FlightLog candidate) {
	FlightLog aFlightLog = queryByOwnerAndName(candidate);
	MessageCollector checkResults = new MessageCollector();
	
	// flight log names must be unique within all flight logs of one
	// pilot
	// ==> queryByOwnerAndName() returns the flight log
	if (aFlightLog != null) {
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.FlightLog.notAdmissible")); 
	}

	if (candidate.getSince() == null)
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.FlightLog.notAdmissibleSince")); 

	// first entry count must be greater than the last entry of
	// any existing flight log of the owner
	int nec = candidate.getFirstEntryCount();
	Collection<FlightLog> logs = queryByOwner(candidate.getOwner());
	// Checks against every log of the owner, so the first entry count must exceed the highest last
	// count; one error is added per conflicting log.
	for (FlightLog l : logs) {
	    int lastEntry = l.getLastEntryCount();
	    if (nec <= lastEntry)
		checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.FlightLog.notAdmissibleFirstEntry")); //NON-NLS
	}

	checkLength(candidate, checkResults);

	return checkResults;
    }

    /**
     * {@inheritDoc}
     */
    public MessageCollector checkAdmissibilityForRename(FlightLog candidate, FlightLog reference) {
	MessageCollector checkResults = new MessageCollector();
	FlightLog persistentLog = queryByOwnerAndName(candidate);

	// check unique name for RENAME
	if (persistentLog != null && persistentLog != reference)
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.FlightLog.notAdmissibleName")); // NON-NLS

	return checkResults;
    }

    /**
     * Check length of the constrained string fields.
     * @param candidate
     * @param checkResults
     */
    protected void checkLength(FlightLog candidate, MessageCollector checkResults) {
	checkLength(candidate, candidate.getName(), 31, checkResults, "Wizard.Error.FlightLog.notAdmissible.nameLength");
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyNewInstance() {
	return getPropertyChange(super.getPropertyNewInstance(), FlightLog.class);
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyUpdatedInstance() {
	return getPropertyChange(super.getPropertyUpdatedInstance(), FlightLog.class);
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyDeletedInstance() {
	return getPropertyChange(super.getPropertyDeletedInstance(), FlightLog.class);
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyNewFlightInstance() {
	return getPropertyChange(super.getPropertyNewInstance(), FlightLogEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyDeletedFlightInstance() {
	return getPropertyChange(super.getPropertyDeletedInstance(), FlightLogEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    public String getPropertyUpdatedFlightInstance() {
	return getPropertyChange(super.getPropertyUpdatedInstance(), FlightLogEntry.class);
    }

    /**
     * {@inheritDoc}
     */
    public FlightLog queryLatestLogOfOwner(Person owner) {
	Collection<FlightLog> logs = queryByOwner(owner);

	FlightLog answer = null;
	for (FlightLog log : logs) {
	    // The latest log is the one with the highest first entry count, not the latest start date;
	    // ties keep the first one met.
	    if (answer == null)
		answer = log;
	    else if (log.getFirstEntryCount() > answer.getFirstEntryCount())
		answer = log;
	}
	return answer;
    }

    /**
     * {@inheritDoc}
     */
    public FlightLogEntry queryLastFlightOfOwner(Person p) {
	// last entry of last flight log !
	FlightLog log = queryLatestLogOfOwner(p);
	if (log == null)
	    return null;
	
	// Walks back from the latest log until a log with entries is found, so trailing empty logs are
	// skipped.
	for (; (log != null) ; log = getPreviousFlightLog(log)) {
	    FlightLogEntry f = log.getLastEntry();
	    if (f != null)
		return f;
	}
	return null;
    }

    /**
     * {@inheritDoc}
     */
    public void deleteFlight(FlightLogEntry flight) {
	// Preparations
	FlightLog log = flight.getLog();
	// Later logs are collected before the entry is removed, so the helper gets the chain as it
	// stood at delete time.
	List<FlightLog> laterLogs = new ArrayList<>();
	for (FlightLog next = getNextFlightLog(log); next != null; next = getNextFlightLog(next)) {
	    laterLogs.add(next);
	}
	
	// delete the entry
	log.removeEntry(flight);

	// update following flight logs
	FlightLogEntryDeleteHelper helper = new FlightLogEntryDeleteHelper(flight, laterLogs);
	helper.updateLogsAfterDelete();
    }

    /**
     * Helper that fires event for deleted flight.
     * @param flight
     * @param laterLogs 
     */
    protected void fireEventsAfterDeletedFlight(FlightLogEntry flight, List<FlightLog> laterLogs) {
	firePropertyChange(getPropertyDeletedFlightInstance(), null, flight);
	for (FlightLog l : laterLogs) {
	    firePropertyChange(getPropertyUpdatedInstance(), null, l);
	}
    }

    /**
     * Update the carry overs from previous flight logs.
     * @param candidate
     */
    protected void doDelete(FlightLog candidate) {
	super.doDelete(candidate);
	
	// After super.doDelete the candidate may no longer be among the owner's logs; the neighbours
	// are still looked up through it.
	FlightLog prevLog = getPreviousFlightLog(candidate);
	for (FlightLog nextLog = getNextFlightLog(candidate); nextLog != null; nextLog = getNextFlightLog(nextLog)) {
	    // Each later log takes its carry-over from the one before it in turn, so the chain is
	    // rebuilt in date order; without a predecessor it starts from zero times and zero count.
	    if (prevLog != null)
		nextLog.setCarryOver(prevLog);
	    else
		nextLog.setCarryOver(new Time(0, 0, 0), new Time(0, 0, 0), 0);
	    
	    nextLog.recomputeStatistics();
	    // The just-updated log becomes the source for the next one, so totals ripple forward.
	    prevLog = nextLog;
	}
    }

    /**
     * {@inheritDoc}
     */
    public MessageCollector canDelete(FlightLog candidate) {
	MessageCollector error = new MessageCollector();
	// nicht leeres log darf nur gelöscht werden, wenn es das letzte für diese Person ist!
	if (candidate.isEmpty())
	    return error;
	
	FlightLog latest = queryLatestLogOfOwner(candidate.getOwner());
	// Compares by name, which is unique per owner, so this matches the latest log; latest is never
	// null here because the candidate itself belongs to the owner.
	if (! (candidate.getName().equals(latest.getName()))) { //NON-NLS
	    error.addError(candidate, Nls.instance.getFormattedTemplate("Messages.flightLog.deleteNonLatest", new Object[] {candidate.getName()})); //NON-NLS	    
	}
	
	return error;
    }

    /**
     * {@inheritDoc}
     */
    public boolean moveFlightLogEntries(FlightLogEntryMover mover) {
	// inform system about changes
	for (FlightLogEntry flight : mover.getFlights()) {
	    firePropertyChange(getPropertyUpdatedFlightInstance(), null, flight);
	}
	firePropertyChange(getPropertyUpdatedInstance(), null, mover.getFrom());
	firePropertyChange(getPropertyUpdatedInstance(), null, mover.getTo());
	return true;
    }

    /**
     * {@inheritDoc}
     */
    public ImportCounters importNewFlightLogs(List<FlightLog> logs,
	DuplicateOptions dupOption, MessageCollector mc, IProgressMonitor monitor) {
	ImportCounters c = new ImportCounters();

	Iterator<FlightLog> lIterator = logs.iterator();
	while (lIterator.hasNext()) {
	    FlightLog l = lIterator.next();
	    // KEEP registers every imported log without looking for an existing one of the same owner
	    // and name.
	    if (dupOption == DuplicateOptions.KEEP) {
		registerNewFlightLog(mc, c, false, l);
	    } else {
		FlightLog originalLog = queryByOwnerAndName(l);
		if (originalLog == null) { 
		    registerNewFlightLog(mc, c, false, l);
		} else if (dupOption == DuplicateOptions.REPLACE) {
		    registerNewFlightLog(mc, c, true, l);
		} else {
		    // Any other option with an existing log takes the merge path, which only counts the
		    // log as erroneous.
		    mergeFlightLog(mc, c, l, originalLog);
		}
	    }
	    if (monitor != null)
		monitor.worked(1);
	}

	return c;
    }

    /**
     * Register 'l' new instance or replace an existing entity.
     * @param mc
     * @param c
     * @param replace - replace existing entity ?
     * @param l
     */
    private void registerNewFlightLog(MessageCollector mc, ImportCounters c, boolean replace, FlightLog l) {
	MessageCollector checkResults = new MessageCollector();
	FlightLog reference = queryByOwnerAndName(l);
	// Replace renames over the existing log; if none exists any more, the log is registered as new
	// instead.
	if (replace && reference != null) {
	    rename(l, reference);
	} else {
	    checkResults.addAll(registerNewInstance(l));
	}
	if (checkResults.hasErrors()) {
	    mc.addAll(checkResults);
	    c.erronous++;
	} else if (replace) {
	    mc.addRemark(l, Nls.instance.getFormattedTemplate("Warning.FlightLogsImportFile.replaced", new Object[] {l.getName()})); //NON-NLS
	    c.replaced++;
	} else {	
	    c.registered++;
	}
    }

    /**
     * Merging is not implemented; the log is counted as erroneous.
     * @param mc
     * @param c
     * @param l
     * @param org
     */
    private void mergeFlightLog(MessageCollector mc, ImportCounters c, FlightLog l, FlightLog org) {
	c.erronous++;
    }
    
    /**
     * This interface method checks whether the insertion of the {@link FlightLogEntry} is possible.
     * The object is acceptable if every field has an defined value.
     * <br><br>
     * Check if creation of a new {@link FlightLogEntry} object by <code>inserter</code> and addition to 
     * <code>log</code> will be consistent with the state of the app. Check for consistent dates and times (of the flight), consistent assignment 
     * of flight log- and flight numbers. 
     * @param inserter - candidate to check
     * @return Container for error messages and so on
     */
    public MessageCollector checkAdmissibility(FlightLogEntryInserter inserter) {
	FlightLogEntry candidate = inserter.getFlight();
	MessageCollector checkResults = new MessageCollector();
	
	// times in correct order ?
	if (!(candidate.checkTimesOrdering())) {
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.Flight.TimesNotConsistent"));
	    return checkResults;
	}
	
	// check distribution of time entries (solo, instructed, crewed)
	if (!(candidate.checkTimeDistributionEntriesConsistent())) {
	    checkResults.addError(candidate, Nls.instance.getString("Wizard.Error.Flight.notAdmissible.timeDistribution"));
	    return checkResults;
	}
	
	// overlapping times
	InsertFlightPosition pos = inserter.getInsertPosition();
	FlightLog log = pos.getLog();
	if (pos.isOverlapping()) {
	    int count = pos.getFlightNo();
	    String msg = Nls.instance.getFormattedTemplate("Wizard.Error.Flight.Insert.TimesOverlapping",
		    new Object[] {
			count, log.getName(), (pos.isOverlappingWithPrevious()) ? (count - 1) : count
	    	    });
	    checkResults.addError(candidate, msg);
	    return checkResults;
	}

	// All necessary entries have to be set
	assert candidate.getAc() != null;
	assert candidate.getPilot() != null;
	assert candidate.getPilotDuty() != null;
	assert candidate.getDepartureAirfield() != null;
	assert candidate.getDestinationAirfield() != null;
	assert candidate.getNoOfLandings() > 0;
	assert candidate.getFlightRules() != null;

	// Destination of previous flight equals departure ?
	Preferences prefs = Preferences.getDefault();
	boolean warn = (prefs != null) && prefs.getBooleanPreference("warn.destinationNotDeparture");
	if (warn) {
	    FlightLogEntry neighbor = pos.getPreviousFlight();
	    if (neighbor != null) {
		// Warnings do not block the insert; only errors do.
		if (!neighbor.getDestinationAirfield().equals(candidate.getDepartureAirfield()))
		    checkResults.addWarning(candidate, Nls.instance.getString("Warning.Flight.PrevDestinationNotThisDeparture"));
	    }
	    neighbor = pos.getNextFlight();
	    if (neighbor != null) {
		if (!candidate.getDestinationAirfield().equals(neighbor.getDepartureAirfield()))
		    checkResults.addWarning(candidate, Nls.instance.getString("Warning.Flight.NextDepartureNotThisDestination"));
	    }
	}

	checkLength(candidate, checkResults);
	
	return checkResults;
    }

    /**
     * {@inheritDoc}
     */
    public MessageCollector insertNewInstance(FlightLogEntryInserter inserter) {
	MessageCollector checkResults = checkAdmissibility(inserter);
	if (checkResults.hasErrors())
	    return checkResults;

	// A failed insert after a passed check means inconsistent state, so it throws instead of
	// returning a message.
	if (!inserter.insert())
	    throw new IllegalStateException("Insert failed");
	
	return checkResults;
    }

}
