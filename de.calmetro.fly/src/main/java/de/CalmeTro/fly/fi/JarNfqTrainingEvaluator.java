package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * JAR conform class for the evaluation of Night Flight Qualification Training.
 *
 */
public class JarNfqTrainingEvaluator extends TrainingEvaluator {
    /**
     * Keys returned by getUnsatisfiedConditions and accepted by getTimeProperty; changing a value
     * changes the key callers look up.
     */
    public final static String NIGHT_FLIGHT_TIME_MISSING_TO_COMPLETE ="NightFlightTimeMissingToComplete";
    public final static String CROSSCOUNTRY_NIGHT_TIME_MISSING_TO_COMPLETE="CrossCountryNightTimeMissingToComplete";
    public final static String FI_NIGHT_TIME_MISSING_TO_COMPLETE="FiNightTimeMissingToComplete";
    public final static String SOLO_NIGHT_LANDINGS_MISSING_TO_COMPLETE="SoloNightLandingsMissingToComplete";

    /** What is the minimum time which must be flown at night to complete the training? */
    protected Time nightFlightTimeNeededToComplete;
    /** What is the minimum time which must be flown as cross country flights at night
     * to complete the training? */
    protected Time crossCountryNightTimeNeededToComplete;

    /** How much time at night must be flown with a FI to complete the training? */
    protected Time fiNightTimeNeededToComplete;

    /** How many solo landings at night are needed to complete the training? */
    protected int nightSoloLandingsNeededToComplete;

    /**
     * Shared zero time assigned to every satisfied "missing" field, so those fields report zero
     * seconds rather than null.
     */
    protected static final Time T0 = new Time(0, 0, 0);

    /** Total time flown at night */
    protected Time nightFlightTime;
    /** Time flown at night as cross country flight. */
    protected Time crossCountryNightTime;
    /** Time flown with a FI at night */
    protected Time fiNightTime;
    /** The number of solo landings at night */
    protected int nightSoloLandings;

    /** The missing time at night to be able to complete the training */
    protected Time nightFlightTimeMissingToComplete;

    /** The missing time at night as cross country flight to be able to complete the training */
    protected Time crossCountryNightTimeMissingToComplete;
    /** The missing night time with a FI to be able to complete the training */
    protected Time fiNightTimeMissingToComplete;

    /** The number of solo landings at night still missing to complete the training. */
    protected int nightSoloLandingsMissingToComplete;

    /**
     * Constructor.
     * @param log The student log to evaluate.
     */
    public JarNfqTrainingEvaluator(StudentLog log) {
        super(log);
    }

    @Override
    public String getEvaluatorDescription() {
        // Returns a resource key, not display text; the key names NVFR although the class is the
        // NFQ evaluator.
        return "Properties.JarNVFRTrainingEvaluator.description";
    }

    @Override
    public boolean isSupporting(LicenceTitle licence, Set<RatingTypeMapper> ratings) {
        // Only PPLA and PPLN qualify; any other licence is rejected before the ratings are looked
        // at, and an empty rating set also yields false.
        if (LicenceTitle.PPLA != licence && LicenceTitle.PPLN != licence) {
            return false;
        }
        return ratings.stream().anyMatch(this::isSupporting);

    }

    @Override
    public boolean isSupporting(RatingTypeMapper rtm) {
        // The NVFR rating is not a class rating.
        if (!rtm.isClassRating() && rtm.getRating() == RatingType.NVFR) {
            return true;
        }

        return false;
    }

    @Override
    protected void initEvaluation() {
        // The base state is set up first; the required minimums are reset on every run, so
        // repeated evaluations start from the same values.
        super.initEvaluation();
        nightFlightTimeNeededToComplete = new Time(5, 0, 0);
        crossCountryNightTimeNeededToComplete = new Time(1, 0, 0);
        fiNightTimeNeededToComplete = new Time(2, 0, 0);
        nightSoloLandingsNeededToComplete = 5;
        // Logged totals are read once here; completeEvaluation compares against these snapshots,
        // not the live log.
        nightFlightTime = log.getTotalFlightTimeNvfr();
        crossCountryNightTime = log.getTotalCrossCountryNvfrTime();
        fiNightTime = log.getTotalFiTimeNvfr();
        nightSoloLandings = log.getTotalNoOfLandingsNvfrSolo();
    }

    @Override
    protected void completeEvaluation() {
        super.completeEvaluation();
        // The three time checks are independent of each other, so their order does not change the
        // result.
        checkNightFlightTime();
        checkFiNightTime();
        checkCrossCountryNightTime();
        // Reaching exactly the required count counts as complete. Example: 3 solo night landings
        // against 5 needed leaves 2 missing.
        if (nightSoloLandingsNeededToComplete <= nightSoloLandings) {
            this.nightSoloLandingsMissingToComplete = 0;
        } else {
            this.nightSoloLandingsMissingToComplete = nightSoloLandingsNeededToComplete
                    - nightSoloLandings;
        }

    }

