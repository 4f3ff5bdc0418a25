package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.File;

import org.eclipse.core.runtime.preferences.InstanceScope;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Composite für die Auswahl von Datenbank-Dateien.
 */
class DatabaseFileComposite extends Composite {

	/** Hält die Komponenten, die nötig sind, um eine Datenbankdatei zu öffnen. */
	protected Group fileData;
	/** Nachricht, die angezeigt werden soll. */
	protected Label fileMessage;
	/** Label für die Angabe des Dateinamens der Datenbank. */
	protected Label fileLabel;
	/** Feld um den Dateinamenspfad der Datenbank anzugeben zu können. */
	protected Text filePath;
	/** Button um den Dateinamenspfad der Datenbank auszuwählen. */
	protected Button fileBrowse;
	/** The name of the database file. */
	protected File databaseFile = null;
    /** The adapter for notifying that database file name changes. */
	protected FocusAdapter databaseFileListener;
	/** The listener for selecting a new database file name. */
    protected SelectionListener browseDatabaseFileListener;

	/**
	 * Der Konstruktor.
	 * @param parent die Elternkomponente.
     * @param style der SWT Style.
     * @param message the message, that should be displayed above the file selection.
     * @param databaseFileListener the listener that should be notified, when the
     *        database file name changes.
	 */
	public DatabaseFileComposite(Composite parent, int style, String message, FocusAdapter databaseFileListener) {
		super(parent, style);
        this.databaseFileListener = databaseFileListener;
		initGui(message);
		// Preferences are read later on the UI thread, after the subclass has finished building.
		asnycGetState();
	}

    protected String getDialogSettingsSection() {
		return "DatabaseFile";
	}

	protected String getFileKey() {
		return "databaseFile";
	}

	/**
	 * Every write goes into the preference node below, under a key like
	 * "DatabaseFile.databaseFile" built by getPrefixedKey.
	 */
	protected void saveState(String key, String value) {
	    IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.calmetro.skylog.datamanager");
        pStore.putValue(getPrefixedKey(key), value);
        try {
            // A failed flush is only logged; the value may still be kept in memory.
            Preferences.getDefault().flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
	}

    /**
     * Subclasses can override the section name or file key, so each variant stores its path under
     * its own key.
     */
    protected String getPrefixedKey(String key) {
        StringBuilder b = new StringBuilder();
        b.append(getDialogSettingsSection()).append('.').append(key);
	    return b.toString();
	}

	/**
	 * Returns true, if the string is null or its Length is zero.
	 * @param s the string. can be null.
	 * @return true, if the string is null or its Length is zero.
	 */
	protected boolean isNullOrEmpty(String s) {
		if (s == null)
			return true;
		if (s.length() == 0)
			return true;
		return false;
	}

    protected void asnycGetState() {
        // Deferred with asyncExec, so the restored path and the listener callback run after the
        // constructor returns.
        getDisplay().asyncExec(this::doGetState);
    }

    protected void doGetState() {
        getState();
    }

	protected void getState() {
	    IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.calmetro.skylog.datamanager");
	    String path = pStore.getString(getPrefixedKey(getFileKey()));
		// A missing key gives an empty string, which leaves the field empty and does not call the
		// listener.
		if (!isNullOrEmpty(path))
			setFilePath(new File(path));
	}

	/**
	 * Called when the text field loses focus; an empty text clears the file, and the path is saved
	 * even when empty.
	 */
	protected void setFilePath() {

		String path = filePath.getText();
		this.databaseFile = path.length() == 0 ? null : new File(path);
		saveState(getFileKey(), path);
	}

	protected void setFilePath(File aFile) {
		this.databaseFile = aFile;
		// A null file is stored and shown as an empty path.
		String path = this.databaseFile == null ? "" : this.databaseFile.getAbsolutePath();
		this.filePath.setText(path);
		this.saveState(getFileKey(), path);
		
		// Trigger a focus lost to notify the databaseFileListeners.
        Event e = new Event();
        e.widget = filePath;
        databaseFileListener.focusLost(new FocusEvent(e));
	}

	protected void initGui(String message) {

		// Layout für das Composite festlegen.
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		this.setLayout(layout);

		// Initalisiere die Felder.
		initFields(message);

		// Layout der Datenbankgruppe.
		this.fileData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Three columns: the message spans all three, then label, path field and browse button.
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		this.fileData.setLayout(layout);
		this.fileMessage.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));
		this.fileLabel.setLayoutData(new GridData(SWT.RIGHT));
		this.filePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.fileBrowse.setLayoutData(new GridData(SWT.LEFT));
	}

    protected String getGroupKey() {
        return "Wizard.page.Database.fileData";
    }

    protected String pathLabelKey() {
        return "Wizard.page.Database.file";
    }

	/**
	 * Initialisiert die Felder.
     * @param message the message, that should be displayed above the file selection.
	 */
	protected void initFields(String message) {

		this.fileData = new Group(this, 0);
		this.fileData.setText(Nls.instance.getString(getGroupKey()));

		// Die Nachricht über der Dateiauswahl.
		this.fileMessage = new Label(this.fileData, 0);
		this.fileMessage.setText(message);

		// Das Label für den Dateipfad der Datenbank.
		this.fileLabel = new Label(this.fileData, 0);
		this.fileLabel.setText(Nls.instance.getString(pathLabelKey()));

		// Das Feld für den Dateipfad der Datenbank.
		this.filePath = new Text(this.fileData, SWT.SINGLE | SWT.BORDER);
		// This listener is added before databaseFileListener, so databaseFile is updated before
		// the page checks it.
		this.filePath.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				setFilePath();
			}
		});
		this.filePath.addFocusListener(databaseFileListener);

		// Der Schalter um die Datenbankdatei auszuwählen.
		this.fileBrowse = new Button(this.fileData, SWT.PUSH | SWT.CENTER);
		this.fileBrowse.setText(Nls.instance.getString("Wizard.page.Database.fileBrowse"));
		browseDatabaseFileListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				File aFile = askForDatabaseFile();
				if (aFile != null) {
					databaseFile = aFile;
					setFilePath(aFile);
				}
			}
		};
		this.fileBrowse.addSelectionListener(browseDatabaseFileListener);
	}

    /**
     * Takes both listeners off before disposal and nulls them, so a second dispose does not remove
     * them again.
     */
    @Override
    public void dispose() {
        if (this.browseDatabaseFileListener != null) {
            this.fileBrowse.removeSelectionListener(browseDatabaseFileListener);
            browseDatabaseFileListener = null; 
        }
        if (this.databaseFileListener != null) {
            this.filePath.removeFocusListener(databaseFileListener);
            databaseFileListener = null; 
        }
        super.dispose();
    }

    /**
	 * Asks the user for a database file name.
	 * @return the database File, if any is chosen, else, null.
	 */
	protected File askForDatabaseFile() {

		// Opens in the folder of the current file, with its name filled in, when a file is set.
		FileDialog diag = new FileDialog(getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);

		if (this.databaseFile != null) {
			diag.setFilterPath(this.databaseFile.getParent());
			diag.setFileName(this.databaseFile.getName());
		}

		diag.open();
		String path = diag.getFilterPath();
		String name = diag.getFileName();
		// A cancelled dialog leaves the file name empty, which gives null, so the current path is
		// kept.
		return name.length() == 0 ? null : new File(path, name);
	}

	/**
	 * Returns the currently selected database file.
	 * @return the database file.
	 */
	File getDatabaseFile() {
		return this.databaseFile;
	}

}
