package de.CalmeTro.fly.astro;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.util.Time;

import java.util.Date;

/**
 * Provides access to sun time data used to feed the NVFR time computation.
 * <p>
 * The NVFR computing depends on sun times referring to departure and arrival
 * location.
 * 
 * <h3>NVFR Rules To Cover</h3>
 * 
 * The sun time data needed for NVFR time computation is
 * <ul>
 * <li>end of night in the morning of departure day at the departure
 * location</li>
 * <li>begin of night in the evening of departure day at the departure
 * location</li>
 * <li>end of night in the morning of arrival day at the arrival
 * location</li>
 * <li>begin of night in the evening of arrival day at the arrival
 * location</li>
 * </ul>
 * Night is bounded either by civil twilight or by sunrise / sunset shifted
 * by a number of minutes.
 */

public interface ISunTimes {

	/**
	 * Adds to / substracts from the current observation day.
	 * 
	 * @param increment the number of days to add (postive value) or subtract (negative value)
	 * 		  to get the new observation date.
	 * @throws IllegalStateException if no location has been
	 * 		   set prior to this call.
	 */
	public abstract void incrementDay(int increment);

	/**
	 * Sets Airfield and Date parameters for the day of observation.
	 * 
	 * @param airfield the Airfield to use as observation location (only position matters)
	 * @param elev the elevation of the airfield in feet
	 * @param d the date interpreted as the day of observation
	 * @throws IllegalArgumentException if the date is null or the airfield
	 *         does not specify a position
	 */
	public abstract void setObservationParameters(Airfield airfield, int elev,
			Date d);

	/**
	 * Sets Location and date parameters for the day of observation.
	 * 
	 * @see ISunTimes#setObservationParameters(Airfield, int, Date)
	 * @param place
	 * @param d
	 */
	public abstract void setObservationParameters(Location place, Date d);

	/**
	 * @return the beginning of civil twilight in UTC time.
	 */
	public abstract Time getBeginCivilTwilightUTC();

	/**
	 * @return the sunrise in UTC time.
	 */
	public abstract Time getSunriseUTC();

	/**
	 * @return the sunset in UTC time.
	 */
	public abstract Time getSunsetUTC();

	/**
	 * @return the end of civil twilight in UTC time.
	 */
	public abstract Time getEndCivilTwilightUTC();

	/**
	 * @return the begin of night, either the end of civil twilight or the
	 *         sunset adjusted by a number of minutes.
	 */
	public abstract Time getBeginningOfNightUTC();

	/**
	 * @return the end of night, either the begin of civil twilight or the
	 *         sunrise adjusted by a number of minutes.
	 */
	public abstract Time getEndOfNightUTC();

	/**
	 * Computes the night time of a visual flight.
	 * 
	 * @param dayOfFlight date of flight start
	 * @param depAirfield the departure Airfield
	 * @param depTime the departure time
	 * @param destAirfield the destination Airfield
	 * @param destTime the destination time
	 * 
	 * @return NVFR time, <code>null</code> if an airfield position is unknown,
	 * 		   the flight lasts more than one day or no result applies.
	 * 
	 * @throws IllegalArgumentException if arrival time is not after departure time.
	 */
	public abstract Time computeNvfrTime(Date dayOfFlight,
			Airfield depAirfield, Time depTime, Airfield destAirfield,
			Time destTime);

}
