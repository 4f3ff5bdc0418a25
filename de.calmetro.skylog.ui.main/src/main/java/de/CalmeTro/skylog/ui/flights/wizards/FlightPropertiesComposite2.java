/*
 * Builds the second page of the flight wizard, where the user enters a flight's crew, special time
 * and purpose, remarks, rating classes and time distribution. Each section keeps its rows only as
 * text in an SWT table. The getters turn that text back into domain objects, by full name, rating
 * or duty lookup, or time parsing, when the wizard reads the page. Listeners enable the add and
 * remove buttons only once their inputs are complete, and time distribution edits pass a synthetic
 * event to the optional wizard listener. setDataFromPage1 must run before any helper button that
 * reads the first page's flight.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.rcp.jface.GenericArrayContentProvider;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.provider.RatingTypeLabelProvider;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.ui.persons.wizards.NewPersonWizard;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.comboadapter.DutyAdapter;
import de.CalmeTro.skylog.util.comboadapter.FlightRulesAdapter;
import de.CalmeTro.skylog.util.comboadapter.RatingTypeAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.GenericSelectionAndFocusListener;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.swt.widgets.TimeText;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * A GUI class that collects various information related
 * to a {@link FlightLogEntry}.
 */
class FlightPropertiesComposite2 extends DataComposite
{
	// The following fields are initialized in initFields():

	private Group crewData;
	/**
	 * Two columns, attendant full name and duty name; the full name is the key used both for
	 * duplicate checks and to look the person up again.
	 */
	private Table attendantsTable;
	private Label attendantLabel;
	private CompletingCombo attendantCombo;
	private Label attendantDutyLabel;
	private Combo attendantDuty;
	private Button addAttendantButton;
	private Button removeAttendantButton;

	/**
	 * Holds a single special time entered as HH:mm plus a free text purpose; both report focus
	 * changes to the wizard listener.
	 */
	private Group specialTimesData;
	private TimeText specialTime;
	private Label purposeLabel;
	private Text purpose;

	private Group remarksData;
	private Label remarksLabel;
	private Text remarks;

	/**
	 * Rating rows store the localized rating string, which getRatings maps back to a RatingType.
	 */
	private Group ratingsData;
	private Table ratingsTable;
	private Label ratingLabel;
	private Combo ratingsCombo;
	private ComboAdapter<RatingType> ratingAdapter;
	private Button removeRating;

	private Group timeDistributionData;
	/**
	 * Four text columns (rules name, rating name, HH:mm time, landings); an empty cell stands for
	 * no rating, no time or zero landings.
	 */
	private Table timeDistributionTable;

	private Button removeTimeDistributionEntryButton;
	private Button timeDistributionEntryClaimTimeButton;
	private Button timeDistributionEntryClaimLandingsButton;

	private Label timeDistributionFlightRulesLabel;
	private Combo timeDistributionFlightRulesCombo;
	private FlightRulesAdapter timeDistributionFlightRulesAdapter;

	private Label timeDistributionRatingsLabel;
	private Combo timeDistributionRatingCombo;
	private ComboAdapter<RatingType> timeDistributionRatingsAdapter;

	private Label timeDistributionTimeLabel;
	private TimeText timeDistributionTime;

	private Label timeDistributionLandingsLabel;
	private Spinner timeDistributionLandings;

	private Button addTimeDistributionEntryButton;

	private Button flightRulesFromFlightButton;
	private Button oppositeFlightRulesButton;
	private Button ratingFromFlightButton;

	private Button zplanButton;

	private Button yplanButton;

	/**
	 * One instance watches the rules combo, the time field and the landings spinner, and decides
	 * whether the add entry button is enabled.
	 */
	private TimeDistributionListener timeDistributionListener;

	// Initialized at runtime:
	private final IPersonManager personManager
		= dataManager.getPersonManager();
	/**
	 * Field initializers run after the super constructor but before the constructor body, so
	 * personManager is already set when initGui reaches initFields and asks it for the person
	 * adapter.
	 */
	private DutyAdapter dutyAdapter;
	private PersonAdapter attendantAdapter;
	/**
	 * Optional wizard listener passed to the constructor; may be null, so every use is guarded.
	 */
	private GenericSelectionAndFocusListener otherListener;
	private AttendantListener attendantListener;
	private SelectionListener addAttendantListener;
	private SelectionListener removeAttendantListener;
	private SelectionListener attendantsTableSelectionListener;
	private SelectionListener ratingsTableSelectionListener;
	private SelectionListener removeRatingListener;
	private SelectionListener addRatingListener;
	private SelectionListener timeDistributionTableSelectionListener;
	private SelectionListener removeTimeDistributionEntryListener;
	/**
	 * Flight from the first wizard page; null until setDataFromPage1 is called, and dereferenced
	 * by the claim, rules from flight, rating and plan buttons.
	 */
	private FlightLogEntry page1Data;

	/** Creates a new <code>FlightPropertiesComposite2</code>.
	 * @param genericListener an optional listener that is notified
	 *        when something happens that may require updating
	 *        a wizard's configurations.
	 * @param parent the parent object.
	 * @param style the style.
	 */
	FlightPropertiesComposite2(GenericSelectionAndFocusListener genericListener,
			Composite parent, int style) {
		// The listener must be stored before initGui, because initFields registers it on the
		// special time and purpose fields only when it is non-null.
		super(parent, style);
		otherListener = genericListener;
		initGui();
	}

	/** Initializes the GUI.
	 */
	protected void initGui()
	{
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);

		// The controls must exist before the layout data below is attached to them, so initFields
		// runs first.
		initFields();

