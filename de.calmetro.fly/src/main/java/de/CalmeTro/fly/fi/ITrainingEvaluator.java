package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.List;
import java.util.Set;

public interface ITrainingEvaluator {

	public String getEvaluatorDescription();
	
	/**
	 * Whether this evaluator applies to training for licence lt, given the ratings the trainee
	 * already holds.
	 */
	public boolean isSupporting(LicenceTitle lt, Set<RatingTypeMapper> traineeRatings);

	public boolean isSupporting();
	
	public boolean isSupporting(RatingTypeMapper rtm);
	
	/**
	 * Must run before the result queries below can return meaningful values.
	 */
	public void evaluate();
	
	/**
	 * Valid only after evaluate().
	 */
	public boolean trainingCanComplete();
	
	/**
	 * @return {@code null} if the training can complete under some special condition - otherwise a list of descriptions of the necessary conditions.
	 */
	public List<String> trainingCanCompleteUnderSpecialCondition();

	/**
	 * Query evaluator for finer-grained evaluation of the various time training properties.
	 * Examples are 'TotalFlightTime', 'TotalMultiLdgsInSEA', ...
	 * 
	 * @param name name of the time property
	 * @return {@code null} if evaluator does not provide callback support for {@code name} - otherwise counted time.
	 */
	public Time getTimeProperty(String name);

	/**
	 * Query evaluator for finer-grained evaluation of the time within the various time training properties that has not been counted. 
	 * Examples are 'TotalFlightTime', 'TotalMultiLdgsInSEA', ...
	 * 
	 * @param name name of the time property
	 * @return {@code null} if evaluator does not provide callback support for {@code name} - otherwise time not counted.
	 */
	public Time getTimeNotCounted(String name);
	
	/**
	 * 
	 * @return {@code null} if nothing has to be reported - otherwise a list of (String, Object) pairs that describe what has not been counted.
	 */
	public List<Pair<String,Object>> getDataNotCounted();
	
	/** 
	 * Only available if {@code trainingCanComplete()} returns {@code false}.
	 * @return {@code null} if trainingCanComplete() returns {@code true} - otherwise a list of FlightConditions that have not been satisfied.
	 */
	public List<Pair<String,Object>> getUnsatisfiedConditions();

	/**
	 * Pairs describing special conditions for the property called name, with the same names as
	 * getTimeProperty.
	 */
	public List<Pair<String,Object>> getSpecialConditions(String name);
}
