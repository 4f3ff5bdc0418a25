package de.CalmeTro.fly;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The entry representing a single flight. Deliberately keeping references (not redundancies) to {@link Aircraft},
 * {@link Airfield}s and {@link Person}, this class provides methods that are prone to {@link NullPointerException}s
 * if the corresponding objects and their attributes are not initialized -- be warned when using them.
 */
@SuppressWarnings("squid:MethodCyclomaticComplexity")
public class FlightLogEntry implements Cloneable, IFlight {

  private static final String UNKNOWN_VALUE = "unknownValue";

  public static final int PURPOSE_LENGTH = 63;
  public static final int REMARKS_LENGTH = 255;

  private int count;

  private Date dateOfFlight;

  private Aircraft ac;
  private Person pilot;
  private Duty pilotDuty;

  private List<Person> attendants = new ArrayList<>();
  private List<Duty> attendantDuties = new ArrayList<>();

  private Airfield departureAirfield;
  private Airfield destinationAirfield;

  private Time offBlockTime;
  private Time takeOffTime;
  private Time landingTime;
  private Time onBlockTime;

  private int noOfLandings;

  private FlightRules flightRules;

  private Time specialTimes;

  private String purpose;

  private String remarks = "";

  private LaunchMethod launchMethod = LaunchMethod.SELF;

  private Set<RatingType> ratings = new HashSet<>(3);

  private List<TimeDistributionEntry> timeDistributionEntries = new ArrayList<>();

  private FlightLog log;

  @ForJpaUseOnly
  private long id;

  @ForJpaUseOnly
  public FlightLogEntry() {
  }

  public long getId() {
    return id;
  }

  @ForJpaUseOnly
  public void setId(long id) {
    this.id = id;
  }

  /**
   * Creates a new flight for the specified log without setting any additional attributes. Be aware that
   * this flight may not be a valid flight.
   *
   * @param log The flight log this flight is added to.
   * @param no The no of this flight.
   */
  public FlightLogEntry(FlightLog log, int no) {
    if (log == null) {
      throw new IllegalArgumentException();
    }
    this.log = log;
    count = no;
  }

  /**
   * Creates a new flight for the specified log without setting any additional attributes. Be aware that
   * this flight may not be a valid flight.
   *
   * @param log The flight log this flight is added to.
   */
  public FlightLogEntry(FlightLog log) {
    this(log, log.getNextEntryCount());
  }

  @Override
  public FlightLog getLog() {
    return log;
  }

  public void setLog(FlightLog log) {
    this.log = log;
  }

  void setCount(int newCount) {
    this.count = newCount;
  }

  @Override
  public String getAttendantNames() {
    if (attendants.isEmpty()) {
      return "";
    }
    StringBuilder b = new StringBuilder();
    Iterator<Person> ip = attendants.iterator();
    while (ip.hasNext()) {
      Person p = ip.next();
      b.append(p.getName());
      if (ip.hasNext()) {
        b.append(',');
        b.append(' ');
      }
    }
    return b.toString();
  }

  @Override
  public void setAttendant(final Person attendant, final Duty duty) {
    // Appends to both lists together to keep them index-parallel. Duplicates are allowed, and
    // removeAttendant then removes only the first one.
    attendants.add(attendant);
    attendantDuties.add(duty);
  }

  @Override
  public void removeAttendant(Person attendant) {
    // The two lists are kept index-parallel: the duty at index i belongs to attendant i. If the
    // attendant is absent, indexOf gives -1 and remove throws IndexOutOfBoundsException.
    int idx = attendants.indexOf(attendant);
    attendants.remove(idx);
    attendantDuties.remove(idx);
  }

