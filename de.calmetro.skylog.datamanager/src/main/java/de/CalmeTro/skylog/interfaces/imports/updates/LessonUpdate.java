/*
 * Holds the values imported for one lesson day, matches them to a lesson in a student log, and
 * writes back only the values that differ. searchMatchingObjects collects lessons dated on that
 * day or one day either side, picks one, and resolves the exercise references; setLesson lets a
 * caller switch to another lesson and re-resolves them. Each is...Updated predicate compares one
 * imported value with the matched lesson, and update applies only the values whose predicate holds
 * before passing the lesson to the student log manager. Every predicate returns false while no
 * lesson is matched, so matching must come before update.
 */
package de.CalmeTro.skylog.interfaces.imports.updates;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LessonUpdate implements IUpdateChild {
	/**
	 * Only stored and returned; nothing in this class reads it.
	 */
	private int count;
	// identifying fields
	private final Date	dateOfLesson;
	/**
	 * Null means no instructor was imported, and isInstructorUpdated then reports no change.
	 */
	private Person	instructor;

	// updated Fields
	private Time	timeAirborne=new Time(0, 0, 0);
	/**
	 * The time fields start at zero, and the predicates treat zero as "no value", so a zero import
	 * never overwrites a time on the lesson.
	 */
	private Time	flightTime= new Time(0, 0, 0);
	/**
	 * Zero counts as "no value", so an import without landings leaves the lesson's count alone.
	 */
	private int	noOfLandings;
	private Time	soloTime=new Time(0, 0, 0);
	/**
	 * The flags can only be switched on by an update: each predicate returns false while its flag
	 * is false, so importing false never clears a flag the lesson already has.
	 */
	private boolean	crossCountry=false;
	private boolean	simulator=false;
	private boolean	cvfr=false;
	private boolean	emergencyTraining=false;
	private boolean unusualAttitudes=false;
	private boolean triangle=false;
	private int	noOfLandingsNotHomeBase;
	private String	remark;
	
	/**
	 * Imported references, resolved against the log of the matched lesson.
	 */
	private final List<ExerciseTemplateReference> exercisesStarted;
	private final List<ExerciseTemplateReference> exercisesCompleted;

	// matching
	private Lesson lesson;
	/**
	 * Filled by searchMatchingObjects, which only appends; clearMatches is what empties it.
	 */
	private final List<Lesson>	matchingCandidates;
	private boolean	matchIsUnique;
	/**
	 * Remembers whether the search found exactly one lesson on the exact date, so a later manual
	 * choice of that same exact-date lesson still counts as unique.
	 */
	private boolean firstCandidateIsUniqueMatch=false;

	public LessonUpdate(Date d){
		// Stored at midnight so that the equality tests in searchMatchingObjects and setLesson
		// compare one day start against another.
		this.dateOfLesson=Dates.DEFAULT.midnightOf(d);
		this.matchingCandidates=new ArrayList<>();
		this.exercisesStarted=new ArrayList<>();
		this.exercisesCompleted=new ArrayList<>();
	}
	

	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * @return the instructor
	 */
	public Person getInstructor() {
		return instructor;
	}

	/**
	 * @param instructor the instructor to set
	 */
	public void setInstructor(Person instructor) {
		this.instructor = instructor;
	}
	
	public boolean isInstructorUpdated(){
	    if(lesson==null)
	        return false;
	    if(instructor==null)
	        return false;
	    // A different instructor counts as an update, including when the lesson has none.
	    return !instructor.equals(lesson.getInstructor());
	}

	/**
	 * @return the timeAirborne
	 */
	public Time getTimeAirborne() {
		return timeAirborne;
	}

	/**
	 * @param timeAirborne the timeAirborne to set
	 */
	public void setTimeAirborne(Time timeAirborne) {
		this.timeAirborne = timeAirborne;
	}
	
	public boolean isTimeAirborneUpdated(){
	    if(lesson==null)
	        return false;
	    // A null or zero airborne time means nothing was imported, so no change is reported.
	    if(timeAirborne==null || timeAirborne.isZero())
	        return false;
	    return !timeAirborne.equals(lesson.getTimeAirborne());
	}

	/**
	 * @return the flightTime
	 */
	public Time getFlightTime() {
		return flightTime;
	}

	/**
	 * @param flightTime the flightTime to set
	 */
	public void setFlightTime(Time flightTime) {
		this.flightTime = flightTime;
	}
	
	public boolean isFlightTimeUpdated(){
	    if(lesson==null)
	        return false;
	    if(flightTime==null || flightTime.isZero())
	        return false;
	    return !flightTime.equals(lesson.getFlightTime());
	}

	/**
	 * @return the noOfLandings
	 */
	public int getNoOfLandings() {
		return noOfLandings;
	}

	/**
	 * @param noOfLandings the noOfLandings to set
	 */
	public void setNoOfLandings(int noOfLandings) {
		this.noOfLandings = noOfLandings;
	}
	
	public boolean isNoOfLandingsUpdated(){
	    if(lesson==null)
	        return false;
	    if(noOfLandings==0)
	        return false;
	    // For example, an import of 3 against a lesson with 2 reports true; an import of 0 reports
	    // false even when the lesson has 2.
	    if(noOfLandings!=lesson.getNoOfLandings())
	        return true;
        return false;
	}

	/**
	 * @return the soloTime
	 */
	public Time getSoloTime() {
		return soloTime;
	}

	/**
	 * @param soloTime the soloTime to set
	 */
	public void setSoloTime(Time soloTime) {
		this.soloTime = soloTime;
	}
	
	public boolean isSoloTimeUpdated(){
	    if(lesson==null)
	        return false;
	    if(soloTime==null || soloTime.isZero())
	        return false;
	    return !soloTime.equals(lesson.getSoloTime());
	}

	/**
	 * @return the crossCountry
	 */
	public boolean isCrossCountry() {
		return crossCountry;
	}

	/**
	 * @param crossCountry the crossCountry to set
	 */
	public void setCrossCountry(boolean crossCountry) {
		this.crossCountry = crossCountry;
	}
	
	public boolean isCrossCountryUpdated(){
	    if(lesson==null)
	        return false;
	    if(!crossCountry)
	        return false;
	    // After the guard, crossCountry is true, so the XOR is true exactly when the lesson does
	    // not yet have the flag.
	    return crossCountry ^ (lesson.isCrossCountry());
	}

	/**
	 * @return the simulator
	 */
	public boolean isSimulator() {
		return simulator;
	}

	/**
	 * @param simulator the simulator to set
	 */
	public void setSimulator(boolean simulator) {
		this.simulator = simulator;
	}
	
	public boolean isSimulatorUpdated(){
	    if(lesson==null)
	        return false;
	    if(!simulator)
	        return false;
	    // As with crossCountry, this is true only when simulator was imported as true and the
	    // lesson lacks it.
	    return simulator ^ (lesson.isSimulator());
	}

	/**
	 * @return the cvfr
	 */
	public boolean isCvfr() {
		return cvfr;
	}

	/**
	 * @param cvfr the cvfr to set
	 */
	public void setCvfr(boolean cvfr) {
		this.cvfr = cvfr;
	}
	
	public boolean isCvfrUpdated(){
	    if(lesson==null)
	        return false;
	    if(!cvfr)
	        return false;
	    return cvfr ^ (lesson.isCvfr());
	}

	/**
	 * @return the emergencyTraining
	 */
	public boolean isEmergencyTraining() {
		return emergencyTraining;
	}

	/**
	 * @param emergencyTraining the emergencyTraining to set
	 */
	public void setEmergencyTraining(boolean emergencyTraining) {
		this.emergencyTraining = emergencyTraining;
	}
	
	public boolean isEmergencyTrainingUpdated(){
	    if(lesson==null)
	        return false;
	    if(!emergencyTraining)
	        return false;
	    return emergencyTraining ^ (lesson.isEmergencyTraining());
	}

	/**
	 * @return the unusualAttitudes
	 */
	public boolean isUnusualAttitudes() {
		return unusualAttitudes;
	}

	/**
	 * @param unusualAttitudes the unusualAttitudes to set
	 */
	public void setUnusualAttitudes(boolean unusualAttitudes) {
		this.unusualAttitudes = unusualAttitudes;
	}
	
	public boolean isUnusualAttitudesUpdated(){
	    if(lesson==null)
	        return false;
	    if(!unusualAttitudes)
	        return false;
	    return unusualAttitudes ^ (lesson.isUnusualAttitudes());
	}

	/**
	 * @return the triangle
	 */
	public boolean isTriangle() {
		return triangle;
	}

	/**
	 * @param triangle the triangle to set
	 */
	public void setTriangle(boolean triangle) {
		this.triangle = triangle;
	}
	
	public boolean isTriangleUpdated(){
	    if(lesson==null)
	        return false;
	    if(!triangle)
	        return false;
	    return triangle ^ (lesson.isTriangle());
	}

	/**
	 * @return the noOfLandingsNotHomeBase
	 */
	public int getNoOfLandingsNotHomeBase() {
		return noOfLandingsNotHomeBase;
	}

	/**
	 * @param noOfLandingsNotHomeBase the noOfLandingsNotHomeBase to set
	 */
	public void setNoOfLandingsNotHomeBase(int noOfLandingsNotHomeBase) {
		this.noOfLandingsNotHomeBase = noOfLandingsNotHomeBase;
	}
	
	public boolean isNoOfLandingsNotHomeBaseUpdated(){
	    if(lesson==null)
	        return false;
	    if(noOfLandingsNotHomeBase==0)
	        return false;
	    // Same rule as the landing count: zero means "not imported", and any other differing value
	    // is an update.
	    if(noOfLandingsNotHomeBase!=lesson.getNoOfLandingsNotHomeBase())
	        return true;
	    return false;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isRemarkUpdated(){
	    if(lesson==null)
	        return false;
	    // A null or empty remark counts as absent, so an import can replace a lesson's remark but
	    // never blank it.
	    if(remark==null||remark.length()==0)
	        return false;
	    return !remark.equals(lesson.getRemark());
	}

    /**
     * @return the dateOfLesson
     */
    public Date getDateOfLesson() {
        return dateOfLesson;
    }
    
	/**
	 * @return the lesson
	 */
	public Lesson getLesson() {
		return lesson;
	}

	/**
	 * @return the matchingCandidates
	 */
	public List<Lesson> getMatchCandidates() {
		// A read-only view, so later searches still show through it.
		return Collections.<Lesson>unmodifiableList(matchingCandidates);
	}

	/**
	 * @param l the lesson to set
	 */
	public void setLesson(Lesson l) {
	    if(l==null)
	        throw new IllegalArgumentException("Lesson must not be null");
	    // Choosing the current lesson again returns early, keeping matchIsUnique and the resolved
	    // exercises as they are.
	    if(l.equals(lesson))
	        return;
		this.lesson = l;
		// Unique only if the search had one exact-date hit and the chosen lesson is that exact-date
		// lesson.
		matchIsUnique=(firstCandidateIsUniqueMatch && dateOfLesson.equals(l.getDateOfLesson()));
		// References are cleared before re-resolving because searchMatchingExercises keeps an old
		// template when the new log has no syllabus of that name; without the clear, a stale match
		// from the previous lesson's log could survive.
		this.clearMatchingExercises();
		this.searchMatchingExercises(l.getLog());
	}

	@Override
	public boolean isMatchIsUnique() {
		return matchIsUnique;
	}

	@Override
	public boolean hasMatch() {
		if (lesson!=null)
		    return true;
		return false;
	}
	
	/**
	 * True when there are no references, because both loops then have nothing to reject.
	 */
	public boolean hasEveryChildrenMatch() {
        for(ExerciseTemplateReference r: exercisesStarted)
            if(!r.hasMatch())
                return false;
        
        for(ExerciseTemplateReference r: exercisesCompleted)
            if(!r.hasMatch())
                return false;
        
        return true;
    }
	
	public List<ExerciseTemplateReference> getExercisesStarted(){
		return Collections.<ExerciseTemplateReference>unmodifiableList(exercisesStarted);
	}
	
	public List<ExerciseTemplateReference> getExercisesCompleted(){
		return Collections.<ExerciseTemplateReference>unmodifiableList(exercisesCompleted);
	}

	public void clearExercisesStarted() {
		this.exercisesStarted.clear();
	}
	

	public void clearExercisesCompleted() {
		this.exercisesCompleted.clear();
	}
	
	public void addExerciseStarted(ExerciseTemplateReference r) {
		this.exercisesStarted.add(r);	
	}
	
	public void addExerciseCompleted(ExerciseTemplateReference r) {
		this.exercisesCompleted.add(r);	
	}
	
	public List<ExerciseTemplate> isExerciseStartedUpdated(){
		if(lesson==null)
			return Collections.<ExerciseTemplate>emptyList();
		// With no lesson matched, the result is always an empty list.
		return this.isExerciseUpdated(exercisesStarted, false);
	}
	
	public List<ExerciseTemplate> isExerciseCompletedUpdated(){
		if(lesson==null)
			return Collections.<ExerciseTemplate>emptyList();
		return this.isExerciseUpdated(exercisesCompleted, true);
	}

    /**
     * Returns the templates to record for this lesson: resolved references whose exercise is
     * absent from the log, or whose exercise was started (or, with <code>completed</code>,
     * completed) by another lesson or not at all. Unresolved references are skipped.
     */
    private List<ExerciseTemplate> isExerciseUpdated(List<ExerciseTemplateReference> startedOrCompleted, boolean completed) {
        // Both lists come from the log of the matched lesson, not from the log the references were
        // resolved against.
        List<Exercise> exercicesForLessons= lesson.getLog().getExercisesForLessons();
        List<ExerciseTemplate> allTemplates = lesson.getLog().getAllSyllabusExerciseTemplates();
        List<ExerciseTemplate> answer=new ArrayList<ExerciseTemplate>();
        for(ExerciseTemplateReference etr: startedOrCompleted) {
        	// Unresolved references contribute nothing.
        	ExerciseTemplate t=etr.getTmpl();
        	if(t == null)	
        		continue;
            Exercise e = included(t, exercicesForLessons);
            if(e==null) {
                // find Template via allTemplates
                 ExerciseTemplate found=allTemplates.stream().filter(t2 -> t2.getSyllabus().equals(t.getSyllabus()) && t2.getExerciseId().equals(t.getExerciseId())).findFirst().orElse(null);
                 if(found!=null)
                     answer.add(found);
                continue;
            }
            // Already started (or completed) by this lesson means no update is needed.
            Lesson by = completed ? e.getCompleted() : e.getStarted();
            // For example, in the completed list, an exercise completed by another lesson, or not
            // completed at all, is added; one already completed by this lesson is skipped.
            if(by == null || !by.equals(lesson))
                answer.add(t);
        }
        return answer;
    }

    private Exercise included(ExerciseTemplate ref, List<Exercise> es) {
        for(Exercise e: es) {
            ExerciseTemplate t = e.getTemplate();
            // Matches on syllabus equality plus exercise id, and the first matching exercise in
            // log order wins.
            if(t.getSyllabus().equals(ref.getSyllabus()) && t.getExerciseId().equals(ref.getExerciseId()))   
                return e;
            
       }
        return null;
    }
	
	@Override
	public Class<?> getUpdateType() {
		return LessonUpdate.class;
	}

	// searching
	public void searchMatchingObjects(StudentLog slog){
	    // Window of one day either side of the lesson date; lessons dated further away are never
	    // candidates.
	    Date after=DateInterval.DayAfter(dateOfLesson, 1);
	    Date before=DateInterval.DayBefore(dateOfLesson, 1);
	    int exactMatches=0;
		for(Lesson l: slog.getLessons()) {
		    Date ld=l.getDateOfLesson();
		    if(ld.equals(dateOfLesson)){
		        matchingCandidates.add(l);
	            // With several lessons on the exact date, this ends up holding the last one in log
	            // order.
	            lesson=l;
	            exactMatches++;
		    }
		    else
		    if(ld.equals(before) || ld.equals(after))
		        matchingCandidates.add(l);
		}
		// Exactly one exact-date lesson gives a unique match on that lesson. With two exact-date
		// lessons, or only neighbouring ones, the match is not unique and falls back to the first
		// candidate in log order, which can be a neighbouring day's lesson. With no candidates at
		// all, lesson keeps its earlier value, which is null on a fresh instance.
		matchIsUnique=firstCandidateIsUniqueMatch=(exactMatches==1);
		if(!matchIsUnique && !matchingCandidates.isEmpty())
		    lesson=matchingCandidates.get(0);
		// References are resolved against the whole log given here, whether or not a lesson was
		// matched.
		this.searchMatchingExercises(slog);
	}
	
	/**
	 * Resets all matching state, including resolved references, so a new search does not append to
	 * the old candidates.
	 */
	void clearMatches(){
		this.lesson=null;
	    this.firstCandidateIsUniqueMatch=false;
	    this.matchIsUnique=false;
	    this.matchingCandidates.clear();
	    this.clearMatchingExercises();
	}

	private void searchMatchingExercises(StudentLog slog){
	    for(ExerciseTemplateReference r: exercisesStarted)
	        r.searchMatchingExercises(slog);
	    for(ExerciseTemplateReference r: exercisesCompleted)
	        r.searchMatchingExercises(slog);
	}

    private void clearMatchingExercises() {
        for (ExerciseTemplateReference r : exercisesStarted)
            r.clearMatch();
        for (ExerciseTemplateReference r : exercisesCompleted)
            r.clearMatch();
    }
	
	
	
	// updating
	@Override
	public MessageCollector update(IDataManager dataManager){
		// Each field is written only when its predicate holds. Every predicate reads a different
		// lesson field from the one being set, so the order of these steps does not change the
		// result. Exercise references are not applied here; the isExercise...Updated methods only
		// report them.
		if(this.isInstructorUpdated())
			lesson.setInstructor(instructor);
		if(this.isTimeAirborneUpdated())
			lesson.setTimeAirborne(timeAirborne);
		if(this.isFlightTimeUpdated())
			lesson.setFlightTime(flightTime);
		if(this.isSoloTimeUpdated())
			lesson.setSoloTime(soloTime);
		if(this.isNoOfLandingsUpdated())
			lesson.setNoOfLandings(noOfLandings);
		if(this.isNoOfLandingsNotHomeBaseUpdated())
			lesson.setNoOfLandingsNotHomeBase(noOfLandingsNotHomeBase);
		
		if(this.isCrossCountryUpdated())
			lesson.setCrossCountry(crossCountry);
		if(this.isSimulatorUpdated())
			lesson.setSimulator(simulator);
		if(this.isCvfrUpdated())
			lesson.setCvfr(cvfr);
		if(this.isEmergencyTrainingUpdated())
			lesson.setEmergencyTraining(emergencyTraining);
		if(this.isUnusualAttitudesUpdated())
			lesson.setUnusualAttitudes(unusualAttitudes);
		if(this.isTriangleUpdated())
			lesson.setTriangle(triangle);
		
		if(this.isRemarkUpdated())
			lesson.setRemark(remark);
		
		// The lesson's own fields are changed in place before the manager is asked to persist
		// them, and the manager's messages are returned.
		return dataManager.getStudentLogManager().update(lesson);
	}

	// converting
	public String convertSimplifiedtoString(){
		// The simplified text forms are handled by SimplifiedLessonUpdateConverter; these methods
		// only delegate to it.
		return SimplifiedLessonUpdateConverter.singleton.toString(this);
	}
	
	public String convertSimplifiedtoStringOmitDate(){
		return SimplifiedLessonUpdateConverter.singleton.toStringOmitDate(this);
	}
	
	public void simplifiedUpdateFromString(String update){
		SimplifiedLessonUpdateConverter.singleton.updateFrom(this,update);
	}
	
	public static LessonUpdate simplifiedFromString(String s){
		return SimplifiedLessonUpdateConverter.singleton.from(s);
	}
	
	public boolean isEmptySimplified(){
	    // Only the flags, away-from-home landings and the exercise lists count for the simplified
	    // form. Times, landing count, instructor and remark are ignored, so an update with only a
	    // flight time is reported as empty.
	    boolean notEmpty=(isCvfr()
                ||isEmergencyTraining()
                ||isUnusualAttitudes()
                ||isTriangle()
                ||isSimulator()
                ||isCrossCountry()
			    ||noOfLandingsNotHomeBase>0);
	    if(notEmpty)
	        return false;
	    if(exercisesStarted.isEmpty() && exercisesCompleted.isEmpty())
	    	return true;
	    return false;
	}

    public static LessonUpdate mergeSimplified(Collection<LessonUpdate> updates) {
        // An empty collection is rejected, because the merged update needs a date to start from.
        if(updates.isEmpty())
            throw new IllegalArgumentException();
        Iterator<LessonUpdate> it=updates.iterator();
        LessonUpdate update=it.next();
        // The result takes its date from the first update in iteration order; the dates of the
        // others are ignored.
        LessonUpdate answer= new LessonUpdate(update.getDateOfLesson());
        answer.mergeSimpliified(update);
        while(it.hasNext()) {
            update=it.next();
            answer.mergeSimpliified(update);
        }
        return answer;
    }

    /**
     * Folds one update into this one: flags are OR-combined, away landings are summed, and
     * exercise references are added once each. Times, landing count, instructor and remark are not
     * merged.
     */
    private void mergeSimpliified(LessonUpdate update) {
        boolean b=update.isCrossCountry();
        // Only true is copied, so a flag set by any merged update stays set. For example, merging
        // false, true and false gives true.
        if(b)
            setCrossCountry(b);
        b=update.isSimulator();
        if(b)
            setSimulator(b);
        b=update.isCvfr();
        if(b)
            setCvfr(b);
        b=update.isUnusualAttitudes();
        if(b)
            setUnusualAttitudes(b);
        b=update.isEmergencyTraining();
        if(b)
            setEmergencyTraining(b);
        b=update.isTriangle();
        if(b)
            setTriangle(b);
        // Counts add up. For example, merging 2 and 3 gives 5.
        setNoOfLandingsNotHomeBase(this.getNoOfLandingsNotHomeBase() + update.getNoOfLandingsNotHomeBase());
        for(ExerciseTemplateReference r: update.getExercisesStarted()) {
        	// Duplicates are detected with ExerciseTemplateReference equality, that is syllabus
        	// name plus exercise id. The first reference object seen is kept and shared with its
        	// source update.
        	if(!this.getExercisesStarted().contains(r))
        		this.addExerciseStarted(r);
        }
        for(ExerciseTemplateReference r: update.getExercisesCompleted()) {
        	if(!this.getExercisesCompleted().contains(r))
        		this.addExerciseCompleted(r);
        }
    }
}
