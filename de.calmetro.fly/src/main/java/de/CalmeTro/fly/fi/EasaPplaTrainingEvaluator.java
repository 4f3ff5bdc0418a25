/*
 * Keeps JarPplaTrainingEvaluator's targets and checks unchanged and adds its own description key.
 * It accepts a request only for the EASA_PPLA licence, and only when some rating in the set is
 * supported.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingTypeMapper;

import java.util.Set;

public class EasaPplaTrainingEvaluator extends JarPplaTrainingEvaluator {

    public EasaPplaTrainingEvaluator(StudentLog l) {
        super(l);
    }

    @Override
    public String getEvaluatorDescription() {
        return "Properties.EasaPplaTrainingEvaluator.description";
    }

    @Override
    public boolean isSupporting(LicenceTitle licence, Set<RatingTypeMapper> ratings) {
        if(LicenceTitle.EASA_PPLA != licence) {
            return false;
        }
        return ratings.stream().anyMatch(this::isSupporting);
    }
}
