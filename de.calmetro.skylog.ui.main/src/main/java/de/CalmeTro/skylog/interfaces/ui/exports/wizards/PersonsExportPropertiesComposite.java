/*
 * Builds the options for exporting persons. A group holds three radio buttons (all persons, all
 * pilots, name pattern) and a pattern field, and the inherited createExportPathAndMethodWidgets
 * adds the path and method widgets after it. One ChangeListener is attached to the buttons and the
 * field. It saves the method, pattern and filter type in the preference store under prefixed keys
 * and recomputes the default export path unless the user has edited it. getState reads these keys
 * back into the widgets, and the getters report the chosen filter type and pattern to the wizard
 * page.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.PersonExportFilterType;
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
 * The {@link org.eclipse.swt.widgets.Control} for exporting persons.
 */
class PersonsExportPropertiesComposite extends ExportPropertiesComposite<PersonExportFilterType> {

    /**
     * Holds the radio buttons, the help label and the pattern field; initGui sets its two-column
     * layout.
     */
    private Group personsGroup;

    private Button allPersonsButton;

    private Label matchHelpLabel;

    private Button allPilotsButton;

    private Button nameMatchButton;

    /**
     * Used as a filter only in pattern mode, but its text is saved on every change whatever the
     * filter type.
     */
    private Text namePattern;

    /** State Key: Export method */
    private static final String EXPORT_METHOD = "personsExportMethod";

    /** State Key: Export filter type */
    private static final String EXPORT_FILTER_TYPE = "personsExportFilterType";

    /** State Key: Namepattern */
    private static final String EXPORT_NAME_PATTERN = "personsExportNamePattern";

