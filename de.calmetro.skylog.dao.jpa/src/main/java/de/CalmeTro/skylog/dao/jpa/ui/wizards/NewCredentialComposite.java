package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Komponente für die Eingabe der Anmeldeinformationen. Es werden
 * Eingabefelder für den Benutzernamen, das Passwort und zur Bestätigung
 * des Passwortes angeboten.
 */
class NewCredentialComposite extends LoginCredentialComposite {

    protected Text username2;

    /** Eingabefeld für das zweite Passwort, zur Validierung. */
    protected Text password2;

    /**
	 * Der Konstruktor.
	 * @param parent die Elternkomponente.
     * @param style der SWT-Style.
     * @param credentialListener the listener for focus changes.
     */
	public NewCredentialComposite(Composite parent, int style, FocusAdapter credentialListener) {
        super(parent, style, credentialListener);
    }

    /**
     * Called from the base initGui during super construction, so password2 exists once the
     * constructor returns.
     */
    @Override
    protected void createSecondPasswordField() {
        // Zweites Passwortfeld erstellen.
        Label l = new Label(this, 0);
        l.setText(Nls.instance.getString("Wizard.page.Credentials.passwd2"));
        GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        l.setLayoutData(data);
        this.password2 = new Text(this, SWT.PASSWORD | SWT.BORDER);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        this.password2.setLayoutData(data);
        this.password2.addFocusListener(credentialListener);
    }

    @Override
    public void dispose() {
        // password2 is checked before super.dispose nulls the listener; the base class then takes
        // off the remaining listeners.
        if (this.credentialListener != null) {
            this.password2.removeFocusListener(credentialListener);
        }
        super.dispose();
    }

    /**
	 * Das zweite Passwort, zur Validierung.
	 * @return das Passwort.
	 */
	String getPassword2() {
		return this.password2.getText();
	}

}
