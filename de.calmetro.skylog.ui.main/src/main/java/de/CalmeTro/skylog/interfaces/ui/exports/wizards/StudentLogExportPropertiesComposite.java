/*
 * Builds the settings panel for the student log export: radio buttons choose all logs or a single
 * log, and a read-only combo lists every log from the data manager, followed by the shared path
 * and method widgets. The constructor creates the widgets, applies defaults and then calls
 * asnycGetState. Each radio and the combo notify both the internal ChangeListener, which saves
 * state and rebuilds the default path, and the selection listener passed in from outside. The
 * default file name comes from a document folder preference and, in single-log mode, the student's
 * name.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.StudentLogAdapter;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsExportFilterType;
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
import org.eclipse.swt.widgets.Shell;

/**
 * Composite für die Einstellungen des Übungspläne-Export.
 */
public class StudentLogExportPropertiesComposite extends ExportPropertiesComposite<StudentLogsExportFilterType> {

    private Group logsGroup;

    private Button allLogsButton;

    private Button logButton;

    /**
     * Read-only list of student logs; studentLogAdapter fills it and maps a selection back to a
     * StudentLog.
     */
    private Combo studentLogCombo;

    private StudentLogAdapter studentLogAdapter;

    private static final String EXPORT_METHOD = "studentLogsExportMethod";

    private static final String EXPORT_FILTER_TYPE = "studentLogsExportFilterType";

    /**
     * Key under which updatePath saves the full name of the selected log's student.
     */
    private static final String SELECTED_STUDENT = "studentLogsExportStudent";

    /**
     * Log to preselect in the combo; may be null, and then nothing is preselected.
     */
    private final StudentLog studentLog;

    /**
     * Konstruktor.
     *
     * @param shell
     *            {@link Shell}
     * @param log
     *            vorausgewählter {@link StudentLog} oder null
     * @param modifyListener
     *            {@link ModifyListener}
     * @param selectionListener
     *            {@link SelectionListener} für Exportmethode
     * @param parent
     *            {@link Composite} in welchem diese Komponente angezeigt wird
     * @param style
     *            {@link SWT Style}
     */
    public StudentLogExportPropertiesComposite(final Shell shell, final StudentLog log, final ModifyListener modifyListener,
            final SelectionListener selectionListener, final Composite parent, final int style) {
        // The superclass is built first, then the listeners are checked; a null modifyListener or
        // selectionListener throws IllegalArgumentException.
        super(shell, parent, style);
        if (modifyListener == null || selectionListener == null) {
            throw new IllegalArgumentException();
        }
        // These fields must be set before initGui, because initFields registers
        // exportMethodSelectionListener on the widgets and reads studentLog.
        this.studentLog = log;
        this.modifyListener = modifyListener;
        this.exportMethodSelectionListener = selectionListener;
        // Widgets come first, then defaults, then asnycGetState; focus goes to the browse button
        // last.
        initGui();
        setDefaults();
        asnycGetState();
        this.browseButton.setFocus();
    }

    @Override
    protected void setDefaults() {
        // Defaults to all logs and the XML method, and computes the default path after both are
        // set.
        this.allLogsButton.setSelection(true);
        this.exportAdapter.select("ExportMethods.studentLogs.xml");
        setDefaultPath();
    }

    @Override
    protected String defaultPath() {
        final StringBuilder path = new StringBuilder();
        // The folder comes from the "OpenOffice.Document.Path" preference, and a separator is
        // added only if the folder lacks a trailing one, so "/docs" and "/docs/" both give
        // "/docs/".
        final String dir = Preferences.getDefault().getStringPreference("OpenOffice.Document.Path");
        if (dir != null) {
            path.append(dir);
            if (!dir.endsWith(File.separator)) {
                path.append(File.separatorChar);
            }
        }

        final StudentLog log = getStudentLog();
        // The student's name is put in front only in single-log mode with a log selected; for
        // example, folder "/docs/", student "Miller", name part "logs" and extension "xml" give
        // "/docs/Miller-logs.xml".
        if ((log != null) && (getExportFilterType() == StudentLogsExportFilterType.LOG)) {
            path.append(log.getStudent().getName());
            path.append('-');
        }
        path.append(Nls.instance.getString("Properties.ExportStudentLogs.defaultFileNamePart"));
        path.append('.');
        path.append(getDefaultExtension());
        return path.toString();
    }

