/*
 * Builds the aircraft export options panel: two radio buttons choose between all aircraft and a
 * registration pattern, a text field holds the pattern, and the base class adds the export path
 * and method widgets. The choices are kept in a preference store under prefixed keys and restored
 * by getState. The inner ChangeListener saves them whenever a radio button or the pattern changes,
 * and it recomputes the default file path unless the user has edited the path. initGui must create
 * the widgets before it assigns their layout data.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.AircraftExportFilterType;
import de.CalmeTro.skylog.util.StringUtils;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Class AircraftExportPropertiesComposite.
 */
class AircraftExportPropertiesComposite extends ExportPropertiesComposite<AircraftExportFilterType> {

    private Group aircraftGroup;

    /**
     * These widgets are created in initFields and stay null until initGui runs, so setDefaults,
     * getState and the filter getters depend on initGui having run first.
     */
    private Button allAircraftButton;
    private Label matchHelpLabel;
    private Button registrationMatchButton;
    private Text registrationPattern;

    /**
     * Preference keys: getState reads them through getPrefixedKey, and ChangeListener writes the
     * same keys through saveState.
     */
    private static final String EXPORT_METHOD = "aircraftExportMethod";
    private static final String EXPORT_FILTER_TYPE = "aircraftExportFilterType";
    private static final String EXPORT_REGISTRATION_PATTERN = "aircraftExportRegistrationPattern";


    /**
     * Construct a property composite for the aircraft export.
     *
     * @param s
     *            an instance of Shell
     * @param ml
     *            the ModifyListener forwarded to the export path widget
     * @param sl
     *            the SelectionListener forwarded to the export path widget
     * @param parent
     *            the parent composite
     * @param stl
     *            SWT style info
     */
    AircraftExportPropertiesComposite(final Shell s,
                                      final ModifyListener ml, final SelectionListener sl,
                                      final Composite parent,
                                      final int stl) {
        super(s, ml, sl, parent, stl);
    }


    @Override
    protected void setDefaults() {
        // Selecting the all-aircraft radio makes getExportFilterType return ALL, which leaves the
        // pattern out of the default path computed next.
        allAircraftButton.setSelection(true);
        exportAdapter.select("ExportMethods.aircraft.xml");
        setDefaultPath();
    }


    @Override
    protected String defaultPath() {

        final StringBuilder b = new StringBuilder();
        // Without a default folder the result is a bare file name with no directory part.
        if (defaultExportFolder != null) {
            b.append(defaultExportFolder.getAbsolutePath());
            b.append(File.separatorChar);
        }

        b.append(Nls.instance.getString("Properties.ExportAircraft.defaultFileNamePart"));

        // Only the pattern filter adds a suffix. For pattern text P the path becomes folder,
        // separator, localized name part, '-', pattern2Text(P), '.', extension; with ALL the '-'
        // segment is absent.
        if (getExportFilterType() == AircraftExportFilterType.REGISTRATION_PATTERN) {
            b.append('-');
            b.append(pattern2Text(registrationPattern.getText()));
        }

        b.append('.');
        b.append(getDefaultExtension());
        return b.toString();
    }


    @Override
    protected String getDialogSettingsSection() {
        return "ExportAircraft";
    }


    @Override
    protected IPreferenceStore getState() {
        final IPreferenceStore pStore = super.getState();

        // Each stored value is applied only when it is non-empty, so a missing key keeps whatever
        // setDefaults or the base class already set.
        String value = pStore.getString(getPrefixedKey(EXPORT_METHOD));
        if (!StringUtils.isEmpty(value)) {
            exportAdapter.select(value);
        }

        value = pStore.getString(getPrefixedKey(EXPORT_FILTER_TYPE));
        if (!StringUtils.isEmpty(value)) {
            // Both radios are cleared first so only the restored choice stays selected; an unknown
            // stored name makes valueOf throw IllegalArgumentException.
            allAircraftButton.setSelection(false);
            registrationMatchButton.setSelection(false);

            final AircraftExportFilterType valueOf = AircraftExportFilterType.valueOf(value);
            if (valueOf == AircraftExportFilterType.ALL) {
                allAircraftButton.setSelection(true);
            } else if (valueOf == AircraftExportFilterType.REGISTRATION_PATTERN) {
                registrationMatchButton.setSelection(true);
            }
        }

        value = pStore.getString(getPrefixedKey(EXPORT_REGISTRATION_PATTERN));
        if (!StringUtils.isEmpty(value)) {
            registrationPattern.setText(value);
        }

        // A stored path wins over the computed default and also sets defaultExportFolder to its
        // parent, so later default paths land in the same folder; getParentFile gives null for a
        // bare file name.
        value = pStore.getString(getPrefixedKey(getExportFilePathKey()));
        if (!StringUtils.isEmpty(value)) {
            setExportPath(value);
            defaultExportFolder = new File(value).getParentFile();
        } else {
            setExportPath(defaultPath());
        }

        return pStore;
    }


