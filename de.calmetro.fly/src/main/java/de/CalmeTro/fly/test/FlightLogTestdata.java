package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 * Central class to be used to create test data for flight logs and their entries.
 * Other classes to provide Testdata for persons, aircraft and airfields are
 * used here to create logs and their entries.
 * <p>
 * The test data consists of:
 * <ol>
 * <li>One flight log owned by the first pilot of {@link PersonTestdata}.</li>
 * <li>Two flight logs owned by the second pilot, the second one carried over
 * from the first one.</li>
 * </ol>
 * </p>
 */
public class FlightLogTestdata {
   
   /** Singleton that can be used everywhere without re-doing some initialization. */
   private static FlightLogTestdata instance = new FlightLogTestdata();
   
   /** Underlying test data for persons involved in flying etc. */
   private final PersonTestdata personTestdata;
   /** Underlying test data for aircraft to be used by flight log entries. */
   private final AircraftTestdata acTestdata;
   /** Airfield test data used to select the flights' departures and destinations. */
   private final AirfieldTestdata afTestdata;
   /** Set of logs created for test data. */
   private final Set<FlightLog> logs = new HashSet<FlightLog>();
   /** The first pilot taken from the pilots of the person test data. */
   private Person aPilot;

   private Person ownerOf2logs;

   /**
    * A strong SecureRandom may block while gathering entropy, which can slow construction of the
    * singleton.
    */
   private Random ran;
   

   public static FlightLogTestdata getDefault() {
      return instance;
   }
   
   
   /**
    * Since we're using singleton pattern for test data here, it must be re-initialized
    * to get a fresh set of test data.
    */
   public static void reInitialize() {
      // Replaces the shared instance; references obtained earlier from getDefault keep the old
      // logs.
      instance = new FlightLogTestdata();
   }
   
   
   private FlightLogTestdata() {
      personTestdata = PersonTestdata.getDefault();
      acTestdata = AircraftTestdata.getDefault();
      afTestdata = AirfieldTestdata.getDefault();
      try {
         ran = SecureRandom.getInstanceStrong();
      } catch (NoSuchAlgorithmException e) {
         // Without a strong random source no test data can be generated, so construction fails
         // outright.
         throw new IllegalStateException();
      }
      initialize();
   }


   /**
    * Initializes _this_ test data object into a generated state with 2 persons,
    * taken from the Set of pilots of an instance provided by {@link PersonTestdata}.
    */
   private void initialize() {

      final  Set<Person> pilots = personTestdata.getPilots();
      Iterator<Person> pilotIterator = pilots.iterator();

      // first person / pilot
      Person pilot = aPilot = pilotIterator.next();
      // Both pilots are taken from one iterator, so person test data must provide at least two
      // pilots or next() throws.
      FlightLog log = new FlightLog(pilot, pilot.getFirstName() + "'s flight log");
      addEntries(log);
      logs.add(log);
      
      // second person / pilot
      pilot = pilotIterator.next();
      log = new FlightLog (pilot, pilot.getName() + "'s flight log");
      addEntries(log);
      logs.add(log);

      // second log of person/pilot 2, extended by carry over and more entries
      FlightLog secondLog = new FlightLog (pilot, pilot.getName() + "'s 2nd flight log");
      // Carry over must happen before adding entries so that the new log's first entry count
      // continues after the old log's last one, as the assert below checks.
      secondLog.carryOverFromLatestLog(log);
      Calendar cal = new GregorianCalendar();
      // Starts the second log one month after the first log's last flight, so its generated
      // entries never fall within the first log's period.
      cal.setTime(log.getLastEntry().getDateOfFlight());
      cal.add(Calendar.MONTH, 1);
      secondLog.setSince(cal.getTime());

      addEntries(secondLog);
      // Only checked when assertions are enabled.
      assert(log.getLastEntryCount() < secondLog.getFirstEntryCount()); // carry over works
      logs.add(secondLog);

      ownerOf2logs = pilot;
   }

   /**
    * Creates up to 20 log entries and adds those dated before today to the list of entries
    * for the given log.
    */
   private void addEntries(FlightLog log) {
      final Calendar cal = new GregorianCalendar();
      final Date today = new Date();

      // Determine from date for flight logger entries to be generated.
      if (log.getSince() == null) {
         cal.setTime(today);
         cal.add(Calendar.YEAR, -2);
         log.setSince(cal.getTime());
      } else {
         cal.setTime(log.getSince());
      }
      
      // intentionally one continuous chain of flights
      Airfield af = this.afTestdata.getSomeAirfield();
      // Entries advance 1..10 days each, so 20 entries span at most 200 days; the counter caps the
      // loop even if today is never reached.
      int i=0; // loop counter to avoid endless loop
      FlightLogEntry e;

      do {
         i++;
         e = createEntry(log, cal, af);
         // Each departure is the previous destination, keeping the generated flights one
         // continuous chain.
         af = e.getDestinationAirfield();
         // An entry dated today or later ends the loop and is dropped rather than added.
         if (e.getDateOfFlight().before(today)) { // only those prior to 'today'
            boolean success = log.addEntry(e);
            assert(success);
         }
      } while (i < 20 && e.getDateOfFlight().before(today));
   }


