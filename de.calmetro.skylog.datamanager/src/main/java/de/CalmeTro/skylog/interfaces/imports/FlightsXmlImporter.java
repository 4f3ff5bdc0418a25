/*
 * Builds one batch of flight logs from an XML document, first running a persons sub-importer and
 * reporting its parse errors before any log is touched. Per-owner progress within a run lives in a
 * FlightLogImportState that each internalImportObjects call creates afresh. An owner's first log
 * in the run takes its numbering and carry over from stored data or from the file. Later logs
 * continue from the logs and flights just built. The counters and messages of persons and logs end
 * up in one collector, which is shown in a dialog only when a progress monitor is set.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.exports.TimeXsDurationTransformator;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Import class to import sets of flight logs in a single import operation.
 * <p/>
 * The persons, aircraft and airfields referenced by the logs are imported
 * first by a {@link PersonsXmlImporter} sub-importer; thereafter the logs
 * and their flights are created, checked for consistent times and
 * numbering and handed over to the flight log manager.
 */
public class FlightsXmlImporter extends AbstractImporter implements
        IImporter {
    
    /**
     * Created anew by prepareImportPersons; that call must come before internalImportObjects and
     * getSubImporterNoOfImportNodes, which dereference it.
     */
    private PersonsXmlImporter personImporter;
    /**
     * Holds the result of the last importObjects run; it stays null when the run stopped on person
     * parse errors or found no logs.
     */
    private MessageCollector importMessageCollector;
    private boolean autoCorrectTimes = true;
    /**
     * Defaults to false; setFirstEntryCount reads it both for an owner's first log and for later
     * logs.
     */
    private boolean allowedRenumberingFlights = false;
    
    /**
     * Replaced at the start of every internalImportObjects call, so per-owner knowledge never
     * leaks from one run into the next.
     */
    private FlightLogImportState importState;
    private final FlightXmlImporter flightImporter;
    
    public FlightsXmlImporter(IDataManager dm) {
        super(dm);
        // Created once and reused for every log element of every run.
        flightImporter = new FlightXmlImporter(dm, this);
    }
    
    @Override
    protected String getImportContainerTag() {
        return "logs";
    }
    
    @Override
    protected String getImportObjectTag() {
        return "log";
    }
    
    @Override
    protected void importObjects() {
        // Parse errors in the referenced objects have already been shown in a dialog at this
        // point, so the import just stops.
        if (!prepareImportPersons()) {
            return;
        }
        // A null node list is treated like an empty one.
        int noOfLogs = importNodes == null ? 0 : importNodes.getLength();
        if (noOfLogs == 0) {
            reportEmptyImport();
            return;
        }
        // The progress total weights each log by three and each referenced object by two, for
        // example 2 logs and 5 persons give 3*2 + 2*5 = 16 steps.
        int steps = 3 * noOfLogs + 2 * getSubImporterNoOfImportNodes();
        if (monitor == null) {
            importMessageCollector = internalImportObjects();
        } else {
            monitor.beginTask(
                    Nls.instance.getFormattedTemplate(//
                            "Wizard.ImportFlightLogs.progressMain",
                            new Object[] { noOfLogs, importFile.getName() }),
                    steps);
            importMessageCollector = internalImportObjects();
            // Only the monitored path shows the outcome; without a monitor the caller reads it
            // through getImportMessageCollector.
            MessageDialog.openForMessageCollector(null,
                    importMessageCollector);
        }
    }
    
    private void reportEmptyImport() {
        if (monitor != null) {
            // Fresh counters make the summary report zero registered and zero erroneous logs;
            // without a monitor an empty import shows nothing.
            counters = new ImportCounters();
            MessageCollector resultMessage = new MessageCollector();
            resultMessage.addRemark(null, //
                    Nls.instance.getFormattedTemplate(//
                            "Error.ImportFlightLogs.results",
                            new Object[] { counters.registered,
                                    counters.erronous }));
            MessageDialog.openForMessageCollector(null, resultMessage);
        }
    }
    
    /**
     * Package-visible, so it can also run without importObjects, but prepareImportPersons must
     * have run first. It returns the summary remark followed by the log messages and then the
     * person messages.
     */
    MessageCollector internalImportObjects() {
        int noOfLogs = importNodes == null ? 0 : importNodes.getLength();
        // Persons, aircraft and airfields are imported on the same monitor before the first log
        // element is read.
        final MessageCollector personImportResults = importPersonsAircraftAndAirfields();
        List<FlightLog> logs = new ArrayList<FlightLog>(noOfLogs);
        final MessageCollector logImportResults = new MessageCollector();
        counters = new ImportCounters();
        // Must be reset before the first createFromNode, which asks it whether an owner already
        // has a log in this run.
        importState = new FlightLogImportState();
        FlightLog prevLog = null;
        for (int i = 0; i < noOfLogs; i++) {
            Element logElement = (Element) importNodes.item(i);
            FlightLog l = createFromNode(logElement, logImportResults,
                    i == 0);
            if (l == null) {
                counters.erronous++;
            } else {
                logs.add(l);
                // Entries of type 2 are counted before the flights are built, so the comparison
                // below sees only those that this log added.
                int noOfErrors = logImportResults.noOfEntriesOfType(//
                        2);
                // The flag tells the flight importer whether this is the owner's first log in this
                // run without flights so far.
                FlightLogEntry firstFlight = createFlightsFromNode(
                        logElement, l, logImportResults, //
                        importState.importingFirstLogWithNoFlightsYetForOwner(//
                                l.getOwner()));
                if (firstFlight != null) { // the log starts with its
                    // first flight
                    l.setSince(firstFlight.getDateOfFlight());
                }
                // A later log of an owner carries over from that owner's preceding log created in
                // this import. An owner's first log keeps the carry over set in createFromNode.
                FlightLog prevLogOfOwner = previousLogOfOwner(logs, l);
                if (prevLogOfOwner != null) {
                    l.setCarryOver(prevLogOfOwner);
                }
                if (logImportResults.noOfEntriesOfType(
                        2) > noOfErrors) {
                    counters.erronous++;
                }
            }
            prevLog = l;
            if (monitor != null) {
                monitor.worked(1);
            }
        }
        // Nothing is stored if any log reported an error, including errors from logs that were
        // skipped; in that case the counters keep the values counted in the loop.
        if (!(logs.isEmpty() || logImportResults.hasErrors())) {
            boolean flightsAreConsistent = checkFlightsConsistent(logs,
                    logImportResults);
            if (flightsAreConsistent) {
                IFlightLogManager fManager = datamanager
                        .getFlightLogManager();
                // The manager's counters replace the ones counted while parsing.
                counters = fManager.importNewFlightLogs(logs,
                        duplicateOptions, logImportResults, monitor);
            } else {
                // This overwrites the erroneous count from the loop, so every parsed log counts as
                // erroneous.
                counters.erronous = logs.size();
            }
        }
        if (monitor != null) {
            monitor.done();
        }
        MessageCollector resultMessage = new MessageCollector();
        // The summary remark is added first, so it heads the messages shown to the user.
        resultMessage.addRemark(null, //
                Nls.instance.getFormattedTemplate(//
                        "Error.ImportFlightLogs.results",
                        new Object[] { counters.registered,
                                counters.erronous }));
        // concatenate net results yielding a collector
        // with all warnings, remarks and errors so that the caller can
        // decide what to do
        resultMessage.addAll(logImportResults);
        resultMessage.addAll(personImportResults);
        return resultMessage;
    }
    
    /**
     * Scans from the end and skips l by identity, so with l just appended it returns the closest
     * earlier log in this run with an equal owner, or null for the owner's first one.
     */
    private FlightLog previousLogOfOwner(List<FlightLog> logs, FlightLog l) {
        for (int j = logs.size() - 1; j >= 0; j--) {
            FlightLog other = logs.get(j);
            if (other != l && l.getOwner().equals(other.getOwner())) {
                return other;
            }
        }
        return null;
    }
    
    private FlightLogEntry queryLastFlightOfOwner(Person p) {
        IFlightLogManager fm = datamanager.getFlightLogManager();
        return fm.queryLastFlightOfOwner(p);
    }
    
    /**
     * Implementation note: for the first flight of an owner, it must be
     * clear that it is the first. See definition of the iteration.
     */
    private boolean checkFlightsConsistent(List<FlightLog> logs,
            MessageCollector logImportResults) {
        // Callers pass a non-empty list; the stored last flight is fetched only for the owner of
        // the first log.
        Person lastOwner = null;
        FlightLogEntry last = queryLastFlightOfOwner(//
                logs.get(0).getOwner());
        for (FlightLog l : logs) {
            Person owner = l.getOwner();
            for (FlightLogEntry f : l.getEntries()) {
                // Only the very first flight and flights following one of the same owner are
                // checked; the first flight after a change of owner is compared with nothing.
                boolean prevFlightHadSameOwner = lastOwner == null || owner.equals(lastOwner);
                if (prevFlightHadSameOwner) {
                    checksFlightConsistentWithPrevOfSameOwner(//
                            logImportResults, last, l, f);
                }
                // The previous flight advances across log boundaries, so the first flight of a log
                // is checked against the last flight of the owner's preceding log.
                last = f;
                lastOwner = owner;
            }
        }
        return !logImportResults.hasErrors();
    }
    
    private void checksFlightConsistentWithPrevOfSameOwner(//
            MessageCollector logImportResults, //
            FlightLogEntry last, FlightLog l, FlightLogEntry f) {
        // A time check failure is expected only when a previous flight exists.
        if (!f.checkTimesConsistentWithPrevFlight(//
                last)) {
            assert last != null; // if this fails, the computing of
            // prevFlightHadSameOwner is garbage.
            reportInconsistentTimes(l, f, last, logImportResults);
        }
        // Numbers must rise by exactly one, for example after flight 57 the next must be 58; with
        // no previous flight the numbering is not checked.
        if (last != null && (last.getCount() + 1) != f.getCount()) {
            reportNumberingInconsistent(l, f, last, logImportResults);
        }
    }
    
    private void reportInconsistentTimes(FlightLog l, FlightLogEntry f,
            FlightLogEntry last, MessageCollector logImportResults) {
        String msg;
        // The message names one log when both flights share it, and both logs when the previous
        // flight closed an earlier log.
        if (l.equals(last.getLog())) {
            // Missing block times are shown as "-" instead of a formatted time.
            msg = Nls.instance.getFormattedTemplate(//
                    "Error.ImportFlightLogs.flightsInconsistentWrtTimes",
                    new Object[] { last.getCount(), f.getCount(),
                            l.getName(), last.getLandingTimeString(), //
                            last.getOnBlockTime() == null ? "-" : //
                                    last.getOnBlockTimeString(),
                            f.getOffBlockTime() == null ? "-" : //
                                    f.getOffBlockTimeString(),
                            f.getTakeOffTimeString() });
            
        } else {
            msg = Nls
                    .instance
                    .getFormattedTemplate(//
                            "Error.ImportFlightLogs.flightsInconsistentWrtTimesDifferentLogs",
                            new Object[] { last.getCount(), f.getCount(),
                                    last.getLog().getName(), l.getName(),
                                    last.getLandingTimeString(), //
                                    last.getOnBlockTime() == null ? "-" : //
                                            last.getOnBlockTimeString(),
                                    f.getOffBlockTime() == null ? "-" : //
                                            f.getOffBlockTimeString(),
                                    f.getTakeOffTimeString() });
        }
        // The error is keyed by the log holding the later flight, even when the earlier flight
        // lies in another log.
        logImportResults.addError(l.getName(), msg);
    }
    
    private void reportNumberingInconsistent(FlightLog l,
            FlightLogEntry f, FlightLogEntry last,
            MessageCollector logImportResults) {
        String msg;
        // The template is chosen in the same way as for time errors, depending on whether both
        // flights belong to the same log.
        if (l.equals(last.getLog())) {
            msg = Nls.instance
                    .getFormattedTemplate(//
                            "Error.ImportFlightLogs.flightsInconsistentWrtNumbering",
                            new Object[] { last.getCount(), f.getCount(),
                                    l.getName() });
        } else {
            msg = Nls.instance
                    .getFormattedTemplate(//
                            "Error.ImportFlightLogs.flightsInconsistentWrtNumberingDifferentLogs",
                            new Object[] { last.getCount(), f.getCount(),
                                    last.getLog().getName(), l.getName() });
        }
        logImportResults.addError(l.getName(), msg);
    }
    
    private FlightLog createFromNode(Element logElement,
            MessageCollector logImportResults, boolean firstLog) {
        SimpleDateFormat dateFormatter = getXmlDateParser();
        NamedNodeMap attributes = logElement.getAttributes();
        // The name attribute is required; when it is missing, getNamedItem yields null and the
        // call throws.
        String logName = attributes.getNamedItem("name").getNodeValue(); // required
        Date since = getOptionalDateAttribute(attributes, "since",
                dateFormatter);
        // Without a since attribute the log starts at the current date; internalImportObjects
        // later replaces it with the first flight's date when flights exist.
        if (since == null) {
            since = new Date();
        }
        Integer firstEntryCount = getOptionalIntAttribute(attributes,
                "firstEntryCount");
        // Takes the first holder element anywhere below the log element, in the skylog namespace.
        Element holderElement = (Element) logElement
                .getElementsByTagNameNS("http://www.skylog.example/skylog", "holder").item(0);
        Person owner = queryPersonFromRefElement(holderElement,
                logImportResults, logName);
        if (owner == null) {
            return null;
        }
        FlightLog log = new FlightLog(owner, logName);
        log.setSince(since);
        // Decided before noteLogCreationFor below, so the answer reflects only logs created
        // earlier in this run.
        boolean owner1stLog = importState.ownerHasNoLogYet(owner, firstLog);
        if (!setFirstEntryCount(firstEntryCount, log, owner,
                logImportResults, owner1stLog)) {
            return null;
        }
        if (!setCarryOver(logElement, log, owner, logImportResults,
                owner1stLog)) {
            return null;
        }
        
        // Recorded only after the numbering and carry over have succeeded, so a rejected log does
        // not count as the owner's log.
        importState.noteLogCreationFor(owner);
        return log;
    }
    
    private boolean setCarryOver(Element logElement, FlightLog log,
            Person holder, MessageCollector logImportResults,
            boolean firstLog) {
        // Later logs get their carry over in internalImportObjects from the owner's preceding log
        // of this run.
        if (!firstLog) {
            return true;
        }
        // an existing log of the holder provides the carry over
        FlightLog latestLog = datamanager.getFlightLogManager()
                .queryLatestLogOfOwner(holder);
        // A stored log of the holder takes precedence, and any carryOver element in the file is
        // then ignored.
        if (latestLog != null) {
            log.setCarryOver(latestLog);
            return true;
        }
        // otherwise the carry over is taken from the file, if present
        NodeList coElements = logElement
                .getElementsByTagNameNS("http://www.skylog.example/skylog", "carryOver");
        // With neither a stored log nor a carryOver element, the log keeps its default carry over
        // and still succeeds.
        if (coElements.getLength() == 0) {
            return true;
        }
        Element coElement = (Element) coElements.item(0);
        NamedNodeMap attributes = coElement.getAttributes();
        // Landings are read as a plain int, while the two times are duration strings parsed below.
        int tnol = Integer.parseInt(//
                attributes.getNamedItem("totalNoOfLandings")
                        .getNodeValue());
        String ttaStr = attributes.getNamedItem("totalTimeAirborne") //
                .getNodeValue();
        String tbtStr = attributes.getNamedItem("totalBlockTime") //
                .getNodeValue();
        TimeXsDurationTransformator trafo = new TimeXsDurationTransformator();
        Time tta = null;
        Time tbt = null;
        // Each unparseable duration is reported with its own text and rejects the whole log.
        try {
            tta = trafo.time(ttaStr);
        } catch (ParseException e) {
            reportUnknownDurationFormat(log.getName(), logImportResults,
                    ttaStr);
            return false;
        }
        try {
            tbt = trafo.time(tbtStr);
        } catch (ParseException e) {
            reportUnknownDurationFormat(log.getName(), logImportResults,
                    tbtStr);
            return false;
        }
        // The argument order is block time, airborne time, then number of landings.
        log.setCarryOver(tbt, tta, tnol);
        return true;
    }
    
    /**
     * Sets the first entry count of the log. For the first log of an owner
     * the count is checked against the one expected from the flights and
     * logs already known for the owner.
     * 
     * @param firstEntryCount
     * @param log
     * @param holder
     * @param logImportResults
     * @param firstLog
     * @return <code>true</code> if everything succeeded, otherwise
     * <code>false</code>.
     */
    boolean setFirstEntryCount(Integer firstEntryCount, //
            FlightLog log, Person holder,
            MessageCollector logImportResults, boolean firstLog) {
        if (!firstLog) {
            // continue the numbering of the owner's last flight if
            // renumbering is allowed, otherwise take the count from the
            // file, if any
            if (isAllowedRenumberingFlights()) {
                // For a later log with renumbering allowed, the count continues from the owner's
                // last flight created in this import, for example 57 gives 58. Any count in the
                // file is ignored. With no flight noted for the owner yet, the file's count is used.
                FlightLogEntry lastFlight = importState.getLastFlightFor(//
                        log.getOwner());
                if (lastFlight != null) {
                    log.setFirstEntryCount(lastFlight.getCount() + 1);
                    return true;
                }
            }
            if (firstEntryCount != null) {
                log.setFirstEntryCount(firstEntryCount);
            }
            return true;
        }
        // Continues the owner's numbering, for example a stored latest log ending at flight 100
        // gives 101; with nothing known and no count in the file, -1 is set.
        int expected1stEntryCnt = expectedFirstEntryCount(holder);
        if (firstEntryCount != null) {
            int imported1stEntryCnt = firstEntryCount;
            log.setFirstEntryCount(imported1stEntryCnt);
            // Only a differing count needs a decision; an equal count is already set above.
            if (expected1stEntryCnt != imported1stEntryCnt) {
                if (expected1stEntryCnt == -1) {
                    // nothing known for the owner: use the file value
                    log.setFirstEntryCount(imported1stEntryCnt);
                } else {
                    // counts differ: fail unless renumbering is allowed
                    if (!isAllowedRenumberingFlights()) {
                        logImportResults
                                .addError(
                                        log.getName(),
                                        Nls.instance
                                                .getFormattedTemplate(//
                                                        "Error.ImportFlightLogs.firstEntryCountInconsistent",
                                                        new Object[] {
                                                                log.getName(),
                                                                imported1stEntryCnt,
                                                                expected1stEntryCnt }));
                        // Returning false makes createFromNode drop the log.
                        return false;
                    }
                    // With renumbering allowed, the expected count wins, for example a file count
                    // of 95 against an expected 101 gives 101.
                    log.setFirstEntryCount(expected1stEntryCnt);
                }
            }
        } else {
            // no count in the file: use the expected one
            log.setFirstEntryCount(expected1stEntryCnt);
        }
        return true;
    }
    
    /**
     * Computes reasonable number to start flight numbering, -1 if
     * nothing is known for the holder.
     */
    private int expectedFirstEntryCount(Person holder) {
        // Flights created earlier in this run come first, because the stored data does not contain
        // them yet.
        FlightLogEntry lastFlight = importState
                .getLastFlightFor(holder);
        if (lastFlight != null) {
            return lastFlight.getCount() + 1;
        }
        FlightLog latestLog = datamanager.getFlightLogManager()
                .queryLatestLogOfOwner(holder);
        // Falls back on the stored latest log, for example a last entry count of 42 gives 43.
        return latestLog == null ? -1 : latestLog.getLastEntryCount() + 1;
    }
    
    /**
     * Adds the error under the log's name, so that it is grouped with the other messages of that
     * log.
     */
    void reportUnknownDurationFormat(String logName,
            MessageCollector mc, String duration) {
        String msg = Nls
                .instance
                .getFormattedTemplate(//
                        "Error.ImportFlightLogs.durationFormatUnknown",
                        new Object[] { logName, duration });
        mc.addError(logName, msg);
    }
    
    private FlightLogEntry createFlightsFromNode(Element logElement,
            FlightLog l, MessageCollector logImportResults,
            boolean firstLog) {
        FlightLogEntry answer = null;
        Person owner = l.getOwner();
        // Collects every flight element below the log in document order; the index tells the
        // flight importer which one is first.
        NodeList flightEntries = logElement.getElementsByTagNameNS("http://www.skylog.example/skylog",
                "flight");
        for (int i = 0; i < flightEntries.getLength(); i++) {
            Element flightElement = (Element) flightEntries.item(i);
            FlightLogEntry f = flightImporter.createFlightFromNode(//
                    flightElement, l, logImportResults, firstLog, i == 0);
            // Flights created before the failure stay noted in the import state, and the caller
            // gets null as if the log had no flights.
            if (f == null) {
                // an error happened => stop importing the flights
                return null;
            }
            // Noting each flight lets expectedFirstEntryCount and the renumbering in
            // setFirstEntryCount continue from it for the owner's next log.
            importState.noteFlightCreation(owner, f);
            if (answer == null) {
                answer = f;
            }
        }
        return answer;
    }
    
    private boolean prepareImportPersons() {
        // The sub-importer shares this importer's duplicate options, file and DOM document, so it
        // reads the same input.
        personImporter = new PersonsXmlImporter(datamanager);
        personImporter.setDuplicateOptions(duplicateOptions);
        personImporter.setImportFile(importFile);
        personImporter.setDocument(domDocument);
        personImporter.prepareSubImporters();
        personImporter.computeImportNodes();
        MessageCollector parseErrors = personImporter.getParseErrors();
        // Only parse errors stop the import here; import errors of the persons are merged into the
        // final result later.
        if (parseErrors.hasErrors()) {
            return showErrorsImportedReferencedObjects(parseErrors,
                    Nls.instance
                            .getString("Error.ImportPersonsAircraftAirfields"));
        }
        return true;
    }
    
    /**
     * Counts the persons plus the objects of the persons importer's own sub-importers, for the
     * progress total.
     */
    int getSubImporterNoOfImportNodes() {
        return personImporter.getNoOfImportNodes()
                + personImporter.getSubImporterNoOfImportNodes();
    }
    
    /**
     * Always returns false, so the caller can return its result directly to stop the import.
     */
    private boolean showErrorsImportedReferencedObjects(
            MessageCollector parseErrors, String msg) {
        MessageCollector resultMessage = new MessageCollector();
        resultMessage.addError(null, msg);
        resultMessage.addAll(parseErrors);
        MessageDialog.openForMessageCollector(null, resultMessage);
        // stop import
        return false;
    }
    
    /**
     * Handing over the monitor lets the person import report its steps within the main task
     * started in importObjects.
     */
    private MessageCollector importPersonsAircraftAndAirfields() {
        personImporter.setMonitorForSubTask(monitor);
        return personImporter.internalImportObjects();
    }
    
    /**
     * Never returns null; before a completed run, or after an aborted one, it creates and keeps an
     * empty collector.
     */
    public MessageCollector getImportMessageCollector() {
        if (importMessageCollector == null) {
            importMessageCollector = new MessageCollector();
        }
        return importMessageCollector;
    }
    
    public boolean isAutoCorrectTimes() {
        return autoCorrectTimes;
    }
    
    public void setAutoCorrectTimes(boolean autoCorrectTimes) {
        this.autoCorrectTimes = autoCorrectTimes;
    }
    
    public boolean isAllowedRenumberingFlights() {
        return allowedRenumberingFlights;
    }
    
    public void setAllowedRenumberingFlights(
            boolean allowedRenumberingFlights) {
        this.allowedRenumberingFlights = allowedRenumberingFlights;
    }
}