    @Override
    protected void initGui() {
        GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 1;
        setLayout(layout);

        // initFields must run before the layout data below is set, because it creates every widget
        // referenced here.
        initFields();

        aircraftGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        aircraftGroup.setLayout(layout);

        allAircraftButton.setLayoutData(
                new GridData(SWT.LEFT, SWT.CENTER, false, false));

        matchHelpLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));

        registrationMatchButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        registrationPattern.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The superclass initGui is called last, after this class's own widgets and layouts exist.
        super.initGui();
    }


    private void initFields() {

        // One listener instance serves both radios and the pattern field, so dispose can detach it
        // from each of them.
        changeListener = new ChangeListener();

        aircraftGroup = new Group(this, SWT.NONE);
        aircraftGroup.setText(Nls.instance.getString("Properties.ExportAircraft.Aircraft"));

        allAircraftButton = new Button(aircraftGroup, SWT.RADIO);
        allAircraftButton.setText(Nls.instance.getString("Properties.ExportAircraft.selectAll"));
        allAircraftButton.addSelectionListener(changeListener);

        matchHelpLabel = new Label(aircraftGroup, SWT.WRAP);
        matchHelpLabel.setText(Nls.instance.getString("Properties.ExportAircraft.helpMatch"));

        registrationMatchButton = new Button(aircraftGroup, SWT.RADIO);
        registrationMatchButton.setText(Nls.instance.getString("Properties.ExportAircraft.selectRegistrationMatch"));
        registrationMatchButton.addSelectionListener(changeListener);

        registrationPattern = new Text(aircraftGroup, SWT.BORDER | SWT.SINGLE);
        // The pattern field is registered as a focus listener, so its updates arrive with focus
        // changes rather than with each keystroke.
        registrationPattern.addFocusListener(changeListener);

        // Has the base class create the export method combo and the path widgets, using the
        // adapter that offers only the aircraft XML method.
        createExportPathAndMethodWidgets("Properties.ExportAircraft.ExportMethods",
                                         "Properties.ExportAircraft.ExportMethod",
                                         AircraftExportMethodAdapter.create(),
                                         "Properties.ExportAircraft.Path");
    }


    @Override
    protected String getExportFileChooserTitle() {
        return "Title.AircraftExportFile";
    }


    @Override
    public void dispose() {
        removeExportPathAndMethodListener();

        // The null check and the reset below let a second dispose call skip the listener removal.
        if (changeListener != null) {
            allAircraftButton.removeSelectionListener(changeListener);
            registrationMatchButton.removeSelectionListener(changeListener);
            registrationPattern.removeModifyListener(changeListener);
            changeListener = null;
        }

        // Clearing the forwarded listeners drops this composite's references to them before the
        // base dispose runs.
        modifyListener = null;
        exportMethodSelectionListener = null;

        super.dispose();
    }

    @Override
    protected String getExportFilePathKey() {
        return "aircraftExportPath";
    }


    @Override
    public String getExportFilterPattern() {
        final AircraftExportFilterType anExportFilterType = getExportFilterType();
        // A null return means the ALL filter is active and no pattern applies.
        if (anExportFilterType == AircraftExportFilterType.REGISTRATION_PATTERN) {
            return registrationPattern.getText();
        }
        return null;
    }


    @Override
    public AircraftExportFilterType getExportFilterType() {
        // Radio state decides the type. If neither radio is selected, the assertion fails only
        // when assertions are enabled; otherwise REGISTRATION_PATTERN is returned.
        if (allAircraftButton.getSelection()) {
            return AircraftExportFilterType.ALL;
        }
        assert registrationMatchButton.getSelection();
        return AircraftExportFilterType.REGISTRATION_PATTERN;
    }


    @Override
    public boolean isFilterTypeAll() {
        if (getExportFilterType() == AircraftExportFilterType.ALL) {
            return true;
        }
        return false;
    }

    /** Listener to employ state changes regarding the properties. */
    protected class ChangeListener extends ExportPropertiesComposite<AircraftExportFilterType>.AbstractChangeListener {
        @Override
        protected void updatePath() {
            // Method, pattern and filter type are saved on every change, even when the path was
            // edited, so getState can restore them later.
            final AircraftExportPropertiesComposite c = AircraftExportPropertiesComposite.this;

            final String method = c.getExportMethod();
            c.saveState(EXPORT_METHOD, method);
            c.saveState(EXPORT_REGISTRATION_PATTERN, c.registrationPattern.getText());
            c.saveState(EXPORT_FILTER_TYPE, c.getExportFilterType().name());

            // pathEdited marks a path the user typed, and returning here keeps it instead of
            // replacing it with a recomputed default.
            if (c.pathEdited) {
                return;
            }
            setDefaultPath();
        }

    }
}
