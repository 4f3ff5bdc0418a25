/*
 * Evaluates a student log against fixed PPL(N) completion requirements when the training targets a
 * single-engine piston land class rating. The inherited evaluate() calls initEvaluation, which
 * loads the log totals and sets a 35-hour flight target and a 10-hour solo target. It then calls
 * completeEvaluation, which charges any simulator time as not counted, computes the missing flight
 * and solo time, and reads the training flags from the log. The query methods throw
 * IllegalStateException until then; all of them read these shared computed fields.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PplnGermanyTrainingEvaluator extends TrainingEvaluator {
	public static final String TOO_MUCH_SIM_TIME="tooMuchSimTime";
	public static final String FLIGHT_TIME_MISSING_TO_COMPLETE="FlightTimeMissingToComplete";
	public static final String SOLO_TIME_MISSING_TO_COMPLETE="SoloTimeMissingToComplete";
	public static final String EMERGENCY_TRAINING_MISSING_TO_COMPLETE ="EmergencyTriningMissingToComplete";
	public static final String UNUSUAL_ATTITUDE_TRAINING_MISSING_TO_COMPLETE ="UnusualAttitudeTrainingMissingToComplete";
	public static final String THEORETICAL_EXAM_MISSING_TO_COMPLETE ="TheoreticalExamMissingToComplete";
	public static final String RADIO_PRIVILEDGE_MISSING_TO_COMPLETE ="RadioPriviledgeMissingToComplete";
	public static final String CROSSCOUNTRY_TRIANGLE_MISSING_TO_COMPLETE ="CrossCountryTriangleMissingToComplete";

	public static final String SPECIAL_COND_TRAINING_COMPLETED_4_MONTH="TrainingCompletedInFourMonth";
	public static final String TRAINING_COMPLETED_4_MONTH_DEADLINE="TrainingCompletedInFourMonth.Deadline";

	/**
	 * Days used both to test how long training has run and to compute the deadline for the
	 * four-month special condition.
	 */
	private static int FOUR_MONTH_DAYS = 120;
	private static Time T5 = new Time(5,0,0);

	
	private static final Time T0= new Time(0,0,0);
	protected Time flightTimeNeededToComplete;
	protected Time soloTimeNeededToComplete;
	/**
	 * Zero, so every minute of simulator time is treated as not counted toward the flight target.
	 */
	protected final Time maxAllowedSimTime=T0;
	
	protected Time flightTime;
	protected Time timeAirborne;
	protected Time soloTime;
	protected Time simTime;
	protected Time flightTimeMissingToComplete;
	protected Time soloTimeMissingToComplete;
    protected boolean hasTheoreticalExam = false;
    protected boolean hasRadioPriviledge = false;
    protected boolean hasUnusualAttitudesTraining = false;
    protected boolean hasEmergencyTraining = false;
    protected boolean hasTriangle=false;

	
	public PplnGermanyTrainingEvaluator(StudentLog l) {
		super(l);
	}
	
	
	@Override
	public String getEvaluatorDescription() {
		return "Properties.PplnGermanyTrainingEvaluator.description";
	}

	@Override
	public boolean isSupporting(LicenceTitle licence,Set<RatingTypeMapper> ratings) {
		// Other licences are rejected outright; any extra ratings in the set are ignored as long
		// as one SEP land class rating is present.
		if (LicenceTitle.PPLN!=licence) return false;
		AircraftClass rating=AircraftClass.SEP_Land;
		//search SEP(land) 
		//there might be other ratings that we don't understand!
		for (RatingTypeMapper rtm:ratings) {
			if (rtm.isClassRating() && rtm.getAcClass()==rating) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isSupporting(RatingTypeMapper rtm) {
		if (rtm.isClassRating() && rtm.getAcClass()==AircraftClass.SEP_Land) {
			return true;
		}
		return false;
	}

	
	
	
	
	@Override
	protected void initEvaluation() {
		super.initEvaluation();
		flightTime=log.getTotalFlightTime();
		timeAirborne=log.getTotalTimeAirborne();
		soloTime=log.getTotalSoloTime();
		flightTimeNeededToComplete = new Time(35,0,0);
		soloTimeNeededToComplete = new Time(10,0,0);
		simTime=log.getTotalSimulatorTime();
	}
	
	
	@Override
	protected void completeEvaluation() {
		super.completeEvaluation();
		// Must run before checkFlightTime because it raises flightTimeNeededToComplete; e.g. 2h
		// simulator time makes the target 37h, so 36h logged still leaves 1h missing.
		checkSimulatorTime();
		checkFlightTime();
		checkSoloTime();
		hasEmergencyTraining=log.hasEmergencyTraining();
		hasUnusualAttitudesTraining=log.hasUnusualAttitudedTraining();
		hasTheoreticalExam=log.hasPassedTheoreticalExam();
		hasRadioPriviledge=(log.getRadioPrivilege()!=null);
		hasTriangle=log.hasTriangle();
	}

	private void checkSoloTime() {
		// Only strictly more than the target yields zero; otherwise the shortfall is target minus
		// logged, e.g. 10h target and 7h30 solo gives 2h30 missing.
		if (soloTimeNeededToComplete.before(soloTime)) {
			soloTimeMissingToComplete=T0;
		}
		else {
			soloTimeMissingToComplete = soloTimeNeededToComplete.difference(soloTime);
		}	
	}

	private void checkFlightTime() {
		if (flightTimeNeededToComplete.before(flightTime)) {
			flightTimeMissingToComplete=T0;
		}
		else {
			flightTimeMissingToComplete=flightTimeNeededToComplete.difference(flightTime);
		}
		
	}

	private void checkSimulatorTime() {
		// With a zero allowance, any positive simulator time passes this test and is recorded
		// under TOO_MUCH_SIM_TIME, accumulating with earlier entries for that category.
		if (!simTime.after(maxAllowedSimTime)) return;
		Time notCounted = simTime.difference(maxAllowedSimTime);
		addTimeNotCounted(PplnGermanyTrainingEvaluator.TOO_MUCH_SIM_TIME,notCounted);
		//add corresponding flight time
		flightTimeNeededToComplete=
				flightTimeNeededToComplete.add(notCounted);
		
	}

	@Override
	public boolean trainingCanComplete() {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		// All five log flags must hold before the hours are even checked.
		if (!this.hasTriangle || !hasUnusualAttitudesTraining || !hasEmergencyTraining || !hasRadioPriviledge || !hasTheoreticalExam) {
			return false;
		}
		//check hours
		if (soloTimeMissingToComplete.asSeconds()>0) return false;	
		if (flightTimeMissingToComplete.asSeconds()>0) return false;	
		return true;
	}
	
	@Override
	public List<String> trainingCanCompleteUnderSpecialCondition() {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
			// The four-month rule is the only special condition this evaluator knows.
			if (checkSpecialConditionCompleteIn4Month()) {
				return Collections.singletonList(SPECIAL_COND_TRAINING_COMPLETED_4_MONTH);
			}
		
		return Collections.emptyList();
	}
	
	/**
	 * Holds only when normal completion fails, training started no more than FOUR_MONTH_DAYS ago,
	 * and missing flight time of at most five hours is the single unsatisfied condition. E.g. 32h
	 * flown and no simulator time on day 100 leaves 3h missing and qualifies; 29h leaves 6h and
	 * fails, as does any solo shortfall, since it adds a second entry.
	 */
	private boolean checkSpecialConditionCompleteIn4Month() {
		//check for special conditions
		if (trainingCanComplete()) return false;
		//check time
		DateInterval di = new  DateInterval(log.getTrainingStart(),new Date());
		if (di.length()>FOUR_MONTH_DAYS) return false;
		//the only fault: to little flight time; must miss no more than five hours
		List<Pair<String, Object>> unsatisfied = getUnsatisfiedConditions();
		if (unsatisfied.size()!=1) return false;
		if (!unsatisfied.get(0).first().equals(PplnGermanyTrainingEvaluator.FLIGHT_TIME_MISSING_TO_COMPLETE)) return false;
		Time missingFlightTime = (Time)unsatisfied.get(0).second();
		if (missingFlightTime.after(T5)) return false;
		return true;
	}
	

	@Override
	public Time getTimeProperty(String property) {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		if (property.equals(FLIGHT_TIME_MISSING_TO_COMPLETE)) {
			return flightTimeMissingToComplete;
		}
		if (property.equals(SOLO_TIME_MISSING_TO_COMPLETE)) {
			return soloTimeMissingToComplete;
		}
			
		// Unknown names go to the base class, which throws IllegalArgumentException.
		return super.getTimeProperty(property);
	}


	
	
	@Override
	public List<Pair<String, Object>> getUnsatisfiedConditions() {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		// Entries appear in a fixed order: base-class conditions, then flight, solo, exam, radio,
		// emergency, unusual attitudes, triangle. Time entries carry the missing Time; flag
		// entries carry null.
		if (trainingCanComplete()) return Collections.emptyList();
		List<Pair<String, Object>> answer = new LinkedList<Pair<String, Object>>();
		List<Pair<String, Object>> superList = super.getUnsatisfiedConditions();
		for (Pair<String, Object> p:superList) {
			answer.add(p);
		}
		if (flightTimeMissingToComplete.asSeconds()>0) {
			answer.add(new Pair<String, Object>(FLIGHT_TIME_MISSING_TO_COMPLETE, flightTimeMissingToComplete));
		}
		if (soloTimeMissingToComplete.asSeconds()>0){
			answer.add(new Pair<String, Object>(SOLO_TIME_MISSING_TO_COMPLETE, soloTimeMissingToComplete));
		}
		if (!hasTheoreticalExam) {
			answer.add(new Pair<String, Object>(THEORETICAL_EXAM_MISSING_TO_COMPLETE, null));
		}
		if (!hasRadioPriviledge) {
			answer.add(new Pair<String, Object>(RADIO_PRIVILEDGE_MISSING_TO_COMPLETE, null));
		}
		if (!hasEmergencyTraining) {
			answer.add(new Pair<String, Object>(EMERGENCY_TRAINING_MISSING_TO_COMPLETE, null));
		}
		if (!hasUnusualAttitudesTraining) {
			answer.add(new Pair<String, Object>(UNUSUAL_ATTITUDE_TRAINING_MISSING_TO_COMPLETE, null));
		}
		if (!hasTriangle) {
			answer.add(new Pair<String, Object>(CROSSCOUNTRY_TRIANGLE_MISSING_TO_COMPLETE,null));
		}

		
		return answer;
	}
	
	
	@Override
	public List<Pair<String, Object>> getSpecialConditions(String condId) {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		if (condId.equals(SPECIAL_COND_TRAINING_COMPLETED_4_MONTH)) {
			if (checkSpecialConditionCompleteIn4Month()) {

				//deadline
				Calendar cal = GregorianCalendar.getInstance();
				
				cal.setTime(log.getTrainingStart());
				// Adding days through DAY_OF_MONTH rolls over month and year boundaries, giving a
				// deadline of training start plus 120 days.
				cal.add(Calendar.DAY_OF_MONTH, FOUR_MONTH_DAYS);
				Pair<String, Object> p = new Pair<String, Object>(TRAINING_COMPLETED_4_MONTH_DEADLINE, cal.getTime());
				return Collections.singletonList(p);
			}
		}
		// Reached for other ids or when the condition does not hold; the base class then returns
		// an empty list.
		return super.getSpecialConditions(condId);
	}
	

}
