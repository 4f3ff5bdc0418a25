package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Nls;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Represent a flight lesson in the training log of a student.
 * 
 * A lesson holds the date of the lesson (day only, time of day dropped),
 * the instructor, the times flown, landings, the ratings trained and a remark text.
 */
public class Lesson implements Cloneable, ILessonDao, ILesson, Comparable<Lesson> {
	/**
	 * Running count within the log; compareTo uses it to order lessons that fall on the same day.
	 */
	private int count;
	private Date dateOfLesson;
	private Person instructor;
	private Time timeAirborne = new Time(0, 0, 0); // see getTimeAirborne()
	private Time flightTime = new Time(0, 0, 0); // see getFlightTime()
	private int noOfLandings;   
	private Time soloTime = new Time(0, 0, 0);
	private boolean crossCountry = false;
	private boolean simulator = false;
	private boolean cvfr = false;
	private boolean emergencyTraining = false;
	private boolean unusualAttitudes = false;
	private boolean triangle = false;
	private int noOfLandingsNotHomeBase = 0;
	/**
	 * The three rating sets are kept in step: trainedRatings holds one mapper for each member of
	 * trainedAcRatings and trainedNonAcRatings.
	 */
	private Set<RatingTypeMapper> trainedRatings = new HashSet<RatingTypeMapper>();
	private Set<AircraftClass> trainedAcRatings = new HashSet<AircraftClass>();
	private Set<RatingType> trainedNonAcRatings = new HashSet<RatingType>();
	private String remark;
	private StudentLog log;
	public static final int REMARK_LENGTH = 255;

	@ForJpaUseOnly
	private long id;

    public Lesson(){
    }

    public long getId() {
        return id;
    }

    @ForJpaUseOnly
    public void setId(long id) {
        this.id = id;
    }


    /** Create an instance.
	 * 
	 * @param log the log this lesson belongs to.
	 * @param count running count of all Lessons of the whole log.
	 */
	public Lesson(StudentLog log, int count) {
		this.log = log;
		this.count = count;
	}

    /** Create an instance with the next entry count of the log.
     * 
     * @param log the log this lesson belongs to, must not be null.
     */
    public Lesson(StudentLog log) {
		this(log, log.getNextEntryCount());
	}

	@Override
	public Lesson getLesson() {
		return this;
	}
	

	/** Running count of all Lessons of the whole log.
	 * @return running count of all Lessons of the whole log.
	 */
	@Override
	public int getCount() {
		return count;
	}
	
	/** Set the running count of all Lessons of the whole log.
	 * @param count the running count of all Lessons of the whole log.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	/** The date of the lesson.
	 * 
	 * @return the date of the lesson; only the 
	 * day part is valid, while time of day is always 0.
	 * 
	 * @see #setDateOfLesson(Date)
	 */
	@Override
	public Date getDateOfLesson() {
		return dateOfLesson;
	}
	
