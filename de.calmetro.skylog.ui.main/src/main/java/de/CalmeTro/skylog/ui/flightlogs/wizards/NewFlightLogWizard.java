/*
 * Runs a one-page wizard that creates a new flight log. addPages builds the page with the
 * preselected pilot and the optional suggested name. performFinish takes the log that the page
 * builds and registers it with the flight log manager. If registration reports errors, they are
 * shown in an error dialog and finish returns false, so the wizard stays open for corrections.
 */
package de.CalmeTro.skylog.ui.flightlogs.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

public class NewFlightLogWizard extends SkylogWizard {

    private NewFlightLogWizardPage flightlogPropertyPage1;
    
    private Person selectedPilot = null;

    private String suggestedLogName = null;

    public NewFlightLogWizard(Person selectedPilot) {
        super();     
        this.selectedPilot = selectedPilot;
    }

    public NewFlightLogWizard(Person selectedPilot, String suggestedLogName) {
        // Chains to the one-argument constructor; when that constructor is used alone,
        // suggestedLogName stays null and the page leaves the name field untouched.
        this(selectedPilot);    
        this.suggestedLogName = suggestedLogName;
    }
    
    @Override
    public void addPages() {
        this.flightlogPropertyPage1 = 
            new NewFlightLogWizardPage(Nls.instance.getString("Wizard.page.NewFlightLog1"), 
                    selectedPilot, 
                    suggestedLogName);

        this.flightlogPropertyPage1.setTitle(Nls.instance.getString("Wizard.Title.NewFlightLog"));
        this.flightlogPropertyPage1.setDescription(Nls.instance.getString("Wizard.Description.NewFlightLog"));
        this.flightlogPropertyPage1.setImageDescriptor(getImageDescriptor("schreiben.gif"));
        
        addPage(this.flightlogPropertyPage1);
    }
    
    @Override
    public boolean performFinish() {
        // createFlightlog asserts that an owner and a date are present, relying on the page's
        // completeness checks having passed.
        FlightLog newFlightLog = 
            flightlogPropertyPage1.createFlightlog();
        MessageCollector checkResults = dataManager.getFlightLogManager().registerNewInstance(newFlightLog);
        if (checkResults.hasErrors()) {
            MessageDialog.openError(this.getShell(), 
                        Nls.instance.getString("Title.Error"), 
                        checkResults.toString());
        }
        // False on errors tells the wizard not to close.
        return !checkResults.hasErrors();
    }
    

}
