/*
 * Keeps one student's training record: a numbered list of lessons, the aspired licence and
 * ratings, linked syllabuses and exercises, and the exam, start and completion dates. Lessons are
 * numbered consecutively from firstEntryCount, and nextEntryCount is the number the next appended
 * lesson must carry. addLesson, removeLesson and insert keep list positions and lesson counts
 * aligned, so getLesson can index by number minus firstEntryCount. Aspired ratings are held both
 * as one mixed set of RatingTypeMapper and as separate aircraft-class and non-class sets, which
 * the rating mutators update together. Time and landing totals are summed over the lessons on
 * every call, and indexOfInsertPosition with insert places a lesson in date order.
 */
package de.CalmeTro.fly.fi;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Nls;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.skylog.annotation.ForJpaUseOnly;
import de.CalmeTro.util.Dates;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class StudentLog implements Cloneable, Comparable<StudentLog> {

	private Person student;
	private LicenceTitle aspiredLicence;
	private Date trainingStart;
	/** number of the first lesson entry */
	private int firstEntryCount;
	/**
	 * Ordered by lesson number; the lesson at index i is expected to carry count firstEntryCount +
	 * i, which getLesson, getLastLesson and createInsertPosition rely on.
	 */
	private List<Lesson> entries = new LinkedList<>();
	/** counter for the log */
	private int nextEntryCount;
	private Date dateOfTheoreticalExam;
	private Date trainingCompletedDate;
	private RadioTelephoneAndNavigationPrivilege radioPrivilege;
	/**
	 * Mixed set of class and non-class ratings; aspiredAcRatings and aspiredNonAcRatings hold the
	 * same ratings split by kind, and the add, remove and set methods keep the three in step.
	 */
	private Set<RatingTypeMapper> aspiredRatings = new HashSet<RatingTypeMapper>();
	private Set<AircraftClass> aspiredAcRatings = new HashSet<AircraftClass>();
	private Set<RatingType> aspiredNonAcRatings = new HashSet<RatingType>();
	private Set<Syllabus> syllabuses = new HashSet<Syllabus>();
	private List<Exercise> exercises = new LinkedList<>();
	private boolean hasLicence = false;

	@ForJpaUseOnly
	private long id;

	public long getId() {
		return id;
	}

	@ForJpaUseOnly
	public void setId(long id) {
		this.id = id;
	}

	public StudentLog() {
		// Numbering starts at 1, so the first lesson passed to addLesson must have count 1.
		firstEntryCount = 1;
		nextEntryCount = firstEntryCount;
	}

	public StudentLog(Person student) {
		this.student = student;
		firstEntryCount = 1;
		nextEntryCount = firstEntryCount;
	}

	public int getNextEntryCount() {
		return nextEntryCount;
	}

	@ForJpaUseOnly
	public void setNextEntryCount(int nextEntryCount) {
		this.nextEntryCount = nextEntryCount;
	}

	public int getFirstEntryCount() {
		return firstEntryCount;
	}

	@ForJpaUseOnly
	public void setFirstEntryCount(int firstEntryCount) {
		this.firstEntryCount = firstEntryCount;
	}

	public Person getStudent() {
		return student;
	}

	public LicenceTitle getAspiredLicence() {
		return aspiredLicence;
	}

	public void setAspiredLicence(LicenceTitle aspiredLicence) {
		this.aspiredLicence = aspiredLicence;
	}

	public Date getTrainingStart() {
		return trainingStart;
	}

	public void setTrainingStart(Date trainingStart) {
		// Only the day is kept: midnightOf drops the time of day, as for the exam and completion
		// dates below.
		this.trainingStart = Dates.DEFAULT.midnightOf(trainingStart);
	}

	public List<Exercise> getExercisesForLessons() {
		// A copy, so callers changing the returned list do not alter this log.
		return new ArrayList<>(exercises);
	}

	public int getNoOfExercises() {
		return exercises.size();
	}

	@ForJpaUseOnly
	public List<Exercise> getExercises() {
		return exercises;
	}

	@ForJpaUseOnly
	public void setExercises(List<Exercise> exercises) {
		this.exercises = exercises;
	}

	@ForJpaUseOnly
	public Set<Syllabus> getSyllabuses() {
		return syllabuses;
	}

	public Set<Syllabus> getAssociatedSyllabuses() {
		return new HashSet<>(syllabuses);
	}

	@ForJpaUseOnly
	public void setSyllabuses(Set<Syllabus> syllabuses) {
		this.syllabuses = syllabuses;
	}

	public boolean addLesson(Lesson e) {
		int no = e.getCount();
		// Only the lesson numbered exactly nextEntryCount is accepted; with lessons 1 to 3 stored,
		// nextEntryCount is 4, so a lesson numbered 3 or 5 is rejected and nothing is stored. The
		// lesson's log reference is not set here.
		if (no != nextEntryCount) {
			return false;
		}
		entries.add(e);
		this.nextEntryCount++;
		return true;
	}

	public void addAspiredRating(RatingType aRatingType) {
		aspiredRatings.add(new RatingTypeMapper(aRatingType));
		aspiredNonAcRatings.add(aRatingType);
	}

	public void addAspiredRating(AircraftClass anAcClass) {
		aspiredRatings.add(new RatingTypeMapper(anAcClass));
		aspiredAcRatings.add(anAcClass);
	}

	public void addAspiredRating(RatingTypeMapper aRatingTypeMapper) {
		// Dispatches to the typed overload so both the mixed set and the matching typed set
		// receive the rating.
		if (aRatingTypeMapper.isClassRating()) {
			addAspiredRating(aRatingTypeMapper.getAcClass());
		}
		else {
			addAspiredRating(aRatingTypeMapper.getRating());
		}
	}

	public Set<RatingTypeMapper> getAspiredRatings() {
		// Builds fresh mappers, so callers get new objects rather than the stored ones.
		Set<RatingTypeMapper> answer = new HashSet<RatingTypeMapper>();
		for (RatingTypeMapper rtm : aspiredRatings) {
			if (rtm.isClassRating()) {
				answer.add(new RatingTypeMapper(rtm.getAcClass()));
			}
			else {
				answer.add(new RatingTypeMapper(rtm.getRating()));
			}
		}
		return answer;
	}

	public String getAspiredRatingsString() {
		StringBuilder b = new StringBuilder();
		// Joins with ", " in HashSet iteration order, so two ratings give "A, B" or "B, A" with no
		// fixed order.
		Iterator<RatingTypeMapper> i = aspiredRatings.iterator();
		while (i.hasNext()) {
			b.append(i.next().toString());
			if (i.hasNext()) {
				b.append(", ");
			}
		}
		return b.toString();
	}

	public Set<RatingType> getAspiredNonClassRatings() {
		Set<RatingType> answer = new HashSet<RatingType>();
		for (RatingType rating : aspiredNonAcRatings) {
			answer.add(rating);
		}
		return answer;
	}

	public Set<AircraftClass> getAspiredClassRatings() {
		Set<AircraftClass> answer = new HashSet<AircraftClass>();
		for (AircraftClass acc : aspiredAcRatings) {
			answer.add(acc);
		}
		return answer;
	}

	public AircraftClass getAspiredClassRating() {
		// Yields the class only when exactly one is aspired; zero or several give null.
		return aspiredAcRatings.size() == 1 ? aspiredAcRatings.iterator().next() : null;
	}

	/**
	 * Matches by aircraft class or by rating rather than by mapper equality, so a freshly built
	 * mapper finds the stored instance; null when nothing matches.
	 */
	private RatingTypeMapper findRating(RatingTypeMapper aRatingTypeMapper) {
		for (Iterator<RatingTypeMapper> i = aspiredRatings.iterator(); i.hasNext();) {
			RatingTypeMapper rtm = i.next();
			if (aRatingTypeMapper.isClassRating()) {
				if (aRatingTypeMapper.getAcClass().equals(rtm.getAcClass())) {
					return rtm;
				}
			}
			else {
				if (aRatingTypeMapper.getRating().equals(rtm.getRating())) {
					return rtm;
				}
			}
		}
		return null;
	}

	public void removeAspiredRating(RatingType aRatingType) {
		// The mapper removal already drops the rating from the typed set when a mapper is found;
		// the direct remove also clears it when only the typed set holds it.
		removeAspiredRating(new RatingTypeMapper(aRatingType));
		aspiredNonAcRatings.remove(aRatingType);
	}

	public void removeAspiredRating(AircraftClass anAcClass) {
		removeAspiredRating(new RatingTypeMapper(anAcClass));
		aspiredAcRatings.remove(anAcClass);
	}

	public void removeAspiredRating(RatingTypeMapper aRatingTypeMapper) {
		RatingTypeMapper rtm = findRating(aRatingTypeMapper);
		if (rtm != null) {
			if (rtm.isClassRating()) {
				aspiredAcRatings.remove(rtm.getAcClass());
			}
			else {
				aspiredNonAcRatings.remove(rtm.getRating());
			}
			aspiredRatings.remove(rtm);
		}
	}

	public void removeAspiredRatings() {
		aspiredRatings.clear();
		aspiredAcRatings.clear();
		aspiredNonAcRatings.clear();
	}

	public void removeLesson(Lesson l) {
		// Matches by lesson number, not identity, and removes only the first match.
		int no = l.getCount();
		boolean found = false;
		Iterator<Lesson> i = entries.iterator();
		while (!found && i.hasNext()) {
			Lesson f = (Lesson) i.next();
			if (f.getCount() == no) {
				i.remove();
				found = true;
			}
		}
		if (!found) {
			return;
		}
		// The iterator continues after the removed lesson, so each later lesson is renumbered down
		// by one: removing 2 from lessons 1 to 5 turns 3, 4, 5 into 2, 3, 4 and nextEntryCount
		// from 6 to 5.
		Lesson aLesson = null;
		while (i.hasNext()) {
			aLesson = i.next();
			aLesson.setCount(no++);
		}
		nextEntryCount--;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal means same student, the same licence reference and identical aircraft-class and
		// non-class rating sets; lessons and dates are ignored. getStudent() must not be null on
		// this log.
		if (!(obj instanceof StudentLog)) {
			return false;
		}
		StudentLog aLog = (StudentLog) obj;
		if (!getStudent().equals(aLog.getStudent())) {
			return false;
		}
		if (getAspiredLicence() != aLog.getAspiredLicence()) {
			return false;
		}
		if (!(hasThisAspiredAcRatings(aLog.getAspiredAcRatings()))) {
			return false;
		}
		return hasThisAspiredNonAcRatings(aLog.getAspiredNonAcRatings());
	}

	@Override
	public int hashCode() {
		// Uses only the student, which equal logs share, so it stays consistent with equals.
		return getStudent().hashCode();
	}

	@Override
	public int compareTo(StudentLog log) {
		// Different students order by Person order; for the same student a null training start
		// sorts last, otherwise the later start comes first. Equal starts give -1, so unequal logs
		// never compare as 0. Example: this log starts later than the other, d1.compareTo(d2) is
		// 1, and -1 puts this log first.
		if (this.equals(log)) {
			return 0;
		}
		if (!getStudent().equals(log.getStudent())) {
			return getStudent().compareTo(log.getStudent());
		}
		Date d1 = getTrainingStart();
		if (d1 == null) {
			return 1;
		}
		Date d2 = log.getTrainingStart();
		if (d2 == null) {
			return -1;
		}
		int cmp = d1.compareTo(d2);
		if (cmp == 0) {
			cmp = 1;
		}
		return -1 * cmp;
	}

	public List<Lesson> getLessons() {
		// Read-only view, whereas getEntries hands out the live list.
		return Collections.unmodifiableList(entries);
	}

	public List<Lesson> getEntries() {
		return entries;
	}

	public void setEntries(List<Lesson> entries) {
		this.entries = entries;
	}

	public int getNoOfLessons() {
		return entries.size();
	}

	public Lesson getLesson(int no) {
		if (entries.isEmpty()) {
			return null;
		}
		// Lesson number to index: with firstEntryCount 1, lesson 3 is at index 2. An empty log
		// gives null; a number out of range on a non-empty list makes List.get throw
		// IndexOutOfBoundsException.
		return entries.get(no - firstEntryCount);
	}

	public Lesson getNextLesson(Lesson l) {
		// The lesson must belong to this very log instance, checked by reference.
		if (l.getLog() != this) {
			throw new IllegalArgumentException();
		}
		int n = l.getCount();
		// last is the highest lesson number; the last lesson has no successor, so null is returned
		// for it.
		int last = nextEntryCount - 1;
		if (last > n) {
			return getLesson(n + 1);
		}
		return null;
	}

	public boolean hasLessonIndexed(int no) {
		// True only when the number maps to an existing index, e.g. numbers 1 to 4 when
		// firstEntryCount is 1 and four lessons are stored.
		int i = no - firstEntryCount;
		if (i < 0 || i >= entries.size()) {
			return false;
		}
		return true;
	}

	public Lesson getLastLesson() {
		if (entries.isEmpty()) {
			return null;
		}
		// Last index from the counters: counts 1 to 4 give nextEntryCount 5 and index 5 - 1 - 1 =
		// 3.
		return entries.get(nextEntryCount - firstEntryCount - 1);
	}

	public Time getTotalSoloTime() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			answer = answer.add(l.getSoloTime());
		}
		return answer;
	}

	public Time getTotalSoloTimeNvfr() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			if (l.isNvfr()) {
				answer = answer.add(l.getSoloTime());
			}
		}
		return answer;
	}

	public Time getTotalFiTime() {
		// Instructor time is derived as total flight time minus solo time, both taken over all
		// lessons.
		return getTotalFlightTime().difference(getTotalSoloTime());
	}

	public Time getTotalFiTimeNvfr() {
		return getTotalFlightTimeNvfr().difference(getTotalSoloTimeNvfr());
	}

	public int getTotalNoOfLandings() {
		int answer = 0;
		for (Lesson l : entries) {
			answer += l.getNoOfLandings();
		}
		return answer;
	}

	public int getTotalNoOfLandingsSolo() {
		int answer = 0;
		for (Lesson l : entries) {
			if (l.isSolo()) {
				answer += l.getNoOfLandings();
			}
		}
		return answer;
	}

	public int getTotalNoOfLandingsNvfr() {
		int answer = 0;
		for (Lesson l : entries) {
			if (l.isNvfr()) {
				answer += l.getNoOfLandings();
			}
		}
		return answer;
	}

	public int getTotalNoOfLandingsNvfrSolo() {
		int answer = 0;
		for (Lesson l : entries) {
			if (l.isNvfr()) {
				if (l.isSolo()) {
					answer += l.getNoOfLandings();
				}
			}
		}
		return answer;
	}

	public int getTotalNoOfLandingsNotHome() {
		int answer = 0;
		for (Lesson l : entries) {
			answer += l.getNoOfLandingsNotHomeBase();
		}
		return answer;
	}

	public int getTotalNoOfLandingsNotHomeSolo() {
		int answer = 0;
		for (Lesson l : entries) {
			if (l.isSolo()) {
				answer += l.getNoOfLandingsNotHomeBase();
			}
		}
		return answer;
	}

	public Time getTotalSimulatorTime() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			if (l.isSimulator()) {
				// Counts the same per-lesson time as getTotalFlightTime, restricted to simulator
				// lessons.
				answer = answer.add(l.getFlightTimeOrTimeAirborne());
			}
		}
		return answer;
	}

	public Time getTotalCrossCountryTime() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			if (l.isCrossCountry()) {
				answer = answer.add(l.getFlightTimeOrTimeAirborne());
			}
		}
		return answer;
	}

	public Time getTotalCrossCountrySoloTime() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			if (l.isCrossCountry()) {
				answer = answer.add(l.getSoloTime());
			}
		}
		return answer;
	}

	public Time getTotalCrossCountryNvfrTime() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			if (l.isCrossCountry() && l.isNvfr()) {
				answer = answer.add(l.getFlightTimeOrTimeAirborne());
			}
		}
		return answer;
	}

	public int getNoOfCrossCountryFlights() {
		int answer = 0;
		for (Lesson l : entries) {
			if (l.isCrossCountry()) {
				++answer;
			}
		}
		return answer;
	}

	public Time getTotalFlightTime() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			answer = answer.add(l.getFlightTimeOrTimeAirborne());
		}
		return answer;
	}

	public Time getTotalFlightTimeNvfr() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			if (l.isNvfr()) {
				answer = answer.add(l.getFlightTimeOrTimeAirborne());
			}
		}
		return answer;
	}

	public Time getTotalFlightTimeCvfr() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			if (l.isCvfr()) {
				answer = answer.add(l.getFlightTimeOrTimeAirborne());
			}
		}
		return answer;
	}

	public Time getTotalTimeAirborne() {
		Time answer = new Time(0,0,0);
		for (Lesson l : entries) {
			// Uses getTimeAirborne, unlike the flight time totals, which use
			// getFlightTimeOrTimeAirborne.
			answer = answer.add(l.getTimeAirborne());
		}
		return answer;
	}

	public Date getDateOfTheoreticalExam() {
		return dateOfTheoreticalExam;
	}

	public void setDateOfTheoreticalExam(Date theoreticalExam) {
		this.dateOfTheoreticalExam = Dates.DEFAULT.midnightOf(theoreticalExam);
	}

	public Date getTrainingCompletedDate() {
		return trainingCompletedDate;
	}

	public boolean isTrainingCompleted() {
		// Completion is marked only by a non-null completion date.
		if (trainingCompletedDate != null) {
			return true;
		}
		return false;
	}

	public void setTrainingCompletedDate(Date trainingCompleted) {
		this.trainingCompletedDate = Dates.DEFAULT.midnightOf(trainingCompleted);
	}

	public RadioTelephoneAndNavigationPrivilege getRadioPrivilege() {
		return radioPrivilege;
	}

	public void setRadioPrivilege(RadioTelephoneAndNavigationPrivilege radioPrivilege) {
		this.radioPrivilege = radioPrivilege;
	}

	public boolean hasLicence() {
		return hasLicence;
	}

	public boolean isHasLicence() {
		return hasLicence;
	}

	public void setHasLicence(boolean hasLicence) {
		this.hasLicence = hasLicence;
	}

	public boolean hasThisAspiredAcRatings(Set<AircraftClass> acRatings) {
		// Set equality by equal size plus containment of every element.
		if (getAspiredAcRatings().size() != acRatings.size()) {
			return false;
		}
		for (AircraftClass acc : getAspiredAcRatings()) {
			if (!acRatings.contains(acc)) {
				return false;
			}
		}
		return true;
	}

	public boolean hasThisAspiredNonAcRatings(Set<RatingType> ratings) {
		if (getAspiredNonAcRatings().size() != ratings.size()) {
			return false;
		}
		for (RatingType rt : getAspiredNonAcRatings()) {
			if (!ratings.contains(rt)) {
				return false;
			}
		}
		return true;
	}

	public boolean isOverlapping(StudentLog l) {
		// Overlap needs the same licence reference and the same student; if either log has no
		// aspired ratings it overlaps, otherwise it overlaps when any aircraft class or non-class
		// rating is shared, checked in both directions.
		if (getAspiredLicence() != l.getAspiredLicence()) {
			return false;
		}
		if (!(getStudent().equals(l.getStudent()))) {
			return false;
		}
		if (getAspiredRatings().isEmpty() || l.getAspiredRatings().isEmpty()) {
			return true;
		}
		Set<AircraftClass> acRatings = l.getAspiredAcRatings();
		for (AircraftClass acc : getAspiredAcRatings()) {
			if (acRatings.contains(acc)) {
				return true;
			}
		}
		acRatings = getAspiredAcRatings();
		for (AircraftClass acc : l.getAspiredAcRatings()) {
			if (acRatings.contains(acc)) {
				return true;
			}
		}
		Set<RatingType> ratings = l.getAspiredNonAcRatings();
		for (RatingType rt : getAspiredNonAcRatings()) {
			if (ratings.contains(rt)) {
				return true;
			}
		}
		ratings = getAspiredNonAcRatings();
		for (RatingType rt : l.getAspiredNonAcRatings()) {
			if (ratings.contains(rt)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public StudentLog clone() {
		try {
			// super.clone copies field references, so every collection is replaced below to keep
			// the clone from sharing them with this log.
			StudentLog clone = (StudentLog) super.clone();
			clone.entries = new LinkedList<Lesson>();
			// restart numbering so the copied lessons are accepted by addLesson
			clone.nextEntryCount = firstEntryCount;
			for (Lesson l : this.entries) {
				// Lessons are cloned and re-added through addLesson, which accepts them because
				// they are numbered consecutively from firstEntryCount.
				clone.addLesson(l.clone());
			}
			clone.aspiredRatings = new HashSet<RatingTypeMapper>();
			clone.aspiredNonAcRatings = new HashSet<RatingType>();
			clone.aspiredAcRatings = new HashSet<AircraftClass>();
			for (RatingTypeMapper rtm : aspiredRatings) {
				// Re-adding through addAspiredRating rebuilds the mixed set and both typed sets
				// together.
				clone.addAspiredRating(rtm);
			}
			// New collections, but the Syllabus and Exercise elements themselves are shared with
			// this log.
			clone.syllabuses = new HashSet<Syllabus>(syllabuses);
			clone.exercises = new LinkedList<Exercise>(exercises);
			return clone;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean hasTriangle() {
		for (Lesson l : this.entries) {
			if (l.isTriangle()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasEmergencyTraining() {
		for (Lesson l : this.entries) {
			if (l.hasEmergencyTraining()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasUnusualAttitudedTraining() {
		for (Lesson l : this.entries) {
			if (l.hasUnusualAttitudesTraining()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasPassedTheoreticalExam() {
		if (dateOfTheoreticalExam == null) {
			return false;
		}
		// Passed when the exam date is today or earlier; a future date counts as not yet passed.
		return !dateOfTheoreticalExam.after(new Date());
	}

	public Set<AircraftClass> getAspiredAcRatings() {
		return aspiredAcRatings;
	}

	/**
	 * @param aspiredAcRatings the aspiredAcRatings to set
	 */
	public void setAspiredAcRatings(Set<AircraftClass> aspiredAcRatings) {
		// Replaces the class set with the given set by reference, then rebuilds the mixed set from
		// the new classes plus the former non-class mappers, which are copied before clear.
		this.aspiredAcRatings = aspiredAcRatings;
		Set<RatingTypeMapper> formerAspiredRatings = new HashSet<RatingTypeMapper>(this.aspiredRatings);
		this.aspiredRatings.clear();
		for (AircraftClass acc : aspiredAcRatings) {
			this.aspiredRatings.add(new RatingTypeMapper(acc));
		}
		for (RatingTypeMapper rtm : formerAspiredRatings) {
			if (!rtm.isClassRating()) {
				this.aspiredRatings.add(rtm);
			}
		}
	}

	public Set<RatingType> getAspiredNonAcRatings() {
		return aspiredNonAcRatings;
	}

	public void setAspiredNonAcRatings(Set<RatingType> aspiredNonAcRatings) {
		// Mirror of setAspiredAcRatings: new non-class mappers are built and the former class
		// mappers are kept.
		this.aspiredNonAcRatings = aspiredNonAcRatings;
		Set<RatingTypeMapper> formerAspiredRatings = new HashSet<RatingTypeMapper>(this.aspiredRatings);
		this.aspiredRatings.clear();
		for (RatingType rt : aspiredNonAcRatings) {
			this.aspiredRatings.add(new RatingTypeMapper(rt));
		}
		for (RatingTypeMapper rtm : formerAspiredRatings) {
			if (rtm.isClassRating()) {
				this.aspiredRatings.add(rtm);
			}
		}
	}

	public void setStudent(Person student) {
		this.student = student;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (getStudent() != null) {
			b.append(getStudent().getFullName());
		}
		else {
			b.append(Nls.getString("Properties.StudentLog.unknown.student"));
		}
		// Yields "name, (licence,ratings)"; the class names and the non-class names are each
		// comma-joined, with no separator between the two groups.
		b.append(", ("); //$NON-NLS-1$
		if (getAspiredLicence() != null) {
			b.append(getAspiredLicence().getTitle());
		}
		else {
			b.append(Nls.getString("Properties.StudentLog.unknown.licence")); //$NON-NLS-1$
		}
		b.append(',');
		if (getAspiredRatings().isEmpty()) {
			b.append(Nls.getString("Properties.StudentLog.unknown.ratings")); //$NON-NLS-1$
		}
		else {
			b.append(getAspiredAcRatings().stream().map(AircraftClass::getName).collect(Collectors.joining(",")));
			b.append(getAspiredNonAcRatings().stream().map(RatingType::getName).collect(Collectors.joining(",")));
		}
		b.append(')');
		return b.toString();
	}

	public static List<StudentLog> sort(Set<StudentLog> logs) {
		// Sorts by compareTo: by student, then newest training start first.
		List<StudentLog> sortedLogs = new ArrayList<>(logs);
		Collections.sort(sortedLogs);
		return sortedLogs;
	}

	public void addSyllabus(Syllabus syllabus) {
		syllabuses.add(syllabus);
	}

	public void removeSyllabus(Syllabus syllabus) {
		syllabuses.remove(syllabus);
	}

	public void removeSyllabuses() {
		syllabuses.clear();
	}

	public void addExercise(Exercise exercise) {
		exercises.add(exercise);
	}

	public void removeExercise(Exercise exercise) {
		exercises.remove(exercise);
	}

	public void removeExercises() {
		exercises.clear();
	}

	public int noOfCompletedExercises(Syllabus s) {
		// Counts exercises whose template belongs to s and that have a completion value.
		return (int) exercises.stream().filter(e -> e.getTemplate().getSyllabus().equals(s)).filter(e -> e.getCompleted() != null).count();
	}

	/**
	 * Finds the position in the candidate's log where a lesson has to be
	 * inserted. Creates a position wrapper for the new lesson.
	 * @param candidate the new candidate to find the position for inserting
	 * 				in this log list.
	 * @return the wrapper of the insert candidate with the new number and
	 * 				the index to insert the lesson.
	 */
	public static InsertLessonPosition indexOfInsertPosition(final Lesson candidate) {
		InsertLessonPosition answer = null;
		Date date = candidate.getDateOfLesson();
		// The candidate's log must be set, since the search runs over that log's lessons.
		StudentLog log = candidate.getLog();
		Iterator<Lesson> lessons = log.getLessons().iterator();
		// An empty log puts the lesson at number 1 and index 0.
		if (!lessons.hasNext()) {
			answer = new InsertLessonPosition(log, 1, 0);
			return answer;
		}
		while (answer == null && lessons.hasNext()) {
			Lesson l = lessons.next();
			Date d = l.getDateOfLesson();
			// The candidate takes the place of the first lesson dated strictly after it, so
			// lessons on the same day stay before it. Example: lessons 1 to 3 on days 1, 5 and 9
			// and a candidate on day 6 give number 3 at index 2.
			if (d.after(date)) {
				answer = createInsertPosition(l);
			}
		}
		if (answer == null) {
			// No later lesson, so the candidate is appended: number nextEntryCount at index
			// nextEntryCount - 1, which equals the list size when numbering starts at 1.
			int cnt = log.getNextEntryCount();
			answer = new InsertLessonPosition(log, cnt, cnt - 1);
		}
		return answer;
	}

	private static InsertLessonPosition createInsertPosition(Lesson lesson) {
		StudentLog log = lesson.getLog();
		int count = lesson.getCount();
		// Index from the lesson number, as in getLesson.
		int localIndex = count - log.getFirstEntryCount();
		return new InsertLessonPosition(log, count, localIndex);
	}

	/**
	 * Insert lesson at the exact position which is dependent on the local
	 * index of the log instance.
	 * @param l the lesson to be inserted
	 * @param ilp the exact insert position
	 */
	void insert(Lesson l, InsertLessonPosition ilp) {
		// adjust the numbers of all other lessons and insert this one
		for (int i = ilp.getLocalIndex(); i < entries.size(); i++) {
			// Every lesson from the insert index onward moves up one number before the new lesson
			// takes the freed number: inserting number 3 at index 2 into lessons 1 to 3 turns the
			// old 3 into 4 and raises nextEntryCount from 4 to 5.
			Lesson e = entries.get(i);
			e.setCount(e.getCount() + 1);
		}
		// The inserted lesson is bound to this log and given the number from the position.
		l.setLog(this);
		l.setCount(ilp.getLessonNo());
		entries.add(ilp.getLocalIndex(), l);
		nextEntryCount++;
	}

	public List<ExerciseTemplate> getAllSyllabusExerciseTemplates() {
		// Flattens the templates of all linked syllabuses into one list; templates found in
		// several syllabuses appear once for each.
		return getSyllabuses().stream().flatMap(s -> s.getExercises().stream()).collect(Collectors.toList());
	}

	public Exercise findExercise(ExerciseTemplate tmpl) {
		// Returns the first exercise whose template equals tmpl, or null; the loop runs over a
		// copy of the list.
		for (Exercise e : getExercisesForLessons()) {
			if (e.getTemplate().equals(tmpl)) {
				return e;
			}
		}
		return null;
	}
}
