/*
 * Hosts the flight log property form inside the wizard and validates it. createControl builds the
 * form with listeners that belong to this page, applies the suggested name and a default owner,
 * and then computes completeness. The owner and default-name listeners recompute completeness
 * after each change. checkPageComplete accepts the page only when an owner is chosen, the name is
 * non-empty and the date is valid. createFlightlog turns the form into a FlightLog and carries
 * data over from the owner's latest existing log, if there is one.
 */
package de.CalmeTro.skylog.ui.flightlogs.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.util.Date;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

class NewFlightLogWizardPage extends SkylogWizardPage implements IWizardPage {

    protected FlightLogPropertiesComposite flightlogProperties1;

    private Person preselectedPilot;

    /**
     * Null means no suggestion.
     */
    private String suggestedLogName = null;
    
    NewFlightLogWizardPage(String pageName, Person selectedPilot, String suggestedLogName) {
        super(pageName);
        this.preselectedPilot = selectedPilot;
        this.suggestedLogName = suggestedLogName;
    }

    @Override
    public void createControl(Composite parent) {
        this.flightlogProperties1 = new FlightLogPropertiesComposite(
                new PersonSelectionListener(), 
                new DefaultNameSelectionListener(),
                new DateChoosenListener(this),
                parent, SWT.NONE);
        
        // The name is set before the completeness check at the end of this method, so a suggested
        // name already counts toward completeness.
        if ( suggestedLogName != null ) {
            flightlogProperties1.setLogName(this.suggestedLogName);
        }
        
        setControl(flightlogProperties1);
        // Defaults must be applied after the composite exists and before the first completeness
        // check, which reads the owner.
        setWidgetsToDefaultValues();
        setPageComplete(checkPageComplete());
    }

    private void setWidgetsToDefaultValues() {
        if (this.preselectedPilot == null) {
            Set<Person> pilots = dataManager.getPersonManager().getPilots();
            // With zero or several pilots the preselection stays null and null is passed to
            // setOwner. For example, pilots {A} selects A, while pilots {A, B} selects nobody and
            // leaves the page incomplete.
            if (pilots.size() == 1) {
                // if only one pilot exists, preselect it:
                this.preselectedPilot = pilots.iterator().next();
            }
        }
        this.flightlogProperties1.setOwner(this.preselectedPilot);
    }

    @Override 
    public boolean checkPageComplete() {
        // Each failing check overwrites the error message, so the last failure wins. With no owner
        // and an empty name, the name message is shown; if the date is also invalid, the date
        // message replaces it.
        Person owner = this.flightlogProperties1.getOwner();
        
        // Nur ein Pilot kann ein neues Flugbuch starten.
        if (owner == null) {
            setErrorMessage(Nls.instance.getString("Error.FlightLog.mustHaveOwner"));
        }
        
        String name = this.flightlogProperties1.getLogName();
        boolean haveLogName = ! StringUtils.isEmpty(name);
        if (! haveLogName) {
            setErrorMessage(Nls.instance.getString("Error.FlightLog.mustHaveName"));
        }
        
        boolean dateValid 
            = (flightlogProperties1.getSince() != null);
        if (! dateValid) {
            setErrorMessage(Nls.instance.getString("Error.FlightLog.InvalidDate"));
        }
        
        // The message is cleared only when all three checks pass; otherwise the last message set
        // above stays.
        boolean complete = (owner != null && haveLogName && dateValid );
        if (complete) {
            setErrorMessage(null);
        }
       
        return complete;
    }
        
    protected FlightLog createFlightlog() {
        Person owner = this.flightlogProperties1.getOwner();
        // These asserts assume that finish is only reached after checkPageComplete returned true.
        assert owner != null && owner.isPilot();
        String nameInput = this.flightlogProperties1.getLogName();
        FlightLog log = new FlightLog(owner, nameInput);
        Date since = flightlogProperties1.getSince();
        assert since != null;
        log.setSince(since);
        FlightLog lastLog 
            = this.dataManager.getFlightLogManager().queryLatestLogOfOwner(owner);
        // A first log for this owner has no predecessor, so nothing is carried over.
        if (lastLog != null) {
            log.carryOverFromLatestLog(lastLog);
        }
        return log;
    }

    protected String getDefaultFlightLogName(Person owner) {
        StringBuilder b = new StringBuilder();
        b.append(Nls.instance.getString("Properties.Flightlog.FlightlogOf"));
        b.append(' ');
        // Yields the localized prefix, a space and the owner's toString; for example, prefix "P"
        // and owner "X" give "P X".
        b.append(owner.toString());
        return b.toString();
    }

    protected class PersonSelectionListener implements SelectionListener {
        
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // Both callbacks re-run the check, since choosing a different owner changes whether
            // the page is complete.
            NewFlightLogWizardPage.this.setPageComplete(checkPageComplete());
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            NewFlightLogWizardPage.this.setPageComplete(checkPageComplete());
        }

    }

    protected class DefaultNameSelectionListener implements SelectionListener {

        private void createName() {
            String name;
            Person owner = NewFlightLogWizardPage.this.flightlogProperties1.getOwner();
            if (owner != null) {
                name = getDefaultFlightLogName(owner);
            } else {
                // Without an owner only the generic localized name is used, so the button still
                // fills the field.
                name = Nls.instance.getString("Properties.Flightlog.Flightlog");
            }
            NewFlightLogWizardPage.this.flightlogProperties1.setLogName(name);
            // Re-checked because filling in the name can make the page complete.
            NewFlightLogWizardPage.this.setPageComplete(checkPageComplete());
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            createName();
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            createName();
        }
        
    }

  @Override
    protected Class<?> getBundleClassForImages() {
        return NewFlightLogWizard.class; 
    }

}
