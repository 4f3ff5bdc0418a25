/*
 * Adapts a wrapped IFlight so it can be read as a training lesson. Every IFlight method is
 * forwarded unchanged to the wrapped flight. The lesson methods work out the instructor, student,
 * solo time, trained ratings and landings away from home from the flight's pilot, attendants and
 * their duties. The attendant lookups walk the attendant list and the attendant-duty list in step,
 * so the two lists must pair up entry by entry. The static checkConsistent folds a collection of
 * adapters into a FlightLessonSetCheckResult: it sums times and landings, merges remarks through
 * filterNewRemarks and flags sets that lack or mix instructors, students or dates.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.IFlight;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wraps an IFlight and implements ILessonDao.
 *
 */
public class FlightLessonAdapter implements IFlight, ILessonDao {

    /**
     * Wrapped flight that receives every delegated call; the constructor stores it as given, and
     * each method dereferences it.
     */
    protected IFlight flight;


    /**
     * Outcomes of checkConsistent. Ok is the only value that counts as consistent, and a result
     * drops Ok as soon as any other value is recorded.
     */
    public enum FlightLessonSetStatus {
        Ok, MULTIPLE_FI, NO_FI, MULTIPLE_STUDENTS, NO_STUDENT, MULTIPLE_DATES;


        public boolean isConsistent() {
            if (this==Ok) {
                return true;
            }

            return false;
        }
    }



    public FlightLessonAdapter(IFlight f) {
        this.flight = f;
    }

    @Override
    public Date getDateOfLesson() {
        return flight.getDateOfFlight();
    }

    @Override
    public Time getFlightTime() {
        return flight.getTotalFlightTime();
    }

    @Override
    public FlightLog getLog() {
        return flight.getLog();
    }

    @Override
    public Time getFlightTimeOrTimeAirborne() {
        return flight.getTotalFlightTimeOrTotalTimeAirborne();
    }

    /**
     * Chooses by the flight-time value, not its string: when the total flight time is null the
     * airborne-time string is returned, otherwise the flight-time string.
     */
    @Override
    public String getFlightTimeOrTimeAirborneString() {

        Time t = flight.getTotalFlightTime();
        if (t==null) {
            return flight.getTotalTimeAirborneString();
        }

        return getTotalFlightTimeString();
    }

    @Override
    public String getFlightTimeString() {
        return flight.getTotalFlightTimeString();
    }

    /**
     * Scans attendants and their duties pairwise and returns the first attendant whose duty is
     * instructor. Only if none is found does it check the pilot, returning the pilot when the
     * pilot's duty is instructor and null otherwise. The loop is driven by the duties iterator, so
     * the attendant list needs at least as many entries as the duty list.
     */
    @Override
    public Person getInstructor() {

        Iterator<Person> persons = flight.getAttendants().iterator();
        Iterator<Duty>  duties   = flight.getAttendantDuties().iterator();

        Person p;
        Duty d;
        while (duties.hasNext()) {
            p = persons.next();
            d = duties.next();
            if (d.isInstructor()) {
                return p;
            }
        }

        if (flight.getPilotDuty().isInstructor()) {
            return flight.getPilot();
        }

        return null;
    }


