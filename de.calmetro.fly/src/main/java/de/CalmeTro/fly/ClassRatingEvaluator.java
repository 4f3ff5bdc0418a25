/*
 * Works out how much recent flying a pilot still needs to keep class ratings current, keyed by an
 * aircraft class paired with a rating. readFlights walks the flight logs and passes each entry to
 * addFlight. addFlight also credits SEP flights to TMG and TMG flights to SEP_Land. It hands each
 * entry to internalAddFlight, which keeps only entries inside lookBackDays and on or after the
 * rating's valid-from date. Each kept entry goes into the inherited flightData map, and
 * updateStatus then recomputes the matching ClassRatingStatus. The statusToString methods and
 * exerciseDays read those statuses, so flights must be read before any status is reported.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ClassRatingEvaluator extends AbstractRatingDependentFlightEvaluator<Pair<AircraftClass,Rating>,ClassRatingStatus>{

    /**
     * Day windows used by the lookback and period methods. The landing and hour minimums equal the
     * literal amounts ClassRatingStatus starts from: 12 landings, 720 flight minutes, 360 or 720
     * PIC minutes and 60 check minutes.
     */
    public final static int SEP_DAYS = 365;
    public final static int BIANNUAL_SEP_DAYS = 731;
    public final static int MEP_DAYS = 90;
    public final static int EASA_LAPL_DAYS = 731;
    public final static int SEP_NO_OF_STARTS_AND_LANDINGS = 12;
    public final static int SEP_HOURS_AS_PIC = 6;
    public final static int EASA_LAPL_HOURS_AS_PIC = 12;
    public final static int SEP_HOURS_FLIGHT = 12;
    public final static int SEP_HOURS_WITH_FI = 1;

    public static final Set<AircraftClass> UNLIMITED_RATINGS = new HashSet<AircraftClass>();

    static {
        UNLIMITED_RATINGS.add(AircraftClass.UL);
        UNLIMITED_RATINGS.add(AircraftClass.GLD);
    }

    public ClassRatingEvaluator(Person p) {
        super(p);
    }

    @Override
    public Set<Pair<AircraftClass, Rating>> readFlights(List<FlightLog> logs,
            Set<AircraftClass> classes,Set<Rating> ratings) {
        // An empty log list returns an empty set before reset() is called.
        Iterator<FlightLog> logIterator = logs.iterator();
        if (!logIterator.hasNext()){
            return Collections.emptySet();
        }

        FlightLog log = logIterator.next();

        Set<AircraftClass> classesRead = new HashSet<AircraftClass>();

        reset();
        boolean considered = true;
        // Reads one log per pass. The loop ends when the logs run out or, with a class filter,
        // when no listed class paired with a listed rating still depends on further flights.
        while (considered && log != null){

            List<FlightLogEntry> flights = new ArrayList<FlightLogEntry>(log.getEntries());
            // Entries are copied before being reversed, so the log's own list is not reordered.
            Collections.reverse(flights);

            for (FlightLogEntry f : flights) {

                AircraftClass acc = f.getAc().getAcClass();
                // With an empty class filter every class is read; otherwise flights of unlisted
                // classes are skipped, unless they also count towards a listed SEP/TMG class.
                AircraftClass sibling = (acc.isSEP() || acc.isTMG()) ? (acc.isSEP() ? AircraftClass.TMG : AircraftClass.SEP_Land) : null;
                boolean own = classes.isEmpty() || classes.contains(acc);
                boolean other = sibling != null && classes.contains(sibling);
                if ((own || other) == false){

                    continue;
                }
                // classesRead records each class a flight was read for. Example: with the filter
                // {SEP_Land}, a TMG flight is read only through the sibling rule, so only SEP_Land
                // is added.
                if (own){
                    classesRead.add(f.getAc().getAcClass());
                }
                if (other){
                    classesRead.add(sibling);
                }

                // addFlight credits both the flight's own class and, for SEP/TMG, its sibling,
                // whatever the filter holds.
                considered = addFlight(f,ratings);
            }
            // needToReadPrevLog always returns true here, so the decision to read another log is
            // made below.
            if (needToReadPrevLog(considered)){
                if (classes.isEmpty()){
                    considered = true;
                    log = logIterator.hasNext() ? logIterator.next() : null;
                }else{
                    considered = false;
                    // Another log is read only if some listed class paired with some listed rating
                    // is not final yet. With an empty ratings set, considered stays false and
                    // reading stops.
                    scan:for (AircraftClass acc : classes) {
                        for (Rating r : ratings) {
                            if (statusDependsOnFurtherFlights(new Pair<AircraftClass,Rating>(acc, r))) {
                                considered = true;
                                break scan;
                            }
                        }
                    }
                    if (considered){
                        log = logIterator.hasNext() ? logIterator.next() : null;
                    }
                }
            }
        }

        // The result pairs every class read with every rating, so an empty ratings set gives an
        // empty result even when flights were read.
        Set<Pair<AircraftClass,Rating>> answer = new HashSet<Pair<AircraftClass, Rating>>();
        for (AircraftClass acc : classesRead) {
            for (Rating r : ratings) {
                answer.add(new Pair<AircraftClass,Rating>(acc, r));
            }
        }
        return answer;
    }

    /**
     * Returns how many days back a flight may lie and still count, or -1, which internalAddFlight
     * treats as no flight counting and statusToString as not applicable. Example: an AC rating on
     * SEP with 100 days left gives 365 - 100 = 265 days, while 400 days left gives -1.
     */
    @Override
    public int lookBackDays(Pair<AircraftClass,Rating> ratingId){
        AircraftClass acc = ratingId.first();
        Rating r = ratingId.second();
        // A null rating counts as 0 days to expiry, giving the full window.
        int daysUntilExpiration = r == null ? 0 : r.daysUntilExpiration();
        if (r != null){
            RatingType rt = r.getType();
            switch (rt) {
            case EASA_LAPL_AC:
                if (acc.isSEP() || acc.isTMG()){
                    return EASA_LAPL_DAYS;
                }
                return -1;
            case AC:

                if (acc.isSEP() || acc.isTMG()){
                    if (daysUntilExpiration > SEP_DAYS){
                        return  -1;
                    }
                    return SEP_DAYS - daysUntilExpiration;
                }
                if (acc.isTurbine() || acc.isMultiEngine()){
                    if (daysUntilExpiration > MEP_DAYS) {
                        return  -1;
                    }
                    return MEP_DAYS - daysUntilExpiration;
                }
                if (acc.isGliderOrUL()){
                    return -1;
                }

                // Under AC, a class that is none of SEP, TMG, turbine, multi-engine, glider or UL
                // gets a fixed 365-day window. Under FAA_AC it gets 731 days.
                return 365;
            case FAA_AC:
                if (acc.isSEP() || acc.isTMG()){
                    if (daysUntilExpiration > BIANNUAL_SEP_DAYS) {
                        return -1;
                    }
                    return BIANNUAL_SEP_DAYS - daysUntilExpiration;
                }
                if (acc.isTurbine() || acc.isMultiEngine()){
                    if (daysUntilExpiration > MEP_DAYS) {
                        return -1;
                    }
                    return MEP_DAYS - daysUntilExpiration;
                }
                if (acc.isGliderOrUL()){
                    return -1;
                }
                return 731;

            }
        }

        // Other rating types and a null rating fall through to here. SEP/TMG use 731 days when the
        // type does not expire and 365 otherwise, minus the days to expiry. Example: a
        // non-expiring type with 31 days left gives 700.
        if (acc.isSEP() || acc.isTMG()){
            int sepDays = r == null ? SEP_DAYS : (r.getType().isNotExpiring() ? BIANNUAL_SEP_DAYS : SEP_DAYS);
            if (daysUntilExpiration > sepDays){
                return -1;
            }
            return sepDays - daysUntilExpiration;
        }
        if (acc.isTurbine() || acc.isMultiEngine()){
            if (daysUntilExpiration > MEP_DAYS){
                return -1;
            }
            return MEP_DAYS - daysUntilExpiration;
        }
        if (acc.isGliderOrUL()){
            return -1;
        }

        return SEP_DAYS;
    }

    @Override
    protected FlightData createNewFlightData(FlightLogEntry f) {
        return new FlightDataExtended(f);
    }

    private boolean internalAddFlight(FlightLogEntry f,Set<Rating> relevantRatings){
        // Returns whether any rating used the flight. Flights of other pilots return true, and
        // future-dated flights return false.
        if (f.getPilot().equals(pilot) == false){
            return true;
        }
        Date dateOfFlight = f.getDateOfFlight();
        if (dateOfFlight.after(today)){
            return false;
        }
        DateInterval di = new DateInterval(dateOfFlight,today);
        AircraftClass acClass = f.getAc().getAcClass();
        boolean usedByARating = false;
        for (Rating rating : relevantRatings) {
            Pair<AircraftClass, Rating> ratingId = new Pair<AircraftClass, Rating>(acClass, rating);

            // With a lookback of -1, any interval of length 0 or more is skipped.
            if (di.length() > lookBackDays(ratingId)){
                continue;
            }
            if (dateOfFlight.before(rating.getValidFrom())){
                continue;
            }
            usedByARating = true;
            // Each rating gets its own FlightData object, so trimming one rating's list in
            // updateStatus leaves the other lists unchanged.
            FlightData data = createNewFlightData(f);
            List<FlightData> fds = flightData.get(ratingId);
            if (fds == null){
                fds = new LinkedList<FlightData>();
                flightData.put(ratingId,fds);
            }
            insertFlightData(fds, data);
            // The status is recomputed after every insert, so it always reflects the current list.
            updateStatus(ratingId);
        }
        return usedByARating;
    }

    @Override
    public boolean addFlight(FlightLogEntry f,Set<Rating> relevantRatings) {
        boolean answer = internalAddFlight(f, relevantRatings);

        AircraftClass acClass = f.getAc().getAcClass();
        if (!acClass.isSEP() && !acClass.isTMG()){
            return answer;
        }

        // SEP and TMG flights also count towards the other class
        FlightLogEntry fakedEntry = f.clone();
        // The clone gets a placeholder aircraft of the sibling class, so internalAddFlight files
        // it under TMG for an SEP flight or under SEP_Land for a TMG flight. The result is true if
        // either pass used the flight.
        AircraftClass acc = acClass.isSEP() ? AircraftClass.TMG : AircraftClass.SEP_Land;
        fakedEntry.setAc(new Aircraft("_", acc, "", ""));
        return internalAddFlight(fakedEntry, relevantRatings) || answer;
    }

    @Override
    protected void updateStatus(Pair<AircraftClass,Rating> ratingId){
        // Sums the list in its stored order and updates the status after each entry, stopping at
        // the first entry that makes it final. Entries after that one are removed, so the list
        // keeps only the flights needed. Example: PIC entries with 5, 4 and 3 landings, and enough
        // time, reach 12 landings on the third entry, so a fourth entry is dropped.
        int landings = 0;
        Time flightTime = new Time(0,0,0);
        Time picTime = new Time(0,0,0);
        Time checkTime = new Time(0,0,0);
        int i = 0;

        List<FlightData> fds = flightData.get(ratingId);
        if (fds == null){
            return;
        }
        for (FlightData fd : fds) {
            FlightDataExtended fde = (FlightDataExtended)fd;
            flightTime = flightTime.add(fde.flightTime);
            // Landings and PIC time count only when the pilot was PIC. Total flight time and check
            // time count for every entry.
            if (fde.pilotIsPic){
                landings += fde.landings;
                picTime = picTime.add(fde.flightTime);
            }
            if (fde.isCheck){
                checkTime = checkTime.add(fde.flightTime);
            }
            ++i;
            ClassRatingStatus status = getStatus(ratingId);
            status.update(landings,flightTime,picTime,checkTime);
            if (status.isFinal()){
                break;
            }
        }
        // i is the number of entries consumed. If the status never became final, i equals the list
        // size and nothing is removed.
        for (int j = fds.size() - 1; j >= i; j--){
            fds.remove(j);
        }
    }

    @Override
    public ClassRatingStatus getStatus(Pair<AircraftClass,Rating> ratingId){
        // Creates and stores a fresh status on first request, so it never returns null. A null
        // rating gives a null rating type.
        ClassRatingStatus s = status.get(ratingId);
        if (s != null){
            return s;
        }
        Rating r = ratingId.second();
        RatingType rt = r != null ? r.getType() : null;
        s = new ClassRatingStatus(ratingId.first(), rt);
        status.put(ratingId,s);
        return s;
    }

    /**
     * This evaluator never stops reading early.
     */
    @Override
    protected boolean abortReadingFlights(boolean b) {
        return false;
    }

    @Override
    protected boolean needToReadPrevLog(boolean b) {
        return true;
    }

    /**
     * Turbine, multi-engine, glider and UL classes never need more flights. Every other class
     * needs them until its status is final.
     */
    @Override
    protected boolean statusDependsOnFurtherFlights(
            Pair<AircraftClass,Rating> ratingId) {
        AircraftClass acc = ratingId.first();
        if (acc.isTurbine() || acc.isGliderOrUL() || acc.isMultiEngine()){
            return false;
        }

        ClassRatingStatus s = getStatus(ratingId);
        if (s != null && s.isFinal()){
            return false;
        }
        return true;
    }

    /**
     * Returns naMsg whenever lookBackDays is negative. Otherwise FAA_AC and EASA_LAPL_AC have
     * their own branches, and every other type or a null rating uses the JAR branch. For EASA
     * LAPL, renewMsg is passed as the pattern that receives the exercise days.
     */
    public String statusToString(AircraftClass acc, Rating r, String neededPattern,
            String expiredMsg, String renewMsg, String naMsg, String exMsg){
        int daysUntilExpiration = r == null ? 0 : r.daysUntilExpiration();
        if (lookBackDays(new Pair<AircraftClass,Rating>(acc,r)) < 0){
            return naMsg;
        }

        if (r == null){
            return statusToStringJar(daysUntilExpiration,acc,r,neededPattern,expiredMsg,renewMsg,naMsg,exMsg);
        }
        RatingType rt = r.getType();
        switch (rt) {
        case FAA_AC:

            return statusToStringNotExpiring(daysUntilExpiration,acc,r,neededPattern,expiredMsg,renewMsg,naMsg,exMsg);
        case EASA_LAPL_AC:

            return statusToStringEasaLapl(acc, r, renewMsg, neededPattern, naMsg);

        default:
            return statusToStringJar(daysUntilExpiration,acc,r,neededPattern,expiredMsg,renewMsg,naMsg,exMsg);
        }
    }

    private String statusToStringNotExpiring(int daysUntilExpiration,AircraftClass acc,Rating r,
            String neededPattern,
            String expiredMsg, String renewMsg, String naMsg, String exMsg) {

        // Only the TMG constant itself is matched here, not every class for which isTMG holds.
        // Below, a finished check time alone yields renewMsg, and otherwise neededPattern is
        // returned as given.
        if (acc.isSEP() || acc == AircraftClass.TMG){
            if (daysUntilExpiration == 0){
                return expiredMsg;
            }
            ClassRatingStatus status = getStatus(new Pair<AircraftClass,Rating>(acc,r));
            if (status.neededCheckMinutes == 0){
                return renewMsg;
            }

            return neededPattern;
        }else{
            if (acc.isGliderOrUL()){
                return naMsg;
            }
            return exMsg;
        }
    }

    private String statusToStringJar(int daysUntilExpiration,AircraftClass acc,Rating r,
            String neededPattern,
            String expiredMsg, String renewMsg, String naMsg, String exMsg) {

        if (acc.isSEP() || acc == AircraftClass.TMG){
            ClassRatingStatus status = getStatus(new Pair<AircraftClass,Rating>(acc,r));
            // A final status is checked before expiry, so renewMsg is returned even when days to
            // expiry is 0.
            if (status.isFinal()){
                return renewMsg;
            }
            if (daysUntilExpiration == 0){
                return expiredMsg;
            }
            // Pattern arguments: {0} landings still needed, then {1} flight, {2} PIC and {3} check
            // time, each as an hour-minute string.
            Object[] args = new Object[]{status.neededLandings,minutesToHourMinutesString(status.neededFlightMinutes),
                    minutesToHourMinutesString(status.neededPicMinutes), minutesToHourMinutesString(status.neededCheckMinutes)};
            return new MessageFormat(neededPattern).format(args);

        }else{
            if (acc.isGliderOrUL()){
                return naMsg;
            }
            return exMsg;
        }
    }

    private String statusToStringEasaLapl(AircraftClass acc, Rating r, String okPattern, String neededPattern, String naMsg){
        assert acc.isSEP() || acc == AircraftClass.TMG;
        Pair<AircraftClass,Rating> ratingId = new Pair<AircraftClass, Rating>(acc,r);
        ClassRatingStatus status = getStatus(ratingId);
        List<FlightData> fds = flightData.get(ratingId);
        // naMsg means no flight was recorded for this pair. okPattern receives {0} = exerciseDays
        // only when the status is final with days left. Otherwise neededPattern receives the same
        // four arguments as the JAR branch.
        if (fds == null){
            return naMsg;
        }

        int exerciseDays = exerciseDays(acc, r);

        if (status.isFinal() && exerciseDays > 0){
            Object[] args = new Object[]{exerciseDays};
            return new MessageFormat(okPattern).format(args);
        }

        Object[] args = new Object[]{status.neededLandings,minutesToHourMinutesString(status.neededFlightMinutes),
                minutesToHourMinutesString(status.neededPicMinutes), minutesToHourMinutesString(status.neededCheckMinutes)};
        return new MessageFormat(neededPattern).format(args);
    }

    /**
     * Treats the last list entry as the oldest flight kept and counts the days until it is 731
     * days old. Example: an oldest kept flight 600 days back gives 131. A non-final status or a
     * missing list gives 0, and a class other than SEP or TMG throws.
     */
    public int exerciseDays(AircraftClass acc, Rating r) {
        if (!(acc.isSEP() || acc == AircraftClass.TMG)){
            throw new IllegalArgumentException();
        }

        Pair<AircraftClass, Rating> ratingId = new Pair<AircraftClass,Rating>(acc,r);
        ClassRatingStatus status = getStatus(ratingId);
        if (!status.isFinal()){
            return 0;
        }

        List<FlightData> fds = flightData.get(ratingId);
        if (fds == null){
            return 0;
        }
        FlightData oldest = fds.get(fds.size() - 1);
        DateInterval di = new DateInterval(oldest.dateOfFlight,today);
        return EASA_LAPL_DAYS - di.length();
    }

    /**
     * Multi-engine is checked before turbine, so a class that is both gets 90 + 276 = 366 days.
     * Classes matching none of these get 0.
     */
    public int ratingPeriodOfValidity(AircraftClass anAcClass) {
        if (anAcClass.isSEP() || anAcClass.isTMG()){
            return BIANNUAL_SEP_DAYS;
        }
        if (anAcClass.isMultiEngine()){
            return MEP_DAYS + 276;
        }
        if (anAcClass.isTurbine()){
            return 731;
        }
        return 0;
    }

    public int ratingPeriodOfRevalidation(AircraftClass anAcClass) {
        if (anAcClass.isSEP() || anAcClass.isTMG()){
            return SEP_DAYS;
        }
        if (anAcClass.isMultiEngine() || anAcClass.isTurbine()){
            return MEP_DAYS;
        }
        return 0;
    }
}
