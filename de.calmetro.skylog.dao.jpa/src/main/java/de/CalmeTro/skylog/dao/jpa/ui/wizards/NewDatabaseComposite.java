/*
 * Extends a database-file composite with a folder chooser and a single-line name field, so that a
 * new database is described by a directory plus a name. initFields adds the name label and text to
 * the inherited fileData container, and initGui sets their layout after the superclass has built
 * its own widgets. Each time the name field loses focus, the name is stored under a prefixed
 * preference key and the shared databaseFileListener is notified. getState restores a saved name
 * and fires that listener the same way, so the owning page can revalidate.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import java.io.File;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * A special DatabaseFileComposite, that shows a folder browser button and a name field.
 */
class NewDatabaseComposite extends DatabaseFileComposite {

    protected Label dbNameLabel;

    protected Text dbName;

    /**
     * Unprefixed preference key for the database name; saveState writes under it, and getState
     * reads it back through getPrefixedKey.
     */
    private static final String NAME_KEY = "databaseName";

    /**
     * Create the composite.
     */
    public NewDatabaseComposite(Composite parent, int style, String message, FocusAdapter importFileListener) {
        super(parent, style, message, importFileListener);
    }

    @Override
    protected String getFileKey() {
        return "databaseFolder";
    }

    @Override
    protected String getGroupKey() {
        return "Wizard.page.NewDatabase.data";
    }

    @Override
    protected String pathLabelKey() {
        return "Wizard.page.Database.folder";
    }

    @Override
    protected void initGui(String message) {
        super.initGui(message);
        dbNameLabel.setLayoutData(new GridData(SWT.RIGHT));
        // The label is right-aligned, and the name field fills two grid columns horizontally while
        // staying vertically centred.
        dbName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    @Override
    protected void initFields(String message) {
        super.initFields(message);
        dbNameLabel = new Label(fileData, SWT.NONE);
        dbNameLabel.setText(Nls.instance.getString("Wizard.page.NewDatabase.name"));
        dbName = new Text(fileData, SWT.BORDER | SWT.SINGLE);
        // Each focus loss stores the current text, even when it is empty, before the shared
        // listener below runs.
        dbName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setName();
            }
        });
        // SWT calls focus listeners in the order they were added, so the name is already saved
        // when the shared listener reacts.
        dbName.addFocusListener(databaseFileListener);
    }

    String getDbName() {
        return dbName.getText();
    }

    File getDatabaseDirectory() {
        // In this subclass databaseFile holds the folder picked by askForDatabaseFile, not a
        // database file.
        return databaseFile;
    }

    /**
     * Ask the user with a DirectoryDialog for the database directory.
     *
     * @return the directory, where the database can be stored.
     */
    @Override
    protected File askForDatabaseFile() {
        DirectoryDialog diag = new DirectoryDialog(getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
        if (databaseFile != null) {
            // The dialog starts in the parent of the currently chosen folder, so the user sees
            // that folder next to its siblings.
            diag.setFilterPath(databaseFile.getParent());
        }
        String path = diag.open();
        // A cancelled dialog gives null, so the caller keeps the current folder.
        if (path == null) {
            return null;
        }
        return new File(path);
    }

    @Override
    protected void getState() {
        super.getState();
        IPreferenceStore pStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.calmetro.skylog.datamanager");
        // IPreferenceStore.getString returns an empty string for a missing key, so a name that was
        // never saved leaves the field unchanged.
        String name = pStore.getString(getPrefixedKey(NAME_KEY));
        if (!isNullOrEmpty(name)) {
            setName(name);
        }
    }

    protected void setName() {
        String name = dbName.getText();
        saveState(NAME_KEY, name);
    }

    /**
     * setText does not fire focus events, so a synthetic FocusEvent whose widget is dbName is sent
     * to the shared listener to make it react as if the user had left the field.
     */
    protected void setName(String aName) {
        dbName.setText(aName);
        saveState(NAME_KEY, aName);
        Event e = new Event();
        e.widget = dbName;
        databaseFileListener.focusLost(new FocusEvent(e));
    }
}
