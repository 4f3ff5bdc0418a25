package de.CalmeTro.skylog.crypto;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Display the encryption wizard.
 */
public final class EncryptHandler {

    /**
     * Opens the encryption wizard in a dialog. The wizard is only created when the handler is executed.
     * 
     * @param shell the active shell that becomes the parent of the dialog.
     */
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) final Shell shell) {
        // A new wizard is built for each execution, so paths entered in an earlier run are not
        // carried over.
        final WizardDialog d = new WizardDialog(shell, new EncryptWizard());
        d.open();
    }
}
