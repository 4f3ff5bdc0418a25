/*
 * Imports the records of a Flight Time Logger CSV file into a flight log as flight log entries,
 * student-log lessons and minimum safe altitude violation (MSAV) records, through a five-page
 * JFace wizard. A page-changed listener fills each page as it appears: it parses the file when
 * page 2 is shown, fixes the selected record subset for page 3, and lists and narrows the MSAV
 * records for pages 4 and 5. getNextPage, getPreviousPage and canFinish reroute navigation when
 * page 2 asks for an MSAV-only import, which skips page 3. On finish, importRecords runs inside
 * the wizard container. It either creates flights, lessons and their MSAVs in one pass, or
 * attaches MSAVs to flights already in the log, and after a successful import it deletes the
 * source files. The shared fields log, selectedRecords and selectedMsavRecords are written by the
 * listener and navigation methods and read at finish, so the pages must have been visited in
 * order.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.fly.fi.FlightLessonAdapter;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.interfaces.GoogleDownloadResult;
import de.CalmeTro.skylog.interfaces.IDownloadManager;
import de.CalmeTro.skylog.interfaces.imports.CreateLessonIndicator;
import de.CalmeTro.skylog.interfaces.imports.FlightFinder;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerImporter;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerMsavRecord;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;
import de.CalmeTro.skylog.interfaces.imports.updates.StudentLogUpdate;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.ValueHolder;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * A wizard creating flight log entries, flight lessons and MSAV 
 * records from a Flight Time Logger *.csv file.
 * <p>
 * The pages provide: <br>
 * - page 1: import file selection <br>
 * - page 2: a flight log selector and a list of records available for 
 * selection, thereafter only the selected subset is imported<br>
 * - page 3: detail check for all records selected on page 2, if they 
 * are free of errors they may be finished without adding/changing data<br>
 * - page 4: selector for the MSAV records to be imported.<br>
 * - page 5: detail check for all MSAV records selected on page 4, if they 
 * are free of errors they may be finished without adding/changing data<br>
 */
public class FlightTimeLoggerDataImportWizard extends MultiPageImportWizard {
    /**
     * Message key, looked up through Nls, used as the title of every page.
     */
    private static final String WIZARD_TITLE_IMPORT_FLIGHT_TIME_LOGGER_DATA 
        = "Wizard.Title.ImportFlightTimeLoggerData";
    /**
     * Image shown on every page, resolved through the inherited getImageDescriptor.
     */
    private static final String FLIGHT_TIME_LOGGER_LOGO_GIF 
        = "FlightTimeLoggerLogo96.gif";
    public static final ReentrantLock wizardLock = new ReentrantLock();

    /*
     * FlightTimeLoggerDataImportWizardSelectRecordsPage.java is used to present the flight records in 
     * the CSV file. Only one set of records has to be selected (it is not possible 
     * to first select some records from a certain flight log and to 
     * later select some records for another flight log).
     */
    protected FlightTimeLoggerDataImportWizardSelectRecordsPage page2; 
    
    /*
     * Used to confirm the creation of the flight log entries and 
     * lessons. So editors for all new lessons, flight log entries
     * and aircraft registrations are shown.
     */
    protected FlightTimeLoggerDataImportWizardCompleteRecordsPage page3;
    
    /**
     * Used to select the msav records to be imported.
     */
    protected FlightTimeLoggerDataImportWizardSelectMsavRecordsPage page4; 
    
    /*
     * Used to confirm the creation of the MSAV records 
     */
    protected FlightTimeLoggerDataImportWizardCompleteMsavRecordsPage page5; 
    /**
     * A listener filling the pages with data when they are shown.
     */
    protected IPageChangedListener pageListener;
    
    /**
     * The importer used to read the *.csv file.
     */
    protected FlightTimeLoggerImporter importer;
    
    /**
     * The flight log the items are imported into, as selected
     * on page 2.
     */
    protected FlightLog log;

    /* Need stuff from the flights page in the following 
     * pages: 
     * - page 3 is used to check if the flight log entries
     * and lessons are complete. 
     * - page 5 is used to find the minimum safe 
     *   altitude violations corresponding to the flights 
     *   selected
     */    
    
    protected List<FlightTimeLoggerRecord> selectedRecords;

    /**
     * Flight log handed in by the first constructor; when it is non-null, getFlightLog returns it
     * directly and ignores selectedPerson.
     */
    protected FlightLog selectedFlightLog = null;
    
    /**
     * The pilot the imported flights belong to.
     */
    protected Person selectedPerson = null;
    
    /**
     * Stays null until page 5 is shown, because only the listener fills it. importRecords reads
     * null as "page 5 never shown, import all MSAVs", and canFinish refuses MSAV-only finishing
     * while it is null.
     */
    protected List<FlightTimeLoggerMsavRecord> selectedMsavRecords;

    /**
     * Preselects the target log or its owner; either may be null, and getFlightLog falls back from
     * the log to the owner's latest log.
     */
    public FlightTimeLoggerDataImportWizard(FlightLog selectedFlightLog,
        Person selectedPerson) {
        this.selectedFlightLog = selectedFlightLog;
        this.selectedPerson = selectedPerson;
    }

    /**
     * Starts from a Google Drive download with no preselected log or person, so getFlightLog
     * returns null and the log is chosen on page 2 alone.
     */
    public FlightTimeLoggerDataImportWizard(GoogleDownloadResult gdr) {
        super(gdr);
        selectedFlightLog = null;
        selectedPerson = null;
    }

