/*
 * Shows imported flight-time-logger records in an editable table so they can be completed before
 * they are logged. setRecords stores the list, lets each record guess its missing attributes, and
 * derives lesson indicators and student logs. updateState then recomputes the import flags,
 * refreshes the table and notifies the selection listener given at construction. Buttons, editing
 * supports and a header context menu all change records in place and end in updateState, so the
 * page reflects every change. The records list, the target flight log and the training map are
 * shared by all these paths, and setFlightLog must come before any action that reads the log
 * owner.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.CollectionContentsProvider;
import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.rcp.jface.NoEditingSupport;
import de.CalmeTro.rcp.jface.TableViewerNavigationHelper;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.util.StudentLogAdapter;
import de.CalmeTro.skylog.interfaces.imports.CreateLessonIndicator;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.SunTimesView;
import de.CalmeTro.skylog.ui.aircraft.AircraftSelectionDialog;
import de.CalmeTro.skylog.ui.aircraft.wizards.EditAircraftWizard;
import de.CalmeTro.skylog.ui.aircraft.wizards.NewAircraftWizard;
import de.CalmeTro.skylog.ui.airfields.AirfieldSelectionDialog;
import de.CalmeTro.skylog.ui.airfields.wizards.AirfieldWizard;
import de.CalmeTro.skylog.ui.persons.PersonSelectionDialog;
import de.CalmeTro.skylog.ui.persons.wizards.EditPersonWizard;
import de.CalmeTro.skylog.ui.persons.wizards.NewPersonWizard;
import de.CalmeTro.skylog.util.NightComputer;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.jface.StatefulCompositeWIthTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.swt.widgets.FlightLogSelectionComposite;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.Time;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListDialog;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Composite showing the FlightTimeLoggerRecords as a wizard page.
 * Here, students, training information, additional flight rules etc
 * can be set. The user may select what kind of logging implications
 * a record will result in (skip record, log simple or log training with
 * different options).
 * 
 *
 */
class FlightTimeLoggerRecordsCompleterComposite extends StatefulCompositeWIthTable {
	
	/**
	 * Resource key used both as the message of the student selection dialog and as the student
	 * entry of SelectDataDecoder, so both show the same text.
	 */
	private static final String WIZARD_PAGE_IMPORT_FLIGHT_TIME_LOGGER_DATA3_SELECT_STUDENT = "Wizard.page.ImportFlightTimeLoggerData3.selectStudent";
	/**
	 * Resource key used both as the message of the aircraft selection dialog and as the aircraft
	 * entry of SelectDataDecoder.
	 */
	private static final String WIZARD_PAGE_IMPORT_FLIGHT_TIME_LOGGER_DATA3_SELECT_SELECT_AIRCRAFT = "Wizard.page.ImportFlightTimeLoggerData3.selectSelectAircraft";
	/**
	 * Key under which the column widths of the records table are saved, returned by
	 * getTableColumnWidthsKey.
	 */
	private static final String SETTINGS_COLUMN_WIDTHS_RECORDS = "completerPage.recordsTable"; 

