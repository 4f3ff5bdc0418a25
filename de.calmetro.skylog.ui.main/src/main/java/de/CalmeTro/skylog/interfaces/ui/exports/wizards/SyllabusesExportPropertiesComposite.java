/*
 * Builds the syllabus export settings panel: a group with two radio buttons (all syllabuses or one
 * chosen by name) and a combo of the data manager's syllabuses, plus the method and path widgets
 * that createExportPathAndMethodWidgets adds. Each radio or combo change reaches the inner
 * ChangeListener. It stores method, syllabus name and filter type in the dialog settings and,
 * unless the user edited the path, rebuilds the default file path. getState reads the same keys
 * back to restore the widgets. The wizard then reads the final choice through getExportFilterType
 * and getExportFilterPattern.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.SyllabusAdapter;
import de.CalmeTro.skylog.interfaces.exports.SyllabusesExportFilterType;
import de.CalmeTro.skylog.util.StringUtils;

import java.io.File;
import java.util.Set;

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
import org.eclipse.swt.widgets.Shell;

/**
 * Composite, das in der Seite des Export-Wizardes zur Vorgabe der Export-Eigenschaften angezeigt wird, wenn
 * Syllabuses exportiert werden sollen.
 *
 */
class SyllabusesExportPropertiesComposite extends ExportPropertiesComposite<SyllabusesExportFilterType> {
    private Group     syllabusGroup;

    // Filter nach allen Syllabuses oder dem ausgewählten Namen
    private Button    allSyllabusesButton;
    private Button    nameButton;
    private Combo     syllabusCombo;
    /**
     * Bound to syllabusCombo in initFields; its getSelection can be null, and every caller here
     * turns that into an empty name.
     */
    private SyllabusAdapter syllabusAdapter;
    
    // Konstanten für den Zugriff auf die gemerkten Einstellungen.
    private static final String EXPORT_METHOD = "syllabusExportMethod";
    private static final String EXPORT_FILTER_TYPE = "syllabusExportFilterType";
    private static final String EXPORT_NAME = "syllabusExportName";
    
    /**
     * Standardkonstruktor.
     * @param shell	Shell, in der das Composite angezeigt wird.
     * @param listener	Beobachter für Änderungen der Eingaben.
     * @param methodChangeListener	Beobachter für Auswahländerungen.
     * @param parent	Parent-Element, auf dem das Composite verankert werden soll.
     * @param style	Stil des Composites.
     */
    SyllabusesExportPropertiesComposite(Shell shell, ModifyListener listener, SelectionListener methodChangeListener, Composite parent, int style) {
        super(shell, listener, methodChangeListener, parent, style);
    }
    
    /**
     * @see ExportPropertiesComposite#setDefaults()
     */
    protected void setDefaults() {
        // Chooses the all filter and the XML syllabus method before setDefaultPath, because the
        // default path depends on the filter type (see defaultPath).
        allSyllabusesButton.setSelection(true);
        exportAdapter.select("ExportMethods.syllabuses.xml");
        setDefaultPath();
    }

    /**
     * @see ExportPropertiesComposite#defaultPath()
     */
    protected String defaultPath() {
        // Joins folder, separator and the localized name part, then, for the name filter only, a
        // hyphen and pattern2Text of the selected name, then a dot and the extension. With folder
        // /exports and the all filter this gives /exports/, the part, a dot and the extension. The
        // name filter adds the hyphen and converted name before the dot.
        StringBuilder b = new StringBuilder();
        // Without a known folder no directory is prepended and the result is only a file name.
        if (defaultExportFolder!= null) {
            b.append(defaultExportFolder.getAbsolutePath());
            b.append(File.separatorChar);
        }
        b.append(Nls.instance.getString("Properties.ExportSyllabuses.defaultFileNamePart"));
        if (getExportFilterType() == SyllabusesExportFilterType.SYLABUS_NAME) {
            b.append('-');
            Syllabus syllabus = (Syllabus) syllabusAdapter.getSelection();
            // With the name filter but nothing selected, an empty name is passed, so the hyphen is
            // still written.
            b.append(pattern2Text(syllabus != null ? syllabus.getName() : ""));
        }
        b.append('.');
        b.append(getDefaultExtension());
        return b.toString();
    }
    
