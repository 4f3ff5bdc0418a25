/*
 * Works out, per licence title, how far a pilot is from the recent-experience minimums and how
 * many days the licence stays exercisable. Flights arrive one at a time through addFlight. Each
 * relevant one becomes a FlightDataExtended entry in that title's list, and the list is then
 * re-summed into the title's LicenceExerciseStatus. The three maps share the LicenceTitle key, so
 * a licence must be added before its flights are fed in. abortReadingFlights and needToReadPrevLog
 * report when older flights can no longer change any status.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Time;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LicenceExerciseEvaluator extends AbstractEvaluator 
{

  /**
   * Look-back window in days that lookBackDays returns for every licence;
   * statusDependsOnFurtherFlights also compares exerciseDays against it.
   */
  public static final int PPLA_DAYS = 731;  // Days for PPL(A) after wich he must have 12 landings, 1 hour w/FI
  
   public static final int SEP_NO_OF_STARTS_AND_LANDINGS = 12;  // PPL for SEP, TMG and UL
   public static final int SEP_HOURS_AS_PIC = 6;
   public static final int SEP_HOURS_FLIGHT = 12;
   public static final int SEP_HOURS_WITH_FI = 1;
   
   public static final int GLD_NO_OF_STARTS = 25;  // PPL(C)
   public static final int GLD_LAUNCHMETHOD_TAKEOFFS = 5;
   
   public static final int PPLA_VALID_FOR_DAYS = 1827;
   
   // -----
   
   protected Map<LicenceTitle, LicenceExerciseStatus> status = new EnumMap<LicenceTitle, LicenceExerciseStatus>(LicenceTitle.class);
   
   /**
    * Per title, the entries inside the look-back window, in the order insertFlightData puts them;
    * updateStatus drops those after the entry where the minimums were met.
    */
   protected Map<LicenceTitle, List<FlightDataExtended>> flightData = new EnumMap<LicenceTitle, List<FlightDataExtended>>(LicenceTitle.class);
   
  // The LicenceExerciseEvaluator must know about the 
   // licences for which we want the status; the map "licences" holds them
   protected Map<LicenceTitle, Licence> licences = new EnumMap<LicenceTitle, Licence>(LicenceTitle.class);
   
   
   // --------
   
   public LicenceExerciseEvaluator(Person p) 
   {
      super(p);
   }
   
   // --------
   
   public void addLicence(Licence aLicence)
   {
      // Re-adding a title replaces the licence and resets its status, but its collected flights
      // stay in flightData.
      licences.put(aLicence.getTitle(), aLicence);
      status.put(aLicence.getTitle(), new LicenceExerciseStatus(aLicence));
   }
   
   public void addLicences(Collection<Licence> licences)
   {
      // Indefinite titles (PPL(C), PPL(UL), FAA and EASA ones) are skipped, so getStatus hands
      // back a fresh status for them.
      for(Licence l : licences)
         if (!l.getTitle().isIndefinite())
            addLicence(l);
   }
   
   
   @Override
   public void reset()
   {
      for(Licence l : licences.values())
         status.put(l.getTitle(), new LicenceExerciseStatus(l));
      
      // Needed because updateStatus re-sums whole lists; stale entries would otherwise count
      // again.
      flightData.clear();
      
   }
   

   @Override
   public boolean addFlight(FlightLogEntry f, Set<Rating> /*ignored*/relevantRatings)
   {
      // Another pilot's flight is skipped yet answered with true; a flight dated after today is
      // answered with false.
      if (!f.getPilot().equals(pilot))
         return true;
      
      if (f.getDateOfFlight().after(today))
         return false;
      
      boolean answer = false;
      // One flight may serve several titles, e.g. a UL flight counts for PPL(A), PPL(N), PPL(H)
      // and PPL(UL); the result is true if any title took it.
      for(LicenceTitle lt : this.licences.keySet())
      {
         AircraftClass acClass = f.getAc().getAcClass();
         if (isRelevantForLicence(lt, acClass))
            answer |= addFlightForLicence(licences.get(lt), f);
         
      }
      return answer ;
   }
   
   private boolean isRelevantForLicence(LicenceTitle lt, AircraftClass acc)
   {
      switch (lt)
      {
         case PPLH:
         case PPLA:
            if (!acc.isSEP() && !acc.isTMG() && !acc.isUL() && !acc.isMultiEngine() && !acc.isTurbine())
               return false;
            break;
         case PPLN:
            if (!acc.isSEP() && !acc.isTMG() && !acc.isUL())
               return false;
            break;
         case PPLC:
            if (!acc.isGlider())
               return false;
            break;
         case PPLUL:
            if (!acc.isUL())
               return false;
            break;
         default:
            return false;
      }      
      
      return true;
   }
   
    protected boolean addFlightForLicence(Licence l, FlightLogEntry f)
    {
      LicenceTitle lTitle = l.getTitle();
      DateInterval di = new DateInterval(f.getDateOfFlight(), today);
      // Flights further back than lookBackDays are refused with false and never stored.
      if (di.length() > this.lookBackDays(l))
         return false;
      
      FlightDataExtended data = (FlightDataExtended)createNewFlightData(f);
      List<FlightDataExtended> fds = flightData.get(lTitle);
      if (fds == null)
      {
         fds = new LinkedList<FlightDataExtended>();
         flightData.put(lTitle, fds);
      }
      // The status is rebuilt from the stored list after each insertion, not adjusted by the
      // single new flight.
      insertFlightData(fds, data);
      updateStatus(l);      
      return true;
   }
   

   public Set<AircraftClass> readFlights (List<FlightLog> logs, Collection<Licence> licences)
   {
      return readFlightsForLicences(logs, licences, Licence.collectClassRatings(licences));
   }   
   
   
   // For which time span do we need to consider flight data?
   public int lookBackDays(Licence l)
   {
      // Same window for every licence; statusToString treats a negative value as not applicable.
      return PPLA_DAYS;
   }
   
   @Override
   protected FlightData createNewFlightData(FlightLogEntry f)
   {
      return new FlightDataExtended(f);
   }
   
    /**
     * Sums the title's list in order and pushes the running totals into the status after each
     * entry, stopping at the first entry that makes it final. Every flight adds flight time, but
     * landings, launches and PIC time come only from PIC flights; check time comes from check
     * flights either way.
     */
    private void updateStatus(Licence aLicence)
    {
       LicenceTitle lTitle = aLicence.getTitle();
       Date lastRelevantFlight = null;

       int landings = 0;
       int winchLaunches = 0;
       int aerotowLaunches = 0;
       Time flightTime = new Time(0,0,0);
       Time picTime = new Time(0,0,0);
       Time checkTime = new Time(0,0,0);
       
       
      int i = 0;
      List<FlightDataExtended> fds = flightData.get(lTitle);
      if (fds == null)
         return;
      for(FlightDataExtended fde : fds)
      {
         // add flight time to flightTime
         flightTime = flightTime.add(fde.flightTime) ;
         // After the loop this holds the date of the last entry summed, from which the status
         // counts remaining days.
         lastRelevantFlight = fde.dateOfFlight;
         
         if (fde.pilotIsPic)
         {
            landings += fde.landings;
            
            switch(fde.launchMethod)
            {
               case WINCH:
                  // Launches are counted as the flight's landings, so a PIC winch flight with 2
                  // landings adds 2 winch launches.
                  winchLaunches += fde.landings;
               break;
               
               case TOW:
                  aerotowLaunches += fde.landings;
               break;

               default:
                  // Ignore other launch methods;
               break;
            }
            picTime = picTime.add(fde.flightTime);
         }
      
         if (fde.isCheck)
            checkTime = checkTime.add(fde.flightTime);
         
         // Incremented before a possible break, so i ends as the number of entries kept, including
         // the one that made the status final.
         ++i;
         
         LicenceExerciseStatus s = status.get(lTitle);         
         
         // Maybe we have enough data to stop
          s.update(landings, winchLaunches, aerotowLaunches, flightTime, picTime, checkTime, lastRelevantFlight);
          if (s.isFinal())
             break;
         
      }
      
      // Tidy up old entries in our storage
      int n = fds.size();
      // Removes from the tail so indices stay valid, e.g. 10 entries with the 4th final gives i =
      // 4 and removes indices 9 down to 4; if never final, i equals n and nothing goes.
      for(int j = n-1; j >= i; j--)
         fds.remove(j);
      
   }
   
   
   public LicenceExerciseStatus getStatus(Licence aLicence)
   {
      // Titles never added get a status with the full requirements rather than null.
      LicenceExerciseStatus s = status.get(aLicence.getTitle());
      if (s == null)
         return new LicenceExerciseStatus(aLicence);
      
      return s;
   }
   
   
   @Override
   protected boolean abortReadingFlights(boolean prevLogEntryNotAddable)
   {
      for(Licence l : licences.values())
      {
         if (statusDependsOnFurtherFlights(l))
            return false;         
      }
      
      return true;
   }
   

   @Override
   protected boolean needToReadPrevLog(boolean prevLogEntryNotAddable)
   {
      return !abortReadingFlights(true);
   }
   

   private boolean statusDependsOnFurtherFlights(Licence l)
   {
      LicenceExerciseStatus s = status.get(l.getTitle());
      // Glider and UL statuses are settled once final; the others also need exerciseDays of at
      // least PPLA_DAYS.
      if (l.isGld() || l.isUl())
         return !s.isFinal();
      else
      {
         if (!s.isFinal())
            return true;
         
         if (s.exerciseDays < PPLA_DAYS)
            return true;
         
         return false;
      }
   }

   // ------------
   
   public String statusToString(Licence l, String neededPattern, String neededMsg, String okPattern,
                                 String naMsg)
   {
      // neededPattern and neededMsg exclude each other; passing both throws
      // IllegalArgumentException.
      if (neededPattern != null && neededMsg != null)
         throw new IllegalArgumentException();
      
      if (l == null || lookBackDays(l) < 0)
         return naMsg;
      
      LicenceExerciseStatus s = getStatus(l);
      // A positive day count formats okPattern with the remaining days as {0}.
      if (s.exerciseDays > 0)
      {
         Object [ ] args = { s.exerciseDays };
         return (new MessageFormat(okPattern)).format(args);
      }
         
      if (neededMsg != null)
         return neededMsg;
      
      if (l.isGld())
      {
         // Glider pattern: {0} landings, {1} aerotow and {2} winch launches still needed.
         Object [ ] args = {s.neededLandings, s.neededAerotowLaunches, s.neededWinchLaunches };
         return (new MessageFormat(neededPattern)).format(args);
      }
      else
      {
         // Other titles: {0} landings, then flight, PIC and check minutes as hour-minute strings
         // in {1}, {2} and {3}.
         Object [ ] args = {
                  s.neededLandings, 
                  minutesToHourMinutesString(s.neededFlightMinutes),
                  minutesToHourMinutesString(s.neededPicMinutes),
                  minutesToHourMinutesString(s.neededCheckMinutes)
               };
         return (new MessageFormat(neededPattern)).format(args);
      }
   }
   
}