    /**
     * {@inheritDoc}
     */
    PersonsExportPropertiesComposite(final Shell shell, final ModifyListener modifyListener,
            final SelectionListener selectionListener, final Composite parent, final int style) {
        super(shell, modifyListener, selectionListener, parent, style);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setDefaults() {
        // select all persons
        allPersonsButton.setSelection(true);
        // select the XML exporter
        exportAdapter.select("ExportMethods.persons.xml");
        // spontaneously reset and compute defaultpath since the default filterType
        // is not changed by user interaction
        setDefaultPath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String defaultPath() {
        // Result shape is folder, separator, localized name part, optional suffix, dot, default
        // extension. With no default folder known, the folder and separator are left out. For
        // example, ALL_PILOTS gives "<name part>-pilots.<ext>" in that folder.
        StringBuilder b = new StringBuilder();
        // add the folder
        if (defaultExportFolder != null) {
            b.append(defaultExportFolder.getAbsolutePath());
            b.append(File.separatorChar);
        }
        // add the filename's first part
        b.append(Nls.instance.getString("Properties.ExportPersons.defaultFileNamePart"));
        // add stuff dependent on filterType
        switch (getExportFilterType()) {
        case ALL_PILOTS:
            String namepart = "-pilots";
            b.append(namepart);
            break;

        case FULLNAME_PATTERN:
            namepart = "-name-";
            b.append(namepart);
            // The raw pattern goes through pattern2Text before it becomes part of the file name.
            b.append(pattern2Text(namePattern.getText()));
            break;

        // ALL adds no suffix.
        default:
            // nothing to do
        }
        // append the extension
        b.append('.');
        b.append(getDefaultExtension());

        return b.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDialogSettingsSection() {
        return "ExportPersons";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IPreferenceStore getState() {
        // Each stored value is applied only when it is not empty, so missing keys leave the
        // widgets as they are.
        IPreferenceStore pStore = super.getState();

        String value = pStore.getString(getPrefixedKey(EXPORT_METHOD));
        String methodValue = value;
        if (!StringUtils.isEmpty(methodValue)) {
            exportAdapter.select(value);
        }

        // Filter type
        value = pStore.getString(getPrefixedKey(EXPORT_FILTER_TYPE));
        String filterTypeValue = value;
        // All buttons are cleared first so only the restored choice stays selected. valueOf throws
        // IllegalArgumentException for a stored name that is not a constant.
        if (!StringUtils.isEmpty(filterTypeValue)) {
            allPersonsButton.setSelection(false);
            allPilotsButton.setSelection(false);
            nameMatchButton.setSelection(false);
            switch (PersonExportFilterType.valueOf(value)) {
            case ALL:
                allPersonsButton.setSelection(true);
                break;

            case ALL_PILOTS:
                allPilotsButton.setSelection(true);
                break;

            case FULLNAME_PATTERN:
                nameMatchButton.setSelection(true);
                break;
            }
        }

        // name pattern
        value = pStore.getString(getPrefixedKey(EXPORT_NAME_PATTERN));
        String namePatternValue = value;
        if (!StringUtils.isEmpty(namePatternValue)) {
            // Restored before the export path below, because defaultPath reads the pattern and the
            // filter type.
            namePattern.setText(value);
        }

        // export path
        value = pStore.getString(getPrefixedKey(getExportFilePathKey()));
        String exportPathValue = value;
        if (!StringUtils.isEmpty(exportPathValue)) {
            // A stored path also sets defaultExportFolder to its parent, so later default paths
            // land in the same folder. For example, "/data/out.xml" gives "/data".
            setExportPath(value);
            defaultExportFolder = new File(value).getParentFile();
        } else {
            // simulate an edit to reset path
            setExportPath(defaultPath());
        }

        return pStore;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initGui() {
        // The outer layout is a single column, and initFields must create the widgets before they
        // get layout data.
        GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 1;
        this.setLayout(layout);
        initFields();
        // we need the file key field to be expandable
        personsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Two columns lay the widgets out in creation order: all persons beside the help label,
        // the pattern button beside the pattern field, then all pilots on the third row.
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        personsGroup.setLayout(layout);
        allPersonsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // The help label takes spare space in both directions, so its wrapped text can use several
        // lines.
        matchHelpLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
        nameMatchButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        namePattern.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        allPilotsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        super.initGui();
    }

    /**
     * The change listener is created first because each widget below registers it; the path and
     * method widgets are added after the group.
     */
    private void initFields() {
        // the central changelistener
        changeListener = new ChangeListener();
        // Group Persons
        personsGroup = new Group(this, SWT.NONE);
        personsGroup.setText(Nls.instance.getString("Properties.ExportPersons.Persons"));
        // Radio: Select all Persons
        allPersonsButton = new Button(personsGroup, SWT.RADIO);
        allPersonsButton.setText(Nls.instance.getString("Properties.ExportPersons.selectAll"));
        allPersonsButton.addSelectionListener(changeListener);
        // Label: Help on matchstring field
        matchHelpLabel = new Label(personsGroup, SWT.WRAP);
        matchHelpLabel.setText(Nls.instance.getString("Properties.ExportPersons.helpMatch"));
        // Radio: Label persons by name pattern
        nameMatchButton = new Button(personsGroup, SWT.RADIO);
        nameMatchButton.setText(Nls.instance.getString("Properties.ExportPersons.selectNameMatch"));
        nameMatchButton.addSelectionListener(changeListener);
        // Entry field for the name pattern
        namePattern = new Text(personsGroup, SWT.SINGLE | SWT.BORDER);
        // Unlike the radio buttons, the pattern field registers the change listener for focus
        // events.
        namePattern.addFocusListener(changeListener);
        // Radio: Select all pilots
        allPilotsButton = new Button(personsGroup, SWT.RADIO);
        allPilotsButton.setText(Nls.instance.getString("Properties.ExportPersons.selectAllPilots"));
        allPilotsButton.addSelectionListener(changeListener);

        // let the superclass initialize the rest
        createExportPathAndMethodWidgets("Properties.ExportPersons.ExportMethods",
            "Properties.ExportPersons.ExportMethod", PersonExportMethodAdapter.create(), "Properties.ExportPersons.Path");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getExportFileChooserTitle() {
        return "Title.PersonsExportFile";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // changeListener is set to null afterwards, so a second dispose call skips removing the
        // listeners.
        removeExportPathAndMethodListener();
        if (changeListener != null) {
            allPersonsButton.removeSelectionListener(changeListener);
            allPilotsButton.removeSelectionListener(changeListener);
            nameMatchButton.removeSelectionListener(changeListener);
            namePattern.removeModifyListener(changeListener);
            changeListener = null;
        }
        // just to be completely on the safe side
        modifyListener = null;
        exportMethodSelectionListener = null;
        super.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getExportFilePathKey() {
        return "personsExportPath";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExportFilterPattern() {
        // Null for the other filter types, so the exporter receives a pattern only in pattern
        // mode.
        if (getExportFilterType() == PersonExportFilterType.FULLNAME_PATTERN) {
            return namePattern.getText();
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersonExportFilterType getExportFilterType() {
        // All persons takes precedence over all pilots. With neither selected the result is
        // FULLNAME_PATTERN, and the assert is checked only when assertions are enabled.
        if (allPersonsButton.getSelection()) {
            return PersonExportFilterType.ALL;
        } else if (allPilotsButton.getSelection()) {
            return PersonExportFilterType.ALL_PILOTS;
        }
        assert nameMatchButton.getSelection();
        return PersonExportFilterType.FULLNAME_PATTERN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFilterTypeAll() {
        // "All" here means no name pattern, so both ALL and ALL_PILOTS give true.
        if (getExportFilterType() != PersonExportFilterType.FULLNAME_PATTERN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Change listener that saves the state and updates the default export path.
     */
    protected class ChangeListener
            extends ExportPropertiesComposite<PersonExportFilterType>.AbstractChangeListener {

        /**
         * {@inheritDoc}
         */
        protected ChangeListener() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void updatePath() {
            PersonsExportPropertiesComposite c = PersonsExportPropertiesComposite.this;

            // save the export method
            String method = c.getExportMethod();
            // All three values are saved on every change, including the pattern while another
            // filter type is chosen, so getState can restore each one.
            c.saveState(EXPORT_METHOD, method);
            c.saveState(EXPORT_NAME_PATTERN, c.namePattern.getText());
            c.saveState(EXPORT_FILTER_TYPE, c.getExportFilterType().toString());
            // if the user has edited the path, never touch it again
            if (c.pathEdited) {
                // Once pathEdited is set, the user's path is kept, while the settings above are
                // still saved.
                return;
            }
            // update the default path
            c.setDefaultPath();
        }
    }
}
