package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * JAR conform evaluator class for analyzing the training progress for the PPLA license.
 * To be precise for the SEP (land) class rating.
 */
public class JarPplaTrainingEvaluator extends TrainingEvaluator {
    /**
     * Keys returned by getUnsatisfiedConditions and getTimeProperty, and passed to
     * addTimeNotCounted; changing a value changes the key callers look up.
     */
    public final static String TOO_MUCH_SIM_TIME = "tooMuchSimTime";
    public final static String FLIGHT_TIME_MISSING_TO_COMPLETE = "FlightTimeMissingToComplete";
    public final static String SOLO_TIME_MISSING_TO_COMPLETE = "SoloTimeMissingToComplete";
    public final static String SOLO_CROSSCOUNTRY_TIME_MISSING_TO_COMPLETE = "SoloCrossCountryTimeMissingToComplete";
    public final static String CROSSCOUNTRY_TIME_MISSING_TO_COMPLETE = "CrossCountryTimeMissingToComplete";
    public final static String FI_TIME_MISSING_TO_COMPLETE = "FiTimeMissingToComplete";
    public final static String EMERGENCY_TRAINING_MISSING_TO_COMPLETE = "EmergencyTriningMissingToComplete";
    public final static String UNUSUAL_ATTITUDE_TRAINING_MISSING_TO_COMPLETE = "UnusualAttitudeTrainingMissingToComplete";
    public final static String THEORETICAL_EXAM_MISSING_TO_COMPLETE = "TheoreticalExamMissingToComplete";
    public final static String RADIO_PRIVILEDGE_MISSING_TO_COMPLETE = "RadioPriviledgeMissingToComplete";
    public final static String CROSSCOUNTRY_TRIANGLE_MISSING_TO_COMPLETE= "CrossCountryTriangleMissingToComplete";

    private static final Time T0 = new Time(0, 0, 0);

    /** Minimum total flight time which must give proof of to complete the training */
    protected Time flightTimeNeededToComplete;

    /** Minimum solo flight time which must give proof of to complete the training */
    protected Time soloTimeNeededToComplete;

    /** Minimum cross country time which must give proof of to complete the training */
    protected Time crossCountryTimeNeededToComplete;

    /** Minimum solo cross country time which must give proof of to complete the training */
    protected Time soloCrossCountryTimeNeededToComplete;

    /** Minimum time with a FI which must give proof of to complete the training */
    protected Time fiTimeNeededToComplete;

    /** How many hours of simulator time can count as flight time to complete the training? */
    protected final Time maxAllowedSimTime = new Time(5, 0, 0);

    /** Total flight time written in the log */
    protected Time flightTime;

    /** Total time airborne. */
    protected Time timeAirborne;

    /** Total time logged as solo flight. */
    protected Time soloTime;

    /** Time flown with a FI. */
    protected Time fiTime;

    /** Simulator time. */
    protected Time simTime;

    /** Time flown as cross country flight in total. */
    protected Time crossCountryTime;

    /** Solo time flown as cross country flight. */
    protected Time soloCrossCountryTime;

    /** The time missing to fulfill the cross country flight time required for the training */
    protected Time crossCountryTimeMissingToComplete;

    /** The time missing to fulfill the solo cross country flight time required for the training */
    protected Time soloCrossCountryTimeMissingToComplete;

    /** The time missing to fulfill the requirement for time flown with a FI. */
    protected Time fiTimeMissingToComplete;

    /** The time missing to fulfill the requirement for time flown in total. */
    protected Time flightTimeMissingToComplete;

    /** The time missing to fulfill the requirement for solo time. */
    protected Time soloTimeMissingToComplete;

    /** Has the student passed the theoretical exam? */
    protected boolean hasTheoreticalExam = false;

    /** Does the student hold a radio privilege? */
    protected boolean hasRadioPriviledge = false;

    /** Has the student finished the minimum set of unusual attitude training? */
    protected boolean hasUnusualAttitudestrining = false;

    /** Has the student finished the emergency training? */
    protected boolean hasEmergencyTraining = false;

    /** Has the student finished the minimum set of cross country training? */
    protected boolean hasTriangle = false;

    /**
     * Constructor.
     * @param log The student log to evaluate.
     */
    public JarPplaTrainingEvaluator(StudentLog log) {
        super(log);
    }

    @Override
    public String getEvaluatorDescription() {
        return "Properties.JarPplaTrainingEvaluator.description";
    }

    @Override
    public boolean isSupporting(LicenceTitle licence, Set<RatingTypeMapper> ratings) {
        if (LicenceTitle.PPLA != licence) {
            return false;
        }
        return ratings.stream().anyMatch(this::isSupporting);
    }

    @Override
    public boolean isSupporting(RatingTypeMapper rtm) {
        // Only SEP land class ratings are accepted; any other class or a non-class rating is
        // rejected.
        if (rtm.isClassRating() && rtm.getAcClass() == AircraftClass.SEP_Land) {
            return true;
        }

        return false;
    }