    /**
     * @see ExportPropertiesComposite#getDialogSettingsSection()
     */
    protected String getDialogSettingsSection() {
        return "ExportSyllabuses";
    }
    
    /**
     * @see ExportPropertiesComposite#getState()
     */
    protected IPreferenceStore getState() {
        IPreferenceStore pStore = super.getState();
        // Exportmethode
        String value  = pStore.getString(getPrefixedKey(EXPORT_METHOD));
        String methodValue = value;
        // IPreferenceStore.getString returns an empty string for a key never stored; the method
        // chosen earlier, for example by setDefaults, then stays.
        if (!StringUtils.isEmpty(methodValue)) {
            exportAdapter.select(value);
        }

        // Filtertyp
        value  = pStore.getString(getPrefixedKey(EXPORT_FILTER_TYPE));
        String filterTypeValue = value;
        // Both radios are cleared first so exactly one ends up selected; valueOf throws
        // IllegalArgumentException if the stored text is not a constant name.
        if (! StringUtils.isEmpty(filterTypeValue)) {
            allSyllabusesButton.setSelection(false);
            nameButton.setSelection(false);
            SyllabusesExportFilterType filterType = SyllabusesExportFilterType.valueOf(value);
            if (filterType == SyllabusesExportFilterType.ALL_SYLLABUSES) {
                allSyllabusesButton.setSelection(true);
            } else if (filterType == SyllabusesExportFilterType.SYLABUS_NAME) {
                nameButton.setSelection(true);
            }
        }

        // Syllabus
        value  = pStore.getString(getPrefixedKey(EXPORT_NAME)); 
        String nameValue = value;
        if (! StringUtils.isEmpty(nameValue)) {
            // The saved name is looked up again; if no syllabus has that name any more, the combo
            // keeps its current selection.
            Syllabus syllabus = dataManager.getSyllabusManager().queryByName(value);
            if (syllabus != null) {
                syllabusAdapter.select(syllabus);
            }
        }
        
        // Pfad
        value  = pStore.getString(getPrefixedKey(getExportFilePathKey()));
        String pathValue = value;
        if (!StringUtils.isEmpty(pathValue)) {
            setExportPath(value);
            // The parent folder of the saved path becomes the base for later default paths, so
            // changing the filter keeps the user's directory.
            defaultExportFolder = new File(value).getParentFile();
        } else {
            setExportPath(defaultPath());
        }

        return pStore;
    }
    
    /**
     * Aufbau der View.
     * @see ExportPropertiesComposite#initGui()
     */
    protected void initGui() {
        // Layout:
        GridLayout layout = new GridLayout();
        // One column, so the syllabus group and the other children of this composite stack
        // vertically.
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 1;
        setLayout(layout);

        // Felder erzeugen
        initFields();

        // Auswahl des Syllabus
        syllabusGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // initFields must already have run, since the group and buttons are created there. With
        // two columns, allSyllabusesButton spans both as the first row. nameButton and the combo
        // share the second row, and the combo takes the extra width.
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        syllabusGroup.setLayout(layout);
        allSyllabusesButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        nameButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        syllabusCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        super.initGui();
    }


    private void initFields() {
        // Created before any widget so the same instance can be added to both radios and the combo
        // here and removed from them in dispose.
        changeListener = new ChangeListener();

        // Syllabus auswählen:
        syllabusGroup = new Group(this, SWT.NONE);
        syllabusGroup.setText(Nls.instance.getString("Properties.ExportSyllabuses.Syllabus"));
        
        allSyllabusesButton = new Button(syllabusGroup, SWT.RADIO);
        allSyllabusesButton.setText(Nls.instance.getString("Properties.ExportSyllabuses.selectAll"));
        allSyllabusesButton.addSelectionListener(changeListener);
        
        nameButton = new Button(syllabusGroup, SWT.RADIO);
        nameButton.setText(Nls.instance.getString("Properties.ExportSyllabuses.selectName"));
        nameButton.addSelectionListener(changeListener);
        
        syllabusCombo = new Combo(syllabusGroup, SWT.BORDER | SWT.DROP_DOWN);
        Set<Syllabus> syllabuses = dataManager.getSyllabusManager().getSyllabuses();
        // The adapter fills the combo from the set returned when the composite is built.
        syllabusAdapter = SyllabusAdapter.create(syllabuses);
        syllabusAdapter.setCombo(syllabusCombo);
        syllabusCombo.addSelectionListener(changeListener);

        // Auswahl der Exportmethode und des Ziels
        createExportPathAndMethodWidgets("Properties.ExportSyllabuses.ExportMethods", "Properties.ExportSyllabuses.ExportMethod", SyllabusesExportMethodAdapter.create(), "Properties.ExportSyllabuses.Path");
    }
    
