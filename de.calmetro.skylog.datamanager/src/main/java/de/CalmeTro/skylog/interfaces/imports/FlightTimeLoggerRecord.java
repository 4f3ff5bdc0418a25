package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.DateInterval;
import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Each object represents a flight logger record as imported from FlightTimeLogger.
 * 
 */
public final class FlightTimeLoggerRecord extends AbstractFlightTimeLoggerRecord
implements Comparable<FlightTimeLoggerRecord> {
	/*
	 * === FlightTimeLoggerRecord =============================================
	 */
	/**
	 * Status value for a import record that is complete and unique.
	 * 
	 * @see #getStatus()
	 */
	public static final int OK = 0x0;
	
	/**
	 * Status value for a flight information where at least one attribute
	 * could not be matched uniquely.
	 * 
	 * @see #getStatus()
	 */
	public static final int NOT_UNIQUE = 0x01;
	
	/**
	 * Status value for a flight information from FlightTimeLogger that misses certain
	 * attributes like {@code destinationAirfieldName} or {@code callsign}.
	 * @see #getStatus()
	 */
	public static final int INCOMPLETE = 0x02;

	/**
	 * String that is returned instead of an empty one.
	 */
	public static final String EMPTY = "-";

	/**
	 * A SHORT date format for the block off date.
	 */
	private static final DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.SHORT);

	/*
	 * === Members ============================================================
	 */
	private String callsign;
	private String departureAirfieldName;
	private String destinationAirfieldName;
	private Date blockOffTime;
	private Date takeOffTime;
	private Date landingTime;
	private Date blockOnTime;
	private int landings;
	private String studentName;
	private String remark;
	private CreateLessonIndicator createLessonIndicator = CreateLessonIndicator.NONE;
	private String completeCallsign;
	private Duty duty;
	private Duty studentDuty;
	private Airfield departureAirfield;
	private Airfield destinationAirfield;
	private Person student;
	private StudentLog studentLog;
	private final IDataManager dataManager;
	private boolean airfieldStatusWarn = false;
	private boolean callsignStatusWarn = false;
	private boolean studentStatusWarn = false;
	private FlightRules flightRules = null;

	/**
	 * The MSA warning records of this flight.
	 */
	private List<FlightTimeLoggerMsavRecord> msaViolations;

	FlightTimeLoggerRecord(IDataManager dm) {
		dataManager = dm;
	}

	/*
	 * === Access methods =====================================================
	 */
	final String getCallsign() {
		return callsign;
	}

	public final String getCallsignString() {
		// These getters require the names to be set; a null name throws instead of giving EMPTY.
		return callsign.length() == 0 ? EMPTY : callsign;
	}

	public final void setCallsign(String callsign) {
		this.callsign = callsign;
	}
	
	public final int getLandings() {
		return landings;
	}

	final void setLandings(String landings) {
		this.landings = Integer.parseInt(landings);
	}

	public final void setLandings(int l) {
		this.landings = l;
	}

	public final String getDepartureAirfieldName() {
		return departureAirfieldName.length() == 0 ? EMPTY : departureAirfieldName;
	}

	public final void setDepartureAirfieldName(String departureAirfield) {
		this.departureAirfieldName = departureAirfield;
	}

	public final String getDestinationAirfieldName() {
		return destinationAirfieldName.length() == 0 ? EMPTY : destinationAirfieldName;
	}

	public final void setDestinationAirfieldName(String destinationAirfield) {
		this.destinationAirfieldName = destinationAirfield;
	}

	/**
	 * Converts a raw timestamp into a whole-minute Time, following the
	 * "FlightTimeLogger.timePolicy" preference: "trunc" drops seconds, "round" moves up past 30
	 * seconds, and anything else rounds block off and take off down and landing and block on up.
	 */
	private Time getTimeWithPolicy(Date time, boolean blockoffOrTakeoff) {
	    String policy;
	    Time t;
	    Preferences preferences = Preferences.getDefault();
	    policy = preferences.getStringPreference("FlightTimeLogger.timePolicy");
	    utc.setTime(time);
        t = new Time(utc);
	    Time answer = null;
	    if ("trunc".equals(policy)) {
	        answer = new Time(t.getDays(), t.getHours(), t.getMinutes(), 0);
	    } else if ("round".equals(policy)) {
	        int s = t.getSeconds();
	        if (s > 30)
	            t = t.add(1, 0);
	        answer = new Time(t.getDays(), t.getHours(), t.getMinutes(), 0);
	    } else {
	        // Example for the default policy: landing at 10:14:01 becomes 10:15, but take off at
	        // 10:14:59 stays 10:14, so airborne and block times never shrink.
	        if (t.getSeconds() > 0 && !blockoffOrTakeoff)
	            t = t.add(1, 0);
	        answer = new Time(t.getDays(), t.getHours(), t.getMinutes(), 0);
	    }
	    /*
	     * Add whole day durations from the date of the flight to the new time.
	     */
	    DateInterval di = new DateInterval(getDateOfFlight(), time);
	    int days = di.length();
	    if (days > 0)
	        answer = answer.add(new Time(days, 0, 0, 0));
	    return answer;
	}

	public final Time getBlockOffTime() {
	    return getTimeWithPolicy(blockOffTime, true);
	}

	/**
	 * Return the date of the blockoff time.
	 * 
	 * @return The {@code Date} object represents the date of the block off time.
	 */
	public final Date getDateOfFlight() {
	    // Goes through utc so the Date comes back in the calendar's zone; blockOffTime must
	    // already be set.
	    utc.setTime(blockOffTime);
	    return utc.getTime();
	}

	public final void setDateOfFlight(Date dof) {
        utc.setTime(dof);
        // Here the full date and time of dof replace the block off time; the Time overload below
        // changes only the hour and minute.
        blockOffTime = utc.getTime();
    }

    public final String getBlockOffTimeString() {
		return getTime(blockOffTime);
	}
	
	/**
	 * Create a nice date/time String for the blockoff time.
	 * 
	 * @return String with date/time representation.
	 */
	public final String getBlockOffDateTimeString() {
	    StringBuilder b = new StringBuilder();
	    b.append(dateFormater.format(blockOffTime));
	    b.append(' ');
	    b.append(getTime(blockOffTime));
	    return b.toString();
	}

	final void setBlockOffTime(String t) {
		blockOffTime = string2date(t);
	}

	public final Time getTakeOffTime() {
	    return getTimeWithPolicy(takeOffTime, true);
	}
	
	public final String getTakeOffTimeString() {
		return getTime(takeOffTime);
	}
	
	final void setTakeOffTime(String t) {
		takeOffTime = string2date(t);
	}
	
	public final Time getLandingTime() {
	    return getTimeWithPolicy(landingTime, false);
	}
	
	public final String getLandingTimeString() {
		return getTime(landingTime);
	}
	
	final void setLandingTime(String t) {
		landingTime = string2date(t);
	}
	
	public final Time getBlockOnTime() {
	    return getTimeWithPolicy(blockOnTime, false);
	}

	public final String getBlockOnTimeString() {
		return getTime(blockOnTime);
	}
	
	final void setBlockOnTime(String t) {
		blockOnTime = string2date(t);
	}

	/**
	 * Keeps the date of d, puts the hour and minute of t into it and clears seconds and
	 * milliseconds; d must not be null.
	 */
	private Date setTime(Date d, Time t) {
	    utc.setTime(d);
        utc.set(Calendar.HOUR_OF_DAY, t.getHours());
        utc.set(Calendar.MINUTE, t.getMinutes());
        utc.set(Calendar.SECOND, 0);
        utc.set(Calendar.MILLISECOND, 0);
        return utc.getTime();
	}
	
	public final void setBlockOffTime(Time t) {
	    blockOffTime = setTime(blockOffTime, t);
	}
	
	public final void setTakeOffTime(Time t) {
	    takeOffTime = setTime(takeOffTime, t);
	}
	
	public final void setLandingTime(Time t) {
	    landingTime = setTime(landingTime, t);
	}
	
	public final void setBlockOnTime(Time t) {
	    blockOnTime = setTime(blockOnTime, t);
	}

	/**
	 * Search for consecutive touch and go flight.
	 * 
     * A touch and go is entered into FlightTimeLogger as a landing followed by
     * a take off. If block on follows landing within 20s, the next flight's
     * take off follows its block off within 20s and block on and the next
     * block off are at most 60s apart, the landing time of this flight becomes
     * its block on time and the block off and take off time of the next flight.
	 * 
	 * @param next The record following this one.
	 */
    public final void setTouchAndGoDepartureWith(FlightTimeLoggerRecord next) {
        // All four block and flight times of both records have to be set before this is called.
        long d1 = blockOnTime.getTime() - landingTime.getTime();
        long d2 = next.takeOffTime.getTime() - next.blockOffTime.getTime();
        long d3 = Math.abs(blockOnTime.getTime() - next.blockOffTime.getTime());
        // Limits in milliseconds: 20 s between landing and block on, 20 s between the next block
        // off and take off, and 60 s either way between block on and the next block off.
        if (d1 > 20*1000l
                || d2 > 20*1000l
                || d3 > 60*1000l)
            return;
            
        // The landing time goes through the time policy first, so the shared moment of both
        // flights is a whole minute, rounded up under the default policy.
        Time t = getLandingTime();
        
        utc.setTime(landingTime);
        utc.set(Calendar.HOUR_OF_DAY, t.getHours());
        utc.set(Calendar.MINUTE, t.getMinutes());
        utc.set(Calendar.SECOND, t.getSeconds());
        utc.set(Calendar.MILLISECOND, 0);
        landingTime = utc.getTime();
        // From here on one Date instance is shared by this record and the next one; reassign these
        // fields, never modify that Date in place.
        blockOnTime = landingTime;
        next.blockOffTime = landingTime;
        next.takeOffTime = landingTime;
    }

	/**
	 * Get the name of the student as listed in the imported FlightTimeLogger record.
	 * 
	 * @return The name of the student; {@code EMPTY} if there is no student.
	 */
	public final String getStudentString() {
		return studentName.length() == 0 ? EMPTY : studentName;
	}
	
	public final Person getStudent() {
		return student;
	}
	
	public StudentLog getStudentLog() {
		return studentLog;
	}
	
	public void setStudentLog(StudentLog studentLog) {
		this.studentLog = studentLog;
	}

	public final void setStudentName(String student) {
		this.studentName = student;
	}
	
	public final void setStudent(Person p) {
		this.student = p;
	}

	/**
	 * Identity is the block off time alone, in line with compareTo and hashCode, so two imports at
	 * the same moment count as one flight.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FlightTimeLoggerRecord))
			return false;
		FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) o;
		if (blockOffTime == null) {
			if (r.blockOffTime == null)
				return true;
			else
				return false;
		}
		return blockOffTime.equals(r.blockOffTime);
	}

	public int compareTo(FlightTimeLoggerRecord r) {
		if (blockOffTime == null)
			return r.blockOffTime == null ? 0 : 1;
		if (r.blockOffTime == null)
			return -1;
		return blockOffTime.compareTo(r.blockOffTime);
	}

	public int hashCode() {
		if (blockOffTime == null)
			return super.hashCode();
		return blockOffTime.hashCode();
	}
	
	public final Duty getDuty() {
		return duty;
	}

	public final void setDuty(Duty duty) {
		this.duty = duty;
	}

	public final Duty getStudentDuty() {
		return studentDuty;
	}

	public final String getRemark() {
		// A null remark is stored as "" on first read, so this getter never returns null.
		if (remark == null)
			remark = "";
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public CreateLessonIndicator getCreateLessonIndicator() {
		return createLessonIndicator;
	}

	public void setCreateLessonIndicator(
			CreateLessonIndicator createLessonIndicator) {
		this.createLessonIndicator = createLessonIndicator;
	}

	public final void setStudentDuty(Duty studentDuty) {
		this.studentDuty = studentDuty;
	}

	public final Airfield getDepartureAirfield() {
		return departureAirfield;
	}

	public final void setDepartureAirfield(Airfield departureAirfield) {
		this.departureAirfield = departureAirfield;
	}

	public final Airfield getDestinationAirfield() {
		return destinationAirfield;
	}

	public final void setDestinationAirfield(Airfield destinationAirfield) {
		this.destinationAirfield = destinationAirfield;
	}

	public final String getCompleteCallsign() {
		return completeCallsign;
	}

	public final void setCompleteCallsign(String completeCallsign) {
		this.completeCallsign = completeCallsign;
	}
	
	/*
	 * === Auxiliary methods ==================================================
	 */
	public void guessCreateLessonIndicator(FlightTimeLoggerRecord prev) {
		IStudentLogManager sm = dataManager.getStudentLogManager();
		
		Person aStudent = getStudent();
		boolean hasStudent = aStudent != null && ! sm.queryByStudent(aStudent).isEmpty();
		Duty aDuty = getStudentDuty();
		boolean hasStudentDuty = aDuty != null && aDuty.isStudent();
		// The indicator depends on the one guessed for prev, so records must go through this in
		// flight order.
		CreateLessonIndicator prevCLI = prev == null ? CreateLessonIndicator.NONE
				: prev.getCreateLessonIndicator();
		CreateLessonIndicator succ;

		if (hasStudent && hasStudentDuty) {
			assert aStudent != null;
			// A lesson run starts again when the student changes from the previous flight.
			if (prev == null || ! aStudent.equals(prev.getStudent()))
				succ = CreateLessonIndicator.NEW;
			else
				succ = prevCLI.getSuccLesson();
		} else
			succ = prevCLI.getSuccNoLesson();
		setCreateLessonIndicator(succ);
	}

	/**
	 * This method tries to complete the data of a FlightTimeLogger as we know
	 * from our own database. We assume, that we want to use this data.
	 * 
	 * @return {@code true} if at least one attribute could be found.
	 */
	public boolean guessMissingAttributes() {
		boolean answer = false;

		// The |= form makes every guess run, even after an earlier one succeeded.
		answer |= guessCallsign();
		answer |= guessAirfields();
		answer |= guessStudent();

		/*
		 * Duties do not count for recognized/defaulted information.
		 * However, we update them.
		 */
		guessDuties();

		return answer;
	}

	public boolean guessCallsign() {
		if (callsign == null)
			return false;
		if (callsign.length() == 0)
			return false;
		// Registrations are looked up upper-cased; an exact match is tried first, then a single
		// suffix or abbreviation match, and only then the first of several candidates, which sets
		// the warning.
		String cs = callsign.toUpperCase();
		IAircraftManager acm = dataManager.getAircraftManager();
		Aircraft ac = acm.queryAircraftRegistration(cs);
		// An exact match leaves callsignStatusWarn as it was before.
		if (ac != null) {
			setCompleteCallsign(ac.getRegistration());
			return true;
		}
		Set<Aircraft> suffixes = acm.queryAircraftRegistrationSuffix(cs);
		if (suffixes.size() == 1) {
			setCompleteCallsign(suffixes.iterator().next().getRegistration());
			callsignStatusWarn = false;
			return true;
		}
		Set<Aircraft> abbrevs = acm.queryAircraftRegistrationAbbrev(cs);
		if (abbrevs.size() == 1) {
			setCompleteCallsign(abbrevs.iterator().next().getRegistration());
			callsignStatusWarn = false;
			return true;
		}
		if (! suffixes.isEmpty()) {
			setCompleteCallsign(suffixes.iterator().next().getRegistration());
			callsignStatusWarn = true;
			return true;
		}
		if (! abbrevs.isEmpty()) {
			setCompleteCallsign(abbrevs.iterator().next().getRegistration());
			callsignStatusWarn = true;
			return true;
		}
		return false;
	}

	public boolean guessDuties() {
		Preferences p = Preferences.getDefault();
		Duty defaultDuty = p.getDutyPreference("FlightTimeLogger.defaultDuty");
		Duty defaultDutyWithStudent = p.getDutyPreference("FlightTimeLogger.defaultDutyWithStudent");
		
		if (getDuty() == null) {
			if (this.studentName.length() == 0)
				setDuty(defaultDuty);
			else
				setDuty(defaultDutyWithStudent);
		}
		
		guessStudentDuty();

		return true;
	}

	private void guessStudentDuty() {
		Preferences p = Preferences.getDefault();
		Duty defaultDuty = p.getDutyPreference("FlightTimeLogger.defaultDuty");
	
		// Applies only when there is a student name and no student duty was set yet; a student
		// duty set earlier is kept.
		if (this.studentName.length() > 0 && getStudentDuty() == null) {
			Duty defaultStudentDuty = p.getDutyPreference("FlightTimeLogger.defaultStudentDuty");
			if (student == null)
				setStudentDuty(defaultStudentDuty);
			else {
				Duty aDuty = student.getDefaultAttendantDuty();
				if (aDuty == null)
					aDuty = defaultStudentDuty;
				setStudentDuty(aDuty);
				// With a student duty of OTHER an instructor duty would not fit, so the pilot's
				// duty goes back to the plain default; guessDuties has set getDuty by now.
				if (Duty.OTHER == aDuty && getDuty().isInstructor())
					setDuty(defaultDuty);
			}
		}
	}


	/**
	 * An empty name gives an empty list, so the airfield stays unset. Otherwise the lookup goes
	 * from exact ICAO code to exact name to a single ICAO suffix match, and at last up to 3
	 * similar names, best first.
	 */
	private List<Airfield> guessAirfield(String name) {
		if (name.length() == 0)
			return Collections.emptyList();
		IAirfieldManager afm = dataManager.getAirfieldManager();
		String uname = name.toUpperCase();
		Airfield af = afm.queryByIcaoAndName(uname, null);
		if (af != null)
			return Collections.singletonList(af);
		af = afm.queryByIcaoAndName(null, name);
		if (af != null)
			return Collections.singletonList(af);
		Set<Airfield> airfields = afm.queryByIcaoSuffix(uname);
		if (airfields.size() == 1)
			return Collections.singletonList(airfields.iterator().next());
		return afm.queryBySimilarName(name, 3);
	}

	public boolean guessAirfields() {
		boolean answer = false;
		boolean warn = false;
		List<Airfield> airfields = guessAirfield(departureAirfieldName);
		if (! airfields.isEmpty()) {
			setDepartureAirfield(airfields.get(0));
			warn |= airfields.size() > 1;
			answer = true;
		}
		airfields = guessAirfield(destinationAirfieldName);
		if (! airfields.isEmpty()) {
			setDestinationAirfield(airfields.get(0));
			warn |= airfields.size() > 1;
			answer = true;
		}
		// One flag covers both airfields, and each call replaces it, so a warning from an earlier
		// call does not remain.
		airfieldStatusWarn = warn;
		return answer;
	}
	
	public boolean guessStudent() {
		String name = studentName;
		if (name.length() == 0)
			return false;
		// A student log already linked to this record decides the student ahead of any name
		// lookup.
		if (getStudentLog() != null) {
			setStudent(getStudentLog().getStudent());
			studentStatusWarn = false;
			return true;
		}
		IPersonManager pm = dataManager.getPersonManager();
		Person p = pm.queryByFullName(name);
		if (p != null) {
			setStudent(p);
			studentStatusWarn = false;
			return true;
		}
		Person match = null;
		Set<Person> ps = pm.queryByNamePart(name);
		if (! ps.isEmpty()) {
			Iterator<Person> pi = ps.iterator();
			match = pi.next();
			while (pi.hasNext()) {
				Person candidate = pi.next();
				// From several name part matches the best one is kept, and the warning below is
				// set because the match is not unique.
				if (candidate.isBetterMatchThan(match))
					match = candidate;
			}
		} else {
			List<Person> simlarPersons = pm.queryBySimilarName(name, 3);
			if (! simlarPersons.isEmpty()) {
				setStudent(simlarPersons.get(0));
				studentStatusWarn = true;
				return true;
			}
			return false;
		}
		
		setStudent(match);
		studentStatusWarn = ps.size() != 1;
		return true;
	}



	/**
	 * Check, if the information contained in this flight informations are
	 * complete.
	 * 
	 * @return Status {@code OK} means that all informations are rich and
	 *         unique, {@code NOT_UNIQUE} means that one or more unique assignments
	 *         needed other assignments are possible, {@code INCOMPLETE}
	 *         means, that the informations are not sufficient to create a
	 *         {@code FlightLog}.
	 */
	public int getStatus() {
		/*
		 * We can not work without these attributes.
		 */
		if (getDepartureAirfield() == null)
			return INCOMPLETE;
		if (getDestinationAirfield() == null)
			return INCOMPLETE;
		if (getCompleteCallsign() == null)
			return INCOMPLETE;
		// A student name that was not matched to a person leaves the flight incomplete.
		if (studentName.length() > 0 && getStudent() == null)
			return INCOMPLETE;
		if (studentStatusWarn || airfieldStatusWarn || callsignStatusWarn)
			return NOT_UNIQUE;
		return OK;
	}

	public boolean isStundentMatchUnique() {
		return ! studentStatusWarn;
	}

	public List<FlightTimeLoggerMsavRecord> getMsaViolations() {
		if (msaViolations == null)
			return Collections.emptyList(); 
		return msaViolations;
	}

	public boolean hasMsavRecords() {
		if (msaViolations == null)
			return false;
		return ! msaViolations.isEmpty();
	}

	public boolean addMsaViolation(FlightTimeLoggerMsavRecord msav) {
		// Violations with the same time are kept only once, because equals compares time alone.
		if (msaViolations == null)
			msaViolations = new ArrayList<>();
		else if (msaViolations.contains(msav))
			return false;
		return msaViolations.add(msav);
	}
	
	public boolean isStudentsLog(FlightLog log) {
		Person aStudent = getStudent();
		if (aStudent == null)
			return false;
		return aStudent.equals(log.getOwner());
	}
	
	public Time getTotalTimeAirborne() {
		// These counts use the raw times, not the policy-rounded ones from the getters.
		Time ldg = new Time(landingTime);
		Time to = new Time(takeOffTime);
		return ldg.difference(to);
	}
	
	public Time getTotalFlightTime() {
		Time on = new Time(blockOnTime);
		Time off = new Time(blockOffTime);
		return on.difference(off);
	}
	
	public FlightRules getFlightRules() {
		return flightRules;
	}
	
	public void setFlightRules(FlightRules flightRules) {
		this.flightRules = flightRules;
	}

}
