/*
 * Builds an SWT form for entering or editing one flight-log entry: log owner and log, entry
 * number, date, flight rules, launch method, aircraft, pilot and duty, four times, departure and
 * destination airfields and the number of landings. The constructor stores the caller's listeners
 * and the data managers, then initGui calls initFields to create and wire the widgets before it
 * assigns layout data to them. Combo adapters from the managers sit between each combo and its
 * domain objects, and every getter and setter goes through them. Typing an unknown aircraft or
 * airfield opens a question dialog and a creation wizard, and the result is added to the adapters.
 * The caller sets insertPosition, and it is reset to null when the owner selection changes or a
 * date or time field loses focus.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.InsertFlightPosition;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.util.AircraftAdapter;
import de.CalmeTro.skylog.dao.util.AirfieldAdapter;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.aircraft.wizards.NewAircraftWizard;
import de.CalmeTro.skylog.ui.airfields.wizards.AirfieldWizard;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.comboadapter.DutyAdapter;
import de.CalmeTro.skylog.util.comboadapter.FlightRulesAdapter;
import de.CalmeTro.skylog.util.comboadapter.LaunchMethodAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.GenericSelectionAndFocusListener;
import de.CalmeTro.skylog.util.swt.widgets.DateChooser;
import de.CalmeTro.skylog.util.swt.widgets.TimeText;
import de.CalmeTro.util.Time;

import java.util.Date;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Composite with controls to edit all properties of a flight.
 */
class FlightPropertiesComposite1 extends DataComposite {
	protected AircraftAdapter acAdapter;
	private PersonAdapter ownerAdapter;
	private PersonAdapter pilotAdapter;
	protected ComboAdapter<LaunchMethod> launchAdapter;
	protected FlightRulesAdapter flightRulesAdapter;
	private ComboAdapter<FlightLog> logAdapter;
	private final IFlightLogManager flightLogManager;
	private final IAircraftManager aircraftManager;
	private final IPersonManager personManager;
	private final IAirfieldManager airfieldManager;
	protected DutyAdapter dutyAdapter;
	protected AirfieldAdapter fromAdapter;
	protected AirfieldAdapter toAdapter;
	/**
	 * Time pattern given to each of the four TimeText fields, together with the value 4.
	 */
	static final String HH_MM = "HH:mm";
	/**
	 * When true, createLogAdapter uses the full log adapter, and both insert-position radio
	 * buttons are disabled and unselected.
	 */
	private boolean editormode = false;
	/**
	 * Null means no position is known. The caller sets it through setInsertPosition, and
	 * insertPositionInvalidatedListener clears it.
	 */
	private InsertFlightPosition insertPosition = null;
	private Button insertMiddleButton;
	private Button insertAtEndButton;
	private Label entryNoLabel;
	private Text entryNoText;
	private Group logData;
	private Label ownerLabel;
	private Combo ownerCombo;
	private Label logLabel;
	private Combo logCombo;
	private Group flightData;
	private Label dateOfFlightLabel;
	private DateChooser dateOfFlightChooser;
	private Label flightRulesLabel;
	private Combo flightRules;
	private Label launchLabel;
	private Combo launchCombo;
	private Group acData;
	private Label acLabel;
	private CompletingCombo acCombo;
	private Label typeLabel;
	protected Text typeText;
	private Label classLabel;
	protected Text classText;
	private Group crewData;
	private Label pilotLabel;
	private Combo pilotCombo;
	private Label dutyLabel;
	private Combo dutyCombo;
	private Group timesData;
	private Label offBlockLabel;
	private TimeText offBlock;
	private Label takeOffLabel;
	private TimeText takeOff;
	private Label landingLabel;
	private TimeText landing;
	private Label onBlockLabel;
	private TimeText onBlock;
	private Group airfieldData;
	private Label fromLabel;
	protected CompletingCombo from;
	protected Text fromDetail;
	private Label toLabel;
	protected CompletingCombo to;
	protected Text toDetail;
	private Label landingsLabel;
	private Spinner landings;
	private Composite buttonsGroup;
	private Button localFlightButton;
	private Button createAirfieldButton;
	private Image afIm;
	/**
	 * Taken from logCombo when it is created, before any red marking, so markLogAndCountValid can
	 * restore it.
	 */
	private Color defaultForeground;
	private SelectionListener ownerListener;
	private SelectionListener logListener;
	private SelectionListener pilotListener;
	private DateChoosenListener dateOfFlightListener;
	protected AirfieldSelectionListener airfieldSelectionListener;
	protected AircraftSelectionListener aircraftSelectionListener;
	protected GenericSelectionAndFocusListener otherListener;
	/**
	 * Stays null until initLogDataFields creates it, so every widget that registers it must be
	 * built after that call.
	 */
	private SelectionAndFocusAdapter insertPositionInvalidatedListener = null;

