/*
 * Builds the aircraft property form used by the aircraft wizards: a registration field, combos for
 * class, type, manufacturer, type details and name, and a button that clears the last four. Field
 * values are saved as state under fixed keys as the user changes them, and getState restores them,
 * lets explicit initial values override them, then rebuilds the combo lists. Choosing a class
 * refills the type list, and each type change refills the manufacturer, details and name lists,
 * which merge database values for that type with AircraftFactory's known values. Each constructor
 * builds the widgets before asnycGetState. doGetState then runs the shared update listener once
 * and sets focus, filling in and locking the registration when an existing aircraft is edited.
 */
package de.CalmeTro.skylog.ui.aircraft.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.AircraftFactory;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.comboadapter.AircraftClassAdapter;
import de.CalmeTro.skylog.util.jface.StatefulDataComposite;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;

/**
 * Aircraft properties fields. Used in wizards to provide the same
 * look and methods for aircraft properties.
 * 
 */
class AircraftPropertiesComposite extends StatefulDataComposite {

	/** children for UIs */
	private Group regGroup;
	private Label regLabel;
	private Text regText;
	private Group acData;
	private Label classLabel;
	private Combo classCombo;
	private Label typeLabel;
	private Combo typeCombo;
	private Label manufacturerLabel;
	private Combo manufacturerCombo;
	private Label detailsLabel;
	private Combo detailsCombo;
	private Label nameLabel;
	private Combo nameCombo;
	private Button clearButton;

	/** listeners for UI */
	private SelectionAndFocusAdapter updateListener;
	/**
	 * Maps AircraftClass values to classCombo entries; the class is selected and read through this
	 * adapter rather than through the combo text.
	 */
	private AircraftClassAdapter classesAdapter;
	private SelectionListener classesListener;
	private SelectionAndFocusAdapter typeListener;
	private SelectionAndFocusAdapter manufacturerListener;
	private SelectionAndFocusAdapter detailsListener;
	private SelectionAndFocusAdapter nameListener;
	private SelectionListener clearListener;

	/* aircraft being edited; null if no existing aircraft is edited */
	private Aircraft editAircraft = null;

	/**
	 * Holds the values to pre-fill and is set only by the constructor that takes them. They are
	 * applied while building the widgets and again after state is restored, so they override
	 * stored values.
	 */
	private Aircraft initialFields;

	/** aircraft manager used for querying known aircraft values */
	private final IAircraftManager acManager = dataManager.getAircraftManager();
	/**
	 * These are the keys under which field values are saved and restored; getState looks them up
	 * through getPrefixedKey.
	 */
	private static final String AC_CLASS_KEY = "aircraftClass";
	private static final String TYPE_KEY = "aircraftType";
	private static final String MANUFACTURER_KEY = "aircraftManufacturer";
	private static final String DETAILS_KEY = "aircraftTypeDetails";
	private static final String NAME_KEY = "aircraftTypeName";


	/**
	 * Names the settings section that holds this composite's saved field values.
	 */
	@Override
	protected String getDialogSettingsSection() {
		return "AircraftProperties";
	}

	/**
	 * Resolves to the editing constructor with a null aircraft, so nothing is pre-filled and
	 * doGetState treats the form as a new aircraft.
	 */
	AircraftPropertiesComposite(SelectionAndFocusAdapter fieldFocusListener, Composite parent, int style) {
		this(fieldFocusListener, parent, (Aircraft) null, style);
	}

	/**
	 * Creates a new AircraftPropertiesComposite. As the fields of this composite are used by some wizards, it
	 * allows to set values that are taken into consideration during initialization of the GUI.
	 * @param fieldFocusListener
	 *            global {@link SelectionAndFocusAdapter} (for validation checks)
	 * @param parent
	 * @param style
	 * @param initialFields
	 */
	AircraftPropertiesComposite(
			SelectionAndFocusAdapter fieldFocusListener,
			Composite parent,
			int style,
			Aircraft initialFields) {
		super(parent, style);
		updateListener = fieldFocusListener;
		// Must be set before initGui, because initFields applies it while building the widgets.
		this.initialFields = initialFields;
		initGui();
		editAircraft = null;
		asnycGetState();
	}

