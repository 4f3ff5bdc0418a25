/*
 * A credential page for a new database that reuses the login page's checks and adds a second
 * password field that must match the first. Every focus loss in the composite re-runs
 * checkPageComplete, and the page's Finish/Next state follows the result.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * This page handles the creation and saving of the UserCredentials.
 */
class NewDatabaseCredentialWizardPage extends LoginCredentialWizardPage {

    /**
     * Create a new Credential Wizard Page for a new database.
     *
     * @param pageName the internal name of the page
     */
    NewDatabaseCredentialWizardPage(String pageName) {
        super(pageName);
        initServices();
    }

    @Override
    public void createControl(Composite parent) {
        // The listener recomputes completeness on each focus change, so a mismatch is flagged as
        // soon as the user leaves a field.
        credentialProperties = new NewCredentialComposite(parent, SWT.NONE, new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setPageComplete(checkPageComplete());
            }
        });
        setControl(credentialProperties);
        setPageComplete(checkPageComplete());
    }

    @Override
    public boolean checkPageComplete() {
        boolean complete = super.checkPageComplete();
        if (complete) {
            String passwd = credentialProperties.getPassword();
            // The cast relies on createControl having assigned a NewCredentialComposite to
            // credentialProperties.
            String passwd2 = ((NewCredentialComposite) credentialProperties).getPassword2();
            // The match is checked only after the inherited checks pass, so their error message is
            // not replaced by this one.
            if (!passwd.equals(passwd2)) {
                setErrorMessage(Nls.instance.getString("Error.PasswdMismatch"));
                complete = false;
            }
        }
        return complete;
    }
}
