/*
 * Names an exercise template by syllabus name and exercise id, and resolves that name against a
 * student log. A reference built from the two strings starts unresolved; one built from a template
 * starts resolved. searchMatchingExercises stores the template found in the log, clearMatch drops
 * it, and hasMatch reports whether one is held. Equality and hashing use only the two identifying
 * strings, so a resolved and an unresolved reference to the same exercise compare equal.
 */
package de.CalmeTro.skylog.interfaces.imports.updates;

import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;

public class ExerciseTemplateReference {
	private final String	syllabusName;
	private final String	exerciseId;
	/**
	 * The only mutable field; null means the reference is unresolved.
	 */
	private ExerciseTemplate	tmpl;

	public ExerciseTemplateReference(String syllabus, String exerciseId) {
		this.syllabusName = syllabus;
		this.exerciseId = exerciseId;
	}

	public ExerciseTemplateReference(ExerciseTemplate template) {
		this.syllabusName = template.getSyllabus().getName();
		this.exerciseId = template.getExerciseId();
		this.tmpl = template;
	}

	public String getSyllabusName() {
		return syllabusName;
	}

	public String getExerciseId() {
		return exerciseId;
	}

	public ExerciseTemplate getTmpl() {
		return tmpl;
	}

	boolean hasMatch(){
	    if(tmpl!=null)
	        return true;
	    return false;
	}
	
	public void searchMatchingExercises(StudentLog slog){
		// Takes the first syllabus in the log's order whose name equals syllabusName.
		Syllabus syllabus= slog.getSyllabuses().stream().filter(s -> s.getName().equals(syllabusName)).findFirst().orElse(null);
		// When no syllabus matches, the method returns without touching tmpl, so any template
		// resolved earlier stays in place.
		if(syllabus==null)
			return;
		// Whatever the syllabus returns for this id replaces the previously held template.
		this.tmpl=syllabus.getExercise(exerciseId);
	}

    void clearMatch() {
        this.tmpl=null;
    }

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ExerciseTemplateReference))
			return false;
		ExerciseTemplateReference r=(ExerciseTemplateReference)obj;
		boolean ids=exerciseId==null ? r.exerciseId == null : exerciseId.equals(r.exerciseId);
		if(ids && (syllabusName==null ? r.syllabusName == null : syllabusName.equals(r.syllabusName)))
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashing only exerciseId stays consistent with equals, because equal references always
		// share exerciseId; same-id references from different syllabuses share a bucket but still
		// differ under equals.
		if(exerciseId==null)
			return 0;
		return exerciseId.hashCode();
	}
	
}
