/*
 * Runs a one-page wizard that either creates a new minimum safe altitude violation or updates an
 * existing one. The constructor stores the violation being edited (null when creating) and the
 * preselected flight or log, and addPages builds the single page from them. performFinish takes
 * the page's result to the violation manager, registering it when no violation was passed and
 * updating it otherwise.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

public class MinimumSafeAltitudeViolationWizard extends SkylogWizard
{
    private MinimumSafeAltitudeViolationWizardPage page;
    protected FlightLog selectedLog;
    protected FlightLogEntry selectedFlight;

    private MinimumSafeAltitudeViolation editedMsaV = null;

    public MinimumSafeAltitudeViolationWizard(MinimumSafeAltitudeViolation msaV,  FlightLog log, FlightLogEntry flight)
    {
        super();
        editedMsaV = msaV;
        selectedFlight = flight;
        // A given flight takes precedence over the log argument: its own log is used, so the page
        // always receives a matching pair.
        if (selectedFlight == null)
            selectedLog = log;
        else
            selectedLog = flight.getLog();
    }

    @Override
    public void addPages()
    {
        page = new MinimumSafeAltitudeViolationWizardPage(Nls.instance.getString("Wizard.page.MsaV1"), editedMsaV, selectedLog, selectedFlight);
        page.setTitle(Nls.instance.getString("Wizard.Title.MsaV"));
        page.setDescription(Nls.instance.getString("Wizard.Description.MsaV"));
        page.setImageDescriptor(getImageDescriptor("CessnaLanding96x47.gif"));
        addPage(page);
    }

    @Override
    public boolean performFinish()
    {
        MinimumSafeAltitudeViolation msav = page.createOrUpdateMsaViolation();
        IMinimumSafeAltitudeViolationManager msavManager = dataManager.getMinimumSafeAltitudeViolationManager();

        MessageCollector checkResults = editedMsaV == null ? msavManager.registerNewInstance(msav) : msavManager.update(msav);
        // Errors from the manager are shown in a dialog; returning false keeps the wizard open so
        // the input can be corrected.
        if (checkResults.hasErrors())
            MessageDialog.openForMessageCollector(getShell(), checkResults);
        return !checkResults.hasErrors();
    }

}