	/**
	 * Constructor.
	 * 
	 * @param ownerListener
	 *            listener for changes in the owner
	 * @param logListener
	 *            listener for changes of the log
	 * @param pilotListener
	 *            listener for changes of the pilot
	 * @param dateListener
	 *            notified if date control changes
	 * @param genericListener
	 *            any changes of data are notified to this handler
	 * @param parent
	 *            parent of this composite
	 * @param style
	 *            style of this composite
	 * @param editormode
	 *            true if used for editing a flight
	 */
	FlightPropertiesComposite1(SelectionListener ownerListener, SelectionListener logListener,
			SelectionListener pilotListener, DateChoosenListener dateListener, GenericSelectionAndFocusListener genericListener,
			Composite parent, int style, boolean editormode) {
		// dataManager is not declared in this class, so it comes from DataComposite. The four
		// managers must be fetched before initGui, because initFields asks them for adapters.
		super(parent, style);
		flightLogManager = dataManager.getFlightLogManager();
		personManager = dataManager.getPersonManager();
		aircraftManager = dataManager.getAircraftManager();
		airfieldManager = dataManager.getAirfieldManager();

		// The listeners must be stored before initGui runs, because initFields reads these fields
		// when it attaches them to the new widgets.
		this.ownerListener = ownerListener;
		this.logListener = logListener;
		this.pilotListener = pilotListener;
		this.dateOfFlightListener = dateListener;
		this.otherListener = genericListener;
		this.editormode = editormode;
		initGui();
	}