    /**
     * Same pairwise scan as getInstructor, but for the student duty: an attendant student wins
     * over a student pilot, and null means no one on board has the student duty.
     */
    public Person getStudent() {

        Iterator<Person> persons = flight.getAttendants().iterator();
        Iterator<Duty>  duties   = flight.getAttendantDuties().iterator();

        Person p;
        Duty d;
        while (duties.hasNext()) {
            p = persons.next();
            d = duties.next();
            if (d.isStudent()) {
                return p;
            }
        }

        if (flight.getPilotDuty().isStudent()) {
            return flight.getPilot();
        }

        return null;
    }
    /**
     * Returns the flight's landings when the destination differs from the home base of a reference
     * person, else 0. The reference is the last attendant student with a home base; failing that,
     * a student pilot with a home base; failing that, the last attendant with any home base;
     * failing that, the pilot. Example: with two landings, destination B and reference home A the
     * result is 2; with destination A it is 0; a reference without a home base also gives 0.
     */
    @Override
    public int getNoOfLandingsNotHomeBase() {

        Person student = null;
        Airfield home  = null;

        Iterator<Person> persons = flight.getAttendants().iterator();
        Iterator<Duty>  duties   = flight.getAttendantDuties().iterator();

        Person p;
        Duty d;
        while (duties.hasNext()) {
            p = persons.next();
            d = duties.next();
            // Later student attendants overwrite earlier ones, so the last student with a home
            // base is the one kept.
            if (d.isStudent()) {
                home = p.getHomeBase();
                if (home!=null) {
                    student = p;
                }
            }
        }

        if (getPilotDuty().isStudent()) {
            home = getPilot().getHomeBase();
            if (home!=null) {
                // A student attendant found above takes precedence over a student pilot.
                if (student==null) {
                    student = getPilot();
                }
            }
        }

        if (student==null) {
            /* no student with a home base: fall back to any attendant with a home base, else the pilot */
            persons = flight.getAttendants().iterator();
            duties   = flight.getAttendantDuties().iterator();
            Airfield homeBase;
            // Duties are read only to keep both iterators in step; the last attendant with a home
            // base wins.
            while (duties.hasNext()) {
                p = persons.next();
                d = duties.next();
                homeBase = p.getHomeBase();
                if (homeBase != null) {
                    student = p;
                }
            }

            if (student == null) {
                student = getPilot();
            }
        }

        // home is read again here because the loops above may have overwritten it with the null
        // home base of a student who was not kept.
        home = student.getHomeBase();

        if (home==null) {
            return 0;
        }

        if (getDestinationAirfield().equals(home)) {
            return 0;
        }

        return getNoOfLandings();
    }

    @Override
    public String getRemark() {
        return getRemarks();
    }

    /**
     * Solo means no attendants on board and a pilot with the student duty. In that case the full
     * value of getFlightTimeOrTimeAirborne counts as solo; otherwise the result is zero.
     */
    @Override
    public Time getSoloTime() {

        if (getAttendants().isEmpty() && getPilotDuty().isStudent()) {
            return getFlightTimeOrTimeAirborne();
        }

        return new Time(0,0,0);
    }

