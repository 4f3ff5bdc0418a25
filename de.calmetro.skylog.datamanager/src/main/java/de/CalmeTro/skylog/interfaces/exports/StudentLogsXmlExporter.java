/*
 * Writes student training logs as indented XML by filling in the writing hooks of
 * AbstractStudentLogsExporter. writeStudentLogs wraps all logs in one studentLogs element. Each
 * log then nests a student reference, aspired ratings, radio privilege, lessons, syllabus
 * references and exercises, in that order. Every writer raises the inherited indent counter on
 * entry and lowers it before returning, so output nesting follows call depth. Dates and times
 * depend on the formatter and the duration converter that init creates, so init must run before
 * any write. writeReferences then appends the syllabuses the logs refer to, using a
 * SyllabusesXmlExporter handed the same dataManager, monitor and out.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.IDataManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tag and attribute names below fix the XML vocabulary, so renaming a value changes the output
 * format for every consumer of these files.
 */
public class StudentLogsXmlExporter extends AbstractStudentLogsExporter {
	
	public static final String TAG_STUDENT_LOG = "studentLog"; //$NON-NLS-1$
	public static final String TAG_STUDENT_LOGS = "studentLogs"; //$NON-NLS-1$
	public static final String TAG_STUDENT = "student"; //$NON-NLS-1$
	
	public static final String ATTR_ASPIRED_LICENCE = "aspiredLicence"; //$NON-NLS-1$
	public static final String ATTR_TRAINING_START = "trainingStart"; //$NON-NLS-1$
	public static final String ATTR_DATE_OF_THEORETICAL_EXAM = "theoreticalExam"; //$NON-NLS-1$
	public static final String ATTR_TRAINING_COMPLETED = "trainingCompleted"; //$NON-NLS-1$
	public static final String ATTR_HAS_LICENCE = "hasLicence"; //$NON-NLS-1$

	public static final String TAG_ASPIRED_RATINGS = "aspiredRatings"; //$NON-NLS-1$
	public static final String TAG_RATING = "rating"; //$NON-NLS-1$
	public static final String TAG_CLASS_RATING = "classRating"; //$NON-NLS-1$
	/**
	 * Reuses the tag name, so a rating element looks like rating rating="...", and classRating
	 * elements carry the same attribute name.
	 */
	public static final String ATTR_RATING = TAG_RATING;

	public static final String TAG_RADIO_PRIVILEGE = "radioTelephoneAndNavigationPrivilege"; //$NON-NLS-1$
	public static final String TAG_LANGUAGE = "language"; //$NON-NLS-1$
	public static final String ATTR_IFR = "ifrRadioCommunicationPrivilege"; //$NON-NLS-1$
	public static final String ATTR_DATE_OF_ISSUE = "dateOfIssue"; //$NON-NLS-1$
	
	public static final String TAG_LESSON = "lesson"; //$NON-NLS-1$
	public static final String ATTR_NO = "no"; //$NON-NLS-1$
	public static final String TAG_FI = "instructor"; //$NON-NLS-1$
	public static final String ATTR_DATE = "date"; //$NON-NLS-1$
	public static final String ATTR_TIME_AIRBORNE = "timeAirborne"; //$NON-NLS-1$
	public static final String ATTR_FLIGHT_TIME = "flightTtime"; //$NON-NLS-1$
	public static final String ATTR_SOLO_TIME = "soloTime"; //$NON-NLS-1$
	public static final String ATTR_LANDINGS= "landings"; //$NON-NLS-1$
	public static final String ATTR_LANDINGS_NOT_HOME = "landingsNotHomeBase"; //$NON-NLS-1$
	public static final String ATTR_EMERGENCY_TRAINING = "emergencyTraining"; //$NON-NLS-1$
	public static final String ATTR_UNUSUAL_ATTITUDES_TRAINING = "unusualAttitudesTraining"; //$NON-NLS-1$
	public static final String ATTR_SIMULATOR = "simulator"; //$NON-NLS-1$
	public static final String ATTR_CROSS_COUNTRY = "crossCountry"; //$NON-NLS-1$
	public static final String ATTR_CVFR = "cvfr"; //$NON-NLS-1$
	public static final String ATTR_TRIANGLE = "triangle"; //$NON-NLS-1$
	public static final String ATTR_REMARKS = "remarks"; //$NON-NLS-1$

	public static final String TAG_TRAINED_RATINGS = "trainedRatings"; //$NON-NLS-1$
	
	public static final String TAG_SYLLABUS_REFERENCE = "syllabusReference"; //$NON-NLS-1$
	public static final String ATTR_SYLLABUS_REF = "syllabus"; //$NON-NLS-1$

