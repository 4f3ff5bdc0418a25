/*
 * An SWT panel for an export wizard where the user picks a log owner, which flights to export
 * (every log, all flights, one log or a numbered range), an export method and a target file. The
 * constructor builds the widgets through initGui and initFields, applies defaults, then calls
 * asnycGetState, whose getState override restores earlier choices from the preference store. The
 * inner ChangeListener, attached to every choice widget, writes each choice back under the keys
 * below and rebuilds the default file path. getExportFilterType reads the radio buttons, and
 * defaultPath, getExportFilterPattern and the saved state all branch on its result.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.interfaces.exports.FlightsExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

class FlightLogExportPropertiesComposite extends
		ExportPropertiesComposite<FlightsExportFilterType> {

	// Fields that must be disposed.
	private Group pilotGroup;
	private Label pilotLabel;
	private Combo pilotCombo;

	private PersonAdapter pilotAdapter;

	private Group flightsGroup;
	/**
	 * The four radio buttons share flightsGroup, so a click selects one and clears the others;
	 * setting them from code does not clear the others.
	 */
	private Button allLogsButton;
	private Button allFlightsButton; // Single Button Selection.
	private Button logButton;
	private Combo logsCombo;
	private ComboAdapter<FlightLog> logsAdapter;
	private Button rangeButton;
	private Label firstFlightLabel;
	private Spinner firstFlight;
	private Label lastFlightLabel;
	private Spinner lastFlight;

	private SelectionListener dependencyUpdateSelectionListener;

	/**
	 * Preference keys written through saveState in ChangeListener and read back in getState after
	 * getPrefixedKey adds the section prefix.
	 */
	private static final String EXPORT_METHOD = "flightsExportMethod";
	private static final String EXPORT_FILTER_TYPE = "flightsExportFilterType";
	private static final String SELECTED_PILOT = "flightsExportPilot";
	private static final String SELECTED_LOG = "flightsExportLog";
	private static final String SELECTED_RANGE_MIN = "flightsExportRangeMin";
	private static final String SELECTED_RANGE_MAX = "flightsExportRangeMax";

	private final IFlightLogManager flightLogManager;

	/**
	 * Initial pilot and flight bounds; minFlight and maxFlight reach the spinners only when pilot
	 * is not null.
	 */
	private final Person pilot;
	private final int minFlight;
	private final int maxFlight;

	FlightLogExportPropertiesComposite(Shell parentShell, Person pilot,
			final int min, final int max, ModifyListener modifyListenerArg,
			SelectionListener exportSelectionListener,
			SelectionListener dependencyListener, Composite parent, int style) {

		super(parentShell, parent, style);

		// All three listeners are required, while pilot may be null.
		if ((exportSelectionListener == null) || (dependencyListener == null)
				|| (modifyListenerArg == null)) {

			throw new IllegalArgumentException();
		}

		// Must be set before initGui, because initFields calls setFlightLogsToSelect, which uses
		// flightLogManager.
		flightLogManager = dataManager.getFlightLogManager();
		this.pilot = pilot;
		this.minFlight = min;
		this.maxFlight = max;
		// The listeners are stored before initGui because initFields attaches them to the widgets;
		// SWT rejects a null listener with IllegalArgumentException.
		this.dependencyUpdateSelectionListener = dependencyListener;
		this.modifyListener = modifyListenerArg;
		this.exportMethodSelectionListener = exportSelectionListener;

		// Order matters: widgets must exist before setDefaults selects them, and the stored state
		// read afterwards overrides the defaults.
		initGui();
		setDefaults();

		asnycGetState();
		browseButton.setFocus();
	}

	/**
	 * The ALL radio is selected before setDefaultPath, so the first default path is built for that
	 * filter type.
	 */
	protected void setDefaults() {
		allFlightsButton.setSelection(true);
		exportAdapter.select("ExportMethods.flights.openofficeCalc");
		setDefaultPath();
	}

	/**
	 * Builds directory, optional pilot name, a fixed name part, a filter suffix and the extension.
	 * Example: with the directory "/docs", pilot "Smith" and range 3 to 7 the result is
	 * "/docs/Smith-" + part + "-3-7." + extension; for range 5 to 5 the suffix is only "-5". With
	 * no stored directory the name is relative.
	 */
	@Override
	protected String defaultPath() {

		final StringBuilder builder = new StringBuilder();

		final String dir = Preferences.getDefault().getStringPreference(
				"OpenOffice.Document.Path");
		if (dir != null) {

			builder.append(dir);
			if (!dir.endsWith(File.separator)) {

				builder.append(File.separatorChar);
			}
		}

		// The pilot prefix is left out when no pilot is selected or when ALL_LOGS is chosen.
		final Person selectedPilot = getPilot();
		if ((selectedPilot != null)
				&& (getExportFilterType() != FlightsExportFilterType.ALL_LOGS)) {

			builder.append(selectedPilot.getName());
			builder.append('-');
		}

		builder.append(Nls.instance
				.getString("Properties.ExportFlights.defaultFileNamePart"));
		// LOG with no selected log, ALL and ALL_LOGS add no suffix.
		switch (getExportFilterType()) {

		case LOG:
			final FlightLog selectedFlightLog = logsAdapter.getSelection();
			if (selectedFlightLog != null) {
				builder.append('-');
				builder.append(selectedFlightLog.getName());
			}
			break;

		case RANGE:
			builder.append('-');
			builder.append(getFirstFlight());
			if (getFirstFlight() != getLastFlight()) {

				builder.append('-');
				builder.append(getLastFlight());
			}
			break;

		default:
			break;
		}

		builder.append('.');
		builder.append(getDefaultExtension());

		return builder.toString();
	}

	/**
	 * initFields runs first so every widget exists before layout data is set; super.initGui runs
	 * last.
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

		// Pilot.
		pilotGroup.setLayoutData(new GridData(GridData.FILL,
				GridData.BEGINNING, true, false));

		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		pilotGroup.setLayout(layout);

		pilotLabel.setLayoutData(new GridData(SWT.LEFT,
				GridData.CENTER, false, false));
		pilotCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
				true, false));

		// Pack of flights.
		flightsGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, false));

		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		flightsGroup.setLayout(layout);

		// The flights group has three columns: each "all" radio fills a row, the log radio sits
		// beside a combo spanning two columns, and the range radio spans two rows holding the
		// first and last flight label and spinner.
		GridData gd = new GridData(SWT.LEFT,
				GridData.CENTER, false, false);
		gd.horizontalSpan = 3;
		allLogsButton.setLayoutData(gd);

		gd = new GridData(SWT.LEFT, GridData.CENTER,
				false, false);
		gd.horizontalSpan = 3;
		allFlightsButton.setLayoutData(gd);

		logButton.setLayoutData(new GridData(SWT.LEFT,
				GridData.CENTER, false, false));
		gd = new GridData(SWT.LEFT, GridData.CENTER, true,
				false);
		gd.horizontalSpan = 2;
		logsCombo.setLayoutData(gd);

		gd = new GridData(SWT.LEFT, GridData.CENTER,
				false, false);
		gd.verticalSpan = 2;
		rangeButton.setLayoutData(gd);
		firstFlightLabel.setLayoutData(new GridData(
				SWT.LEFT, GridData.CENTER, false, false));
		firstFlight.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
				true, false));
		lastFlightLabel.setLayoutData(new GridData(
				SWT.LEFT, GridData.CENTER, false, false));
		lastFlight.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
				true, false));

		super.initGui();
	}

	private void initFields() {

		// Created first because nearly every widget below registers it.
		this.changeListener = new ChangeListener();

		// ########## Pilot.

		pilotGroup = new Group(this, SWT.NONE);
		pilotGroup.setText(Nls.instance.getString("Properties.ExportFlights.pilot"));

		pilotLabel = new Label(pilotGroup, SWT.SHADOW_IN);
		pilotLabel.setText(Nls.instance.getString("Properties.ExportFlights.Owner"));
		pilotCombo = new Combo(pilotGroup, SWT.READ_ONLY);

		pilotAdapter = dataManager.getPersonManager()
				.getLogOwnerAdapter();
		pilotAdapter.setCombo(pilotCombo);
		// Selecting the pilot here, before setFlightLogsToSelect, makes the log combo list that
		// pilot's logs.
		if (this.pilot != null) {
			pilotAdapter.select(this.pilot);
		}

		// Both the pilot and the log combo notify the caller's dependency listener as well as
		// changeListener.
		pilotCombo.addSelectionListener(dependencyUpdateSelectionListener);
		pilotCombo.addSelectionListener(changeListener);

		// ########## Flights.

		flightsGroup = new Group(this, SWT.NONE);
		flightsGroup.setText(Nls.instance.getString("Properties.ExportFlights.Flights"));

		allLogsButton = new Button(flightsGroup, SWT.RADIO);
		allLogsButton.setText(Nls.instance.getString("Properties.ExportFlights.allLogs"));
		allLogsButton.addSelectionListener(changeListener);

		allFlightsButton = new Button(flightsGroup, SWT.RADIO);
		allFlightsButton.setText(Nls.instance.getString("Properties.ExportFlights.all"));
		allFlightsButton.addSelectionListener(changeListener);

		logButton = new Button(flightsGroup, SWT.RADIO);
		logButton.setText(Nls.instance.getString("Properties.ExportFlights.log"));
		logButton.addSelectionListener(changeListener);

		logsCombo = new Combo(flightsGroup, SWT.READ_ONLY);
		setFlightLogsToSelect();
		logsCombo.addSelectionListener(dependencyUpdateSelectionListener);
		logsCombo.addSelectionListener(changeListener);

		rangeButton = new Button(flightsGroup, SWT.RADIO);
		rangeButton.setText(Nls.instance.getString("Properties.ExportFlights.range"));
		rangeButton.addSelectionListener(changeListener);

		firstFlightLabel = new Label(flightsGroup, SWT.SHADOW_IN);
		firstFlightLabel
				.setText(Nls.instance.getString("Properties.ExportFlights.FirstFlight"));
		firstFlight = new Spinner(flightsGroup, SWT.BORDER | SWT.SINGLE);
		// Without a pilot the spinners keep SWT's default limits and selection.
		if (this.pilot != null) {
			setSpinnerLimits(firstFlight, this.minFlight, this.maxFlight);
			firstFlight.setSelection(this.minFlight);
		}
		// Spinner edits reach the caller's modify listener and changeListener; focus changes reach
		// changeListener too.
		firstFlight.addModifyListener(modifyListener);
		firstFlight.addModifyListener(changeListener);
		firstFlight.addFocusListener(changeListener);

		lastFlightLabel = new Label(flightsGroup, SWT.SHADOW_IN);
		lastFlightLabel
				.setText(Nls.instance.getString("Properties.ExportFlights.LastFlight"));
		lastFlight = new Spinner(flightsGroup, SWT.BORDER | SWT.SINGLE);
		if (this.pilot != null) {
			setSpinnerLimits(lastFlight, this.minFlight, this.maxFlight);
			lastFlight.setSelection(this.maxFlight);
		}
		lastFlight.addModifyListener(modifyListener);
		lastFlight.addModifyListener(changeListener);
		lastFlight.addFocusListener(changeListener);

		// Export method and Path
		createExportPathAndMethodWidgets(
				"Properties.ExportFlights.ExportMethods",
				"Properties.ExportFlights.ExportMethod",
				FlightsExportMethodsAdapter.create(),
				"Properties.ExportFlights.Path");
	}

	/**
	 * Listeners are removed and their fields set to null before super.dispose, so a second call
	 * skips the removals.
	 */
	@Override
	public void dispose() {

		removeExportPathAndMethodListener();

		if (this.changeListener != null) {

			pilotCombo.removeSelectionListener(this.changeListener);
			logsCombo.removeSelectionListener(this.changeListener);
			firstFlight.removeModifyListener(this.changeListener);
			firstFlight.removeFocusListener(this.changeListener);
			lastFlight.removeModifyListener(this.changeListener);
			lastFlight.removeFocusListener(this.changeListener);

			allFlightsButton.removeSelectionListener(this.changeListener);
			allLogsButton.removeSelectionListener(this.changeListener);
			logButton.removeSelectionListener(this.changeListener);
			rangeButton.removeSelectionListener(this.changeListener);

			this.changeListener = null;
		}
		if (this.modifyListener != null) {
			firstFlight.removeModifyListener(this.modifyListener);
			lastFlight.removeModifyListener(this.modifyListener);
			this.modifyListener = null;
		}

		if (this.dependencyUpdateSelectionListener != null) {
			this.pilotCombo.removeSelectionListener(this.dependencyUpdateSelectionListener);
			this.logsCombo.removeSelectionListener(this.dependencyUpdateSelectionListener);
			this.dependencyUpdateSelectionListener = null;
		}
		this.exportMethodSelectionListener = null;

		super.dispose();
	}

	/**
	 * Null when no owner is selected in the pilot combo.
	 */
	public Person getPilot() {
		return pilotAdapter.getSelection();
	}

	/**
	 * The pilot is selected first because setFlightLogsToSelect reads it to refill the log combo.
	 */
	public void setPilotAndFlightRange(Person pilotArg, int min, int max) {

		this.pilotAdapter.select(pilotArg);
		setFlightLogsToSelect();
		setFlightsRange(min, max);
	}

	/**
	 * Keeps each old spinner value if it lies within the new bounds, otherwise resets it. Example:
	 * old 3 to 9 and new bounds 5 to 20 give 5 to 9, since 3 is out of range and 9 is kept.
	 */
	public void setFlightsRange(int min, int max) {

		final int oldMin = this.firstFlight.getSelection();
		final int oldMax = this.lastFlight.getSelection();

		setSpinnerLimits(this.firstFlight, min, max);
		setSpinnerLimits(this.lastFlight, min, max);

		if (!setSpinnerSelection(this.firstFlight, oldMin)) {
			this.firstFlight.setSelection(min);
		}
		if (!setSpinnerSelection(this.lastFlight, oldMax)) {
			this.lastFlight.setSelection(max);
		}
	}

	/**
	 * Replaces logsAdapter with a new adapter built for the current pilot, so getLog and later
	 * lookups use the newest list.
	 */
	public void setFlightLogsToSelect() {

		this.logsAdapter = this.flightLogManager.getFlightLogAdapter(
				getPilot());
		this.logsAdapter.setCombo(logsCombo);
	}

	/**
	 * Returns false and leaves the spinner as it is when value lies outside its limits.
	 */
	private boolean setSpinnerSelection(Spinner spinner, int value) {

		final int min = spinner.getMinimum();
		final int max = spinner.getMaximum();

		if ((min <= value) && (value <= max)) {
			spinner.setSelection(value);
			return true;
		}
		return false;
	}

	/**
	 * The order avoids SWT ignoring a minimum above the current maximum. Example: limits 1 to 10
	 * and new 20 to 30 need the maximum raised to 30 before the minimum becomes 20; new 1 to 5
	 * from 10 to 50 needs the minimum lowered first.
	 */
	private void setSpinnerLimits(Spinner spinner, int min, int max) {
		if (min > spinner.getMaximum()) {
			spinner.setMaximum(max);
			spinner.setMinimum(min);
		} else {
			spinner.setMinimum(min);
			spinner.setMaximum(max);
		}
	}

	public int getFirstFlight() {
		return firstFlight.getSelection();
	}

	public int getLastFlight() {
		return lastFlight.getSelection();
	}

	public FlightLog getLog() {
		return this.logsAdapter.getSelection();
	}

	@Override
	protected String getExportFileChooserTitle() {
		return "Title.FlightsExportFile";
	}

	/**
	 * The same key, prefixed, is used in getState to restore the saved path.
	 */
	@Override
	protected String getExportFilePathKey() {
		return "flightsExportPath";
	}

	/**
	 * LOG gives the log name, or "" when no log is selected; RANGE gives "first:last", such as
	 * "3:7"; ALL and ALL_LOGS give null.
	 */
	@Override
	public String getExportFilterPattern() {

		final StringBuilder builder = new StringBuilder();

		FlightLog log;
		switch (getExportFilterType()) {

		case LOG:
			log = logsAdapter.getSelection();
			return log == null ? "" : log.getName();

		case RANGE:
			builder.append(Integer.toString(getFirstFlight()));
			builder.append(':');
			builder.append(Integer.toString(getLastFlight()));
			break;

		case ALL:
		case ALL_LOGS:
		default:
			return null;
		}

		return builder.toString();
	}

	/**
	 * Checked in a fixed order; when none of the first three is selected, RANGE is returned, and
	 * the assert only checks that when assertions are enabled.
	 */
	public FlightsExportFilterType getExportFilterType() {

		if (allLogsButton.getSelection()) {
			return FlightsExportFilterType.ALL_LOGS;
		}
		if (allFlightsButton.getSelection()) {
			return FlightsExportFilterType.ALL;
		}
		if (logButton.getSelection()) {
			return FlightsExportFilterType.LOG;
		}
		assert (rangeButton.getSelection());
		return FlightsExportFilterType.RANGE;
	}

	/**
	 * Answers true whichever radio button is selected.
	 */
	@Override
	public boolean isFilterTypeAll() {
		return true;
	}

	protected String getDialogSettingsSection() {
		return "ExportFlights"; //$NON-NLS-1$
	}

	/**
	 * Restores the method, filter type, path, log and range in that order, then fires the export
	 * method listener. An unknown filter name makes valueOf throw IllegalArgumentException, and a
	 * non-numeric range value makes parseInt throw NumberFormatException.
	 */
	@Override
	protected IPreferenceStore getState() {

		final IPreferenceStore pStore = super.getState();

		String value = pStore.getString(getPrefixedKey(EXPORT_METHOD));
		String methodValue = value;
		if (!StringUtils.isEmpty(methodValue)) {
			exportAdapter.select(value);
		}

		value = pStore.getString(getPrefixedKey(EXPORT_FILTER_TYPE));
		String filterTypeValue = value;
		if (!StringUtils.isEmpty(filterTypeValue)) {

			// All four radios are cleared first because setting one from code does not clear its
			// siblings.
			this.allLogsButton.setSelection(false);
			this.allFlightsButton.setSelection(false);
			this.logButton.setSelection(false);
			this.rangeButton.setSelection(false);

			switch (FlightsExportFilterType.valueOf(value)) {

			case ALL:
				this.allFlightsButton.setSelection(true);
				break;

			case LOG:
				this.logButton.setSelection(true);
				break;

			case RANGE:
				this.rangeButton.setSelection(true);
				break;

			case ALL_LOGS:
				this.allLogsButton.setSelection(true);
				break;

			default:
				break;
			}
		}

		// The filter type is already restored here, so a default path built at this point reflects
		// it.
		value = pStore.getString(getPrefixedKey(getExportFilePathKey()));
		String pathValue = value;
		if (!StringUtils.isEmpty(pathValue)) {
			setExportPath(value);
			// The parent folder is null when the stored path has no directory part.
			this.defaultExportFolder = new File(value).getParentFile();
		} else {
			setExportPath(defaultPath());
		}

		value = pStore.getString(getPrefixedKey(SELECTED_LOG));
		String logValue = value;
		// A saved log is restored only when the saved pilot's full name matches the current pilot,
		// because the log is looked up by owner and name.
		if (!StringUtils.isEmpty(logValue) && (getPilot() != null)) {

			final String logsPilotFullName = pStore
					.getString(getPrefixedKey(SELECTED_PILOT));

			if (getPilot().getFullName().equals(logsPilotFullName)) {

				final FlightLog log = this.flightLogManager
						.queryByOwnerAndName(new FlightLog(getPilot(), value));
				this.logsAdapter.select(log);
			}
		}

		final String minRange = pStore.getString(getPrefixedKey(SELECTED_RANGE_MIN));
		final String maxRange = pStore.getString(getPrefixedKey(SELECTED_RANGE_MAX));

		// Saved values outside the spinner's current limits are dropped by setSpinnerSelection.
		if (!StringUtils.isEmpty(minRange)) {
			final int min = Integer.parseInt(minRange);
			setSpinnerSelection(firstFlight, min);
		}
		if (!StringUtils.isEmpty(maxRange)) {
			final int max = Integer.parseInt(maxRange);
			setSpinnerSelection(lastFlight, max);
		}

		// Called with a null event, so this listener must not rely on the event.
		exportMethodSelectionListener.widgetSelected(null);

		return pStore;
	}

	/**
	 * Saves every current choice to the preference store, then rebuilds the default path unless
	 * the path was edited.
	 */
	protected class ChangeListener extends AbstractChangeListener {

		protected void updatePath() {

			final FlightLogExportPropertiesComposite composite = FlightLogExportPropertiesComposite.this;
			final String method = composite.getExportMethod();
			composite.saveState(EXPORT_METHOD, method);
			// Pilot and log are saved only when selected, so an earlier saved value stays when
			// nothing is selected.
			if (composite.getPilot() != null) {
				composite.saveState(SELECTED_PILOT, composite.getPilot()
						.getFullName());
			}
			if (composite.logsAdapter.getSelection() != null) {
				composite.saveState(SELECTED_LOG, composite.logsAdapter.getSelection().getName());
			}
			composite.saveState(SELECTED_RANGE_MIN, Integer.toString(composite.getFirstFlight()));
			composite.saveState(SELECTED_RANGE_MAX, Integer.toString(composite.getLastFlight()));
			composite.saveState(EXPORT_FILTER_TYPE, composite.getExportFilterType().name());

			// Once pathEdited is true, the path in the field is kept and not replaced by the
			// generated default.
			if (composite.pathEdited) {
				return;
			}
			composite.setDefaultPath();
		}
	}
}