	AircraftPropertiesComposite(
			SelectionAndFocusAdapter fieldFocusListener, Composite parent, Aircraft editAircraft, int style) {
		super(parent, style);
		updateListener = fieldFocusListener;
		initGui();
		// Assigned after initGui, so the edited aircraft is not applied during building;
		// doGetState fills in its values after the saved state has been restored.
		this.editAircraft = editAircraft;
		asnycGetState();
	}

	/**
	 * @param ac
	 *            aircraft which fields are to be put into the GUI.
	 */
	private void setFields(Aircraft ac) {

		// Only non-null properties are written, so a null leaves whatever the field already shows,
		// such as the registration prefix or a restored value.
		String s = ac.getRegistration();
		if (s != null) {
			regText.setText(s);
		}
		AircraftClass acc = ac.getAcClass();
		if (acc != null) {
			classesAdapter.select(acc);
		}
		s = ac.getAcType();
		if (s != null) {
			typeCombo.setText(s);
		}
		s = ac.getAcName();
		if (s != null) {
			nameCombo.setText(s);
		}
		s = ac.getAcDetailType();
		if (s != null) {
			detailsCombo.setText(s);
		}
		s = ac.getManufacturer();
		if (s != null) {
			manufacturerCombo.setText(s);
		}
	}

	/**
	 * Lays out the composite with a {@link GridLayout} with one column. Calls
	 * {@link #initFields()} for filling the ui.
	 */
	protected void initGui() {

		/*
		 * GridLayout main composite
		 */
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);

		// Creates the widgets before any layout data is assigned; every setLayoutData call below
		// needs them to exist.
		initFields();

		/*
		 * lay out registration group
		 */
		regGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		regGroup.setLayout(layout);

		// row 1: registration
		regLabel.setLayoutData(new GridData(SWT.END));
		regText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		/*
		 * lay out aircraft data group
		 */
		acData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		layout = new GridLayout();
		// Four columns hold two label/control pairs per row; the manufacturer, details and name
		// combos span three columns, so each of those rows still fills four cells.
		layout.numColumns = 4;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		acData.setLayout(layout);

		// row 1: ac class, ac type
		classLabel.setLayoutData(new GridData(SWT.END));
		classCombo.setLayoutData(new GridData(SWT.LEAD, SWT.CENTER, true, false));

