package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.jface.StatefulDataComposite;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** Dieses Composite zeigt alle relevanten Daten beim Import an.
 */
public abstract class AbstractImportComposite
    extends StatefulDataComposite {

    protected Group fileData;
    protected Label fileLabel;
    protected Text filePath;
    protected Button fileBrowse;
    protected Label encodingLabel;
    protected Combo encodingCombo;

    /** Die aktuell ausgewählte Datei. */
    protected File importFile = null;


    /** Kontruktor.
     * @param parent Parent.
     * @param style Style.
     * @param importFileListener Standard-Listener für die Auswahl der Importdatei.
     */
    protected AbstractImportComposite(Composite parent,
                                      int style,
                                      FocusAdapter importFileListener) {
        super(parent, style);
        this.importFileListener = importFileListener;
    }

    // liefert den Eclipse-Dialogspeicher für die weiteren Schlüssel.
    @Override
    abstract protected String getDialogSettingsSection();

    /** Aktuellen Zustand laden, beziehungsweise Default-Werte verwenden. */
    @Override
    protected IPreferenceStore getState() {
        // Loading the stored path first runs setFilePath(File), which fires the subclass focus
        // listener, so page completeness is rechecked with the restored file.
        IPreferenceStore pStore = super.getState();

        // --- Importpfad ermitteln, dann werden auch die anderen Daten vorbelegt
        String path = pStore.getString(getPrefixedKey(IMPORT_FILE_PATH_KEY));
        // An empty stored path leaves importFile as it is, so a first run starts with no file
        // selected.
        if ( ! StringUtils.isEmpty(path)) {
            setFilePath(new File(path));
        }

        // Once setEncoding() has run, the stored encoding is ignored so that a fixed encoding is
        // not overwritten by the saved choice.
        if ( ! encodingSetProgramaticly) {
            String encoding = pStore.getString(getPrefixedKey(ENCODING_KEY));
            // With no stored encoding, the platform default charset is used and saved at once, so
            // the next load finds a value.
            if (StringUtils.isEmpty(encoding)) {
                encoding = Charset.defaultCharset().name();
                saveState(ENCODING_KEY, encoding);
            }
            encodingCombo.setText(encoding);
        }
        return pStore;
    }


    // ##########################################################################
    // ----- Daten holen

    /** Der Schlüssel für den Pfad auf die Importdatei. */
    public static final String IMPORT_FILE_PATH_KEY = "importFile";

    /** Der Schlüssel für die zu benutzende Zeichencodierung. */
    protected static final String ENCODING_KEY = "encoding";

    // --- Listener
    protected FocusAdapter importFileListener;
    protected SelectionListener browseImportFileListener;
    protected SelectionListener encodingListener;


    // ##########################################################################
    // ----- GUI

    /** Aktualisiert den Pfad der Eingabedatei. */
    protected void setFilePath() {
        // Runs when the path field loses focus. An empty field clears importFile to null instead
        // of creating a File for "".
        String path = filePath.getText();
        importFile = path.length() == 0 ? null : new File(path);
        saveState(IMPORT_FILE_PATH_KEY, path);
    }


    /** Setzt den übergebenen File-Pfad in das GUI und merkt sich
     * das File auch in der Instanzvariablen.
     * @param aFile Das Eingabedatei-File.
     */
    protected void setFilePath(File aFile) {
        // This stores the File as given, while the field shows and saves its absolute path. A
        // relative File therefore displays differently from how it is held.
        this.importFile = aFile;
        String path = importFile == null ? ""
            : importFile.getAbsolutePath();
        filePath.setText(path);
        saveState(IMPORT_FILE_PATH_KEY, path);
    
        // Löst den Focus-Listener der Subklasse explizit aus.
        Event e = new Event();
        e.widget = filePath;
        importFileListener.focusLost(new FocusEvent(e));
    }


    // --- Initialisiert das GUI
    protected void initGui() {
        GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 1;
        setLayout(layout);
    
        // Widgets must exist before layout data is assigned below; initFields() creates fileData
        // and its children.
        initFields();
    
        // Die Pfade gehen hier über 3 Spalten.
        fileData.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                                            true, false));
        layout = new GridLayout();
        // Three columns: label, path field and browse button form one row. The encoding label and
        // combo wrap to the next row.
        layout.numColumns = 3;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        fileData.setLayout(layout);
        fileLabel.setLayoutData(new GridData(SWT.RIGHT));
        filePath.setLayoutData(new GridData(SWT.FILL,
            SWT.CENTER, true, false));
        fileBrowse.setLayoutData(new GridData(SWT.LEFT));
        encodingLabel.setLayoutData(new GridData(SWT.RIGHT));
        encodingCombo.setLayoutData(new GridData(SWT.LEFT));
    }


    /** Liefert den umgebenden Container für die Dateidaten.
     * 
     * @return Der Container.
     */
    protected Composite getFileDataContainer() {
        // Subclasses may override this to put the file group into another container; initFields()
        // uses it as the group's parent.
        return this;
    }

    /** Initialisiert die grafischen Elemente. */
    protected void initFields() {
        // --- Gruppe "Daten"
        fileData = new Group(getFileDataContainer(), SWT.NONE);
        fileData.setText(Nls.instance.getString("Wizard.page.Import.fileData"));
    
        // Importdatei
        fileLabel = new Label(fileData, SWT.NONE);
        fileLabel.setText(Nls.instance.getString("Wizard.page.Import.file"));
        filePath = new Text(fileData, SWT.SINGLE | SWT.BORDER);
        // This listener is added before importFileListener so that importFile is updated before
        // the subclass checks it. SWT calls listeners in the order they were added.
        filePath.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setFilePath();
            }
        });
    
        filePath.addFocusListener(importFileListener);
        fileBrowse = new Button(fileData, SWT.PUSH | SWT.CENTER);
        fileBrowse.setText(Nls.instance.getString("Wizard.page.Import.fileBrowse"));
        browseImportFileListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                File aFile = askForImportFile();
                if (aFile != null) {
                    // setFilePath(aFile) also assigns importFile, so the file is kept in the field
                    // and saved to the state as well.
                    importFile = aFile;
                    setFilePath(aFile);
                }
            }
        };
        fileBrowse.addSelectionListener(browseImportFileListener);
    
        // Encoding
        encodingLabel = new Label(fileData, SWT.NONE);
        encodingLabel.setText(Nls.instance.getString("Wizard.page.Import.encoding"));
        // Because the combo is READ_ONLY, only names from Charset.availableCharsets() can be
        // chosen. setText with any other name has no effect.
        encodingCombo = new Combo(fileData, SWT.READ_ONLY);
        Map<String,Charset> availlable = Charset.availableCharsets();
        for(String encoding : availlable.keySet()) {
            encodingCombo.add(encoding);
        }
        // Every selection is written to the state under ENCODING_KEY, so the choice is kept for
        // the next wizard run.
        encodingListener = new SaveStateOnUpdateListener(ENCODING_KEY, encodingCombo);
        encodingCombo.addSelectionListener(encodingListener);
    }


    @Override
    public void dispose() {
        // Each listener reference is nulled after removal, so a second dispose() call skips the
        // removal.
        if (browseImportFileListener != null) {
            fileBrowse.removeSelectionListener(browseImportFileListener);
            browseImportFileListener = null;
        }
        if (importFileListener != null) {
            filePath.removeFocusListener(importFileListener);
            importFileListener = null;
        }
        if (encodingListener != null) {
            encodingCombo.removeSelectionListener(encodingListener);
            encodingListener = null;
        }
        super.dispose();
    }

    /** Fragt eine Eingabedatei ab. Kann null liefern, wenn nichts ausgewählt
     * wurde.
     * 
     * @return Ausgewählte Eingabedatei.
     */
    protected File askForImportFile() {
        FileDialog diag = new FileDialog(getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
        // Opens the dialog in the folder of the current file with that file preselected.
        if (importFile != null) {
            diag.setFilterPath(importFile.getParent());
            diag.setFileName(importFile.getName());
        }
        diag.open();
        String path = diag.getFilterPath();
        String name = diag.getFileName();
        // Whether the dialog was cancelled is judged only by the file name: an empty name gives
        // null. The dialog's return value is not checked.
        return name.length() == 0 ? null : new File(path, name);
    }


    /** Die gewählte Importdatei. Liefert null, falls keine benannt wurde.
     * @return Importdatei.
     */
    public File getImportFile() {
        return importFile;
    }


    /** Liefert das aktuell festgelegte Encoding.
     * 
     * @return encoding
     */
    public String getEncoding() {
        return encodingCombo.getText();
    }


    /** Setzt die Zeichencodierung fest, benötigt für Import.
     * 
     * @param encoding encoding
     */
    public void setEncoding(Charset encoding) {
        // The name must match an entry in the read-only combo, or the text stays unchanged.
        // Because the flag is set afterwards, a later getState() keeps this value.
        encodingCombo.setText(encoding.name());
        encodingSetProgramaticly = true;
    }

    /** Ermöglicht/Sperrt das Setzen der Zeichencodierung.
     * 
     * @param b true, wenn die Auswahl möglich sein soll.
     */
    public void setEncodingComboEnabled(boolean b) {
        encodingCombo.setEnabled(b);
    }

    // True, wenn setEncoding() verwendet wurde.
    protected boolean encodingSetProgramaticly = false;

}
