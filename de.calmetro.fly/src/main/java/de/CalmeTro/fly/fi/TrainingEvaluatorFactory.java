/*
 * Picks the training evaluators that apply to a student log, based on its aspired licence and
 * ratings. The public getEvaluator(StudentLog) first walks the aspired aircraft class ratings,
 * then the non-class ratings, and asks a private overload for each one. It collects every
 * evaluator that is not null, so class evaluators come before non-class ones. If nothing matches,
 * a single generic TrainingEvaluator is returned, so callers always get a list with at least one
 * entry. The factory is shared through getDefault, which creates it on first use.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class TrainingEvaluatorFactory {
    
  /**
   * Starts as null; getDefault creates the instance on the first call and returns the same one
   * afterwards.
   */
  static TrainingEvaluatorFactory instance;
  
  public static TrainingEvaluatorFactory getDefault() {
    if (instance==null) {
      instance = new TrainingEvaluatorFactory();
    }
    return instance;
  }
  
  private TrainingEvaluatorFactory() {    
  }

  /**
   * Only SEP_Land combined with one of four licences yields an evaluator. Any other pair returns
   * null, and the caller skips null results.
   */
  private ITrainingEvaluator getEvaluator(final LicenceTitle licence, final AircraftClass acc, final StudentLog l) {    
    if ((licence == LicenceTitle.EASA_PPLA) && (acc == AircraftClass.SEP_Land)) {
      return new EasaPplaTrainingEvaluator(l);
    }
    if ((licence == LicenceTitle.EASA_LAPLA) && (acc == AircraftClass.SEP_Land)) {
      return new EasaLaplaTrainingEvaluator(l);
    }    
    if ((licence == LicenceTitle.PPLA) && (acc == AircraftClass.SEP_Land)) {
      return new JarPplaTrainingEvaluator(l);
    }
    if ((licence == LicenceTitle.PPLN) && (acc == AircraftClass.SEP_Land)) {
      return new PplnGermanyTrainingEvaluator(l);
    }    
    return null;
  }

  /**
   * Only the NVFR rating has evaluators. PPLA and PPLN share the JAR evaluator, and EASA_PPLA gets
   * its own; everything else returns null.
   */
  private ITrainingEvaluator getEvaluator(final LicenceTitle licence, final RatingType r,
      final StudentLog l) {
    if (
        (RatingType.NVFR == r) && 
        ((LicenceTitle.PPLA == licence) || (LicenceTitle.PPLN == licence))
        ) {
      return new JarNfqTrainingEvaluator(l);
    }
    if ((RatingType.NVFR == r) && (LicenceTitle.EASA_PPLA == licence)) {
      return new EasaNfqTrainingEvaluator(l);      
    }
    return null;
  }

 
  /**
   * Is there an evaluation rule for this student log?
   * Create the appropriate rule evaluator.
   * @param l - the student log
   * @return - the matching training evaluators, or a single default training evaluator if none matches
   */
  public List<ITrainingEvaluator> getEvaluator(final StudentLog l) {
    // Stays null until the first match, which lets the end of the method tell "nothing matched"
    // apart from a filled list.
    List<ITrainingEvaluator> answer = null;
    final LicenceTitle licence = l.getAspiredLicence();
    Set<AircraftClass> acRatings = l.getAspiredClassRatings();
    for (AircraftClass acc : acRatings) {
      final ITrainingEvaluator e = getEvaluator(licence, acc, l);
      if (e != null) {
        if (answer==null) {
          answer = new ArrayList<>();
        }
        answer.add(e);
      }
    }
    
    Set<RatingType> ratings = l.getAspiredNonClassRatings();
    for (RatingType r : ratings) {
      final ITrainingEvaluator e = getEvaluator(licence, r, l);
      if (e != null) {
        if (answer==null) {
          answer = new ArrayList<>();
        }
        answer.add(e);
      }
    }
    if (answer!=null) {
      // Holds because the list is only created right before an element is added to it.
      assert !answer.isEmpty();
      return answer;
    } else {
      // Example: a PPLN log with no SEP_Land class and no NVFR rating matches nothing, so the
      // result is a one-element immutable list holding a TrainingEvaluator.
      return Collections.singletonList(new TrainingEvaluator(l));
    }
  }
}