    /**
     * Adds the pages in the order 1 to 5, and this order matters: super.getNextPage and
     * super.getPreviousPage follow it, and the overrides below only patch the page 2 to 3 and page
     * 3 to 4 steps. The page listener is attached last and is what fills pages 2 to 5 with data.
     */
    @Override
    public void addPages() {
        // Page 1 selects either a local file or a Google Drive file; getImportFile in the listener
        // reads that choice back when page 2 is entered.
        page1 = new DataImportWizardSelectPage( 
            dataManager,
            Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData1"),
            googleDownloadResult,
            true,
            aborter); 
        page1.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_FLIGHT_TIME_LOGGER_DATA));
        page1.setDescription(Nls.instance.getString("Wizard.Description.ImportFlightTimeLoggerData1"));
        page1.setImageDescriptor(getImageDescriptor(FLIGHT_TIME_LOGGER_LOGO_GIF));
        addPage(page1);        
        
        /*
         * Second page shows the flight log entries found in the *.csv file.
         * Then the import wizard goes to page 3 or pages 4 and 5
         * depending on page 2's settings and the imported records.
         */
        page2 = new FlightTimeLoggerDataImportWizardSelectRecordsPage(Nls.instance.getString(
                "Wizard.page.ImportFlightTimeLoggerData2"));
        page2.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_FLIGHT_TIME_LOGGER_DATA));
        page2.setDescription(Nls.instance.getString("Wizard.Description.ImportFlightTimeLoggerData2"));
        page2.setImageDescriptor(getImageDescriptor(FLIGHT_TIME_LOGGER_LOGO_GIF));
        addPage(page2);

        /*
         * Third page checks a second time, if the records from page 2 are
         * complete and free of error. Only if the are, then one may
         * proceed to the complete wizard dialog.
         */
        page3 = new FlightTimeLoggerDataImportWizardCompleteRecordsPage(Nls.instance.getString(
                "Wizard.page.ImportFlightTimeLoggerData3"));
        page3.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_FLIGHT_TIME_LOGGER_DATA));
        page3.setDescription(Nls.instance.getString("Wizard.Description.ImportFlightTimeLoggerData3"));
        page3.setImageDescriptor(getImageDescriptor(FLIGHT_TIME_LOGGER_LOGO_GIF));
        addPage(page3);
        
        /*
         * Fourth page shows the MSAV records found in the *.csv file for selection.
         */
        page4 = new FlightTimeLoggerDataImportWizardSelectMsavRecordsPage(
                dataManager,
                Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData4"));
        page4.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_FLIGHT_TIME_LOGGER_DATA));
        page4.setDescription(Nls.instance.getString("Wizard.Description.ImportFlightTimeLoggerData4"));
        page4.setImageDescriptor(getImageDescriptor(FLIGHT_TIME_LOGGER_LOGO_GIF));
        addPage(page4);
        
        /*
         * Fifth page checks the MSAV records and imports them.
         */
        page5 = new FlightTimeLoggerDataImportWizardCompleteMsavRecordsPage(
                dataManager,
                Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData5"));
        page5.setTitle(Nls.instance.getString(WIZARD_TITLE_IMPORT_FLIGHT_TIME_LOGGER_DATA));
        page5.setDescription(Nls.instance.getString("Wizard.Description.ImportFlightTimeLoggerData5"));
        page5.setImageDescriptor(getImageDescriptor(FLIGHT_TIME_LOGGER_LOGO_GIF));
        addPage(page5);

        // Registered on the dialog rather than on each page, so it sees every page switch,
        // including backward ones.
        pageListener = new FlightTimeLoggerImportWizardPageChangedListener();
        // The cast needs the container to be a WizardDialog; any other container throws
        // ClassCastException here.
        WizardDialog wd = (WizardDialog) getContainer();
        wd.addPageChangedListener(pageListener);        
    }
    
    /**
     * Runs the import first and touches files only if it succeeded. A false return keeps the JFace
     * dialog open, so a failed import leaves the source files in place for another attempt.
     */
    @Override
    public boolean performFinish() {
        // Set before importRecords so that the container shows the progress bar that
        // importRecords(monitor) reports into.
        setNeedsProgressMonitor(true);
        boolean sucess = importRecords();
        
        if (sucess) {
            // save successful import
            if (googleDriveImportFile != null) {
                // Stores the id of the imported Drive file under a fixed preference key; nothing
                // is stored for a local import.
                String id = googleDriveImportFile.getId();        
                Preferences.getDefault().putStringPreference
                    ("GoogleDrive.lastImportFrom.flighttimelogger", id);
            }
            
            // getOldFiles fills oldLocalFiles or oldGoogleDriveFiles; a non-null local list
            // selects the synchronous local deletion branch.
            getOldFiles();
            if (oldLocalFiles != null) {
                deleteOldFiles();
            } else {
                IDownloadManager dm = dataManager.getDownloadManager();
                // Drive deletion is asynchronous: performFinish returns before it ends, and any
                // errors are shown only when the future completes.
                CompletableFuture<MessageCollector> future =
                    dm.deleteFiles(oldGoogleDriveFiles,
                        Nls.instance.getString("Error.ImportFile.DeleteFromGoogleDriveFailed"),
                        Nls.instance.getString("Error.couldNotDeleteFile"));
                    
                future.thenAccept( (mc) -> {
                        if (mc.hasErrors()) {
                            MessageDialog.openForMessageCollector(
                                getShell(), mc);
                        }});
            }
        }
        
        return sucess;
    }

    /**
     * Tries every file even after a failure, collects one error per file that could not be
     * deleted, and shows them all in a single dialog at the end.
     */
    private void deleteOldFiles() {
        MessageCollector errors = new MessageCollector();
        for (File f : oldLocalFiles) {
            try {
                Files.delete(f.toPath());
            } catch (IOException | SecurityException e) {
                errors.addError(f, Nls.instance.getFormattedTemplate(
                    "Error.couldNotDeleteFile", f.getAbsolutePath()));
            }
        }
        
        if (errors.hasErrors()) {
            MessageDialog.openForMessageCollector(getShell(), errors);
        }
    }
    
    /**
     * Runs the import in the container with fork and cancelable both false, so it runs on the
     * calling thread and cannot be cancelled. The ValueHolder carries the result out of the
     * lambda, which may only capture effectively final locals. If run throws, the error is
     * reported and the holder keeps its initial FALSE.
     */
    protected boolean importRecords() {
        final ValueHolder<Boolean> vh = 
            new ValueHolder<Boolean>(Boolean.FALSE);
        IRunnableWithProgress recordImporter = ( (monitor) -> {
            boolean success = importRecords(monitor);
            vh.setValue(success);
        });
               
        IWizardContainer wc = getContainer();
        
        try {
            wc.run(false, false, recordImporter);
        } catch (InvocationTargetException | InterruptedException e) {
            programError(e);
            Thread.currentThread().interrupt();
        } 
           
        return vh.getValue();
    }

    /**
     * Chooses between the two import modes that page 2 offers. In full mode the total progress is
     * 3 units per flight record plus 1 per MSAV; for example 4 records and 2 MSAVs give 14 units,
     * matching the worked calls in importFlightsAndLessons and createMsavs.
     */
    protected boolean importRecords(IProgressMonitor monitor) {
        // import or create everything
        boolean msavOnly = !page2.isImportAll();
        if (msavOnly) {
            return importMsavRecords(monitor);
        } else {
        
            // The order of this list matters, because lessons are grouped by looking at the
            // indicator of the next record in it.
            List<FlightTimeLoggerRecord> records = page3.getCompletedRecords();
            List<FlightTimeLoggerMsavRecord> msavRecords = page5.getCompleteRecords();
            // When page 5 was never shown, every MSAV of the records selected on page 2 is imported.
            if (msavRecords == null || selectedMsavRecords == null) {
                msavRecords = getAllMsavFromSelectedRecords();
            }
            
            /*
             * Used in following to match the MSAV to the new entries
             */
            Map<FlightTimeLoggerRecord,FlightLogEntry> mapRecordToFlight = new HashMap<>();
            
            MessageCollector checkResults = new MessageCollector();
            monitor.beginTask(
                Nls.instance.getString("Wizard.ImportFlightTimeLoggerRecords.progress"),  
                    records.size() * 3 + msavRecords.size());
            boolean success = importFlightsAndLessons(
                monitor, records, mapRecordToFlight, checkResults);
            // The non-short-circuit &= means MSAVs are still created for the flights that did
            // persist, even when some flight or lesson failed.
            success &= createMsavs(monitor, msavRecords, mapRecordToFlight, checkResults);
            monitor.done();
            
            // Warnings as well as errors from every step are shown together in one dialog after
            // the monitor is done.
            if (!checkResults.isEmpty()) {
                MessageDialog.openForMessageCollector(getShell(), checkResults);
            }
    
            return success;
        }
    }
    
    /**
     * MSAV-only mode creates no flights and attaches each MSAV to a flight already in the log.
     * Progress is 2 units per record, so 3 records give 6 units, matching the two worked calls per
     * loop pass in the three-argument createMsavs.
     */
    private boolean importMsavRecords(IProgressMonitor monitor) {
        List<FlightTimeLoggerMsavRecord> msavRecords = page5.getCompleteRecords();
        
        MessageCollector checkResults = new MessageCollector();
        
        /*
         * We do 2 steps for each msav record: find the flight and then
         * create the msav record itself.
         */
        monitor.beginTask(
            Nls.instance.getString("Wizard.ImportFlightTimeLoggerRecords.progress"),  
                2 * msavRecords.size());
        
        boolean success = createMsavs(monitor, msavRecords, checkResults);
        monitor.done();
        
        if (!checkResults.isEmpty()) {
            MessageDialog.openForMessageCollector(getShell(), checkResults);
        }

        return success;
    }


    /**
     * Walks the records in order and for each one spends exactly three progress units: creating
     * the entry, registering it, and the lesson step. flightsForOneLesson and updatesForOneLesson
     * live across loop passes, so consecutive records that continue a lesson accumulate until the
     * group is closed. When createEntry returns null its errors are already in checkResults, but
     * only registration and lesson failures clear success.
     */
    private boolean importFlightsAndLessons(
            IProgressMonitor monitor,
            List<FlightTimeLoggerRecord> records, 
            Map<FlightTimeLoggerRecord,FlightLogEntry> mapRecordToFlight,
            MessageCollector checkResults) {
        
        IFlightLogManager fm = dataManager.getFlightLogManager();
        boolean success = true;

        /*
         * Used to collect flights instances which together must become one Lesson instance.
         */
        List<FlightLogEntry> flightsForOneLesson 
            = new ArrayList<>();
        
        /*
         * Used to collect all additions that must go into one lesson.
         */
        List<LessonUpdate> updatesForOneLesson 
            = new ArrayList<>();
    
        for (int i = 0; i < records.size(); i++) {
            FlightTimeLoggerRecord r = records.get(i);
            CreateLessonIndicator cli = r.getCreateLessonIndicator();
            boolean persisted = false;
            
            FlightLogEntry newFlight;
            
            /*
             * A solo flight is only entered as a flight into the
             * student's own log; otherwise just the lesson is created.
             */
            if ( (cli == CreateLessonIndicator.NEW_SOLO) && 
                (!r.isStudentsLog(log)) ) {
                newFlight = null;
            } else {
                newFlight = createEntry(r, checkResults);
            }
            monitor.worked(1);
            
            if (newFlight != null) {
                // Night corrections and the NVFR rating are applied before registering, so the
                // persisted entry already carries them.
                correctNightFlightTimes(newFlight, checkResults);
                MessageCollector registerMsgs = fm.registerNewInstance(log, newFlight);
                persisted = !registerMsgs.hasErrors();
                success &= persisted;
                checkResults.addAll(registerMsgs);
                
                if (persisted) {                    
                    // Recorded only after a clean registration; createMsavs relies on this map to
                    // find the flight of each MSAV.
                    mapRecordToFlight.put(r, newFlight);
                }
            }
            monitor.worked(1);
            
            // The lesson step runs for a registered flight, or for the solo case that deliberately
            // made no flight; a record whose flight failed takes no part in lesson grouping.
            if (persisted || (newFlight==null && (cli == CreateLessonIndicator.NEW_SOLO) && 
                (!r.isStudentsLog(log)))) {
                success &= createLessonOrCcollectMoreFlights(
                        records, checkResults, flightsForOneLesson, updatesForOneLesson,
                        i, r, cli, newFlight);
            }
            
            monitor.worked(1);
                    
        }
        return success;
    }

    /**
     * Peeks at the indicator of the following record to decide whether the current lesson group is
     * finished. The last record gets NONE, which forces any open group to be closed. A solo record
     * becomes its own lesson at once, with the log owner as instructor.
     */
    private boolean createLessonOrCcollectMoreFlights(
            List<FlightTimeLoggerRecord> records, MessageCollector checkResults,
            List<FlightLogEntry> flightsForOneLesson, List<LessonUpdate> updatesForOneLesson,
            int i, FlightTimeLoggerRecord r, CreateLessonIndicator cli, FlightLogEntry newFlight) {
        CreateLessonIndicator nextCli;
        if (i < records.size()-1) {
            nextCli = records.get(i+1).getCreateLessonIndicator();
        } else {
            // last record: no following record continues the lesson
            nextCli = CreateLessonIndicator.NONE;
        }
        
        if (cli == CreateLessonIndicator.NEW_SOLO) {
            Person fi = log.getOwner();
            Lesson l = createLesson(r, fi);
            // The empty list is only used for error reporting, and createLesson(rec, fi) never
            // returns null, so that reporting path is not taken here.
            return persistLesson(l, checkResults, Collections.emptyList());
        } else {
            /*
             * Collect flights for lesson creation; the lesson is
             * created when the next record does not continue it.
             */
            return collectFlightForOneLesson(
                    checkResults, flightsForOneLesson, updatesForOneLesson,
                    r, cli, newFlight, nextCli);
        }
    }

    /**
     * Adds the flight and its page-3 training info to the current group when the indicator is
     * creative. The group is persisted as one lesson as soon as the next record is not CONTINUE.
     * For example, a creative record followed by a CONTINUE record persists nothing yet; the group
     * closes when a later record is followed by any other indicator or is the last record.
     */
    private boolean collectFlightForOneLesson(MessageCollector checkResults,
            List<FlightLogEntry> flightsForOneLesson,
            List<LessonUpdate> updatesForOneLesson,
            FlightTimeLoggerRecord r, CreateLessonIndicator cli,
            FlightLogEntry newFlight, CreateLessonIndicator nextCli) {
        boolean success = true;
        
        if (cli.isCreative()) {
            flightsForOneLesson.add(newFlight);
            collectUpdate(updatesForOneLesson, r);
        }
        
        /*
         * If there was a lesson for the previous items, persist
         * it now.
         */
        if (!flightsForOneLesson.isEmpty() && 
            (nextCli!=CreateLessonIndicator.CONTINUE) ) {
            // Student and student log come from r, the last record of the group, while dates,
            // times and landings are summed from the collected flights.
            Lesson l = createLesson(
                r, 
                flightsForOneLesson);
            success &=persistLesson(l, checkResults, flightsForOneLesson);
            // The page-3 updates are only applied to a lesson that was registered; persistLesson
            // also returns true for an inconsistent group, and in that case l is null.
            if (success) {
                updateLesson(l, checkResults, updatesForOneLesson);
            }
            // Both lists are cleared whether or not persisting worked, so a failed group never
            // leaks flights into the next lesson.
            flightsForOneLesson.clear();
            updatesForOneLesson.clear();
        }
        return success;
    }

    /**
     * Full-mode MSAV creation: each MSAV is attached to the entry made from its own flight record
     * in this import, looked up in mapRecordToFlight. An MSAV whose flight record produced no
     * registered entry gets an error message and is skipped. Each record costs one progress unit
     * either way.
     */
    private boolean createMsavs(IProgressMonitor monitor,
            List<FlightTimeLoggerMsavRecord> msavRecords,
            Map<FlightTimeLoggerRecord,FlightLogEntry> mapRecordToFlight,
            MessageCollector checkResults) {
        boolean success = true;
        // MSAV: attach to the flight created from its record
        IMinimumSafeAltitudeViolationManager msavm = 
            dataManager.getMinimumSafeAltitudeViolationManager();
        
        for (int i = 0; i < msavRecords.size(); i++) {
            FlightTimeLoggerMsavRecord r = msavRecords.get(i);
            Time t = r.getTime();
            FlightTimeLoggerRecord f = r.getFlight();
            FlightLogEntry flight = mapRecordToFlight.get(f);
            
            if (flight == null) {
                reportMissingFlightForMsav(checkResults, f, r);
            } else {
                MinimumSafeAltitudeViolation msav = new MinimumSafeAltitudeViolation(
                    flight, t, r.getLocation());
                MessageCollector registerMsgs = msavm.registerNewInstance(msav);
                boolean persisted = !registerMsgs.hasErrors();
                success &= persisted;
                checkResults.addAll(registerMsgs);
            }
            monitor.worked(1);
        }
        return success;
    }

    /**
     * MSAV-only creation: for each record a FlightFinder query is built from the log owner, the
     * flight date cut to midnight and the MSAV time, and the matching flight already in the
     * database receives the MSAV. Two progress units per record, for the search and for the
     * creation, keep pace with importMsavRecords.
     */
    private boolean createMsavs(IProgressMonitor monitor,
            List<FlightTimeLoggerMsavRecord> msavRecords,
            MessageCollector checkResults) {
        FlightFinder flightFinder = new FlightFinder(dataManager);
        
        boolean success = true;
        // MSAV: attach to a flight already in the log
        IMinimumSafeAltitudeViolationManager msavm = 
            dataManager.getMinimumSafeAltitudeViolationManager();
        
        for (int i = 0; i < msavRecords.size(); i++) {
            FlightTimeLoggerMsavRecord r = msavRecords.get(i);
            // Cutting the date to midnight makes the date part of the query independent of any
            // time of day stored in the record's date.
            Date dof = Dates.DEFAULT.midnightOf(r.getFlight().getDateOfFlight());
            Time t = r.getTime();
            FlightFinder.FlightQuery flightRef = new FlightFinder.FlightQuery(
                    -1, null, log.getOwner(), dof, t);
            flightFinder.findFlight(flightRef);
            monitor.worked(1);
            
            if (flightRef.isSuccessful()) { // found a matching flight?
                FlightLogEntry flight = flightRef.flight;
                MinimumSafeAltitudeViolation msav 
                    = new MinimumSafeAltitudeViolation(
                        flight, t, r.getLocation());
                MessageCollector registerMsgs = msavm.registerNewInstance(msav);
                boolean persisted = !registerMsgs.hasErrors();
                success &= persisted;
                checkResults.addAll(registerMsgs);
            } else {
                reportMissingFlightForMsav(checkResults, r);
            }
            monitor.worked(1);
        }
        return success;
    }
    
    /**
     * A null lesson means createLesson found the grouped flights inconsistent. That case is
     * reported as an error but returns true, so it does not mark the whole import as failed; only
     * a registration error does.
     */
    private boolean persistLesson(Lesson l, MessageCollector checkResults,
            List<FlightLogEntry> flightsForOneLesson) {
        if (l != null) {
            IStudentLogManager sm = dataManager.getStudentLogManager();
            MessageCollector registerMsgs = sm.registerNewInstance(l.getLog(), l);
            boolean persisted = !registerMsgs.hasErrors();
            checkResults.addAll(registerMsgs);
            return persisted;
        } else {
            reportInconsistentLesson(checkResults, flightsForOneLesson);
            return true; // ignore
        }
    }

    /**
     * Merges all updates collected for one lesson into a single update, binds it to the new lesson
     * and applies it through a StudentLogUpdate of the lesson's log. Its messages are collected
     * but do not change the success flag.
     */
    private void updateLesson(Lesson l, 
            MessageCollector checkResults, List<LessonUpdate> updatesForOneLesson) {
        if (updatesForOneLesson.isEmpty()) {
            return;
        }
        LessonUpdate update = LessonUpdate.mergeSimplified(updatesForOneLesson);
        update.setLesson(l);
        
        StudentLogUpdate su = new StudentLogUpdate(l.getLog());
        su.addLessonUpdate(update);
        checkResults.addAll(su.update(dataManager));
    }

    /**
     * Looks up the training info entered on page 3 for this record; a record without an entry adds
     * nothing.
     */
    private void collectUpdate(List<LessonUpdate> updatesForOneLesson,
            FlightTimeLoggerRecord r) {
        /*
         * additional training infos entered on page 3 for this record
         */
        Map<FlightTimeLoggerRecord, LessonUpdate> additionalTrainingInfos = 
            page3.getAdditionalTrainingInfos();
        LessonUpdate update = additionalTrainingInfos.get(r);
        if (update != null) {
            updatesForOneLesson.add(update);
        }
    }

    /**
     * Builds a header line followed by one description per flight, separated by newlines with no
     * trailing newline, and files the error under the first flight. The list must not be empty,
     * because iterator().next() would throw on it.
     */
    private void reportInconsistentLesson(MessageCollector checkResults,
            List<FlightLogEntry> flightsForOneLesson) {
        StringBuilder b = new StringBuilder();
        b.append(Nls.instance.getString("Error.FlightTimeLogger.inconsistentLesson")).append('\n');
        Iterator<FlightLogEntry> it = flightsForOneLesson.iterator();
        while (it.hasNext()) {
            b.append(Describe.flight(it.next()));
            if (it.hasNext()) {
                b.append('\n');
            }
        }
        checkResults.addError(flightsForOneLesson.iterator().next(), b.toString());
    }
    
    private void reportMissingFlightForMsav(
        MessageCollector checkResults, FlightTimeLoggerRecord f, FlightTimeLoggerMsavRecord msav) {
            StringBuilder b = new StringBuilder();
            // Identifies the flight by callsign and locale-formatted date, for example "callsign -
            // date", which becomes one argument of the message template next to the MSAV time.
            b.append(f.getCallsignString()).append(" - ").append(
                DateFormat.getDateInstance().format(f.getDateOfFlight()));
            checkResults.addError(msav, Nls.instance.getFormattedTemplate(
                "Error.FlightTimeLogger.noFlightForMsav",
                b.toString(), msav.getTimeAsString()));
        }
    
    /**
     * The MSAV-only variant has no flight record to name, so the message gives the date of flight
     * and the MSAV time formatted as hours and minutes.
     */
    private void reportMissingFlightForMsav(
        MessageCollector checkResults,  FlightTimeLoggerMsavRecord msav) {
            String msg = Nls.instance.getFormattedTemplate(
                "Error.FlightTimeLogger.noFlightForMsavImportingOnlyMsav",
                DateFormat.getDateInstance().format(msav.getFlight().getDateOfFlight()),
                msav.getTime().format("HH:mm"));
            checkResults.addError(msav, msg);
        }
    
    /**
     * First repairs times that are inconsistent but correctable by night flight. It then adds the
     * NVFR rating when the flight has night time, and emits one warning per change naming the
     * entry's count. The closing assert only runs when assertions are enabled.
     */
    private void correctNightFlightTimes(FlightLogEntry newFlight, MessageCollector warnings) {
        if (newFlight.timesInconsistentButCorrectableByNightFlight()) {
            newFlight.correctByNightFlight
                (newFlight.timesCanBeCorrectedByNightFlight());
        
            warnings.addWarning(newFlight, 
                Nls.instance.getFormattedTemplate(
                    "Warning.FlightTimeLogger.timesCorrectedByNightFlight", 
            newFlight.getCount()));
        }
        
        // Checked after the correction so that the NVFR test sees the repaired times.
        if (hasPossiblyNvfrTime(newFlight)) {
            newFlight.addRating(RatingType.NVFR);
            warnings.addWarning(newFlight, 
                Nls.instance.getFormattedTemplate(
                    "Warning.FlightTimeLogger.addedNvfrRating", 
                    newFlight.getCount()));
        }
        
        assert newFlight.checkTimesOrdering();
    }

    /**
     * Builds a sun-times provider from the night preferences, the minute offset from the sun and
     * whether twilight is used. It then asks how much of the flight between departure and arrival
     * falls into NVFR time; both a null result and a zero time count as no night time.
     */
    private boolean hasPossiblyNvfrTime(FlightLogEntry newFlight) {
        int minutes = Preferences.getDefault().
            getIntPreference("night.minutesFromSun");
        boolean useTwilight = Preferences.getDefault().
            getBooleanPreference("night.useTwilight");
        ISunTimes sunTimes = SunTimesFactory.getDefault().getSunTimesProvider(
            SunTimesFactory.RequestProfile.SINGLE_REQUEST, useTwilight, minutes);
        // Block times are preferred where present; otherwise take-off and landing times are used.
        Time departure = newFlight.getOffBlockOrTakeOffTime();
        
        Time arrival = newFlight.getOnBlockOrLandingTime();
        // An arrival not after departure is taken as crossing midnight, so one day is added to
        // arrival; e.g. 23:30 to 00:15 becomes 23:30 to 24:15.
        if (!departure.before(arrival)) {
            arrival = arrival.add(new Time(1, 0, 0, 0));
        }
        
        Time nvfr = sunTimes.computeNvfrTime
            (newFlight.getDateOfFlight(), newFlight.getDepartureAirfield(), 
              departure, newFlight.getDestinationAirfield(), arrival);
        
        if (nvfr  == null) {
            return false;
        }
        
        return !nvfr.isZero();
    }
    
    /**
     * Builds an unsaved entry for the log from one record, or returns null with an error when the
     * aircraft, departure or destination is missing. Flight rules fall back from the record to the
     * pilot's default and then to VFR, and the launch method from the pilot's default to SELF,
     * each fallback with a warning. These warnings are added before the missing-data checks, so a
     * rejected record may carry them too. log must already be set.
     */
    private FlightLogEntry createEntry(FlightTimeLoggerRecord r, 
        MessageCollector errors) {
        IAircraftManager am = dataManager.getAircraftManager();
        // The aircraft is looked up by the record's complete callsign; no match leads to the
        // AircraftMissing error below.
        Aircraft ac = am.queryAircraftRegistration(r.getCompleteCallsign());
        Airfield dep = r.getDepartureAirfield();
        Airfield dest = r.getDestinationAirfield();
        // The pilot is always the owner of the target log, never a person taken from the record.
        Person pilot = log.getOwner();
        FlightRules rules = r.getFlightRules();
        if (rules == null) {
            rules = pilot.getDefaultFlightRules();
        }
        if (rules == null) {
            rules = FlightRules.VFR;
            errors.addWarning(
                r, 
                Nls.instance.getFormattedTemplate(
                    "Warning.FlightTimeLogger.missingDefaultFlightRules",
                    pilot.getFullName()));
        }
        
        LaunchMethod launch = pilot.getDefaultLaunchMethod();
        if (launch == null) {
            launch = LaunchMethod.SELF;
            errors.addWarning(
                r, 
                Nls.instance.getFormattedTemplate(
                    "Warning.FlightTimeLogger.missingDefaultLaunchMethod",
                    pilot.getFullName()));
        }
            
        if (ac == null) {
            errors.addError(r, 
                Nls.instance.getString("Error.FlightTimeLogger.AircraftMissing"));
            return null;
        }

        if (dep == null) {
            errors.addError(r, 
                Nls.instance.getString("Error.FlightTimeLogger.AirfieldMissingDeparture"));
            return null;
        }
        if (dest == null) {
            errors.addError(r, 
                Nls.instance.getString("Error.FlightTimeLogger.AirfieldMissingDestination"));
            return null;
        }
        
        FlightLogEntry f = new FlightLogEntry(log);
        f.setAc(ac);
        f.setDateOfFlight(r.getDateOfFlight());
        f.setPilot(pilot);
        f.setPilotDuty(r.getDuty());
        f.setOffBlockTime(r.getBlockOffTime());
        f.setTakeOffTime(r.getTakeOffTime());
        f.setLandingTime(r.getLandingTime());
        f.setOnBlockTime(r.getBlockOnTime());
        f.setDepartureAirfield(r.getDepartureAirfield());
        f.setDestinationAirfield(r.getDestinationAirfield());
        f.setNoOfLandings(r.getLandings());
        f.setFlightRules(rules);
        f.setLaunchMethod(launch);
        f.setRemarks(r.getRemark());
        Person student = r.getStudent();
        // The student is attached with the record's student duty only when the record names one;
        // otherwise the entry has no attendant.
        if (student != null) {
            f.setAttendant(student, r.getStudentDuty());
        }

        return f;
    }
    
    /**
     * Builds a lesson from several flights, or returns null when
     * FlightLessonAdapter.checkConsistent finds them inconsistent under the separator preference.
     * The date, instructor, times and landings are taken from that check's totals. Trained
     * ratings: exactly one aspired rating is taken as is; otherwise only the class ratings are
     * added. For example {A} gives A, {class A, non-class B} gives A, and an empty set gives none.
     */
    private Lesson createLesson(
        FlightTimeLoggerRecord rec,
        List<FlightLogEntry> flights) {

        // A record without a student falls back to guessing the student from the flights; the
        // result is only checked by the assert.
        Person student = rec.getStudent()==null?
            guessStudentFromFlights(flights) : rec.getStudent();
        assert student != null;
        StudentLog aStudentLog = rec.getStudentLog();
        assert aStudentLog != null;

        List<FlightLessonAdapter> adapters = new ArrayList<>(flights.size());
        // The separator preference is used by the consistency check, which also produces the
        // merged remarks read below.
        String separators = Preferences.getDefault().getStringPreference(
                "flightsAsLesson.separator"); 
        for (FlightLogEntry f : flights) {
            adapters.add(new FlightLessonAdapter(f));
        }

        FlightLessonAdapter.FlightLessonSetCheckResult check = 
            FlightLessonAdapter.checkConsistent(adapters, separators);
        if (!check.isConsistent()) {
            return null;
        }

        Lesson l = new Lesson(aStudentLog);
        l.setDateOfLesson(check.date);
        l.setInstructor(check.fi);
        l.setTimeAirborne(check.totalTimeAirborne);
        l.setFlightTime(check.totalFlightTime);
        l.setSoloTime(check.totalTimeSolo);
        l.setNoOfLandings(check.landings);
        l.setNoOfLandingsNotHomeBase(check.landingsNotHome);

        String rem = check.getRemarks();
        if ( (rem != null) && (rem.length() > 0) ){
            l.setRemark(rem);
        }

        Set<RatingTypeMapper> aspiredRatings = aStudentLog.getAspiredRatings();
        if (aspiredRatings.size() == 1) {
            l.addTrainedRating(aspiredRatings.iterator().next());
        } else {
            for (RatingTypeMapper rtm:aspiredRatings) {
                if (rtm.isClassRating()) {
                    l.addTrainedRating(rtm);
                }
            }
        }

        return l;
    }

    /**
     * Builds a solo lesson from one record, with the given person as instructor. The whole flight
     * time is counted as solo time as well, and the away landings come from
     * computeNoOfLandingsNotHomeBase. Ratings follow the same single-or-class rule as the
     * multi-flight variant.
     */
    private Lesson createLesson(
            FlightTimeLoggerRecord rec, Person fi) {

        Person student = rec.getStudent();
        assert student != null;
        StudentLog aStudentLog = rec.getStudentLog();
        assert aStudentLog != null;

        Lesson l = new Lesson(aStudentLog);
        l.setDateOfLesson(rec.getDateOfFlight());
        l.setInstructor(fi);
        l.setTimeAirborne(rec.getTotalTimeAirborne());
        Time t = rec.getTotalFlightTime();
        l.setFlightTime(t);
        l.setSoloTime(t);
        l.setNoOfLandings(rec.getLandings());
        l.setNoOfLandingsNotHomeBase(computeNoOfLandingsNotHomeBase(rec, fi));

        String rem = rec.getRemark();
        if ( (rem != null) && (rem.length() > 0) ){
            l.setRemark(rem);
        }

        Set<RatingTypeMapper> aspiredRatings = aStudentLog.getAspiredRatings();
        if (aspiredRatings.size() == 1) {
            l.addTrainedRating(aspiredRatings.iterator().next());
        } else {
            for (RatingTypeMapper rtm:aspiredRatings) {
                if (rtm.isClassRating()) {
                    l.addTrainedRating(rtm);
                }
            }
        }

        return l;
    }

    /**
     * Counts either all of the record's landings or none: with no home base, or when the
     * destination is the home base, the result is 0. Otherwise every landing counts; for example 3
     * landings ending away from home give 3, even if some were at the home base.
     */
    private int computeNoOfLandingsNotHomeBase(FlightTimeLoggerRecord rec, 
        Person fi) {
        Airfield home = fi.getHomeBase();
        if (home == null) {
            return 0;
        }
        if (rec.getDestinationAirfield().equals(home)) {
            return 0;
        }
        return rec.getLandings();
    }
    
    /**
     * The student of a list of flights.
     * <p>
     * If not a single occurrence is found, one of the
     * persons attending the flights is selected as student.
     * </p>
     * @param flights the flights
     * @return the student whose log, this flights belong to
     */
    private Person guessStudentFromFlights(List<FlightLogEntry> flights) {
        // When FlightLogEntry finds no student, the first attendant of the first flight that has
        // any attendants is used; the result is null if no flight has attendants.
        Person student = FlightLogEntry.guessStudentFromFlights(flights);
        if (student == null) {
            Iterator<FlightLogEntry>it = flights.iterator();
            while (student == null && it.hasNext()) {
                List<Person> attendants = it.next().getAttendants();
                if (!attendants.isEmpty()) {
                    student = attendants.iterator().next();
                }
            }
        }
        return student;
    }
    
   
    /**
     * Creates a fresh importer for the file and parses it in the container without forking or
     * cancelling. Any parse exception is wrapped so that run reports it through programError. The
     * parse errors are returned from the importer, so the wizard fields importer and its records
     * stay available to the later pages.
     */
    @Override
    protected MessageCollector runImporter(File inputFile, IWizardContainer wc) {
        importer = new FlightTimeLoggerImporter(dataManager, inputFile);
            
        setNeedsProgressMonitor(true);
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException {
                try {
                    importer.parse(monitor);
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            }
        };
        try {
            wc.run(false, false, runnable);
        } catch (InvocationTargetException | InterruptedException e) {
            programError(e);
            Thread.currentThread().interrupt();
        } 
        
        return importer.getErrors();
    }

    /**
     * The indices are positions in the importer's sorted record set, the same set page 2 receives,
     * so they are resolved against a list copy in that iteration order. An index outside the set
     * throws IndexOutOfBoundsException.
     */
    protected void computeSelectedRecordSet(int[] selectionIndices) {            
        selectedRecords = new ArrayList<>(selectionIndices.length);
        List<FlightTimeLoggerRecord> records = new ArrayList<>(importer.getRecords());
        for (int index:selectionIndices) {
            selectedRecords.add(records.get(index));
        }
    }
    
    /**
     * The indices refer to the sorted list of MSAVs of the selected flight records, which is the
     * same list page 4 is given, so selectedRecords must be set first.
     */
    protected void computeSelectedMsavRecordSet(int[] selectionIndices) {            
        selectedMsavRecords = new ArrayList<>(selectionIndices.length);
        List<FlightTimeLoggerMsavRecord> records = 
            new ArrayList<>(getAllMsavFromSelectedRecords());
        for (int index:selectionIndices) {
            selectedMsavRecords.add(records.get(index));
        }
    }
    
    /**
     * Remove all msav records, that have a corresponding flight
     * record not selected.
     */
    protected void ensureSelectedMsavRecordHaveSelectedFlightRecords() {
        // Null means no MSAV subset has been chosen yet, and then importRecords takes all MSAVs of
        // the selected records anyway.
        if (selectedMsavRecords==null) {
            return; // all are OK.
        }
        Iterator<FlightTimeLoggerMsavRecord> it = selectedMsavRecords.iterator();
        while (it.hasNext()) {
            FlightTimeLoggerMsavRecord r = it.next();
            if (!selectedRecords.contains(r.getFlight())) {
                it.remove();
            }
        }
    }
    
    /**
     * @return true, if any of the records selected on page 2
     * goes together with at least one minimum safe altitude 
     * violation record
     */
    protected boolean hasSelectedRecordSetMsavRecords() {
        // Needs selectedRecords to be set, which happens when page 3 is shown or, in MSAV-only
        // mode, in getNextPage.
        return selectedRecords.stream().anyMatch(FlightTimeLoggerRecord::hasMsavRecords);
    }
    
    /**
     * @return the log to be filled
     */
    protected FlightLog getFlightLog() {
       // The explicit log wins; otherwise the latest log of the preselected person is queried;
       // with neither, null is returned and page 2 must supply the log.
       if (selectedFlightLog != null) {
          return selectedFlightLog;
       }

       if (selectedPerson == null) {
          return null;
       }
       
       IFlightLogManager fm = dataManager.getFlightLogManager();
       return fm.queryLatestLogOfOwner(selectedPerson);
    }
    
    /**
     * Flattens the MSAVs of all selected flight records into one list in natural order. The page-4
     * indices are resolved against this order, so page 4 and computeSelectedMsavRecordSet must
     * both use this method.
     */
    private List<FlightTimeLoggerMsavRecord> getAllMsavFromSelectedRecords() {
        return selectedRecords.stream().filter(
                FlightTimeLoggerRecord::hasMsavRecords)
            .flatMap( (r) -> r.getMsaViolations().stream())
                .sorted().collect(Collectors.toList());
    }
    
    /**
     * Page 3 is left out because MSAV-only mode never shows it.
     */
    private boolean areAllMsavPagesComplete() {
        if (page1.isPageComplete() &&
            page2.isPageComplete() &&
            page4.isPageComplete() &&
            page5.isPageComplete()) {
            return true;
        }
        else {
            return false;
        }
    }
    
    @Override
    public boolean canFinish() {
        boolean msavOnly = !page2.isImportAll();
        if (msavOnly) {
            // In MSAV-only mode page 3 is skipped, so finishing needs pages 1, 2, 4 and 5
            // complete, at least one MSAV selected and page 5 shown.
            return (areAllMsavPagesComplete() && 
                    (page4.getSelectionIndices().length > 0) &&
                    ( selectedMsavRecords!=null) );
        } else {
            // A full import uses the base class rule for finishing.
            return super.canFinish();
        }
    }
    
    
    /**
     * super returns page 3 after page 2. In MSAV-only mode the selection is computed here, since
     * the page-3 branch of the listener will not run. The wizard then goes to page 4 when the
     * selection has MSAVs, and otherwise returns null, meaning there is no next page. In full
     * mode, page 4 after page 3 is likewise dropped when the selected records have no MSAVs.
     */
    @Override
    public IWizardPage getNextPage(IWizardPage currentPage) {
        IWizardPage nextPage = super.getNextPage(currentPage);
        boolean importMsavOnly = !page2.isImportAll();
        
        // override nextPage
        if ( (nextPage == page3) && importMsavOnly ) {
            computeSelectedRecordSet(page2.getSelectionIndices());
            if (hasSelectedRecordSetMsavRecords()) {
                return page4;
            } else {
                return null;
            }
        }        
        
        if ( (nextPage == page4) && !hasSelectedRecordSetMsavRecords() ) {
            return null;
        }
        
        return nextPage;               
    }
    
    
    /**
     * Mirrors getNextPage: in MSAV-only mode, Back from page 4 skips page 3 and returns to page 2.
     */
    @Override
    public IWizardPage getPreviousPage(IWizardPage currentPage) {
        boolean importMsavOnly = !page2.isImportAll();
        
        // override preceding page
        if ( (currentPage==page4) && importMsavOnly)  {
            return page2;
        }
            
        return super.getPreviousPage(currentPage);
    }
    
    /**
     * Inner class, so it reaches the wizard's protected fields directly; each branch of
     * pageChanged prepares one page at the moment it is shown.
     */
    class FlightTimeLoggerImportWizardPageChangedListener
    implements IPageChangedListener {
        /**
         * Copies the source chosen on page 1 into the wizard, setting one of the two file fields
         * and clearing the other. If neither source is selected, both fields keep their previous
         * values.
         */
        private void getImportFile(FlightTimeLoggerDataImportWizard wiz) {
            if (wiz.page1.isLocalFileSelected()) {
                wiz.localImportFile = wiz.page1.getLocalImportFile();
                wiz.googleDriveImportFile = null;
            }
           
            if (wiz.page1.isGoogleDriveSelected()) {
                wiz.localImportFile = null;
                wiz.googleDriveImportFile = wiz.page1.getGoogleDriveImportFile();
            }

           // no import file has to be accessed here
        }

        @Override
        public void pageChanged(PageChangedEvent event) {
            FlightTimeLoggerDataImportWizard wiz = 
                    FlightTimeLoggerDataImportWizard.this;
            // select the records on page 2
            if (event.getSelectedPage() == wiz.page2) { 
                // The file is re-read every time page 2 is entered, so going back to page 1 and
                // choosing another file reloads the record list.
                getImportFile(wiz);
                boolean errors = !wiz.readImportFile();
                
                if (errors) {
                    // Parse errors send the user back to file selection instead of showing an
                    // empty page 2.
                    wiz.showFirstPage();
                } else {
                    // The page starts from the preselected or derived log; whatever log is finally
                    // chosen on page 2 is read back when page 3 or 4 is entered.
                    wiz.page2.setFlightLog(wiz.getFlightLog());
                    SortedSet<FlightTimeLoggerRecord> records = 
                        wiz.importer.getRecords();
                    wiz.page2.setRecords(records);
                }
            }

            if (event.getSelectedPage() == wiz.page3) { 
                // check records to be imported with selected subset
                wiz.computeSelectedRecordSet(wiz.page2.getSelectionIndices());
                // complete page
                wiz.log = wiz.page2.getFlightLog();
                // wiz.log is fixed here, because createEntry, createLesson and the MSAV flight
                // queries all read it during the import.
                wiz.page3.setFlightLog(wiz.log);
                wiz.page3.setRecords(wiz.selectedRecords);
                wiz.page3.setNoOfAvailableMsavRecords
                    (wiz.getAllMsavFromSelectedRecords().size());
            }
            
            if (event.getSelectedPage() == wiz.page4) { // display all msav records
                // In MSAV-only mode page 3 is skipped, so the log is taken from page 2 here
                // instead.
                if (wiz.log == null) {
                    wiz.log = wiz.page2.getFlightLog();
                }
               wiz.page4.setRecords(wiz.getAllMsavFromSelectedRecords());
            }
            
            if (event.getSelectedPage() == wiz.page5) { // display chosen msav records
                
                // Computing the subset here makes selectedMsavRecords non-null from now on, which
                // MSAV-only finishing requires; page 5 then shows exactly that subset.
                wiz.computeSelectedMsavRecordSet(wiz.page4.getSelectionIndices());
                boolean msavOnly = !wiz.page2.isImportAll();
                wiz.page5.setImportMsavOnly(msavOnly, wiz.log);
                wiz.page5.setRecords(wiz.selectedMsavRecords);
            }
        }
    }

}