	/** Set the date of the Lesson.
	 * 
	 * Warning: only day part is used! Time of day is set to zero.
	 * @param dateOfLesson the date of the Lesson, may be null.
	 * 
	 * @see #getDateOfLesson()
	 */
	public void setDateOfLesson(Date dateOfLesson) {
		if( dateOfLesson == null ) {
			this.dateOfLesson = null;
			return;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(dateOfLesson);
		// Clearing millisecond through hour in the default time zone keeps only the day, e.g.
		// 14:35:12.250 becomes 00:00:00.000 of the same day.
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		this.dateOfLesson = c.getTime();
	}
	
	/** The log this lesson belongs to.
	 * 
	 * @return the log this lesson belongs to.
	 */
	@Override
	public StudentLog getLog() {
		return log;
	}
	
	/** Set the log this lesson belongs to.
	 * 
	 * The log will not get notified and the 
	 * count (see getCount()) is not kept in sync.
	 * So use this method at your own risk!
	 * 
	 * @param log the new log. 
	 */
	public void setLog(StudentLog log){
	    this.log = log;
	}

	
	/** Get the instructor of the lesson.
	 * 
	 * @return the instructor of the lesson.
	 */
	@Override
	public Person getInstructor() {
		return instructor;
	}
	
	/** Set the instructor of the lesson.
	 * 
	 * @param instructor the instructor of the lesson.
	 */
	public void setInstructor(Person instructor) {
		this.instructor = instructor;
	}
	

	/** Get the time airborne of the lesson.
	 * 
	 * @return the airborne value of the lesson, i.e. the time the
	 * airplane's wheels are airborne.
	 * 
	 * @see #getFlightTime()
	 */
	@Override
	public Time getTimeAirborne() {
	    return timeAirborne;
	}

	/** As getTimeAirborne, but a String in format HH:mm.
	 * @return as getTimeAirborne(), but in HH:mm format.
	 */
	@Override
	public String getTimeAirborneString() {
		return time2String(getTimeAirborne());
	}
	
	/** Set the time airborne value of the lesson.
	 * 
	 * For a simulator lesson the value may be zero, see
	 * {@link #getFlightTime()} instead. 
	 * 
	 * @param timeAirborne the time airborne of the lesson.
	 * If <code>null</code> is set, a timeAirborne value of
	 * <code>new Time(0, 0, 0)</code> is set. 
	 */
	public void setTimeAirborne(Time timeAirborne) {
		// Null is stored as a zero time, so this setter never leaves the field null.
		this.timeAirborne = timeAirborne == null ? new Time(0, 0, 0) :timeAirborne;
	}

	/** Time airborne or flight time - whatever is available.
	 * 
	 * If getFlightTime() returns <code>null</code>,
	 * then this method returns getTimeAirborne(). If getFlightTime()
	 * <code>!= null</code>, this is the returned value.
	 * 
	 * @return time airborne or flight time - whatever is available.
	 */
	@Override
	public Time getFlightTimeOrTimeAirborne() {
		// setFlightTime never stores null, so this falls back to time airborne only when the field
		// got null some other way.
		if( flightTime != null )
			return flightTime;
		return getTimeAirborne();
	}
	
	/** Get the flight time of the lesson.
	 * 
	 * @return the flight time of the lesson.
	 * 
	 * @see #getTimeAirborne()
	 */
	@Override
	public Time getFlightTime() {
		return flightTime;
	}
	
	/** As getFlightTimeOrTimeAirborne, but a String in format HH:mm.
	 * @return as getFlightTimeOrTimeAirborne(), but in HH:mm format.
	 */
	@Override
	public String getFlightTimeOrTimeAirborneString() {
		return time2String(getFlightTimeOrTimeAirborne());
	}
	

	/** As getFlightTime, but a String in format HH:mm.
	 * @return as getFlightTime(), but in HH:mm format, or an empty
	 * String if there is no flight time.
	 */
	@Override
	public String getFlightTimeString() {
		if( flightTime == null )
			return "";
		return time2String(getFlightTime());
	}
	
	
	/** Set the flight time of the lesson.
	 * 
	 * @param flightTime the flight time of the lesson.
	 * If <code>null</code> is set, a flightTime value of 
	 * <code>new Time(0, 0, 0)</code> is set.
	 */
	public void setFlightTime(Time flightTime) {
	    
		this.flightTime = flightTime == null ? new Time(0, 0, 0) : flightTime;
	}
	

	/** Get the number of landings of the lesson.
	 * 
	 * @return the number of landings of the lesson.
	 */
	@Override
	public int getNoOfLandings() {
		return noOfLandings;
	}
	
	/** Set the number of landings.
	 * 
	 * @param landings the number of landings.
	 * @see #getNoOfLandings()
	 */
	public void setNoOfLandings(int landings) {
		this.noOfLandings = landings;
	}
	

	/** Solo time of the lesson.
	 * 
	 * @return the solo time of the lesson.
	 * 
	 * @see #isSolo()
	 */
	@Override
	public Time getSoloTime() {
		return soloTime;
	}

	/** As getSoloTime, but a String in format HH:mm.
	 * @return as getSoloTime(), but in HH:mm format.
	 */
	@Override
	public String getSoloTimeString() {
		return time2String(getSoloTime());
	}
	


	/** Is the (student) solo?
	 * 
	 * @return whether the student soloed. Soloing is signified
	 * by a solo time > 0.
	 */
	@Override
	public boolean isSolo(){
		// A null or zero solo time counts as not solo.
		if(soloTime == null || soloTime.isZero() )
			return false;
		return soloTime.asSeconds() > 0;
	}

	/** Set the solo time.
	 * @param soloTime the solo time, see getSoloTime().
	 * If <code>null</code> is set, a soloTime value of
	 * <code>new Time(0, 0, 0)</code> is set.
	 */
	public void setSoloTime(Time soloTime) {
		this.soloTime = soloTime == null ? new Time(0, 0, 0) : soloTime;
	}

	
	/** Cross country flight lesson?
	 * 
	 * @return is the lesson a cross country flight?
	 */
	@Override
	public boolean isCrossCountry() {
		return crossCountry;
	}
	

	/** XC triangle flight lesson?
	 * 
	 * @return is the lesson a cross country triangle?
	 */
	@Override
	public boolean isTriangle() {
		return triangle;
	}
	
	/** Set the triangle value of the Lesson.
	 * @param triangle should the Lesson be a triangle?
	 */
	public void setTriangle(boolean triangle){
		this.triangle = triangle;
	}

	/** Set the cross country value of the lesson.
	 * @param crossCountry is the lesson a cross country flight?
	 */
	public void setCrossCountry(boolean crossCountry) {
		this.crossCountry = crossCountry;
	}
	

	/** Is the lesson accomplished on a simulator?
	 * 
	 * @return whether the lesson is accomplished 
	 * on a simulator.
	 */
	@Override
	public boolean isSimulator() {
		return simulator;
	}

	/** Set the simulator status of the lesson
	 * @param simulator the new simulator status of the lesson.
	 */
	public void setSimulator(boolean simulator) {
		this.simulator = simulator;
	}

	/** CVFR lesson?
	 * 
	 * @return the Controlled Visual Flight Rules status of the lesson.
	 */
	@Override
	public boolean isCvfr() {
		return cvfr;
	}
	

	/** NVFR lesson?
	 * 
	 * @return whether NVFR is among the trained ratings of the lesson.
	 */
	@Override
	public boolean isNvfr(){
		for(RatingType rating : trainedNonAcRatings){
			if(rating == RatingType.NVFR )
				return true;
		}
		return false;
	}
	
	/** Set the CVFR value for the lesson.
	 * @param cvfr the new CVFR value for the lesson.
	 */
	public void setCvfr(boolean cvfr){
		this.cvfr = cvfr;
	}
	
	/** Set the NVFR value for the lesson by adding or removing
	 * the NVFR trained rating.
	 * @param nvfr the new NVFR value for the lesson.
	 */
	public void setNvfr(boolean nvfr){
		// Returning early when the state already matches avoids adding or removing NVFR
		// needlessly.
		boolean haveNVFR = isNvfr();
		if( nvfr == haveNVFR )
			return;
		if( nvfr ) addTrainedRating(RatingType.NVFR);
		else removeTrainedRating(RatingType.NVFR);
	}
	
	
    /** Has the lesson been used for emergency training.
	 * 
     * @return true, when emergency training has been done.
     */
	@Override
	public boolean hasEmergencyTraining(){
		return emergencyTraining;
	}
	
	/** The same as {@link #hasEmergencyTraining()}.
	 * @see #hasEmergencyTraining()
	 * @return whether emergency training has been done within the lesson.
	 */
	public boolean isEmergencyTraining(){
		return emergencyTraining;
	}
	/** Set the {@link #hasEmergencyTraining()} status of the Lesson.
	 * @param emergencyTraining the new Emergency Training status of the Lesson.
	 */
	public void setEmergencyTraining(boolean emergencyTraining){
		this.emergencyTraining = emergencyTraining;
	}
	
    /** Has the lesson been used for unusual attitude training.
	 * 
     * @return true, when unusual attitudes training has been done.
     */
	@Override
	public boolean hasUnusualAttitudesTraining(){
		return unusualAttitudes;
	}

	/** The same as {@link #hasUnusualAttitudesTraining()}.
	 * @see #hasUnusualAttitudesTraining()
	 * @return whether unusual attitudes training has been done within the lesson.
	 */
	public boolean isUnusualAttitudes(){
		return unusualAttitudes;
	}
	
	/** Set the {@link #hasUnusualAttitudesTraining()} status of the Lesson.
	 * @param attitudeTraining the new Unusual Attitudes Training status of the Lesson.
	 */
	public void setUnusualAttitudes(boolean attitudeTraining){
		this.unusualAttitudes = attitudeTraining;
	}

	/** Landings away from home base.
	 * @return the count of landings not done at
	 * the StudentLog's home base.
	 */
	@Override
	public int getNoOfLandingsNotHomeBase() {
		return noOfLandingsNotHomeBase;
	}
	
	/** Set the number of landings not done at the home base.
	 * @param landingsNotHomeBase the new number of landings 
	 * not done at the home base.
	 */
	public void setNoOfLandingsNotHomeBase(int landingsNotHomeBase) {
		this.noOfLandingsNotHomeBase = landingsNotHomeBase;
	}
	
	/** Add the trained rating to this lesson.
	 * @param aRatingType the rating to add to this lesson.
	 * 
	 * @see #containsTraining(RatingTypeMapper)
	 */
	public void addTrainedRating(RatingType aRatingType){
		// Both sets are updated together so the mapper set and the typed set stay in step.
		trainedRatings.add(new RatingTypeMapper(aRatingType));
		trainedNonAcRatings.add(aRatingType);
	}

	/** Add the trained class rating to this lesson.
	 * @param anAcClass the rating to add to this lesson.
	 */
	public void addTrainedRating(AircraftClass anAcClass){
		trainedRatings.add(new RatingTypeMapper(anAcClass));
		trainedAcRatings.add(anAcClass);
	}
	

	/** Add the rating mapped by aRatingTypeMapper to this lesson.
	 * @param aRatingTypeMapper the rating to add to this lesson.
	 * @throws NullPointerException if aRatingTypeMapper == null.
	 * @see #addTrainedRating(RatingType)
	 * @see #addTrainedRating(AircraftClass)
	 * @see #containsTraining(RatingTypeMapper)
	 * @see RatingTypeMapper
	 */
	public void addTrainedRating(RatingTypeMapper aRatingTypeMapper){
		// Going through the typed overloads keeps all three sets in step.
		if(aRatingTypeMapper.isClassRating() ){
			addTrainedRating(aRatingTypeMapper.getAcClass());			
		}else{
			addTrainedRating(aRatingTypeMapper.getRating());
		}
	}
	
	/** Get the ratings trained during the lesson.
	 * 
	 * @return a new Set with copies of the trained ratings of the lesson.
	 */
	@Override
	public Set<RatingTypeMapper> getTrainedRatings() {
		// Builds fresh mappers, so changes to the returned set do not touch the lesson.
		Set<RatingTypeMapper> answer = new HashSet<RatingTypeMapper>();
		for(RatingTypeMapper rtm : trainedRatings){
			if(rtm.isClassRating() )
				answer.add(new RatingTypeMapper(rtm.getAcClass()));
			else
				answer.add(new RatingTypeMapper(rtm.getRating()));
		}
		return answer;
	}

	/** Get the class ratings trained during the Lesson.
	 * 
	 * JPA use only.
	 * 
	 * @return the AircraftClasses trained during the Lesson.
	 */
	@ForJpaUseOnly
	public Set<AircraftClass> getTrainedAcRatings() {
		return trainedAcRatings;
	}

	/** Set the class ratings trained during the Lesson.
	 * 
	 * Also rebuilds the class ratings within the trained ratings,
	 * keeping the non class ratings.
	 * 
	 * @param trainedAcRatings the AircraftClasses trained
	 * during the Lesson.
	 */
	@ForJpaUseOnly
	public void setTrainedAcRatings(Set<AircraftClass> trainedAcRatings) {
		// Stores the passed set itself, so later changes to it by the caller affect this lesson.
		this.trainedAcRatings = trainedAcRatings;
		// keep trainedRatings coherent with trainedAcRatings & trainedNonAcRatings
		Set<RatingTypeMapper> formerAspiredRatings = new HashSet<RatingTypeMapper>(trainedRatings);
		trainedRatings.clear();
		for(AircraftClass acc : trainedAcRatings){
			trainedRatings.add(new RatingTypeMapper(acc));
		}
		for(RatingTypeMapper rtm : formerAspiredRatings){
			if( ! rtm.isClassRating() )
				trainedRatings.add(rtm);
		}
	}

	/** Get the non class ratings trained during the Lesson.
	 * 
	 * JPA use only.
	 * 
	 * @return the ratings trained during the Lesson other than class ratings.
	 */
	@ForJpaUseOnly
	public Set<RatingType> getTrainedNonAcRatings() {
		return trainedNonAcRatings;
	}

	/** Set the non class ratings trained during the Lesson.
	 * 
	 * Also rebuilds the non class ratings within the trained ratings,
	 * keeping the class ratings.
	 * 
	 * @param trainedNonAcRatings the ratings other than class ratings trained
	 * during the Lesson.
	 */
	@ForJpaUseOnly
	public void setTrainedNonAcRatings(Set<RatingType> trainedNonAcRatings) {
		this.trainedNonAcRatings = trainedNonAcRatings;
		// keep trainedRatings coherent with trainedAcRatings & trainedNonAcRatings
		Set<RatingTypeMapper> formerAspiredRatings = new HashSet<RatingTypeMapper>(trainedRatings);
		trainedRatings.clear();
		for(RatingType rt : trainedNonAcRatings){
			trainedRatings.add(new RatingTypeMapper(rt));
		}
		for(RatingTypeMapper rtm : formerAspiredRatings){
			if( rtm.isClassRating() )
				trainedRatings.add(rtm);
		}
	}

	/** Formatted String representation of the trained ratings.
	 * 
	 * @return a String representation of the trained ratings,
	 * separated by commas.
	 */
	@Override
	public String getTrainedRatingsString() {
		final StringBuilder b = new StringBuilder();
		for(RatingType rating : trainedNonAcRatings ){
			b.append(rating.getName() ).append(", ");
		}
		for(AircraftClass acc : trainedAcRatings ){
			b.append(acc.getName() ).append(", ");
		}
		// Cuts the trailing ", " left by the last entry, e.g. "A, B, " becomes "A, B"; an empty
		// builder stays empty.
		int l = b.length();
		if( l > 0)
			b.delete(l - 2, l  - 0);
		return b.toString();
	}

	
	/** Does the Lesson contain the passed rating?
	 * @param aRatingTypeMapper does the Lesson contain a training
	 * of this type?
	 * @return true, if the Lesson contains a training of the passed
	 * ratings type.
	 * @see #getTrainedRatings()
	 * @see #getTrainedRatingsString()
	 * @see #addTrainedRating(RatingTypeMapper)
	 * @see #addTrainedRating(RatingType)
	 * @see #addTrainedRating(AircraftClass)
	 */
	public boolean containsTraining(RatingTypeMapper aRatingTypeMapper){
		final RatingTypeMapper rtm = findRating(aRatingTypeMapper);
		if( rtm != null ) return true;
		return false;
	}
	
	
	/** Find the element matching the passed aRatingTypeMapper.
	 * @param aRatingTypeMapper the rating to find.
	 * @return the matching RatingTypeMapper member of the Lesson or
	 * null, if there is no RatingTypeMapper with the same rating.
	 * @see #getTrainedRatings()
	 * @see #addTrainedRating(RatingType)
	 * @see #addTrainedRating(AircraftClass)
	 * @see #containsTraining(RatingTypeMapper)
	 */
	private RatingTypeMapper findRating(RatingTypeMapper aRatingTypeMapper){
		final Iterator<RatingTypeMapper> i = trainedRatings.iterator();
		while( i.hasNext() ){
			final RatingTypeMapper rtm = i.next();
			// The kind of the argument decides whether class or rating is compared.
			if ( aRatingTypeMapper.isClassRating() ){
				if   ( aRatingTypeMapper.getAcClass().equals(rtm.getAcClass()) ) 
					return rtm;
			} else if ( aRatingTypeMapper.getRating().equals(rtm.getRating()) ) 
				return rtm;
		}
		return null;
	}
	
	/** Remove training for this type of rating.
	 * @param aRatingType the rating to remove.
	 * @see #addTrainedRating(RatingType)
	 */
	public void removeTrainedRating(RatingType aRatingType){
		// The typed set is cleared even when no mapper matched.
		removeTrainedRating(new RatingTypeMapper(aRatingType));
		trainedNonAcRatings.remove(aRatingType);
	}

	/** Remove training for this {@link AircraftClass ClassRating}.
	 * @param anAcClass the class rating to remove.
	 * @see #addTrainedRating(AircraftClass)
	 */
	public void removeTrainedRating(AircraftClass anAcClass){
		removeTrainedRating(new RatingTypeMapper(anAcClass));
		trainedAcRatings.remove(anAcClass);
	}
	
	
	/** Remove training mapped by aRatingTypeMapper from this lesson.
	 * @param aRatingTypeMapper the rating to remove.
	 * @see #addTrainedRating(RatingType)
	 * @see #containsTraining(RatingTypeMapper)
	 * @see #addTrainedRating(AircraftClass)
	 */

	public void removeTrainedRating(RatingTypeMapper aRatingTypeMapper){
		RatingTypeMapper rtm = findRating(aRatingTypeMapper);
		if( rtm != null ) {
			if( rtm.isClassRating() ) trainedAcRatings.remove(rtm.getAcClass());
			else                   trainedNonAcRatings.remove(rtm.getRating());
			trainedRatings.remove(rtm);
		}
	}
	
	/** Remove all trained ratings from this object.
	 * @see #addTrainedRating(RatingTypeMapper)
	 * @see #removeTrainedRating(RatingTypeMapper)
	 */
	public void removeTrainedRatings(){
		trainedRatings.clear();
		trainedAcRatings.clear();
		trainedNonAcRatings.clear();
	}

	/** The lesson remark.
	 * 
	 * @return a freetext remark associated with the lesson,
	 * may be null.
	 */
	@Override
	public String getRemark() {
		return remark;
	}

	/** Set the remark of the lesson.
	 * 
	 * @param remark the remark to set, i.e. a short
	 * note the instructor enters for the lesson.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	
	/** Convert time into a String representation in HH:mm format,
	 * prefixed by days if there are any.
	 * 
	 *  @return the formatted time, or the "unknown value" text for null.
	 */
	private String time2String(Time t){
		if( t == null ) return Nls.getString("unknownValue");
		// Days are shown only when present, e.g. 1 day 2 h 5 min gives "1:02:05".
		return t.format(t.getDays() > 0 ? "d:HH:mm" : "HH:mm" );
	}

	/** Clone the lesson, with own copies of the trained ratings sets.
	 * 
	 */
	@Override
    public Lesson clone(){
        try {
            Lesson clone = (Lesson) super.clone();
            // super.clone() shares the set references, so the clone gets its own sets before the
            // ratings are copied in.
            clone.trainedRatings = new HashSet<RatingTypeMapper>();
            clone.trainedAcRatings = new HashSet<AircraftClass>();
            clone.trainedNonAcRatings = new HashSet<RatingType>();
            for(RatingTypeMapper rtm : trainedRatings ){
                clone.addTrainedRating(rtm);
            }
            return clone;
         } catch (CloneNotSupportedException e) {
             // should not happen
            e.printStackTrace();
            // Lesson implements Cloneable, so this branch is not expected to run.
            assert false;
            return null;
         }
	    
	}

	/** Compares the order of Lessons.
	 * 
	 * @return date of lesson order first, then count order for 
	 * lessons of the same day.
	 */
	@Override
	public int compareTo(Lesson l) {
        if(this == l )
            return 0;
	    
        int comparison;
        
        // Both lessons need a non null date of lesson here.
        comparison = dateOfLesson.compareTo(l.dateOfLesson);
        if( comparison == 0 )
            comparison = count <= l.count ? -1 : 1;
	    
	    return comparison;
	}
}
