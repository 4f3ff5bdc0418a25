/*
 * Moves a group of flights from one log into the log directly before or after it. The constructor
 * copies the flights, sorts them by count and rejects an empty list or flights from more than one
 * log. addPages looks up the source log's neighbours through the flight log manager and builds the
 * single page; performFinish takes the mover the page built, picks the move direction from the
 * logs' entry counts and hands the mover to the manager, whose result decides whether the wizard
 * closes.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightLogEntryMover;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveFlightsWizard extends SkylogWizard {
	private       MoveFlightsWizardPage page;
	private final List<FlightLogEntry>  flights;
	
	private       FlightLog			    sourceLog = null;
	private       FlightLog             prevLog = null;
	private       FlightLog             nextLog = null;
	
	public MoveFlightsWizard (final List<FlightLogEntry> flightsToMove) {
		if (flightsToMove.isEmpty ()) throw new IllegalArgumentException ("flights must not be empty");
		this.flights = new ArrayList<> (flightsToMove);
		// Ascending by count, so the first and last flights carry the lowest and highest counts,
		// which MoveFlightsWizardPage.getPossibleTarget relies on.
		this.flights.sort ((f1, f2) -> Integer.compare (f1.getCount (), f2.getCount ()));
		final Iterator<FlightLogEntry> i = this.flights.iterator ();
		this.sourceLog = i.next ().getLog (); // throws NoSuchElementException, but this has already been checked above.
		while (i.hasNext ()) {
			// Compares log identity with !=, not equals.
			if (i.next ().getLog () != this.sourceLog) throw new IllegalArgumentException ("flights must be from same log");
		}
	}
	
	/**
	 * Runs from addPages rather than the constructor because it needs dataManager; either
	 * neighbour may come back null.
	 */
	private void computePossibleDestinationLogs () {
		final IFlightLogManager fm = dataManager.getFlightLogManager ();
		this.prevLog = fm.getPreviousFlightLog (this.sourceLog);
		this.nextLog = fm.getNextFlightLog (this.sourceLog);
	}
	
	@Override
	public void addPages () { // {{{
		computePossibleDestinationLogs ();
	
		page = new MoveFlightsWizardPage (Nls.instance.getString ("Wizard.page.moveFlights1"), /* page name */
				this.flights,
				this.prevLog, /* prev log (maybe null) */
				this.nextLog /* next log (maybe null) */
		); 
		page.setTitle (Nls.instance.getString ("Wizard.Title.MoveFlights"));
		page.setDescription (Nls.instance.getString ("Wizard.Description.MoveFlights"));
		page.setImageDescriptor (getImageDescriptor ("acPusher96x47.gif"));
		addPage (page);
	} // }}}
	
	@Override
	public boolean performFinish () { // {{{
		// The page sets its mover only when its completeness check passes.
		final FlightLogEntryMover     mover = page.getMover ();
		final FlightLog source = mover.getFrom ();
		final FlightLog target = mover.getTo ();
		// Example: source last count 120 and target first count 121 gives true, so flights go from
		// the end of the source to the beginning of the target; otherwise the other way.
		final boolean sourceEarlier = source.getLastEntryCount () < target.getFirstEntryCount ();
		final IFlightLogManager fm = dataManager.getFlightLogManager ();
		
		final boolean success = sourceEarlier ? mover.moveFromEndToBeginning () 
				                              : mover.moveFromBeginningToEnd ();
		// The direction result is only checked when assertions are enabled; the manager call below
		// runs either way.
		assert success;
		return fm.moveFlightLogEntries (mover);
	} // }}}
}
