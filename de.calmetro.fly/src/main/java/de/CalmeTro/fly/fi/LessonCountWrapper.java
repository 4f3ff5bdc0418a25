/*
 * Wraps a Lesson together with a second count fixed when the wrapper is built, and answers every
 * read of the lesson interfaces by passing it straight to the wrapped Lesson. Ordering is taken
 * from Lesson, so wrappers sort by date of lesson, then by the lesson's own count.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Time;

import java.util.Date;
import java.util.Set;

public class LessonCountWrapper implements ILessonDao, ILesson, Comparable<LessonCountWrapper> {
	/**
	 * The global count is stored as given and is not updated if the wrapped lesson's count changes
	 * later.
	 */
	public LessonCountWrapper(Lesson lesson, int globalCount){
		this.lesson = lesson;
		this.globalCount = globalCount;
	}

	@Override
	public int getCount(){
		// This is the lesson's running count within its own log, not the global count held here.
		return lesson.getCount();
	}
	
	public int getGlobalCount(){
		return globalCount;
	}

	@Override
	public Lesson getLesson() {
		return lesson;
	}
	
	@Override
	public int compareTo(LessonCountWrapper l) {
        // Lesson.compareTo reads the date of lesson of both lessons without a null check, so both
        // must have a date set. For the same day it compares counts, e.g. counts 3 and 5 give -1.
        return lesson.compareTo(l.lesson);
	}
	

	@Override
	public Date getDateOfLesson() {
		return lesson.getDateOfLesson();
	}
	

	@Override
	public Time getFlightTime() {
		return lesson.getFlightTime();
	}
	

	@Override
	public Time getFlightTimeOrTimeAirborne() {
		return lesson.getFlightTimeOrTimeAirborne();
	}
	

	@Override
	public String getFlightTimeOrTimeAirborneString() {
		return lesson.getFlightTimeOrTimeAirborneString();
	}
	

	@Override
	public String getFlightTimeString() {
		return lesson.getFlightTimeString();
	}
	

	@Override
	public Person getInstructor() {
		return lesson.getInstructor();
	}
	

	@Override
	public StudentLog getLog() {
		return lesson.getLog();
	}
	

	@Override
	public int getNoOfLandings() {
		return lesson.getNoOfLandings();
	}
	

	@Override
	public int getNoOfLandingsNotHomeBase() {
		return lesson.getNoOfLandingsNotHomeBase();
	}
	

	@Override
	public String getRemark() {
		return lesson.getRemark();
	}
	

	@Override
	public Time getSoloTime() {
		return lesson.getSoloTime();
	}
	

	@Override
	public String getSoloTimeString() {
		return lesson.getSoloTimeString();
	}
	

	@Override
	public Time getTimeAirborne() {
		return lesson.getTimeAirborne();
	}
	

	@Override
	public String getTimeAirborneString() {
		return lesson.getTimeAirborneString();
	}
	

	@Override
	public Set<RatingTypeMapper> getTrainedRatings() {
		// Lesson builds a new set of copies on each call, so changing the result does not change
		// the lesson.
		return lesson.getTrainedRatings();
	}
	

	@Override
	public String getTrainedRatingsString() {
		return lesson.getTrainedRatingsString();
	}
	

	@Override
	public boolean hasEmergencyTraining() {
		return lesson.hasEmergencyTraining();
	}
	

	@Override
	public boolean hasUnusualAttitudesTraining() {
		return lesson.hasUnusualAttitudesTraining();
	}
	

	@Override
	public boolean isCrossCountry() {
		return lesson.isCrossCountry();
	}
	

	@Override
	public boolean isCvfr() {
		return lesson.isCvfr();
	}
	

	@Override
	public boolean isNvfr() {
		return lesson.isNvfr();
	}
	

	@Override
	public boolean isSimulator() {
		return lesson.isSimulator();
	}
	

	@Override
	public boolean isSolo() {
		return lesson.isSolo();
	}
	

	@Override
	public boolean isTriangle() {
		return lesson.isTriangle();
	}

	/**
	 * Every getter reads through this reference, so it must be non-null.
	 */
	private final Lesson lesson;
	private final int globalCount;
}
