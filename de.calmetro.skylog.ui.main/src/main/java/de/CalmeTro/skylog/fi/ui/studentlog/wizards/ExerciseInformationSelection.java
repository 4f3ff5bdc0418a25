/*
 * Tracks, for one target exercise placeholder, an optionally chosen source exercise and two flags
 * saying whether its started lesson and its completed lesson are copied. isInformationCopied and
 * isInformationConsistent evaluate that choice. matchByReference and matchByObjective score a
 * candidate exercise as a MatchInfo, and MatchInfo.better keeps the higher score.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.skylog.util.StringUtils;

/**
 * Describes one exercise that needs to be confirmed with regard to
 * the information to be copied and the information for the selection.
 */
class ExerciseInformationSelection {
	/**
	 * The target is fixed, while source stays null until a source exercise is chosen.
	 */
	private final ExercisePlaceholder exercise;
	private Exercise source;
	private boolean copyStarted = false;
	private boolean copyCompleted = false;
	
	ExerciseInformationSelection(ExercisePlaceholder e) {
		exercise = e;
	}
	
	ExercisePlaceholder getExercise() {
		return exercise;
	}	

	/**
	 * setExercise and setSource both assign the source field.
	 */
	void setExercise(Exercise e) {
		source = e;
	}	
	
	String getExerciseId() {
		return exercise.getTemplate().getExerciseId();
	}
	
	String getReference() {
		return exercise.getTemplate().getReference();
	}
	
	String getObjective() {
		return exercise.getTemplate().getObjective();
	}

	/**
	 * Returns "" without a source. Otherwise it joins id, reference and objective with spaces, so
	 * id "1", reference "A" and objective "Taxi" give "1 A Taxi".
	 */
	String getSourceDescription() {
		if(source == null) {
			return "";
		}
		ExerciseTemplate t = source.getTemplate();
		return describe(t);
	}
	
	static String describe(ExerciseTemplate t) {
		return 	t.getExerciseId() + " " +
				t.getReference() + " " +
				t.getObjective();
	}
		
	Lesson getSourceStarted() {
		if(source == null) {
			return null;
		}
		return source.getStarted();
	}	
	
	Lesson getSourceCompleted() {
		if(source == null) {
			return null;
		}
		return source.getCompleted();
	}

	boolean getCopyStarted() {
		return copyStarted;
	}	
	
	boolean getCopyCompleted() {
		return copyCompleted;
	}
	
	void setCopyStarted(boolean copyStarted) {
		this.copyStarted = copyStarted;
	}
	
	void setCopyCompleted(boolean copyCompleted) {
		this.copyCompleted = copyCompleted;
	}
	
	Exercise getSource() {
		return source;
	}
	
	void setSource(Exercise source) {
		this.source = source;
	}
	
	/**
	 * If the return value is true, then values will get copied from
	 * {@link #getSource()}.
	 */
	boolean isInformationCopied() {
		// A flag counts only if the source has the matching lesson. Example: copyStarted is true
		// but getStarted() is null and copyCompleted is false, so the result is false.
		if(source == null) {
			return false;
		}
		if(
			copyStarted &&
			source.getStarted() != null
		)
		{
			return true;
		}
		if(
			copyCompleted &&
			source.getCompleted() != null
		)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike isInformationCopied, a missing source is consistent when neither flag is set and
	 * inconsistent when either flag is set. With a source present, both methods give the same
	 * result.
	 */
	boolean isInformationConsistent() {
		if(source == null) {
			if(!copyStarted && !copyCompleted) {
				return true;
			}
			return false;
		}
		if(
			copyStarted &&
			source.getStarted() != null
		)
		{
			return true;
		}
		if(
			copyCompleted &&
			source.getCompleted() != null
		)
		{
			return true;
		}
		
		return false;
	}
	
	MatchInfo matchByReference(Exercise e) {
		String targetRef = getReference();
		String sourceRef = e.getTemplate().
			getReference();
		
		double d = StringUtils.computeNormalizedLevenshteinDistance(
			targetRef, sourceRef
		);

		return new MatchInfo(
			this, e, d
		);
	}
	
	MatchInfo matchByObjective(Exercise e) {
		String targetObj = getObjective();
		String sourceObj = e.getTemplate().
			getObjective();
		
		// Both normalized measures are computed, and the larger one becomes the match degree.
		double d1 = StringUtils.computeNormalizedCommonSubstringLength(
			targetObj, sourceObj
		);
		double d2 = StringUtils.computeNormalizedLevenshteinDistance(
			targetObj, sourceObj
		);

		return new MatchInfo(
			this, e, d1 > d2 ? d1 : d2
		);
	}
	
	/**
	 * Its signature fits unbound method references such as
	 * ExerciseInformationSelection::matchByReference.
	 */
	interface Matcher {
		MatchInfo match(
				ExerciseInformationSelection selection,
				Exercise candidate
		);
	}
	
	static class MatchInfo {
		ExerciseInformationSelection selection;
		Exercise match;
		double degree;
		
		MatchInfo(
			ExerciseInformationSelection sel,
			Exercise e,
			double deg
		)
		{
			selection = sel;
			match = e;
			degree = deg;
		}
		
		/**
		 * Degree 0 and no exercise, so isMatch() is false; useful as a starting value when folding
		 * candidates with better().
		 */
		static MatchInfo worst() {
			return new MatchInfo(
				null, null, 0
			);
		}
		MatchInfo better(MatchInfo other) {
			// On a tie this instance wins, so 0.5 against 0.5 keeps the earlier result.
			return degree >= other.degree ? this : other;
		}
		
		boolean isMatch() {
			// A match needs both a candidate exercise and a degree above zero.
			if(match != null && degree > 0.0) {
				return true;
			}
			return false;
		}
	}	
}
