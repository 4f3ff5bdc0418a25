/*
 * Holds one exercise of a syllabus: an id, a reference, an objective and planned dual and solo
 * Time values. Two templates are equal when they have the same exercise id and the same owning
 * syllabus. hashCode uses only the id, which fits equals because equal templates share it. Solo
 * and dual times are turned into display strings through time2String.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.Nls;
import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.Time;

/**
 * 
 * An exercise template is part of a syllabus definition of a flight instructor.
 * It have a name, a reference where to find content related documentation and
 * an objective which is described by a description.
 * 
 * @see Syllabus
 * @see Exercise
 * 
 * 
 *
 */
public class ExerciseTemplate implements Cloneable {
	
	public static final int EXERCISE_ID_LENGTH = 15;
	public static final int REFERENCE_LENGTH = 15;
	public static final int OBJECTIVE_LENGTH = 255;
	
	private Syllabus syllabus;
	private String exerciseId;
	private String reference;
	private String objective;
	private Time dualHours;
	private Time soloHours;
	@ForJpaUseOnly
	private long id;

	public ExerciseTemplate() {
		// only for jpa
	}

	public long getId() {
		return id;
	}

	@ForJpaUseOnly
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public ExerciseTemplate clone() {
		try {
			// The copy is shallow, so it shares the syllabus and the Time objects with the
			// original.
			return (ExerciseTemplate) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Could not cloe some child object");
		}
	}

	public ExerciseTemplate(Syllabus syllabus) {
		this.syllabus = syllabus;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which fits equals, where two null ids count as the same.
		if (this.exerciseId == null) {
			return 0;
		}
		return this.exerciseId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ExerciseTemplate)) {
			return false;
		}
		ExerciseTemplate t = (ExerciseTemplate) obj;
		boolean ids = this.exerciseId == null ? t.exerciseId == null : this.exerciseId.equals(t.exerciseId);
		// The same exercise id in different syllabuses gives unequal templates.
		if (ids && (this.syllabus == null ? t.syllabus == null : this.syllabus.equals(t.syllabus)))
			return true;
		return false;
	}

	public Syllabus getSyllabus() {
		return this.syllabus;
	}

	@ForJpaUseOnly
	public void setSyllabus(Syllabus syllabus) {
		this.syllabus = syllabus;
	}

	public String getExerciseId() {
		return this.exerciseId;
	}

	public void setExerciseId(String exerciseId) {
		this.exerciseId = exerciseId;
	}

	public String getReference() {
		// A stored null is read back as an empty string, while the setter keeps the null as it is.
		if (this.reference == null) {
			return "";
		}
		return this.reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getObjective() {
		return this.objective;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	public Time getDualHours() {
		return dualHours;
	}

	public void setDualHours(Time dualHours) {
		this.dualHours = dualHours;
	}

	public Time getSoloHours() {
		return soloHours;
	}

	public void setSoloHours(Time soloHours) {
		this.soloHours = soloHours;
	}

	private String time2String(Time t) {
		if (t == null) {
			// A missing time shows the localized unknownValue text instead of failing.
			return Nls.getString("unknownValue");
		}
		// The day field appears only when days are positive: with getDays() 1 the pattern is
		// "d:HH:mm", and with 0 it is "HH:mm".
		return t.format(t.getDays() > 0 ? "d:HH:mm" : "HH:mm");
	}

	public String getSoloTimeString() {
		return time2String(getSoloHours());
	}

	public String getDualTimeString() {
		return time2String(getDualHours());
	}

}
