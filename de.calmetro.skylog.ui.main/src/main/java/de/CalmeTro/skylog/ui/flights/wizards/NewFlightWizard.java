/*
 * Two-page wizard that adds a flight: page 1 collects the log, aircraft and basic data and builds
 * the entry, page 2 adds the special times. Each time page 2 is shown, a listener hands it a
 * flight freshly built by page 1. performFinish validates the times, builds the flight, lets page
 * 2 fill it in, then either appends it to the chosen log or inserts it through a
 * FlightLogEntryInserter over all logs of the owner, showing any messages the manager returns.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryInserter;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;

// vim: tw=80:sw=4
/**
 * Wizard to add a new flight to a flight log.
 */
public class NewFlightWizard extends SkylogWizard {
	protected Aircraft selectedAircraft = null;
	/**
	 * Only true when an aircraft was actually given; see the second constructor.
	 */
	protected boolean  mustUseAircraft = false;
	protected NewFlightWizardPage1 page1;
	protected NewFlightWizardPage2 page2;

	protected IPageChangedListener pageListener; 
	
	protected FlightLog selectedFlightLog = null;
	protected Person selectedPerson = null;
	protected MPart part;
		
	public NewFlightWizard (final FlightLog selectedLog, final Person selectedPerson) { // {{{
		super ();
		this.selectedFlightLog = selectedLog;
		this.selectedPerson = selectedPerson;
	} // }}}

	public NewFlightWizard (final FlightLog selectedLog, final Person selectedPerson, 
			               final Aircraft selectedAc, final boolean mustUseAc) { // {{{
		this (selectedLog, selectedPerson);	
		this.selectedAircraft = selectedAc;
		// A null aircraft turns the must-use flag off even if the caller asked for it.
		this.mustUseAircraft = mustUseAc && (this.selectedAircraft != null);
	} // }}}
	
	@Override
	public void addPages () {
		page1 = new NewFlightWizardPage1 (Nls.instance.getString ("Wizard.page.NewFlight1"), /* page name */
				selectedFlightLog, selectedPerson, selectedAircraft, mustUseAircraft
		); 
		page1.setTitle (Nls.instance.getString ("Wizard.Title.NewFlight"));
		page1.setDescription (Nls.instance.getString ("Wizard.page.NewFlight1"));
		page1.setImageDescriptor (getImageDescriptor ("cessna208x133.gif"));
		addPage (page1);
		page2 = new NewFlightWizardPage2 (Nls.instance.getString ("Wizard.page.NewFlight2"));
		page2.setTitle (Nls.instance.getString ("Wizard.Title.NewFlight"));
		page2.setDescription (Nls.instance.getString ("Wizard.page.NewFlight2"));
		page2.setImageDescriptor (getImageDescriptor ("cessna208x133.gif"));
		addPage (page2);
		
		// Runs after both pages exist because the listener compares against page2.
		initPageChangedListener ();
	} 
	
	protected void initPageChangedListener () { // {{{
		pageListener = new NewFlightWizardPageChangedListener ();
		// getContainer must be a WizardDialog here; another container type fails with
		// ClassCastException.
		final WizardDialog wd = (WizardDialog) getContainer ();
		wd.addPageChangedListener (pageListener);
	} // }}}

	@Override
	public boolean performFinish () {
		// Returning false keeps the dialog open so the user can correct the times.
		if (!page2.checkSpecialTimesConsistentAndReport (page1.getBlockTimeOrTimeAirborne ())) return false;

		final FlightLog log = page1.getFlightLog ();
		// The flight saved is the one built here, not the one handed to page 2 on page change.
		final FlightLogEntry newFlight = page1.createFlight ();
		
		page2.updateFlight (newFlight);		
		
		final MessageCollector checkResults = new MessageCollector ();
		// The user may refuse the night-time correction, which also keeps the dialog open.
		if (!page2.askUserForNightTimeCorrectionIfInconsistentAndNvfrPossible (newFlight)) return false;
		assert newFlight.checkTimesOrdering ();
		
		final IFlightLogManager fm = dataManager.getFlightLogManager ();
		// Appending registers the flight in the chosen log; otherwise the inserter gets every log
		// of the owner so it can place the flight among them.
		if (page1.isInsertModeAtEnd ()) {
			checkResults.addAll (fm.registerNewInstance (log, newFlight));
		} else {
			final Person owner = page1.getLogOwner ();
			// Copies the owner's logs into a new list before it goes to the inserter.
			final List<FlightLog> logs = new ArrayList<> (dataManager.getFlightLogManager ().queryByOwner (owner));
			final FlightLogEntryInserter inserter = new FlightLogEntryInserter (newFlight, logs);
			checkResults.addAll (fm.insertNewInstance (inserter));
		}
		// Warnings are shown as well, but only errors stop the wizard from closing.
		if (!checkResults.isEmpty ()) {
			MessageDialog.openError (getShell (), Nls.instance.getString ("Title.Error"), checkResults.toString ());
		}
		return !checkResults.hasErrors ();
	}
		
	class NewFlightWizardPageChangedListener implements IPageChangedListener {
		@Override
		public void pageChanged (PageChangedEvent event) {
			final NewFlightWizard wiz = NewFlightWizard.this;
			// Identity check, so page 2 is refreshed from page 1 each time it becomes the selected
			// page.
			if (event.getSelectedPage () == wiz.page2) {
				wiz.page2.setDataFromPage1 (wiz.page1.createFlight ());
			}		
		}
	}
}