		typeLabel.setLayoutData(new GridData(SWT.END));
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// row 2: manufacturer
		manufacturerLabel.setLayoutData(new GridData(SWT.END));
		manufacturerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// rows 3 and 4: details, name
		detailsLabel.setLayoutData(new GridData(SWT.END));
		detailsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		nameLabel.setLayoutData(new GridData(SWT.END));
		nameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// The button occupies one cell in the last row, aligned to its end.
		clearButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
	}

	/**
	 * Fills the ui with fields
	 */
	private void initFields() {

		/*
		 * registration fields
		 */
		regGroup = new Group(this, SWT.NONE);
		regGroup.setText(Nls.instance.getString("Properties.Aircraft.IcaoRegistration"));

		// registration label & text
		regLabel = new Label(regGroup, SWT.NONE);
		regLabel.setText(Nls.instance.getString("Properties.Aircraft.Registration"));

		regText = new Text(regGroup, SWT.BORDER | SWT.SINGLE);
		regText.addFocusListener(updateListener);
		// A non-empty registration prefix preference pre-fills the field; an initial or edited
		// aircraft that has a registration replaces it.
		String prefix =
				Preferences.getDefault().getStringPreference(
						"aircraft.registrationPrefix");
		if (prefix.length() > 0) {
			regText.setText(prefix);
		}

		/*
		 * aircraft data fields
		 */
		acData = new Group(this, SWT.NONE);
		acData.setText(Nls.instance.getString("Properties.Aircraft.Data"));

		// row 1: aircraft class & type
		classLabel = new Label(acData, SWT.NONE);
		classLabel.setText(Nls.instance.getString("Properties.Aircraft.Class"));

		// Read-only, so the class can only be one of the adapter's entries.
		classCombo = new Combo(acData, SWT.READ_ONLY);
		classCombo.setTextLimit(15);
		classesAdapter = AircraftClassAdapter.create();
		classesAdapter.setCombo(classCombo);
		// Stores the chosen class and refills the type list, since the types offered depend on the
		// class.
		classesListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AircraftClass acClass = (AircraftClass) classesAdapter.getSelection();
				saveState(AC_CLASS_KEY, acClass.toString());
				setTypeList(acManager);
			}
		};
		// Registered before the shared update listener, so SWT notifies it first and the saved
		// class and type list are current when the shared listener runs.
		classCombo.addSelectionListener(classesListener);
		classCombo.addSelectionListener(updateListener);
		classCombo.addFocusListener(updateListener);

		typeLabel = new Label(acData, SWT.NONE);
		typeLabel.setText(Nls.instance.getString("Properties.Aircraft.Type"));

		typeCombo = new Combo(acData, SWT.NONE);
		typeListener = new SelectionAndFocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				processEvent();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				processEvent();
			}

			// Saves the typed or picked type, then refills the three lists that are queried per
			// type. It runs on both focus loss and selection, so typed text is handled as well as
			// picked entries.
			private void processEvent() {
				String type = typeCombo.getText();
				saveState(TYPE_KEY, type);

				setManufacturerList(acManager);
				setTypeDetailsList(acManager);
				setNameList(acManager);
			}
		};
		typeCombo.addFocusListener(typeListener);
		typeCombo.addSelectionListener(typeListener);
		typeCombo.addFocusListener(updateListener);
		typeCombo.addSelectionListener(updateListener);

		// row 2: manufacturer
		manufacturerLabel = new Label(acData, SWT.NONE);
		manufacturerLabel.setText(Nls.instance.getString("Properties.Aircraft.Manufacturer"));

		manufacturerCombo = new Combo(acData, SWT.NONE);
		manufacturerListener =
				new StatefulDataComposite.SaveStateOnUpdateListener(MANUFACTURER_KEY, manufacturerCombo);
		manufacturerCombo.addFocusListener(manufacturerListener);
		manufacturerCombo.addSelectionListener(manufacturerListener);
		manufacturerCombo.addFocusListener(updateListener);
		manufacturerCombo.addSelectionListener(updateListener);

		// row 3: details
		detailsLabel = new Label(acData, SWT.NONE);
		detailsLabel.setText(Nls.instance.getString("Properties.Aircraft.TypeDetails"));

		detailsCombo = new Combo(acData, SWT.NONE);
		detailsListener =
				new StatefulDataComposite.SaveStateOnUpdateListener(DETAILS_KEY, detailsCombo);
		// The details and name combos get only their own listener; the shared update listener is
		// not attached to them, and dispose likewise does not remove it from them.
		detailsCombo.addSelectionListener(detailsListener);
		detailsCombo.addFocusListener(detailsListener);

		// row 4: name
		nameLabel = new Label(acData, SWT.NONE);
		nameLabel.setText(Nls.instance.getString("Properties.Aircraft.Name"));

		nameCombo = new Combo(acData, SWT.NONE);
		nameListener = new StatefulDataComposite.SaveStateOnUpdateListener(NAME_KEY, nameCombo);
		nameCombo.addSelectionListener(nameListener);
		nameCombo.addFocusListener(nameListener);

		// row 5: clear button
		clearButton = new Button(acData, SWT.PUSH);
		clearButton.setText(Nls.instance.getString("Properties.Aircraft.clearFields"));
		// Clears the type-dependent fields and their saved values; the registration and class are
		// left as they are, and the lists are not refilled.
		clearListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				typeCombo.setText("");
				detailsCombo.setText("");
				manufacturerCombo.setText("");
				nameCombo.setText("");

				saveState(TYPE_KEY, "");
				saveState(DETAILS_KEY, "");
				saveState(MANUFACTURER_KEY, "");
				saveState(NAME_KEY, "");
			}
		};
		clearButton.addSelectionListener(clearListener);

		/*
		 * fill in aircraft values into GUI
		 */
		if (initialFields != null) {
			// Pre-fills the fields from initialFields while building; getState applies them again
			// after restoring saved values.
			setFields(initialFields);
		}
	}

	/**
	 * Updates the list of types according to the selected ac class.
	 * @param acManager
	 *            aircraft manager
	 */
	private void setTypeList(IAircraftManager acManager) {

		// Keeps the entered text so that refilling the list does not lose a type the user typed
		// that is not among the entries.
		final String enteredType = typeCombo.getText();

		typeCombo.removeAll();
		// get types for the selected class
		AircraftClass acClass = (AircraftClass) classesAdapter.getSelection();
		// The TreeSet merges database types with the factory's known types for the class, dropping
		// duplicates and sorting them. For example, query results {B, A} plus known {A, C} give
		// the entries A, B, C.
		Set<String> types = new TreeSet<String>(acManager.queryAircraftTypes(acClass));
		AircraftFactory.addKnownTypes(types, acClass);
		for (String type : types) {
			typeCombo.add(type);
		}
		typeCombo.setText(enteredType);
	}

	/*
	 * sets type details from the database for the entered type. If none was entered, values from all types
	 * are put into the combo
	 */
	private void setTypeDetailsList(IAircraftManager acManager) {

		final String enteredDetails = detailsCombo.getText();

		detailsCombo.removeAll();
		String type = typeCombo.getText();
		// An empty type is passed to the query and to AircraftFactory as null instead of an empty
		// string.
		if (type.length() == 0) {
			type = null;
		}
		Set<String> details =
				new TreeSet<String>(acManager.queryAircraftTypeDetails(type));
		AircraftFactory.addKnownTypeDetails(details, type);

		for (String detail : details) {
			detailsCombo.add(detail);
		}
		// A value the user entered is kept. If none was entered and exactly one detail is known,
		// that detail is filled in: for example, {X} sets X, while {X, Y} leaves the field empty.
		if (enteredDetails.length() != 0) {
			detailsCombo.setText(enteredDetails);
		} else if (details.size() == 1) {
			detailsCombo.setText(details.iterator().next());
		}
	}

	/*
	 * sets names from the database for the entered type. If none was entered, values from all types
	 * are put into the combo
	 */
	private void setNameList(IAircraftManager acManager) {

		final String enteredName = nameCombo.getText();

		nameCombo.removeAll();
		String type = typeCombo.getText();
		if (type.length() == 0) {
			type = null;
		}
		Set<String> names = new TreeSet<String>(acManager.queryAircraftNames(type));
		AircraftFactory.addKnownTypeNames(names, type);

		for (String name : names) {
			nameCombo.add(name);
		}
		// Same rule as for details: keep the entered text, or else fill in the sole candidate.
		if (enteredName.length() != 0) {
			nameCombo.setText(enteredName);
		} else if (names.size() == 1) {
			nameCombo.setText(names.iterator().next());
		}
	}

	/*
	 * sets manufacturers from the database for the entered type. If none was entered, values from all types
	 * are put into the combo
	 */
	private void setManufacturerList(IAircraftManager acManager) {

		final String enteredManufacturer = manufacturerCombo.getText();

		manufacturerCombo.removeAll();
		String type = typeCombo.getText();
		if (type.length() == 0) {
			type = null;
		}
		Set<String> manufacturers =
				new TreeSet<String>(acManager.queryAircraftManufacturers(type));
		AircraftFactory.addKnownManufacturers(manufacturers, type);

		for (String manufacturer : manufacturers) {
			manufacturerCombo.add(manufacturer);
		}
		// Same rule: with an empty field and a single known manufacturer, that manufacturer is
		// filled in.
		if (enteredManufacturer.length() != 0) {
			manufacturerCombo.setText(enteredManufacturer);
		} else if (manufacturers.size() == 1) {
			manufacturerCombo.setText(manufacturers.iterator().next());
		}
	}

	/**
	 * {@inheritDoc} overrides {@link StatefulDataComposite#getState()} for restoring the saved field
	 * values.
	 */
	@Override
	protected IPreferenceStore getState() {
		// Restores each saved field that is not empty; blank or missing values leave the field as
		// it was built.
		IPreferenceStore pStore = super.getState();

		String acClass = pStore.getString(getPrefixedKey(AC_CLASS_KEY));
		if (!StringUtils.isEmpty(acClass)) {
			// valueOf needs the saved text to be exactly the name of an AircraftClass constant and
			// throws IllegalArgumentException otherwise. With nothing saved, the class defaults to
			// SEP_Land.
			classesAdapter.select(AircraftClass.valueOf(acClass));
		} else {
			classesAdapter.select(AircraftClass.SEP_Land);
		}
		String type = pStore.getString(getPrefixedKey(TYPE_KEY));
		if (!StringUtils.isEmpty(type)) {
			typeCombo.setText(type);
		}
		String manufacturer = pStore.getString(getPrefixedKey(MANUFACTURER_KEY));
		if (!StringUtils.isEmpty(manufacturer)) {
			manufacturerCombo.setText(manufacturer);
		}
		String details = pStore.getString(getPrefixedKey(DETAILS_KEY));
		if (!StringUtils.isEmpty(details)) {
			detailsCombo.setText(details);
		}
		String name = pStore.getString(getPrefixedKey(NAME_KEY));
		if (!StringUtils.isEmpty(name)) {
			nameCombo.setText(name);
		}
		// Values passed as initialFields take precedence over the restored ones.
		if (initialFields != null) {
			setFields(initialFields);
		}

		// The lists are refilled in dependency order: types need the class, and the other three
		// lists need the type text restored above. Each refill keeps the restored text.
		setTypeList(acManager); // depends on ac class
		setManufacturerList(acManager);
		setTypeDetailsList(acManager);
		setNameList(acManager);
		return pStore;
	}

	/**
	 * {@inheritDoc} overrides {@link StatefulDataComposite#doGetState()} for setting the initial focus.
	 */
	@Override
	protected void doGetState() {
		super.doGetState();

		// A synthetic focus-lost event on the class combo makes the shared update listener run
		// once over the restored values, as if the user had left that field.
		Event e = new Event();
		e.widget = classCombo;
		updateListener.focusLost(new FocusEvent(e));

		// A new aircraft starts at the registration field. An edited one gets its own values
		// written over the restored ones, its registration is made read-only, and focus moves to
		// the class combo.
		if (editAircraft == null) {
			regText.setFocus();
		} else {
			setFields(editAircraft);
			regText.setEditable(false);
			classCombo.setFocus();
		}
	}

	/**
	 * Disposes our listeners (user interface) and sets them to <code>null</code>.
	 * 
	 */
	@Override
	public void dispose() {
		// Each listener is removed only if it is still set and is then nulled, so a second dispose
		// does not touch the widgets' listeners again.
		if (updateListener != null) {
			regText.removeFocusListener(updateListener);

			classCombo.removeFocusListener(updateListener);
			classCombo.removeSelectionListener(updateListener);

			typeCombo.removeFocusListener(updateListener);
			typeCombo.removeSelectionListener(updateListener);

			manufacturerCombo.removeFocusListener(updateListener);
			manufacturerCombo.removeSelectionListener(updateListener);

			updateListener = null;
		}
		if (classesListener != null) {
			classCombo.removeSelectionListener(classesListener);
			classesListener = null;
		}
		if (typeListener != null) {
			typeCombo.removeFocusListener(typeListener);
			typeCombo.removeSelectionListener(typeListener);
			typeListener = null;
		}
		if (manufacturerListener != null) {
			manufacturerCombo.removeFocusListener(manufacturerListener);
			manufacturerCombo.removeSelectionListener(manufacturerListener);
			manufacturerListener = null;
		}
		if (clearListener != null) {
			clearButton.removeSelectionListener(clearListener);
			clearListener = null;
		}
		if (detailsListener != null) {
			detailsCombo.removeFocusListener(detailsListener);
			detailsCombo.removeSelectionListener(detailsListener);
			detailsListener = null;
		}
		if (nameListener != null) {
			nameCombo.removeFocusListener(nameListener);
			nameCombo.removeSelectionListener(nameListener);
			nameListener = null;
		}

		super.dispose();
	}

	/**
	 * Returns the class currently selected in the adapter. The getters below return the raw combo
	 * or text contents, which are empty strings when nothing has been entered.
	 */
	AircraftClass getAircraftClass() {
		return (AircraftClass) classesAdapter.getSelection();
	}

	String getType() {
		return typeCombo.getText();
	}

	String getManufacturer() {
		return manufacturerCombo.getText();
	}

	String getTypeDetails() {
		return detailsCombo.getText();
	}

	String getTypeName() {
		return nameCombo.getText();
	}

	String getRegistration() {
		return regText.getText();
	}
}
