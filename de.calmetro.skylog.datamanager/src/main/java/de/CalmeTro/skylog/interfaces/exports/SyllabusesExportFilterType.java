package de.CalmeTro.skylog.interfaces.exports;

/** 
 * Determines what type of Syllabus filtering strategy is used when Syllabuses are exported.
 */
public enum SyllabusesExportFilterType {
	
	/**
	 * Either every syllabus is exported, or the selection is made by syllabus name.
	 */
	ALL_SYLLABUSES,
	SYLABUS_NAME
}