   /**
    * Creates a new log entry for the given log with randomly selected aircraft
    * and attributes. The returned entry can be manipulated, since this method
    * uses only a limited amount of setters.
    * <p>
    * On the provided date, this method adds a random number of days, i.e.
    * sets the date and then random block and airborne times on that day.
    * The destination is a randomly selected airfield.
    * </p><p>
    * @param log Log that the created entry should be added to.
    * @param cal Calendar with the date of the previous flight, advanced by
    * 1..10 days for the generated flight.
    * @param from Airfield used for departure.
    * @return A full new generated {@link FlightLogEntry}.
    */
   private FlightLogEntry createEntry(FlightLog log, Calendar cal, Airfield from) {
      FlightLogEntry e;

      // The calendar passed in is advanced in place, so callers see the new date after the call.
      cal.add(Calendar.DAY_OF_YEAR, ran.nextInt(10) +1);
      e = new FlightLogEntry(log);
      e.setFlightRules(FlightRules.VFR);
      e.setDateOfFlight(cal.getTime());
      e.setAc(this.acTestdata.someAircraft());
      e.setPilot(log.getOwner());
      e.setPilotDuty(Duty.PIC);
      
      int count=0;
      // Each of up to three rounds adds an attendant with probability 0.25, stopping at the first
      // miss.
      while (count++ < 3 && ran.nextDouble() > 0.75) {
         Person attendant = null;
         // Repeats until a person not yet attending is drawn; this loops forever if every
         // available person already attends.
         do {
            attendant = this.personTestdata.somePerson();
         } while (e.getAttendants().contains(attendant)); // avoid duplicates in attendants list
         e.setAttendant(attendant, getSomeDutyNotPic());
      }

      // Off-block lies between 00:00 and 11:58, so with at most 2:58 airborne plus 10 minutes of
      // taxi, on-block stays before 15:10 on the same day.
      e.setOffBlockTime(new Time(ran.nextInt(12), ran.nextInt(59), 0));
      e.setTakeOffTime (e.getOffBlockTime().add(5, 0));
      // Airborne time is 1:00 to 2:58, e.g. 1 + 1 hours and 30 minutes gives 2:30.
      e.setLandingTime (e.getTakeOffTime().add(1 + ran.nextInt(2), ran.nextInt(59), 0));
      e.setOnBlockTime (e.getLandingTime().add(5, 0));

      e.setNoOfLandings(1+ran.nextInt(3));
      e.setFlightRules(FlightRules.VFR);
      e.setDepartureAirfield(from);
      e.setDestinationAirfield(this.afTestdata.getSomeAirfield());

      return e;
   }
   

   /**
    * Other classes may overtake the hard work of generating a log entry by a call 
    * of this function with a log and a date prepared by a {@link GregorianCalendar}.
    */
   public FlightLogEntry createEntry(FlightLog log, Calendar cal) {
      Airfield departure = afTestdata.getSomeAirfield();
      return createEntry(log, cal, departure);
   }
   
   
   /**
    * Randomly selects and returns a {@link Duty} instance, excluding
    * {@link Duty#PIC}.
    */
   private Duty getSomeDutyNotPic() {
      Duty duties[] = Duty.values();
      final int dutyCount = duties.length;
      Duty answer = null;
      
      // Redraws until a duty other than PIC is picked; this never ends if PIC is the only Duty
      // value.
      while (answer == null) {
         final int index = ran.nextInt(dutyCount);
         answer = duties[index];
         if (answer == Duty.PIC) answer = null;
      }
      
      return answer;
   }


   /**
    * Returns the live set, so changes by callers alter the shared test data.
    */
   public Set<FlightLog> getLogs() {
      return logs;
   }

   
   /** Returns an empty flight log */
   public FlightLog getEmptyLog() {
      return new FlightLog (aPilot, "an empty log");
   }


