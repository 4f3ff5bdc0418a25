package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Wizard zur Änderung eines Passwortes. Pro Instanz kann hier
 * nur ein Passwort geändert werden. Der zu behandelnde Benutzername muss
 * deswegen im Konstruktor gesetzt werden.
 */
public class ChangePasswordWizard extends SkylogJpaWizard {

	/** Die Eingabenseite für Benutzername und Passwort. */
    private ChangePasswordWizardPage credentialsPage;

    /** Der Benutzername, der behandelt wird. */
	private final String user;

	/**
	 * Der Konstruktor.
     * @param user der Benutzernamen, dessen Passwort geändert werden soll.
	 */
	public ChangePasswordWizard(String user) {
		this.user = user;
	}

	/**
	 * Fügt die Wizard-Seiten hinzu.
	 */
	@Override
	public void addPages() {
		this.credentialsPage = new ChangePasswordWizardPage(Nls.instance.getString("Wizard.page.changePassword"), this.user);
		this.credentialsPage.setTitle(Nls.instance.getString("Wizard.Title.changePassword"));
		this.credentialsPage.setDescription(Nls.instance.getString("Wizard.Description.changePassword"));
		this.credentialsPage.setImageDescriptor(this.getImageDescriptor("securitycheck96x72.gif"));
		addPage(this.credentialsPage);
	}

	/**
	 * Ändert das Passwort in der Datenbank, speichert die Anmeldeinformationen
	 * und zeigt eine Meldung an.
	 */
	@Override
	public boolean performFinish() {
	    // The username is read back from the disabled field, which holds the user passed to the
	    // constructor.
	    String username = this.credentialsPage.getUser();
        String passwd = this.credentialsPage.getPassword();
        boolean saveCredentials = this.credentialsPage.getSaveOption();

        // Change password on the DB.
		try {
            // The password is changed in the database first; credentials are stored only after
            // this succeeds.
            this.dataManager.alterUser(username, passwd);
        } catch (SQLException e) {
            // On failure the wizard stays open because false is returned, and the saved
            // preferences are left unchanged.
            String msg = Nls.instance.getFormattedTemplate(
                    saveCredentials ? "Error.changePasswd.prefs" : "Error.changePasswd",
                    new Object[] { e.getLocalizedMessage() } );
            MessageDialog.openError(getShell(), Nls.instance.getString("Title.Error"), msg);
            return false;
        }

		// Save the credentials. 
		saveCredentials(username, passwd, saveCredentials);

		// Show a message.
        String msg = Nls.instance.getFormattedTemplate(
                "Message.info.passwordChanged",
                new Object[] { saveCredentials ? "" : Nls.instance.getString("Message.info.passwordChanged.prefs") } );
		MessageDialog.openInformation(getShell(), Nls.instance.getString("Title.Information"), msg);

		return true;
	}

}