    /**
     * Checks if the required night time with a FI has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkFiNightTime() {
        // When the logged time equals the requirement, before() does not take this branch, so the
        // difference is taken and, given a difference of zero for equal times, comes out as zero.
        if (this.fiNightTimeNeededToComplete.before(fiNightTime)) {
            this.fiNightTimeMissingToComplete = T0;
        } else {
            // Example: 2:00 required and 1:15 flown with a FI leaves 0:45 missing.
            this.fiNightTimeMissingToComplete = fiNightTimeNeededToComplete
                    .difference(fiNightTime);
        }
    }

    /**
     * Checks if the required cross country night time has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkCrossCountryNightTime() {
        if (this.crossCountryNightTimeNeededToComplete.before(crossCountryNightTime)) {
            this.crossCountryNightTimeMissingToComplete = T0;
        } else {
            // Example: 1:00 required and 0:20 flown cross country at night leaves 0:40 missing.
            this.crossCountryNightTimeMissingToComplete = crossCountryNightTimeNeededToComplete
                    .difference(crossCountryNightTime);
        }
    }

    /**
     * Checks if the required night flight time has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkNightFlightTime() {
        if (this.nightFlightTimeNeededToComplete.before(nightFlightTime)) {
            this.nightFlightTimeMissingToComplete = T0;
        } else {
            // Example: 5:00 required and 3:30 flown at night leaves 1:30 missing.
            this.nightFlightTimeMissingToComplete = nightFlightTimeNeededToComplete
                    .difference(nightFlightTime);
        }
    }

    @Override
    public boolean trainingCanComplete() {
        // The missing values are set only by completeEvaluation, so querying before evaluation is
        // rejected instead of reading unset fields.
        if (!isEvaluated) {
            throw new IllegalStateException();
        }

        // Training cannot complete unless required training time has been completed.
        if (nightFlightTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }
        if (fiNightTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }
        if (crossCountryNightTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }

        if (nightSoloLandingsMissingToComplete > 0) {
            return false;
        }

        return true;
    }

    @Override
    public Time getTimeProperty(String property) {
        if (!isEvaluated) {
            throw new IllegalStateException();
        }

        // Unknown keys fall through to the base class, which decides how to handle them.
        if (property.equals(NIGHT_FLIGHT_TIME_MISSING_TO_COMPLETE)) {
            return nightFlightTimeMissingToComplete;
        } else if (property.equals(CROSSCOUNTRY_NIGHT_TIME_MISSING_TO_COMPLETE)) {
            return crossCountryNightTimeMissingToComplete;
        } else if (property.equals(FI_NIGHT_TIME_MISSING_TO_COMPLETE)) {
            return fiNightTimeMissingToComplete;
        } else {
            return super.getTimeProperty(property);
        }
    }

    @Override
    public List<Pair<String, Object>> getUnsatisfiedConditions() {
        if (!isEvaluated) {
            throw new IllegalStateException();
        }
        // Returns early with an empty list once this class reports completion, so base class
        // conditions are not collected in that case.
        if (this.trainingCanComplete()) {
            return Collections.emptyList();
        }

        // In any other case there is an entry in the list of unfullfilled conditions.
        List<Pair<String, Object>> answer = new LinkedList<>();

        {
            // Base class conditions come first, followed by this class's entries in a fixed order.
            List<Pair<String, Object>> superClassList = super.getUnsatisfiedConditions();
            for (Pair<String, Object> p : superClassList) {
                answer.add(p);
            }
        }

        if (nightFlightTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(NIGHT_FLIGHT_TIME_MISSING_TO_COMPLETE,
                    nightFlightTimeMissingToComplete));
        }
        if (fiNightTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(FI_NIGHT_TIME_MISSING_TO_COMPLETE,
                    fiNightTimeMissingToComplete));
        }
        if (crossCountryNightTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(CROSSCOUNTRY_NIGHT_TIME_MISSING_TO_COMPLETE,
                    crossCountryNightTimeMissingToComplete));
        }
        if (this.nightSoloLandingsMissingToComplete > 0) {
            // The value is the landing count as an integer, while the other entries carry Time
            // values.
            answer.add(new Pair<String, Object>(SOLO_NIGHT_LANDINGS_MISSING_TO_COMPLETE,
                    nightSoloLandingsMissingToComplete));
        }

        return answer;
    }

}
