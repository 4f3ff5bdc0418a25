/*
 * Works out the night-flight share of a flight from its date, airfields and times, using a
 * sun-times provider set up from the night preferences. Two overloads accept a logbook entry or an
 * imported record, and both normalise flights that cross midnight before delegating.
 */
package de.CalmeTro.skylog.util;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.Time;

public class NightComputer {
  private final ISunTimes sunTimes;

  public NightComputer() {
    // The preferences are read only once here, so later changes do not affect an existing
    // instance.
    final int minutes = Preferences.getDefault().getIntPreference("night.minutesFromSun");
    final boolean useTwilight = Preferences.getDefault().getBooleanPreference("night.useTwilight");
    sunTimes =
        SunTimesFactory
            .getDefault()
            .getSunTimesProvider(SunTimesFactory.RequestProfile.SINGLE_REQUEST, useTwilight, minutes);
  }

  public Time computeNvfrTime(final FlightLogEntry flight) {
    final Time departure = flight.getOffBlockOrTakeOffTime();
    Time arrival = flight.getOnBlockOrLandingTime();
    // Equal times count as crossing midnight too, so a departure and arrival both at 10:00 get the
    // arrival shifted.
    if (!departure.before(arrival)) {
      // step over midnight
      arrival = arrival.add(new Time(1, 0, 0, 0));
    }
    return sunTimes
        .computeNvfrTime(flight.getDateOfFlight(), flight.getDepartureAirfield(), departure, flight.getDestinationAirfield(), arrival);
  }

  public Time computeNvfrTime(final FlightTimeLoggerRecord flight) {
    // block times are used, falling back to take off and landing times
    Time departure = flight.getBlockOffTime();
    if (departure == null) {
      departure = flight.getTakeOffTime();
    }
    Time arrival = flight.getBlockOnTime();
    if (arrival == null) {
      arrival = flight.getLandingTime();
    }
    // Throws only when an end has neither a block time nor a take-off or landing time.
    if ((departure == null) || (arrival == null)) {
      throw new IllegalArgumentException("The record must have times");
    }
    if (!departure.before(arrival)) {
      // step over midnight
      arrival = arrival.add(new Time(1, 0, 0, 0));
    }
    return sunTimes
        .computeNvfrTime(flight.getDateOfFlight(), flight.getDepartureAirfield(), departure, flight.getDestinationAirfield(), arrival);
  }
}