  @Override
  public void removeAllAttendants() {
    attendants.clear();
    attendantDuties.clear();
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public Date getDateOfFlight() {
    return dateOfFlight;
  }

  @Override
  public void setDateOfFlight(Date dateOfFlight) {
    // The date is stored normalised to midnight, so that comparisons on dates ignore the time of
    // day.
    this.dateOfFlight = Dates.DEFAULT.midnightOf(dateOfFlight);
  }

  @Override
  public Time getLandingTime() {
    return landingTime;
  }

  @Override
  public String getLandingTimeString() {
    return time2String(landingTime);
  }

  /**
   * {@link Time} at which engines/rotors were switched off at airfield of destination.
   *
   * @return Blocktime, if present. Else, landing time.
   */
  public Time getOnBlockOrLandingTime() {
    Time t = getOnBlockTime();
    if (t == null) {
      return getLandingTime();
    } else {
      return t;
    }
  }

  /**
   * {@link Time} at which engines/rotors were switched off at airfield of destination.
   *
   * @return Blocktime, if present. Else, landing time.
   */
  public String getOnBlockOrLandingTimeString() {
    return time2String(getOnBlockOrLandingTime());
  }

  /**
   * {@link Time} at which the aircraft left its block at airfield of origin.
   *
   * @return Blocktime, if present. Else, take off time.
   */
  public Time getOffBlockOrTakeOffTime() {
    Time t = getOffBlockTime();
    if (t == null) {
      return getTakeOffTime();
    } else {
      return t;
    }
  }

  /**
   * {@link Time} at which the aircraft left its block at airfield of origin.
   *
   * @return Blocktime, if present. Else, take off time.
   */
  public String getOffBlockOrTakeOffTimeString() {
    return time2String(getOffBlockOrTakeOffTime());
  }

  @Override
  public void setLandingTime(Time landingTime) {
    this.landingTime = landingTime;
  }

  @Override
  public int getNoOfLandings() {
    return noOfLandings;
  }

  @Override
  public void setNoOfLandings(int noOfLandings) {
    this.noOfLandings = noOfLandings;
  }

  @Override
  public Time getOffBlockTime() {
    return offBlockTime;
  }

  @Override
  public String getOffBlockTimeString() {
    return time2String(offBlockTime);
  }

  private String time2String(Time t) {
    if (t == null) {
      return Nls.getString(UNKNOWN_VALUE);
    }
    // The day is shown only when the time exceeds 24 hours, for example on long or shifted night
    // flights.
    return t.format(t.getDays() > 0 ? "d:HH:mm" : "HH:mm");
  }

  @Override
  public void setOffBlockTime(Time offBlockTime) {
    this.offBlockTime = offBlockTime;
  }

  @Override
  public void setBlockTimesByDistributingTotalFlightTime(Time b) {
    // Requires take-off and landing times to be set. The direction of the difference is whatever
    // Time.difference yields; the asserts below only hold when b is at least the airborne time.
    Time extra = getTotalTimeAirborne().difference(b);
    // Half of the difference between block time b and airborne time, in whole minutes, so the
    // surplus is split evenly before take-off and after landing. Example: airborne 1:00 and b 1:20
    // give extra 0:20 and minutes 10, so off-block is take-off minus 10 and on-block is off-block
    // plus 1:20. Integer division drops an odd minute, and that minute ends up after landing.
    int minutes =  (24 * 60 * extra.getDays() + 60 * extra.getHours() + extra.getMinutes()) / 2;

    // Off-block is derived from take-off and on-block from off-block plus b, so the total block
    // time always equals b exactly.
    Time offBlock = getTakeOffTime().addSeconds(minutes * -60);
    Time onBlock = offBlock.add(b);
    assert !(offBlock.after(takeOffTime));
    assert !(landingTime.after(onBlock));
    setOffBlockTime(offBlock);
    setOnBlockTime(onBlock);
  }

  @Override
  public Time getOnBlockTime() {
    return onBlockTime;
  }

  @Override
  public String getOnBlockTimeString() {
    return time2String(onBlockTime);
  }

  @Override
  public void setOnBlockTime(Time onBlockTime) {
    this.onBlockTime = onBlockTime;
  }

  @Override
  public Time getTotalFlightTime() {
    if (onBlockTime != null && offBlockTime != null) {
      return onBlockTime.difference(offBlockTime);
    } else {
      return null;
    }
  }

  @Override
  public Time getTotalFlightTimeOrTotalTimeAirborne() {
    Time t = getTotalFlightTime();
    return t != null ? t : getTotalTimeAirborne();
  }

  @Override
  public String getTotalFlightTimeString() {
    return time2String(getTotalFlightTime());
  }

  @Override
  public Person getPilot() {
    return pilot;
  }

  @Override
  public String getPilotName() {
    return pilot != null ? pilot.getName() : Nls.getString(UNKNOWN_VALUE);
  }

  @Override
  public String getPilotDutyName() {
    return pilotDuty != null ? pilotDuty.getName() : Nls.getString(UNKNOWN_VALUE);
  }

  @Override
  public void setPilot(Person pilot) {
    this.pilot = pilot;
  }

  @Override
  public String getPurpose() {
    return purpose;
  }

  @Override
  public void setPurpose(String purpose) {
    this.purpose = purpose;
  }

  @Override
  public String getRemarks() {
    return remarks;
  }

  @Override
  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  @Override
  public Time getTakeOffTime() {
    return takeOffTime;
  }

  @Override
  public String getTakeOffTimeString() {
    return time2String(takeOffTime);
  }

  @Override
  public Time getTotalTimeAirborne() {
    return landingTime.difference(takeOffTime);
  }
  
  @Override
  public String getTotalTimeAirborneString() {
    return time2String(getTotalTimeAirborne());
  }

  @Override
  public void setTakeOffTime(Time takeOffTime) {
    this.takeOffTime = takeOffTime;
  }

  @Override
  public FlightRules getFlightRules() {
    return flightRules;
  }

  @Override
  public String getFlightRulesName() {
    return flightRules != null ? flightRules.getName() : Nls.getString(UNKNOWN_VALUE);
  }

  @Override
  public void setFlightRules(FlightRules flightRules) {
    this.flightRules = flightRules;
  }

  @Override
  public Aircraft getAc() {
    return ac;
  }

  @Override
  public String getRegistration() {
    Aircraft aircraft = getAc();
    return aircraft != null ? aircraft.getRegistration() : Nls.getString(UNKNOWN_VALUE);
  }

  @Override
  public String getType() {
    Aircraft aircraft = getAc();
    return aircraft != null ? aircraft.getAcType() : Nls.getString(UNKNOWN_VALUE);
  }

  @Override
  public String getAcClass() {
    Aircraft aircraft = getAc();
    return aircraft != null ? aircraft.getAcClass().getShortName() : Nls.getString(UNKNOWN_VALUE);
  }

  @Override
  public void setAc(Aircraft ac) {
    this.ac = ac;
  }

  @Override
  public Airfield getDepartureAirfield() {
    return departureAirfield;
  }

  @Override
  public String getDepartureIcaoOrName() {
    return getIcaoOrName(getDepartureAirfield());
  }

  private String getIcaoOrName(Airfield f) {
    return f != null ? f.getIcaoOrName() : Nls.getString(UNKNOWN_VALUE);
  }

  @Override
  public void setDepartureAirfield(final Airfield from) {
    this.departureAirfield = from;
  }

  @Override
  public Airfield getDestinationAirfield() {
    return destinationAirfield;
  }

  @Override
  public String getDestinationIcaoOrName() {
    return getIcaoOrName(getDestinationAirfield());
  }

  @Override
  public void setDestinationAirfield(final Airfield to) {
    this.destinationAirfield = to;
  }

  @Override
  public String getAttendantDutyNames() {
    if (attendantDuties.isEmpty()) {
      return "";
    }
    // Prints one duty per attendant. If there are fewer duties than attendants, the missing ones
    // are filled with the unknown marker, so the output lines up with getAttendantNames. Extra
    // duties beyond the number of attendants are not printed.
    StringBuilder b = new StringBuilder();
    Iterator<Duty> dutyIt = attendantDuties.iterator();
    int i = 0;
    int n = attendants.size();
    while (dutyIt.hasNext() && i++ < n) {
      Duty d = dutyIt.next();
      b.append(d.getName());
      if (dutyIt.hasNext()) {
        b.append(',');
        b.append(' ');
      }
    }
    while (i++ < n) {
      b.append(',');
      b.append(' ');
      b.append(Nls.getString(UNKNOWN_VALUE));
    }
    return b.toString();
  }

  @Override
  public Duty getPilotDuty() {
    return pilotDuty;
  }

  @Override
  public void setPilotDuty(Duty pilotDuty) {
    this.pilotDuty = pilotDuty;
  }

  @Override
  public List<Person> getAttendants() {
    return attendants;
  }

  @Override
  public List<Duty> getAttendantDuties() {
    return attendantDuties;
  }

  public boolean hasAttendant(Person p) {
    return attendants.contains(p);
  }

  @ForJpaUseOnly
  public void setAttendants(List<Person> attendants) {
    this.attendants = attendants;
  }

  @ForJpaUseOnly
  public void setAttendantDuties(List<Duty> attendantDuties) {
    this.attendantDuties = attendantDuties;
  }

  @Override
  public Time getSpecialTimes() {
    return specialTimes;
  }

  @Override
  public String getSpecialTimesString() {
    return specialTimes == null ? "" : time2String(specialTimes);
  }

  @Override
  public void setSpecialTimes(Time specialTimes) {
    this.specialTimes = specialTimes;
  }

  @Override
  public LaunchMethod getLaunchMethod() {
    return launchMethod;
  }

  @Override
  public void setLaunchMethod(LaunchMethod launchMethod) {
    this.launchMethod = launchMethod;
  }

  @Override
  public void addRating(final RatingType ratingType) {
    // Aircraft-type ratings and IFR are rejected here; these are handled elsewhere, through the
    // aircraft class and the flight rules.
    if (ratingType == null || ratingType.isAc() || ratingType == RatingType.IFR) {
      throw new IllegalArgumentException();
    } else {
      ratings.add(ratingType);
    }
  }

  @Override
  public Set<RatingType> getRatings() {
    return ratings;
  }

  @Override
  public boolean hasRating(RatingType rType) {
    return ratings.contains(rType);
  }

  public boolean isFiFlight() {
    if (getPilotDuty() == Duty.FI) {
      return true;
    }
    return false;
  }

  @Override
  public void setRatings(final Set<RatingType> rs) {
    this.ratings = rs;
  }

  public void removeAllRatings() {
    this.ratings.clear();
  }

  @Override
  public boolean checkTimesOrdering() {
    return checkTimesOrdering(offBlockTime, takeOffTime, landingTime, onBlockTime);
  }

  /**
   * Off-block and on-block may be null and then are not checked. Take-off and landing must be set.
   * Landing must be strictly after take-off, while equal block and flight times are accepted.
   */
  public static boolean checkTimesOrdering(Time off, Time to, Time l, Time on) {
    if (off != null && off.after(to)) {
      return false;
    }
    if (!l.after(to)) {
      return false;
    }
    if (on != null && l.after(on)) {
      return false;
    }
    return true;
  }

  @Override
  public int timesCanBeCorrectedByNightFlight() {
    return timesCanBeCorrectedByNightFlight(offBlockTime, takeOffTime, landingTime, onBlockTime);
  }

  /**
   * Returns the smallest shift that makes the times ordered. 3 means only on-block moves by a day,
   * 2 means landing and on-block move, 1 means take-off, landing and on-block move, and 0 means no
   * shift helps. The numbering matches the cases of correctByNightFlight.
   */
  public static int timesCanBeCorrectedByNightFlight(Time offBlockTime, Time takeOffTime, Time landingTime, Time onBlockTime) {
    // With no block times, the answer is 2 without checking anything. Shifting landing past
    // midnight is assumed to be the fix, even if the times are already ordered.
    if (offBlockTime == null && onBlockTime == null) {
      return 2;
    }

    final Time h24 = new Time(1, 0, 0, 0);
    // A missing on-block time stays null, because checkTimesOrdering treats a null on-block time
    // as no constraint.
    Time on24 = (onBlockTime == null) ? onBlockTime : onBlockTime.add(h24);

    // only the on-block time shifted by a day
    if (FlightLogEntry.checkTimesOrdering(offBlockTime, takeOffTime, landingTime, on24)) {
      return 3;
    }

    // landing and on-block times shifted by a day
    Time l24 = landingTime.add(h24);
    if (FlightLogEntry.checkTimesOrdering(offBlockTime, takeOffTime, l24, on24)) {
      return 2;
    }

    // take off, landing and on-block times shifted by a day
    Time to24 = takeOffTime.add(h24);
    if (FlightLogEntry.checkTimesOrdering(offBlockTime, to24, l24, on24)) {
      return 1;
    }

    return 0;
  }

  /**
   * null prevFlight means no such constraint.
   */
  @Override
  public boolean checkTimesConsistentWithPrevFlight(FlightLogEntry prev) {
    if (prev == null) {
      return true;
    }

    // Requires both dates to be set. Dates are midnight-normalised by the setter, so this compares
    // days only.
    if (prev.dateOfFlight.after(dateOfFlight)) {
      return false;
    }

    // Combines day and time to compare across midnight. The previous flight must end no later than
    // this one starts, and touching times are accepted.
    Date endPrev = Dates.DEFAULT.at(prev.dateOfFlight, prev.getOnBlockOrLandingTime());
    Date startThis = Dates.DEFAULT.at(dateOfFlight, getOffBlockOrTakeOffTime());
    return !endPrev.after(startThis);
  }

  @Override
  public boolean timesCanBeCorrectedByNightFlight(int correctionType) {
    // Values above 3 are never produced by timesCanBeCorrectedByNightFlight(), so they are
    // rejected here. Negative values simply count as not correctable.
    if (correctionType >= 4) {
      throw new IllegalStateException();
    }
    if (correctionType > 0) {
      return true;
    } else {
      return false;
    }
  }

  public boolean timesInconsistentButCorrectableByNightFlight() {
    if (checkTimesOrdering()) {
      //flight is ok; times already consistent
      return false;
    }
    int correctionType = timesCanBeCorrectedByNightFlight();
    return timesCanBeCorrectedByNightFlight(correctionType);
  }

  /**
   * Corrects the times of this flight so that they are consistent.
   *
   * @param correctionType The type of the correction. See {@link #timesCanBeCorrectedByNightFlight()} for possible values
   *
   * @return True if the checks succeed after the corrections.
   */
  @Override
  public boolean correctByNightFlight(final int correctionType) {
    final Time h24 = new Time(1, 0, 0, 0);
    switch (correctionType) {
    // Cases fall through so that a lower type shifts a superset of the times: 1 shifts take-off
    // and landing, and 2 shifts landing. On-block is shifted below for every accepted type,
    // keeping it after the shifted landing.
    case 1:
      if (takeOffTime != null) {
        takeOffTime = takeOffTime.add(h24);
      }
      //FALLTHROUGH
    case 2:
      landingTime = landingTime.add(h24);
      break;
    case 3:
      //only the on-block time is shifted
      break;
    // Type 0 and any unknown type change nothing and report failure.
    default:
      return false;
    }
    // Off-block is never shifted: every correction keeps the departure on the original day.
    if (onBlockTime != null) {
      onBlockTime = onBlockTime.add(h24);
    }
    return checkTimesOrdering();
  }
  
  @Override
  public FlightLogEntry clone() {
    try {
      FlightLogEntry clone = (FlightLogEntry) super.clone();
      // The lists are rebuilt so that the clone does not share them with this entry. Persons and
      // duties themselves are shared, while distribution entries are copied. The ratings set is
      // copied as well.
      clone.ratings = new HashSet<>(ratings);
      clone.attendants = new ArrayList<>();
      clone.attendantDuties = new ArrayList<>();
      clone.timeDistributionEntries = new ArrayList<>();
      Iterator<Duty> di = attendantDuties.iterator();
      // Assumes there are at least as many duties as attendants; otherwise next() throws.
      for (Person p : attendants) {
        clone.setAttendant(p, di.next());
      }
      for (TimeDistributionEntry e : timeDistributionEntries) {
        clone.timeDistributionEntries.add(new TimeDistributionEntry(e));
      }
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException("cannot clone some child object");
    }
  }

  /**
   * Clones the given entry, sets its id to 0 and gives it the next entry count of its log.
   */
  public static FlightLogEntry clone(FlightLogEntry f) {
    FlightLogEntry answer = f.clone();
    answer.setId(0);
    // The count comes from the source entry's log, and the clone keeps that same log reference.
    answer.setCount(f.getLog().getNextEntryCount());
    return answer;
  }

  public static Person guessStudentFromFlights(Collection<FlightLogEntry> flights) {
    Set<Person> candidates = new HashSet<>();
    for (FlightLogEntry f : flights) {
      Iterator<Person> ps = f.getAttendants().iterator();
      Iterator<Duty> ds = f.getAttendantDuties().iterator();
      while (ps.hasNext()) {
        Person p = ps.next();
        // Assumes the duty list is at least as long as the attendant list.
        Duty d = ds.next();
        if (d.isStudent()) {
          candidates.add(p);
        }
      }
    }
    // Returns a person only if exactly one distinct student appears across all the flights. No
    // students or several students give null.
    if (candidates.size() == 1) {
      return candidates.iterator().next();
    } else {
      return null;
    }
  }

  /**
   * If logbook owner was PIC and there was an attendant allowed for check flights on board, the time coincides
   * with total flight time.
   *
   * @return Determined time or {@link Time#T0} unless the above condition holds.
   */
  public Time getDualTimePic() {
    if (isPilotLogOwner()) {
      if (Duty.PIC == pilotDuty) {
        for (Duty d : attendantDuties) {
          if (d.isAllowedForCheckFlight()) {
            return getTotalFlightTimeOrTotalTimeAirborne();
          }
        }
      }
    }
    return Time.T0;
  }

  public Time getDualTimeTraining() {
    if (isPilotLogOwner()) {
      // Counts as dual training time only when the owner flew as SPIC with an instructor among the
      // attendants.
      if (Duty.SPIC == pilotDuty) {
        for (Duty d : attendantDuties) {
          if (d.isInstructor()) {
            return getTotalFlightTimeOrTotalTimeAirborne();
          }
        }
      }
    }
    return Time.T0;
  }

  /**
   * If logbook owner was PIC and there was <b>no</b> attendant allowed for check flights on board, the time
   * coincides with total flight time.
   *
   * @return Determined time or {@link Time#T0} unless the above conditions hold.
   */
  public Time getTimePic() {
    if (isPilotLogOwner()) {
      if (Duty.PIC == pilotDuty) {
        for (final Duty d : attendantDuties) {
          if (d.isAllowedForCheckFlight()) {
            return Time.T0;
          }
        }
        return getTotalFlightTimeOrTotalTimeAirborne();
      }
    }
    return Time.T0;
  }

  private boolean isPilotLogOwner() {
    // Throws if the pilot is null; the log is assumed to be set.
    return pilot.equals(getLog().getOwner());
  }

  public List<TimeDistributionEntry> getTimeDistributionEntries() {
    return timeDistributionEntries;
  }

  public boolean hasTimeDistribution() {
    return !(timeDistributionEntries.isEmpty());
  }

  @ForJpaUseOnly
  public void setTimeDistributionEntries(List<TimeDistributionEntry> timeDistributionEntries) {
    this.timeDistributionEntries = timeDistributionEntries;
  }

  public void setOrReplaceTimeDistribution(final FlightRules rules, final Time t, int l, RatingType rating) {
    TimeDistributionEntry existing = getTimeDistribution(rules, rating);
    if (existing != null) {
      existing.setTime(t);
      existing.setNoOfLandings(l);
    } else {
      TimeDistributionEntry entry = new TimeDistributionEntry(rules, t, l);
      entry.setRating(rating);
      this.timeDistributionEntries.add(entry);
    }
  }

  public TimeDistributionEntry getTimeDistribution(final FlightRules rules, RatingType rating) {
    for (TimeDistributionEntry entry : timeDistributionEntries) {
      if (entry.getRules() == rules && entry.getRating() == rating) {
        return entry;
      }
    }
    return null;
  }

  public Set<TimeDistributionEntry> getTimeDistribution(final FlightRules rules) {
    return timeDistributionEntries.stream()
      .filter(e -> e.getRules() == rules)
      .collect(Collectors.toSet());
  }

  /**
   * Retrieves the total time of this flight for the given flight rules.
   * For the primary flight rules, this is the total flight time minus the times of all other flight rules;
   * for any other flight rules, it is their distributed time.
   * @param rules The rules for which a time is to be determined.
   * @return A non-null time, at least {@link Time#T0}.
   */
  public Time getFlightRuleTime(final FlightRules rules) {
    if (rules == null) {
      throw new IllegalArgumentException();
    }
    if (flightRules == rules) {
      Time otherTimes = getOtherFlightRuleTime();
      // The primary rule gets the remainder: total minus the capped sum of the other rules, so it
      // never goes negative. Example: total 2:00 with IFR 0:30 distributed and a primary VFR rule
      // gives VFR 1:30.
      return getTotalFlightTimeOrTotalTimeAirborne().addSeconds(-otherTimes.asSeconds());
    } else {
      return getOtherFlightRuleTime(rules);
    }
  }

  public Time getFlightRuleTime(RatingType rulesRating) {
    switch (rulesRating) {
    case IFR:
      return getFlightRuleTime(FlightRules.IFR);
    case IFRSIM:
      return getFlightRuleTime(FlightRules.SIMIFR);
    case VFR:
      return getFlightRuleTime(FlightRules.VFR);
    case IFRANY:
      // Real and simulated IFR are added and then capped at the flight time, since the two can
      // each be capped separately and still exceed the total together.
      Time t = getFlightRuleTime(FlightRules.IFR).add(getFlightRuleTime(FlightRules.SIMIFR));
      Time total = getTotalFlightTimeOrTotalTimeAirborne();
      return t.after(total) ? total : t;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Returns the time of this flight for all flight rules that are <b>not</b> the primary flight rule.
   * In case <em>some</em> flight rule's time is unknown, the corresponding time is disregarded, effectively
   * assuming <tt>flightTime = flightRuleTime1 + flightRuleTime2 + flightRuleTime3 + ...</tt> where missing values for
   * a certain flight rule are assumed as zero.
   * @return A non-null time, at least {@link Time#T0}, at most the total flight time.
   */
  public Time getOtherFlightRuleTime() {
    if (!hasTimeDistribution()) {
      return Time.T0;
    }
    // Each other rule is counted once even if it has several entries, one per rating. Each rule's
    // time is then obtained through getOtherFlightRuleTime(r).
    final Set<FlightRules> rules = timeDistributionEntries.stream()
        .filter(e -> e.getTime() != null)
        .filter(e -> e.getRules() != flightRules)
        .map(TimeDistributionEntry::getRules)
        .collect(Collectors.toSet());
    Time sum = Time.T0;
    for (FlightRules r : rules) {
      sum = sum.add(getOtherFlightRuleTime(r));
    }
    final Time total = getTotalFlightTimeOrTotalTimeAirborne();
    return sum.after(total) ? total : sum;
  }

  /**
   * Determines the time of this flight for the given flight rule except for the primary flight rule.
   * If there is a time entry for that flight rule without a rating, this time is taken. Otherwise, all times for
   * that flight rule are summed up.
   * @return A non-null time, at least {@link Time#T0}, at most the total flight time.
   * @throws IllegalArgumentException if the given flight rule equals this {@link #getFlightRules() primary flight rule}.
   */
  public Time getOtherFlightRuleTime(final FlightRules otherRule) {
    if (otherRule == flightRules) {
      throw new IllegalArgumentException();
    }
    if (!hasTimeDistribution()) {
      return Time.T0;
    }

    // An entry without a rating is taken as the total for the rule, in preference to summing the
    // entries for individual ratings, which avoids counting the same time twice.
    TimeDistributionEntry entry = getTimeDistribution(otherRule, null);
    final Time answer;
    if (entry != null && entry.getTime() != null) {
      answer = entry.getTime();
    } else {
      answer = getTimeDistribution(otherRule).stream()
          .filter(e -> e.getTime() != null)
          .map(TimeDistributionEntry::getTime)
          .reduce(Time.T0, (subtotal, t) -> subtotal.add(t));
    }
    final Time total = getTotalFlightTimeOrTotalTimeAirborne();
    return answer.after(total) ? total : answer;
  }

  /**
   * Determines the time of this flight for the given rating.
   * Distributed times for the rating are summed up and limited to the total flight time.
   * @param rt The rating for which to acquire this flight's times.
   * @return A non-null time, at least {@link Time#T0}.
   */
  public Time getRatingTime(final RatingType rt) {
    if (rt.isFlightRule()) {
      // for flight rules, use getFlightRuleTime(RatingType rt)
      throw new IllegalArgumentException();
    }
    Time total = getTotalFlightTimeOrTotalTimeAirborne();
    if (rt == RatingType.AC) {
      // Requires the aircraft and its class to be set.
      return getAc().getAcClass().isAc() ? total : Time.T0;
    } else if (rt == RatingType.SEA) {
      return getRatingTimeSea();
    } else if (rt == RatingType.FI) {
      return getRatingTimeFi();
    } else if (!hasTimeDistribution()) {
      // Without any distribution, a flight marked with the rating counts in full.
      return getRatings().contains(rt) ? getTotalFlightTimeOrTotalTimeAirborne() : Time.T0;
    } else {
      final Time answer = getTimeDistribution(rt).stream()
          .filter(e -> e.getTime() != null)
          .map(TimeDistributionEntry::getTime)
          .reduce(Time.T0, (subtotal, t) -> subtotal.add(t));
      return answer.after(total) ? total : answer;
    }
  }

  private Time getRatingTimeSea() {
    Time total = getTotalFlightTimeOrTotalTimeAirborne();
    Set<TimeDistributionEntry> seaEntries = getTimeDistribution(RatingType.SEA);
    if (seaEntries.isEmpty()) {
      // With no SEA entries, an aircraft of the sea class or a SEA rating on the flight counts the
      // full time.
      return (getAc().getAcClass().isSea() || getRatings().contains(RatingType.SEA)) ? total : Time.T0;
    } else {
      Time time = seaEntries.stream()
          .filter(e -> e.getTime() != null)
          .map(TimeDistributionEntry::getTime)
          .reduce(Time.T0, (subtotal, t) -> subtotal.add(t));
      return time.after(total) ? total : time;
    }
  }

  private Time getRatingTimeFi() {
    Duty duty = getPilotDuty();
    // Throws if the pilot duty is not set.
    return duty.isInstructor() ? getTotalFlightTimeOrTotalTimeAirborne() : Time.T0;
  }

  public Set<TimeDistributionEntry> getTimeDistribution(RatingType rating) {
    return timeDistributionEntries.stream()
      .filter(e -> e.getRating() == rating)
      .collect(Collectors.toSet());
  }

  public void removeTimeDistribution(final FlightRules rules, RatingType rating) {
    TimeDistributionEntry existing = getTimeDistribution(rules, rating);
    // If no entry matches, remove(null) leaves the list unchanged.
    timeDistributionEntries.remove(existing);
  }

  public void clearTimeDistribution() {
    timeDistributionEntries.clear();
  }

  /**
   * Checks that the time distribution entries within this flight are consistent with the total flight time and the
   * number of landings.
   * @return <tt>true</tt> iff this flight has no time distribution at all, or there are no duplicate entries and
   * each entry's time and number of landings are less than or equal to the total flight time and number of landings.
   */
  public boolean checkTimeDistribution() {
    if (timeDistributionEntries.isEmpty()) {
      return true;
    }
    // noOfLandings per entry <= getNoOfLandings
    // time per entry <= total time
    List<Pair<FlightRules, RatingType>> pairs = timeDistributionEntries.stream()
        .map(entry -> new Pair<>(entry.getRules(), entry.getRating()))
        .collect(Collectors.toList());
    // A pair of rules and rating may appear only once; the Pair equality decides what counts as a
    // duplicate.
    Set<Pair<FlightRules, RatingType>> pairSet = new HashSet<>(pairs);
    if (pairSet.size() != pairs.size()) {
      // duplicate entries
      return false;
    }

    Time tLimit = getTotalFlightTimeOrTotalTimeAirborne();
    int lLimit = this.getNoOfLandings();
    for (TimeDistributionEntry e : getTimeDistributionEntries()) {
      if (e.getNoOfLandings() > lLimit) {
        return false;
      }
      Time t = e.getTime();
      if (t != null && (t.after(tLimit))) {
        return false;
      }
    }
    return true;
  }

  public Check checkFlightRuleTimeDistribution() {
    if (timeDistributionEntries.isEmpty()) {
      return Check.revealOk();
    }

    // Entries without a rating hold the per-rule times, and their sum must not exceed the flight
    // time. An entry with no time is only a warning.
    Set<TimeDistributionEntry> primaryEntries = getTimeDistribution((RatingType) null);
    Time accumulated = primaryEntries.stream()
        .filter(e -> e.getTime() != null)
        .map(TimeDistributionEntry::getTime)
        .reduce(Time.T0, (subtotal, t) -> subtotal.add(t));
    if (this.getTotalFlightTimeOrTotalTimeAirborne().before(accumulated)) {
      return Check.revealError(this);
    }
    Optional<TimeDistributionEntry> noTime = primaryEntries.stream()
        .filter(e -> e.getTime() == null).findAny();
    if (!noTime.isEmpty()) {
      return Check.revealWarning(noTime.get());
    }
    return Check.revealOk();
  }

  public Check checkTimeDistributionLandings() {
    if (timeDistributionEntries.isEmpty()) {
      return Check.revealOk();
    }

    // Entries with a rating and entries without one are each checked against the landing count as
    // an error. The grand total exceeding the count is only a warning, because the two groups may
    // describe the same landings.
    int ldgs = timeDistributionEntries.stream()
        .filter(e -> e.getRating() != null)
        .mapToInt(TimeDistributionEntry::getNoOfLandings)
        .sum();
    if (ldgs > this.getNoOfLandings()) {
      return Check.revealError();
    }
    ldgs = timeDistributionEntries.stream()
        .filter(e -> e.getRating() == null)
        .mapToInt(TimeDistributionEntry::getNoOfLandings)
        .sum();
    if (ldgs > this.getNoOfLandings()) {
      return Check.revealError();
    }
    ldgs = timeDistributionEntries.stream()
        .mapToInt(TimeDistributionEntry::getNoOfLandings)
        .sum();
    if (ldgs > this.getNoOfLandings()) {
      return Check.revealWarning();
    }

    return Check.revealOk();
  }

  public Check checkAllTimeDistributionEntriesLocallyConsistent() {
    Optional<TimeDistributionEntry> entry = timeDistributionEntries.stream()
        .filter(e -> !e.isLocallyConsistent())
        .findAny();
    if (!entry.isEmpty()) {
      return Check.revealError(entry.get());
    } else {
      return Check.revealOk();
    }
  }

  public boolean checkTimeDistributionEntriesConsistent() {
    return !(checkAllTimeDistributionEntriesLocallyConsistent().isError())
        && !(checkFlightRuleTimeDistribution().isError())
        && !(checkTimeDistributionLandings().isError())
        && checkTimeDistribution();
  }

  public int getNoOfLandings(final RatingType rt) {
    if (!rt.isFlightRule()) {
      throw new IllegalArgumentException("RatingType must be a flight rule");
    }
    FlightRules rules = rt.toFlightRule();

    Set<TimeDistributionEntry> timeDistro = getTimeDistribution(rules);
    if (timeDistro.isEmpty()) {
      // Without distribution entries for the rule, the primary rule gets all the landings and the
      // other rules get none.
      return getFlightRules() == rules ? getNoOfLandings() : 0;
    }

    return timeDistro.stream()
      .map(TimeDistributionEntry::getNoOfLandings)
      .reduce(0, Integer::sum);
  }

}
