/*
 * Builds the settings panel for exporting preferences: a group with two radio buttons that choose
 * all preferences or only non-default ones, followed by the path and method widgets from the
 * shared superclass helper. initGui creates the widgets through initFields, then lays them out,
 * then hands over to the superclass. getState reads the stored method, filter type and path from
 * the preference store under prefixed keys and applies them to the widgets. ChangeListener writes
 * the method and filter type back on each change and rebuilds the default path unless the user has
 * edited the path. getExportFilterType turns the radio selection into a
 * PreferencesExportFilterType.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.PreferencesExportFilterType;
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
import org.eclipse.swt.widgets.Shell;

/**
 * Eigenschaften für den Preferences-Export.
 */
public final class PreferencesExportPropertiesComposite extends ExportPropertiesComposite<PreferencesExportFilterType> {

    /**
     * Section name handed out by getDialogSettingsSection, so stored values for this panel are
     * kept apart from other export panels.
     */
    public static final String EXPORT_PREFERENCES_SECTION = "ExportPreferences";

    /**
     * Key of the stored export path; getExportFilePathKey returns it, and getState reads it with
     * the prefix applied.
     */
    public static final String PREFERENCES_EXPORT_PATH = "preferencesExportPath";

    private Group preferencesGroup;

    private Button allPreferencesButton;

    private Button nonDefaultButton;

    /**
     * Key under which updatePath saves the chosen method and from which getState restores it.
     */
    private static final String EXPORT_METHOD = "preferencesExportMethod";

    /**
     * Key holding the enum name of the filter type; getState turns it back into an enum with
     * valueOf.
     */
    private static final String EXPORT_FILTER_TYPE = "preferencesExportFilterType";

    /**
     * Konstruktor.
     *
     * @param shell
     *            {@link Shell}
     * @param modifyListener
     *            {@link ModifyListener}
     * @param selectionListener
     *            {@link SelectionListener}
     * @param parent
     *            {@link Composite}
     * @param style
     *            {@link SWT Style}
     */
    PreferencesExportPropertiesComposite(final Shell shell, final ModifyListener modifyListener,
            final SelectionListener selectionListener, final Composite parent, final int style) {
        super(shell, modifyListener, selectionListener, parent, style);
    }

    /**
     * Starts from all preferences and the XML method; setDefaultPath runs last, after the radio
     * and method choices are already made.
     */
    @Override
    protected void setDefaults() {
        this.allPreferencesButton.setSelection(true);
        this.exportAdapter.select("ExportMethods.preferences.xml");
        setDefaultPath();
    }

    /**
     * Joins the default export folder (when set), the localized file name part and the default
     * extension; for example, folder /home/u/out, name part "prefs" and extension "xml" give
     * "/home/u/out/prefs.xml", and with no folder the result is only "prefs.xml".
     */
    @Override
    protected String defaultPath() {
        final StringBuilder path = new StringBuilder();
        if (this.defaultExportFolder != null) {
            path.append(this.defaultExportFolder.getAbsolutePath());
            path.append(File.separatorChar);
        }
        path.append(Nls.instance.getString("Properties.ExportPreferences.defaultFileNamePart"));
        path.append('.');
        path.append(getDefaultExtension());
        return path.toString();
    }

    @Override
    protected String getDialogSettingsSection() {
        return EXPORT_PREFERENCES_SECTION;
    }

    /**
     * An empty string from getString means nothing is stored, so each value overrides the widgets
     * only when present; a stored filter name that matches no enum constant makes valueOf throw
     * IllegalArgumentException.
     */
    @Override
    protected IPreferenceStore getState() {
        final IPreferenceStore pStore = super.getState();
        final String exportMethod = pStore.getString(getPrefixedKey(EXPORT_METHOD));
        if (!StringUtils.isEmpty(exportMethod)) {
            this.exportAdapter.select(exportMethod);
        }
        final String filterTypeName = pStore.getString(getPrefixedKey(EXPORT_FILTER_TYPE));
        if (!StringUtils.isEmpty(filterTypeName)) {
            // Both radios are cleared first, so only the one named by the stored type ends up
            // selected.
            this.allPreferencesButton.setSelection(false);
            this.nonDefaultButton.setSelection(false);
            final PreferencesExportFilterType type = PreferencesExportFilterType.valueOf(filterTypeName);
            if (type == PreferencesExportFilterType.ALL) {
                this.allPreferencesButton.setSelection(true);
            } else if (type == PreferencesExportFilterType.NON_DEFAULTS) {
                this.nonDefaultButton.setSelection(true);
            }
        }
        final String exportPath = pStore.getString(getPrefixedKey(getExportFilePathKey()));
        if (!StringUtils.isEmpty(exportPath)) {
            setExportPath(exportPath);
            // The parent folder of the stored path becomes the default folder, so a later
            // defaultPath stays there: "/data/out/p.xml" gives "/data/out".
            this.defaultExportFolder = new File(exportPath).getParentFile();
        } else {
            setExportPath(defaultPath());
        }
        return pStore;
    }

