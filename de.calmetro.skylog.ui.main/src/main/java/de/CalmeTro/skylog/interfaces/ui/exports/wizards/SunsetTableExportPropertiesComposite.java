/*
 * Collects the settings for a yearly sunrise/sunset table export: an airfield, an elevation above
 * MSL from 0 to 30000 and a year from 2000 to 2100, next to the export path and method widgets
 * built by the base class. initGui builds the widgets through initFields, lays them out and then
 * switches encryption off. setDefaults picks the single OpenOffice Calc method and the current
 * year. One ChangeListener on the combo and both spinners saves the choices as dialog state and,
 * until the user edits the path, rebuilds the default file name. The calendar field is shared by
 * defaultPath and getTimePeriod, so setDefaults must run before either is used.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.util.AirfieldAdapter;
import de.CalmeTro.skylog.interfaces.exports.SunsetExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.util.DateInterval;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Gui zur Eingabe der Eigenschaften für den Export von
 * Tabellen der Sonnenuntergangs/-aufgangszeiten.
 */
public class SunsetTableExportPropertiesComposite extends
		ExportPropertiesComposite<SunsetExportFilterType> {

	/** Gruppe für Flugplatz-Objekte. */
	private Group locationGroup;
	/** Label für Flugplatzauswahl. */
	private Label airfieldLabel;
	/** Auswahl für Flugplatzdaten. */
	private CompletingCombo airfieldCombo;
	/** Adapter für Flugplatzauswahl. */
	private AirfieldAdapter airfieldAdapter;
	/** Label für Eingabe der Höhe des Tabellenpunktes MSL. */
	private Label elevLabel;
	/** Eingabe der Höhe des Tabellenpunktes MSL. */
	private Spinner elevSpinner;
	/** Gruppe für Zeitraum-Eingaben. */
	private Group timeGroup;
	/** Label für Jahreszahl. */
	private Label yearLabel;
	/** Auswahl der Jahreszahl für den Export. */
	private Spinner yearSpinner;

	/** GUI-Dialog-Based-Preferences: Export-Methode für Tabellen Sonnenauf-/-untergänge */
	private static final String EXPORT_METHOD = "sunsetTableExportMethod";
	/** GUI-Dialog-Based-Preferences: Exportfilter */
	private static final String EXPORT_FILTER_TYPE = "sunsetTableExportFilterType";
	/** GUI-Dialog-Based-Preferences: Ausgewählter Flugplatz */
	private static final String SELECTED_AIRFIELD = "sunsetTableAirfield";
	/** GUI-Dialog-Based-Preferences: Ausgewählte Höhe */
	private static final String SELECTED_ELEV = "sunsetTableElev";

	/** Baut Kalender-Berechnungen auf. */
	private Calendar calendar;

	/** Heimat-Flugplatz. */
	private final Airfield homebase;

	/**
	 * Standard-Konstruktor für Objekte der Klasse.
	 * @param aShell Das Hauptfenster.
	 * @param anAirfield Heimat-Flugplatz.
	 * @param aMl Ein Objekt der Klasse, das SWT ModifyListener implementiert.
	 * @param aCsl Ein Objekt der Klasse, das SWT SelectionListener implementiert.
	 * @param aParent Übergeordnetes SWT-Control
	 * @param style Zeichenstil
	 */
	public SunsetTableExportPropertiesComposite(Shell aShell,
			Airfield anAirfield, final ModifyListener aMl,
			final SelectionListener aCsl, final Composite aParent,
			final int style) {
		super(aShell, aMl, aCsl, aParent, style);

		homebase = anAirfield;
		
		// airfieldAdapter is only assigned in initFields (reached through initGui), so this select
		// needs initGui to have run inside the super constructor; a null home airfield leaves the
		// combo unselected.
		if (homebase != null) {
			airfieldAdapter.select(homebase);
		}
	}

	@Override
	protected void setDefaults() {
		// Exportmethode setzen 
		this.exportAdapter.select("ExportMethods.sunsettable.openofficeCalc");
		
		// Jahr
		this.calendar = Calendar.getInstance();
		this.yearSpinner.setSelection(this.calendar.get(Calendar.YEAR));

		// Must follow the year selection, because defaultPath reads the year back through
		// getTimePeriod.
		setDefaultPath();
	}

	@Override
	protected String defaultPath() {
		// Builds "<dir><sep><airfield>-<name part><year>.<ext>"; with dir "/docs", airfield "ABCD"
		// and year 2024 this gives "/docs/ABCD-<name part>2024.<ext>". A missing directory
		// preference or airfield drops that piece.
		StringBuilder b = new StringBuilder();
		String dir = Preferences.getDefault().getStringPreference(
				"OpenOffice.Document.Path");
		if (dir != null) {
			b.append(dir);
			// Avoids a doubled separator when the preference already ends with one.
			if (!dir.endsWith(File.separator)) {
				b.append(File.separatorChar);
			}
		}

		Airfield af = this.getAirfield();
		if (af != null) {
			b.append(af.getIcaoOrName());
			b.append('-');
		}
		b.append(Nls.instance
				.getString("Properties.ExportSunsetTable.defaultFileNamePart"));

		// Den Export-Filter in den Namen aufnehmen.
		SunsetExportFilterType anExportFilterType = this.getExportFilterType();
		// getExportFilterType always returns SUNSETS_YEAR here, so the year is always part of the
		// name.
		if (anExportFilterType == SunsetExportFilterType.SUNSETS_YEAR) {
			DateInterval di = getTimePeriod();
			
			// getTimePeriod has just overwritten the shared calendar, so it is reset to the from
			// date before the year is read.
			this.calendar.setTime(di.from());
			int year = this.calendar.get(Calendar.YEAR);
			b.append(year);
		}
		
		b.append('.');
		b.append(this.getDefaultExtension());

		return b.toString();
	}

	@Override
	protected void initGui() {
		// ---------------------------------------------
		// Layout für das GUI
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		this.setLayout(layout);

		// Objekte initialisieren
		this.initFields();

		this.locationGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
				true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		this.locationGroup.setLayout(layout);

		this.airfieldLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		this.airfieldCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		this.elevLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		this.elevSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));

		this.timeGroup
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		this.timeGroup.setLayout(layout);

		this.yearLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		this.yearSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));

		// Runs after this class's widgets and layouts are set up; encryption is switched off only
		// after the base setup.
		super.initGui();
		
		// Verschlüsselung bei Tabellen nicht möglich.
		super.encryptButton.setSelection(false);
		// Unchecked and disabled so a table export can never request encryption.
		super.encryptButton.setEnabled(false);
	}

	private void initFields() {
		IAirfieldManager afManager = super.dataManager.getAirfieldManager();

		// Created before any widget registers it, since the combo and spinners below add this
		// instance.
		this.changeListener = new ChangeListener();

		this.locationGroup = new Group(this, SWT.NONE);
		this.locationGroup.setText(Nls.instance
				.getString("Properties.SunsetTable.location"));

		this.airfieldLabel = new Label(this.locationGroup, SWT.SHADOW_IN);
		this.airfieldLabel.setText(Nls.instance
				.getString("Properties.SunsetTable.airfield"));
		this.airfieldCombo = new CompletingCombo(this.locationGroup,
				SWT.READ_ONLY);
		this.airfieldAdapter = afManager.getAirfieldsAdapter();
		// Binds the airfield list from the data manager to the read-only combo; getAirfield reads
		// the selection back through this adapter.
		this.airfieldAdapter.setCombo(this.airfieldCombo);
		this.airfieldCombo.addSelectionListener(this.changeListener);

		this.elevLabel = new Label(this.locationGroup, SWT.SHADOW_IN);
		this.elevLabel.setText(Nls.instance
				.getString("Properties.SunsetTable.elev"));
		this.elevSpinner = new Spinner(this.locationGroup, SWT.BORDER | SWT.SINGLE);
		// The base modify listener and the change listener both fire on each elevation edit, so
		// page completeness and the saved state stay in step.
		this.elevSpinner.addModifyListener(super.modifyListener);
		this.elevSpinner.addModifyListener(this.changeListener);
		// Caps the elevation at 0 to 30000; a saved value is restored into this range by getState.
		this.elevSpinner.setMaximum(30000);
		this.elevSpinner.setMinimum(0);


		this.timeGroup = new Group(this, SWT.NONE);
		this.timeGroup.setText(Nls.instance
				.getString("Properties.SunsetTable.timePeriod"));

		this.yearLabel = new Label(this.timeGroup, SWT.SHADOW_IN);
		this.yearLabel.setText(Nls.instance
				.getString("Properties.SunsetTable.year"));
		this.yearSpinner = new Spinner(this.timeGroup, SWT.BORDER | SWT.SINGLE);
		this.yearSpinner.addSelectionListener(this.changeListener);
		// The maximum is raised first because SWT ignores a minimum that is not below the current
		// maximum; setting 2000 first against the default maximum of 100 would be dropped.
		this.yearSpinner.setMaximum(2100);
		this.yearSpinner.setMinimum(2000);

		// The method adapter offers only the OpenOffice Calc entry, matching the method chosen in
		// setDefaults.
		createExportPathAndMethodWidgets("Properties.SunsetTable.ExportMethods",
				"Properties.SunsetTable.ExportMethod", 
				SunsetTableExportMethodsAdapter.create(), 
				"Properties.SunsetTable.Path");
	}

	@Override
	public void dispose() {
		removeExportPathAndMethodListener();

		// The null check and reset keep a second dispose from removing the listener again.
		if (this.changeListener != null) {
			airfieldCombo.removeSelectionListener(this.changeListener);
			elevSpinner.removeModifyListener(this.changeListener);
			yearSpinner.removeSelectionListener(this.changeListener);
			changeListener = null;
		}
		super.dispose();
	}

	/**
	 * Welcher Flugplatz wurde festgelegt?
	 * 
	 * @return Der Flugplatz, ggf. null.
	 */
	public Airfield getAirfield() {
		// Null when no airfield is selected; checkPageComplete of the wizard page relies on that
		// to flag the missing airfield.
		return (Airfield) this.airfieldAdapter.getSelection();
	}

	/**
	 * Die Zeitspanne, für die die Tabelle erzeugt werden soll. Ausgegeben als
	 * Zeitraum vom 1.1. bis zum 31.12., zu den Uhrzeiten 0:00:00 Uhr.
	 * 
	 * @return Zeitspanne für Berechnungen.
	 */
	public DateInterval getTimePeriod() {
		int year = this.yearSpinner.getSelection();
		// Calendar months are zero based, so 0 is January and 11 below is December. For 2024 this
		// yields 1 Jan 2024 00:00:00 to 31 Dec 2024 00:00:00. Needs calendar to have been set by
		// setDefaults.
		this.calendar.set(year, 0, 1, 0, 0, 0);
		Date from = this.calendar.getTime();

		this.calendar.set(year, 11, 31, 0, 0, 0);
		Date to = this.calendar.getTime();

		return new DateInterval(from, to);
	}

	/**
	 * Welche Höhe wurde für die Tabellenerstellung ausgewählt?
	 * 
	 * @return Höhe.
	 */
	public int getElevation() {
		// The spinner keeps this between 0 and 30000.
		return this.elevSpinner.getSelection();
	}

	/**
	 * Listener, der das Aktualisieren des Pfads steuert.
	 * 
	 */
	protected class ChangeListener extends AbstractChangeListener {

		/**
		 * Standard-Konstruktor
		 */
		protected ChangeListener() {
			super();
		}

		@Override
		protected void updatePath() {
			SunsetTableExportPropertiesComposite c = SunsetTableExportPropertiesComposite.this;
			
			// gui Preferences
			String method = c.getExportMethod();
			// Each change stores method, filter type and elevation; the airfield is stored as ICAO
			// and name only while one is selected.
			c.saveState(EXPORT_METHOD, method);
			c.saveState(EXPORT_FILTER_TYPE, c.getExportFilterType().name());
			if (c.getAirfield() != null) {
				c.saveState(SELECTED_AIRFIELD, c.getAirfield().getIcaoAndName());
			}
			c.saveState(SELECTED_ELEV, Integer.toString(c.getElevation()));
			
			// Once the user has typed a path it is no longer replaced by the generated default.
			if (c.pathEdited) {
				return;
			}
			c.setDefaultPath();
		}

	}

	@Override
	protected String getExportFileChooserTitle() {
		return "Title.SunsetsExportFile";
	}

	@Override
	protected String getExportFilePathKey() {
		return "sunsetsExportPath";
	}

	@Override
	public String getExportFilterPattern() {
		return null;
	}

	@Override
	public SunsetExportFilterType getExportFilterType() {
		// Fixed, because a table is always produced for one whole year.
		return SunsetExportFilterType.SUNSETS_YEAR;
	}

	@Override
	public boolean isFilterTypeAll() {
		return true;
	}

	@Override
	protected String getDialogSettingsSection() {
		return "ExportSunsets";
	}

	@Override
	protected IPreferenceStore getState() {
		// Restores the saved method, path and elevation on top of the base store; without a saved
		// path the generated default is used.
		IPreferenceStore pStore = super.getState();

		// Gespeicherte Exportmethode wiederherstellen
		String value = pStore.getString(getPrefixedKey(EXPORT_METHOD));
		if (!StringUtils.isEmpty(value)) {
			this.exportAdapter.select(value);
		}

		// Gespeicherten Exportpfad wiederherstellen, sonst Standardpfad
		value = pStore.getString(getPrefixedKey(getExportFilePathKey()));
		if (!StringUtils.isEmpty(value)) {
			setExportPath(value);
			// Keeps the folder of the restored path as the default export folder.
			this.defaultExportFolder = new File(value).getParentFile();
		} else {
			setExportPath(defaultPath());
		}

		// Gespeicherte Höhe wiederherstellen
		value = pStore.getString(getPrefixedKey(SELECTED_ELEV));
		if (!StringUtils.isEmpty(value)) {
			try {
				// A value that is not a number, such as "abc", leaves the elevation as it was.
				this.elevSpinner.setSelection(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				// ungültiger Wert: Höhe bleibt unverändert
			}
		}
		return pStore;
	}
}