   public final Person getOwnerOf2logs() {
      return ownerOf2logs;
   }
   
   
   public FlightLogEntry createEntrySameDayBefore(FlightLogEntry f, FlightLog log) {
      // Start of the given flight, or its take-off when no off-block time is set.
      final Instant  givenBlockOff = Instant.from(Dates.DEFAULT.at(f.getDateOfFlight(), f.getOffBlockOrTakeOffTime()).toInstant());

      // determine times
      final Instant begin = Instant.from(Dates.DEFAULT.at(f.getDateOfFlight(), Time.T0).toInstant());
      // The new flight fills the middle half between midnight and the given start. Example: start
      // 08:00 gives span 4h, middle 04:00, take-off 02:00, landing 06:00.
      Duration span = Duration.between(begin, givenBlockOff).abs().dividedBy(2);
      final Instant middleOfNewFlight = begin.plus(span); // middle
      span = span.dividedBy(2);
      final Instant takeoff = middleOfNewFlight.minus(span); // bisect the first half
      final Instant landing = middleOfNewFlight.plus( span); // bisect the 2nd half

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      // The flight date is taken from off-block, which can fall on the previous day when the given
      // flight starts shortly after midnight.
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      // create new entry
      final FlightLogEntry e = new FlightLogEntry(log);
      e.setFlightRules(FlightRules.VFR);
      e.setDateOfFlight(dof);
      e.setAc(this.acTestdata.someAircraft());
      e.setPilot(f.getPilot()); // same pilot as before
      e.setPilotDuty(Duty.PIC);
      
      for (Person attendant : f.getAttendants()) { // same attendants as before
         e.setAttendant(attendant, getSomeDutyNotPic());
      }

      e.setOffBlockTime(new Time(offBlock));
      e.setTakeOffTime (new Time(takeoff));
      e.setLandingTime (new Time(landing));
      e.setOnBlockTime (new Time(onBlock));

      e.setNoOfLandings(1);
      e.setFlightRules(FlightRules.VFR);
      e.setDepartureAirfield(f.getDestinationAirfield()); // tied to given flight
      e.setDestinationAirfield(f.getDepartureAirfield());

      // correct by night flight if the times are out of order
      if (e.checkTimesOrdering() == false) {
         int correction = e.timesCanBeCorrectedByNightFlight();
         e.correctByNightFlight(correction); // full correction
      }

      return e;
   }


   public FlightLogEntry createEntryBetween(FlightLogEntry f1, FlightLogEntry f2) {
      final Instant  f1BlockOn  = Instant.from(Dates.DEFAULT.at(f1.getDateOfFlight(), f1.getOnBlockOrLandingTime()).toInstant());
      final Instant  f2BlockOff = Instant.from(Dates.DEFAULT.at(f2.getDateOfFlight(), f2.getOffBlockOrTakeOffTime()).toInstant());

      // determine times
      Duration span = Duration.between(f1BlockOn, f2BlockOff).abs().dividedBy(2);
      final Instant middleOfNewFlight = f1BlockOn.plus(span); // middle
      span = span.dividedBy(2);
      final Instant takeoff = middleOfNewFlight.minus(span); // bisect the first half
      final Instant landing = middleOfNewFlight.plus (span); // bisect the 2nd half

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      // create new entry
      final FlightLogEntry e = new FlightLogEntry(f1.getLog());
      e.setFlightRules(FlightRules.VFR);
      e.setDateOfFlight(dof);
      e.setAc(this.acTestdata.someAircraft());
      e.setPilot(f1.getPilot()); // same pilot as before
      e.setPilotDuty(Duty.PIC);
      
      for (Person attendant : f1.getAttendants()) {
         e.setAttendant(attendant, getSomeDutyNotPic());
      }

      e.setOffBlockTime(new Time(offBlock));
      e.setTakeOffTime (new Time(takeoff));
      e.setLandingTime (new Time(landing));
      e.setOnBlockTime (new Time(onBlock));

      e.setNoOfLandings(1);
      e.setFlightRules(FlightRules.VFR);
      e.setDepartureAirfield(f1.getDestinationAirfield()); // tied to flight before
      // Departing where f1 arrived and arriving where f2 departs keeps the chain of airfields
      // continuous.
      e.setDestinationAirfield(f2.getDepartureAirfield());

      // correct by night flight if the times are out of order
      if (e.checkTimesOrdering() == false) {
         int correction = e.timesCanBeCorrectedByNightFlight();
         e.correctByNightFlight(correction); // full correction
      }

      return e;
   }

