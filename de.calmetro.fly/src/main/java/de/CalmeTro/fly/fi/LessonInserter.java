package de.CalmeTro.fly.fi;

public final class LessonInserter {
	private final Lesson lesson;
	private boolean used = false;
	
	private InsertLessonPosition insertPosition;
	
	/** Create a lesson inserter.
	 * 
	 * @param lesson the lesson to insert into its log.
	 */
	public LessonInserter(Lesson lesson){
		this.lesson = lesson;
	}

	/** Get the position the Lesson should be inserted in the log.
	 * 
	 * @return the position the Lesson should be inserted in the log.
	 */
	public InsertLessonPosition getInsertPosition(){
		// The position is computed once and then cached, so later log changes do not update it.
		if(insertPosition == null )
			insertPosition = StudentLog.indexOfInsertPosition(lesson);
		return insertPosition;
	}
	
	/** Get the lesson to insert.
	 * 
	 * @return the lesson to insert.
	 */
	public Lesson getLesson(){
		return lesson;
	}

	/** Perform the insert; an instance can insert only once.
	 * 
	 * @return true, when the insertion succeeded.
	 */
	public boolean insert() {
		if(used )
			throw new IllegalStateException("inserted already, an instance is good for one insertion");
		// Marked used before inserting, so a failed insert still consumes this instance.
		used = true;
		
		if(insertPosition == null )
			insertPosition = StudentLog.indexOfInsertPosition(lesson);
		
		// Inserts into the lesson's current log, so the log must be set before insert() is called.
		final StudentLog log = lesson.getLog();
		log.insert(lesson, insertPosition);
		return true;
	}
}