	/**
	 * The outer layout has a single column, so the six groups built in initFields stack vertically
	 * in creation order.
	 */
	protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);
		// Must run first: every setLayoutData call below dereferences a widget that initFields
		// creates.
		initFields();

		logData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		logData.setLayout(layout);
		ownerLabel.setLayoutData(new GridData(SWT.LEFT));
		ownerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		logLabel.setLayoutData(new GridData(SWT.LEFT));
		logCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Each radio button spans all four columns of logData, so each gets its own row below the
		// owner and log pair.
		insertAtEndButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		insertMiddleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		flightData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		// Eight columns place four label/control pairs on one row: entry number, date, flight
		// rules and launch method.
		layout.numColumns = 8;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		flightData.setLayout(layout);
		entryNoLabel.setLayoutData(new GridData(SWT.LEFT));
		entryNoText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		dateOfFlightLabel.setLayoutData(new GridData(SWT.RIGHT));
		dateOfFlightChooser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		flightRulesLabel.setLayoutData(new GridData(SWT.RIGHT));
		flightRules.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		launchLabel.setLayoutData(new GridData(SWT.BEGINNING));
		launchCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		acData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		// Six columns hold the aircraft combo and the read-only type and class fields, each with
		// its label.
		layout.numColumns = 6;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		acData.setLayout(layout);
		acLabel.setLayoutData(new GridData(SWT.LEFT));
		acCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		typeLabel.setLayoutData(new GridData(SWT.RIGHT));
		typeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		classLabel.setLayoutData(new GridData(SWT.RIGHT));
		classText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		crewData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		crewData.setLayout(layout);
		pilotLabel.setLayoutData(new GridData(SWT.LEFT));
		pilotCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		dutyLabel.setLayoutData(new GridData(SWT.RIGHT));
		dutyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		timesData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		layout = new GridLayout();
		// Eight columns put the four label/time pairs on one row. The labels grab the extra width
		// and stay right-aligned beside their fields.
		layout.numColumns = 8;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		timesData.setLayout(layout);
		offBlockLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		offBlock.setLayoutData(new GridData(SWT.LEFT));
		takeOffLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		takeOff.setLayoutData(new GridData(SWT.LEFT));
		landingLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		landing.setLayoutData(new GridData(SWT.LEFT));
		onBlockLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		onBlock.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		airfieldData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		// Three columns: label, combo and read-only detail text for each airfield row. The last
		// row holds the landings label, the spinner and buttonsGroup.
		layout.numColumns = 3;
		airfieldData.setLayout(layout);
		fromLabel.setLayoutData(new GridData(SWT.BEGINNING));
		from.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		fromDetail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toLabel.setLayoutData(new GridData(SWT.BEGINNING));
		to.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		toDetail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		landingsLabel.setLayoutData(new GridData(SWT.BEGINNING));
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 5;
		landings.setLayoutData(gd);

		layout = new GridLayout();
		layout.numColumns = 2;
		buttonsGroup.setLayout(layout);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		buttonsGroup.setLayoutData(gd);
		localFlightButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		createAirfieldButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// Recomputes the layout now that every child has its layout data.
		layout();
	}

	/**
	 * Editing uses getFlightLogAdapter and a new flight uses getLatestFlightLogAdapter. The method
	 * is protected and is called from initLogDataFields during construction, so an override runs
	 * before any subclass field initialisers.
	 */
	protected ComboAdapter<FlightLog> createLogAdapter() {
		return editormode ? flightLogManager.getFlightLogAdapter() : flightLogManager.getLatestFlightLogAdapter();
	}

	private void initFields() {

		// Runs first because it creates insertPositionInvalidatedListener, which the date and time
		// fields below register. If this order changed, they would register null.
		initLogDataFields();

		flightData = new Group(this, SWT.NONE);
		flightData.setText(Nls.instance.getString("Properties.Flight.flightData"));

		entryNoLabel = new Label(flightData, SWT.NONE);
		entryNoLabel.setText(Nls.instance.getString("Properties.Flight.entryNo"));
		entryNoText = new Text(flightData, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);

		dateOfFlightLabel = new Label(flightData, SWT.NONE);
		dateOfFlightLabel.setText(Nls.instance.getString("Properties.Flight.dateOfFlight"));
		dateOfFlightChooser = new DateChooser(flightData, SWT.NONE);
		dateOfFlightChooser.setOneClickSelection(true);
		// The same listener serves as the date-chooser listener and as a focus listener, and
		// dispose removes it in both roles.
		if (dateOfFlightListener != null) {
			dateOfFlightChooser.addDateChooserListener(dateOfFlightListener);
			dateOfFlightChooser.addFocusListener(dateOfFlightListener);
		}
		dateOfFlightChooser.addFocusListener(insertPositionInvalidatedListener);


		flightRulesLabel = new Label(flightData, SWT.NONE);
		flightRulesLabel.setText(Nls.instance.getString("Properties.Flight.flightRules"));
		flightRules = new Combo(flightData, SWT.READ_ONLY);
		flightRulesAdapter = FlightRulesAdapter.create();
		flightRulesAdapter.setCombo(flightRules);
		flightRules.addSelectionListener(otherListener);

		launchLabel = new Label(flightData, SWT.NONE);
		launchLabel.setText(Nls.instance.getString("Properties.Flight.launchMethod"));
		launchCombo = new Combo(flightData, SWT.READ_ONLY);
		launchAdapter = LaunchMethodAdapter.create();
		launchAdapter.setCombo(launchCombo);
		// A new form starts with LaunchMethod.SELF. setLaunchMethod can replace this later.
		launchAdapter.select(LaunchMethod.SELF);

		acData = new Group(this, SWT.NONE);
		acData.setText(Nls.instance.getString("Properties.Flight.acData"));

		acLabel = new Label(acData, SWT.NONE);
		acLabel.setText(Nls.instance.getString("Properties.Flight.aircraft"));
		acCombo = new CompletingCombo(acData, SWT.NONE);
		acCombo.setUsePostFixCompletion(true);
		acAdapter = aircraftManager.getAircraftsAdapter();
		acAdapter.setCombo(acCombo);
		// One listener instance handles both selection and focus loss on the aircraft combo. It
		// keeps the type and class fields in step with the selection.
		aircraftSelectionListener = new AircraftSelectionListener();

		acCombo.addSelectionListener(aircraftSelectionListener);
		acCombo.addFocusListener(aircraftSelectionListener);
		if (otherListener != null) {
			acCombo.addSelectionListener(otherListener);
		}

		typeLabel = new Label(acData, SWT.NONE);
		typeLabel.setText(Nls.instance.getString("Properties.Flight.aircraftType"));
		typeText = new Text(acData, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);

		classLabel = new Label(acData, SWT.NONE);
		classLabel.setText(Nls.instance.getString("Properties.Flight.aircraftClass"));
		classText = new Text(acData, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);

		crewData = new Group(this, SWT.NONE);
		crewData.setText(Nls.instance.getString("Properties.Flight.crewData"));

		pilotLabel = new Label(crewData, SWT.NONE);
		pilotLabel.setText(Nls.instance.getString("Properties.Flight.pilot"));
		pilotCombo = new Combo(crewData, SWT.READ_ONLY);
		pilotAdapter = personManager.getPilotAdapter();
		pilotAdapter.setCombo(pilotCombo);
		if (pilotListener != null) {
			pilotCombo.addSelectionListener(pilotListener);
		}

		dutyLabel = new Label(crewData, SWT.NONE);
		dutyLabel.setText(Nls.instance.getString("Properties.Flight.pilotDuty"));
		dutyCombo = new Combo(crewData, SWT.READ_ONLY);
		dutyAdapter = DutyAdapter.create();
		dutyAdapter.setCombo(dutyCombo);
		if (otherListener != null) {
			dutyCombo.addSelectionListener(otherListener);
		}

		timesData = new Group(this, SWT.NONE);
		timesData.setText(Nls.instance.getString("Properties.Flight.timesData"));

		offBlockLabel = new Label(timesData, SWT.NONE);
		offBlockLabel.setText(Nls.instance.getString("Properties.Flight.offBlock"));
		// Each time field receives the same arguments: the border style, the value 4 and HH_MM.
		offBlock = new TimeText(timesData, SWT.BORDER, 4, HH_MM);
		if (otherListener != null) {
			offBlock.addFocusListener(otherListener);
		}
		offBlock.addFocusListener(insertPositionInvalidatedListener);

		takeOffLabel = new Label(timesData, SWT.NONE);
		takeOffLabel.setText(Nls.instance.getString("Properties.Flight.takeOff"));
		takeOff = new TimeText(timesData, SWT.BORDER, 4, HH_MM);
		if (otherListener != null) {
			takeOff.addFocusListener(otherListener);
		}
		takeOff.addFocusListener(insertPositionInvalidatedListener);

		// The fields are linked in the sequence off-block, take-off, landing, on-block: offBlock
		// to (takeOff, null), takeOff to (offBlock, landing), landing to (onBlock, takeOff) and
		// onBlock to (landing, null). Each link can be set only after both widgets exist, which is
		// why these calls are spread out.
		offBlock.setTimeContext(takeOff, null);

		landingLabel = new Label(timesData, SWT.NONE);
		landingLabel.setText(Nls.instance.getString("Properties.Flight.landing"));
		landing = new TimeText(timesData, SWT.BORDER, 4, HH_MM);
		if (otherListener != null) {
			landing.addFocusListener(otherListener);
		}
		landing.addFocusListener(insertPositionInvalidatedListener);

		takeOff.setTimeContext(offBlock, landing);

		onBlockLabel = new Label(timesData, SWT.NONE);
		onBlockLabel.setText(Nls.instance.getString("Properties.Flight.onBlock"));
		onBlock = new TimeText(timesData, SWT.BORDER, 4, HH_MM);
		if (otherListener != null) {
			onBlock.addFocusListener(otherListener);
		}
		onBlock.addFocusListener(insertPositionInvalidatedListener);

		landing.setTimeContext(onBlock, takeOff);
		onBlock.setTimeContext(landing, null);

		airfieldData = new Group(this, SWT.NONE);
		airfieldData.setText(Nls.instance.getString("Properties.Flight.airfieldData"));

		fromLabel = new Label(airfieldData, SWT.NONE);
		fromLabel.setText(Nls.instance.getString("Properties.Flight.airfieldFrom"));
		from = new CompletingCombo(airfieldData, SWT.NONE);
		// The preference is read once here. Both airfield combos get ICAO-only adapters or both
		// get the full list, and a later change in preferences affects only forms built
		// afterwards.
		boolean icaoOnly = Preferences.getDefault().getBooleanPreference("flight.IcaoAirfieldsOnly");
		if (icaoOnly)
			fromAdapter = airfieldManager.getIcaoAirfieldsAdapter();
		else
			fromAdapter = airfieldManager.getAirfieldsAdapter();
		fromAdapter.setCombo(from);

		// One instance serves both the from and to combos. It tells them apart by the event
		// source.
		airfieldSelectionListener = new AirfieldSelectionListener();

		from.addSelectionListener(airfieldSelectionListener);
		from.addFocusListener(airfieldSelectionListener);
		if (otherListener != null) {
			from.addSelectionListener(otherListener);
			from.addFocusListener(otherListener);
		}
		// Read-only, and filled from Airfield.getNameAndPosition by the listeners and
		// setDepartureAirfield.
		fromDetail = new Text(airfieldData, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);

		toLabel = new Label(airfieldData, SWT.NONE);
		toLabel.setText(Nls.instance.getString("Properties.Flight.airfieldTo"));
		to = new CompletingCombo(airfieldData, SWT.NONE);
		if (icaoOnly)
			toAdapter = airfieldManager.getIcaoAirfieldsAdapter();
		else
			toAdapter = airfieldManager.getAirfieldsAdapter();
		toAdapter.setCombo(to);
		to.addSelectionListener(airfieldSelectionListener);
		to.addFocusListener(airfieldSelectionListener);
		if (otherListener != null) {
			to.addSelectionListener(otherListener);
			to.addFocusListener(otherListener);
		}
		toDetail = new Text(airfieldData, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);

		landingsLabel = new Label(airfieldData, SWT.NONE);
		landingsLabel.setText(Nls.instance.getString("Properties.Flight.landings"));
		landings = new Spinner(airfieldData, SWT.SINGLE | SWT.BORDER);
		// The landings count is limited to 1 through 99 and starts at 1, so getNoOfLandings never
		// returns 0 from the spinner's own range.
		landings.setMinimum(1);
		landings.setMaximum(99);
		landings.setSelection(1);
		landings.addFocusListener(otherListener);

		buttonsGroup = new Composite(airfieldData, SWT.NONE);

		localFlightButton = new Button(buttonsGroup, SWT.PUSH | SWT.CENTER);
		localFlightButton.setText(Nls.instance.getString("Properties.Flight.localFlight"));
		localFlightButton.addSelectionListener(new CreateLocalFlightAdapter());
		createAirfieldButton = new Button(buttonsGroup, SWT.PUSH | SWT.CENTER);
		createAirfieldButton.setText(Nls.instance.getString("Properties.Flight.createAirfield"));
		// The composite creates this image, so dispose must release it.
		afIm = getImage("Bitburg-Tower16.gif");
		createAirfieldButton.setImage(afIm);
		createAirfieldButton.addSelectionListener(new CreateArfieldsAdapter());
	}

	private void initLogDataFields() {
		logData = new Group(this, SWT.NONE);
		logData.setText(Nls.instance.getString("Properties.Flight.logData"));

		ownerLabel = new Label(logData, SWT.NONE);
		ownerLabel.setText(Nls.instance.getString("Properties.Flight.logOwner"));
		ownerCombo = new Combo(logData, SWT.READ_ONLY);
		ownerAdapter = personManager.getLogOwnerAdapter();
		ownerAdapter.setCombo(ownerCombo);
		if (ownerListener != null) {
			ownerCombo.addSelectionListener(ownerListener);
		}
		// Clearing insertPosition on any owner selection or field focus loss stops a position
		// computed for earlier inputs from being reused after the owner, date or times change.
		insertPositionInvalidatedListener = new SelectionAndFocusAdapter() {
			public void focusLost(FocusEvent e) {
				insertPosition = null;
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				insertPosition = null;
			}
		};

		// The owner combo fires selection events, which call widgetSelected. The date and time
		// fields register the same listener for focus only.
		ownerCombo.addSelectionListener(insertPositionInvalidatedListener);

		logLabel = new Label(logData, SWT.NONE);
		logLabel.setText(Nls.instance.getString("Properties.Flight.log"));
		logCombo = new Combo(logData, SWT.READ_ONLY);
		logAdapter = createLogAdapter();
		logAdapter.setCombo(logCombo);
		if (logListener != null) {
			logCombo.addSelectionListener(logListener);
		}
		// Captured before any call to markLogAndCountInvalid can turn the combo red.
		defaultForeground = logCombo.getForeground();

		insertAtEndButton = new Button(logData, SWT.RADIO);
		insertAtEndButton.setText(Nls.instance.getString("Properties.Flight.insert.atEnd"));
		// A new flight defaults to inserting at the end. In editor mode neither radio button is
		// selected, so isInsertModeAtEnd returns false.
		insertAtEndButton.setSelection(!editormode);

		insertMiddleButton = new Button(logData, SWT.RADIO);
		insertMiddleButton.setText(Nls.instance.getString("Properties.Flight.insert.searchPos"));
		insertMiddleButton.setSelection(false);
		insertAtEndButton.setEnabled(!editormode);
		insertMiddleButton.setEnabled(!editormode);
		insertAtEndButton.addSelectionListener(otherListener);
		insertMiddleButton.addSelectionListener(otherListener);
	}

	/**
	 * Allow editing of all fields, except log file and owner.
	 */
	void initGuiForEdit() {
		// Log and owner are locked so an edited flight cannot move to another log. All other
		// controls stay enabled.
		logCombo.setEnabled(false);
		ownerCombo.setEnabled(false);
	}

	/**
	 * Removes each caller-supplied listener from the same widgets it was added to in initFields,
	 * then nulls the field, so a second call skips the removal blocks.
	 */
	public void dispose() {
		if (ownerListener != null) {
			ownerCombo.removeSelectionListener(ownerListener);
			ownerListener = null;
		}
		if (logListener != null) {
			logCombo.removeSelectionListener(logListener);
			logListener = null;
		}

		if (pilotListener != null) {
			pilotCombo.removeSelectionListener(pilotListener);
			pilotListener = null;
		}

		if (dateOfFlightListener != null) {
			dateOfFlightChooser.remDateChooserListener(dateOfFlightListener);
			dateOfFlightChooser.removeFocusListener(dateOfFlightListener);
			dateOfFlightListener = null;
		}

		if (otherListener != null) {
			flightRules.removeSelectionListener(otherListener);
			acCombo.removeSelectionListener(otherListener);
			dutyCombo.removeSelectionListener(otherListener);
			offBlock.removeFocusListener(otherListener);
			takeOff.removeFocusListener(otherListener);
			landing.removeFocusListener(otherListener);
			onBlock.removeFocusListener(otherListener);

			from.removeSelectionListener(otherListener);
			from.removeFocusListener(otherListener);
			to.removeSelectionListener(otherListener);
			to.removeFocusListener(otherListener);
			landings.removeFocusListener(otherListener);
			insertAtEndButton.removeSelectionListener(otherListener);
			insertMiddleButton.removeSelectionListener(otherListener);
			otherListener = null;
		}

		if (insertPositionInvalidatedListener != null) {
			ownerCombo.removeSelectionListener(insertPositionInvalidatedListener);
			dateOfFlightChooser.removeFocusListener(insertPositionInvalidatedListener);
			offBlock.removeFocusListener(insertPositionInvalidatedListener);
			takeOff.removeFocusListener(insertPositionInvalidatedListener);
			landing.removeFocusListener(insertPositionInvalidatedListener);
			onBlock.removeFocusListener(insertPositionInvalidatedListener);
			insertPositionInvalidatedListener = null;
		}

		// The image comes from getImage, not from a widget, so it is released here before the
		// widget tree is disposed by super.dispose.
		if (afIm != null) {
			afIm.dispose();
			afIm = null;
		}
		super.dispose();
	}

	void setFlightLog(FlightLog log) {
		// A null log clears the log selection and the entry number but leaves the owner as it was.
		if (log == null) {
			logCombo.deselectAll();
			entryNoText.setText("");
		} else {
			// The owner is selected before the log so both combos agree. The entry number shows
			// getNextEntryCount as text: a count of 42 shows "42".
			ownerAdapter.select(log.getOwner());
			logAdapter.select(log);
			int cnt = log.getNextEntryCount();
			entryNoText.setText(Integer.toString(cnt));
		}
	}

	FlightLog getFlightLog() {
		return logAdapter.getSelection();
	}

	boolean isInsertModeAtEnd() {
		return insertAtEndButton.getSelection();
	}

	/**
	 * Display.getCurrent returns null off the UI thread, so this must be called on it. The system
	 * colour belongs to the display and is not disposed here.
	 */
	void markLogAndCountInvalid() {
		Display display = Display.getCurrent();
		Color red = display.getSystemColor(SWT.COLOR_RED);
		logCombo.setForeground(red);
		entryNoText.setForeground(red);
	}

	/**
	 * Restores the colour saved in initLogDataFields. The same colour is applied to entryNoText.
	 */
	void markLogAndCountValid() {
		logCombo.setForeground(defaultForeground);
		entryNoText.setForeground(defaultForeground);
	}

	InsertFlightPosition getInsertPosition() {
		return insertPosition;
	}

	void setInsertPosition(InsertFlightPosition insertPosition) {
		this.insertPosition = insertPosition;
	}

	/**
	 * Returns 0 when the text is not a valid int. After setFlightLog(null) the text is "", so
	 * parseInt throws and the result is 0.
	 */
	int getEntryNo() {
		String number = entryNoText.getText();
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			// ignore, invalid
		}
		return 0;
	}

	void setEntryNo(int no) {
		entryNoText.setText(Integer.toString(no));
	}

	/**
	 * A null owner is ignored and the current selection is kept. setPilot, setFlightRules,
	 * setAircraft, setDuty and the airfield setters follow the same rule.
	 */
	void setOwner(Person owner) {
		if (owner == null)
			return;
		ownerAdapter.select(owner);
	}

	Person getOwner() {
		return ownerAdapter.getSelection();
	}

	PersonAdapter getPilotAdapter() {
		return pilotAdapter;
	}

	ComboAdapter<FlightLog> getLogAdapter() {
		return logAdapter;
	}

	PersonAdapter getOwnerAdapter() {
		return ownerAdapter;
	}

	/**
	 * @return null, if aDate is not set or not set correctly
	 */
	Date getDateOfFlight() {
		// The chooser's validity is checked first, so a malformed entry gives null rather than a
		// stale date.
		if (!dateOfFlightChooser.isInputValid())
			return null;
		return dateOfFlightChooser.getDate();
	}

	void setdateOfFlight(Date aDate) {
		dateOfFlightChooser.setDate(aDate);
	}

	FlightRules getFlightRules() {
		return flightRulesAdapter.getSelection();
	}

	LaunchMethod getLaunchMethod() {
		return launchAdapter.getSelection();
	}

	void setLaunchMethod(LaunchMethod lm) {
		launchAdapter.select(lm);
	}

	Aircraft getAircraft() {
		return acAdapter.getSelection();
	}

	void setPilot(Person pilotOrNull) {
		if (pilotOrNull == null)
			return;
		pilotAdapter.select(pilotOrNull);
	}

	void setFlightRules(FlightRules rulesOrNull) {
		if (rulesOrNull == null)
			return;
		flightRulesAdapter.select(rulesOrNull);
	}

	void setAircraft(Aircraft aircraftOrNull) {
		if (aircraftOrNull == null)
			return;
		acAdapter.select(aircraftOrNull);
	}

	void setDuty(Duty dutyOrNull) {
		if (dutyOrNull == null)
			return;
		dutyAdapter.select(dutyOrNull);
	}

	/**
	 * The detail text is set directly, because selecting through the adapter may not trigger
	 * AirfieldSelectionListener.
	 */
	void setDepartureAirfield(Airfield departureOrNull) {
		if (departureOrNull == null)
			return;
		fromAdapter.select(departureOrNull);
		fromDetail.setText(departureOrNull.getNameAndPosition());
	}

	void setDestinationAirfield(Airfield destinationOrNull) {
		if (destinationOrNull == null)
			return;
		toAdapter.select(destinationOrNull);
		toDetail.setText(destinationOrNull.getNameAndPosition());
	}

	Person getPilot() {
		return pilotAdapter.getSelection();
	}

	Duty getPilotDuty() {
		return dutyAdapter.getSelection();
	}

	Time getLanding() {
		return landing.getTime();
	}

	Time getOffBlock() {
		return offBlock.getTime();
	}

	Time getOnBlock() {
		return onBlock.getTime();
	}

	Time getTakeOff() {
		return takeOff.getTime();
	}

	/**
	 * Null on-block or off-block times keep the current field values. Take-off and landing are
	 * always passed to setTime, null included.
	 */
	void setTimes(Time off, Time on, Time start, Time land) {
		if (on != null)
			onBlock.setTime(on);
		if (off != null)
			offBlock.setTime(off);
		takeOff.setTime(start);
		landing.setTime(land);
	}

	Airfield getDepartureAirfield() {
		return fromAdapter.getSelection();
	}

	Airfield getDestinationAirfield() {
		return toAdapter.getSelection();
	}

	int getNoOfLandings() {
		return landings.getSelection();
	}

	void setNoOfLandings(int n) {
		landings.setSelection(n);
	}

	/**
	 * Focus goes to the first empty required choice, in the order owner, log, aircraft, pilot,
	 * duty. Example: owner and log are set but no aircraft, so acCombo gets focus. When all are
	 * set, the block-times preference chooses between off-block and take-off.
	 */
	@Override
	public boolean setFocus() {
		if (!super.setFocus()) {
			return false;
		}
		if (getOwner() == null) {
			return ownerCombo.setFocus();
		} else if (getFlightLog() == null) {
			return logCombo.setFocus();
		} else if (getAircraft() == null) {
			return acCombo.setFocus();
		} else if (getPilot() == null) {
			return pilotCombo.setFocus();
		} else if (getPilotDuty() == null) {
			return dutyCombo.setFocus();
		}
		boolean block = Preferences.getDefault().getBooleanPreference("flight.alwaysEnterBlockTimes");
		if (block) {
			return offBlock.setFocus();
		}
		return takeOff.setFocus();
	}

	/**
	 * A null aircraft blanks both read-only fields, so a cleared selection leaves no stale type or
	 * class behind.
	 */
	void setTypeAndClassFromAircraft(Aircraft aircraftOrNull) {
		if (aircraftOrNull == null) {
			typeText.setText("");
			classText.setText("");
		} else {
			typeText.setText(aircraftOrNull.getDetailTypeAndName());
			classText.setText(aircraftOrNull.getAcClassShortName());
		}
	}

	/**
	 * Input of four characters or fewer is taken as an ICAO code, longer input as a name: "ABCD"
	 * sets the ICAO field, "Hill Farm" sets the name. The wizard dialog is modal. Callers treat a
	 * null result as no airfield created.
	 */
	private Airfield createNewAirfield(String input) {
		Airfield anAirfield = new Airfield();
		if (input.length() <= 4) // ICAO key
			anAirfield.setIcao(input);
		else
			anAirfield.setName(input);
		AirfieldWizard naw = new AirfieldWizard();
		naw.setInitialFields(anAirfield);
		WizardDialog d = new WizardDialog(getShell(), naw);
		d.open();
		return naw.getCreatedAirfield();
	}

	/**
	 * Checks whether the selection in the airfield combos stays valid. Lets the user create a new airfield, if
	 * not.
	 */
	private final class AirfieldSelectionListener extends SelectionAndFocusAdapter {
		public void widgetSelected(SelectionEvent e) {
			handleEitherSelection(e);
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			handleEitherSelection(e);
		}

		/**
		 * Picks the adapter, detail field and combo from the event source. If the typed text
		 * matches no airfield, the user is asked whether to create one.
		 */
		private void handleEitherSelection(SelectionEvent e) {
			AirfieldAdapter adapter = e.getSource() == from ? fromAdapter : toAdapter;
			Text detail = e.getSource() == from ? fromDetail : toDetail;
			Airfield af = adapter.getSelection();
			detail.setText(af == null ? "" : af.getNameAndPosition());
			CompletingCombo combo = e.getSource() == from ? from : to;
			String afString = combo.getText();

			if (af == null && afString.length() > 0) {
				createAirfield(afString, adapter, combo);
			}
			// The selection is read again because createAirfield may have selected a new airfield
			// or cleared the combo, and the detail must match the final state.
			af = adapter.getSelection();
			if (af == null) {
				detail.setText("");
			}
		}

		private void createAirfield(String input, AirfieldAdapter adapter, CompletingCombo combo) {
			String msg = Nls.instance.getFormattedTemplate("dialog.airfield.ask.create", input);
			if (MessageDialog.openQuestion(getShell(), Nls.instance.getString("Title.Question"), msg, false)) {
				Airfield anAirfield = createNewAirfield(input);
				if (anAirfield != null) {
					// A new airfield goes into both adapters so either combo can offer it, but
					// only the combo that raised the event selects it.
					fromAdapter.addAirfield(anAirfield);
					toAdapter.addAirfield(anAirfield);
					adapter.select(anAirfield);
				} else {
					// Declining the question or cancelling the wizard clears both the text and the
					// selection, so unmatched text never stays in the combo.
					combo.setText("");
					adapter.select(null);
				}
			} else {
				adapter.select(null);
				combo.setText("");
			}
		}

		/**
		 * Focus loss only refreshes the detail text. Creation is offered only on a selection
		 * event.
		 */
		public void focusLost(FocusEvent e) {
			AirfieldAdapter adapter = e.getSource() == from ? fromAdapter : toAdapter;
			Text detail = e.getSource() == from ? fromDetail : toDetail;
			Airfield af = adapter.getSelection();
			detail.setText(af == null ? "" : af.getNameAndPosition());
		}
	}

	private final class AircraftSelectionListener extends SelectionAndFocusAdapter {

		public void widgetDefaultSelected(SelectionEvent e) {
			handleSelection(e.getSource());
		}

		public void widgetSelected(SelectionEvent e) {
			handleSelection(e.getSource());
		}

		/**
		 * If no aircraft matches the combo text and the text is not empty, the user is asked
		 * whether to create one. The selection is then read again so type and class match the
		 * final result, blank if nothing was chosen.
		 */
		private void handleSelection(Object eventSource) {
			CompletingCombo combo = acCombo;
			Aircraft ac = acAdapter.getSelection();
			if (ac != null)
				setTypeAndClassFromAircraft(ac);
			else {
				String name = combo.getText();
				if (name.length() > 0) {
					createAircraft(name);
				}
			}
			ac = acAdapter.getSelection();
			setTypeAndClassFromAircraft(ac);
		}

		private void createAircraft(String registration) {
			String msg = Nls.instance.getFormattedTemplate("dialog.aircraft.ask.create", registration);
			if (MessageDialog.openQuestion(getShell(), Nls.instance.getString("Title.Question"), msg, false)) {
				Aircraft ac = createNewAircraft(FlightPropertiesComposite1.this, registration);
				if (ac != null) {
					// The new aircraft is added to the adapter before it is selected, so select
					// can find it among the combo items.
					acAdapter.addAircraft(ac);
					acAdapter.select(ac);
					setTypeAndClassFromAircraft(ac);
				} else {
					acAdapter.select(null);
					acCombo.setText("");
				}
			} else {
				// Declining clears the selection and the text, so handleSelection then blanks the
				// type and class fields.
				acAdapter.select(null);
				acCombo.setText("");
			}
		}

		public void focusLost(FocusEvent e) {
			Aircraft ac = acAdapter.getSelection();
			setTypeAndClassFromAircraft(ac);
		}

		/**
		 * The registration typed in the combo seeds the wizard. A null result means the wizard
		 * created no aircraft.
		 */
		private Aircraft createNewAircraft(FlightPropertiesComposite1 flightPropertiesComposite1,
				String registration) {
			Aircraft ac = new Aircraft();
			ac.setRegistration(registration);
			NewAircraftWizard naw = new NewAircraftWizard(ac);
			WizardDialog d = new WizardDialog(flightPropertiesComposite1.getShell(), naw);
			d.open();
			return naw.getCreatedAircraft();
		}
	}

	private final class CreateArfieldsAdapter extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// Starts the airfield wizard with empty input. An empty string is four characters or
			// fewer, so createNewAirfield calls setIcao with it.
			Airfield af = createNewAirfield("");
			if (af == null) {
				return;
			}
			// The new airfield is offered in both combos but is not selected in either.
			fromAdapter.addAirfield(af);
			toAdapter.addAirfield(af);
		}
	}

	private final class CreateLocalFlightAdapter extends SelectionAdapter {
		/**
		 * Makes destination equal to departure. With no departure, the pilot's home base fills
		 * both fields. Example: departure unset and a pilot with a home base, so both airfields
		 * become that base. With neither departure nor pilot, nothing changes.
		 */
		void makeLocalFlight() {
			Airfield dept = getDepartureAirfield();
			Person pilot = getPilot();
			if (dept == null && pilot == null)
				return;
			// The pilot cannot be null here, because the check above returns when both are null.
			if (dept == null) {
				Airfield home = pilot.getHomeBase();
				if (home != null) {
					setDepartureAirfield(home);
					setDestinationAirfield(home);
				}
			} else {
				setDestinationAirfield(dept);
			}
		}

		public void widgetSelected(SelectionEvent e) {
			makeLocalFlight();
		}
	}

}
