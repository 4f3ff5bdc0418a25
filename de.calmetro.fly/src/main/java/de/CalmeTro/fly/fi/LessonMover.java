package de.CalmeTro.fly.fi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class LessonMover {

	/** Move lessons between two logs of the same student.
	 *
	 * @param from the log to remove lessons from.
	 * @param to the log to insert the removed lessons to. Must have same student
	 * as <code>from</code>.
	 * @param lessons the lessons to move, not empty, sorted by date of lesson;
	 * all lessons must have <code>from</code> as their {@link Lesson#getLog() log}.
	 */
	public LessonMover(StudentLog from, StudentLog to, List<Lesson> lessons){
		this.from = from;
		this.to = to;
		// Copied so later changes to the caller's list do not alter this mover.
		this.lessons = new ArrayList<Lesson>(lessons);
		
		if(lessons.isEmpty() )
			throw new IllegalArgumentException("lessons must not be empty");
		if(!this.from.getStudent().equals(this.to.getStudent()) )
			throw new IllegalArgumentException("logs must have same student");
		for(Lesson l : this.lessons ){
			if(!l.getLog().equals(this.from) )
				throw new IllegalArgumentException("lessons must be from source student log");
		}
		// the lessons must be sorted by date of lesson
		Iterator<Lesson> it = lessons.iterator();
		Lesson l = it.next();
		Date dof = l.getDateOfLesson();
		while( it.hasNext() ){
		    l = it.next();
		    if(dof.after(l.getDateOfLesson()) )
		        throw new IllegalArgumentException("lessons date of lesson sequence not sorted");
		    dof = l.getDateOfLesson();
		}
		
	}
	
	/** Get the lessons.
	 * 
	 * @return the lessons of this mover, an unmodifiable list.
	 */
	public final List<Lesson> getLessons(){
		return Collections.unmodifiableList(lessons);
	}

	/** Get the source log of the mover.
	 * 
	 * @return the source log of the mover.
	 */
	public final StudentLog getFrom(){
		return from;
	}

	/** Get the target log of the mover.
	 * 
	 * @return the target log of the mover.
	 */
	public final StudentLog getTo(){
		return to;
	}

	public boolean move(){
		if(used )
			throw new IllegalStateException("used already");

		// Each lesson is removed from the source first, then its log is switched so the inserter
		// targets the destination.
		for(Lesson l : lessons ){
			from.removeLesson(l);
			l.setLog(to);

			final LessonInserter inserter = new LessonInserter(l);
			inserter.insert();
		}
		
		// Set only after all lessons moved; an exception midway leaves the mover usable again.
		used = true;
		return true;
	}
	
	
	
	private final StudentLog from;
	private final StudentLog to;
	private final List<Lesson> lessons;
	private boolean used = false;
}
