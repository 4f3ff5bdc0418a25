package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link ITrainingEvaluator} that does not know or evaluate anything but the {@link StudentLog}; 
 * this is the general and independent super class 
 *
 */
public class TrainingEvaluator implements ITrainingEvaluator {

	protected StudentLog log;
	protected Map<String, Time> timesNotCounted;
	protected boolean isEvaluated=false;
	
	/**
	 * The log is required; the map of uncounted times starts empty.
	 */
	public TrainingEvaluator(StudentLog l) {
		if (l==null) {throw new IllegalArgumentException();}
		this.log=l;
		this.timesNotCounted=new HashMap<String, Time>();
	}

	@Override
	public String getEvaluatorDescription() {
		return "Properties.TrainingEvaluator.description";
	}

	/**
	 * Accumulates per category: adding 2 hours then 1 hour under one category stores 3 hours.
	 */
	protected Time addTimeNotCounted(String category, Time t) {
		Time c = timesNotCounted.get(category);
		if (c!=null) { c=c.add(t);}
		else c=t;
		timesNotCounted.put(category, c);
		return c;
	}
	
	@Override
	public Time getTimeNotCounted(String category) {
		// Returns null for a category that never had uncounted time.
		return timesNotCounted.get(category);
	}
	
	@Override
	public List<Pair<String, Object>> getDataNotCounted() {
		int size = timesNotCounted.size();
		if (size==0) return Collections.emptyList();
		List<Pair<String, Object>> answer = new ArrayList<Pair<String,Object>>(size);
		for (String s:timesNotCounted.keySet()) {
			Time t = timesNotCounted.get(s);
			answer.add(new Pair<String, Object>(s,t));
		}
		return answer;
	}
	
	@Override
	public boolean isSupporting(LicenceTitle licence, Set<RatingTypeMapper> ratings) {
		return false;
	}
	
	@Override
	public boolean isSupporting() {
		return isSupporting(log.getAspiredLicence(), log.getAspiredRatings());
	}
	
	@Override
	public boolean isSupporting(RatingTypeMapper rtm) { return false; };

	protected void initEvaluation() {
		
	}

	protected void evaluateLesson(Lesson l) {
		
	}
	
	protected void completeEvaluation() {
		//make all data available
		isEvaluated=true;
	}

	
	@Override
	public void evaluate() {
		initEvaluation();
		for (Lesson l:log.getLessons()) {
			evaluateLesson(l);
		}
		completeEvaluation();
	}
	
	
	@Override
	public boolean trainingCanComplete() {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		return false;
	}

	
	@Override
	public List<String> trainingCanCompleteUnderSpecialCondition() {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		return Collections.emptyList();
	}
	
	@Override
	public List<Pair<String, Object>> getUnsatisfiedConditions() {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		return Collections.emptyList();
	}

	@Override
	public List<Pair<String, Object>> getSpecialConditions(String condId) {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		return Collections.emptyList();
	}


	
	@Override
	public Time getTimeProperty(String property) {
		if (!isEvaluated) {
			throw new IllegalStateException();
		}
		throw new IllegalArgumentException();
	}
	
	

	/**
	 * This is a helper function to find the {@link Lesson} that contains the maximum
	 * of flight time. It is safe to call this function on an empty collection. Answer
	 * is <code>null</code> in this case.
	 * @param lessons
	 * @return the Lesson with the maximum of flight time
	 */
	protected Lesson maxFlightTime(Collection<Lesson> lessons) {
		Lesson aLesson=null;
		Time aLessonFlightTime = new Time(0,0,0);
		for (Lesson l:lessons) {
			// Uses after(), so on equal flight times the earliest lesson wins; lessons with zero
			// flight time are never chosen.
			if (l.getFlightTime().after(aLessonFlightTime)) {
				aLesson=l;
				aLessonFlightTime=l.getFlightTime();
			}
		}
		return aLesson;
	}


}