		// Customize layout
		crewData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.marginLeft = 2;
		layout.marginRight = 2;
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.numColumns = 5;
		// Five columns: the attendant table takes four columns and three rows, leaving the fifth
		// column of those rows for a filler label, the remove button and another filler; the
		// fourth row holds label, person combo, duty label, duty combo and add button.
		crewData.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 3;
		gd.horizontalSpan = 4;
		attendantsTable.setLayoutData(gd);
		removeAttendantButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		attendantLabel.setLayoutData(new GridData(SWT.BEGINNING));
		attendantCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		attendantDutyLabel.setLayoutData(new GridData(SWT.RIGHT));
		attendantDuty.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		addAttendantButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		specialTimesData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		specialTimesData.setLayout(layout);
		specialTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		purposeLabel.setLayoutData(new GridData(SWT.RIGHT));
		purpose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		remarksData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		remarksData.setLayout(layout);
		remarksLabel.setLayoutData(new GridData(SWT.BEGINNING));
		remarks.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		ratingsData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		// Two columns: the table fills the first column over three rows, and the remove button,
		// the add rating label and the rating combo stack in the second.
		ratingsData.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 3;
		ratingsTable.setLayoutData(gd);
		removeRating.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ratingLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ratingsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		layout = new GridLayout();
		layout.marginLeft = 2;
		layout.marginRight = 2;
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		// Nine columns: the table spans seven columns and three rows, and the remove, claim time
		// and claim landings buttons each take the remaining two columns of one row. The next row
		// holds the nine entry controls, and the last row holds the helper buttons.
		layout.numColumns = 9;
		timeDistributionData.setLayout(layout);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 3;
		gd.horizontalSpan = 7;
		timeDistributionTable.setLayoutData(gd);
		// TODO Use the following style everywhere...
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.CENTER).span(2, 1).grab(false, false)
			.applyTo(removeTimeDistributionEntryButton);
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.CENTER).span(2, 1).grab(false, false)
			.applyTo(timeDistributionEntryClaimTimeButton);
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.CENTER).span(2, 1).grab(false, false)
			.applyTo(timeDistributionEntryClaimLandingsButton);
		// remaining controls in same row:
		timeDistributionFlightRulesLabel.setLayoutData(new GridData(SWT.BEGINNING));
		timeDistributionFlightRulesCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		timeDistributionRatingsLabel.setLayoutData(new GridData(SWT.RIGHT));
		timeDistributionRatingCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		timeDistributionTimeLabel.setLayoutData(new GridData(SWT.RIGHT));
		timeDistributionTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		timeDistributionLandingsLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		timeDistributionLandings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		addTimeDistributionEntryButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// time distribution helper buttons:
		GridDataFactory.fillDefaults()
		.align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false)
		.applyTo(flightRulesFromFlightButton);
		GridDataFactory.fillDefaults()
		.align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false)
		.applyTo(oppositeFlightRulesButton);
		// The helper row adds up to the nine grid columns: 2 + 2 + 3 + 1 + 1.
		GridDataFactory.fillDefaults()
		.align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false)
		.applyTo(ratingFromFlightButton);
		GridDataFactory.fillDefaults()
		.align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false)
		.applyTo(zplanButton);
		GridDataFactory.fillDefaults()
		.align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false)
		.applyTo(yplanButton);

		layout();
	}

	/**  Initializes various GUI fields.
	 */
	private void initFields()
	{
		crewData = new Group(this, SWT.NONE);
		crewData.setText(Nls.instance.getString("Properties.Flight.crewData"));
		// Full row selection makes a click anywhere on a row select the whole attendant entry,
		// which the selection listener then copies into the input combos.
		attendantsTable = new Table(crewData, SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);
		TableLayout layout = new TableLayout();
		attendantsTable.setLinesVisible(true);
		attendantsTable.setHeaderVisible(true);
		attendantsTable.setLayout(layout);
		TableColumnSpec[] tcSpecs = new TableColumnSpec[] {
				new TableColumnSpec(attendantsTable, Nls.instance.getString("Properties.Flight.attendant"), SWT.LEFT, true, 200, 300),
				new TableColumnSpec(attendantsTable, Nls.instance.getString("Properties.Flight.attendantDuty"), SWT.LEFT, true, 100, 100),
		};
		for (int i = 0; i < tcSpecs.length; i++) {
			tcSpecs[i].createColumn();
		}
		attendantsTableSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setRemoveAttendantButtonState();
				// The remove button state is updated first, and then the selected row's person and
				// duty are loaded into the combos so the user can change the duty and add again.
				setNewEntryFromSelectedAttendant();
			}
		};
		attendantsTable.addSelectionListener(attendantsTableSelectionListener);

		// Empty label that fills the fifth column of the table's first row, so the remove button
		// lands in the middle row beside the table.
		new Label(crewData, SWT.NONE);
		removeAttendantButton = new Button(crewData, SWT.PUSH);
		removeAttendantButton.setText(Nls.instance.getString("Properties.Flight.removeAttendant"));
		// Disabled until a table row is selected, since removeAttendant expects a valid selection
		// index.
		removeAttendantButton.setEnabled(false);
		removeAttendantListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeAttendant();
			}
		};
		removeAttendantButton.addSelectionListener(removeAttendantListener);

		// Empty label that fills the fifth column of the table's last row, so the attendant label
		// starts a new row.
		new Label(crewData, SWT.NONE);
		attendantLabel = new Label(crewData, SWT.NONE);
		attendantLabel.setText(Nls.instance.getString("Properties.Flight.attendant"));
		attendantCombo = new CompletingCombo(crewData, SWT.NONE);
		attendantAdapter = personManager.getPersonAdapter();
		attendantAdapter.setCombo(attendantCombo);
		// One listener serves both the person combo and the duty combo; it tells them apart by the
		// event source.
		attendantListener = new AttendantListener();
		attendantCombo.addSelectionListener(attendantListener);
		attendantCombo.addFocusListener(attendantListener);

		attendantDutyLabel = new Label(crewData, SWT.NONE);
		attendantDutyLabel.setText(Nls.instance.getString("Properties.Flight.attendantDuty"));
		attendantDuty = new Combo(crewData, SWT.PUSH);
		dutyAdapter = DutyAdapter.create();
		dutyAdapter.setCombo(attendantDuty);
		attendantDuty.addSelectionListener(attendantListener);
		attendantDuty.addFocusListener(attendantListener);

		addAttendantButton = new Button(crewData, SWT.PUSH);
		addAttendantButton.setText(Nls.instance.getString("Properties.Flight.addAttendant"));
		// Enabled only by AttendantListener, once both a person and a duty are selected.
		addAttendantButton.setEnabled(false);
		addAttendantListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addAttendant();
			}
		};
		addAttendantButton.addSelectionListener(addAttendantListener);

		specialTimesData = new Group(this, SWT.NONE);
		specialTimesData.setText(
				Nls.instance.getString("Properties.Flight.specialTimesData"));
		specialTime = new TimeText(specialTimesData,
				SWT.BORDER, 4, "HH:mm"); //$NON-NLS-1$
		// The wizard listener watches focus on the special time and purpose fields so the wizard
		// can update its state after edits there.
		if (otherListener != null)
			specialTime.addFocusListener(otherListener);
		purposeLabel = new Label(specialTimesData, SWT.NONE);
		purposeLabel.setText(Nls.instance.getString("Properties.Flight.purpose"));
		purpose = new Text(specialTimesData, SWT.SINGLE|SWT.BORDER);
		if (otherListener != null)
			purpose.addFocusListener(otherListener);

		remarksData = new Group(this, SWT.NONE);
		remarksData.setText(Nls.instance.getString("Properties.Flight.remarksData"));
		remarksLabel = new Label(remarksData, SWT.NONE);
		remarksLabel.setText(Nls.instance.getString("Properties.Flight.remarks"));
		remarks = new Text(remarksData, SWT.SINGLE|SWT.BORDER);

		ratingsData = new Group(this, SWT.NONE);
		ratingsData.setText(Nls.instance.getString("Properties.Flight.ratingsData"));
		ratingsTable = new Table(ratingsData, SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);
		layout = new TableLayout();
		ratingsTable.setLinesVisible(true);
		ratingsTable.setHeaderVisible(true);
		ratingsTable.setLayout(layout);
		TableColumnSpec[] ratingsTcSpecs = new TableColumnSpec[] {
				new TableColumnSpec(ratingsTable, Nls.instance.getString("Properties.Flight.ratings"), SWT.LEFT, true, 200, 300),
		};
		for (int i = 0; i < ratingsTcSpecs.length; i++) {
			ratingsTcSpecs[i].createColumn();
		}
		ratingsTableSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setRemoveRatingButtonState();
			}
		};
		ratingsTable.addSelectionListener(ratingsTableSelectionListener);
		removeRating = new Button(ratingsData, SWT.PUSH);
		removeRating.setText(Nls.instance.getString("Properties.Flight.removeRating"));
		removeRating.setEnabled(false);
		removeRatingListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeRating();
			}
		};
		removeRating.addSelectionListener(removeRatingListener);
		ratingLabel = new Label(ratingsData, SWT.NONE);
		ratingLabel.setText(Nls.instance.getString("Properties.Flight.addRating"));
		ratingsCombo = new Combo(ratingsData, SWT.PUSH);
		// Choosing a rating in this combo adds it to the table at once; there is no separate add
		// button.
		ratingAdapter = RatingTypeAdapter.create(true, true, true);
		ratingAdapter.setCombo(ratingsCombo);
		addRatingListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RatingType rType = ratingAdapter.getSelection();
				addRating(rType);
			}
		};
		ratingsCombo.addSelectionListener(addRatingListener);

		initFieldsTimeDistribution();
	}

	private void initFieldsTimeDistribution() {
		timeDistributionData = new Group(this, SWT.NONE);
		timeDistributionData.setText(
				Nls.instance.getString("Properties.Flight.timedistributionData"));
		timeDistributionTable = new Table(timeDistributionData, SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);
		TableLayout layout = new TableLayout();
		timeDistributionTable.setLinesVisible(true);
		timeDistributionTable.setHeaderVisible(true);
		timeDistributionTable.setLayout(layout);
		TableColumnSpec[] timeDistributionTcSpecs = new TableColumnSpec[] {
				new TableColumnSpec(timeDistributionTable, Nls.instance.getString("Properties.Flight.timedistribution.rule"), SWT.LEFT, true, 100, 100),
				new TableColumnSpec(timeDistributionTable, Nls.instance.getString("Properties.Flight.timedistribution.rating"), SWT.LEFT, true, 200, 200),
				new TableColumnSpec(timeDistributionTable, Nls.instance.getString("Properties.Flight.timedistribution.time"), SWT.LEFT, true, 200, 200),
				new TableColumnSpec(timeDistributionTable, Nls.instance.getString("Properties.Flight.timedistribution.landings"), SWT.RIGHT, true, 100, 100),
		};
		for (int i = 0; i < timeDistributionTcSpecs.length; i++) {
			timeDistributionTcSpecs[i].createColumn();
		}
		timeDistributionTableSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setTimeDistributionEntryButtonsState();
				// Copying the selected row into the input controls lets the user edit it and press
				// add, which overwrites the matching row in place.
				setNewEntryFromSelectedTimeDistributionEntry();
			}
		};
		timeDistributionTable.addSelectionListener(timeDistributionTableSelectionListener);

		removeTimeDistributionEntryButton = new Button(timeDistributionData, SWT.PUSH);
		removeTimeDistributionEntryButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.remove"));
		removeTimeDistributionEntryButton.setEnabled(false);
		removeTimeDistributionEntryListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeTimeDistributionEntry();
				// Removing a row changes the time distribution, so the wizard listener is told
				// through fireEvent.
				fireEvent();
			}
		};
		removeTimeDistributionEntryButton.addSelectionListener(removeTimeDistributionEntryListener);

		timeDistributionEntryClaimTimeButton = new Button(timeDistributionData, SWT.PUSH);
		timeDistributionEntryClaimTimeButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.claimTime"));
		timeDistributionEntryClaimTimeButton.setEnabled(false);
		timeDistributionEntryClaimTimeButton.addSelectionListener(new SelectionAndFocusAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This button is enabled only while a row is selected, so the index is valid here;
				// the flight's total time is written straight into the time column as HH:mm.
				int i = timeDistributionTable.getSelectionIndex();
				TableItem item = timeDistributionTable.getItem(i);
				item.setText(2, page1Data.getTotalFlightTimeOrTotalTimeAirborne().format("HH:mm"));
				fireEvent();
			}
		});

		timeDistributionEntryClaimLandingsButton = new Button(timeDistributionData, SWT.PUSH);
		timeDistributionEntryClaimLandingsButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.claimLandings"));
		timeDistributionEntryClaimLandingsButton.setEnabled(false);
		timeDistributionEntryClaimLandingsButton.addSelectionListener(new SelectionAndFocusAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = timeDistributionTable.getSelectionIndex();
				TableItem item = timeDistributionTable.getItem(i);
				// Writes the flight's full landing count into the landings column of the selected
				// row, replacing whatever was there.
				item.setText(3, Integer.toString(page1Data.getNoOfLandings()));
				fireEvent();
			}
		});

		timeDistributionListener = new TimeDistributionListener();
		timeDistributionFlightRulesLabel = new Label(timeDistributionData, SWT.NONE);
		timeDistributionFlightRulesLabel.setText(
				Nls.instance.getString("Properties.Flight.timedistribution.rule"));
		timeDistributionFlightRulesCombo = new Combo(timeDistributionData, SWT.PUSH);
		timeDistributionFlightRulesAdapter = FlightRulesAdapter.create();
		timeDistributionFlightRulesAdapter.setCombo(timeDistributionFlightRulesCombo);
		// The rating combo has no listener, because the rating does not affect whether an entry
		// may be added.
		timeDistributionFlightRulesCombo.addSelectionListener(timeDistributionListener);

		timeDistributionRatingsLabel = new Label(timeDistributionData, SWT.NONE);
		timeDistributionRatingsLabel.setText(
				Nls.instance.getString("Properties.Flight.timedistribution.rating"));
		timeDistributionRatingCombo = new Combo(timeDistributionData, SWT.PUSH);
		// Unlike the ratings combo, this adapter includes an empty choice so that an entry can
		// have no rating.
		timeDistributionRatingsAdapter = RatingTypeAdapter.createWithEmpty(true, true);
		timeDistributionRatingsAdapter.setCombo(timeDistributionRatingCombo);

		timeDistributionTimeLabel = new Label(timeDistributionData, SWT.NONE);
		timeDistributionTimeLabel.setText(
				Nls.instance.getString("Properties.Flight.timedistribution.time"));
		timeDistributionTime = new TimeText(timeDistributionData,
				SWT.BORDER, 4, "HH:mm"); //$NON-NLS-1$
		timeDistributionTime.addFocusListener(timeDistributionListener);

		timeDistributionLandingsLabel = new Label(timeDistributionData, SWT.NONE);
		timeDistributionLandingsLabel.setText(
				Nls.instance.getString("Properties.Flight.timedistribution.landings"));
		timeDistributionLandings = new Spinner(timeDistributionData, SWT.BORDER|SWT.SINGLE);
		timeDistributionLandings.setMinimum(0);
		// Starting bound only; setDataFromPage1 replaces it with the first page's landing count.
		timeDistributionLandings.setMaximum(99);
		timeDistributionLandings.setSelection(0);
		timeDistributionLandings.addSelectionListener(timeDistributionListener);

		addTimeDistributionEntryButton = new Button(timeDistributionData, SWT.PUSH);
		addTimeDistributionEntryButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.add"));
		// Enabled by TimeDistributionListener once rules are chosen and a time or a landing count
		// is present, which matches the guard in addTimeDistributionEntry.
		addTimeDistributionEntryButton.setEnabled(false);
		addTimeDistributionEntryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addTimeDistributionEntry();
				fireEvent();
			}
		});

		flightRulesFromFlightButton = new Button(timeDistributionData, SWT.PUSH);
		flightRulesFromFlightButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.rulesFromFlight"));
		flightRulesFromFlightButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				timeDistributionFlightRulesAdapter.select(
						page1Data.getFlightRules());
			}
		});

		oppositeFlightRulesButton = new Button(timeDistributionData, SWT.PUSH);
		oppositeFlightRulesButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.oppositeRulesFromFlight"));
		oppositeFlightRulesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// VFR maps to IFR; any other rule, including null, maps to VFR.
				final FlightRules rules = page1Data.getFlightRules();
				timeDistributionFlightRulesAdapter.select(
						rules == FlightRules.VFR ?
								FlightRules.IFR : FlightRules.VFR);
			}
		});

		ratingFromFlightButton = new Button(timeDistributionData, SWT.PUSH);
		ratingFromFlightButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.ratingFromFlight"));
		ratingFromFlightButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ratingFromFlight();
			}
		});

		zplanButton = new Button(timeDistributionData, SWT.PUSH);
		zplanButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.zplan"));
		zplanButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createPlan(false);
			}
		});

		yplanButton = new Button(timeDistributionData, SWT.PUSH);
		yplanButton.setText(
				Nls.instance.getString("Properties.Flight.timeDistributionEntry.yplan"));
		yplanButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createPlan(true);
			}
		});
	}

	/**
	 * Splits a flight into two time distribution entries, one IFR and one VFR, through a dialog
	 * that returns both times. With ifrFirst true, the IFR part comes first with 0 landings and
	 * the VFR part gets all of the flight's landings; with false the roles of IFR and VFR are
	 * reversed. Existing rows for the same rules and no rating are overwritten instead of
	 * duplicated.
	 */
	private void createPlan(boolean ifrFirst) {
		String msg = Nls.instance.getString(
				ifrFirst ?
				"Properties.Flight.timeDistributionEntry.yplan.msg" :
				"Properties.Flight.timeDistributionEntry.zplan.msg"
		);
		InputTimeDistributionDialog dialog =
				new InputTimeDistributionDialog(getShell(), msg, page1Data, ifrFirst);
		dialog.open();
		// A null pair means the dialog was closed without confirming, so the table is left
		// unchanged.
		Pair<Time, Time> times = dialog.getTimes();
		if (times == null)
			// canceled:
			return;
		final FlightRules firstRules = ifrFirst ?
				FlightRules.IFR : FlightRules.VFR;
		final FlightRules lastRules = ifrFirst ?
				FlightRules.VFR : FlightRules.IFR;
		// Landings are counted only on the last leg, since the flight ends under the second set of
		// rules.
		addTimeDistributionEntry(firstRules, times.first(), 0, null);
		addTimeDistributionEntry(lastRules, times.second(), page1Data.getNoOfLandings(), null);
		fireEvent();
	}

	/**
	 * Fires a flight page change event.
	 */
	private void fireEvent() {
		// Builds a synthetic KeyUp event whose widget is the time distribution table and delivers
		// it to the wizard listener as a selection. This is how the wizard learns that the
		// distribution changed; nothing happens if no listener was given.
		Event e = new Event();
		e.widget = timeDistributionTable;
		e.display = getDisplay();
		e.type = SWT.KeyUp;
		if (otherListener != null)
			otherListener.widgetSelected(new SelectionEvent(e));
	}

	private void ratingFromFlight() {
		// The source is this page's ratings table, so the user must add rating rows before this
		// button can fill in a rating.
		final Set<RatingType> ratings = getRatings();
		if (ratings.isEmpty()) {
			MessageDialog.openError(getShell(),
					Nls.instance.getString("Title.Error"),
					Nls.instance.getString("Error.Flight.timedistribution.flightHasNoRating"));
		} else if (ratings.size() == 1) {
			// With exactly one rating there is nothing to choose, so it is selected directly.
			timeDistributionRatingsAdapter.select(ratings.iterator().next());
		} else {
			// more than one rating class.
			ListDialog ld = new ListDialog(getShell());
			ld.setAddCancelButton(true);
			ld.setContentProvider(new GenericArrayContentProvider());
			ld.setLabelProvider(new RatingTypeLabelProvider());
			ld.setInput(ratings.toArray());
			ld.setTitle(
					Nls.instance.getString("Title.Select.RatingType"));
			ld.setMessage(Nls.instance.getString("Dialog.selectRating"));
			ld.open();
			Object[] selection = ld.getResult();
			if (selection == null || selection.length == 0)
				// canceled or nothing chosen.
				return;
			// Only the first chosen element is used, even if the list dialog returned more.
			RatingType r = (RatingType)selection[0];
			timeDistributionRatingsAdapter.select(r);
		}
	}

	/**
	 * Reads the four entry controls and passes them on unchanged; the casts rely on the adapters
	 * holding FlightRules and RatingType elements.
	 */
	private void addTimeDistributionEntry() {
		final FlightRules newRules =
				(FlightRules)timeDistributionFlightRulesAdapter.getSelection();
		final RatingType newRating =
				(RatingType)timeDistributionRatingsAdapter.getSelection();
		final Time newTime = timeDistributionTime.getTime();
		final int newLandings = timeDistributionLandings.getSelection();
		addTimeDistributionEntry(newRules, newTime, newLandings, newRating);
	}

	/**
	 * Adds a row, or updates the row with the same rules and rating. A null rules value, or no
	 * time together with zero landings, throws IllegalStateException, because such a row would
	 * carry no data. On update only time and landings change, because rules and rating identify
	 * the row. For example, adding VFR, no rating, 01:30, 2 when a VFR row with an empty rating
	 * exists turns that row into 01:30 and 2.
	 */
	void addTimeDistributionEntry(
			FlightRules newRules, Time newTime, int newLandings, RatingType newRating) {
		if (newRules == null || (newTime == null && newLandings == 0))
			// no actual data: nothing to add.
			throw new IllegalStateException();
		TableItem alreadyThere = getTimeDistributionEntry(newRules, newRating);
		if (alreadyThere == null) {
			// add new entry
			TableItem item = new TableItem(timeDistributionTable, SWT.NONE);
			item.setText(0, newRules.getName());
			item.setText(1, newRating == null ? "" : newRating.getName());
			item.setText(2, newTime == null ? "" : newTime.format("HH:mm"));
			// Zero landings are stored as an empty cell, which
			// getValuesFromTimeDistributionTableRow reads back as 0.
			item.setText(3, newLandings == 0 ? "" : Integer.toString(newLandings));
		} else {
			// modify existing entry
			alreadyThere.setText(2, newTime == null ? "" : newTime.format("HH:mm"));
			alreadyThere.setText(3, newLandings == 0 ? "" : Integer.toString(newLandings));
		}
	}

	/**
	 * Finds the row whose rules name and rating name match, comparing the cell texts. A null
	 * rating matches only a row with an empty rating cell, so IFR with no rating and IFR with a
	 * rating are separate rows. Returns null when no row matches.
	 */
	private TableItem getTimeDistributionEntry(FlightRules rules, RatingType rating) {
		final TableItem[] items = timeDistributionTable.getItems();
		for (TableItem item: items) {
			if (rules.getName().equals(item.getText(0))) {
				final String rName = item.getText(1);
				if (rating == null) {
					if (StringUtils.isEmpty(rName))
						return item;
				} else if (rating.getName().equals(rName)) {
					return item;
				}
			}
		}
		return null;
	}

	private void removeTimeDistributionEntry() {
		int i = timeDistributionTable.getSelectionIndex();
		// Called only from the remove button, which is enabled only while a row is selected.
		assert i >= 0;
		timeDistributionTable.remove(i);
		// After the removal nothing is selected, so the remove and claim buttons are disabled
		// again.
		setTimeDistributionEntryButtonsState();
	}

	/**
	 * The remove, claim landings and claim time buttons all act on the selected row, so they share
	 * one enabled state.
	 */
	private void setTimeDistributionEntryButtonsState() {
		final boolean selected = timeDistributionTable.getSelectionCount() > 0;
		removeTimeDistributionEntryButton.setEnabled(selected);
		timeDistributionEntryClaimLandingsButton.setEnabled(selected);
		timeDistributionEntryClaimTimeButton.setEnabled(selected);
	}

	/**
	 * Sets various input controls to the values specified
	 * in the selected table row.
	 */
	private void setNewEntryFromSelectedTimeDistributionEntry() {
		int i = timeDistributionTable.getSelectionIndex();
		if (i < 0)
			return;
		final Object[] vals = getValuesFromTimeDistributionTableRow(i);
		timeDistributionFlightRulesAdapter.select((FlightRules)vals[0]);
		timeDistributionRatingsAdapter.select((RatingType)vals[1]);
		timeDistributionTime.setTime((Time)vals[2]);
		// The Integer in the row values is unboxed for the spinner; a value above the spinner's
		// maximum is handled by the Spinner itself.
		timeDistributionLandings.setSelection((Integer)vals[3]);
	}

	/**
	 * Turns one table row back into {FlightRules, RatingType or null, Time or null, Integer
	 * landings}. The rules and rating come from name lookups, an empty rating cell gives null, and
	 * an empty landings cell gives 0.
	 */
	private Object[] getValuesFromTimeDistributionTableRow(int idx) {
		TableItem item = timeDistributionTable.getItem(idx);
		final FlightRules rules = FlightRules.fromName(item.getText(0));
		String s = item.getText(1);
		final RatingType rating = StringUtils.isEmpty(s) ?
				null : RatingType.forName(s);
		s = item.getText(2);
		Time t = null;
		// If the time text cannot be parsed as HH:mm, the time stays null rather than the error
		// reaching the caller.
		try {
			t = Time.parse("HH:mm", s);
		} catch (ParseException e) {
			// ignore
		}
		s = item.getText(3);
		final int landings = StringUtils.isEmpty(s) ?
				0 : Integer.valueOf(s).intValue();
		return new Object[] {rules, rating, t, landings};
	}

	/**
	 * Updates the time distribution of a flight log entry
	 * with the values from the time distribution table.
	 *
	 * @param entry the flight log entry.
	 */
	void updateTimeDistribution(FlightLogEntry entry) {
		// Each table row is passed to the entry as its own call, with the rules and rating
		// identifying the distribution to set or replace.
		for (int i = 0; i < timeDistributionTable.getItemCount(); i++) {
			final Object[] values = getValuesFromTimeDistributionTableRow(i);
			final FlightRules rules = (FlightRules)values[0];
			final RatingType rating = (RatingType)values[1];
			final Time time = (Time)values[2];
			final int ldgs = ((Integer)values[3]).intValue();
			entry.setOrReplaceTimeDistribution(rules, time, ldgs, rating);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose()
	{
		// Each block removes a listener from the controls it was added to and nulls the field, so
		// calling dispose again skips those blocks. super.dispose runs last, because the child
		// widgets must still exist while their listeners are removed.
		if (otherListener != null) {
			purpose.removeFocusListener(otherListener);
			specialTime.removeFocusListener(otherListener);
			otherListener = null;
		}
		if (attendantListener != null) {
			attendantCombo.removeFocusListener(attendantListener);
			attendantCombo.removeSelectionListener(attendantListener);
			attendantDuty.removeFocusListener(attendantListener);
			attendantDuty.removeSelectionListener(attendantListener);
			attendantListener = null;
		}
		if (addAttendantListener != null) {
			addAttendantButton.removeSelectionListener(addAttendantListener);
			addAttendantListener = null;
		}
		if (removeAttendantListener != null) {
			removeAttendantButton.removeSelectionListener(removeAttendantListener);
			removeAttendantListener = null;
		}
		if (attendantsTableSelectionListener != null) {
			attendantsTable.removeSelectionListener(attendantsTableSelectionListener);
			attendantsTableSelectionListener = null;
		}
		if (ratingsTableSelectionListener != null) {
			ratingsTable.removeSelectionListener(ratingsTableSelectionListener);
			ratingsTableSelectionListener = null;
		}
		if (removeRatingListener != null) {
			removeRating.removeSelectionListener(removeRatingListener);
			removeRatingListener = null;
		}
		if (addRatingListener != null) {
			ratingsCombo.removeSelectionListener(addRatingListener);
			addRatingListener = null;
		}
		if (timeDistributionListener != null) {
			this.timeDistributionFlightRulesCombo.removeSelectionListener(timeDistributionListener);
			timeDistributionTime.removeFocusListener(timeDistributionListener);
			timeDistributionLandings.removeSelectionListener(timeDistributionListener);
			timeDistributionListener = null;
		}
		if (timeDistributionTableSelectionListener != null) {
			timeDistributionTable.removeSelectionListener(timeDistributionTableSelectionListener);
			timeDistributionTableSelectionListener = null;
		}
		if (removeTimeDistributionEntryListener != null) {
			removeTimeDistributionEntryButton.removeSelectionListener(removeTimeDistributionEntryListener);
			removeTimeDistributionEntryListener = null;
		}
		super.dispose();
	}

	private void addAttendant()
	{
		Person person = attendantAdapter.getSelection();
		Duty duty = dutyAdapter.getSelection();
		addAttendant(person, duty);
	}

	void addAttendant(Person person, Duty duty)
	{
		// The duplicate check compares full names, so a person already in the table only has the
		// duty in column 1 changed, and no second row is added.
		assert person != null && duty != null;
		TableItem[] items = attendantsTable.getItems();
		// Check if the person is already in the list.
		TableItem alreadyThere = null;
		for (TableItem item: items) {
			if (item.getText(0).equals(person.getFullName())) {
				alreadyThere = item;
				break;
			}
		}
		if (alreadyThere != null) {
			alreadyThere.setText(1, duty.getName());
		} else {
			// The person is also registered with the combo's adapter, so it can be selected later
			// and resolved by name.
			attendantAdapter.addPerson(person);
			TableItem item = new TableItem(attendantsTable, SWT.NONE);
			item.setText(0, person.getFullName());
			item.setText(1, duty.getName());
		}
	}

	private void removeAttendant()
	{
		int i = attendantsTable.getSelectionIndex();
		// Called only from the remove button, which the table selection listener enables only
		// while a row is selected.
		assert i >= 0;
		attendantsTable.remove(i);
		setRemoveAttendantButtonState();
	}

	/**
	 * Rebuilds the crew from the table, resolving each full name through the person manager and
	 * each duty name through the duty adapter. A name that no longer resolves shows an error
	 * dialog and its row is skipped; a row whose duty does not resolve is skipped without a
	 * message. Because the map is keyed by Person, two rows for the same person leave only the
	 * last duty.
	 */
	Map<Person, Duty> getAttendants()
	{
		final TableItem[] items = attendantsTable.getItems();
		final Map<Person, Duty> crew = new HashMap<Person, Duty>();
		for (TableItem item: items) {
			final String name = item.getText(0);
			final Person person = personManager.queryByFullName(name);
			if (person == null) {
				final String err = Nls.instance.getFormattedTemplate(
						"Error.Person.invalidReference", name);
				MessageDialog.openError(getShell(),
						Nls.instance.getString("Title.Error"), err);
			}
			final Duty duty = (Duty)dutyAdapter.getElement(item.getText(1));
			if (person != null && duty != null)
				crew.put(person, duty);
		}
		return crew;
	}

	/**
	 * Either member of the pair may be null if the name or duty text no longer resolves;
	 * setNewEntryFromSelectedAttendant checks both.
	 */
	Pair<Person, Duty> getValuesFromAttendantTable(int idx)
	{
		TableItem item = attendantsTable.getItem(idx);
		final String name = item.getText(0);
		final Person person = personManager.queryByFullName(name);
		final Duty duty = (Duty)dutyAdapter.getElement(item.getText(1));
		return new Pair<Person, Duty>(person, duty);
	}

	String getRemarks()
	{
		return remarks.getText();
	}

	void setRemarks(String remarks)
	{
		this.remarks.setText(remarks);
	}

	Time getSpecialTime()
	{
		return specialTime.getTime();
	}

	void setSpecialTime(Time t)
	{
		specialTime.setTime(t);
	}


	String getPurpose()
	{
		return purpose.getText();
	}

	void setPurpose(String purpose)
	{
		this.purpose.setText(purpose);
	}

	/**
	 * Must be called before the helper and claim buttons are used, since they read this flight. It
	 * also caps the landings spinner at the flight's landing count, so an entry cannot claim more
	 * landings than the flight had.
	 */
	void setDataFromPage1(FlightLogEntry f)
	{
		page1Data = f;
		timeDistributionLandings.setMaximum(f.getNoOfLandings());
	}

	/**
	 * Maps each row's localized rating text back to a RatingType; collecting them in a set merges
	 * rows that map to the same type.
	 */
	Set<RatingType> getRatings()
	{
		TableItem[] items = ratingsTable.getItems();
		Set<RatingType> ratings = new HashSet<RatingType>();
		for (TableItem item: items) {
			RatingType rt = de.CalmeTro.fly.Nls.getRatingType(item.getText(0));
			ratings.add(rt);
		}
		return ratings;
	}

	private void setRemoveAttendantButtonState()
	{
		final boolean selected = attendantsTable.getSelectionCount() > 0;
		removeAttendantButton.setEnabled(selected);
	}

	private void setNewEntryFromSelectedAttendant() {
		int i = attendantsTable.getSelectionIndex();
		if (i < 0)
			return;
		final Pair<Person, Duty> vals = getValuesFromAttendantTable(i);
		if (vals.first() != null)
			attendantAdapter.select(vals.first());
		if (vals.second() != null)
			dutyAdapter.select(vals.second());
	}

	private void setRemoveRatingButtonState()
	{
		final boolean selected = ratingsTable.getSelectionCount() > 0;
		removeRating.setEnabled(selected);
	}

	private void removeRating()
	{
		int i = ratingsTable.getSelectionIndex();
		assert i >= 0;
		ratingsTable.remove(i);
		setRemoveRatingButtonState();
	}

	void addRating(RatingType rType)
	{
		assert rType != null;
		// Only rating classes may be added here: aircraft type ratings and the IFR rating are
		// excluded by the assertion.
		assert !rType.isAc() && rType != RatingType.IFR;
		String rTypeName = de.CalmeTro.fly.Nls.getRatingTypeString(rType);
		TableItem[] items = ratingsTable.getItems();
		for (TableItem item: items) {
			// The localized name serves as the key, so adding a rating that is already in the
			// table does nothing.
			if (item.getText(0).equals(rTypeName))
				return;
		}
		TableItem item = new TableItem(ratingsTable, SWT.NONE);
		item.setText(0, rTypeName);
	}

	/**
	 * Reacts to selections in the person and duty combos. A typed name that matches no person
	 * leads to an offer to create one, and the add attendant button is enabled only while both a
	 * person and a duty are selected.
	 */
	private class AttendantListener extends FocusAdapter implements SelectionListener
	{
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			handleSelection(e.getSource());
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			handleSelection(e.getSource());
		}

		private Person createNewPerson(String name) {
	    	Person aPerson = Person.createPersonTemplate(name);
	    	NewPersonWizard npw = new NewPersonWizard(aPerson);
	    	WizardDialog dialog = new WizardDialog(getShell(), npw);
	    	dialog.open();
	    	// Returns whatever the wizard reports as created, which createPerson treats as
	    	// cancelled when it is null.
	    	return npw.getCreatedPerson();
	    }

		private void handleSelection(Object eventSource) {
			CompletingCombo combo = attendantCombo;
			// Only the person combo needs the lookup; a duty combo event goes straight to the
			// button state check below.
			if (eventSource == combo) {
		    	final Person person = attendantAdapter.getSelection();
		    	if (person != null) {
		    		// existing person: check if there is a default duty:
		    		Duty duty = person.getDefaultAttendantDuty();
		    		// A known person's default duty is preselected, but only if the person has
		    		// one; otherwise the current duty choice stays.
		    		if (duty != null)
		    			dutyAdapter.select(duty);
		    	} else {
		    		// Ask to create a new person:
		    		String name = combo.getText();
		    		// An empty combo text means nothing was typed, so no creation dialog is
		    		// offered.
		    		if (name.length() > 0)
		    			createPerson(name);
		    	}
		    }
			// The person is read again because createPerson may just have added and selected a new
			// person.
			final Person person = attendantAdapter.getSelection();
			final Duty duty = dutyAdapter.getSelection();
			addAttendantButton.setEnabled(person != null && duty != null);
		}

		/**
		 * Asks whether to create a person with the typed name, and opens the new person wizard
		 * only if the user agrees. A created person is added to the adapter and selected;
		 * declining or cancelling the wizard clears both the selection and the combo text, so no
		 * half-typed name is left in the combo.
		 */
		private void createPerson(String name) {
			final String msg = Nls.instance.getFormattedTemplate(
					"dialog.person.ask.create", name);
			if (MessageDialog.openQuestion(getShell(),
					Nls.instance.getString("Title.Question"), msg, false)) {
				Person aPerson = createNewPerson(name);
				if (aPerson != null) {
					attendantAdapter.addPerson(aPerson);
					attendantAdapter.select(aPerson);
				} else {
					attendantAdapter.select(null);
					attendantCombo.setText(""); //$NON-NLS-1$
				}
			} else {
				attendantAdapter.select(null);
				attendantCombo.setText(""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Registered on the rules combo (selection), the time field (focus) and the landings spinner
	 * (selection); every event leads to the same enabled state check.
	 */
	private class TimeDistributionListener extends FocusAdapter
		implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			handleSelection();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			handleSelection();
		}

		@Override
		public void focusLost(FocusEvent e) {
			// The time field reports only focus changes, so a typed time counts once the field
			// loses focus.
			handleSelection();
		}

		private void handleSelection() {
			final boolean hasFlightRules =
					timeDistributionFlightRulesAdapter.getSelection() != null;
			final boolean hasTime =
					timeDistributionTime.getTime() != null;
			final boolean hasLandings =
					timeDistributionLandings.getSelection() > 0;
			// Enabled exactly when addTimeDistributionEntry would not throw: for example, rules
			// set with no time and 0 landings stays disabled, while rules set with 3 landings and
			// no time is enabled.
			addTimeDistributionEntryButton.setEnabled(hasFlightRules &&
						(hasTime || hasLandings));
		}
	}
}
