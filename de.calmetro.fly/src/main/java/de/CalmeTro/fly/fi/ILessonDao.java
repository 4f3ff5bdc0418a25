package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.util.Time;

import java.util.Date;
import java.util.Set;

/**
 * A lesson minus all 'administrative' properties.
 * 
 *
 */
public interface ILessonDao {

	/**
	 * Count of the underlying flight entry.
	 */
	public int getCount();
	
	public Date getDateOfLesson();

	/** 
	 * Get instructor that conducted the lesson.
	 * @return instructor that conducted the lesson - or {@code null}
	 */	
	public Person getInstructor();	

	public Time getTimeAirborne();
	
	public String getTimeAirborneString();
	
	/**
	 * Falls back to airborne time when no flight time is recorded.
	 */
	public Time getFlightTimeOrTimeAirborne();
	
	public Time getFlightTime();

	public String getFlightTimeOrTimeAirborneString();
	
	public String getFlightTimeString();

	
	/**
	 * All landings of the lesson, including those at the home base.
	 */
	public int getNoOfLandings();

	/**
	 * @return time student has been flying alone.
	 */
	public Time getSoloTime();

	/**
	 * @return time student has been flying alone.
	 */
	public String getSoloTimeString();

	public boolean isSolo();

	public boolean isCrossCountry();

	public boolean isTriangle();

	/**
	 * @return {@code true} if the lesson has been performed in a flight simulator, {@code false} if an aircraft has been used.
	 */
	public boolean isSimulator();	
	
	public boolean isCvfr();

	public boolean isNvfr();
	
	public boolean hasEmergencyTraining(); 

	public boolean hasUnusualAttitudesTraining(); 

	/**
	 * Landings that count as away from the home base; zero when the lesson ends at the home base
	 * or no home base is known.
	 */
	public int getNoOfLandingsNotHomeBase();
	
	public Set<RatingTypeMapper> getTrainedRatings(); 
	
	public String getTrainedRatingsString(); 
	

	/**
	 * @return this is a possibly remark that may need to be filtered or reworked before displaying.
	 */
	public String getRemark();
}
