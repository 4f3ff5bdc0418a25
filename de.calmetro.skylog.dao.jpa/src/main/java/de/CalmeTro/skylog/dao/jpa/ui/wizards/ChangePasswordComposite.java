package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * Komponente zur Änderung eines Passwortes.
 */
class ChangePasswordComposite extends NewCredentialComposite {

	/** Der Benutzername, der behandelt wird. */
	private final String user;

	/**
	 * Der kontruktor.
	 * @param parent die Elternkomponente.
	 * @param style der SWT-Style.
	 * @param user der behandelte Benutzer.
	 * @param credentialListener the listener for focus changes.
	 */
	public ChangePasswordComposite(Composite parent, int style, String user, FocusAdapter credentialListener) {
		// The super constructor already builds the GUI through initGui, so the username field
		// exists before the text is set below.
		super(parent, style, credentialListener);
		this.user = user;
		this.username.setText(this.user);
	}

	/**
	 * The values are not read from the preferences.
	 */
	@Override
	protected void asnycReadValues() {
		// Do nothing.
	}

	/**
	 * The username is fixed by the constructor and shown read-only, because the wizard changes the
	 * password of that one user only.
	 */
	@Override
	protected void initGui() {
		super.initGui();
		this.username.setEditable(false);
		this.username.setEnabled(false);
	}

	@Override
	protected String getPasswordLabel() {
		return "Wizard.page.Credentials.changepasswd";
	}

}
