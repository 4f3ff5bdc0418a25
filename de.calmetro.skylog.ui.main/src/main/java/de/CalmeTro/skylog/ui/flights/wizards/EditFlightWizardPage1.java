/*
 * Edit page for an existing flight. It fills the inherited first wizard page from the stored entry
 * and adds date and time checks against the flights on either side. Those neighbours are looked up
 * once in the constructor, reaching into the previous or next log when the entry is first or last
 * in its own log. checkPageComplete runs the inherited checks first, then the neighbour checks,
 * and computes the NVFR hint only when neither found an error.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.GenericSelectionAndFocusListener;
import de.CalmeTro.util.Time;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class EditFlightWizardPage1 extends NewFlightWizardPage1 {
	/**
	 * Neighbours of the edited flight, set only in the constructor; null when there is no entry
	 * before or after it and no adjacent log.
	 */
	private final FlightLogEntry	flight;
	private FlightLogEntry			nextFlight;
	private FlightLogEntry			prevFlight;
	
	
	EditFlightWizardPage1(
			String pageName,
			FlightLogEntry flight)
	{
		super(pageName, flight.getLog(), flight.getPilot());
		this.flight = flight;
		this.isEditor = true;
		
		// Must run after flight is assigned, because the lookup starts from its log.
		setPreviousAndNextFlight();
	}
	
	
	@Override
	protected FlightPropertiesComposite1 createComposite(
			Composite parent,
			GenericSelectionAndFocusListener genericSelectionListener)
	{
		return new FlightPropertiesComposite1(
				new OwnerSelectionListener(),
				new LogSelectionListener(),
				new PilotSelectionListener(this),
				new DateChoosenListener(this),
				genericSelectionListener,
				parent,
				SWT.NONE,
				true
			);
	}
	
	
	/**
	 * Takes the entry before and after this flight in its own log. If there is none, it falls back
	 * to the last entry of the previous log or the first entry of the next log, so the checks also
	 * work across log boundaries.
	 */
	private void setPreviousAndNextFlight() {
		FlightLog log = flight.getLog();
		prevFlight = log.getPreviousFlight(flight);
		if ( prevFlight == null ) {
			IFlightLogManager fm = super.dataManager.getFlightLogManager();
			FlightLog prevLog = fm.getPreviousFlightLog(log);
			if ( prevLog != null )
				prevFlight = prevLog.getLastEntry();
		}
		
		nextFlight = log.getNextFlight(flight);
		if ( nextFlight == null ) {
			IFlightLogManager fm = super.dataManager.getFlightLogManager();
			FlightLog nextLog = fm.getNextFlightLog(log);
			if ( nextLog != null )
				nextFlight = nextLog.getFirstEntry();
		}
	}
	
	
	/**
	 * Loads the stored values of the edited flight instead of the new-flight defaults;
	 * initGuiForEdit runs only after all values are set.
	 */
	@Override
	protected void setWidgetsToDefaultValues() {
		flightProperties1.setFlightLog(flight.getLog());
		flightProperties1.setEntryNo(flight.getCount());
		flightProperties1.setdateOfFlight(flight.getDateOfFlight());
		flightProperties1.setPilot(flight.getPilot());
		flightProperties1.setDuty(flight.getPilotDuty());
		flightProperties1.setFlightRules(flight.getFlightRules());
		flightProperties1.setLaunchMethod(flight.getLaunchMethod());
		flightProperties1.setAircraft(flight.getAc());
		flightProperties1.setTypeAndClassFromAircraft(flight.getAc());
		flightProperties1.setDepartureAirfield(flight.getDepartureAirfield());
		flightProperties1.setDestinationAirfield(flight.getDestinationAirfield());
		flightProperties1.setNoOfLandings(flight.getNoOfLandings());
		flightProperties1.setTimes(
				flight.getOffBlockTime(),
				flight.getOnBlockTime(),
				flight.getTakeOffTime(),
				flight.getLandingTime());
			
		flightProperties1.initGuiForEdit();
	}
	
	
	/**
	 * Returns true so the inherited check against the previous flight is skipped;
	 * checkPageComplete compares against both neighbours itself.
	 */
	@Override
	protected boolean checkTimesWrtToPreviousFlight() {
		return true; // perform check here
	}
	
	
	@Override
	public boolean checkPageComplete() {
		// Check content correct to required input by super class!
		boolean check = super.checkPageComplete();
		// The neighbour checks only see input that already passed the inherited checks, which the
		// non-null asserts in them rely on.
		if ( !check )
			return false;
		
		// Date checks w.r. to next/prev flight
		final Date dof = flightProperties1.getDateOfFlight();
		// Both checks are evaluated before they are combined.
		Check c = 
			checkTimesPrevFlight(dof) .and(
			checkTimesNextFlight(dof));
		
		setMessages(c);
		
		//If still valid: Approve p1 and show information message if nvfr is possible
		if ( !c.isError() ) {
			String info = null;
			if ( checkNvfr.checkOnInput() )
				info = checkForNvfr();
			// A null info clears the page message when NVFR checking is off.
			setMessage(info);
		}
		
		return c.pageCompleteResult();
	}



	/**
	 * Error if the next flight is on an earlier date, or on the same date it starts (off-block,
	 * else take-off) before this flight ends (on-block, else landing). Example: this flight ends
	 * 10:30 and the next starts 10:15 the same day, so error; a start at exactly 10:30 passes
	 * because before is strict.
	 */
	private Check checkTimesNextFlight(final Date dof) {
		if ( nextFlight == null ) {
			return Check.revealComplete();
		} else {
			Date nextDate = nextFlight.getDateOfFlight();
			if ( nextDate.before(dof) )
				return Check.revealError(
						Nls.instance.getString("Error.Flight.InvalidDateOfFlightBecauseOfNextFlight"));

			if ( nextDate.equals(dof) ) {
				Time nextStart = nextFlight.getOffBlockTime();
				if ( nextStart == null )
					nextStart = nextFlight.getTakeOffTime();
				Time end = flightProperties1.getOnBlock();
				if ( end == null )
					end = flightProperties1.getLanding();
				assert end != null;

				if ( nextStart != null && nextStart.before(end) )
					return Check.revealError(
							Nls.instance.getString("Error.Flight.InvalidDateOfFlightBecauseOfNextFlight"));						
			}
			return Check.revealComplete();
		}
	}


	/**
	 * Mirror of the next-flight check: error if the previous flight has a later date, or on the
	 * same date ends after this flight starts. Equal times pass, so a flight may start the minute
	 * the previous one ends.
	 */
	private Check checkTimesPrevFlight(final Date dof) {
		if ( prevFlight == null ) {
			return Check.revealComplete();
		} else {
			Date prevDate = prevFlight.getDateOfFlight();
			if ( prevDate.after(dof) )
				return Check.revealError(
						Nls.instance.getString("Error.Flight.InvalidDateOfFlightBecauseOfPreviousFlight"));;

			if ( prevDate.equals(dof) ) {
				Time prevEnd = prevFlight.getOnBlockTime();
				if ( prevEnd == null )
					prevEnd = prevFlight.getLandingTime();
				Time start = flightProperties1.getOffBlock();
				if ( start == null )
					start = flightProperties1.getTakeOff();
				assert prevEnd != null && start != null;
				
				if ( prevEnd.after(start) )
					return Check.revealError(
							Nls.instance.getString("Error.Flight.InvalidDateOfFlightBecauseOfPreviousFlight"));													
			}
			return Check.revealComplete();
		}
	}
	
	
	/**
	 * The entry built from this page keeps the edited flight's count rather than getting a new
	 * number.
	 */
	@Override
	protected FlightLogEntry instantiateFlight(FlightLog log) {
		return new FlightLogEntry(log, flight.getCount());
	}
}
