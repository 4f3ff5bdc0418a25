/*
 * Imports student training logs from an XML DOM document, first importing any syllabuses in the
 * same document through a nested syllabus importer so that exercise templates and syllabus
 * references resolve. importObjects prepares that sub-importer, sizes the progress monitor and
 * delegates to internalImportObjects. That method builds each log with createFromNode, drops logs
 * that produced new errors or fail the date, time and landing checks, and hands the rest to the
 * student log manager. All problems go into MessageCollector instances, merged into one result
 * that is shown in a dialog when a monitor is present. prepareImportSyllabuses must run before
 * importSyllabuses and getSubImporterNoOfImportNodes, since both read the syllabusesImporter field
 * it sets.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.exports.TimeXsDurationTransformator;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StudentLogsXmlImporter extends AbstractImporter implements IImporter {

	/**
	 * Messages of the last import; stays null until an import runs or the getter is called.
	 */
	private MessageCollector importMessageCollector;
	/**
	 * Created anew by prepareImportSyllabuses on each run and null before that.
	 */
	private SyllabusesXmlImporter syllabusesImporter;


	public StudentLogsXmlImporter (IDataManager dm) {
		super (dm);
	}


	/**
	 * Lazily creates an empty collector if no import has run yet, so callers never receive null.
	 */
	public MessageCollector getImportMessageCollector () {
		if (importMessageCollector == null)
			importMessageCollector = new MessageCollector ();
		return importMessageCollector;
	}


	/**
	 * Name of the element each student log is read from.
	 */
	@Override
	protected String getImportObjectTag () {
		return "studentLog";
	}


	@Override
	protected String getImportContainerTag () {
		return "studentLogs";
	}


	@Override
	protected void importObjects () {
		// Syllabus parse errors are shown and end the whole import before any log is read or
		// stored.
		if (! prepareImportSyllabuses ())
			return;

		int noOfLogs = importNodes != null ? importNodes.getLength () : 0;

		// Two progress units per log and per syllabus node; for example, 3 logs and 2 syllabuses
		// give 2*3 + 2*2 = 10 steps. The parse loop reports one unit per log, and the same monitor
		// is passed to the log manager and the syllabus sub-importer.
		int steps = 2 * noOfLogs + 2 * getSubImporterNoOfImportNodes ();

		if (monitor != null)
			monitor.beginTask (Nls.instance.getFormattedTemplate ("Wizard.ImportStudentLogs.progressMain", noOfLogs, importFile.getName ()),
							   steps);

		// With no logs, an all-zero summary is shown only in the interactive case. Syllabuses in
		// the file are not imported on this path, because importSyllabuses is only called from
		// internalImportObjects.
		if (noOfLogs == 0) {
			if (monitor != null) {
				counters = new ImportCounters ();
				MessageCollector resultMessage = new MessageCollector ();
				resultMessage.addRemark (null,
										 Nls.instance.getFormattedTemplate ("Error.ImportStudentLogs.results", counters.registered, counters.erronous,
																			counters.replaced, counters.merged));
				de.CalmeTro.rcp.jface.MessageDialog.openForMessageCollector (null, resultMessage);
			}
			return;
		}

		// Kept in the field so getImportMessageCollector can return it after the dialog.
		importMessageCollector = internalImportObjects ();
		if (monitor != null)
			de.CalmeTro.rcp.jface.MessageDialog.openForMessageCollector (null, importMessageCollector);
	}


	/**
	 * Requires importNodes to be non-null and prepareImportSyllabuses to have run.
	 */
	MessageCollector internalImportObjects () {
		int noOfLogs = importNodes.getLength ();

		// Syllabuses are stored first so that queryByName in createExerciseFromNode and
		// addReferencedSyllabuses finds syllabuses defined in the same file.
		MessageCollector syllabusesImportResults = importSyllabuses ();

		MessageCollector mc = new MessageCollector ();

		List<StudentLog> logs = new ArrayList<> (noOfLogs);
		int errorLogs = 0;

		for (int i = 0; i < noOfLogs; i++) {
			Node logNode = importNodes.item (i);

			// Counts entries of type 2, which this class treats as errors, before and after
			// parsing. A log that added any error is rejected even though an object was returned;
			// for example, 4 before and 5 after rejects it.
			int noOfErrors = mc.noOfEntriesOfType (2);
			StudentLog aStudentLog = createFromNode (logNode, mc);
			boolean newErrors = mc.noOfEntriesOfType (2) > noOfErrors;
			if (aStudentLog != null && ! newErrors) {
				logs.add (aStudentLog);
			}
			else {
				errorLogs++;
				// createFromNode returns null only when the student reference could not be
				// resolved, so no name is available for the warning.
				if (aStudentLog == null) {
					mc.addWarning (null, Nls.instance.getString ("Warning.ImportStudentLogs.logNotImported"));
				}
				else {
					String msg = Nls.instance.getFormattedTemplate ("Warning.ImportStudentLogs.logNotImportedWithName",
																	aStudentLog.getStudent ().getFullName ());
					mc.addWarning (aStudentLog, msg);
				}
			}

			if (monitor != null)
				monitor.worked (1);
		}

		// The second pass runs only after all logs are parsed; the iterator removes failing logs
		// in place.
		Iterator<StudentLog> logIt = logs.iterator ();
		while (logIt.hasNext ()) {
			StudentLog log = logIt.next ();
			if (! checkLogAndLessonsConsistent (log, mc)) {
				logIt.remove ();
				errorLogs++;
			}
		}

		IStudentLogManager lManager = datamanager.getStudentLogManager ();
		// Only logs that passed both stages reach the manager, whose counters replace any earlier
		// ones.
		counters = lManager.importNewStudentLogs (logs, duplicateOptions, mc, monitor);

		// When running as a sub-task, the monitor is left open for the calling importer to finish.
		if (! isSubTask && monitor != null)
			monitor.done ();

		// Logs rejected here are unknown to the manager, so they are added afterwards; for
		// example, 1 erroneous reported plus 2 rejected gives 3.
		counters.erronous += errorLogs;
		// The summary comes first, then the per-log messages, then the syllabus import messages.
		MessageCollector resultMessage = new MessageCollector ();
		resultMessage.addRemark (null,
								 Nls.instance.getFormattedTemplate ("Error.ImportStudentLogs.results", counters.registered, counters.erronous,
																	counters.replaced, counters.merged));
		resultMessage.addAll (mc);
		resultMessage.addAll (syllabusesImportResults);

		return resultMessage;
	}


	/**
	 * Returns true when no error was found. Warnings for missing aspired ratings or an already
	 * held licence do not reject the log.
	 */
	private boolean checkLogAndLessonsConsistent (StudentLog log, MessageCollector mc) {
		boolean error = false;

		Person student = log.getStudent ();
		if (log.getAspiredRatings ().isEmpty ()) {
			mc.addWarning (log, Nls.instance.getFormattedTemplate ("Warning.StudentLog.noRatings", student.getFullName ()));
		}

		// Looks for an existing licence of the student with the aspired title.
		Licence l = datamanager.getLicenceManager ().queryByHolder (student, log.getAspiredLicence ());
		if (l != null)
			mc.addWarning (log,
						   Nls.instance.getFormattedTemplate ("Warning.StudentLog.alreadyHasLicence", student.getFullName (), l.getTitle ().getTitle ()));

		Date start = log.getTrainingStart ();
		Date completed = log.getTrainingCompletedDate ();
		boolean haveDateofCompletion = completed != null;
		// Completion must be strictly after the start, so the same date is an error. A radio
		// privilege issued on the completion date passes because after() is strict.
		if (haveDateofCompletion) {
			if (! completed.after (start)) {
				mc.addError (log, Nls.instance.getFormattedTemplate ("Error.StudentLog.CompletedNotAfterStart", student.getFullName ()));
				error = true;
			}

			if (log.getRadioPrivilege () != null) {
				Date d = log.getRadioPrivilege ().getDateOfIssue ();
				if (d != null && d.after (completed)) {
					mc.addError (log, Nls.instance.getFormattedTemplate ("Error.StudentLog.RadioProvIssueAfterCompleted", student.getFullName ()));
					error = true;
				}
			}
		}

		// The theory exam must fall strictly after the start and not after completion; an exam on
		// the completion date is accepted.
		Date d = log.getDateOfTheoreticalExam ();
		if (d != null) {
			if (! d.after (start)) {
				mc.addError (log, Nls.instance.getFormattedTemplate ("Error.StudentLog.TheoryExamNotAfterStart", student.getFullName ()));
				error = true;
			}

			if (completed != null && d.after (completed)) {
				mc.addError (log, Nls.instance.getFormattedTemplate ("Error.StudentLog.TheoryExamAfterCompleted", student.getFullName ()));
				error = true;
			}
		}

		// Lessons must be in non-decreasing date order, so two lessons on the same day are fine.
		// Every lesson is still checked after a failure, so all messages are collected.
		Iterator<Lesson> lessonIt = log.getLessons ().iterator ();
		Lesson prev = null;
		while (lessonIt.hasNext ()) {
			Lesson lesson = lessonIt.next ();
			if (prev != null && prev.getDateOfLesson ().after (lesson.getDateOfLesson ())) {
				mc.addError (log, Nls.instance.getFormattedTemplate ("Error.StudentLog.DateOfLessonNotConsistent", student.getFullName (), lesson.getCount ()));
				error = true;
			}

			// Uses a non-short-circuit OR, so the per-lesson check always runs even when an error
			// was already found.
			error |= checkLessonConsistent (log, lesson, mc);
			prev = lesson;
		}

		return ! error;
	}


	/**
	 * Returns true when an error was found, the opposite sense to checkLogAndLessonsConsistent.
	 */
	private boolean checkLessonConsistent (StudentLog log, Lesson lesson, MessageCollector mc) {
		String student = log.getStudent ().getFullName ();
		boolean error = false;

		// CVFR lessons are exempt from the missing trained rating warning.
		if (lesson.getTrainedRatings ().isEmpty () && ! lesson.isCvfr ()) {
			mc.addWarning (lesson, Nls.instance.getFormattedTemplate ("Warning.Lesson.noTrainedRatings", student, lesson.getCount ()));
		}

		// For example, 2 landings with 3 away from the home base is an error.
		if (lesson.getNoOfLandings () < lesson.getNoOfLandingsNotHomeBase ()) {
			mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.noOfLandingsLessNoOfLandingsNotHome", student, lesson.getCount ()));
			error = true;
		}

		Time timeAirborne = lesson.getTimeAirborne ();
		Time flightTime = lesson.getFlightTime ();
		Time soloTime = lesson.getSoloTime ();

		boolean haveTimeAirborne = timeAirborne != null;
		boolean haveFlightTime = flightTime != null;
		boolean haveSoloTime = soloTime != null;

		// Missing times skip the comparison; flight time may not be shorter than airborne time.
		if (haveFlightTime && haveTimeAirborne && flightTime.before (timeAirborne)) {
			mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.flightTimeLessTimeAirborne", student, lesson.getCount ()));
			error = true;
		}

		if (haveSoloTime) {
			if (haveFlightTime && flightTime.before (soloTime)) {
				mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.flightTimeLessSoloTime", student, lesson.getCount ()));
				error = true;
			}

			// Airborne time is compared with solo time only when no flight time is recorded.
			if (! haveFlightTime && haveTimeAirborne && timeAirborne.before (soloTime)) {
				mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.timeAirborneLessSoloTime", student, lesson.getCount ()));
				error = true;
			}

			// A zero solo time on a simulator lesson is accepted; only a non-zero one is an error.
			if (! soloTime.isZero () && lesson.isSimulator ()) {
				mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.soloSimulator", student, lesson.getCount ()));
				error = true;
			}
		}

		if (lesson.isSimulator () && lesson.isCrossCountry ()) {
			mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.crossCountrySimulator", student, lesson.getCount ()));
			error = true;
		}

		// A triangle must be solo, not simulated, cross-country, and have at least 3 landings with
		// 2 away from the home base. For example, 3 landings with 1 away fails. A missing solo
		// time does not trigger the not-solo error.
		if (lesson.isTriangle ()) {
			if (haveSoloTime && soloTime.isZero ()) {
				mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.triangleNotSolo", student, lesson.getCount ()));
				error = true;
			}

			if (lesson.isSimulator ()) {
				mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.triangleSimulator", student, lesson.getCount ()));
				error = true;
			}

			if (! lesson.isCrossCountry ()) {
				mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.triangleNotCrossCountry", student, lesson.getCount ()));
				error = true;
			}

			if (lesson.getNoOfLandings () < 3 || lesson.getNoOfLandingsNotHomeBase () < 2) {
				mc.addError (lesson, Nls.instance.getFormattedTemplate ("Error.Lesson.triangleNoOfLandings", student, lesson.getCount ()));
				error = true;
			}
		}

		return error;
	}


	/**
	 * Builds one StudentLog from its element, or returns null when the student is unresolved.
	 * Later problems are only recorded in the collector.
	 */
	private StudentLog createFromNode (Node logNode, MessageCollector logImportResults) {
		Element logElement = (Element) logNode;
		// Takes the first student element among all descendants of the log element.
		Element studentElement = (Element) logElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "student").item (0);
		Person student = queryPersonFromRefElement (studentElement, logImportResults, null);
		if (student == null)
			return null;

		// One formatter is shared by all dates of this log, including its lessons.
		SimpleDateFormat dateFormatter = getXmlDateParser ();

		NamedNodeMap attributes = logNode.getAttributes ();
		LicenceTitle aspiredLicence = getOptionalLicenceTitleAttribut (attributes);
		// hasLicence is required. The optional values below are set only when present, so
		// StudentLog keeps its own defaults otherwise.
		boolean hasLicence = getRequiredBoolAttribute (attributes, "hasLicence");

		Date trainingStart = getOptionalDateAttribute (attributes, "trainingStart", dateFormatter);
		Date theoreticalExam = getOptionalDateAttribute (attributes, "theoreticalExam", dateFormatter);
		Date trainingCompleted = getOptionalDateAttribute (attributes, "trainingCompleted", dateFormatter);

		StudentLog log = new StudentLog (student);

		log.setHasLicence (hasLicence);

		if (aspiredLicence != null)
			log.setAspiredLicence (aspiredLicence);
		if (trainingStart != null)
			log.setTrainingStart (trainingStart);
		if (theoreticalExam != null)
			log.setDateOfTheoreticalExam (theoreticalExam);
		if (trainingCompleted != null)
			log.setTrainingCompletedDate (trainingCompleted);

		addAspiredRatingsFromLogElement (logElement, log);

		RadioTelephoneAndNavigationPrivilege rtp = getOptionalRadioTelephoneAndNavigationPrivilege (logElement);
		if (rtp != null)
			log.setRadioPrivilege (rtp);

		// Lessons must exist before exercises, because exercises refer to lessons by index.
		createLessons (logElement, log, dateFormatter, logImportResults);

		createExercises (logElement, log, logImportResults);

		addReferencedSyllabuses (logElement, log, logImportResults);

		return log;
	}


	/**
	 * Work through the lesson elements within the student log element and create lessons from them.
	 *
	 * @param logElement
	 *            - DOM element within of the log that has to be processed
	 * @param log
	 *            - Studentlog the lessons will be added to
	 * @param dateFormatter
	 *            - date format parser
	 * @param logImportResults
	 *            - message collector used to register errors
	 */
	private void createLessons (Element logElement, StudentLog log, SimpleDateFormat dateFormatter, MessageCollector logImportResults) {
		// getElementsByTagNameNS searches all descendants in document order, which fixes the
		// lesson order and numbering.
		NodeList lessonNodes = logElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "lesson");
		int noOfLessons = lessonNodes.getLength ();
		for (int i = 0; i < noOfLessons; i++) {
			Node lessonNode = lessonNodes.item (i);

			Lesson l = createLessonFromNode (lessonNode, log, logImportResults, dateFormatter);
			// Lessons are added even when they produced errors; those errors reject the whole log
			// in internalImportObjects.
			log.addLesson (l);
		}
	}


	/**
	 * Work through the exercise elements within the student log element and create exercises from them.
	 *
	 * @param logElement
	 *            - DOM element within of the log that has to be processed
	 * @param log
	 *            - Studentlog the exercises will be added to
	 * @param logImportResults
	 *            - message collector used to register errors
	 */
	private void createExercises (Element logElement, StudentLog log, MessageCollector logImportResults) {
		NodeList exerciseNodes = logElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "exercise");
		int noOfExercises = exerciseNodes.getLength ();
		for (int i = 0; i < noOfExercises; i++) {
			Node exerciseNode = exerciseNodes.item (i);

			Exercise e = createExerciseFromNode (exerciseNode, log, logImportResults);
			// Exercises with an unresolved syllabus or template are skipped, but their reported
			// error still rejects the log.
			if (e != null)
				log.addExercise (e);
		}
	}


	/**
	 * Work through the direct reference to syllabuses within the student log element and add them to the log.
	 *
	 * @param logElement
	 *            - DOM element within of the log that has to be processed
	 * @param log
	 *            - Studentlog the referenced syllabuses will be added to
	 * @param logImportResults
	 *            - message collector used to register errors
	 */
	private void addReferencedSyllabuses (Element logElement, StudentLog log, MessageCollector logImportResults) {
		NodeList sylRefNodes = logElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "syllabusReference");
		int noOfSyllabusReferences = sylRefNodes.getLength ();

		ISyllabusManager sl = datamanager.getSyllabusManager ();

		for (int i = 0; i < noOfSyllabusReferences; i++) {
			Node sylRefNode = sylRefNodes.item (i);

			NamedNodeMap attributes = sylRefNode.getAttributes ();
			String name = getRequiredStringAttribute (attributes, "syllabus");

			// An unknown syllabus name is reported as an error, which rejects the log.
			Syllabus s = sl.queryByName (name);
			if (s != null)
				log.addSyllabus (s);
			else
				reportMissingSyllabus (name, logImportResults);
		}
	}


	private LicenceTitle getOptionalLicenceTitleAttribut (NamedNodeMap attributes) {
		String title = getOptionalStringAttribute (attributes, "aspiredLicence");
		// A missing attribute gives null, so the caller leaves the aspired licence unchanged.
		return title == null ? null : LicenceTitle.fromName (title);
	}


	private void addAspiredRatingsFromLogElement (Element logElement, StudentLog log) {
		// Only the first aspiredRatings element is read; without one, no ratings are added.
		Element arElement = (Element) logElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "aspiredRatings").item (0);
		if (arElement == null)
			return;

		// Class ratings are added before rating types.
		for (AircraftClass acc : getOptionalClassRatings (arElement))
			log.addAspiredRating (acc);

		for (RatingType rt : getOptionalRatings (arElement))
			log.addAspiredRating (rt);
	}


	/**
	 * The list may be empty, but each classRating element found must carry a rating attribute.
	 */
	private List<AircraftClass> getOptionalClassRatings (Element ratingsElement) {
		List<AircraftClass> ratings = new ArrayList<> ();
		NodeList rNodes = ratingsElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "classRating");
		for (int i = 0; i < rNodes.getLength (); i++) {
			Node n = rNodes.item (i);
			NamedNodeMap attributes = n.getAttributes ();
			String acClassName = getRequiredStringAttribute (attributes, "rating");
			// The result of forName is added without a check.
			AircraftClass acc = AircraftClass.forName (acClassName);

			ratings.add (acc);
		}

		return ratings;
	}


	private List<RatingType> getOptionalRatings (Element ratingsElement) {
		List<RatingType> ratings = new ArrayList<> ();
		NodeList rNodes = ratingsElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "rating");
		for (int i = 0; i < rNodes.getLength (); i++) {
			Node n = rNodes.item (i);
			NamedNodeMap attributes = n.getAttributes ();
			String ratingTypeName = getRequiredStringAttribute (attributes, "rating");

			RatingType rt = RatingType.forName (ratingTypeName);

			ratings.add (rt);
		}

		return ratings;
	}


	/**
	 * Returns null when the element is absent; otherwise it collects every language element's
	 * name.
	 */
	private RadioTelephoneAndNavigationPrivilege getOptionalRadioTelephoneAndNavigationPrivilege (Element logElement) {
		Element rtpElement = (Element) logElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "radioTelephoneAndNavigationPrivilege")
												 .item (0);
		if (rtpElement == null)
			return null;

		NamedNodeMap attributes = rtpElement.getAttributes ();

		SimpleDateFormat dateFormatter = getXmlDateParser ();
		Date issue = getOptionalDateAttribute (attributes, "dateOfIssue", dateFormatter);
		boolean ifr = getRequiredBoolAttribute (attributes, "ifrRadioCommunicationPrivilege");

		RadioTelephoneAndNavigationPrivilege rtp = new RadioTelephoneAndNavigationPrivilege ();

		rtp.setIfrRadioCommunicationprivilege (ifr);
		if (issue != null)
			rtp.setDateOfIssue (issue);

		NodeList langNodes = rtpElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "language");
		for (int i = 0; i < langNodes.getLength (); i++) {
			Node lNode = langNodes.item (i);
			String lang = getRequiredStringAttribute (lNode.getAttributes (), "name");

			rtp.addLanguage (lang);
		}

		return rtp;
	}


	/**
	 * Builds a lesson attached to the log and checks its stated number against the count the
	 * Lesson reports.
	 */
	private Lesson createLessonFromNode (Node lessonNode, StudentLog log, MessageCollector logImportResults, SimpleDateFormat dateFormatter) {
		Lesson l = new Lesson (log);

		NamedNodeMap attributes = lessonNode.getAttributes ();

		Date dateOfLesson = getRequiredDateAttribute (attributes, "date", dateFormatter);
		l.setDateOfLesson (dateOfLesson);

		int no = getRequiredIntAttribute (attributes, "no");
		// A mismatch is added as an error, so the whole log is rejected later.
		if (l.getCount () != no) {
			String d = dateFormatter.format (dateOfLesson);
			String msg = Nls.instance.getFormattedTemplate ("Warning.ImportStudentLogs.inconsistentNumbering", no, d);
			logImportResults.addError (l, msg);
		}

		// Converts xs:duration strings to Time values.
		TimeXsDurationTransformator trafo = new TimeXsDurationTransformator ();
		String xsDuration = attributes.getNamedItem ("timeAirborne").getNodeValue ();
		// One try block covers all three durations. The first parse failure skips the rest, and
		// the message names the failing string because xsDuration is reassigned before each parse.
		try {
			Time t = trafo.time (xsDuration);
			l.setTimeAirborne (t);

			Node n = attributes.getNamedItem ("flightTtime");
			if (n != null) {
				xsDuration = n.getNodeValue ();
				l.setFlightTime (trafo.time (xsDuration));
			}

			n = attributes.getNamedItem ("soloTime");
			if (n != null) {
				xsDuration = n.getNodeValue ();
				l.setSoloTime (trafo.time (xsDuration));
			}
		}
		catch (ParseException e) {
			String msg = Nls.instance.getFormattedTemplate ("Error.ImportStudentLogs.durationFormatUnknown", log.getStudent ().getFullName (), xsDuration);
			logImportResults.addError (log, msg);
		}

		// landings is required, while landingsNotHomeBase is optional.
		l.setNoOfLandings (getRequiredIntAttribute (attributes, "landings"));

		Integer ldgs = getOptionalIntAttribute (attributes, "landingsNotHomeBase");
		if (ldgs != null)
			l.setNoOfLandingsNotHomeBase (ldgs);

		// Each optional flag overrides the Lesson default only when it is present.
		Boolean b = getOptionalBoolAttribute (attributes, "emergencyTraining");
		if (b != null)
			l.setEmergencyTraining (b);

		b = getOptionalBoolAttribute (attributes, "unusualAttitudesTraining");
		if (b != null)
			l.setUnusualAttitudes (b);

		b = getOptionalBoolAttribute (attributes, "simulator");
		if (b != null)
			l.setSimulator (b);

		b = getOptionalBoolAttribute (attributes, "crossCountry");
		if (b != null)
			l.setCrossCountry (b);

		b = getOptionalBoolAttribute (attributes, "cvfr");
		if (b != null)
			l.setCvfr (b);

		b = getOptionalBoolAttribute (attributes, "triangle");
		if (b != null)
			l.setTriangle (b);

		String remarks = getOptionalStringAttribute (attributes, "remarks");
		if (remarks != null)
			l.setRemark (remarks);

		Element lessonElement = (Element) lessonNode;

		// Only the first instructor element is used, and an unresolved instructor leaves the
		// lesson without one.
		Element fiElement = (Element) lessonElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "instructor").item (0);
		Person fi = queryPersonFromRefElement (fiElement, logImportResults, null);
		if (fi != null)
			l.setInstructor (fi);

		addTrainedRatingsRatingsFromLessonElement (lessonElement, l);

		return l;
	}


	/**
	 * Returns null after reporting when the syllabus or template cannot be found.
	 */
	private Exercise createExerciseFromNode (Node exerciseNode, StudentLog log, MessageCollector logImportResults) {
		Element exerciseElement = (Element) exerciseNode;
		Element templateElement = (Element) exerciseElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "template").item (0);

		NamedNodeMap attributes = templateElement.getAttributes ();
		String syllabusName = attributes.getNamedItem ("syllabus").getNodeValue ();
		String tmplId = attributes.getNamedItem ("exerciseId").getNodeValue ();

		ISyllabusManager sl = datamanager.getSyllabusManager ();
		Syllabus s = sl.queryByName (syllabusName);
		if (s == null) {
			reportMissingSyllabus (syllabusName, logImportResults);
			return null;
		}

		ExerciseTemplate tmpl = s.getExercise (tmplId);
		if (tmpl == null) {
			reportMissingTemplate (syllabusName, tmplId, logImportResults);
			return null;
		}

		Exercise e = new Exercise (log, tmpl);

		attributes = exerciseNode.getAttributes ();
		Integer i = getOptionalIntAttribute (attributes, "started");
		if (i != null) {
			int idx = i.intValue ();
			// The index is checked with hasLessonIndexed before getLesson; an unknown index is
			// reported as an error and leaves the start unset.
			Lesson l = log.hasLessonIndexed (idx) ? log.getLesson (idx) : null;
			if (l != null)
				e.setStarted (l);
			else
				reportMissingLesson (i, logImportResults);
		}

		i = getOptionalIntAttribute (attributes, "completed");
		if (i != null) {
			int idx = i.intValue ();
			Lesson l = log.hasLessonIndexed (idx) ? log.getLesson (idx) : null;
			if (l != null)
				e.setCompleted (l);
			else
				reportMissingLesson (i, logImportResults);
		}

		return e;
	}


	/**
	 * Follows the same pattern as the aspired ratings: first trainedRatings element only, class
	 * ratings before rating types.
	 */
	private void addTrainedRatingsRatingsFromLessonElement (Element lessonElement, Lesson l) {
		Element arElement = (Element) lessonElement.getElementsByTagNameNS ("http://www.skylog.example/skylog", "trainedRatings").item (0);
		if (arElement == null)
			return;

		for (AircraftClass acc : getOptionalClassRatings (arElement))
			l.addTrainedRating (acc);

		for (RatingType rt : getOptionalRatings (arElement))
			l.addTrainedRating (rt);
	}


	/**
	 * logName is not used, and the error is recorded without an owning object.
	 */
	@Override
	protected void reportMissingPerson (String logName, MessageCollector mc, String name, String firstName, String middleName) {
		String msg = Nls.instance.getFormattedTemplate ("Error.ImportStudentLogs.referencedPersonMissing", name, firstName, middleName);
		mc.addError (null, msg);
	}


	private void reportMissingSyllabus (String name, MessageCollector mc) {
		String msg = Nls.instance.getFormattedTemplate ("Error.ImportStudentLogs.referencedSyllabusMissing", name);
		mc.addError (null, msg);
	}


	private void reportMissingTemplate (String name, String id, MessageCollector mc) {
		String msg = Nls.instance.getFormattedTemplate ("Error.ImportStudentLogs.referencedTemplateMissing", id, name);
		mc.addError (null, msg);
	}


	private void reportMissingLesson (Integer i, MessageCollector mc) {
		String msg = Nls.instance.getFormattedTemplate ("Error.ImportStudentLogs.referencedLessonMissing", i);
		mc.addError (null, msg);
	}


	/**
	 * Returns false after showing a dialog when the syllabus parse fails. The sub-importer shares
	 * this importer's file, document and duplicate options.
	 */
	private boolean prepareImportSyllabuses () {
		syllabusesImporter = new SyllabusesXmlImporter (datamanager);
		syllabusesImporter.setDuplicateOptions (duplicateOptions);

		syllabusesImporter.setImportFile (importFile);
		syllabusesImporter.setDocument (domDocument);

		syllabusesImporter.computeImportNodes ();
		MessageCollector parseErrors = syllabusesImporter.getParseErrors ();
		if (parseErrors.hasErrors ())
			return showErrorsImportedReferencedObjects (parseErrors, Nls.instance.getString ("Error.ImportSyllabuses"));

		return true;
	}


	/**
	 * Skips the sub-import when there are no syllabus nodes; otherwise the sub-importer reports
	 * progress on the shared monitor.
	 */
	private MessageCollector importSyllabuses () {
		if (syllabusesImporter.getNoOfImportNodes () == 0)
			return new MessageCollector ();

		syllabusesImporter.setMonitorForSubTask (monitor);
		return syllabusesImporter.internalImportObjects ();
	}


	/**
	 * Always returns false, so callers can return its result directly.
	 */
	private boolean showErrorsImportedReferencedObjects (MessageCollector parseErrors, String msg) {
		MessageCollector resultMessage = new MessageCollector ();
		resultMessage.addError (null, msg);
		resultMessage.addAll (parseErrors);

		de.CalmeTro.rcp.jface.MessageDialog.openForMessageCollector (null, resultMessage);
		return false;
	}


	/**
	 * Requires prepareImportSyllabuses to have run, since syllabusesImporter is null before that.
	 */
	int getSubImporterNoOfImportNodes () {
		return syllabusesImporter.getNoOfImportNodes ();
	}

}
