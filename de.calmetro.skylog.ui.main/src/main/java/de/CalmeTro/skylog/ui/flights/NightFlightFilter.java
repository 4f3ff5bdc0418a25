package de.CalmeTro.skylog.ui.flights;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.Time;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter delegate that shows all flights with night-vfr time. To compute the
 * night-vfr time it needs the date of flight, departure, destination and off
 * block time/take-off time and on block time/landing time.
 * <p>
 * The filter <code>select</code> method returns <code>true</code> if a
 * non-zero nvfr time has been computed. If no nvfr time could be computed, it
 * returns whatever has been passed at construction time.
 *
 */
class NightFlightFilter extends ViewerFilter
{

	/**
	 * Flag that indicates if a flight with unknown NVFR-time shall be reported
	 * as night-flight.
	 */
	private final boolean nullNvfrTimePasses;


	/**
	 * This NightFlightFilter implementation uses a suncalc to determine off
	 * block/on block or take-off/landing nvfr.
	 */
	private final ISunTimes sunTimes;


	/**
	 * Construct a new NightFlightFilter.
	 *
	 * @param passIfNull
	 *          if <code>true</code> a flight with unknown nvfr time will be
	 *          reported as night-flight, if you pass <code>false</code> such a
	 *          flight will not be reported as night-flight.
	 */
	public NightFlightFilter (boolean passIfNull)
	{
		this.nullNvfrTimePasses = passIfNull;
		// Both preferences are read once here, so changes take effect only for filters constructed
		// afterwards.
		final int minutes = Preferences.getDefault ().getIntPreference ("night.minutesFromSun");
		final boolean useTwilight = Preferences.getDefault ().getBooleanPreference ("night.useTwilight");
		// The provider is built for single requests, matching the per-flight call in test.
		this.sunTimes = SunTimesFactory.getDefault ().getSunTimesProvider (SunTimesFactory.RequestProfile.SINGLE_REQUEST,
				useTwilight, minutes);
	}


	@Override
	public boolean select (Viewer viewer, Object parentElement, Object element)
	{
		// The cast assumes the viewer holds only FlightLogEntry elements; any other element type
		// throws ClassCastException.
		final FlightLogEntry flight = (FlightLogEntry) element;
		return this.test (flight);
	}


	boolean test (FlightLogEntry flight)
	{
		// Off-block or take-off and on-block or landing times bound the interval checked against
		// sun times at both airfields.
		final Time nvfr = this.sunTimes.computeNvfrTime (flight.getDateOfFlight (), flight.getDepartureAirfield (),
				flight.getOffBlockOrTakeOffTime (), flight.getDestinationAirfield (), flight.getOnBlockOrLandingTime ());
		// A null result means the nvfr time could not be computed, so the constructor flag
		// decides.
		if (nvfr == null) {
			return this.nullNvfrTimePasses;
		}
		// A computed but zero nvfr time never passes.
		return !nvfr.isZero ();
	}
}
// EOF
