/*
 * The second page of the similar-flight wizard, copying remarks, purpose, an optional special
 * time, attendants with their duties and ratings from the selected flight into the page-2 widgets.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.Iterator;

class SimilarFlightWizardPage2 extends NewFlightWizardPage2 {

	private final FlightLogEntry selectedFlight;

	SimilarFlightWizardPage2(String pageName, FlightLogEntry selectedFlight) {
		super(pageName);
		this.selectedFlight = selectedFlight;
	}

	@Override
	protected void setWidgetsToDefaultValues() {
		super.setWidgetsToDefaultValues();
		FlightLogEntry f = selectedFlight;
		flightProperties2.setRemarks(f.getRemarks());
		if (f.getPurpose() != null) {
			flightProperties2.setPurpose(f.getPurpose());
		}
		Preferences prefs = Preferences.getDefault();
		// The special time is copied only when the flight.similarUseSpecialTimes preference is on;
		// if it is off but a purpose was copied, the page check may report a purpose without a
		// special time.
		if (f.getSpecialTimes() != null && prefs.getBooleanPreference(
				"flight.similarUseSpecialTimes")) {
			flightProperties2.setSpecialTime(f.getSpecialTimes());
		}

		// Attendants and duties are read as parallel sequences in step, and the assertion expects
		// a duty for each attendant.
		Iterator<Person> attendants = f.getAttendants().iterator();
		Iterator<Duty> duties = f.getAttendantDuties().iterator();
		while (attendants.hasNext()) {
			assert duties.hasNext();
			flightProperties2.addAttendant(attendants.next(), duties.next());
		}

		for (RatingType rt : f.getRatings()) {
			flightProperties2.addRating(rt);
		}
	}
}
