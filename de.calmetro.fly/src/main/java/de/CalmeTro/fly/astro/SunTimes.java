/*
 * Computes UTC sun times for one observation place and date, and from them the night share of a
 * visual flight. The `astro` calendar is the shared state: each setObservationParameters call
 * repositions it and then sets its date, so a location must be set before a date or a day
 * increment. computeNvfrTime uses it twice, first at the departure airfield and then at the
 * destination, collects the night bounds in a NightFlightTimes, and classifies departure and
 * arrival into Scenario values. It then dispatches to one formula method per departure scenario.
 */
package de.CalmeTro.fly.astro;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Position;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is the <i>facade</i> to provide access to the sun times information used
 * to feed the NVFR time computation.
 * 
 * @see ISunTimes
 * 
 */

public class SunTimes implements ISunTimes {

	// if this is true, beginning of night equals the end_of_twilight
	// in the evening and the begin_of_twilight in the morning.
	protected boolean useCivilTwilightForNvfrTimeComputation = true;
	// this is applied if useCivilTwilightForNvfrTimeComputation is disabled
	protected int useMinutesFromSuntimeForNvfrTimeComputation;
	// to find last scenario
	private Scenario lastArrivalScenario = null;
	/**
	 * Both last-scenario fields are overwritten only when computeNvfrTime reaches classification;
	 * an early null return leaves the previous values in place.
	 */
	private Scenario lastDepartureScenario = null;

	/**
	 * Created lazily by the first setLocation and reused afterwards; its calendar carries the
	 * observation date, so each new location must be followed by a new date.
	 */
	protected AstronomicalCalendar astro;

	// created by SunTimesFactory
	SunTimes() {
		// With zero minutes and twilight disabled, night starts exactly at sunset and ends exactly
		// at sunrise.
		useMinutesFromSuntimeForNvfrTimeComputation = 0;
	}

	public final void setUseCivilTwilightForNvfrTimeComputation(
			boolean useCivilTwilightForNvfrTimeComputation) {
		this.useCivilTwilightForNvfrTimeComputation = useCivilTwilightForNvfrTimeComputation;
	}

	/**
	 * Only read when civil twilight is disabled: the value is added to sunset and subtracted from
	 * sunrise, so a positive value narrows the night on both ends.
	 */
	public final void setMinutesFromSuntimeForNvfrTimeComputation(int minutes) {
		this.useMinutesFromSuntimeForNvfrTimeComputation = minutes;
	}
	
	/**
	 * Returns null until computeNvfrTime has classified at least one flight.
	 */
	public Scenario getLastArrivalScenario () {
		return lastArrivalScenario;
	}
	
	public Scenario getLastDepartureScenario () {
		return lastDepartureScenario;
	}


	private void setLocation(Location loc) {
		if (loc == null)
			throw new IllegalArgumentException("location must not be null.");

		// The first call builds the calendar; later calls only move it, keeping the calendar
		// object and its current date.
		if (astro == null)
			astro = new AstronomicalCalendar(loc);
		else
			astro.setGeoLocation(loc);
	}

	/**
	 * The null check on airfield is only an assertion, so with assertions off a null airfield
	 * fails at getPosition instead.
	 */
	private void setLocation(Airfield airfield, int elev) {
		assert airfield != null;
		Position p = airfield.getPosition();
		if (p == null)
			throw new IllegalArgumentException("airfield position unknown");
		// Feet become metres (1000 ft gives 304.8 m), and the GMT zone makes every returned time
		// UTC.
		setLocation(new Location(airfield.getIcaoAndName(), p, elev*0.3048, TimeZone.getTimeZone("GMT")));
	}

