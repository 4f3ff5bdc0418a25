/*
 * Holds a student log, a lesson number and a local index, fixed at construction and read back
 * unchanged through three getters, with no validation.
 */
package de.CalmeTro.fly.fi;

public class InsertLessonPosition {
	
	private final StudentLog  log;
	private final int         lessonNo;
	private final int		  localIndex;
	
	public InsertLessonPosition(StudentLog log, int lessonNo, int localIndex)
	{
		this.log 			= log;
		this.lessonNo 		= lessonNo;
		this.localIndex 	= localIndex;
	}

	public StudentLog getLog() { return log; }
	
	public int getLessonNo() { return lessonNo; }
	
	public int getLocalIndex() { return localIndex; }
}
