/*
 * Narrows the base passenger check so a class gets a status only once the walked flights hold
 * enough landings and at least one night landing from an NVFR flight, then trims the flight data.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;

import java.util.Date;
import java.util.List;

/**
 * Provides support for evaluation of passenger rules with NVFR extensions.
 * 
 */
public class NvfrPassengerRuleEvaluator extends PassengerRuleEvaluator {
	private static final int NIGHT_LANDINGS_NEEDED = 1;

	public NvfrPassengerRuleEvaluator(Person pilot) {
		super(pilot);
	}

	@Override
	protected void updateStatus(AircraftClass acClass) {
		int landings = 0, nvfrLandings = 0;
		Date lastRelevantFlight = null;
		int i = 0;
		List<FlightData> fds = flightData.get(acClass);
		if (fds == null) {
			return;
		}

		for (FlightData fd : fds) {
			landings += fd.landings;
			if (fd.isNvfr()) {
				nvfrLandings += fd.nightLandings;
			}
			lastRelevantFlight = fd.dateOfFlight;
			i++;
			// Example: 2 day landings then 1 landing on a non-NVFR flight reach 3 landings but
			// keep looping until an NVFR night landing is added.
			if (landings >= PassengerRuleEvaluator.NO_OF_STARTS_AND_LANDINGS && nvfrLandings >= NIGHT_LANDINGS_NEEDED) {
				DateInterval di = new DateInterval(lastRelevantFlight, today);
				status.put(acClass, PassengerRuleEvaluator.DAYS + 1 - di.length());
				break;
			}
		}

		// remove unnecessary flight data
		int n = fds.size();
		// Drops entries after the completing flight; if the goal is never met, i equals the size
		// and nothing is removed.
		for (int j = n - 1; j >= i; j--) {
			fds.remove(j);
		}
	}

}
