package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard-Seite, auf der ein Passwort geändert werden soll.
 */
class ChangePasswordWizardPage extends SkylogJpaWizardPage {

	/** Der Benutzername, der behandelt wird. */
	protected String user;

	/** Die Komponente für die Eingabe der Anmeldeinformationen. */
	protected ChangePasswordComposite credentialProperties;

	/**
	 * Der Konstruktor.
	 * @param pageName der Name der Seite.
	 * @param user der behandelte Benutzer.
	 */
	ChangePasswordWizardPage(String pageName, String user) {
		// Services are set up in the constructor, so they are ready before createControl runs.
		super(pageName);
		this.user = user;
		initServices();
	}

	/**
	 * Erzeugt alle Controls für die neue Wizard-Seite.
	 * @param parent das Elterncontrol.
	 */
	@Override
	public void createControl(Composite parent) {
		// Each focus loss in the composite checks the page again, so the page state follows what
		// the user types.
		this.credentialProperties = new ChangePasswordComposite(parent, 0, this.user, new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setPageComplete(checkPageComplete());
			}
		});
		setControl(this.credentialProperties);
		// The first check runs right after the controls are built, before any focus event; two
		// empty fields count as equal.
		setPageComplete(checkPageComplete());
	}

	/**
	 * Prüft, ob diese Wizard-Seite abgeschlossen ist.
	 * @return <CODE>true</CODE>, wenn diese Wizard-Seite abgeschlossen ist.
	 */
	public boolean checkPageComplete() {
		boolean complete = true;

		String passwd = this.credentialProperties.getPassword();
		String passwd2 = this.credentialProperties.getPassword2();

		if (!passwd.equals(passwd2)) {
			setErrorMessage(Nls.instance.getString("Error.PasswdMismatch"));
			complete = false;
		}

		// The error is cleared only when the page is valid, so a mismatch message stays until it
		// is fixed.
		if (complete)
			setErrorMessage(null);
		return complete;
	}

	/**
	 * Der Benutzername.
	 * @return der Benutzername.
	 */
	String getUser() {
		return this.credentialProperties.getUser();
	}

	/**
	 * Das Passwort.
	 * @return das Passwort.
	 */
	String getPassword() {
		return this.credentialProperties.getPassword();
	}

	/**
	 * Gets the option that indicates whether the DB name,
	 * username and passwort should be saved in the workspace.
	 * @return die Option.
	 */
	boolean getSaveOption() {
		return this.credentialProperties.getSaveOption();
	}
 }