   public FlightLogEntry createEntryBefore(FlightLogEntry f) {
      final Instant  fBlockOff = Instant.from(Dates.DEFAULT.at(f.getDateOfFlight(), f.getOffBlockOrTakeOffTime()).toInstant());
      // Lands three days before the given flight starts, after one hour airborne, so no overlap
      // with it is possible.
      final Instant landing = fBlockOff.minus(Duration.ofDays(3));
      final Instant takeoff = landing.minus(Duration.ofHours(1));

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      return createEntry(f, landing, takeoff, offBlock, onBlock, dof);
   }


   private FlightLogEntry createEntry(FlightLogEntry f, final Instant landing, final Instant takeoff,
                                      final Instant offBlock, final Instant onBlock, final Date dof) {
      // create new entry
      final FlightLogEntry e = new FlightLogEntry(f.getLog());
      e.setFlightRules(FlightRules.VFR);
      e.setDateOfFlight(dof);
      e.setAc(this.acTestdata.someAircraft());
      e.setPilot(f.getPilot()); // same pilot as before
      e.setPilotDuty(Duty.PIC);
      
      for (Person attendant : f.getAttendants()) { // same attendants as before
         e.setAttendant(attendant, getSomeDutyNotPic());
      }

      e.setOffBlockTime(new Time(offBlock));
      e.setTakeOffTime (new Time(takeoff));
      e.setLandingTime (new Time(landing));
      e.setOnBlockTime (new Time(onBlock));

      e.setNoOfLandings(1);
      e.setFlightRules(FlightRules.VFR);
      // Departure is random, but the destination equals f's departure, so the chain into f stays
      // continuous.
      e.setDepartureAirfield(afTestdata.getSomeAirfield()); 
      e.setDestinationAirfield(f.getDepartureAirfield());

      // correct by night flight if the times are out of order
      if (e.checkTimesOrdering() == false) {
         int correction = e.timesCanBeCorrectedByNightFlight();
         e.correctByNightFlight(correction); // full correction
      }

      return e;
   }


   public FlightLogEntry createEntryBeforeOverlap(FlightLogEntry f) {
      final Instant  fBlockOff = Instant.from(Dates.DEFAULT.at(f.getDateOfFlight(), f.getOffBlockOrTakeOffTime()).toInstant());
      // Landing 3 minutes after f's start makes the new flight overlap the beginning of f by that
      // much.
      final Instant landing = fBlockOff.plus(Duration.ofMinutes(3));
      final Instant takeoff = landing.minus(Duration.ofHours(1));

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      return createEntry(f, landing, takeoff, offBlock, onBlock, dof);
   }


   public FlightLogEntry createEntryAfterOverlap(FlightLogEntry f) {
      final Instant  fBlockOn  = Instant.from(Dates.DEFAULT.at(f.getDateOfFlight(), f.getOnBlockOrLandingTime()).toInstant());
      // Taking off 3 minutes before f ends makes the new flight overlap the end of f.
      final Instant takeoff = fBlockOn.minus(Duration.ofMinutes(3));
      final Instant landing = takeoff.plus(Duration.ofHours(1));

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      return createEntry(f, landing, takeoff, offBlock, onBlock, dof);
   }


   /**
    * Creates a new entry that is supposed to be overlapping its previous
    * flight f1 in a given flight log series.
    * <p>
    * Returns null if the new entry would also overlap the next flight f2.
    * </p> */
   public FlightLogEntry createEntryBetweenOverlapPrevious(FlightLogEntry f1, FlightLogEntry f2) {
      final Instant  f1BlockOn   = Instant.from(Dates.DEFAULT.at(f1.getDateOfFlight(), f1.getOnBlockOrLandingTime()).toInstant());
      final Instant  f2BlockOff  = Instant.from(Dates.DEFAULT.at(f2.getDateOfFlight(), f2.getOffBlockOrTakeOffTime()).toInstant());

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      // Take-off one minute before f1's end yields a one-minute flight with three minutes of block
      // time, starting inside f1.
      final Instant takeoff = f1BlockOn.minus(oneMinute); // overlap from previous flight
      final Instant landing = takeoff.plus(oneMinute);
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      // Returns null if the gap to f2 is too short to hold the block time without touching f2.
      if (onBlock.isAfter(f2BlockOff)) {
         return null;
      }

      return createEntry(f1, landing, takeoff, offBlock, onBlock, dof);
   }
   
   
   /**
    * Creates a new entry that is supposed to be overlapping its successor
    * flight f2 in a given flight log series.
    * <p>
    * Returns null if the new entry would also overlap the previous flight f1.
    * </p> */
   public FlightLogEntry createEntryBetweenOverlapNext(FlightLogEntry f1, FlightLogEntry f2) {
      final Instant  f1BlockOn   = Instant.from(Dates.DEFAULT.at(f1.getDateOfFlight(), f1.getOnBlockOrLandingTime()).toInstant());
      final Instant  f2BlockOff  = Instant.from(Dates.DEFAULT.at(f2.getDateOfFlight(), f2.getOffBlockOrTakeOffTime()).toInstant());

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      // Landing one minute after f2's start makes the new flight reach into f2.
      final Instant landing  = f2BlockOff.plus(oneMinute); // overlap into next flight
      final Instant takeoff = landing.minus(oneMinute);
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      // Returns null if the new off-block would fall before f1's end.
      if (f1BlockOn.isAfter(offBlock)) { // must not overlap the previous flight
         return null;
      }

      return createEntry(f1, landing, takeoff, offBlock, onBlock, dof);
   }


