package de.CalmeTro.skylog.interfaces.ui.exports;

import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.exports.wizards.PreferencesExportWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class ExportPreferencesHandler opens the Preference export wizard.
 */
public final class ExportPreferencesHandler {

    /**
     * Open the export wizard.
     * 
     * @param shell
     *            the active shell to parent the dialog in
     */
    @Execute
    public void execute(final @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
        // A fresh wizard is created on each run; exporting preferences does not depend on a
        // database connection.
        final WizardDialog d = new WizardDialog(shell, new PreferencesExportWizard());
        // Modal open; this returns once the wizard has been closed.
        d.open();
    }
    
    /**
     * Can execute is always true.
     *
     * @param dms the dms
     * @return true
     */
    @CanExecute
    public boolean canExecute(final IDataManagerService dms) {
        // The handler is always enabled; the injected service is not used here.
        return true;
    }
}