    /**
     * @see ExportPropertiesComposite#getExportFileChooserTitle()
     */
    protected String getExportFileChooserTitle() {
        return "Title.SyllabusExportFile";
    }

    
    @Override
    public void dispose() {
        // Listeners are detached before super.dispose() disposes the widgets; because
        // changeListener is reset to null, a second call skips the removal.
        removeExportPathAndMethodListener();
        if (changeListener != null) {
            allSyllabusesButton.removeSelectionListener(changeListener);
            nameButton.removeSelectionListener(changeListener);
            syllabusCombo.removeSelectionListener(changeListener);
            changeListener = null;
        }
        modifyListener = null;
        exportMethodSelectionListener = null;
        super.dispose();
    }

    /**
     * @see ExportPropertiesComposite#getExportFilePathKey()
     */
    protected String getExportFilePathKey() {
        return "syllabusExportPath";
    }

    /**
     * Liefert den Namen des ausgewählten Syllabus, wenn nach Namen gefiltert wird.
     */
    @Override
    public String getExportFilterPattern() {
        // Gives null for the all filter, the selected name for the name filter, or an empty string
        // when no syllabus is selected; SyllabusesExportWizard passes this to setSyllabusName.
        SyllabusesExportFilterType anExportFilterType = getExportFilterType();
        if (anExportFilterType == SyllabusesExportFilterType.SYLABUS_NAME) {
            Syllabus syllabus = (Syllabus) syllabusAdapter.getSelection();
            return syllabus != null ? syllabus.getName(): "";
        }
        return null;
    }

    /**
     * Liefert den Typ des Filters.
     * @return	aktueller Filtertyp.
     */
    public SyllabusesExportFilterType getExportFilterType() {
        // Only allSyllabusesButton is tested; any other state, including neither radio selected
        // when assertions are off, is reported as SYLABUS_NAME.
        if (allSyllabusesButton.getSelection()) {
            return SyllabusesExportFilterType.ALL_SYLLABUSES;
        } else {
            assert nameButton.getSelection() == true;
            return SyllabusesExportFilterType.SYLABUS_NAME;
        }
    }

    @Override
    public boolean isFilterTypeAll() {
        if (getExportFilterType() == SyllabusesExportFilterType.ALL_SYLLABUSES) {
            return true;
        }
        return false;
    }

    protected class ChangeListener extends ExportPropertiesComposite<SyllabusesExportFilterType>.AbstractChangeListener {

        protected ChangeListener() {
            super();
        }

        /**
         * Called for radio and combo changes, since this listener is added to those three widgets.
         */
        protected void updatePath() {
            SyllabusesExportPropertiesComposite c = SyllabusesExportPropertiesComposite.this;
            String method = c.getExportMethod();
            // State is saved before the pathEdited check, so selections persist even when the
            // user's own path is kept.
            c.saveState(EXPORT_METHOD, method);
            Syllabus syllabus = (Syllabus)c.syllabusAdapter.getSelection();
            c.saveState(EXPORT_NAME, syllabus != null ? syllabus.getName(): "");
            c.saveState(EXPORT_FILTER_TYPE, c.getExportFilterType().name());
            // An edited path is never overwritten; otherwise the default path follows the new
            // method, filter and syllabus.
            if (c.pathEdited) {
                return;
            }
            c.setDefaultPath();
        }
    }
    
} // SyllabusesExportPropertiesComposite
