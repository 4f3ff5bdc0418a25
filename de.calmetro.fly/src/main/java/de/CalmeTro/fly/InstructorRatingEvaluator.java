/*
 * Works out how far one pilot's instructor (FI) rating is from renewal by feeding the instructor
 * flights that pilot flew into a status object for each licence. addLicence registers a licence,
 * storing its FI rating and a fresh status under the licence title. addFlight then keeps a flight
 * in that title's list only if it lies inside the look-back window, which comes from the rating's
 * remaining validity and the renewal period. After each added flight, updateStatus recomputes the
 * remaining needed minutes, and flight tasks if a provider is set; reading stops once every
 * registered status is final. statusToString turns the result into a user message, and reset
 * discards flights and statuses but keeps the licences.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Time;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***************************************************************************
*
* Ermittlung des Status eines FI Rating
*
***************************************************************************/
public class InstructorRatingEvaluator extends AbstractEvaluator {

	/*** Data *****************************************************************/
	
	protected int                                  renewalPeriod;            /* Zeitraum, den FI-Stunden und ggf. andere Erneuerungskriterien zurückgerechnet werden */
	protected int                                  renewalShortPeriod;       /* Dto. für kurzen Zurückrechnungszeitraum */

	/**
	 * When true, the flight-task query in updateStatus starts at the short look-back date instead
	 * of the long one.
	 */
	protected boolean                              flightTasksIssuedWrtShortPeriod;

	protected InstructorRatingParameters           params;
	
	protected Map<LicenceTitle, Licence>           licences;  
	protected Map<LicenceTitle, Rating>            ratings;  
	/**
	 * Collected flights per licence title, created on first use in addFlightForLicence and trimmed
	 * in updateStatus once the status is final.
	 */
	protected Map<LicenceTitle, List<FlightDataExtended>> flightData;

	/**
	 * Status per licence title, holding the amounts still needed after the last update; addLicence
	 * and reset replace these with fresh objects.
	 */
	protected Map<LicenceTitle, InstructorRatingStatus>   status;

	protected IFlightTaskInfoProvider              flightTaskInfoProvider;

	/*** Constructor **********************************************************/			
		
	public InstructorRatingEvaluator(final Person p, final int longRenewalPeriod, final int shortRenewalPeriod, 
	                                 final boolean needFlightTasksWrtShortPeriod, 
	                                 final InstructorRatingParameters params) {
		super(p);

		this.params = params;
		
		this.renewalPeriod      = longRenewalPeriod;
		this.renewalShortPeriod = shortRenewalPeriod;
		
		this.flightTasksIssuedWrtShortPeriod = needFlightTasksWrtShortPeriod;
		
		this.status      = new EnumMap<LicenceTitle, InstructorRatingStatus>(LicenceTitle.class);
		this.flightData  = new EnumMap<LicenceTitle, List<FlightDataExtended>>(LicenceTitle.class);
		this.licences    = new EnumMap<LicenceTitle, Licence>(LicenceTitle.class);
		this.ratings     = new EnumMap<LicenceTitle, Rating>(LicenceTitle.class);
	}
	
	
	/**
	 * Setzt einen FlightTaskInfoProvider, der den Evaluator bei der U-Statuserstellung unterstützt.
	 * Wird kein ITFP gesetzt oder ist dieser null, so werden nur die Flugschulberechtigten Flugstunden berücksichtigt.
	 * @param ftip   ein IFlightTaskInfoProvider
	 */
	
	public void setFlightTaskInfoProvider(IFlightTaskInfoProvider ftip) {
		this.flightTaskInfoProvider = ftip;
	}
	
	
	public int getRenewalPeriod() {
		return renewalPeriod;
	}
	
	public int getRenewalShortPeriod() {
		return renewalShortPeriod;
	}
	
	/**
	 * Only licences carrying an FI rating are accepted; any other licence causes
	 * IllegalArgumentException. A second licence with the same title replaces the first, together
	 * with its rating and status.
	 */
	public void addLicence(final Licence aLicence) {
		final Rating fiRating = aLicence.getRating(RatingType.FI);
		
		if (fiRating == null)
			throw new IllegalArgumentException();
		
		final LicenceTitle t = aLicence.getTitle();
		
		licences.put(t, aLicence);
		ratings.put(t, fiRating);
		status.put(t, new InstructorRatingStatus(aLicence, params));
	}
	
	@Override
	public void reset() {
		// Licences and ratings survive a reset; only statuses and collected flights start over, so
		// a new reading pass can run with the same licences.
		for (final Licence l : licences.values())
			status.put(l.getTitle(), new InstructorRatingStatus(l, params));

		flightData.clear();
	}
	
	
	@Override
	protected FlightData createNewFlightData(final FlightLogEntry f) {
		return new FlightDataExtended(f);
	}
	
	
	/*** Methods for retrieving some data *************************************/
	
