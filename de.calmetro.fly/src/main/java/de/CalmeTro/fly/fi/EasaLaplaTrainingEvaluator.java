/*
 * Evaluates a student log for the EASA_LAPLA licence by reusing the JarPplaTrainingEvaluator flow
 * with its own description key, Time targets, triangle message key and cross-country check.
 * initEvaluation sets these targets before the inherited checks compare them with the log totals.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.util.List;
import java.util.Set;

public class EasaLaplaTrainingEvaluator extends JarPplaTrainingEvaluator {
	public static final String CROSSCOUNTRY_TRIANGLE_MISSING_TO_COMPLETE_LAPL = "CrossCountryTriangleMissingToCompleteLapl";

	public EasaLaplaTrainingEvaluator(StudentLog l) {
		super(l);
	}

	@Override
	public String getEvaluatorDescription() {
		return "Properties.EasaLaplaTrainingEvaluator.description";
	}

	@Override
	public boolean isSupporting(LicenceTitle licence, Set<RatingTypeMapper> ratings) {
		if(LicenceTitle.EASA_LAPLA != licence) {
			return false;
		}
		// The licence alone is not enough: at least one rating must pass the single-argument
		// isSupporting, so an empty set gives false.
		return ratings.stream().anyMatch(this::isSupporting);
	}

	@Override
	protected void initEvaluation() {
		// The parent runs first so that the values assigned below replace whatever it set.
		super.initEvaluation();
		this.flightTime = log.getTotalFlightTime();
		this.timeAirborne = log.getTotalTimeAirborne();
		this.soloTime = log.getTotalSoloTime();
		// The targets are fixed here: total 30, solo 6, cross-country and solo cross-country 3
		// each, and fi 25.
		this.flightTimeNeededToComplete = new Time(30, 0, 0);
		this.soloTimeNeededToComplete = new Time(6, 0, 0);
		this.crossCountryTimeNeededToComplete = new Time(3, 0, 0);
		this.soloCrossCountryTimeNeededToComplete = new Time(3, 0, 0);
		this.fiTimeNeededToComplete = new Time(25, 0, 0);
		this.simTime = log.getTotalSimulatorTime();
		this.crossCountryTime = log.getTotalCrossCountryTime();
		this.soloCrossCountryTime = log.getTotalCrossCountrySoloTime();
		this.fiTime = log.getTotalFiTime();
	}

	@Override
	protected String getTriangleUnsatisfiedKey() {
		return CROSSCOUNTRY_TRIANGLE_MISSING_TO_COMPLETE_LAPL;
	}

	/**
	 * Left empty, so no cross-country entry is ever added to answer.
	 */
	@Override
	protected void getUnsatisfiedCrossCountryCondition(List<Pair<String, Object>> answer) {
		// LAPL has no cross-country-condition
	}
}