    @Override
    protected void initGui() {
        // initFields must run before any layout data is set, because it creates the group, buttons
        // and combo.
        GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 1;
        setLayout(layout);
        initFields();

        this.logsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        this.logsGroup.setLayout(layout);

        // The all-logs radio spans both columns and so gets its own row; the single-log radio and
        // the combo share the next row.
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd.horizontalSpan = 2;
        this.allLogsButton.setLayoutData(gd);

        this.logButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // The combo takes any spare horizontal space in its row.
        this.studentLogCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        super.initGui();
    }

    /**
     * Widgets erzeugen.
     */
    private void initFields() {
        // The listener is created before the widgets so it can be registered on each of them.
        this.changeListener = new ChangeListener();

        this.logsGroup = new Group(this, SWT.NONE);
        this.logsGroup.setText(Nls.instance.getString("Properties.ExportStudentLogs.studentLog"));

        this.allLogsButton = new Button(this.logsGroup, SWT.RADIO);
        this.allLogsButton.setText(Nls.instance.getString("Properties.ExportStudentLogs.allStudentLogs"));
        this.allLogsButton.addSelectionListener(this.changeListener);
        // Each radio also notifies the outside listener, so the page can react to the new choice.
        this.allLogsButton.addSelectionListener(this.exportMethodSelectionListener);

        this.logButton = new Button(this.logsGroup, SWT.RADIO);
        this.logButton.setText(Nls.instance.getString("Properties.ExportStudentLogs.singleStudentLog"));
        this.logButton.addSelectionListener(this.changeListener);
        this.logButton.addSelectionListener(this.exportMethodSelectionListener);

        // READ_ONLY limits the combo to logs from the list.
        this.studentLogCombo = new Combo(this.logsGroup, SWT.READ_ONLY);
        // The adapter is built from every log the student log manager returns and is then bound to
        // the combo.
        this.studentLogAdapter = StudentLogAdapter.create(this.dataManager.getStudentLogManager().getStudentLogs());
        this.studentLogAdapter.setCombo(this.studentLogCombo);

        // The preselected log is applied only when one was given.
        if (this.studentLog != null) {
            this.studentLogAdapter.select(this.studentLog);
        }

        this.studentLogCombo.addSelectionListener(this.changeListener);
        this.studentLogCombo.addSelectionListener(this.exportMethodSelectionListener);

        createExportPathAndMethodWidgets(
                "Properties.ExportStudentLogs.ExportMethods",
                "Properties.ExportStudentLogs.ExportMethod",
                StudentLogsExportMethodAdapter.create(),
                "Properties.ExportStudentLogs.Path");
    }

    /**
     * Both listeners are removed from the radios and the combo before super.dispose; the null
     * checks keep a second call from touching the widgets again.
     */
    @Override
    public void dispose() {
        removeExportPathAndMethodListener();
        if (this.changeListener != null) {
            this.studentLogCombo.removeSelectionListener(this.changeListener);
            this.allLogsButton.removeSelectionListener(this.changeListener);
            this.logButton.removeSelectionListener(this.changeListener);
            this.changeListener = null;
        }
        this.modifyListener = null;
        if (this.exportMethodSelectionListener != null) {
            this.logButton.removeSelectionListener(this.exportMethodSelectionListener);
            this.allLogsButton.removeSelectionListener(this.exportMethodSelectionListener);
            this.studentLogCombo.removeSelectionListener(this.exportMethodSelectionListener);
            this.exportMethodSelectionListener = null;
        }
        super.dispose();
    }

