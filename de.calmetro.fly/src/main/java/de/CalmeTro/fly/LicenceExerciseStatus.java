/*
 * Holds what one licence still lacks to be exercisable and, once nothing is lacking, how many days
 * it remains so. Each update call first restores the full requirements through initialize and then
 * subtracts the running totals it is given, so repeated calls with growing totals never double
 * count. isFinal decides when the requirements are met; titles outside the SEP/TMG/UL and glider
 * groups only set needExamination.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;

/**
 * The status of licence exercisebility:
 * - How many landings needed wrt. last 24 months?
 * - How many minutes flight time needed wrt. last 24 months?
 * - How many minutes flight time as PIC needed wrt. last 24 months?
 * - How many minutes FI time needed wrt. last 24 months?
 *
 */
public class LicenceExerciseStatus
{
   
   public static final int PPLA_EXERCISE_DAYS = 731;   // days for PPL(A) type ratings, TMG and UL
   
   public int neededLandings;
   public int neededFlightMinutes;
   public int neededPicMinutes;
   public int neededCheckMinutes;
   public boolean needExamination;
   public int exerciseDays;
   public int neededWinchLaunches;
   public int neededAerotowLaunches;
   
   private final Licence licence;
   private final Date today;
   
   public LicenceExerciseStatus(Licence aLicence)
   {
      licence = aLicence;

      Calendar cal = Calendar.getInstance();
      // "today" is the last second of the current day
      cal.set(Calendar.SECOND, 59);
      cal.set(Calendar.MINUTE, 59);
      cal.set(Calendar.HOUR_OF_DAY, 23);
      // Fixed at construction, so a status kept past midnight still measures from the earlier day.
      today = cal.getTime();
      
      initialize();
   }
   
   
   private void initialize()
   {
      // PPL(A), PPL(N), PPL(H) and PPL(UL) need 12 landings and 720 flight, 360 PIC and 60 check
      // minutes; gliders need 25 landings plus 5 launches each by aerotow and winch.
      if (licence.exercisebilitySepTmgUl() || licence.isUl())
      {
         exerciseDays = 0;
         neededLandings = LicenceExerciseEvaluator.SEP_NO_OF_STARTS_AND_LANDINGS;
         neededFlightMinutes = 60 * LicenceExerciseEvaluator.SEP_HOURS_FLIGHT;
         neededPicMinutes = 60 * LicenceExerciseEvaluator.SEP_HOURS_AS_PIC;
         neededCheckMinutes = 60 * LicenceExerciseEvaluator.SEP_HOURS_WITH_FI;
         needExamination = false;
      }
      else if (licence.isGld())
      {
         neededLandings = LicenceExerciseEvaluator.GLD_NO_OF_STARTS;
         neededAerotowLaunches = LicenceExerciseEvaluator.GLD_LAUNCHMETHOD_TAKEOFFS;
         neededWinchLaunches = LicenceExerciseEvaluator.GLD_LAUNCHMETHOD_TAKEOFFS;
         neededFlightMinutes = 0;
         neededPicMinutes = 0;
         neededCheckMinutes = 0;
         needExamination = false;
      }
      else
         needExamination = true;
   }
   
   public void update(int landings, int winchLaunches, int aerotowLaunches, 
            Time flightTime, Time picTime, Time checkTime, Date lastRelevantFlight)
   {
      initialize();
      
      neededLandings = Math.max(0, neededLandings - landings);
      
      if (licence.isGld())
      {
         neededWinchLaunches = Math.max(0, neededWinchLaunches - winchLaunches);
         neededAerotowLaunches = Math.max(0, neededAerotowLaunches - aerotowLaunches);
      }
      
      // Minutes are truncated: 11 h 30 min 59 s is 41459 s, i.e. 690 minutes, leaving 720 - 690 =
      // 30 needed.
      neededFlightMinutes = Math.max(0, neededFlightMinutes - flightTime.asSeconds() / 60);
      neededPicMinutes = Math.max(0, neededPicMinutes - picTime.asSeconds() / 60);
      neededCheckMinutes = Math.max(0, neededCheckMinutes - checkTime.asSeconds() / 60);
      
      DateInterval di = new DateInterval(lastRelevantFlight, today);
      
      if (isFinal())
      {
         LicenceTitle lt = licence.getTitle();
         switch(lt)
         {
            case PPLA:
            case PPLN:
            case PPLH:
               // 731 minus the days since the last summed flight, capped by the licence's own
               // expiry, e.g. 100 days back and 400 days to expiry gives min(631, 400) = 400.
               exerciseDays = Math.min(PPLA_EXERCISE_DAYS - di.length(), licence.daysUntilExpiration());
            break;
            
            case PPLC:
            case PPLUL:
               exerciseDays = PPLA_EXERCISE_DAYS - di.length();
            break;
            
            default:
               // We should not reach this:
               assert(false);
         }
      }
      else
         exerciseDays = 0;
   }

   
   
   public boolean isFinal()
   {
      if (licence.isGld())
      {
         if (neededAerotowLaunches > 0)
            return false;
         
         if (neededWinchLaunches > 0)
            return false;
      }
      
      // An examination flag makes the status final whatever the counters below say.
      if (needExamination)
         return true;
      
      if (neededLandings > 0)
         return false;
      
      if (neededFlightMinutes > 0)
         return false;
      
      if (neededPicMinutes > 0)
         return false;
      
      return neededCheckMinutes == 0;
   }
   
}