	public static final String TAG_EXERCISE = "exercise"; //$NON-NLS-1$
	public static final String ATTR_EXERCISE_STARTED = "started"; //$NON-NLS-1$
	public static final String ATTR_EXERCISE_COMPLETED = "completed"; //$NON-NLS-1$
	public static final String TAG_EXERCISE_TEMPLATE = "template"; //$NON-NLS-1$
	/**
	 * Same attribute name as ATTR_SYLLABUS_REF, but used on template elements inside exercise
	 * elements.
	 */
	public static final String ATTR_EXERCISE_TEMPLATE_SYLLABUS = "syllabus"; //$NON-NLS-1$
	public static final String ATTR_EXERCISE_TEMPLATE_ID = "exerciseId"; //$NON-NLS-1$

	/**
	 * Both stay null until init runs, so any write before init fails when it formats a date or a
	 * duration.
	 */
	private SimpleDateFormat xmlDateFormat;
	private TimeXsDurationTransformator durationTransformator;

	public StudentLogsXmlExporter(IDataManager dm) {
		super(dm);
	}

	@Override
	protected void init() {
		super.init();
		// The date format comes from the superclass, so every date attribute in this exporter uses
		// the same pattern.
		xmlDateFormat = getXmlDateFormatter();
		durationTransformator = new TimeXsDurationTransformator();
	}
	
	private String xmlDateFormat(Date d) {
		return xmlDateFormat.format(d);
	}
	

	@Override
	protected void writeHeader() throws IOException {
		writeXmlHeader();
	}

	@Override
	protected void writeFooter() throws IOException {
		writeXmlFooter();
	}

	@Override
	protected void writeStudentLogs(Map<StudentLog, List<Lesson>> logLessonsMap) throws IOException {
		// An empty map writes nothing, not even an empty studentLogs element, and the monitor is
		// not advanced.
		if (logLessonsMap.isEmpty()) return;

		Iterator<StudentLog> logIterator = logLessonsMap.keySet().iterator();
		// Raised before the opening tag so studentLogs sits one level below the header; each log
		// raises it again for its own element.
		indent++;
		writeIndentedXmlOpenTag(TAG_STUDENT_LOGS);
		while (logIterator.hasNext()) {
			StudentLog l = logIterator.next();
			// Logs appear in the key set's iteration order, and the monitor advances by one per
			// log written.
			writeStudentLog(l, logLessonsMap.get(l));
			if (monitor != null) monitor.worked(1);
		}
		writeIndentedXmlClosingTag(TAG_STUDENT_LOGS);
		indent--;
	}
	
	private void writeStudentLog(StudentLog l, List<Lesson> lessons) throws IOException {
		indent++;
		StringBuilder b = new StringBuilder();
		// The opening tag is assembled in one buffer, and the closing ">" is added later so that
		// attributes can be appended first. Null dates and a null licence are left out, while
		// hasLicence is always written.
		addOpeningTag(b, TAG_STUDENT_LOG);
		if (l.getAspiredLicence() != null) addAttribute(b, ATTR_ASPIRED_LICENCE, l.getAspiredLicence().getTitle());
		if (l.getTrainingStart() != null) addAttribute(b, ATTR_TRAINING_START, xmlDateFormat(l.getTrainingStart()));
		if (l.getDateOfTheoreticalExam() != null) addAttribute(b, ATTR_DATE_OF_THEORETICAL_EXAM, xmlDateFormat(l.getDateOfTheoreticalExam()));
		if (l.getTrainingCompletedDate() != null)  addAttribute(b, ATTR_TRAINING_COMPLETED, xmlDateFormat(l.getTrainingCompletedDate()));
		addAttribute(b, ATTR_HAS_LICENCE, Boolean.toString(l.hasLicence()));
		
		b.append(">"); //$NON-NLS-1$
		writeIndentedLine(b.toString());
		// Child elements are written in a fixed order, so readers expecting this order depend on
		// these calls staying in sequence.
		writePersonRef(l.getStudent(), TAG_STUDENT);
		writeAspiredRatings(l);
		writeRadioPrivilege(l);
		writeLessons(lessons);
		writeSyllabusReferences(l);
		writeExercises(l);
		writeIndentedXmlClosingTag(TAG_STUDENT_LOG);

		indent--;
	}
	
