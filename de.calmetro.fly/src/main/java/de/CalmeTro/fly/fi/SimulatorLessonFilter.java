package de.CalmeTro.fly.fi;

import java.util.function.Predicate;

/**
 * 
 * selects simulator lessons
 */
public class SimulatorLessonFilter implements Predicate<Lesson> {

	/**
	 * Accepts only lessons flagged as simulator lessons.
	 */
	@Override
	/**
	 * returns true if <code>l.isSimulator()</code> is true
	 * @param l a lesson
	 * @return true if l is a simulator lesson
	 */
	public boolean test(Lesson l) {
		return l.isSimulator();
	}

}
