/*
 * Declares what a syllabus view must accept: the syllabus list, a licence name, rating names, a
 * reference and a syllabus's exercise templates.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.Syllabus;

import java.util.List;

public interface ISyllabusView {
	public void setSyllabuses();

	public void setLicenceName(String licenceName);

	public void setAspiredRatings(List<String> ratings);

	public void setReference(String reference);
	
	public void setExerciseTemplates(Syllabus syllabus);
}