    /**
     * Das im Combo-Widget für die Übungspläne Flieger ausgewählte Element.
     *
     * @return das selektierte Objekt oder null, wenn keines selektiert ist
     */
    public StudentLog getStudentLog() {
        // The adapter's selection is cast to StudentLog; the result is null when nothing is
        // selected.
        return (StudentLog) this.studentLogAdapter.getSelection();
    }

    /**
     * Setzt das für die Übungspläne anzuzeigende Objekt.
     *
     * @param log
     *            StudentLog
     */
    public void setStudentLog(final StudentLog log) {
        this.studentLogAdapter.select(log);
    }

    /**
     * Registered on both radios and the combo, so switching mode or student brings a new default
     * path, as long as the path was not edited.
     */
    protected class ChangeListener extends AbstractChangeListener {
        protected ChangeListener() {
            super();
        }

        @Override
        protected void updatePath() {
            final String method = getExportMethod();
            saveState(EXPORT_METHOD, method);
            // The student's name is saved only when a log is selected.
            if (getStudentLog() != null) {
                saveState(SELECTED_STUDENT, getStudentLog().getStudent().getFullName());
            }
            saveState(EXPORT_FILTER_TYPE, getExportFilterType().name());
            if (StudentLogExportPropertiesComposite.this.pathEdited) {
                return;
            }
            setDefaultPath();
        }
    }

    @Override
    protected String getExportFileChooserTitle() {
        return "Title.StudentLogsExportFile";
    }

    @Override
    protected String getExportFilePathKey() {
        return "studentLogsExportPath";
    }

    @Override
    public String getExportFilterPattern() {
        return null;
    }

    @Override
    public StudentLogsExportFilterType getExportFilterType() {
        // Any state other than "all" selected counts as LOG, including neither radio being
        // selected.
        if (this.allLogsButton.getSelection()) {
            return StudentLogsExportFilterType.ALL_STUDENT_LOGS;
        }
        return StudentLogsExportFilterType.LOG;
    }

    /**
     * Answers true whatever the radio selection is.
     */
    @Override
    public boolean isFilterTypeAll() {
        return true;
    }

    @Override
    protected String getDialogSettingsSection() {
        return "ExportStudentLogs";
    }

    @Override
    protected IPreferenceStore getState() {
        // Same restore steps as the other export panels: the method, then the filter type, then
        // the path, each applied only when its stored string is non-empty.
        final IPreferenceStore pStore = super.getState();
        final String exportMethod = pStore.getString(getPrefixedKey(EXPORT_METHOD));
        if (!StringUtils.isEmpty(exportMethod)) {
            this.exportAdapter.select(exportMethod);
        }
        final String filterTypeName = pStore.getString(getPrefixedKey(EXPORT_FILTER_TYPE));
        if (!StringUtils.isEmpty(filterTypeName)) {
            // Both radios are cleared first, so only the stored type ends up selected.
            this.allLogsButton.setSelection(false);
            this.logButton.setSelection(false);
            final StudentLogsExportFilterType type = StudentLogsExportFilterType.valueOf(filterTypeName);
            if (type == StudentLogsExportFilterType.ALL_STUDENT_LOGS) {
                this.allLogsButton.setSelection(true);
            } else if (type == StudentLogsExportFilterType.LOG) {
                this.logButton.setSelection(true);
            }
        }

        final String exportPath = pStore.getString(getPrefixedKey(getExportFilePathKey()));
        if (!StringUtils.isEmpty(exportPath)) {
            setExportPath(exportPath);
            // The stored file's parent folder becomes the default export folder.
            this.defaultExportFolder = new File(exportPath).getParentFile();
        } else {
            setExportPath(defaultPath());
        }
        // The outside listener is notified with a null event, so the page updates after the
        // restored values are in place; that listener must accept null.
        this.exportMethodSelectionListener.widgetSelected(null);
        return pStore;
    }
}
