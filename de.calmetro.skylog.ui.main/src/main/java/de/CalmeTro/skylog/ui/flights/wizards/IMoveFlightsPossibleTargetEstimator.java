/*
 * Proposes a flight log as the target for moving flights.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLog;

public interface IMoveFlightsPossibleTargetEstimator {
	public FlightLog getPossibleTarget();
}