	private void setDate(Date d) {
		if (d == null)
			throw new IllegalArgumentException("date must not be null.");

		if (astro == null)
			throw new IllegalStateException("set location first");

		Calendar cal = astro.getCalendar();
		// The calendar takes the millisecond value, so later changes to the caller's Date do not
		// affect it.
		cal.setTime(d); // copy value, not reference
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#incrementDay(int)
	 */
	@Override
	public void incrementDay(int increment) {
		if (astro == null)
			throw new IllegalStateException("set location first");

		// A negative increment moves backwards; for example, -1 gives the previous day at the same
		// location.
		astro.getCalendar().add(Calendar.DAY_OF_MONTH, increment);
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#setObservationParameters(de.CalmeTro.fly.Airfield, int, java.util.Date)
	 */
	@Override
	public void setObservationParameters(Airfield airfield, int elev, Date d) {
		// Location first: setDate throws IllegalStateException while `astro` is still null.
		setLocation(airfield, elev);
		setDate(d);
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#setObservationParameters(de.CalmeTro.fly.astro.Location, java.util.Date)
	 */
	@Override
	public void setObservationParameters(Location location, Date d) {
		setLocation(location);
		setDate(d);

	}

	/**
	 * Used by every sun-time getter so that a query before any location fails with a clear
	 * message.
	 */
	protected void ensureReady() {
		if (astro == null)
			throw new IllegalStateException(
					"sun times provider is not ready; set a location");
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#getBeginCivilTwilightUTC()
	 */
	@Override
	public Time getBeginCivilTwilightUTC() {
		ensureReady();
		return astro.getBeginCivilTwilightUTC();
	}


	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#getSunriseUTC()
	 */
	@Override
	public Time getSunriseUTC() {
		ensureReady();
		return astro.getSunriseUTC();
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#getSunsetUTC()
	 */
	@Override
	public Time getSunsetUTC() {
		ensureReady();
		return astro.getSunsetUTC();
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#getEndCivilTwilightUTC()
	 */
	@Override
	public Time getEndCivilTwilightUTC() {
		ensureReady();
		return astro.getEndCivilTwilightUTC();
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#getBeginningOfNightUTC()
	 */
	@Override
	public Time getBeginningOfNightUTC() {
		if (useCivilTwilightForNvfrTimeComputation)
			return getEndCivilTwilightUTC();

		Time sunset = getSunsetUTC(); // also checks ensureReady()
		// A null sunset, meaning the sun does not set on that day, stays null instead of being
		// shifted.
		return sunset == null ? null : sunset.add(useMinutesFromSuntimeForNvfrTimeComputation,0);
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.fly.astro.ISunTimes#getEndOfNightUTC()
	 */
	@Override
	public Time getEndOfNightUTC() {
		if (useCivilTwilightForNvfrTimeComputation)
			return getBeginCivilTwilightUTC();

		Time sunrise = getSunriseUTC(); // also checks ensureReady()
		return sunrise == null ? null : sunrise.add(-useMinutesFromSuntimeForNvfrTimeComputation,0);
	}


	@Override
	public Time computeNvfrTime(Date dayOfFlight, Airfield depAirfield,
			Time depTime, Airfield destAirfield, Time destTime) {
		// An unknown position yields null before the time check, so even invalid times return null
		// here.
		if (depAirfield.getPosition() == null || 
			destAirfield.getPosition() == null)
			return null;
		
		// Equal departure and arrival times are rejected as well.
		if (! depTime.before(destTime))
			throw new IllegalArgumentException(
				"departure time must be before arrival time");
		
		NightFlightTimes _times = null;
		try {
			// The constructor throws when arrival is more than one day after departure; that case
			// maps to a null result.
			_times = new NightFlightTimes(dayOfFlight, depTime, destTime);
		} catch (IllegalArgumentException ee) {
			return null;
		}			
		final NightFlightTimes times = _times;
		
		// Elevation 0 is passed for both airfields, so airfield elevation never affects the night
		// bounds computed here.
		setObservationParameters(depAirfield, 0, times.dayOfFlight);
		times.endOfNightDeparture = getEndOfNightUTC();
		times.beginOfNightDeparture = getBeginningOfNightUTC();
		
		// An arrival on the next day reads the destination's sun times for dayOfFlight1, which is
		// set only in that case.
		if (times.arrival.getDays() == 0)
			setObservationParameters(destAirfield, 0, times.dayOfFlight);
		else 
			setObservationParameters(destAirfield, 0, times.dayOfFlight1);
		// These may be null at polar locations; classification relies on exactly those nulls.
		times.endOfNightArrival = getEndOfNightUTC();
		times.beginOfNightArrival = getBeginningOfNightUTC();
		
		// the hub, compute position in scenario matrix:
		Scenario departureScenario = computeDepartureScenario(
				times, depAirfield, destAirfield);
		Scenario arrivalScenario = computeArrivalScenario(
				times, destAirfield, departureScenario);
		lastDepartureScenario = departureScenario;
		lastArrivalScenario = arrivalScenario;
		
		// compute NVFR time depending of scenario

		switch (departureScenario) {
			// Each formula method returns null for any arrival scenario it does not list.
			case D1_night1: return computeNvfrTimeScenarioD1(arrivalScenario, times);
			case D2_day1: return computeNvfrTimeScenarioD2(arrivalScenario, times);
			case D3_night2: return computeNvfrTimeScenarioD3(arrivalScenario, times);
			case D4_polarnight1: return computeNvfrTimeScenarioD4(arrivalScenario, times);
			case D5_polarday1: return computeNvfrTimeScenarioD5(arrivalScenario, times);	
			default:
				// cannot happen
				assert(false);
				return null;
		}
	}
	
	/**
	 * Departure at or before the morning end of night. For A3/A4 the morning leg and the evening
	 * leg are added: with end of night 05:00, departure 04:00, begin of night 19:00 and arrival
	 * 20:00, this gives 1:00 plus 1:00, or 2:00.
	 */
	protected Time computeNvfrTimeScenarioD1(Scenario arrivalScenario, NightFlightTimes times) {
		switch (arrivalScenario) {
			case A1_night1: return times.getTotalFlightTime();
			case A2_day1: return times.endOfNightDeparture.difference(times.departure);
			case A3_night2:
			case A4_night3: 
				Time departureNvfrLeg = times.endOfNightDeparture.difference(times.departure);
				Time arrivalNvfrLeg = times.arrival.difference(times.beginOfNightArrival);
				return departureNvfrLeg.add(arrivalNvfrLeg);
			case A7_polarnight1: 
				return times.getTotalFlightTime();
			case A8_polarday1:
				return times.endOfNightDeparture.difference(times.departure);
			default: // cannot happen
			return null;	
		}
	}
	
	/**
	 * Daytime departure: only the time after night begins counts, or the whole arrival-side night
	 * (A5) when the flight spans it.
	 */
	protected Time computeNvfrTimeScenarioD2(Scenario arrivalScenario, NightFlightTimes times) {
		switch (arrivalScenario) {
			case A2_day1: return Time.T0;
			case A3_night2: 
			case A4_night3: 
				return times.arrival.difference(times.beginOfNightArrival);
			case A5_day2: return times.getLenghtOfNightAtArrivalLocation();
			case A10_polarnight3: return times.arrival.difference(
				times.beginOfNightDeparture);
			case A11_polarday2: return Time.T0;
			default: // cannot happen
			return null;	
		}
	}

	/**
	 * Evening-night departure. For A5 the time up to midnight is added to the morning end of night
	 * at arrival: departure 22:00 and end of night 05:00 give 2:00 plus 5:00, or 7:00.
	 */
	protected Time computeNvfrTimeScenarioD3(Scenario arrivalScenario, NightFlightTimes times) {
		switch (arrivalScenario) {
			case A3_night2:
			case A4_night3: return times.getTotalFlightTime();
			case A5_day2:
				return NightFlightTimes.midnight.difference(times.departure) 
				.add(times.endOfNightArrival);
			case A6_night4: return times.getTotalFlightTime().difference(times.getLengthOfDayAtArrivalLocation());
			case A10_polarnight3: return times.getTotalFlightTime();
			case A11_polarday2: 
				return times.endOfNightDeparture.difference(times.departure);
			default: // cannot happen
			return null;	
		}
	}
	
	/**
	 * Polar-night departure; for A1 and A7 the whole flight counts as night.
	 */
	protected Time computeNvfrTimeScenarioD4(Scenario arrivalScenario, NightFlightTimes times) {
		switch (arrivalScenario) {
			case A2_day1: return times.departure.difference(times.endOfNightArrival);
			case A3_night2: 
			case A4_night3: 
				Time polarNightLeg = times.departure.difference(times.endOfNightArrival);
				Time nightLeg2 = times.beginOfNightArrival.difference(times.arrival); 
				return polarNightLeg.add(nightLeg2);
			case A1_night1: 
			case A7_polarnight1: return times.getTotalFlightTime();
			default: // cannot happen
			return null;	
		}
	}
	
	/**
	 * Polar-day departure: only time after night begins at the arrival location counts.
	 */
	protected Time computeNvfrTimeScenarioD5(Scenario arrivalScenario, NightFlightTimes times) {
		switch (arrivalScenario) {
			case A8_polarday1: return Time.T0;
			case A2_day1: return Time.T0;
			case A3_night2: return times.arrival.difference(times.beginOfNightArrival);
			case A4_night3: return times.arrival.difference(times.beginOfNightArrival);	
			default: // cannot happen
			return null;	
		}
	}
	
	/**
	 * Decides polar night or polar day from the hemisphere and the length of the interval from d
	 * to December 31 of the same year. Values below 91 or above 273 count as nearer to the turn of
	 * the year, which means polar night in the north and polar day in the south. Latitude regions
	 * other than NORTH and SOUTH always yield false.
	 */
	private boolean isPolarNight(Latitude lat, Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int year = cal.get(Calendar.YEAR);
		cal.set(year, Calendar.DECEMBER, 31);
			
		// Calendar.set keeps the time of day of d, so only the date part moves to December 31.
		DateInterval di = new DateInterval(d, cal.getTime());
		int daysFromNewYearsEve = di.length();
		
		boolean nearerToNewYear = 
			daysFromNewYearsEve < 91 || daysFromNewYearsEve > 273;
		
		if (lat==Latitude.NORTH && nearerToNewYear || 
			lat==Latitude.SOUTH && ! nearerToNewYear)
				return true;
		
		return false;
	}

	protected final Scenario computeDepartureScenario(NightFlightTimes times, 
		Airfield dep, Airfield dest) {

		// A null end of night at departure means no sun times could be computed there, which leads
		// to the polar branch below.
		if (times.endOfNightDeparture != null) {

			// +++ scenarios D1, D2 and D3
			
			Scenario arrivalScenario = null;
			// This local value serves only as a flag that the destination has no night bound.
			if (times.beginOfNightArrival == null) {
				if (isPolarNight(dest.getPosition().getLatRegion(),
					times.dayOfFlight))
					arrivalScenario = Scenario.A10_polarnight3; // special case (no night arrival at destination)
				else
					arrivalScenario = Scenario.A11_polarday2; // special case (no night at destination)
			}

			
			Time d = times.departure;

			// polar destination and departure before end of night
			if (arrivalScenario != null && ! d.after(times.endOfNightDeparture))
				return Scenario.D3_night2;

				
			// Order matters: departure at or before end of night gives D1, before begin of night
			// gives D2, and anything later gives D3.
			if (! d.after(times.endOfNightDeparture))
				return Scenario.D1_night1; // d <= end_of_night
				
			if (d.before(times.beginOfNightDeparture))
				return Scenario.D2_day1; // end_of_night < d < begin_of_night

			return Scenario.D3_night2;
	 	}
		else { // cannot compute sun times
			if (isPolarNight(dep.getPosition().getLatRegion(),
				times.dayOfFlight))
					return Scenario.D4_polarnight1;
			else
					return Scenario.D5_polarday1;
		}
	}
	
	protected final Scenario computeArrivalScenario(NightFlightTimes times, Airfield arr, Scenario departureScenario) {
		// Without a night bound at arrival, the polar arrival scenario depends on whether
		// departure was polar too.
		if (times.beginOfNightArrival == null) { // either polarnight or polarday
			if (isPolarNight(arr.getPosition().getLatRegion(),
					times.dayOfFlight)) {
					if (departureScenario == Scenario.D4_polarnight1)
							return Scenario.A7_polarnight1;
					else
						return Scenario.A10_polarnight3;
			}
			else
				if (departureScenario == Scenario.D5_polarday1)
					return Scenario.A8_polarday1;
				else
					return Scenario.A11_polarday2;
		}
		
		
		// compute arrival scenario
		Time a = times.arrival;
		int day = a.getDays();
		if (day == 0) {

			// A same-day arrival still within the departure's morning night counts entirely as
			// night.
			if (times.endOfNightDeparture != null && ! a.after(times.endOfNightDeparture))
					return Scenario.A1_night1;

			if (departureScenario == Scenario.D4_polarnight1)  {
				if (a.after(times.endOfNightArrival)) {
					return a.after(times.beginOfNightArrival) ? 
						Scenario.A3_night2 : Scenario.A2_day1;
				}
				else
					return Scenario.A1_night1;
			}
			
			// special case: departure instance is night, arrival instance
			// is before end of night at the arrival location
			if (departureScenario == Scenario.D1_night1 && 
					a.before(times.endOfNightArrival))
				return Scenario.A1_night1;


			return ! a.after(times.beginOfNightArrival) ?
					Scenario.A2_day1 : Scenario.A3_night2;
	
		} else { // 0 < d <= 1
			// normalize guarantees at most one day of difference, so any arrival here is on the
			// following day.
			assert day == 1;
			// arrival0 holds the time of day on the next day, which matches the next-day sun times
			// read for dayOfFlight1.
			a = times.arrival0;
			if (! a.after(times.endOfNightArrival))
				return Scenario.A4_night3;
			else
				return ! a.after(times.beginOfNightArrival) ?	
					Scenario.A5_day2 : Scenario.A6_night4;
		}
	}

	/**
	 * computeDepartureScenario returns the D values and computeArrivalScenario returns the A
	 * values; each pair selects one formula in the computeNvfrTimeScenario methods.
	 */
	public enum Scenario {
		// { day_departure|night_departure | pole_version } { day_arival|night_arrival|polar_version }
		D1_night1,
		D2_day1,
		D3_night2,
		A1_night1,
		A2_day1,
		A3_night2,
		A4_night3,
		A5_day2,
		A6_night4,
		D4_polarnight1,
		A7_polarnight1,
		D5_polarday1,
		A8_polarday1,
		A9_polarnight2,
		A10_polarnight3,
		A11_polarday2
	}
	
	/**
	 * Built from the requested date and times, then filled with the four sun times by
	 * computeNvfrTime before classification.
	 */
	protected static class NightFlightTimes {
		/**
		 * One day with zero hours, minutes and seconds, marking the end of the departure day;
		 * subtracting an evening time from it gives the span until midnight.
		 */
		final static Time midnight = new Time(1, 0, 0, 0);
		
		// arrival is at most one day after the day of departure
		Date dayOfFlight, dayOfFlight1;
		Time departure, arrival, arrival0; 
		Time endOfNightDeparture, beginOfNightDeparture, endOfNightArrival, beginOfNightArrival;
		
		/**
		 * @param d the date of the flight; it is shifted by the days part
		 * 		  of the departure time.
		 * @param dep the departure time.
		 * @param arr the arrival time; its day must not be more than one
		 * 		  day after the departure day.
		 * @throws IllegalArgumentException if the flight lasts more than one day.
		 */
		protected NightFlightTimes(Date d, Time dep, Time arr) {
			dayOfFlight = d;
			departure = dep;
			arrival = arr;
			normalize();
		}
		
		/**
		 * Moves whole days of the departure time into the date; for example, 1 June with departure
		 * 1d 02:00 becomes 2 June at 02:00. Arrival days are made relative to departure. A
		 * difference above one throws an exception, while a difference of one sets arrival0 and
		 * the next date dayOfFlight1.
		 */
		private void normalize() {
			int depTimeDay = departure.getDays();
			if (depTimeDay > 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dayOfFlight);
				cal.add(Calendar.DAY_OF_MONTH, depTimeDay);
				dayOfFlight = cal.getTime();
				departure = new Time(departure.getHours(), departure.getMinutes(), 
						departure.getSeconds());
			}
			
			int destTimeDay = arrival.getDays(); // absolut
			if (destTimeDay > 0) {
				
				int normalizedDays = destTimeDay - depTimeDay;
				if (normalizedDays > 1)
					throw new IllegalArgumentException(
						"flight last more than one day");
				
				arrival = new Time(normalizedDays, arrival.getHours(),
					arrival.getMinutes(), arrival.getSeconds()); 
				
				if (normalizedDays > 0) {
					// arrival on the following day
					arrival0 = new Time(arrival.getHours(),
						arrival.getMinutes(), arrival.getSeconds());
					Calendar cal = Calendar.getInstance();
					cal.setTime(dayOfFlight);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					dayOfFlight1 = cal.getTime();
				}
					
			}
		}
		
		/**
		 * Uses the normalized times, so an arrival on the next day still carries its day part.
		 */
		Time getTotalFlightTime() {
			return arrival.difference(departure);
		}
		
		Time getLenghtOfNightAtArrivalLocation() {
			// With begin of night 20:00 and end of night 04:00, this gives 4:00 plus 4:00, or
			// 8:00.
			return midnight.difference(beginOfNightArrival)
				.add(endOfNightArrival);
		}
		
		Time getLengthOfDayAtArrivalLocation() {
			// With end of night 04:00 and begin of night 20:00, this gives 16:00.
			return beginOfNightArrival.difference(endOfNightArrival);
		}
		
	}
	
}
