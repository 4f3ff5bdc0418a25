package de.CalmeTro.fly.fi;

import de.CalmeTro.skylog.annotation.ForJpaUseOnly;

/**
 * 
 * An exercise defines what was done during lesson. Exercise defines if a
 * lesson is done, so the student can go on with the latering program.
 * 
 *
 */

public class Exercise implements Cloneable {
	/**
	 * Records one exercise of a student; started and completed mark the lessons where it began and
	 * where it ended.
	 */
	private StudentLog studentLog;
	private ExerciseTemplate template;
	/**
	 * Null until a lesson has started the exercise.
	 */
	private Lesson started; // started the lesson where exercise started
	/**
	 * Null while the exercise is still open.
	 */
	private Lesson completed; // and where was it completed.
	@ForJpaUseOnly
	private long id;
	
	public Exercise() {
		// jpa
	}

	public long getId() {
		return id;
	}

	@ForJpaUseOnly
	public void setId(long id) {
		this.id = id;
	}

	public StudentLog getStudentLog() {
		return studentLog;
	}

	public void setStudentLog(StudentLog studentLog) {
		this.studentLog = studentLog;
	}

	public Exercise(StudentLog log, ExerciseTemplate template) {
		this.studentLog = log;
		this.template = template;
	}

	public ExerciseTemplate getTemplate() {
		return this.template;
	}

	@ForJpaUseOnly
	public void setTemplate(ExerciseTemplate template) {
		this.template = template;
	}

	public Lesson getStarted() {
		return started;
	}

	public void setStarted(Lesson started) {
		this.started = started;
	}

	public Lesson getCompleted() {
		return completed;
	}

	public void setCompleted(Lesson completed) {
		this.completed = completed;
	}

	@Override
	public Exercise clone() {
		try {
			return (Exercise) super.clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen, this class implements Cloneable
			return null;
		}
	}
}
