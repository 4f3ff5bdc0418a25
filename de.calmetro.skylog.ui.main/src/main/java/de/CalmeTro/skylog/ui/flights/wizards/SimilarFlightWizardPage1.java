/*
 * The first page of the similar-flight wizard, copying the selected flight's log owner, aircraft,
 * airfields, duty, rules, launch method and landing count into the page-1 widgets.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.IFlightLogManager;

import java.util.Date;

class SimilarFlightWizardPage1 extends NewFlightWizardPage1 {

	private final FlightLogEntry selectedFlight;

	SimilarFlightWizardPage1(String pageName, FlightLogEntry selectedFlight) {
		super(pageName, selectedFlight.getLog(), selectedFlight.getPilot());
		this.selectedFlight = selectedFlight;
	}

	@Override
	protected void setWidgetsToDefaultValues() {
		IFlightLogManager flm = dataManager.getFlightLogManager();
		FlightLogEntry f = selectedFlight;
		Person p = f.getPilot();
		// The log shown is the pilot's latest log as the log manager returns it, not necessarily
		// the selected flight's own log, and the date check below compares against that log.
		FlightLog log = flm.queryLatestLogOfOwner(p);
		flightProperties1.setFlightLog(log);
		flightProperties1.setOwner(p);
		flightProperties1.setPilot(p);
		flightProperties1.setAircraft(f.getAc());
		flightProperties1.setTypeAndClassFromAircraft(f.getAc());
		flightProperties1.setDepartureAirfield(f.getDepartureAirfield());
		flightProperties1.setDestinationAirfield(f.getDestinationAirfield());
		flightProperties1.setDuty(f.getPilotDuty());
		flightProperties1.setFlightRules(f.getFlightRules());
		flightProperties1.setLaunchMethod(f.getLaunchMethod());
		flightProperties1.setNoOfLandings(f.getNoOfLandings());

		/*
		 * Assign the selected flight's date but not if it is before the
		 * date of the last flight in the flight log.
		 */
		FlightLogEntry lastFlight = log.getLastEntry();
		// If the log has no entries, no date is copied and the date widget keeps whatever it
		// already holds.
		if (lastFlight != null) {
			Date dof = f.getDateOfFlight();
			// An equal date is copied; for example, a selected flight on the 10th is not copied
			// into a log whose last entry is on the 12th.
			if (!dof.before(lastFlight.getDateOfFlight())) {
				flightProperties1.setdateOfFlight(dof);
			}
		}
	}
}