    /**
     * Derived from getSoloTime, so a solo flight with zero recorded time reports false.
     */
    @Override
    public boolean isSolo() {

        if (getSoloTime().asSeconds()>0) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same solo test as getSoloTime, but returns an empty string rather than a zero
     * time when the flight is not solo.
     */
    @Override
    public String getSoloTimeString() {

        if (getAttendants().isEmpty() && getPilotDuty().isStudent()) {
            return getFlightTimeOrTimeAirborneString();
        }

        return "";
    }

    @Override
    public Time getTimeAirborne() {
        return getTotalTimeAirborne();
    }

    @Override
    public String getTimeAirborneString() {
        return getTotalTimeAirborneString();
    }

    /**
     * Maps each of the flight's ratings to a RatingTypeMapper, leaving out FI; an empty rating set
     * yields an immutable empty set.
     */
    @Override
    public Set<RatingTypeMapper> getTrainedRatings() {
        Set<RatingType> ratings = getRatings();
        if (ratings.isEmpty()) {
            return Collections.emptySet();
        }

        Set<RatingTypeMapper> answer = new HashSet<>();
        for (RatingType r : ratings) {
            if (r==RatingType.FI) {
                continue;
            }
            answer.add(new RatingTypeMapper(r));
        }

        return answer;
    }

    /**
     * Joins the trained ratings with ", ": non-class ratings by rating name first, then class
     * ratings by aircraft-class name. getTrainedRatings is built twice, and the order within each
     * group follows HashSet iteration.
     */
    @Override
    public String getTrainedRatingsString()
    {
        StringBuilder b = new StringBuilder();

        /* list ratings first */
        for (RatingTypeMapper rtm : getTrainedRatings()) {
            if (!rtm.isClassRating()) {
                b.append(rtm.getRating().getName());
                b.append(", ");
            }
        }

        /* list class ratings last */
        for (RatingTypeMapper rtm : getTrainedRatings()) {
            if (rtm.isClassRating()) {
                b.append(rtm.getAcClass().getName());
                b.append(", ");
            }
        }

        // Removes the trailing ", " left by the last entry: for "A, B, " of length 6 the delete
        // spans 4 to 6, giving "A, B".
        int l = b.length();
        if (l>0) {
            b.delete(l-2, l);
        }

        return b.toString();
    }

    @Override
    public boolean hasEmergencyTraining() {
        return false;
    }

    @Override
    public boolean hasUnusualAttitudesTraining() {
        return false;
    }

    /**
     * A flight counts as cross-country whenever its departure and destination airfields differ by
     * Airfield.equals.
     */
    @Override
    public boolean isCrossCountry() {
        return (!getDepartureAirfield().equals(getDestinationAirfield()));
    }

    @Override
    public boolean isCvfr() {
        return false;
    }

    /**
     * Night VFR is read from the flight's rating set, not from its times.
     */
    @Override
    public boolean isNvfr() {
        return getRatings().contains(RatingType.NVFR);
    }

    @Override
    public boolean isSimulator() {
        return false;
    }

    @Override
    public boolean isTriangle() {
        return false;
    }

    @Override public void addRating(RatingType r) { flight.addRating(r); }

    @Override public boolean checkTimesConsistentWithPrevFlight(FlightLogEntry p) { return flight.checkTimesConsistentWithPrevFlight(p); }

    @Override public boolean checkTimesOrdering() { return flight.checkTimesOrdering(); }

    @Override public boolean correctByNightFlight(int by) { return flight.correctByNightFlight(by); }

    @Override public Aircraft getAc() { return flight.getAc(); }

    @Override public String getAcClass() { return flight.getAcClass(); }

    @Override public String getAttendantDutyNames() { return flight.getAttendantDutyNames(); }

    @Override public String getAttendantNames() { return flight.getAttendantNames(); }

    @Override public List<Person> getAttendants() { return flight.getAttendants(); }

    @Override public List<Duty> getAttendantDuties() { return flight.getAttendantDuties(); }

    @Override public int getCount() { return flight.getCount(); }

    @Override public Date getDateOfFlight() { return flight.getDateOfFlight(); }

    @Override public Airfield getDepartureAirfield() { return flight.getDepartureAirfield(); }

    @Override public String getDepartureIcaoOrName() { return flight.getDepartureIcaoOrName(); }

    @Override public Airfield getDestinationAirfield() { return flight.getDestinationAirfield(); }

    @Override public String getDestinationIcaoOrName() { return flight.getDestinationIcaoOrName(); }

    @Override public FlightRules getFlightRules() { return flight.getFlightRules(); }

    @Override public String getFlightRulesName() { return flight.getFlightRulesName(); }

    @Override public Time getLandingTime() { return flight.getLandingTime(); }

    @Override public String getLandingTimeString() { return flight.getLandingTimeString(); }

    @Override public LaunchMethod getLaunchMethod() { return flight.getLaunchMethod(); }

    @Override public int getNoOfLandings() { return flight.getNoOfLandings(); }

    @Override public Time getOffBlockTime() { return flight.getOffBlockTime(); }

    @Override public String getOffBlockTimeString() { return flight.getOffBlockTimeString(); }

    @Override public Time getOnBlockTime() { return flight.getOnBlockTime(); }

    @Override public String getOnBlockTimeString() { return flight.getOnBlockTimeString(); }

    @Override public Person getPilot() { return flight.getPilot(); }

    @Override public Duty getPilotDuty() { return flight.getPilotDuty(); }

    @Override public String getPilotDutyName() { return flight.getPilotDutyName(); }

    @Override public String getPilotName() { return flight.getPilotName(); }

    @Override public String getPurpose() { return flight.getPurpose(); }

    @Override public Set<RatingType> getRatings() { return flight.getRatings(); }

    @Override public String getRegistration() { return flight.getRegistration(); }

    @Override public String getRemarks() { return flight.getRemarks(); }

    @Override public Time getSpecialTimes() { return flight.getSpecialTimes(); }

    @Override public String getSpecialTimesString() { return flight.getSpecialTimesString(); }

    @Override public Time getTakeOffTime() { return flight.getTakeOffTime(); }

    @Override public String getTakeOffTimeString() { return flight.getTakeOffTimeString(); }

    @Override public Time getTotalFlightTime() { return flight.getTotalFlightTime(); }

    @Override public Time getTotalFlightTimeOrTotalTimeAirborne() { return flight.getTotalFlightTimeOrTotalTimeAirborne(); }

    @Override public String getTotalFlightTimeString() { return flight.getTotalFlightTimeString(); }

    @Override public Time getTotalTimeAirborne() { return flight.getTotalTimeAirborne(); }

    @Override public String getTotalTimeAirborneString() { return flight.getTotalTimeAirborneString(); }

    @Override public String getType() { return flight.getType(); }

    @Override public boolean hasRating(RatingType t) { return flight.hasRating(t); }

    @Override public void removeAllAttendants() { flight.removeAllAttendants(); }

    @Override public void removeAttendant(Person p) { flight.removeAttendant(p); }

    @Override public void setAc(Aircraft ac) { flight.setAc(ac); }

    @Override public void setAttendant(Person p, Duty d) { flight.setAttendant(p,d); }

    @Override
    public void setBlockTimesByDistributingTotalFlightTime(Time b) {
        flight.setBlockTimesByDistributingTotalFlightTime(b);
    }

    @Override public void setDateOfFlight(Date date) { flight.setDateOfFlight(date); }

    @Override public void setDepartureAirfield(Airfield from) { flight.setDepartureAirfield(from); }

    @Override public void setDestinationAirfield(Airfield to) { flight.setDestinationAirfield(to); }

    @Override public void setFlightRules(FlightRules flightRules) { flight.setFlightRules(flightRules); }

    @Override public void setLandingTime(Time landingTime) {	flight.setLandingTime(landingTime); }

    @Override public void setLaunchMethod(LaunchMethod launchMethod) { flight.setLaunchMethod(launchMethod); }

    @Override public void setNoOfLandings(int ldgs) { flight.setNoOfLandings(ldgs); }

    @Override public void setOffBlockTime(Time offBlockTime) { flight.setOffBlockTime(offBlockTime); }

    @Override public void setOnBlockTime(Time onBlockTime) { flight.setOnBlockTime(onBlockTime); }

    @Override public void setPilot(Person p) { flight.setPilot(p); }

    @Override public void setPilotDuty(Duty d) { flight.setPilotDuty(d); }

    @Override public void setPurpose(String purpose) { flight.setPurpose(purpose); }

    @Override public void setRatings(Set<RatingType> rs) { flight.setRatings(rs); }

    @Override public void setRemarks(String remarks) { flight.setRemarks(remarks); }

    @Override public void setSpecialTimes(Time specialTimes) { flight.setSpecialTimes(specialTimes); }

    @Override public void setTakeOffTime(Time takeOffTime) { flight.setTakeOffTime(takeOffTime); }

    @Override public int timesCanBeCorrectedByNightFlight() { return flight.timesCanBeCorrectedByNightFlight(); }

    @Override public boolean timesCanBeCorrectedByNightFlight(int by) { return flight.timesCanBeCorrectedByNightFlight(by); }



    /**
     * Aggregate of a lesson set built by checkConsistent: the identity fields are filled only when
     * the set agrees on one value, and status collects every problem found.
     */
    public static class FlightLessonSetCheckResult {

        /**
         * Starts with Ok; setStatus removes Ok before adding a problem, so Ok never coexists with
         * another status.
         */
        public Set<FlightLessonSetStatus> status = new HashSet<>();

        /**
         * fi, student and date stay null unless checkConsistent finds exactly one distinct value
         * for each.
         */
        public Person fi;
        public Person student;
        public Date date;

        public Time totalFlightTime;
        public Time totalTimeAirborne;
        public Time totalTimeSolo;

        public int landings;
        public int landingsNotHome;

        /**
         * Merged, de-duplicated remarks of the set, one appended block per line.
         */
        StringBuilder remarks;

        public FlightLessonSetCheckResult() {
            status.add(FlightLessonSetStatus.Ok);
            remarks = new StringBuilder();
            // All three totals start at zero so checkConsistent can add each flight's time to
            // them.
            Time t0 = new Time(0,0,0);
            totalFlightTime  = t0;
            totalTimeAirborne= t0;
            totalTimeSolo    = t0;
            landings         = 0;
            landingsNotHome  = 0;
        }

        void setStatus(FlightLessonSetStatus s){
            status.remove(FlightLessonSetStatus.Ok);
            status.add(s);
        }

        public String getRemarks() {
            return remarks.toString();
        }

        /**
         * Ignores null or empty text so that fully filtered remarks leave no blank lines, and puts
         * a newline between blocks; filterNewRemarks relies on that newline to split the
         * accumulated text.
         */
        void addRemark(String s) {

            if (s==null || s.length()==0) {
                return;
            }

            if (remarks.length()!=0) {
                remarks.append('\n');
            }

            remarks.append(s);
        }


        /**
         * Consistent only when exactly one status is held and it is Ok; since setStatus drops Ok,
         * any recorded problem makes the set inconsistent.
         */
        public boolean isConsistent() {
            if (status.size()!=1) {
                return false;
            }

            FlightLessonSetStatus s = status.iterator().next();
            return s.isConsistent();
        }
    }


    /**
     * Folds all flights into one result. Instructors, students and dates go into sets so
     * duplicates count once, times and landings are summed, and each flight's remarks are reduced
     * to the parts not already collected. Exactly one instructor, one student and one date are
     * needed; an empty collection ends with NO_FI, NO_STUDENT and MULTIPLE_DATES.
     */
    public static FlightLessonSetCheckResult checkConsistent(Collection<FlightLessonAdapter> flights, String separatorChars)
    {
        FlightLessonSetCheckResult answer
                = new FlightLessonSetCheckResult();

        Set<Person>  instructors = new HashSet<>();
        Set<Person>  students    = new HashSet<>();

        Set<Date>    dates       = new HashSet<>();

        Person       p;

        for (FlightLessonAdapter f : flights) {

            // A flight without an instructor or student adds nothing to those sets, but its date
            // is always collected.
            dates.add(f.getDateOfFlight());

            p = f.getInstructor();
            if (p!=null) {
                instructors.add(p);
            }

            p = f.getStudent();
            if (p!=null) {
                students.add(p);
            }

            answer.totalFlightTime  = answer.totalFlightTime.add(f.getTotalFlightTimeOrTotalTimeAirborne());
            answer.totalTimeAirborne= answer.totalTimeAirborne.add(f.getTimeAirborne());
            answer.totalTimeSolo    = answer.totalTimeSolo.add(f.getSoloTime());

            answer.landings        += f.getNoOfLandings();
            answer.landingsNotHome += f.getNoOfLandingsNotHomeBase();

            // Filtering against the accumulated remarks keeps a remark repeated on several flights
            // from appearing more than once.
            answer.addRemark(filterNewRemarks(answer.getRemarks(), f.getRemarks(), separatorChars));
        }

        int n = instructors.size();
        if (n!=1) {

            if (n==0) {
                answer.setStatus( FlightLessonSetStatus.NO_FI );
            }
            else {
                answer.setStatus( FlightLessonSetStatus.MULTIPLE_FI );
            }
        }
        else {
            answer.fi = instructors.iterator().next();
        }

        n = students.size();
        if (n!=1) {
            if (n==0){
                answer.setStatus( FlightLessonSetStatus.NO_STUDENT );
            }
            else {
                answer.setStatus( FlightLessonSetStatus.MULTIPLE_STUDENTS );
            }
        }
        else {
            answer.student = students.iterator().next();
        }

        // Zero dates also land here, so MULTIPLE_DATES covers an empty set of flights as well.
        n = dates.size();
        if (n!=1) {
            answer.setStatus( FlightLessonSetStatus.MULTIPLE_DATES );
        }
        else {
            answer.date = dates.iterator().next();
        }

        return answer;
    }


    /**
     * Returns a separator set that always includes a newline, because addRemark joins accumulated
     * remarks with newlines and those must split too; null gives just the newline.
     */
    private static String ensureSeparatorsUsable(String separatorChars) {

        if (separatorChars==null) {
            return "\n";
        }

        if (separatorChars.indexOf('\n')>=0) {
            return separatorChars;
        }

        return "\n" + separatorChars;
    }


    /**
     * Returns the sub-remarks of remarksToAdd that do not appear among the sub-remarks of
     * currentRemarks. Both are split on any separator character or newline and compared as trimmed
     * text, and the kept parts are joined by the first separator character and a space. Example:
     * current "Tow; Wind", to add "Wind;Crosswind", separators ";" gives "Crosswind". If either
     * input is null, remarksToAdd is returned unchanged.
     */
    public static String filterNewRemarks(String currentRemarks, String remarksToAdd, String separatorChars)
    {
        if (currentRemarks==null || remarksToAdd==null) {
            return remarksToAdd;
        }

        String separators = ensureSeparatorsUsable(separatorChars);

        StringBuilder regex = new StringBuilder();
        // Builds a character class such as [\n;], so each listed character is a split point on its
        // own; the characters go in unescaped.
        regex.append('[').append(separators).append(']');

        String[] currentSubremarks = currentRemarks.split(regex.toString());
        trimStrings(currentSubremarks);

        String[] subremarksToadd   = remarksToAdd.split(regex.toString());
        trimStrings(subremarksToadd);

        List<String> answerSubremarks = new ArrayList<>(subremarksToadd.length);

        for (String rem : subremarksToadd) {
            if (!contains(currentSubremarks, rem)) {
                answerSubremarks.add(rem);
            }
        }

        StringBuilder answer = new StringBuilder();
        // With no separatorChars the join character is the newline from ensureSeparatorsUsable, so
        // output parts are joined by a newline and a space.
        char sep = (separatorChars==null || separatorChars.isEmpty()) ? separators.charAt(0) : separatorChars.charAt(0);
        for (String rem : answerSubremarks) {
            if (rem==null) {
                continue;
            }

            if (answer.length()>0) {
                answer.append(sep).append(' ');
            }

            answer.append(rem);
        }

        return answer.toString();
    }


    /**
     * Exact, case-sensitive match of s against the already-trimmed array entries.
     */
    private static boolean contains(String[] ss, String s)
    {
        return Arrays.stream(ss).anyMatch((e)->e.equals(s));
    }


    /**
     * Trims in place so split parts compare equal regardless of spaces around the separators.
     */
    private static void trimStrings(String[] ss)
    {
        for (int i=0; i<ss.length; i++) {

            ss[i] = ss[i].trim();
        }
    }
}
