package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.util.MessageCollector;

/**
 * Wizard that edits an existing flight by reusing the new-flight pages with edit-mode subclasses.
 */
public class EditFlightWizard extends NewFlightWizard {
	private final FlightLogEntry				flight;
	
	
	
	public EditFlightWizard(FlightLogEntry f) {
		// The log and pilot come from the edited flight, so it must already belong to a log.
		super(f.getLog(), f.getPilot());
		this.flight = f;
	}
	
	
	@Override
	public void addPages() {
		// Both pages take the edited flight so their widgets start from its stored values.
		page1 = new EditFlightWizardPage1(
				Nls.instance.getString("Wizard.page.EditFlight1"),
				flight);
		page1.setTitle(Nls.instance.getString("Wizard.Title.EditFlight"));
		page1.setDescription(Nls.instance.getString("Wizard.page.EditFlight1"));
		page1.setImageDescriptor(getImageDescriptor("cessna208x133.gif"));
		addPage(page1);
		
		page2 = new EditFlightWizardPage2(
				Nls.instance.getString("Wizard.page.EditFlight2"),
				flight);
		page2.setTitle(Nls.instance.getString("Wizard.Title.EditFlight"));
		page2.setDescription(Nls.instance.getString("Wizard.page.EditFlight2"));
		page2.setImageDescriptor(getImageDescriptor("cessna208x133.gif"));
		addPage(page2);
		
		
		// Registered after both pages exist, since the listener works across page1 and page2.
		initPageChangedListener();
	}
	
	
	/*
	 * This method will be invoked, when the "Finish" button is pressed.
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		//Check if special times are consistent with taken times. (If the
		//user presses finish before leaving page 1.)
		if (!page2.checkSpecialTimesConsistentAndReport(page1.getBlockTimeOrTimeAirborne()))
			return false;
		
		// A fresh entry is built from the page values rather than mutating the stored flight;
		// update replaces it.
		final FlightLogEntry newFlight = page1.createFlight();
		page2.updateFlight(newFlight);

		IFlightLogManager fm = dataManager.getFlightLogManager();
		MessageCollector checkResults = new MessageCollector();
		
		//Ask for night time and observe question results
		if (!page2.askUserForNightTimeCorrectionIfInconsistentAndNvfrPossible(newFlight))
			return false;
		
		assert newFlight.checkTimesOrdering();
		// Any message from the update is shown, but only errors keep the wizard open.
		checkResults.addAll( fm.update(newFlight) );
		
		//Displays messages and errors
		if (!checkResults.isEmpty()) {
			MessageDialog.openForMessageCollector(this.getShell(),
				checkResults);
		}
		// Returning false keeps the wizard open so the user can correct the reported errors.
		return !checkResults.hasErrors();
	}
}
