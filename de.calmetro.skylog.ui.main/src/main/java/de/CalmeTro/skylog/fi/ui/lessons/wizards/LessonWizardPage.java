package de.CalmeTro.skylog.fi.ui.lessons.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.InsertLessonPosition;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;
import de.CalmeTro.util.Time;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * {@link IWizardPage} to edit or create a {@link Lesson}.
 * 
 */
class LessonWizardPage extends SkylogWizardPage implements IWizardPage {

	/** Widget displaying all information to a lesson. */
	protected LessonPropertiesComposite lessonProperties;

	/** {@link StudentLog} to which the lesson to insert is associated. */
	protected StudentLog log;

	/**
	 * Null when a new lesson is created; the newLesson flag is fixed from it at construction.
	 */
	protected Lesson editedLesson;

	private final boolean newLesson;
	
	

	/**
	 * CTOR to be used when it is possible that a specific manager is already in place to which a newly generated
	 * Lesson will be bound.
	 * 
	 * @param pageName for internal use (i.e. localization)
	 * @param log {@link StudentLog} that will be associated with this Wizardpage. May be null if the user has to
	 *        choose before editing the properties of the {@link Lesson}.
	 * @param l Lesson to edit
	 */
	public LessonWizardPage(final String pageName, final StudentLog log, final Lesson l) {
		super(pageName);
		this.log = log;
		this.editedLesson = l;
		this.newLesson = editedLesson == null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.CalmeTro.rcp.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(final Composite parent) {
		// A student can be chosen when no log is given or when a new lesson is created.
		final boolean canModifyPerson = log == null || newLesson;
		this.lessonProperties = new LessonPropertiesComposite(
                                    new PageCompleteListener(this),
                                    new DateChoosenListener(this), parent, SWT.NONE, canModifyPerson);
		// Fields are filled from the edited lesson first, or from the log if there is no edited
		// lesson.
		setControl(this.lessonProperties);
		if (editedLesson != null)
			this.lessonProperties.setFields(editedLesson);
		else if (log != null) {
			this.lessonProperties.setFields(log);
		}
		this.lessonProperties.setFocus();
		// Prüfe zumindest die Basisdaten:
		this.setPageComplete(this.checkPageComplete());
	}

	/**
	 * Runs all checks in a fixed order, updates the shown lesson number for a new lesson, and
	 * reports whether the page may finish.
	 */
	@Override
	public boolean checkPageComplete() {
		final StudentLog studentLog = this.lessonProperties.getStudentLog();
		final Date date = this.lessonProperties.getDate();
		final boolean insertAtEnd = this.lessonProperties.isInsertModeAtEnd();

		final Time timeAirborne = this.lessonProperties.getTimeAirborne();
		final Time flightTime = this.lessonProperties.getFlightTime();
		final Time soloTime = this.lessonProperties.getTimeSolo();
		final int landings = this.lessonProperties.getNoOfLandings();

		// es handelt sich um einen Zwischeneintrag, wenn ein LogBuch, ein
		// Datum und das Einfügen nicht am Ende
		// ausgewählt wurde:
		// wenn es ein neuer Lesson ist, ermittle den Index:
		Check c = checkStudentLog(studentLog).and(checkTrainedRatings())
                                             .and(checkDate(date))
                                             .and(checkFi())
                                             .and(checkTimes(flightTime, timeAirborne, soloTime))
                                             .and(checkLandings(landings, flightTime, timeAirborne))
				                             .and(checkTriangle(landings, soloTime))
                                             .and(checkSim(soloTime))
				                             .and(checkLessonSequence(studentLog, date, insertAtEnd));

		// bestimme die Position für die Stunde. Es wäre besser, wenn dies
		// eigener Handler, der sich um das Füllen der GUI-Elemente
		// kümmert, erledigt wird.
		if (!insertAtEnd && date != null && studentLog != null && newLesson) {
			// For an intermediate entry the number comes from the chosen insert position, or from
			// the position worked out for a temporary lesson on the chosen date.
			InsertLessonPosition pos = this.lessonProperties.getInsertPosition();
			if (pos == null) {
				Lesson intermediate = this.createIntermediateLesson(studentLog, date);
				pos = StudentLog.indexOfInsertPosition(intermediate);
			}
			this.lessonProperties.setLessonNo(pos.getLessonNo());
		} else if (insertAtEnd && studentLog != null && newLesson) {
			// When a new lesson is appended, its number is the next count of the log.
			this.lessonProperties.setLessonNo(studentLog.getNextEntryCount());
		}

		this.setMessages(c);
		return c.pageCompleteResult();
	}

	/**
	 * Only appended or edited lessons are checked here; intermediate inserts are not checked
	 * against neighbouring dates.
	 */
	private Check checkLessonSequence(final StudentLog studentLog, final Date date, final boolean insertAtEnd) {
		// prüfe ob das Datum zu einem Lesson vor einem anderen
		// Lesson
		// liegt (kommt darauf an, ob es ein neuer Lesson oder
		// eine
		// Editierung ist

		if (studentLog != null && date != null && insertAtEnd) {
			Lesson last = studentLog.getLastLesson();
			// A new appended lesson may not be dated before the last lesson of the log; the same
			// date is allowed.
			if (this.newLesson && last != null && date.before(last.getDateOfLesson())) {
				return Check
						.revealError(Nls.instance.getString("Wizard.Error.StudentLog.dateOfLessonNotConsistent"));
			} else if (!this.newLesson)
				return checkEditedLessonSequence(studentLog, date);
		}
		return Check.revealComplete();
	}

	/**
	 * The edited lesson's date must lie between its previous and next lessons, equal dates
	 * allowed; the first and last lessons have only one neighbour to check.
	 */
	private Check checkEditedLessonSequence(final StudentLog studentLog, final Date date) {
		Lesson l;
		final int cnt = this.editedLesson.getCount();
		// existiert einen Vorgänger:
		l = cnt > studentLog.getFirstEntryCount() ? studentLog.getLesson(cnt - 1) : null;
		if (l != null && date.before(l.getDateOfLesson()))
			return Check.revealError(Nls
                .instance.getString("Wizard.Error.StudentLog.dateOfLessonNotConsistentPrev"));

		// existiert ein Nachfolger:
		l = cnt < studentLog.getLastLesson().getCount() ? studentLog.getLesson(cnt + 1) : null;
		if (l != null && l.getDateOfLesson().before(date))
			return Check.revealError(Nls.instance.getString("Wizard.Error.StudentLog.dateOfLessonNotConsistentNext"));
		return Check.revealComplete();
	}

	/**
	 * Time airborne is required; flight time is optional, and solo time is compared to flight
	 * time, or to time airborne when there is no flight time.
	 */
	private Check checkTimes(final Time flightTime, final Time timeAirborne, final Time soloTime) {

		final boolean haveFlightTime = flightTime != null;

		if (timeAirborne == null) {
			return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.noTimeAirborne"));
		}
		// bei über den Globalzeiten liegenden details:
		if (haveFlightTime && flightTime.before(timeAirborne))
			return Check.revealError(Nls.instance.getString("Error.Lesson.flightTimeLessTimeAirborne"));
		// Wenn ein SoloTime vorliegt, muss es <= der gesamten Flugzeit sein:
		if (soloTime != null) {
			if (haveFlightTime && flightTime.before(soloTime))
				return Check.revealError(Nls.instance.getString("Error.Lesson.flightTimeLessSoloTime"));
			else if (!haveFlightTime && timeAirborne.before(soloTime))
				return Check.revealError(Nls.instance.getString("Error.Lesson.timeAirborneLessSoloTime"));
		}
		return Check.revealComplete();
	}

	private Check checkLandings(final int landings, final Time flightTime, final Time timeAirborne) {
		// check landings:
		// es dürfen höchstens so viele Landungen
		// wie Minuten Flugzeit dokumentiert sein:
		final boolean haveTimeAirborne = timeAirborne != null;
		final boolean haveFlightTime = flightTime != null;
		// Zero landings are allowed only with zero times and without cross country, simulator,
		// unusual attitudes or CVFR training.
		if (landings == 0) {
			final boolean nonZeroTimeAirborne = haveTimeAirborne && !timeAirborne.isZero();
			final boolean nonZeroFlightTime = haveFlightTime && !flightTime.isZero();
			if (nonZeroTimeAirborne || nonZeroFlightTime)
				return Check.revealError(Nls.instance.getString("Error.Lesson.zeroLandingsNotZeroTimes"));
			// No landings, but non-conistent training:
			if (this.lessonProperties.getCrossCountry() || this.lessonProperties.getSimulator()
					|| this.lessonProperties.getUnusualAttitudesTraining() || this.lessonProperties.getCvfr()) {
				return Check.revealError(Nls.instance.getString("Error.Lesson.zeroLandingsInconsistentTraining"));
			}
		}

		// Wenn eine TimeAirborne angegeben wurde, soll diese
		// zur Überprüfung herangezogen werden. Ansonsten nehmen
		// wir die totale Flugzeit:
		if (haveTimeAirborne || haveFlightTime) {
			// At most one landing per whole minute, using time airborne if set, else flight time;
			// for example 10 min 59 s allows 10 landings.
			final int minutesAirborne = (haveTimeAirborne ? timeAirborne.asSeconds() : flightTime.asSeconds()) / 60;
			if (landings > minutesAirborne) {
				return Check.revealError(Nls.instance.getString("Error.Lesson.tooManyLandings"));
			}
		}
		// Landings away from the home base are part of all landings, so they cannot be more than
		// the total.
		if (landings < this.lessonProperties.getNoOfLandingsNotHome()) {
			return Check.revealError(Nls.instance.getString("Error.Lesson.noOfLandingsLessNoOfLandingsNotHome"));
		}
		return Check.revealComplete();
	}

	/**
	 * A triangle flight needs solo time, no simulator, at least 3 landings with at least 2 away
	 * from home, and cross country.
	 */
	private Check checkTriangle(final int landings, final Time soloTime) {
		// Prüfe Konsistenz bei Triangle:
		if (this.lessonProperties.getTriangle()) {
			// Wenn es ein Dreieckflug war, muss wohl etwas anderes als 0 für
			// diese Flugzeit gelten:
			if (soloTime == null || soloTime.asSeconds() == 0) {
				return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.triangleNotSolo"));
			} else if (this.lessonProperties.getSimulator()) {
				return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.triangleSimulator"));
			} else if (landings < 3 || this.lessonProperties.getNoOfLandingsNotHome() < 2) {
				return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.triangleNoOfLandings"));
			} else if (!this.lessonProperties.getCrossCountry()) {
				return Check.revealIncomplete(Nls.instance
						.getString("Error.Lesson.triangleNotCrossCountry"));
			}
		}
		return Check.revealComplete();
	}

	private Check checkSim(final Time soloTime) {
		// prüfe, was nicht im Sim ausgeführt werden darf:
		if (this.lessonProperties.getSimulator() && soloTime != null && soloTime.asSeconds() > 0) {
			return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.soloSimulator"));
		}
		if (this.lessonProperties.getSimulator() && this.lessonProperties.getCrossCountry()) {
			return Check.revealIncomplete(Nls.instance
						.getString("Error.Lesson.crossCountrySimulator"));
		}
		return Check.revealComplete();
	}

	/**
	 * Only a warning: a lesson without trained ratings, CVFR or NVFR can still be finished.
	 */
	private Check checkTrainedRatings() {
		// no trained Ratings:
		if (this.lessonProperties.getTrainedRatings().isEmpty() && !this.lessonProperties.getCvfr()
				&& !this.lessonProperties.getNvfr()) {
			return Check.revealWarning(Nls.instance.getString("Warning.Lesson.noTrainedRatings"));
		}
		return Check.revealComplete();
	}

	private Check checkFi() {
		final Person fi = this.lessonProperties.getFi();
		if (fi == null)
			return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.noFi"));
		return Check.revealComplete();
	}

	private Check checkDate(final Date date) {
		if (date == null)
			return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.noDate"));
		return Check.revealComplete();
	}

	private Check checkStudentLog(final StudentLog studentLog) {
		if (studentLog == null)
			return Check.revealIncomplete(Nls.instance.getString("Error.Lesson.mustHaveStudentLog"));
		return Check.revealComplete();
	}

	/**
	 * A temporary lesson that only carries log and date, used to find the insert position.
	 */
	protected Lesson createIntermediateLesson(final StudentLog log, final Date date) {
		final Lesson aLesson = new Lesson(log);
		aLesson.setDateOfLesson(date);
		return aLesson;
	}

	/**
	 * Create a single Lesson object from the data of the wizard.
	 * 
	 * @return an un-registered lesson object which can be inserted into a log which may or may not
	 * be the destination plog.
	 */
	Lesson createOrUpdateLesson() {
		// Must only be called once the page is complete, which guarantees a student log.
		assert this.checkPageComplete();
		this.log = this.lessonProperties.getStudentLog();
		assert this.log != null;
		// An edited lesson keeps its count; a new lesson takes its number from the log.
		final Lesson aLesson  = this.editedLesson == null ? new Lesson(this.log)
				                                          : 
						                                  new Lesson(this.log, this.editedLesson.getCount());

		final LessonPropertiesComposite p = this.lessonProperties; 
		aLesson.setDateOfLesson(p.getDate());
		aLesson.setInstructor(p.getFi());
		aLesson.setTimeAirborne(p.getTimeAirborne());
		aLesson.setFlightTime(p.getFlightTime());
		aLesson.setSoloTime(p.getTimeSolo());
		aLesson.setNoOfLandings(p.getNoOfLandings());
		aLesson.setNoOfLandingsNotHomeBase(p.getNoOfLandingsNotHome());
		aLesson.setCvfr(p.getCvfr());
		aLesson.setSimulator(p.getSimulator());
		aLesson.setEmergencyTraining(p.getEmergencyTraining());
		aLesson.setUnusualAttitudes(p.getUnusualAttitudesTraining());
		aLesson.setCrossCountry(p.getCrossCountry());
		aLesson.setTriangle(p.getTriangle());
		
		assert !aLesson.isSimulator() || (!aLesson.isSolo() && !aLesson.isCrossCountry());
		
       
        final String rem = p.getRemark();
        // An empty remark is not written, so the lesson keeps its default remark.
        if (StringUtils.isNotEmpty(rem))
      		aLesson.setRemark(rem);
		
		// The ratings are cleared first so the lesson holds exactly the ratings selected on the
		// page.
		aLesson.removeTrainedRatings();
		for (final RatingTypeMapper rtm : p.getTrainedRatings()) {
			aLesson.addTrainedRating(rtm);
		}
		return aLesson;
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		return LessonWizard.class;
	}

	boolean isInsertModeAtEnd() { 
		return this.lessonProperties.isInsertModeAtEnd(); 
	}
	
	


}
