package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Komponente für die Eingabe der Anmeldeinformationen. Es werden
 * Eingabefelder für den Benutzernamen und das Passwort angeboten.
 */
class LoginCredentialComposite extends Composite {

	protected Group credentialData;

    /** Die Eingabe des Benutzernamens. */
    protected Text username;
    /** Eingabefeld für das Passwort. */
    protected Text password;
    /** Die Option, ob DB-Name und Passwort gespeichert werden sollen. */
    protected Button saveOption;

    protected FocusAdapter credentialListener;

    /**
	 * Der Konstruktor.
	 * @param parent die Elternkomponente.
     * @param style der SWT-Style.
     * @param credentialListener the listener for focus changes.
     */
	public LoginCredentialComposite(Composite parent, int style, FocusAdapter credentialListener) {
        super(parent, style);
        this.credentialListener = credentialListener;
        initGui();
        // Values are read later through asyncExec, after the subclass constructor has finished.
        asnycReadValues();
    }

    /**
     * Reads the last stored credentials from the preferences asynchronously.
     */
    protected void asnycReadValues() {
        getDisplay().asyncExec(this::readValues);
    }

    /**
     * Restores the save option, username and password from the preferences into the fields.
     */
    protected void readValues() {
        Preferences prefs = Preferences.getDefault();
        saveOption.setSelection(Preferences.getDefault().getBooleanPreference("database.save.user.passwd"));
        username.setText(prefs.getStringPreference("database.user"));
        password.setText(prefs.getStringPreference("database.passwd"));

        // Trigger a focus lost to update the page and make it ready for next input.
        Event e = new Event();
        // A synthetic focus-lost makes the page check again after the fields are filled, because
        // setText does not call focus listeners.
        e.widget = username;
        credentialListener.focusLost(new FocusEvent(e));
    }

    protected void initGui() {

        // Layout für das Composite festlegen.
        GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = 2;
        this.setLayout(layout);
        setLayoutData(new GridData(GridData.FILL_BOTH));

        // The username.
        // ===============
        Label l = new Label(this, 0);
        l.setText(Nls.instance.getString("Wizard.page.Credentials.user"));
        GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        l.setLayoutData(data);
        // The style value 2048 is the same as SWT.BORDER, which the password fields use too.
        this.username = new Text(this, 2048);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        this.username.setLayoutData(data);

        // The password.
        // ===============
        l = new Label(this, 0);
        l.setText(Nls.instance.getString(getPasswordLabel()));
        data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        l.setLayoutData(data);
        this.password = new Text(this, SWT.PASSWORD | SWT.BORDER);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        this.password.setLayoutData(data);

        // Optional second password field.
        createSecondPasswordField();

        // The option to save DB name, username and password.
        // ==========================================
        this.saveOption = new Button(this, SWT.CHECK);
        this.saveOption.setText(Nls.instance.getString("Wizard.page.Credentials.saveOption"));
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalSpan = 2;
        this.saveOption.setLayoutData(data);

        // Add the credential listeners.
        username.addFocusListener(this.credentialListener);
        password.addFocusListener(this.credentialListener);
        saveOption.addFocusListener(this.credentialListener);
    }

    protected void createSecondPasswordField() {
        // Die Anmeldung benötigt kein zweites Passwortfeld.
    }

    protected String getPasswordLabel() {
        return "Wizard.page.Credentials.passwd";
    }

    @Override
    public void dispose() {
        // The null check stops a second dispose from removing the listeners again.
        if (this.credentialListener != null) {
            this.username.removeFocusListener(this.credentialListener);
            this.password.removeFocusListener(this.credentialListener);
            this.saveOption.removeFocusListener(this.credentialListener);
            this.credentialListener = null;
        }
        super.dispose();
    }

    /**
	 * Der Benutzername.
	 * @return der Benutzername.
	 */
	String getUser() {
		return this.username.getText();
	}

	/**
	 * Das Passwort.
	 * @return das Passwort.
	 */
	String getPassword() {
		return this.password.getText();
	}

	/**
	 * Get the option, whether the DB name, username and password should be saved
	 * in the workspace.
	 * @return the save option.
	 */
	boolean getSaveOption() {
		return this.saveOption.getSelection();
	}
}
