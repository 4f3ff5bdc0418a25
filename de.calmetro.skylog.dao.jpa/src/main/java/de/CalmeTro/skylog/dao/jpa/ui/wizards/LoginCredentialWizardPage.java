package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard-Seite, auf der die Anmeldeinformationen für die Datenbank angegeben
 * werden.
 */
class LoginCredentialWizardPage extends SkylogJpaWizardPage {

	/**
	 * Must start with a letter, followed only by ASCII letters or digits, for example "pilot1"
	 * passes and "1pilot" fails.
	 */
	static final String USER_NAME_PATTERN = "[a-zA-Z][a-zA-Z0-9]*";

	/** Die Komponente für die Eingabe der Anmeldeinformationen. */
	protected LoginCredentialComposite credentialProperties;

	/**
	 * Der Konstruktor.
	 * @param pageName der Name der Seite.
	 */
	LoginCredentialWizardPage(String pageName) {
		super(pageName);
		initServices();
	}

	/**
	 * Erzeugt alle Controls für die neue Wizard-Seite.
	 * @param parent das Elterncontrol.
	 */
	@Override
	public void createControl(Composite parent) {
		this.credentialProperties = new LoginCredentialComposite(parent, 0, new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setPageComplete(checkPageComplete());
			}
		});
		setControl(this.credentialProperties);
		// This first check runs before the stored values are loaded asynchronously, so an empty
		// username shows the error until readValues fires the listener.
		setPageComplete(checkPageComplete());
	}

	/**
	 * Prüft, ob diese Wizard-Seite abgeschlossen ist.
	 * @return <CODE>true</CODE>, wenn diese Wizard-Seite abgeschlossen ist.
	 */
	public boolean checkPageComplete() {
		boolean complete = true;

		String user = this.credentialProperties.getUser();

		// The pattern is compiled again on every check; the empty-length test is redundant with
		// the pattern and is kept.
		Pattern userPattern = Pattern.compile(USER_NAME_PATTERN);
		Matcher userMatcher = userPattern.matcher(user);

		if (user.length() == 0 || ! userMatcher.matches()) {
			setErrorMessage(Nls.instance.getString("Error.Username"));
			complete = false;
		}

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
