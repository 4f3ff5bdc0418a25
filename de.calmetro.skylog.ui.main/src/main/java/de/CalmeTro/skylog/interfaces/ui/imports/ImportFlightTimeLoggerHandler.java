/*
 * E4 command handler that opens the FlightTime-Logger import wizard for the selected log and
 * person, enabled only with a database connection. A static lock on the wizard class is held while
 * the dialog is open; when it cannot be taken, the user gets an information message instead of a
 * wizard.
 */
package de.CalmeTro.skylog.interfaces.ui.imports;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile.FlightTimeLoggerDataImportWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class ImportFlightTimeLoggerHandler extends SelectionTracker {
    /**
     * Anzeige eines Import- Wizards für FlightTime-Logger-Daten, um 
     * Flugnachweis-Daten einzulesen und anzuwenden.
     */
    @Execute
    public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
        boolean gotLock = false;
        try {
            // tryLock does not wait; the lock stays held during the blocking open below and is
            // released in the finally block.
            gotLock = FlightTimeLoggerDataImportWizard.wizardLock.tryLock();
            // When the lock is taken elsewhere, no wizard is created and execute returns after the
            // message.
            if (!gotLock) {
                MessageDialog.openInformation(shell, Nls.instance.getString("Title.Information"),
                        Nls.instance.getString("Messages.wizard.import.locked"));
                return;
            }
            // The log and person come from the inherited SelectionTracker getters.
            FlightTimeLoggerDataImportWizard w = new FlightTimeLoggerDataImportWizard(getSelectedLog(),
                    getSelectedPerson());
            WizardDialog d = new WizardDialog(shell, w);
            // Gives the wizard a way to close its own dialog.
            w.setAborter(d::close);
            d.setMinimumPageSize(800, 300);
            d.open();
        } finally {
            // gotLock ensures only a lock this call acquired is released, including on the early
            // return or an exception.
            if (gotLock) {
                FlightTimeLoggerDataImportWizard.wizardLock.unlock();
            }
        }
    }
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
} // ImportFlightTimeLoggerHandler
