/*
 * Uses the JarNfqTrainingEvaluator evaluation unchanged, but with its own description key, and
 * accepts only the EASA_PPLA licence when at least one rating is supported.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;

import java.util.Set;

public class EasaNfqTrainingEvaluator extends JarNfqTrainingEvaluator {


	public EasaNfqTrainingEvaluator(StudentLog l) {
		super(l);
	}
	
	@Override
	public String getEvaluatorDescription() {
		return "Properties.EasaNfqTrainingEvaluator.description";
	}


	@Override
	public boolean isSupporting(LicenceTitle licence, Set<RatingTypeMapper> ratings) {
		if(LicenceTitle.EASA_PPLA != licence) {
			return false;
		}
		return ratings.stream().anyMatch(this::isSupporting);
	}
}