    @Override
    protected void initEvaluation() {
        // The requirements are reset on each run, which matters because checkSimulatorTime raises
        // them; without the reset, repeated evaluations would keep piling up the excess.
        super.initEvaluation();
        this.flightTime = log.getTotalFlightTime();
        this.timeAirborne = log.getTotalTimeAirborne();
        this.soloTime = log.getTotalSoloTime();
        // Required minimums: 45h total, 10h solo, 10h cross country, 5h solo cross country, 25h
        // with a FI.
        this.flightTimeNeededToComplete = new Time(45, 0, 0);
        this.soloTimeNeededToComplete = new Time(10, 0, 0);
        this.crossCountryTimeNeededToComplete = new Time(10, 0, 0);
        this.soloCrossCountryTimeNeededToComplete = new Time(5, 0, 0);
        this.fiTimeNeededToComplete = new Time(25, 0, 0);
        this.simTime = this.log.getTotalSimulatorTime();
        this.crossCountryTime = this.log.getTotalCrossCountryTime();
        this.soloCrossCountryTime = this.log.getTotalCrossCountrySoloTime();
        this.fiTime = log.getTotalFiTime();
    }

    @Override
    protected void completeEvaluation() {
        super.completeEvaluation();
        // Must run before checkFlightTime and checkFiTime, because it raises the requirements
        // those checks compare against.
        checkSimulatorTime();
        checkFlightTime();
        checkFiTime();
        checkSoloTime();
        checkCrossCountryTime();
        checkSoloCrossCountryTime();
        // The boolean conditions are read from the log at completion time, not at init time.
        this.hasEmergencyTraining = log.hasEmergencyTraining();
        this.hasUnusualAttitudestrining = log.hasUnusualAttitudedTraining();
        this.hasTheoreticalExam = log.hasPassedTheoreticalExam();
        // A radio privilege counts as held whenever the log returns a non-null value.
        this.hasRadioPriviledge = log.getRadioPrivilege() != null;
        this.hasTriangle = log.hasTriangle();
    }

    /**
     * Checks if the required time with a FI has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkFiTime() {
        // the FI time requirement.
        if (this.fiTimeNeededToComplete.before(fiTime)) {
            this.fiTimeMissingToComplete = T0;
        } else {
            this.fiTimeMissingToComplete = fiTimeNeededToComplete.difference(fiTime);
        }
    }

    /**
     * Checks if the required solo cross country time has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkSoloCrossCountryTime() {
        // the solo cross country time requirement.
        if (this.soloCrossCountryTimeNeededToComplete.before(soloCrossCountryTime)) {
            this.soloCrossCountryTimeMissingToComplete = T0;
        } else {
            this.soloCrossCountryTimeMissingToComplete = soloCrossCountryTimeNeededToComplete
                    .difference(soloCrossCountryTime);
        }
    }

    /**
     * Checks if the required cross country time has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkCrossCountryTime() {
        // the cross country time requirement.
        if (this.crossCountryTimeNeededToComplete.before(crossCountryTime)) {
            this.crossCountryTimeMissingToComplete = T0;
        } else {
            this.crossCountryTimeMissingToComplete = crossCountryTimeNeededToComplete
                    .difference(crossCountryTime);
        }
    }

    /**
     * Checks if the required solo time has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkSoloTime() {
        // the solo flight time requirement.
        if (this.soloTimeNeededToComplete.before(soloTime)) {
            this.soloTimeMissingToComplete = T0;
        } else {
            this.soloTimeMissingToComplete = soloTimeNeededToComplete.difference(soloTime);
        }
    }

    /**
     * Checks if the required total flight time has been reached.
     * Stores the missing time in the appropriate variable (T0 if nothing is missing).
     */
    private void checkFlightTime() {
        // the total flight time requirement.
        if (this.flightTimeNeededToComplete.before(flightTime)) {
            // When the logged time equals the requirement, before() does not take this branch, so
            // the difference is taken and, given a difference of zero for equal times, comes out
            // as zero.
            this.flightTimeMissingToComplete = T0;
        } else {
            // Example: 45:00 required and 38:00 logged leaves 7:00 missing.
            this.flightTimeMissingToComplete = flightTimeNeededToComplete.difference(flightTime);
        }
    }

    /**
     * Checks if more simulator time has been logged than may be counted. The excess time
     * is recorded as not counted and added to the required flight time and FI time.
     */
    private void checkSimulatorTime() {
        // If the simulator time does not exceed the allowed maximum: nothing to do here.
        if (!simTime.after(maxAllowedSimTime)) {
            return;
        }
        // More time logged than allowed, the excess time must not be counted
        Time notCounted = simTime.difference(maxAllowedSimTime);
        // Records the excess under TOO_MUCH_SIM_TIME through the base class.
        addTimeNotCounted(TOO_MUCH_SIM_TIME, notCounted);
        // The excess time is added to the required flight time ...
        flightTimeNeededToComplete = flightTimeNeededToComplete.add(notCounted);
        // ... and the FI time.
        fiTimeNeededToComplete = fiTimeNeededToComplete.add(notCounted);
    }