   /**
    * Spans from just before f1's end to just after f2's start, overlapping both, with no null
    * check.
    */
   public FlightLogEntry createEntryBetweenOverlapBoth(FlightLogEntry f1, FlightLogEntry f2) {
      final Instant  f1BlockOn   = Instant.from(Dates.DEFAULT.at(f1.getDateOfFlight(), f1.getOnBlockOrLandingTime()).toInstant());
      final Instant  f2BlockOff  = Instant.from(Dates.DEFAULT.at(f2.getDateOfFlight(), f2.getOffBlockOrTakeOffTime()).toInstant());

      // block times one minute outside the airborne times, create uncorrected first
      final Duration oneMinute = Duration.ofMinutes(1);
      
      final Instant landing  = f2BlockOff.plus(oneMinute); // overlap into next flight
      final Instant takeoff  = f1BlockOn.minus(oneMinute); // overlap from previous flight
      final Instant offBlock = takeoff.minus(oneMinute);
      final Instant onBlock  = landing.plus(oneMinute);
      final Date dof = Dates.DEFAULT.midnightOf(Date.from(offBlock));

      return createEntry(f1, landing, takeoff, offBlock, onBlock, dof);
   }


   public Pair<Time,Time> enhanceWithTimeDistributionIfrVfr(FlightLogEntry f) {
      return enhanceWithTimeDistributionIfrVfr(f, null, null);
   }

   /**
    * Splits the total flight time of the given entry into IFR and VFR times and assigns
    * them to the given entry. All landings of the entry are assigned to IFR, none to VFR.
    * <p>
    * If the total time is one hour or more, VFR gets 1 hour and IFR the rest;
    * otherwise the minutes are split in halves, with VFR getting the larger half.
    * </p>
    * @param f Reference to a log entry.
    * @param ifrRating Rating for the IFR time distribution.
    * @param vfrRating Rating for the VFR time distribution.
    * @return Pair of those total times added to the IFR and VFR time distribution for the given log record.
    */
   public Pair<Time,Time> enhanceWithTimeDistributionIfrVfr(FlightLogEntry f, RatingType ifrRating, RatingType vfrRating) {
      // All landings go to IFR and none to VFR by default.
      return enhanceWithTimeDistributionIfrVfr(f, ifrRating, vfrRating, f.getNoOfLandings(), 0);
   }


   /**
    * @see #enhanceWithTimeDistributionIfrVfr(FlightLogEntry, RatingType, RatingType)
    */
   public Pair<Time,Time> enhanceWithTimeDistributionIfrVfr(FlightLogEntry f, RatingType ifrRating, RatingType vfrRating, int ifrLdgs, int vfrLdgs) {
      Time t = f.getTotalFlightTime();
      Time ifrTime;
      Time vfrTime;

      // For totals of one hour or more, VFR gets exactly one hour; e.g. 2:30 gives IFR 1:30 and
      // VFR 1:00, and 1:00 gives IFR 0:00.
      if (t.getHours() > 0) { // 'hours' is same or more than 1
         ifrTime = t.add(-1, 0, 0); // one hour VFR, the rest IFR
         vfrTime = new Time(1, 0, 0);
      } else {
         int minutes  = t.getMinutes();
         // For under an hour VFR gets the larger half; e.g. 45 minutes gives IFR 22 and VFR 23.
         int halfMinutes = minutes / 2;
         ifrTime = t.add(0, -halfMinutes, 0);
         vfrTime = new Time(0, minutes -halfMinutes, 0);
      }
      // Replaces existing distributions for each rule, so repeated calls do not add time twice.
      f.setOrReplaceTimeDistribution(FlightRules.IFR, ifrTime, ifrLdgs, ifrRating);
      f.setOrReplaceTimeDistribution(FlightRules.VFR, vfrTime, vfrLdgs, vfrRating);
      
      return new Pair<Time,Time>(ifrTime,vfrTime);
   }
}