	private void writeAspiredRatings(StudentLog l) throws IOException {
		Set<AircraftClass> classRatings = l.getAspiredClassRatings();
		Set<RatingType> ratings = l.getAspiredNonClassRatings();
		// When both sets are empty the whole aspiredRatings element is left out rather than
		// written empty.
		if (classRatings.isEmpty() && ratings.isEmpty()) return;
		indent++;
		writeIndentedXmlOpenTag(TAG_ASPIRED_RATINGS);

		// All class ratings are written before the other ratings, so each group stays together in
		// the output.
		indent++;
		for (AircraftClass acc : classRatings) {
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_CLASS_RATING);
			addAttribute(b, ATTR_RATING, acc.getName());
			b.append("/>"); //$NON-NLS-1$
			writeIndentedLine(b.toString());
		}
		for (RatingType r : ratings) {
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_RATING);
			addAttribute(b, ATTR_RATING, r.getName());
			b.append("/>"); //$NON-NLS-1$
			writeIndentedLine(b.toString());
		}
		indent--;

		writeIndentedXmlClosingTag(TAG_ASPIRED_RATINGS);
		indent--;
	}

	private void writeRadioPrivilege(StudentLog l) throws IOException  {
		RadioTelephoneAndNavigationPrivilege r = l.getRadioPrivilege();
		// A log without a radio privilege gets no radioTelephoneAndNavigationPrivilege element at
		// all.
		if (r == null) return;
		indent++;
		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_RADIO_PRIVILEGE);
		if (r.getDateOfIssue() != null) addAttribute(b, ATTR_DATE_OF_ISSUE, xmlDateFormat(r.getDateOfIssue()));
		addAttribute(b, ATTR_IFR, Boolean.toString(r.isIfrRadioCommunicationprivilege()));
		b.append(">"); //$NON-NLS-1$
		writeIndentedLine(b.toString());
		// Each language is stored as its Locale language code, so Locale.GERMAN is written as
		// name="de".
		if (!r.getLanguages().isEmpty()) {
			indent++;
			for (Locale lang : r.getLanguages()) {
				StringBuilder b2 = new StringBuilder();
				addOpeningTag(b2, TAG_LANGUAGE);
				addAttribute(b2, "name", lang.getLanguage()); //$NON-NLS-1$
				b2.append("/>"); //$NON-NLS-1$
				writeIndentedLine(b2.toString());
			}
			indent--;
		}
		writeIndentedXmlClosingTag(TAG_RADIO_PRIVILEGE);
		indent--;
	}

	private void writeLessons(List<Lesson> lessons) throws IOException {
		for (Lesson l : lessons) writeLesson(l);
	}
	
	private void writeLesson(Lesson l) throws IOException {
		indent++;
		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_LESSON);
		addAttribute(b, ATTR_NO, Integer.toString(l.getCount()));
		// Unlike flight and solo time, the lesson date and airborne time are not checked for null
		// and are always written.
		addAttribute(b, ATTR_DATE, xmlDateFormat(l.getDateOfLesson()));
		addAttribute(b, ATTR_TIME_AIRBORNE, durationTransformator.xsDuration(l.getTimeAirborne()));
		// Flight and solo time are left out when they are null or zero, so a 90-minute flight
		// appears as PT1H30M and a zero flight time adds no attribute.
		if (l.getFlightTime() != null && !l.getFlightTime().isZero()) addAttribute(b, ATTR_FLIGHT_TIME, durationTransformator.xsDuration(l.getFlightTime()));
		if (l.getSoloTime() != null && !l.getSoloTime().isZero()) addAttribute(b, ATTR_SOLO_TIME, durationTransformator.xsDuration(l.getSoloTime()));
		addAttribute(b, ATTR_LANDINGS, Integer.toString(l.getNoOfLandings()));
		addAttribute(b, ATTR_LANDINGS_NOT_HOME, Integer.toString(l.getNoOfLandingsNotHomeBase()));
		addAttribute(b, ATTR_EMERGENCY_TRAINING, Boolean.toString(l.hasEmergencyTraining()));
		addAttribute(b, ATTR_UNUSUAL_ATTITUDES_TRAINING, Boolean.toString(l.hasUnusualAttitudesTraining()));
		addAttribute(b, ATTR_SIMULATOR, Boolean.toString(l.isSimulator()));
		addAttribute(b, ATTR_CROSS_COUNTRY, Boolean.toString(l.isCrossCountry()));
		addAttribute(b, ATTR_CVFR, Boolean.toString(l.isCvfr()));
		addAttribute(b, ATTR_TRIANGLE, Boolean.toString(l.isTriangle()));
		// A remark is only written when it is present, because the attribute is optional.
		if (l.getRemark() != null) addAttribute(b, ATTR_REMARKS, l.getRemark());
		b.append(">"); //$NON-NLS-1$
		writeIndentedLine(b.toString());
		writePersonRef(l.getInstructor(), TAG_FI);
		writeTrainedRatings(l);
		writeIndentedXmlClosingTag(TAG_LESSON);
		indent--;
	}
	
	private void writeTrainedRatings(Lesson l) throws IOException {
		Set<RatingTypeMapper> ratings = l.getTrainedRatings();
		if (ratings.isEmpty()) return;
		indent++;
		writeIndentedXmlOpenTag(TAG_TRAINED_RATINGS);

		indent++;
		// Two passes over the same set put class ratings before non-class ratings whatever the set
		// order is, and each mapper is written once.
		for (RatingTypeMapper rtm : ratings) {
			// For class ratings getAcClass supplies the name, and for the other ratings getRating
			// supplies it, so the isClassRating check chooses which getter is valid.
			if (!rtm.isClassRating()) continue;
			AircraftClass acc = rtm.getAcClass();
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_CLASS_RATING);
			addAttribute(b, ATTR_RATING, acc.getName());
			b.append("/>"); //$NON-NLS-1$
			writeIndentedLine(b.toString());
		}
		for (RatingTypeMapper rtm : ratings) {
			if (rtm.isClassRating()) continue;
			RatingType r  = rtm.getRating();
			StringBuilder b = new StringBuilder();
			addOpeningTag(b, TAG_RATING);
			addAttribute(b, ATTR_RATING, r.getName());
			b.append("/>"); //$NON-NLS-1$
			writeIndentedLine(b.toString());
		}
		indent--;

		writeIndentedXmlClosingTag(TAG_TRAINED_RATINGS);
		indent--;
	}
	
	private void writeSyllabusReferences(StudentLog l) throws IOException {
		for (Syllabus s : l.getSyllabuses()) writeSyllabusReference(s);
	}

	private void writeSyllabusReference(Syllabus s) throws IOException {
		indent++;
		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_SYLLABUS_REFERENCE);
		// Only the syllabus name is written here; the syllabus content is emitted separately by
		// writeReferences.
		addAttribute(b, ATTR_SYLLABUS_REF, s.getName());
		b.append("/>"); //$NON-NLS-1$
		writeIndentedLine(b.toString());
		indent--;
	}
	
	private void writeExercises(StudentLog l) throws IOException {
		for (Exercise e : l.getExercisesForLessons()) writeExercise(e);
	}
	
	private void writeExercise(Exercise e) throws IOException {
		indent++;
		StringBuilder b = new StringBuilder();
		addOpeningTag(b, TAG_EXERCISE);
		
		Lesson lesson = e.getStarted();
		// Exercises refer to lessons by their count, which matches the no attribute of the lesson
		// elements, so a reader can link the two.
		if (lesson != null) addAttribute(b, ATTR_EXERCISE_STARTED, Integer.toString(lesson.getCount()));
		lesson = e.getCompleted();
		if (lesson != null) addAttribute(b, ATTR_EXERCISE_COMPLETED, Integer.toString(lesson.getCount()));
		b.append(">"); //$NON-NLS-1$
		writeIndentedLine(b.toString());

		indent++;
		ExerciseTemplate tmpl = e.getTemplate();
		b = new StringBuilder();
		addOpeningTag(b, TAG_EXERCISE_TEMPLATE);
		// The template is identified by its syllabus name together with its exercise id; both are
		// dereferenced without null checks.
		addAttribute(b, ATTR_EXERCISE_TEMPLATE_SYLLABUS, tmpl.getSyllabus().getName());
		addAttribute(b, ATTR_EXERCISE_TEMPLATE_ID, tmpl.getExerciseId());
		b.append("/>"); //$NON-NLS-1$
		writeIndentedLine(b.toString());
		indent--;

		writeIndentedXmlClosingTag(TAG_EXERCISE);
		indent--;
	}
	
	@Override
	protected void writeReferences(Set<StudentLog> logs) throws IOException {
		// The scan stops at the first log with a non-empty syllabus set; if no log has one,
		// nothing is exported and the syllabus exporter is never created.
		boolean syllabusExport = false;
		Iterator<StudentLog> it = logs.iterator();
		while (it.hasNext()  && !syllabusExport) {
			if (!it.next().getSyllabuses().isEmpty()) syllabusExport = true;
		}
		if (!syllabusExport) return;
		SyllabusesXmlExporter sExporter = new SyllabusesXmlExporter(dataManager, monitor, out);
		
		Set<Syllabus> syllabuses;
		// A filtered export writes only the union of the logs' syllabuses, and the HashSet removes
		// syllabuses shared by several logs. ALL_STUDENT_LOGS instead writes every syllabus known
		// to the syllabus manager, including unused ones.
		if (filterType != StudentLogsExportFilterType.ALL_STUDENT_LOGS) {
			syllabuses = new HashSet<>();
			for (StudentLog l : logs) syllabuses.addAll(l.getSyllabuses());
		} else syllabuses = dataManager.getSyllabusManager().getSyllabuses(); 
		sExporter.writeSyllabuses(syllabuses);
	}

}
