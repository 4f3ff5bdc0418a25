/*
 * Fills the inherited second wizard page from an existing flight. It loads the remarks, the
 * purpose and special times when they are set, each attendant with its duty, the ratings and the
 * time distribution entries.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.TimeDistributionEntry;

import java.util.Iterator;

class EditFlightWizardPage2 extends NewFlightWizardPage2
{
	private final FlightLogEntry flight;
	
	
	EditFlightWizardPage2(String pageName, FlightLogEntry flight) {
		super(pageName);
		this.flight = flight;
	}
	
	
	@Override
	protected void setWidgetsToDefaultValues() {
		assert flight != null;
		
		flightProperties2.setRemarks(flight.getRemarks());
		if ( flight.getPurpose() != null )
			flightProperties2.setPurpose(flight.getPurpose());
		if ( flight.getSpecialTimes() != null )
			flightProperties2.setSpecialTime(flight.getSpecialTimes());
		
		// Attendants and duties are paired by position. The loop is driven by attendants only, so
		// the duty list must be at least as long, and any extra duties are ignored.
		Iterator<Person> attendants = flight.getAttendants().iterator();
		Iterator<Duty>	 duties		= flight.getAttendantDuties().iterator();
		
		while ( attendants.hasNext() ) {
			assert duties.hasNext();
			flightProperties2.addAttendant(attendants.next(), duties.next());
		}
		
		for ( RatingType rt: flight.getRatings() )
			flightProperties2.addRating(rt);
		
		for ( TimeDistributionEntry e: flight.getTimeDistributionEntries() )
			flightProperties2.addTimeDistributionEntry(e.getRules(), e.getTime(), e.getNoOfLandings(), e.getRating());
	}
}
