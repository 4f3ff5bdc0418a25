package de.CalmeTro.fly.fi;

/**
 * A lesson as being managed by Lesson (or more exactly Lesson class).
 *
 */
public interface ILesson
extends ILessonDao {
	
	/**
	 * The Lesson that manages this lesson entry.
	 */
	Lesson getLesson();
	StudentLog  getLog();
	
}