    @Override
    public boolean trainingCanComplete() {
        if (!isEvaluated) {
            throw new IllegalStateException();
        }

        // Training cannot complete unless required training time has been completed.
        if (flightTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }

        if (fiTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }

        if (soloTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }

        if (crossCountryTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }

        if (soloCrossCountryTimeMissingToComplete.asSeconds() > 0) {
            return false;
        }

        // Every time requirement must be met and all five boolean conditions must hold.
        if (hasTriangle && hasUnusualAttitudestrining && hasEmergencyTraining && hasRadioPriviledge
                && hasTheoreticalExam) {
            return true;
        }

        return false;
    }

    @Override
    public Time getTimeProperty(String property) {
        if (!isEvaluated) {
            throw new IllegalStateException();
        }

        if (property.equals(FLIGHT_TIME_MISSING_TO_COMPLETE)) {
            return flightTimeMissingToComplete;
        } else if (property.equals(SOLO_TIME_MISSING_TO_COMPLETE)) {
            return soloTimeMissingToComplete;
        } else if (property.equals(SOLO_CROSSCOUNTRY_TIME_MISSING_TO_COMPLETE)) {
            return soloCrossCountryTimeMissingToComplete;
        } else if (property.equals(CROSSCOUNTRY_TIME_MISSING_TO_COMPLETE)) {
            return crossCountryTimeMissingToComplete;
        } else if (property.equals(FI_TIME_MISSING_TO_COMPLETE)) {
            return fiTimeMissingToComplete;
        } else {
            return super.getTimeProperty(property);
        }
    }


    /**
     * Returns the key for an unsatisfied condition "we did not find the required minimum set
     * of cross country flights". Subclasses may use other keys for their rating.
     *
     * @return Returns CROSSCOUNTRY_TRIANGLE_MISSING_TO_COMPLETE;
     */
    protected String getTriangleUnsatisfiedKey () {
        // Used only for the triangle entry of getUnsatisfiedConditions, so a subclass override
        // changes just that key.
        return CROSSCOUNTRY_TRIANGLE_MISSING_TO_COMPLETE;
    }

    @Override
    public List<Pair<String, Object>> getUnsatisfiedConditions() {
        if (!isEvaluated) {
            throw new IllegalStateException();
        }
        if (this.trainingCanComplete()) {
            return Collections.emptyList();
        }

        // In any other case there is an entry in the list of unfullfilled conditions.
        List<Pair<String, Object>> answer = new LinkedList<>();

        {
            List<Pair<String, Object>> superClassList = super.getUnsatisfiedConditions();
            for (Pair<String, Object> p : superClassList) {
                answer.add(p);
            }
        }

        if (this.flightTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(FLIGHT_TIME_MISSING_TO_COMPLETE, flightTimeMissingToComplete));
        }
        if (this.soloTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(SOLO_TIME_MISSING_TO_COMPLETE, soloTimeMissingToComplete));
        }
        if (this.fiTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(FI_TIME_MISSING_TO_COMPLETE, fiTimeMissingToComplete));
        }
        // A hook method, so subclasses can change how the cross country shortfall is reported.
        getUnsatisfiedCrossCountryCondition(answer);
        if (this.soloCrossCountryTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(SOLO_CROSSCOUNTRY_TIME_MISSING_TO_COMPLETE,
                    soloCrossCountryTimeMissingToComplete));
        }
        if (!hasTheoreticalExam) {
            // Boolean conditions carry a null value and only the key signals the shortfall.
            answer.add(new Pair<String, Object>(THEORETICAL_EXAM_MISSING_TO_COMPLETE, null));
        }
        if (!hasRadioPriviledge) {
            answer.add(new Pair<String, Object>(RADIO_PRIVILEDGE_MISSING_TO_COMPLETE, null));
        }
        if (!hasEmergencyTraining) {
            answer.add(new Pair<String, Object>(EMERGENCY_TRAINING_MISSING_TO_COMPLETE, null));
        }
        if (!hasUnusualAttitudestrining) {
            answer.add(new Pair<String, Object>(UNUSUAL_ATTITUDE_TRAINING_MISSING_TO_COMPLETE, null));
        }
        if (!hasTriangle) {
            answer.add(new Pair<String, Object>(getTriangleUnsatisfiedKey(), null));
        }

        return answer;
    }

    /**
     * Adds the condition describing the "not fullfilled Cross country requirement" to the given
     * list.
     *
     * @param answer The list.
     */
    protected void getUnsatisfiedCrossCountryCondition(List<Pair<String, Object>> answer) {
        if (this.crossCountryTimeMissingToComplete.asSeconds() > 0) {
            answer.add(new Pair<String, Object>(CROSSCOUNTRY_TIME_MISSING_TO_COMPLETE,
                    crossCountryTimeMissingToComplete));
        }
    }

}