	/**
	 * Pattern handed to the format method of the record times for the time columns and for the
	 * off-block cell.
	 */
	static final String HH_MM = "HH:mm";
	/**
	 * Static and therefore shared by every instance; the constructor sets its calendar to GMT, so
	 * flight dates are shown in GMT rather than in local time.
	 */
	static final DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.SHORT);
	
	/**
	 * Resource keys for the column headers, in the same order as the column specs built in
	 * initFields; the array also becomes the viewer's column properties. The context menu and the
	 * fill logic address columns 9 to 13 by these positions, so reordering entries would send
	 * fills to the wrong field.
	 */
	private final String[] columns = { 
			"Properties.FlightTimeLoggerRecord.status",
			"Properties.FlightTimeLoggerRecord.aircraft",
			"Properties.FlightTimeLoggerRecord.from", 
			"Properties.FlightTimeLoggerRecord.to", 
			"Properties.FlightTimeLoggerRecord.blockOff", 
			"Properties.FlightTimeLoggerRecord.takeOff", 
			"Properties.FlightTimeLoggerRecord.landing", 
			"Properties.FlightTimeLoggerRecord.landings", 
			"Properties.FlightTimeLoggerRecord.blockOn", 
			"Properties.FlightTimeLoggerRecord.duty",
			"Properties.FlightTimeLoggerRecord.flightrules",
			"Properties.FlightTimeLoggerRecord.student",
			"Properties.FlightTimeLoggerRecord.studentDuty",
			"Properties.FlightTimeLoggerRecord.remark",
			"Properties.FlightTimeLoggerRecord.lesson",
			"Properties.FlightTimeLoggerRecord.studentlog",
			"Properties.FlightTimeLoggerRecord.training"};
	
	/**
	 * Display texts indexed by CreateLessonIndicator ordinal in the lesson column, so their order
	 * must follow the enum's declaration order; the same array is handed to the lesson editing
	 * support.
	 */
	private final String[] createLessonItems = { Nls.instance.getString("Properties.FlightTimeLoggerRecord.lesson.new") , 
			Nls.instance.getString("Properties.FlightTimeLoggerRecord.lesson.cont"), 
			Nls.instance.getString("Properties.FlightTimeLoggerRecord.lesson.none"),
			Nls.instance.getString("Properties.FlightTimeLoggerRecord.lesson.newsolo") };
	/**
	 * Shows the target log but is disabled, so it only displays what setFlightLog chose.
	 */
	private FlightLogSelectionComposite logSelector;
	private Group recordGroup;
	private TableViewer recordsViewer;
	
	/**
	 * Status icons for record status 0, 1 and 2, created in initGui and disposed in dispose.
	 */
	private Image red, yellow, green;
	private Image airfieldIm;
	private Image noLessonsIm;
	private Image learnToFlyIm;
	private Image easaIm;

	private Button guessAirfieldSequenceButton;
	private Button fillStandardsButton;
	private Button noLessonsButton;
	private Button recomputeLessonSeqButton;
	private Button selectButton;
	private Button createButton;
	
	/**
	 * List passed in by the caller and edited in place; it stays null until setRecords runs, which
	 * the content provider and the consistency checks allow for.
	 */
	private List<FlightTimeLoggerRecord> records;
	/**
	 * Set by setFlightLog; fillStandardValues and lookupLastFlightFromLog dereference it, so it
	 * must be set before those actions run.
	 */
	private FlightLog log;
	
	/**
	 * Both flags are rebuilt from scratch on each updateState: canImportAllRecords turns false
	 * once any record has status 2, and nonUniqueMatches turns true once any record has status 1.
	 */
	private boolean canImportAllRecords = false;
	private boolean nonUniqueMatches = false;
	
	/**
	 * Training details per record; the training column shows them and getAdditionalTrainingInfos
	 * hands out only the non-empty ones.
	 */
	final Map<FlightTimeLoggerRecord, LessonUpdate> additionalTrainingInfos =
			new HashMap<FlightTimeLoggerRecord,LessonUpdate>();
	
	/**
	 * Constructor building up the records'ed GUI.
	 * @param sl the selection listener to be informed about changes.
	 * @param parent the widgets parent.
	 * @param style the style bits.
	 */
	FlightTimeLoggerRecordsCompleterComposite(SelectionListener sl, Composite parent, int style) {
		super(sl, parent, style);
		
		// The formatter is static, so setting its calendar here switches date output to GMT for
		// every instance of this page.
		final TimeZone tz = TimeZone.getTimeZone("GMT");
		final Calendar cal = Calendar.getInstance(tz);
		dateFormater.setCalendar(cal);
		
		// initGui creates the table that the next line focuses, so these two calls must stay in
		// this order.
		initGui();
		table.setFocus();
		asnycGetState();
	} // FlightTimeLoggerRecordsCompleterComposite


	/**
	 * Access method to get the column width settings to be read on startup and
	 * stored on dispose. 
	 * @return the constant SETTINGS_COLUMN_WIDTHS_RECORDS
	 */
	@Override
	protected String getTableColumnWidthsKey() {
		return SETTINGS_COLUMN_WIDTHS_RECORDS;
	} // getTableColumnWidthsKey


	/**
	 * Sets the records in this component.
	 * Selects the first record.
	 * Updates the state (i.e. the check whether all records can be imported).
	 * @param records the records to be managed.
	 */
	void setRecords(List<FlightTimeLoggerRecord> records) {
		// The viewer holds the same list object, so the in-place guessing below shows up once
		// updateState refreshes it.
		this.records = records;
		recordsViewer.setInput(records);
		for (FlightTimeLoggerRecord r : this.records) {
			// Each record first resolves what it can on its own; lesson indicators are guessed
			// afterwards because they compare each record with its predecessor.
			r.guessMissingAttributes();
		} // for
		
		guessCreateLessonIndicatorsAndStudentLogs();
		
		updateState();
		// An empty list gets no selection, so the select and create buttons stay disabled.
		if ( ! this.records.isEmpty()) {
			recordsViewer.setSelection(new StructuredSelection(recordsViewer.getElementAt(0)), true);
		}
	} // setRecords


	List<FlightTimeLoggerRecord> getCompletedRecords() {
		return records;
	} // getCompletedRecords


	Map<FlightTimeLoggerRecord, LessonUpdate> getAdditionalTrainingInfos() {
		// Builds a new map on each call and drops entries whose update reports isEmptySimplified,
		// so an empty result means no training details to apply.
		final Map<FlightTimeLoggerRecord, LessonUpdate> answer = new HashMap<FlightTimeLoggerRecord, LessonUpdate>();
		for (FlightTimeLoggerRecord key :additionalTrainingInfos.keySet()) {
			final LessonUpdate lu = additionalTrainingInfos.get(key);
			if ( ! lu.isEmptySimplified()) {
				answer.put(key, lu);
			} // if not empty
		} // for all keys
		return answer;
	} // getAdditionalTrainingInfos


	private void fireEvent() {
		// Builds a synthetic key-up event on the table and passes it to widgetSelected, so the
		// listener given at construction re-checks the page, for example through
		// canImportAllRecords.
		final Event e = new Event();
		e.widget = table;
		e.display = table.getDisplay();
		e.type = SWT.KeyUp;
		selectionListener.widgetSelected(new SelectionEvent(e));
	} // fireEvent


	protected void updateState() {
		// Starts optimistic and lets any record lower the result; for example, statuses 0, 1 and 2
		// give nonUniqueMatches true and canImportAllRecords false.
		canImportAllRecords = true;
		nonUniqueMatches = false;
		for (FlightTimeLoggerRecord r : records) {
			final int status = r.getStatus();
			// status 1: non-unique match, status 2: incomplete record
			switch (status) {
			case 1:
				nonUniqueMatches = true;
				break;
				
			case 2:
				canImportAllRecords = false;
				break;
				
			default:
				break;
			} // switch
			// Student logs are re-guessed for every record here, so any path ending in updateState
			// also refreshes the log column.
			guessStudentLog(dataManager.getStudentLogManager(), r);
		} // for all records
		// Refresh redraws labels and status icons after the in-place changes before the listener
		// is told.
		recordsViewer.refresh();
		fireEvent();
	} // updateState


	/**
	 * Copies students forward into records marked CONTINUE. Because prevRecord advances after the
	 * copy, a run chains: NEW with student X followed by CONTINUE and CONTINUE gives both
	 * followers X. A CONTINUE record whose predecessor has no student is left as it is, and the
	 * first record never inherits.
	 */
	private void computeStudentDataFromLessonSequence() {
		final IStudentLogManager slm = dataManager.getStudentLogManager();
		FlightTimeLoggerRecord prevRecord = null;
		for (FlightTimeLoggerRecord r : records) {
			final CreateLessonIndicator cli = r.getCreateLessonIndicator();
			if ((CreateLessonIndicator.CONTINUE == cli) && (prevRecord != null)) {
				final Person student = prevRecord.getStudent();
				if (student != null) {
					r.setStudent(student);
					guessStudentLog(slm, r);
				} // if student found
			} // if continuation lesson
			prevRecord = r;
		} // for all records
	} // computeStudentDataFromLessonSequence


	/**
	 * Guesses each record's indicator from its predecessor (null for the first record) and then
	 * its student log, in one pass, so each guess sees the previous record already updated.
	 */
	private void guessCreateLessonIndicatorsAndStudentLogs() {
		final IStudentLogManager slm = dataManager.getStudentLogManager();
		FlightTimeLoggerRecord prev = null;
		for (FlightTimeLoggerRecord r : records) {
			r.guessCreateLessonIndicator(prev);
			guessStudentLog(slm, r);
			prev = r;
		} // for all records
	} // guessCreateLessonIndicatorsAndStudentLogs


	/**
	 * Only creative indicators keep a student log; any other indicator clears it. A log is
	 * searched only when a student is known and the current log is missing or belongs to another
	 * student, so a matching manual choice survives. If the student has no logs at all, the
	 * indicator drops to NONE and the record no longer asks for a lesson.
	 */
	private void guessStudentLog(IStudentLogManager slm, FlightTimeLoggerRecord r) {
		if (r.getCreateLessonIndicator().isCreative()) {
			final Person student = r.getStudent();
			final StudentLog sl = r.getStudentLog();
			if ((student != null) && 
					((sl == null) ||
					 ( ! sl.getStudent().equals(student)))) {
				// StudentLog.sort orders the query result before the candidates are chosen.
				final List<StudentLog> logs = StudentLog.sort(slm.queryByStudent(student));
				if (logs.isEmpty()) {
					r.setStudentLog(null);
					r.setCreateLessonIndicator(CreateLessonIndicator.NONE);
				}
				else {
					r.setStudentLog(guessStudentLog(logs, r));
				}
				
			} // if new student found
		}
		else {
			r.setStudentLog(null);
		}
	} // guessStudentLog
	
	
	/**
	 * Keeps only logs whose training is not completed and returns null when all are completed.
	 * filterStudentLogCandidates puts the preferred remaining log first, and that first element is
	 * returned.
	 */
	private StudentLog guessStudentLog(List<StudentLog> logs, FlightTimeLoggerRecord r) {
		final List<StudentLog> candidates = logs.stream()
				.filter((l) -> ! l.isTrainingCompleted())
				.collect(Collectors.toList());
		if (candidates.isEmpty()) {
			return null;
		}
		
		filterStudentLogCandidates(candidates, r);
		return candidates.get(0);
	} // guessStudentLog


	/**
	 * Narrows and orders the candidates in place. If some aim at the NVFR rating and NightComputer
	 * finds nonzero NVFR time for the record, only those stay; a day flight or a null night time
	 * keeps all of them. The list is then sorted by training start ascending with missing starts
	 * last; for example, starts in March, none and January come out as January, March, none.
	 */
	private void filterStudentLogCandidates(List<StudentLog> candidates, FlightTimeLoggerRecord r) {
		final NightComputer nightComputer = new NightComputer();
		final List<StudentLog> nightRatings = candidates.stream()
				.filter((sl) -> sl.getAspiredNonClassRatings().contains(RatingType.NVFR))
				.collect(Collectors.toList());
		if ( ! nightRatings.isEmpty()) {
			final Time timeNvfr = nightComputer.computeNvfrTime(r);
			if ((timeNvfr != null) && ! timeNvfr.isZero()) {
				candidates.retainAll(nightRatings);
			} // if could compute night time
		}
		
		// Sort by training start, logs without a start date last
		candidates.sort((o1, o2) -> {
			final Date d1 = o1.getTrainingStart();
			final Date d2 = o2.getTrainingStart();
			if (d1 == null) {
				return d2 == null ? 0 : 1;
			}
			if (d2 == null) {
				return -1;
			}
			return d1.compareTo(d2);
		});
	} // filterStudentLogCandidates
	
	
	/**
	 * Remembers the log for default values and sequence guessing, and shows it in the disabled
	 * selector.
	 */
	void setFlightLog(FlightLog aLog) {
		this.log = aLog;
		logSelector.setSelection(aLog);
	} // setFlightLog
	
	
	/**
	 * Access method to get the selected flight log.
	 * @return the selected log or null.
	 */
	FlightLog getLog() {
		return logSelector.getSelection();
	} // getLog


	/**
	 * Shows an error and returns an empty array when nothing is selected, so callers simply loop
	 * over nothing.
	 */
	private Object[] getAndCheckSelection() {
		final ISelection sel = recordsViewer.getSelection();
		if (sel.isEmpty()) {
			MessageDialog.openError(getShell(),
					Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.FlightTimeLogger.NoRecordSelected"));
			return new Object[0];
		}
		return ((IStructuredSelection)sel).toArray();
	} // getAndCheckSelection
	
	
	/**
	 * Action to fill in values where possible with the standard aircraft, home airfield, etc.
	 * Only known or correctly guessed values are entered.
	 * Any pre-existing values are kept and not overwritten.
	 */
	protected void fillStandardValues() {
		// With no selection the loop below does nothing, but the owner lookups still run and need
		// log to be set.
		final Object[] selection = getAndCheckSelection();
		final Person pilot = log.getOwner();
		final Airfield home = pilot.getHomeBase();
		final Aircraft ac = pilot.getDefaultAircraft();
		final boolean local = pilot.isDefaultLocalFlight();
		for (Object o : selection) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) o;
			// Only records without a resolved complete callsign get the default registration;
			// values already present are not overwritten.
			if ((ac != null) && (r.getCompleteCallsign() == null)) {
				r.setCompleteCallsign(ac.getRegistration());
			}
			if (home != null) {
				if (r.getDepartureAirfield() == null) {
					r.setDepartureAirfieldName(home.getIcaoOrName());
				} // if fill departure airfield
				// The destination defaults to the home base only when the pilot's flights default
				// to local; otherwise it stays open for the sequence guess.
				if (local && (r.getDestinationAirfield() == null)) {
					r.setDestinationAirfieldName(home.getIcaoOrName());
				}
			} // if home airfield known
		} // for selected records
		updateState();
	} // fillStandardValues
	
	
	/**
	 * Tries to guess missing airfields from the data in following and preceding records.
	 */
	protected void guessAirfieldsFromSequence() {
		final Object[] selection = getAndCheckSelection();
		if (selection == null) {
			return;
		}
		// Upper bound for the successor lookups; a record at maxIndex has no next record.
		final int maxIndex = records.size()-1;
		// Preference that switches on touch-and-go completion from the following record.
		final boolean guessTag = Preferences.getDefault().getBooleanPreference("FlightTimeLogger.guessTagDep");
		final IFlightLogManager fm = dataManager.getFlightLogManager();
		for (Object o : selection) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) o;
			// The position in the list decides the neighbours. Selected records are handled in
			// selection order and updated in place, so a record filled earlier can feed a later
			// neighbour.
			final int i = records.indexOf(r);
			if (r.getDepartureAirfield() == null) {
				// The first record has no predecessor, so its departure comes from the destination
				// of the latest logged flight.
				if (i == 0) {
					final FlightLogEntry lastFlight = lookupLastFlightFromLog(fm);
					if (lastFlight == null) {
						// continue also skips the destination and touch-and-go steps for this
						// record.
						continue;
					}
					r.setDepartureAirfieldName(lastFlight.getDestinationIcaoOrName());
				}
				else {
					inferDepartureAirfieldFromPreviousRecord(r, i);
				}
			} // try inferring departure airfield
			
			inferDestinationFromNextRecord(maxIndex, r, i);
			
			guessTouchAndGoDeparture(maxIndex, guessTag, r, i);
		} // for selected records
		updateState();
	} // guessAirfieldsFromSequence


	/**
	 * Uses the last entry of the current log, or else of the log before it. Only one step back is
	 * tried, so two empty logs in a row give null.
	 */
	private FlightLogEntry lookupLastFlightFromLog(IFlightLogManager fm) {
		FlightLog l = log;
		FlightLogEntry lastFlight = l.getLastEntry();
		if (lastFlight == null) {
			l = fm.getPreviousFlightLog(l);
			if (l == null) {
				return null;
			}
			lastFlight = l.getLastEntry();
		} // if no flight in given log
		return lastFlight;
	} // lookupLastFlightFromLog


	/**
	 * Takes the next record's resolved departure airfield as destination when this one is still
	 * open. For example, record 2 with an unknown destination and record 3 departing from a
	 * resolved airfield gets that airfield's name. Only a resolved airfield is copied, not a raw
	 * name.
	 */
	private void inferDestinationFromNextRecord(final int maxIndex, final FlightTimeLoggerRecord r, final int i) {
		if ((r.getDestinationAirfield() == null) && (i+1 <= maxIndex)) {
			final FlightTimeLoggerRecord next = records.get(i+1);
			final Airfield af = next.getDepartureAirfield();
			if (af != null) {
				r.setDestinationAirfieldName(af.getIcaoOrName());
			}
		} // if fill destination airfield
	} // inferDestinationFromNextRecord


	/**
	 * Counterpart for departures; the caller calls it only for i greater than 0, so
	 * records.get(i-1) stays in range.
	 */
	private void inferDepartureAirfieldFromPreviousRecord(final FlightTimeLoggerRecord r, final int i) {
		final FlightTimeLoggerRecord prev = records.get(i-1);
		final Airfield af = prev.getDestinationAirfield();
		if (af != null) {
			r.setDepartureAirfieldName(af.getIcaoOrName());
		}
	} // inferDepartureAirfieldFromPreviousRecord


	/**
	 * When the preference is on, lets the record compare itself with its successor through
	 * setTouchAndGoDepartureWith; the last record is skipped.
	 */
	private void guessTouchAndGoDeparture(final int maxIndex, final boolean guessTag, final FlightTimeLoggerRecord r, final int i) {
		if (guessTag && (i+1 <= maxIndex)) {
			final FlightTimeLoggerRecord next = records.get(i+1);
			r.setTouchAndGoDepartureWith(next);
		} // if tag auto completion enabled
	} // guessTouchAndGoDeparture


	/**
	 * Lays out the page as one column: the log selector above a record group that fills the rest.
	 * initFields must run before the layout data calls, because it creates every widget used here.
	 */
	protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);
		
		initFields();
		logSelector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		recordGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Two-column grid inside the group: the table spans both columns and five rows, and the
		// six buttons fill the cells below it in pairs.
		layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 2;
		recordGroup.setLayout(layout);
		
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 5));
		guessAirfieldSequenceButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fillStandardsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		noLessonsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		recomputeLessonSeqButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		selectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Status images are loaded after the widgets; the status labels use them only once records
		// are shown.
		red = getImage("red16.gif");
		yellow = getImage("yellow16.gif");
		green = getImage("green16.gif");
	} // initGUI


	@Override
	protected void initFields() {
		// Base fields come first, then the selector, the group and the viewer whose table the rest
		// of the class uses.
		super.initFields();
		logSelector = new FlightLogSelectionComposite(dataManager, this, SWT.NONE, 
				Nls.instance.getString("Properties.FlightTimeLoggerRecord.log"), true);
		logSelector.setEnabled(false);

		recordGroup = new Group(this, SWT.NONE);
		recordGroup.setText(Nls.instance.getString("Properties.FlightTimeLoggerRecord.records"));
		
		recordsViewer = new TableViewer(recordGroup, 
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION |
				SWT.BORDER);
		// table is the base class field that the constructor, the getters and the context menu
		// read, so it must be assigned from the viewer here.
		table = recordsViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayout(new TableLayout());
		
		// Every student log is offered in the log column. A null with an empty name is put first
		// in both lists so the user can pick no log, and the two lists stay index-aligned.
		final List<StudentLog> allStudentLogs = StudentLog.sort(dataManager.getStudentLogManager().getStudentLogs());
		final List<String> allStudentLogNames = StudentLogAdapter.createNames(allStudentLogs);
		allStudentLogs.add(0, null);
		allStudentLogNames.add(0, "");

		// One spec per entry of columns, in the same order; alignment, width, label provider and
		// editing support belong together for each column.
		TableColumnSpec[] tcSpecs = { 
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[0]), SWT.LEFT, true, 60, 
						new RecordsLabelProviderStatus(), new NoEditingSupport(recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[1]), SWT.LEFT, true, 110, 
						new RecordsLabelProviderCallsign(), new CallsignEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[2]), SWT.LEFT, true, 100,
						new RecordsLabelProviderDeptAirfield(), new AirfieldEditingSupport(this, recordsViewer, true)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[3]), SWT.LEFT, true, 100,
						new RecordsLabelProviderDestAirfield(), new AirfieldEditingSupport(this, recordsViewer, false)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[4]), SWT.LEFT, true, 250, 
						new RecordsLabelProviderBlockOffTime(), new OffBlockEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[5]), SWT.LEFT, true, 100,
						new RecordsLabelProviderTakeOffTime(), new TakeOffEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[6]), SWT.LEFT, true, 100,
						new RecordsLabelProviderLandingTime(), new LandingEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[7]), SWT.RIGHT, true, 20,
						new RecordsLabelProviderLandings(), new LandingsEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[8]), SWT.LEFT, true, 100,
						new RecordsLabelProviderBlockOnTime(), new OnBlockEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[9]), SWT.LEFT, true, 50, 
						new RecordsLabelProviderDuty(), new DutyEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[10]), SWT.LEFT, true, 50, 
						new RecordsLabelProviderFlightRules(), new FlightRulesEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[11]), SWT.LEFT, true, 100, 
						new RecordsLabelProviderStudent(), new StudentEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[12]), SWT.LEFT, true, 50, 
						new RecordsLabelProviderStudentDuty(), new StudentDutyEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[13]), SWT.LEFT, true, 200, 
						new RecordsLabelProviderRemark(), new RemarkEditingSupport(this, recordsViewer)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[14]), SWT.LEFT, true, 100, 
						new RecordsLabelProviderCreateLessonIndicator(), 
						new CreateLessonIndicatorEditingSupport(this, recordsViewer, createLessonItems)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[15]), SWT.LEFT, true, 100, 
						new RecordsLabelProviderStudentLog(), 
						new StudentLogEditingSupport(this, recordsViewer, allStudentLogNames, allStudentLogs)),
				new TableColumnSpec(recordsViewer, 
						Nls.instance.getString(columns[16]), SWT.LEFT, true, 200, 
						new RecordsLabelProviderTraining(), 	new TrainingEditingSupport(this, recordsViewer))
		}; // column spec
		
		// Create the columns without header images
		for (int i=0; i < tcSpecs.length; i++) {
			// Each spec builds its viewer column, and any header image is cleared so headers show
			// text only.
			TableViewerColumn tc = tcSpecs[i].createViewerColumn();
			tc.getColumn().setImage(null);
		} // for all columns
		
		// The content provider reads the records field directly and ignores the input object.
		recordsViewer.setContentProvider(new RecordsContentProvider());
		recordsViewer.setColumnProperties(columns);
		// Enable keyboard traversal of the records table.
        TableViewerNavigationHelper.configureNavigation(recordsViewer);
        
        // The select and create buttons act on the row at the table's selection index, so they are
        // enabled only while that index is 0 or more.
        recordsViewer.addSelectionChangedListener(event -> {
        	final int i = table.getSelectionIndex();
			boolean enable = (i >= 0);
			selectButton.setEnabled(enable);
			createButton.setEnabled(enable);
			}		
		); // selectionChangedListener
        
        // Right-clicks on the table are handled, but the listener opens its menu only over the
        // headers of columns 9 to 13.
        recordsViewer.getTable().addListener(SWT.MenuDetect, new TableContextMenuListener(this));
        
        guessAirfieldSequenceButton = new Button(recordGroup, SWT.PUSH);
        guessAirfieldSequenceButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.afSeq"));
        // Button images are kept in fields so that dispose can free them.
        airfieldIm = getImage("Bitburg-Tower16.gif");
        guessAirfieldSequenceButton.setImage(airfieldIm);
        guessAirfieldSequenceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				guessAirfieldsFromSequence();
			}
        } ); // addSelectionListener
        
        fillStandardsButton = new Button(recordGroup, SWT.PUSH);
        fillStandardsButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.defaults"));
        easaIm = getImage("easa16.gif");
        fillStandardsButton.setImage(easaIm);
        fillStandardsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillStandardValues();
			}
        } ); // addSelectionListener
        
        recomputeLessonSeqButton = new Button(recordGroup, SWT.PUSH);
        recomputeLessonSeqButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.recomputeLessonSeq"));
        learnToFlyIm = getImage("LearnToFly16.gif");
        recomputeLessonSeqButton.setImage(learnToFlyIm);
        recomputeLessonSeqButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Students are copied along CONTINUE runs first, so that updateState then
				// re-guesses the logs for the new students.
				computeStudentDataFromLessonSequence();
				updateState();
			}
        } ); // addSelectionListener
        
        noLessonsButton = new Button(recordGroup, SWT.PUSH);
        noLessonsButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.noLessons"));
        noLessonsIm = getImage("delLearnToFly16.gif");
        noLessonsButton.setImage(noLessonsIm);
        noLessonsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets every record, not just the selected ones, to NONE; updateState then clears
				// their student logs through guessStudentLog.
				for (FlightTimeLoggerRecord r : records) {
					r.setCreateLessonIndicator(CreateLessonIndicator.NONE);
				} // for all records
				updateState();
			}
        } ); // addSelectionListener
        
        selectButton = new Button(recordGroup, SWT.PUSH);
        selectButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.selectData"));
        // Starts disabled until the selection listener above sees a selected row.
        selectButton.setEnabled(false);
        selectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectData();
			}
        } ); // addSelectionListener
        
        createButton = new Button(recordGroup, SWT.PUSH);
        createButton.setText(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.createOrEdit"));
        // Starts disabled for the same reason as the select button.
        createButton.setEnabled(false);
        createButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createOrEditData();
			}
        } ); // addSelectionListener
	} // initFields


	/**
	 * Loads an icon from the icons folder of the bundle containing SunTimesView. Each call creates
	 * a new Image that the caller owns, and every image made here is disposed in dispose.
	 */
	private Image getImage(String path) {
		final Bundle bundle = FrameworkUtil.getBundle(SunTimesView.class);
		final URL url = FileLocator.find(bundle, new Path("icons/" + path), null);
		final ImageDescriptor image = ImageDescriptor.createFromURL(url);
		return image.createImage();
	} // getImage


	@Override
	public void dispose() {
		// Drops the listener first, then frees each image and nulls its field, so a second dispose
		// call does not free it again.
		selectionListener = null;
		
		if (airfieldIm != null) {
			airfieldIm.dispose();
			airfieldIm = null;
		}
		if (noLessonsIm != null) {
			noLessonsIm.dispose();
			noLessonsIm = null;
		}
		if (learnToFlyIm != null) {
			learnToFlyIm.dispose();
			learnToFlyIm = null;
		}
		

		if (red != null) {
			red.dispose();
			red = null;
		}
		if (yellow != null) {
			yellow.dispose();
			yellow = null;
		}
		if (green != null) {
			green.dispose();
			green = null;
		}
		if (easaIm != null) {
			easaIm.dispose();
			easaIm = null;
		}
		
		super.dispose();
	} // dispose


	/**
	 * Provides a flag whether this importer can import all records imported.
	 * @return true when no record is incomplete.
	 */
	public final boolean canImportAllRecords() {
		return canImportAllRecords;
	} // canImportAllRecords


	/**
	 * Provides a flag whether there is a record with a non-unique match.
	 * @return true when a non-unique match was found.
	 */
	public final boolean hasNonUniqueMatches() {
		return nonUniqueMatches;
	} // hasNonUniqueMatches
	
	
	/**
	 * Checks that the status information for the student is consistent in the sequence records.
	 * That is, start/single lesson and solo/dual protocols or continuing lesson and those before
	 * must have the same student.
	 * @return true when the records information is consistent.
	 */
	boolean isCreateLessonIndicatorSequenceConsistent() {
		// Without records there is nothing to contradict, so the sequence counts as consistent.
		if (records == null) {
			return true;
		}
		// The first record is checked against NONE and no previous student, so a leading CONTINUE
		// fails in checkForStudent.
		CreateLessonIndicator prevCli = CreateLessonIndicator.NONE;
		Person prevStudent = null;
		for (FlightTimeLoggerRecord r : records) {
			final CreateLessonIndicator cli = r.getCreateLessonIndicator();
			// canFollow decides which indicators may come after the previous one.
			if ( ! cli.canFollow(prevCli)) {
				return false;
			} // if invalid status line
			if ( ! checkForStudent(r, prevCli, cli, prevStudent)) {
				return false;
			} // if invalid student selection
			prevCli = cli;
			prevStudent = r.getStudent();
		} // for all records
		return true;
	} // isCreateLessonIndicatorSequenceConsistent


	/**
	 * A creative record needs a student. A CONTINUE record needs a student equal to the previous
	 * record's: NEW with X followed by CONTINUE with Y fails, while CONTINUE with X passes. Any
	 * other record passes.
	 */
	private boolean checkForStudent(FlightTimeLoggerRecord r, CreateLessonIndicator prevCli,
			CreateLessonIndicator cli, Person prevStudent) {
		if (cli.isCreative() && (r.getStudent() == null)) {
			return false;
		}
		
		if (cli == CreateLessonIndicator.CONTINUE) {
			final Person student = r.getStudent();
			if ((prevCli == null) || (student == null) || (prevStudent == null)) {
				return false;
			} // if prev null or student null
			if ( ! student.equals(prevStudent)) {
				return false;
			} // if student does not match prev
		} // if continuing lesson
		return true;
	} // checkForStudent
	
	
	/**
	 * Retrieves the first student for which no student log / curriculum is given.
	 * @return the found student or null.
	 */
	Person isStudentLogMissing() {
		if (records == null) {
			return null;
		}
		// Scans in record order and returns the student of the first creative record that has no
		// log, so only one missing log is reported per call.
		for (FlightTimeLoggerRecord r : records) {
			final CreateLessonIndicator cli = r.getCreateLessonIndicator();
			if (cli.isCreative()) {
				final Person student = r.getStudent();
				if ( (student != null) && (r.getStudentLog() == null) ) {
					return student;
				} // if student found and no curriculum
			} // if record wants to create a lesson
		} // for all records
		return null;
	} // isStudentLogMissing
	
	
	private Person getSelectedStudent() {
		// These four getters use the table's selection index as a list index, relying on the table
		// rows matching the order of records. With no row selected the index is -1, and the
		// buttons that reach these getters are disabled in that case.
		final int i = table.getSelectionIndex();
		final FlightTimeLoggerRecord r = records.get(i);
		return r.getStudent();
	} // getSelectedStudent


	private Aircraft getSelectedAircraft() {
		final int i = table.getSelectionIndex();
		final FlightTimeLoggerRecord r = records.get(i);
		final String callsign = r.getCallsignString();
		if (callsign == null) {
			return null;
		}
		// Looked up by the raw callsign string, not by the complete callsign.
		return dataManager.getAircraftManager().queryAircraftRegistration(callsign);
	} // getSelectedAircraft
	
	
	private Airfield getSelectedAirfield(boolean departure) {
		final int i = table.getSelectionIndex();
		final FlightTimeLoggerRecord r = records.get(i);
		return departure ? r.getDepartureAirfield() : r.getDestinationAirfield();
	} // getSelectedAirfield


	private FlightTimeLoggerRecord getSelectedRecord() {
		final int i = table.getSelectionIndex();
		return records.get(i);
	} // getSelectedRecord


	/**
	 * Replaces the typed student name and clears the matched person and log, so
	 * guessMissingAttributes matches the new name from scratch; the next updateState re-guesses
	 * the log.
	 */
	void updateStudent(FlightTimeLoggerRecord r, String s) {
		r.setStudentName(s);
		r.setStudent(null);
		r.setStudentLog(null);
		r.guessMissingAttributes();
	} // updateStudent


	/**
	 * Clears the complete callsign so the guess resolves the aircraft again from the new callsign.
	 */
	void updateAircraft(FlightTimeLoggerRecord r, String s) {
		r.setCallsign(s);
		r.setCompleteCallsign(null);
		r.guessMissingAttributes();
	} // updateAircraft


	/**
	 * Clears only the resolved airfield of the chosen side before re-guessing; the other side
	 * keeps its match.
	 */
	void updateAirfield(FlightTimeLoggerRecord r, String s, boolean departure) {
		if (departure) {
			r.setDepartureAirfieldName(s);
			r.setDepartureAirfield(null);
		}
		else {
			r.setDestinationAirfieldName(s);
			r.setDestinationAirfield(null);
		}
		r.guessMissingAttributes();
	} // updateAirfield

	
	/**
	 * After the user picks a data type, opens the matching create or edit wizard for the selected
	 * record. All records are then guessed again, because a newly created person, aircraft or
	 * airfield may now match other records too; lesson indicators and updateState follow.
	 */
	private void createOrEditData() {
		final ListDialog diag = new ListDialog(getShell());
		diag.setContentProvider(new CollectionContentsProvider());
		diag.setLabelProvider(new LabelProvider());
		diag.setInput(SelectDataDecoder.selections);
		diag.setMessage(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.createOrEditDataMsg"));
		diag.setTitle(Nls.instance.getString("Title.Select.dataType"));
		diag.open();
		// getResult is null when the dialog is cancelled, and then nothing changes.
		final Object[] selection = diag.getResult();
		if (selection == null || selection.length == 0) {
			return;
		}
		// The dialog returns the displayed string, and decode maps it back through its resource
		// key.
		final String sel = (String) selection[0];
		
		final FlightTimeLoggerRecord r= getSelectedRecord();
		
		switch (SelectDataDecoder.decode(sel)) {
		case STUDENT:
			createOrEditStudent(r);
			break;
			
		case DEPT_AIRFIELD:
			createOrEditAirfield(r, true);
			break;
			
		case DEST_AIRFIELD:
			createOrEditAirfield(r, false);
			break;
			
		case AIRCRAFT:
			createOrEditAircraft(r);
			break;
			
		default:
			// Nothing to do
		} // switch
		
		for (final FlightTimeLoggerRecord rec : records) {
			rec.guessMissingAttributes();
		} // for all records
		guessCreateLessonIndicatorsAndStudentLogs();
		
		updateState();
	} // createOrEditData


	private void createOrEditStudent(FlightTimeLoggerRecord r) {
		// Only a unique match is offered for editing; an ambiguous match goes to the new-person
		// path with the typed name as a template.
		Person selected = r.isStundentMatchUnique() ? r.getStudent() : null;
		if (selected != null) {
			final String msg = Nls.instance.getFormattedTemplate(
					"dialog.person.ask.createOrEdit", selected.getFullName());
			if (MessageDialog.openQuestion(getShell(), 
					Nls.instance.getString("Title.Question"), msg, false)) {
				final WizardDialog d = new WizardDialog(getShell(),
						new EditPersonWizard(selected));
				d.open();
				// The record is reset to the full name after editing, so a renamed person is
				// matched again by its new name.
				updateStudent(r, selected.getFullName());
			} // if edit selected
			else {
				// Declining the edit creates a new person without a template; if the wizard
				// returns no person, the record stays unchanged.
				final NewPersonWizard npw = new NewPersonWizard();
				final WizardDialog d = new WizardDialog(getShell(), npw);
				d.open();
				selected = npw.getCreatedPerson();
				if (selected != null) {
					updateStudent(r, selected.getFullName());
				} // if student created
			} // if create new selected
		} // if not ambiguous match
		else {
			final String name = r.getStudentString();
			// The template pre-fills the wizard from the student string read from the import.
			final Person template = Person.createPersonTemplate(name);
			final NewPersonWizard npw = new NewPersonWizard(template);
			final WizardDialog d = new WizardDialog(getShell(), npw);
			d.open();
			selected = npw.getCreatedPerson();
			if (selected != null) {
				updateStudent(r, selected.getFullName());
			} // if student created
		} // if create student from scratch
	} // createOrEditStudent


	private void createOrEditAircraft(FlightTimeLoggerRecord r) {
		// Uses the aircraft found by registration; a null result means the callsign is unknown and
		// leads to creation.
		Aircraft selected = getSelectedAircraft();
		if (selected != null) {
			final String msg = Nls.instance.getFormattedTemplate(
					"dialog.aircraft.ask.createOrEdit", selected.getRegistration());
			if (MessageDialog.openQuestion(getShell(), 
					Nls.instance.getString("Title.Question"), msg, false)) {
				final WizardDialog d = new WizardDialog(getShell(),
						new EditAircraftWizard(selected));
				d.open();
				updateAircraft(r, selected.getRegistration());
			} // if edit selected
			else {
				final NewAircraftWizard naw = new NewAircraftWizard();
				final WizardDialog d = new WizardDialog(getShell(), naw);
				d.open();
				selected = naw.getCreatedAircraft();
				if (selected != null) {
					updateAircraft(r, selected.getRegistration());
				} // if aircraft created
			} // if create new selected
		} // if not ambiguous match
		else {
			final Aircraft template = new Aircraft();
			// The template carries the imported callsign as its registration.
			template.setRegistration(r.getCallsignString());
			final NewAircraftWizard naw = new NewAircraftWizard(template);
			final WizardDialog d = new WizardDialog(getShell(), naw);
			d.open();
			selected = naw.getCreatedAircraft();
			if (selected != null) {
				updateAircraft(r, selected.getRegistration());
			} // if aircraft created
		} // if create aircraft from scratch
	} // createOrEditAircraft


	private void createOrEditAirfield(FlightTimeLoggerRecord r, boolean departure) {
		// Uses the resolved airfield of the chosen side; null leads to creation.
		Airfield selected = getSelectedAirfield(departure);
		if (selected != null) {
			final String msg = Nls.instance.getFormattedTemplate(
					"dialog.airfield.ask.createOrEdit", selected.getIcaoAndName());
			if (MessageDialog.openQuestion(getShell(), 
					Nls.instance.getString("Title.Question"), msg, false)) {
				final WizardDialog d = new WizardDialog(getShell(),
						new AirfieldWizard(selected));
				d.open();
				// After editing, the record is matched again by the airfield's ICAO code or name.
				updateAirfield(r, selected.getIcaoOrName(), departure);
			} // if edit selected
			else {
				final AirfieldWizard naw = new AirfieldWizard();
				final WizardDialog d = new WizardDialog(getShell(), naw);
				d.open();
				selected = naw.getCreatedAirfield();
				if (selected != null) {
					updateAirfield(r, selected.getIcaoOrName(), departure);
				} // if airfield created
			} // if create new selected
		} // if not ambiguous match
		else {
			final Airfield template = new Airfield();
			final String reg = departure ? r.getDepartureAirfieldName() : r.getDestinationAirfieldName();
			// Names of up to four characters are taken as ICAO codes and longer ones as names; for
			// example, "ABCD" fills the ICAO field and "Home Field" fills the name.
			if (reg.length() <= 4) {
				template.setIcao(reg);
			}
			else {
				template.setName(reg);
			}
			final AirfieldWizard naw = new AirfieldWizard();
			// The template is passed through setInitialFields here rather than through the
			// constructor.
			naw.setInitialFields(template);
			final WizardDialog d = new WizardDialog(getShell(), naw);
			d.open();
			selected = naw.getCreatedAirfield();
			if (selected != null) {
				updateAirfield(r, selected.getIcaoOrName(), departure);
			} // if airfield created
		} // if create airfield from scratch
	} // createOrEditAirfield


	/**
	 * A selection dialog to choose which data of the selected record to change.
	 */
	private void selectData() {
		// Offers the same list as createOrEditData, but for choosing an existing entry; each
		// selection dialog preselects the record's current match.
		final ListDialog diag = new ListDialog(getShell());
		diag.setContentProvider(new CollectionContentsProvider());
		diag.setLabelProvider(new LabelProvider());
		diag.setInput(SelectDataDecoder.selections);
		diag.setMessage(Nls.instance.getString("Wizard.page.ImportFlightTimeLoggerData3.selectDataMsg"));
		diag.setTitle(Nls.instance.getString("Title.Select.dataType"));
		diag.open();
		final Object[] selection = diag.getResult();
		if (selection == null || selection.length == 0) {
			return;
		}
		final String sel = (String) selection[0];
		switch (SelectDataDecoder.decode(sel)) {
		case STUDENT:
			selectStudent();
			break;
			
		case DEPT_AIRFIELD:
			selectAirfield(true);
			break;
			
		case DEST_AIRFIELD:
			selectAirfield(false);
			break;
			
		case AIRCRAFT:
			selectAircraft();
			break;
			
		default:
			// Nothing to do
		} // switch
	} // selectData


	private void selectStudent() {
		// Preselects the current student if there is one; a cancelled dialog returns null and
		// leaves the record as it is.
		Person selected = getSelectedStudent();
		final PersonSelectionDialog d = new PersonSelectionDialog(getShell(), dataManager);
		d.setMessage(Nls.instance.getString(WIZARD_PAGE_IMPORT_FLIGHT_TIME_LOGGER_DATA3_SELECT_STUDENT));
		if (selected != null) {
			d.setInitialElementSelections(Collections.singletonList(selected));
		}
		d.open();
		selected = (Person) d.getFirstSelection();
		if (selected != null) {
			final FlightTimeLoggerRecord r = getSelectedRecord();
			// The chosen person goes in by full name through updateStudent, so the record is
			// matched again by name rather than given the object.
			updateStudent(r, selected.getFullName());
			updateState();
		}
	} // selectStudent


	private void selectAircraft() {
		Aircraft selected = getSelectedAircraft();
		final AircraftSelectionDialog d = new AircraftSelectionDialog(getShell(), dataManager);
		d.setMessage(Nls.instance.getString(WIZARD_PAGE_IMPORT_FLIGHT_TIME_LOGGER_DATA3_SELECT_SELECT_AIRCRAFT));
		if (selected != null) {
			d.setInitialElementSelections(Collections.singletonList(selected));
		}
		d.open();
		selected = (Aircraft) d.getFirstSelection();
		if (selected != null) {
			final FlightTimeLoggerRecord r = getSelectedRecord();
			// The chosen aircraft goes in by registration, and updateState then re-checks all
			// records.
			updateAircraft(r, selected.getRegistration());
			updateState();
		}
	} // selectAircraft


	private void selectAirfield(boolean departure) {
		Airfield selected = getSelectedAirfield(departure);
		final AirfieldSelectionDialog d = new AirfieldSelectionDialog(getShell(), dataManager);
		d.setMessage(Nls.instance.getString(departure ?
				"Wizard.page.ImportFlightTimeLoggerData3.selectSelectAirfield.departure" :
				"Wizard.page.ImportFlightTimeLoggerData3.selectSelectAirfield.destination"));
		if (selected != null) {
			d.setInitialElementSelections(Collections.singletonList(selected));
		}
		d.open();
		selected = (Airfield) d.getFirstSelection();
		if (selected != null) {
			final FlightTimeLoggerRecord r = getSelectedRecord();
			// The chosen airfield goes in by ICAO code or name for the side given by departure.
			updateAirfield(r, selected.getIcaoOrName(), departure);
			updateState();
		}
	} // selectAirfield


	@Override
	protected String getDialogSettingsSection() {
		// The settings section is named after the wizard class, so column widths are stored among
		// that wizard's settings.
		return FlightTimeLoggerDataImportWizard.class.getSimpleName();
	}


	String offblockDateTime2string(FlightTimeLoggerRecord r) {
		// Off-block cell text: the date in the short GMT format, a space, then the time as HH:mm.
		final StringBuilder b = new StringBuilder();
		b.append(dateFormater.format(r.getDateOfFlight()));
		b.append(' ');
		b.append(r.getBlockOffTime().format(HH_MM));
		return b.toString();
	} // offblockDateTime2string


	private class RecordsContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// A null list gives an empty table before setRecords runs.
			if (records == null) {
				return new Object[0];
			}
			return records.toArray();
		}

		@Override
		public void dispose() {
			// Nothing to do 
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Nothing to do 
		}
	} // RecordsContentProvider


	private class RecordsLabelProviderBlockOffTime extends ColumnLabelProvider {

		public RecordsLabelProviderBlockOffTime() {
			// Nothing to do  
		} // RecordsLabelProviderBlockOffTime


		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// Shows date and time together, because only this column carries the flight date.
			return offblockDateTime2string(r);
		} // getText

	} // RecordsLabelProviderBlockOffTime
	

	private class RecordsLabelProviderBlockOnTime extends ColumnLabelProvider {

		public RecordsLabelProviderBlockOnTime() {
			// Nothing to do  
		} // RecordsLabelProviderBlockOnTime


		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			return r.getBlockOnTime().format(HH_MM);
		} // getText

	} // RecordsLabelProviderBlockOnTime
	

	private class RecordsLabelProviderCallsign extends ColumnLabelProvider {
		public RecordsLabelProviderCallsign() {
			// Nothing to do  
		} // RecordsLabelProviderCallsign

		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// A callsign without a resolved complete form is shown as the raw string with "?"
			// appended to mark it as unresolved, so "ABC" becomes "ABC?".
			String s = r.getCompleteCallsign();
			if (s == null) {
				s = r.getCallsignString()+"?";
			}
			return s;
		} // getText

	} // RecordsLabelProviderCallsign


	private class RecordsLabelProviderCreateLessonIndicator extends ColumnLabelProvider {
		public RecordsLabelProviderCreateLessonIndicator() {
			// Nothing to do  
		} // RecordsLabelProviderCreateLessonIndicator

		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// The ordinal indexes createLessonItems, which is why that array must follow the
			// enum's order.
			final int idx = r.getCreateLessonIndicator().ordinal();
			return createLessonItems[idx];
		} // getText

	} // RecordsLabelProviderCreateLessonIndicator


	private class RecordsLabelProviderDeptAirfield extends ColumnLabelProvider {
		public RecordsLabelProviderDeptAirfield() {
			// Nothing to do  
		} // RecordsLabelProviderDeptAirfield

		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			String s = null;
			// A resolved airfield shows its ICAO code or name, an unresolved non-empty name gets
			// "?" appended, and an empty name gives null, which leaves the cell blank.
			Airfield af = r.getDepartureAirfield();
			if (af != null) {
				s = af.getIcaoOrName();
			}
			else if (r.getDepartureAirfieldName().length() > 0) {
				s = r.getDepartureAirfieldName()+"?";
			}
			return s;
		} // getText

	} // RecordsLabelProviderDeptAirfield


	private class RecordsLabelProviderDestAirfield extends ColumnLabelProvider {
		public RecordsLabelProviderDestAirfield() {
			// Nothing to do  
		} // RecordsLabelProviderDestAirfield

		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			String s = null;
			// Same rules as the departure column, applied to the destination.
			Airfield af = r.getDestinationAirfield();
			if (af != null) {
				s = af.getIcaoOrName();
			} 
			else if (r.getDestinationAirfieldName().length() > 0) {
				s = r.getDestinationAirfieldName()+"?";
			}
			return s;
		} // getText

	} // RecordsLabelProviderDestAirfield


	private class RecordsLabelProviderDuty extends ColumnLabelProvider {

		public RecordsLabelProviderDuty() {
			// Nothing to do  
		} // RecordsLabelProviderDuty

		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// "-" marks a record without a duty.
			return r.getDuty() != null ? r.getDuty().getName() : "-";
		} // getText

	} // RecordsLabelProviderDuty


	private class RecordsLabelProviderFlightRules extends ColumnLabelProvider {

		public RecordsLabelProviderFlightRules() {
			// Nothing to do  
		} // RecordsLabelProviderFlightRules

		@Override
		public String getText(Object element) {
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// "-" marks a record without flight rules.
			return r.getFlightRules() != null ? r.getFlightRules().getName() : "-";
		} // getText

	} // RecordsLabelProviderFlightRules


	private class RecordsLabelProviderLandingTime extends ColumnLabelProvider {

		public RecordsLabelProviderLandingTime() {
			// Nothing to do  
		} // RecordsLabelProviderLandingTime

		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			return r.getLandingTime().format(HH_MM);
		} // getText

	} // RecordsLabelProviderLandingTime


	private class RecordsLabelProviderLandings extends ColumnLabelProvider {

		public RecordsLabelProviderLandings() {
			// Nothing to do  
		} // RecordsLabelProviderLandings

		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			return Integer.toString(r.getLandings());
		} // getText

	} // RecordsLabelProviderLandings


	private class RecordsLabelProviderRemark extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			return r.getRemark();
		} // getText

	} // RecordsLabelProviderRemark


	private class RecordsLabelProviderStatus extends ColumnLabelProvider {

		public RecordsLabelProviderStatus() {
			// Nothing to do  
		} // RecordsLabelProviderStatus

		@Override
		public Image getImage(Object element) {
			// The status cell shows only an icon: 0 green, 1 yellow, 2 red; any other value trips
			// the assertion and shows no icon.
			FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			final int status = r.getStatus();
			
			// status 0: complete, 1: non-unique match, 2: incomplete
			Image im = null;
			switch (status) {
			case 0: im = green;
				break;
				
			case 1: im = yellow;
				break;
				
			case 2: im = red;
			break;
			
			default:
				assert false;
				break;
			} // switch
			
			return im;
		} // getImage
		
		@Override
		public String getText(Object element) {
			// Empty text, so only the status icon appears.
			return "";
		} // getText

	} // RecordsLabelProviderStatus


	private class RecordsLabelProviderStudent extends ColumnLabelProvider {

		public RecordsLabelProviderStudent() {
			// Nothing to do  
		} // RecordsLabelProviderStudent

		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// A resolved student is shown by full name, otherwise the raw imported string.
			return r.getStudent() != null ? r.getStudent().getFullName() : r.getStudentString(); 
		} // getText

	} // RecordsLabelProviderStudent


	private class RecordsLabelProviderStudentDuty extends ColumnLabelProvider {
		public RecordsLabelProviderStudentDuty() {
			// Nothing to do  
		} // RecordsLabelProviderStudentDuty

		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// "-" marks a record without a student duty.
			return r.getStudentDuty() != null ? r.getStudentDuty().getName() : "-"; 
		} // getText

	} // RecordsLabelProviderStudentDuty


	private class RecordsLabelProviderStudentLog extends ColumnLabelProvider {
		public RecordsLabelProviderStudentLog() {
			// Nothing to do  
		} // RecordsLabelProviderStudentLog

		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			final StudentLog aStudentLog = r.getStudentLog();
			// "-" marks a record without a student log.
			return (aStudentLog == null ? "-" : aStudentLog.toString()); 
		} // getText

	} // RecordsLabelProviderStudentLog


	private class RecordsLabelProviderTakeOffTime extends ColumnLabelProvider {

		public RecordsLabelProviderTakeOffTime() {
			// Nothing to do  
		} // RecordsLabelProviderTakeOffTime

		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			return r.getTakeOffTime().format(HH_MM);
		} // getText

	} // RecordsLabelProviderTakeOffTime


	private class RecordsLabelProviderTraining extends ColumnLabelProvider {
		
		@Override
		public String getText(Object element) {
			final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
			// Looked up by record in additionalTrainingInfos; a record without an entry gets an
			// empty cell.
			final LessonUpdate lu = additionalTrainingInfos.get(r);
			if (lu == null) {
				return "";
			}
			return lu.convertSimplifiedtoStringOmitDate();
		} // getText
	} // RecordsLabelProviderTraining


	/**
	 * Header context menu that copies one column value of the selected row to neighbouring rows,
	 * upwards or downwards. handleEvent finds the column, and createPopupMenu offers the two
	 * directions. doFill computes the default run, confirmFillSequence lets the user adjust it,
	 * and fillSequence writes the value.
	 */
	private class TableContextMenuListener implements Listener {

		private final FlightTimeLoggerRecordsCompleterComposite component;

		private final Table table;
		private final Shell shell;
		
		private TableContextMenuListener(FlightTimeLoggerRecordsCompleterComposite component) {
			this.component = component;
			// Table and shell are taken from the component once, when the listener is created.
			this.table = this.component.table;
			this.shell = this.component.getShell();
		} // TableContextMenuListener


		/**
		 * Maps an x position to a column by measuring the cell bounds of a temporary row; that row
		 * is disposed on both return paths. Strict comparisons mean a point exactly on a column
		 * edge gives -1.
		 */
		private int columnAtPoint(final Table table, final Point pt)  {
			TableItem fakeRow = new TableItem(table, SWT.NONE);
			for (int i =0; i< table.getColumnCount(); i++) {
			    Rectangle rec = fakeRow.getBounds(i);
			    if (pt.x > rec.x && pt.x < rec.x + rec.width) {
			        // Found the column index!
			    	fakeRow.dispose();
			        return i;
			    } // if point found
			} // for columns
			fakeRow.dispose();
			return -1;
		} // columnAtPoint
		
		
		@Override
		public void handleEvent(Event e) {
			final Point ptAbsolute = new Point(e.x, e.y);
			// MenuDetect gives display coordinates; they are converted to table coordinates for
			// the column and header tests, while the menu is placed at the absolute point.
			final Point pt = table.toControl(ptAbsolute);
			final int colIndex = columnAtPoint(table, pt);
			// Only header clicks on the duty, flight rules, student, student duty and remark
			// columns open the menu.
			if (((9 <= colIndex) && (colIndex <= 13))
					&& ((pt.y < table.getHeaderHeight()))) {
				createPopupMenu(ptAbsolute, colIndex);
			}
		} // handleEvent


		private void createPopupMenu(final Point location, final int colIndex) {
			final Menu menu = new Menu(shell, SWT.POP_UP);
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			// The row is read when the menu opens, so both items act on the row selected at that
			// moment.
			final int rowSelection = table.getSelectionIndex();
			item.setText(Nls.instance.getString("Menu.popup.fill.fillup"));
			// Direction -1 fills upwards and 1 fills downwards.
			item.addListener(SWT.Selection, (evt) -> doFill(rowSelection, colIndex, -1));
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(Nls.instance.getString("Menu.popup.fill.filldown"));
			item.addListener(SWT.Selection, (evt) -> doFill(rowSelection, colIndex, 1));
			
			menu.setLocation(location);
			menu.setVisible(true);
		} // createPopupMenu


		private void doFill(final int rowSelection, final int colIndex, final int direction) {
			final int sequenceEnd = computeRecordsToFill(rowSelection, colIndex, direction);
			final List<FlightTimeLoggerRecord> selectedRecords = confirmFillSequence(rowSelection, colIndex, sequenceEnd, direction); 
			fillSequence(rowSelection, selectedRecords, colIndex)	;
		} // doFill


		/**
		 * Walks from the selected row in the given direction and returns the last row of the run
		 * that shares the callsign string and the day. Unless the student column is being filled,
		 * a record naming a different non-empty student also ends the run, while an empty student
		 * does not. For example, with five rows, selection 2 and direction down, row 3 matches and
		 * row 4 has another aircraft, so 3 is returned; with no match the selected row itself
		 * comes back.
		 */
		private int computeRecordsToFill(final int rowSelection, final int colIndex, final int direction) {
			final FlightTimeLoggerRecord selectedRecord = component.records.get(rowSelection);
			final int n = component.records.size();
			final String selectedCallsign = selectedRecord.getCallsignString();
			// midnightOf compares days only, so flights at different times on the same day match.
			final Date selectedDayOfFlight = Dates.DEFAULT.midnightOf(selectedRecord.getDateOfFlight());
			final String selectedAttendant = selectedRecord.getStudentString();
			final boolean fillingAttendant = colIndex == 11;
			int sequenceStart = rowSelection;
			int sequenceEnd = sequenceStart;
			boolean inSequence = true;
			int i = sequenceStart+direction;
			// The loop stops at the first mismatch or at either end of the list.
			while (inSequence && (i>=0) && (i<n)) {
				final FlightTimeLoggerRecord candidate = component.records.get(i);
				final String callSign = candidate.getCallsignString();
				// TODO: how to handle if selected callsign is "" (cannot be determined)?
				inSequence &= selectedCallsign.equals(callSign);
				final Date dof = Dates.DEFAULT.midnightOf(candidate.getDateOfFlight());
				inSequence &= selectedDayOfFlight.equals(dof);
				if ( ! fillingAttendant ) {
					final String attendent = candidate.getStudentString();
					if (StringUtils.isNotEmpty(attendent)) {
						inSequence &= selectedAttendant.equals(attendent);
					}
				} // if attendant is not changed
				if (inSequence) {
					sequenceEnd = i;
					i += direction;
				} // if still in sequence
			} // while
			return sequenceEnd;
		} // computeRecordsToFill


		private List<FlightTimeLoggerRecord> confirmFillSequence(
				final int rowSelection, final int colIndex,
				final int endRow,
				final int direction) {
			// Filling up from the first row or down from the last row has no target, so an error
			// is shown and an empty list makes the fill do nothing.
			final int n = component.records.size();
			if (((rowSelection == 0) && (direction < 0))
					|| ((rowSelection == (n-1)) && (direction > 0))) {
				MessageDialog.openError(shell, 
						Nls.instance.getString("Title.Error"),
						Nls.instance.getString("Error.FlightTimeLogger.FillNotPossible"));
				return Collections.emptyList();
			}
			
			final FlightTimeLoggerRecord selectedRecord = component.records.get(rowSelection);
			final String value = getFillValue(selectedRecord, colIndex);
			// Every row from the selection to the list end in that direction is offered, and the
			// computed run is preselected. For example, with five rows, selection 2, direction
			// down and endRow 3, maxSelectionSpan is 3 (rows 2 to 4) and sequenceSpan is 2 (rows 2
			// and 3).
			final int maxSelectionSpan = direction > 0 ? (n-rowSelection) : rowSelection+1;
			final int sequenceSpan = direction > 0 ?
					endRow - rowSelection + 1 : rowSelection - endRow + 1;
			final List<Object> fillCandidates = new ArrayList<Object>(maxSelectionSpan);
			final List<Object> sequence = new ArrayList<Object>(sequenceSpan);
			int i = rowSelection;
			int j = 0;
			// Steps outward from the selected row; only the first sequenceSpan rows go into the
			// preselection.
			do {
				final FlightTimeLoggerRecord r = component.records.get(i);
				fillCandidates.add(r);
				if (j < sequenceSpan) {
					sequence.add(r);
				}
				i += direction;
			} while (++j < maxSelectionSpan);
			// Upward candidates were collected bottom-up, so reversing shows them in table order.
			if (direction < 0) {
				Collections.reverse(fillCandidates);
			}
			String msg = Nls.instance.getFormattedTemplate(
					"Messages.FlightTimeLogger.SelectFillRows",
					table.getColumn(colIndex).getText(), value);
			// Warns that an empty value clears the field in the chosen rows.
			if (StringUtils.isEmpty(value)) {
				msg = msg + "\n\n" + 
						Nls.instance.getString("Messages.FlightTimeLogger.records.fill.valueEmpty");
			}
			// A run made of the selected row alone gets a note that no neighbour matched.
			if (rowSelection == endRow) {
				msg = msg + "\n\n" + 
						Nls.instance.getString("Error.FlightTimeLogger.FillSequenceEmpty");
			}
			ListSelectionDialog d = new ListSelectionDialog( shell,
					fillCandidates, 
					new CollectionContentsProvider(),
					LabelProvider.createTextProvider(new RecordTextFunction(selectedRecord)),
					msg);
			d.setInitialElementSelections(sequence);
			d.setTitle(Nls.instance.getString("Title.Select.FlightTimeLogger.SelectFillRows"));
			d.open();
			final Object[] result = d.getResult();
			final List<FlightTimeLoggerRecord> selectedRecords;
			// Cancel gives null, and then nothing is filled.
			if (result == null) {
				selectedRecords = Collections.emptyList();
			}
			else {
				selectedRecords = toCollection(result);
			}
			// The source row is removed from the result so it is not rewritten; toCollection
			// builds a mutable list, which this removal needs.
			selectedRecords.remove(selectedRecord);
			return selectedRecords;
		} // confirmFillSequence


		private final List<FlightTimeLoggerRecord> toCollection(final Object[] result) {
			final List<FlightTimeLoggerRecord> selectedRecords = 
					new ArrayList<FlightTimeLoggerRecord>(result.length);
			for (Object o : result) {
				selectedRecords.add((FlightTimeLoggerRecord) o);
			}
			return selectedRecords;
		} // toCollection


		private String getFillValue(
				final FlightTimeLoggerRecord selectedRecord, final int colIndex) {
			// Reads the source value as a string: the duty by its enum name, flight rules by
			// getName, and a missing value as "".
			switch (colIndex) {
			case 9:  // Duty
				final Duty d = selectedRecord.getDuty();
				return d == null ? "" : d.name(); 
				
			case 10: // FlightRules
				final FlightRules r = selectedRecord.getFlightRules();
				return r == null ? "" : r.getName();
				
			case 11: // Student
				return selectedRecord.getStudentString(); 
				
			case 12: // StudentDuty
				final Duty sd = selectedRecord.getStudentDuty();
				return sd == null ? "" : sd.name();
				
			case 13: // Remark
				return selectedRecord.getRemark(); 
				
			default:
				return "";
			} // switch column index
		} // getFillValue
		
		
		private void setFillValue(
				final FlightTimeLoggerRecord rec, 
				final int colIndex,
				final String value) {
			// An empty value means clearing: duty, flight rules and student duty become null, the
			// remark takes the empty value, and the student goes through updateStudent with it.
			final boolean delete = StringUtils.isEmpty(value);
			switch (colIndex) {
			case 9: // Duty
				rec.setDuty(delete ? null : Duty.fromName(value)); 
				break;
				
			case 10: // FlightRules
				rec.setFlightRules(delete ? null : FlightRules.fromName(value));
				break;
				
			case 11: // Student
				component.updateStudent(rec, value); 
				break;
				
			case 12: // StudentDuty
				rec.setStudentDuty(delete ? null : Duty.fromName(value));
				break;
				
			case 13: // Remark
				rec.setRemark(value); 
				break;
				
			default:
				// Only columns 9 to 13 reach here from the menu; any other index throws.
				throw new IllegalArgumentException("unknown column index");
			} // switch column index
		} // setFillValue
		
		
		private void fillSequence(
				final int rowSelection,
				final List<FlightTimeLoggerRecord> selectedRecords,
				final int colIndex) {
			// The value is read again from the source row at fill time and written to each chosen
			// row; a single updateState afterwards re-checks the statuses and refreshes the table.
			final FlightTimeLoggerRecord selectedRecord = component.records.get(rowSelection);
			final String value = getFillValue(selectedRecord, colIndex);
			for (final FlightTimeLoggerRecord r : selectedRecords) {
				setFillValue(r, colIndex, value);
			} // for all selected records
			component.updateState();
		} // fillSequence

	} // TableContextMenuListener


	/**
	 * Maps the four entries of the create/edit and select dialogs to actions. selections holds the
	 * translated texts in display order: student, aircraft, departure, destination. selectorsMap
	 * maps each resource key to its text, so decode can go back from text to key.
	 */
	private enum SelectDataDecoder {
		STUDENT,
		DEPT_AIRFIELD,
		DEST_AIRFIELD,
		AIRCRAFT;

		static final String STUDENT_KEY = WIZARD_PAGE_IMPORT_FLIGHT_TIME_LOGGER_DATA3_SELECT_STUDENT;
		static final String AIRCRAFT_KEY = WIZARD_PAGE_IMPORT_FLIGHT_TIME_LOGGER_DATA3_SELECT_SELECT_AIRCRAFT;
		static final String DEPT_AIRFIELD_KEY = "Wizard.page.ImportFlightTimeLoggerData3.selectSelectDeptAirfield";
		static final String DEST_AIRFIELD_KEY = "Wizard.page.ImportFlightTimeLoggerData3.selectSelectDestAirfield";
		
		/**
		 * Filled once in the static block and handed to both list dialogs as their input.
		 */
		static final List<String> selections = new ArrayList<String>();  
		static final Map<String, String> selectorsMap = new HashMap<String, String>();
		
		static {
			selections.add(Nls.instance.getString(STUDENT_KEY));
			selectorsMap.put(STUDENT_KEY, Nls.instance.getString(STUDENT_KEY));

			selections.add(Nls.instance.getString(AIRCRAFT_KEY));
			selectorsMap.put(AIRCRAFT_KEY, Nls.instance.getString(AIRCRAFT_KEY));

			selections.add(Nls.instance.getString(DEPT_AIRFIELD_KEY));
			selectorsMap.put(DEPT_AIRFIELD_KEY, Nls.instance.getString(DEPT_AIRFIELD_KEY));

			selections.add(Nls.instance.getString(DEST_AIRFIELD_KEY));
			selectorsMap.put(DEST_AIRFIELD_KEY, Nls.instance.getString(DEST_AIRFIELD_KEY));
		} // static init
		
		// Finds the key of the displayed string and maps it to the enum value
		static SelectDataDecoder decode(String selectedValue) {
			// Reverse lookup by displayed text; a text that matches no key throws
			// IllegalArgumentException.
			String key = null;
			for (String k : selectorsMap.keySet()) {
				if (selectedValue.equals(selectorsMap.get(k))) {
					key = k;
					break;
				}
			}
			if (key == null) {
				throw new IllegalArgumentException("Cannot decode " + selectedValue);
			}
			// A switch on strings needs constant case labels, which the static final key fields
			// provide.
			switch (key) {
			case STUDENT_KEY:      return STUDENT;
			case AIRCRAFT_KEY:     return AIRCRAFT;
			case DEPT_AIRFIELD_KEY:return DEPT_AIRFIELD;
			case DEST_AIRFIELD_KEY:return DEST_AIRFIELD;
			} // switch
			throw new IllegalArgumentException("Cannot decode " + selectedValue);
		}
		
	} // enum SelectDataDecoder

} // class FlightTimeLoggerRecordsCompleterComposite