	public int lookBackDays(final Licence aLicence) {
		return lookBackDays(aLicence, renewalPeriod);
	}
		
	
	protected int shortLookBackDays(final Licence aLicence) {
		return lookBackDays(aLicence, renewalShortPeriod);
	}
	
	
	/**
	 * Gives how many days back from today a flight may lie and still count: the period minus the
	 * FI rating's remaining days. Example: period 365 with 100 days left gives 265; with 400 days
	 * left the result is -1, meaning the rating cannot be renewed yet. Without a stored rating the
	 * remaining days count as 0, so the whole period is returned.
	 */
	protected int lookBackDays(final Licence aLicence, final int period) {
		final Rating r = ratings.get(aLicence.getTitle());
		final int daysUntilExpiration = (r == null) ? 0 : r.daysUntilExpiration();

		if (daysUntilExpiration > period) {
			return -1;  // nicht erneuerbar
		} else {
			return period - daysUntilExpiration;
		}
	}
	
	/**
	 * A fresh status returned for an unregistered title is not stored in the map.
	 */
	public InstructorRatingStatus getStatus(final Licence aLicence) {
		final InstructorRatingStatus s = status.get(aLicence.getTitle());
		return (s == null) ? new InstructorRatingStatus(aLicence, params) : s;
	}
	
	protected boolean statusDependsOnFurtherFlights(final Licence aLicence) {
		final InstructorRatingStatus s = status.get(aLicence.getTitle());
		// True when no status is stored or the stored one still needs something.
		return !((s != null) && s.isFinal());
	}
	
	
	/****************************************************/
	/***  Methoden für Einlesen der Flüge
	 ****************************************************/
	
	public Set<AircraftClass> readFlights(final List<FlightLog> logs, final Collection<Licence> licences) {
		return readFlightsForLicences(logs, licences, Licence.collectClassRatings(licences));
	}
	
	@Override
	protected boolean abortReadingFlights(final boolean aPilotInvolvedInLastFlight) {
		// Reading may stop only once every registered licence has a final status; with no licences
		// registered it stops at once. The argument is not used.
		for (final Licence l : licences.values()) {
			if (statusDependsOnFurtherFlights(l))
				return false;
		}
		
		return true;			
	}
	
	@Override
	protected boolean needToReadPrevLog(final boolean aAbortFlightCollection) {
		// Asks for the previous log exactly when reading should not stop yet.
		return !abortReadingFlights(true);
	}
	
	@Override
	public boolean addFlight(final FlightLogEntry f, final Set<Rating> relevantRatings) {
		final Person fi = getFi(f);
		
		// Flights without an instructor, or instructed by someone other than this pilot, are
		// passed over with true.
		if ((fi == null) || !fi.equals(this.pilot)) return true;
		
		final Date dateOfFlight = f.getDateOfFlight();

		// Flights dated after today are rejected with false.
		if (dateOfFlight.after(today)) return false;

		boolean answer = false;
		
		// The |= operator makes every licence see the flight even after one has accepted it; the
		// result is true if any licence took it.
		for (final LicenceTitle lt : licences.keySet()) {
			final Licence l = licences.get(lt);
			
			answer |= addFlightForLicence(l, f);
		}
			
		return answer;
	}

	protected boolean addFlightForLicence(final Licence l, final FlightLogEntry f) {
		final LicenceTitle lTitle = l.getTitle();
		
		final DateInterval di = new DateInterval(f.getDateOfFlight(), today);
		
		// A look-back of -1 (not yet renewable) rejects every flight whose interval length is zero
		// or more.
		if (di.length() > lookBackDays(l)) {
			return false;
		}
		
		final FlightDataExtended data = (FlightDataExtended)createNewFlightData(f);

		final List<FlightDataExtended> fds = flightData.computeIfAbsent(lTitle, key -> new LinkedList<FlightDataExtended>());

		// insertFlightData, from the base class, places the entry in the list; the status is then
		// recomputed from the whole list.
		insertFlightData(fds, data);
		updateStatus(l);
		
		return true;
	}

	private Person getFi(final FlightLogEntry f) {
		// The pilot counts as instructor when the pilot's duty is an instructor duty; otherwise
		// the first attendant whose matching duty is an instructor duty. Attendants and duties are
		// walked in step, so the duty list must be at least as long as the attendant list, or
		// next() throws NoSuchElementException.
		if (f.getPilotDuty().isInstructor()) {
			return f.getPilot();
		} else {
			final Iterator<Person> pi = f.getAttendants().iterator();
			final Iterator<Duty>   di = f.getAttendantDuties().iterator();
			
			while(pi.hasNext()) {
				final Person p = pi.next();
				final Duty   d = di.next();
				
				if(d.isInstructor()) {
					return p;
				}
			}
			
			return null;
		}
	}	
	