    /**
     * The outer layout has one column with 5-pixel margins; initFields must run before any layout
     * data is set, because it creates the group and buttons.
     */
    @Override
    protected void initGui() {
        GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 1;
        setLayout(layout);
        initFields();

        this.preferencesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        layout = new GridLayout();
        // Two columns let the two radio buttons sit side by side in one row.
        layout.numColumns = 2;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        this.preferencesGroup.setLayout(layout);

        this.allPreferencesButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        this.nonDefaultButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // The superclass part runs after this panel's own widgets are laid out.
        super.initGui();
    }

    /**
     * Widgets erzeugen.
     */
    private void initFields() {
        // The listener is created before the buttons so that it can be registered on them as they
        // are made.
        this.changeListener = new ChangeListener();

        this.preferencesGroup = new Group(this, SWT.NONE);
        this.preferencesGroup.setText(Nls.instance.getString("Properties.ExportPreferences.Preferences"));

        this.allPreferencesButton = new Button(this.preferencesGroup, SWT.RADIO);
        this.allPreferencesButton.setText(Nls.instance.getString("Properties.ExportPreferences.selectAll"));
        this.allPreferencesButton.addSelectionListener(this.changeListener);

        this.nonDefaultButton = new Button(this.preferencesGroup, SWT.RADIO);
        this.nonDefaultButton.setText(Nls.instance.getString("Properties.ExportPreferences.selectNonDefaults"));
        this.nonDefaultButton.addSelectionListener(this.changeListener);

        // The shared helper adds the method and path widgets under these message keys, using the
        // adapter that lists the preference export methods.
        createExportPathAndMethodWidgets(
                "Properties.ExportPreferences.ExportMethods",
                "Properties.ExportPreferences.ExportMethod",
                PreferencesExportMethodAdapter.create(),
                "Properties.ExportPreferences.Path");
    }

    @Override
    protected String getExportFileChooserTitle() {
        return "Title.PreferencesExportFile";
    }

    /**
     * Listeners are detached before super.dispose; the null check means a second call does not
     * touch the buttons again.
     */
    @Override
    public void dispose() {
        removeExportPathAndMethodListener();
        if (this.changeListener != null) {
            this.allPreferencesButton.removeSelectionListener(this.changeListener);
            this.nonDefaultButton.removeSelectionListener(this.changeListener);
            this.changeListener = null;
        }
        this.modifyListener = null;
        this.exportMethodSelectionListener = null;
        super.dispose();
    }

    /**
     * Registered on both radio buttons; its updatePath hook keeps the stored state and the default
     * path in step with the widgets.
     */
    protected class ChangeListener extends AbstractChangeListener {
        protected ChangeListener() {
            super();
        }

        @Override
        protected void updatePath() {
            // Method and filter type are saved on every call, even when the path is left alone
            // below.
            final String method = getExportMethod();
            saveState(EXPORT_METHOD, method);
            saveState(EXPORT_FILTER_TYPE, getExportFilterType().name());
            // Once the user has edited the path by hand, it is no longer replaced by the generated
            // default.
            if (PreferencesExportPropertiesComposite.this.pathEdited) {
                return;
            }
            setDefaultPath();
        }
    }

    @Override
    protected String getExportFilePathKey() {
        return PREFERENCES_EXPORT_PATH;
    }

    @Override
    public PreferencesExportFilterType getExportFilterType() {
        // The radios form one group; when "all" is not selected, the assert expects the
        // non-default radio to be, and with assertions off NON_DEFAULTS is returned anyway.
        if (this.allPreferencesButton.getSelection()) {
            return PreferencesExportFilterType.ALL;
        }
        assert this.nonDefaultButton.getSelection();
        return PreferencesExportFilterType.NON_DEFAULTS;
    }

    /**
     * Answers true whatever the radio selection is.
     */
    @Override
    public boolean isFilterTypeAll() {
        return true;
    }

    /**
     * No pattern filter exists for preferences; the wizard passes this null on to the exporter
     * through setFilterPattern.
     */
    @Override
    public String getExportFilterPattern() {
        return null;
    }

}
