package de.CalmeTro.fly.test;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.util.Time;

/**
 * Groups the accumulated totals of a flight log (time airborne, block time and
 * number of landings) and provides some comparison functions on them, such as
 * isEarlierThan.
 * </p><p>
 * This is a minimal data carrier to ease understanding and bookkeeping.
 */
final class FlightLogStatistics {
   /**
    * Fields are package-private and mutable, so tests can adjust a total directly; equals and
    * isEarlierThan read them on every call.
    */
   Time totalTimeAirborne;
   Time totalBlockTime;
   int landings;

   FlightLogStatistics(Time totalTimeAirborne, Time totalBlockTime, int landings) {
      this.totalTimeAirborne = totalTimeAirborne;
      this.totalBlockTime = totalBlockTime;
      this.landings = landings;
   }


   FlightLogStatistics (FlightLog log) {
      this(log.getTotalTimeAirborneUpToThisLog(), log.getTotalBlockTimeUpToThisLog(), log.getTotalNoOfLandingsUpToThisLog());
   }


   /**
    * Compares times by their value in seconds, so two distinct Time objects with the same duration
    * count as equal. hashCode is not overridden alongside.
    */
   @Override
   public boolean equals(Object o) {
      if (!(o instanceof FlightLogStatistics)) return false;
      FlightLogStatistics other = (FlightLogStatistics) o;
      if (totalBlockTime.asSeconds() != other.totalBlockTime.asSeconds()) return false;
      if (totalTimeAirborne.asSeconds() != other.totalTimeAirborne.asSeconds()) return false;
      if (landings != other.landings) return false;
      return true;
   }
   

   /**
    * Returns true if and only if all criteria of _this_ FlightLogStatistics are strictly
    * smaller than the corresponding criteria in the other FlightLogStatistics.
    * @param other Logstatistics to compare with.
    */
   boolean isEarlierThan(FlightLogStatistics other) {
      // Any single criterion that is equal or larger makes the result false, so two statistics can
      // be neither earlier nor equal to each other.
      if (totalTimeAirborne.asSeconds() >= other.totalTimeAirborne.asSeconds()) return false;
      if (totalBlockTime.asSeconds() >= other.totalBlockTime.asSeconds()) return false;
      if (landings >= other.landings) return false;
      return true;
   }
}
