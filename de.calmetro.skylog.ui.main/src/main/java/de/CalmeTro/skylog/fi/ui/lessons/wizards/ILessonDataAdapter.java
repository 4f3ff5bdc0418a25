package de.CalmeTro.skylog.fi.ui.lessons.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.util.Time;

import java.util.Date;

/**
 * Adapter to a Lesson-Form.
 * Provides setters for the data of a lesson.
 *
 */
public interface ILessonDataAdapter {
	
	/**
	 * The boolean result tells the caller whether the instructor was accepted by the form.
	 */
	boolean setInstructor(Person fi);
	
	/**
	 * The boolean result tells the caller whether the student was accepted by the form.
	 */
	boolean setStudent(Person fi);
	
	void setDate(Date date);
	
	void setTotalFlightTime(Time ftime);
	
	void setTotalTimeAirborne(Time t);
	
	void setTotalTimeSolo(Time t);
	
	void setNoOfLandings(final int noOfLandings);
	
	void setNoOfLandingsNotHome(final int noOfLandingsNotHome);
	
	void setRemarks(String remarks);

}