	protected void updateStatus(final Licence aLicence) {
		final LicenceTitle title = aLicence.getTitle();

		Time timeLongPeriod  = new Time(0, 0, 0);
		Time timeshortPeriod = new Time(0, 0, 0);

		// Counts the list entries visited, including non-FI ones, so the trimming at the end keeps
		// exactly the part of the list that was processed.
		int i = 0;
		
		final List<FlightDataExtended> fds = flightData.get(title);
		
		if (fds == null) return;
		
		for (final FlightDataExtended fde : fds) {
			i++;
			
			if (!fde.isFi()) continue;
			
			timeLongPeriod = timeLongPeriod.add(fde.flightTime);
			
			final DateInterval di = new DateInterval(fde.getDateOfFlight(), today);
			
			// Only FI flights inside the short look-back window also add to the short-period
			// total.
			if (di.length() <= shortLookBackDays(aLicence)) {
				timeshortPeriod = timeshortPeriod.add(fde.flightTime);
			}
			
			InstructorRatingStatus aStatus = status.get(title);
			
			if (aStatus == null) {
				aStatus = new InstructorRatingStatus(aLicence, params);
				status.put(aLicence.getTitle(), aStatus);
			}
			
			// update starts again from the original needed values each time, so the running totals
			// must be passed, not just this flight's time; no flight tasks are counted at this
			// stage.
			aStatus.update(timeLongPeriod, timeshortPeriod, 0, Time.T0);
			
			if (aStatus.isFinal()) break;  // Bereits erneuert gem. Flugstundenregel -> nicht mehr aktualisieren
		}
		
		// With a provider, the status is recomputed once more with the same flight-time totals
		// plus the tasks issued since today minus the look-back. This replaces the zero-task
		// result from the loop.
		if (flightTaskInfoProvider != null) {
			InstructorRatingStatus aStatus = status.get(title);
			
			if (aStatus == null) {
				aStatus = new InstructorRatingStatus(aLicence, params);
				status.put(title, aStatus);
			}
						
			final Calendar cal = Calendar.getInstance();
			
			final int lookback = flightTasksIssuedWrtShortPeriod ? shortLookBackDays(aLicence) :lookBackDays(aLicence);
			// There is no query when the chosen look-back is -1, so the status from the
			// flight-time loop stays.
			if (lookback >= 0) {
				cal.setTime(today);
				cal.add(Calendar.DAY_OF_YEAR, -lookback);
			
				final FlightTaskInfo info = flightTaskInfoProvider.getFlightTasksInfo(pilot, cal.getTime());
			
				aStatus.update(timeLongPeriod, timeshortPeriod, info.noOfFlightTasks, info.timeSpentOnFlightTasks);
			}
		}
		
		final int n = fds.size();
		
		// Entries after the one at which the status became final are dropped. Example: with 5
		// entries and the status final at the third, i = 3 and indices 4 and 3 are removed; if the
		// loop ran to the end, i equals n and nothing is removed.
		for (int j = n-1; j >= i; j--)
			fds.remove(j);
	}
	
	
	
	
	
	public String statusToString(final Licence l,
			final String neededPattern,
			final String shortNeededPattern,
			final String expiredMsg,
			final String renewMsg,
			final String naMsg,
			final String notSupportedMsg) {

		// Only EASA_PPLA licences get an evaluated message; others get notSupportedMsg with the
		// title as argument {0}.
		if (l.getTitle() != LicenceTitle.EASA_PPLA) {
			final Object[] args = { l.getTitle() };
			return new MessageFormat(notSupportedMsg).format(args);
		}
		
		final int lookBackDays = lookBackDays(l);
		
		// A result of -1 from lookBackDays means expiry lies beyond the renewal period.
		if (lookBackDays < 0)
			return naMsg;
		
		final Rating r = ratings.get(l.getTitle());
		final int daysUntilExpiration = (r == null) ? 0 : r.daysUntilExpiration(); 

		// This branch is also taken when no FI rating is stored, since the remaining days then
		// count as 0.
		if (daysUntilExpiration == 0)
			return expiredMsg;
		
		if (getStatus(l).isFinal())
			return renewMsg;
		
		// The status's params now hold the amounts still needed after the last update, not the
		// original requirements.
		final InstructorRatingStatus aStatus = status.get(l.getTitle());
		
		final StringBuilder examNeeded = new StringBuilder();
		
		if (aStatus.params.needExamination) {
			examNeeded.append('\n');
			examNeeded.append(Nls.getString("Messages.fiRating.examNeeded")); 
		}
		
		// The long pattern gets {0} remaining FI time, {1} remaining short-period FI time, {2} the
		// short period length, {3} remaining flight tasks, {4} remaining flight-task time and {5}
		// the exam line. The short pattern drops the task fields, so the exam line moves to {3}.
		if (aStatus.params.neededFlightTasksIssued != 0 || aStatus.params.neededFlightTaskMinutesIssued != 0) {
			final Object[] args = {
					minutesToHourMinutesString(aStatus.params.neededFiMinutes),
					minutesToHourMinutesString(aStatus.params.neededFiMinutsShortPeriod),
					renewalShortPeriod,
					aStatus.params.neededFlightTasksIssued,
					minutesToHourMinutesString(aStatus.params.neededFlightTaskMinutesIssued),
					examNeeded.toString()
			};
			return new MessageFormat(neededPattern).format(args);
		} else {
			final Object[] args = {
					minutesToHourMinutesString(aStatus.params.neededFiMinutes),
					minutesToHourMinutesString(aStatus.params.neededFiMinutsShortPeriod),
					renewalShortPeriod,
					examNeeded.toString()
			};
			return new MessageFormat(shortNeededPattern).format(args);
		}
	}
}
