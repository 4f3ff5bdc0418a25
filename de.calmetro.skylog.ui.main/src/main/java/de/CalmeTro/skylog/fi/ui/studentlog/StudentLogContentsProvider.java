package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.ITrainingEvaluator;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.fly.fi.TrainingEvaluatorFactory;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.provider.AbstractContentsProvider;
import de.CalmeTro.util.Pair;
import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Contents provider for the StudentLogView. The provider controls all updates
 * necessary to keep the view up to data. It uses the STudentLogManager for
 * {@code StudentLog}s and an {@link IStudentLogView} to display the data
 * to the user or to set student logs.
 *
 */
class StudentLogContentsProvider
  extends AbstractContentsProvider
{
  private final IStudentLogView view;
  private Person student;
  private StudentLog log;
  private List<ITrainingEvaluator> trainingEvaluators;
  private IStudentLogManager studentLogManager = null;
  private final IDataManager dm;

  /**
   * Creates the contents provider. The provider is not initially registered as
   * property change on the StudentLogManager.
   * @param dm
   *   the DataManager to use for persistence-related operations
   * @param view
   *   the IStudentLogView to update
   */
  public StudentLogContentsProvider(final IDataManager dm,
                                    final IStudentLogView view)
  {
    // Starts empty so status helpers can iterate before any log has been set.
    this.dm	         = dm;
    this.view        = view;
    trainingEvaluators = Collections.emptyList();
  }

  /**
   * Sets a new student and fetches all student logs associated to the student.
   * The first log in sorted manner will be displayed.
   * @param p
   *   the Person to show logs of
   */
  public void setInput(final Person p)
  {
    student = p;
    // The view gets the student before the query, so its log list follows even when no log is
    // found.
    view.setStudentLogs(student);
    if (p != null) {
      // Needs the manager from setInput(IStudentLogView, IStudentLogManager); with a non-null
      // person and no manager this throws.
      final Set<StudentLog> logs = studentLogManager.queryByStudent(student);
      if (logs.isEmpty())
        log = null;
      else {
        // Only the first log after StudentLog.sort is shown and selected; the others stay
        // available in the view's list.
        final List<StudentLog> sortedLogs = StudentLog.sort(logs);
        log = sortedLogs.get(0);
        view.selectFirstStudentLog(log);
      }
    }
    // Evaluators and refresh run for a null person too, so the view is redrawn from the current
    // fields.
    setTrainingEvaluator();
    asyncRefreshViewer();
  }

  /**
   * Sets a new StudentLog explicitly. All aspects refer to the new log and are
   * updated.
   * @param slog
   *   the log to show, can be {@code null} to deactivate all components
   */
  public void setInput(final StudentLog slog)
  {
    log     = slog;
    // Student is taken from the log so both fields always describe the same log; null clears both.
    student = log == null ? null : slog.getStudent();
    setTrainingEvaluator();
    asyncRefreshViewer();
  }
  
  /**
   * Updates the training evaluators to the current set of active training
   * aspects.
   */
  private void setTrainingEvaluator()
  {
    // With no log the previous evaluators are kept; refreshViewer returns early then, so they are
    // not consulted.
    if (log == null)
      return;
    trainingEvaluators 	= TrainingEvaluatorFactory.getDefault().getEvaluator(log);
  }

  /**
   * Sets a new StudentLogManager object. The provider is registered to
   * listen to property change events at the manager to update the view
   * subsequently.
   * @param aView
   *   the IStudentLogView to update
   * @param slogManager
   *   source of the StudentLogs
   */
  public void setInput(final IStudentLogView aView,
                       final IStudentLogManager slogManager)
  {
    // Runs before the field is assigned, so the old value passed is the previously set manager. A
    // null old value registers the listener and a null new value removes it.
    inputChanged(aView, studentLogManager, slogManager);
    studentLogManager = slogManager;
  }

  public void inputChanged(final IStudentLogView aView,
                           final Object oldInput,
                           final Object newInput)
  {
    // The listener goes on the manager from the data manager, not on the one passed in.
    if (oldInput == null)
      dm.getStudentLogManager().addPropertyChangeListener(this);
    if (newInput == null)
      dm.getStudentLogManager().removePropertyChangeListener(this);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent event)
  {
    if (view == null)
      return;
    // get the property affected
    final String propID = event.getProperty();
    // take appropriate action
    if (isPropertyDatabaseConnectionChanged(propID)) {
      asyncRefreshViewer();
      return;
    }
    final boolean isNew     = isPropertyNewInstance(propID);
    final boolean isUpdated = isPropertyUpdatedInstance(propID);
    final boolean isDeleted = isPropertyDeletedInstance(propID);
    // Property ids end with the class name of the affected entity, which tells log events from
    // lesson events.
    final boolean isLog     = propID.endsWith(StudentLog.class.getName());
    final boolean isLesson  = propID.endsWith(Lesson.class.getName());
    if (isLesson || isLog) {
      // A deleted log is not refreshed here because the reset below refreshes anyway.
      if (isNew || isUpdated || (isLesson && isDeleted))
        asyncRefreshViewer();
      // A new or deleted log changes which log is first for the student, so the selection is
      // rebuilt. For a new log this refreshes a second time.
      if (isLog && (isNew || isDeleted))
        setInput(student);            // reset everything
    }
  }

  protected void asyncUpdateViewer(final Object element,
                                   final String[] props)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected void asyncRefreshViewer()
  {
    // Events may arrive on any thread; asyncExec runs the refresh later on the UI thread, so it
    // reads the fields as they are at that moment.
    final Display d = Display.getDefault();
    d.asyncExec(this::refreshViewer);
  }

  /**
   * Get the {@code StudentLog} this provider currently refers to.
   * @return
   *   the current StudentLog object, null if none is set
   */
  StudentLog getStudentLog()
  {
    return log;
  }

  /**
   * Returns the name of the aspired LicenceTitle. An empty String is returned
   * if no StudentLog is current; an "unknown" text is returned if the log
   * has no aspired licence.
   * @return
   *   the LicenceTitle as String
   */
  private String getAspiredLicence()
  {
    if (log == null)
      return "";
    final LicenceTitle licence = log.getAspiredLicence();
    if (licence == null)
      return  Nls.instance.getString("Properties.unkown");
    return licence.getTitle();
  }

  /**
   * Returns the names of all aspired Ratings for the current StudentLog. A
   * list holding a single empty String is returned if no StudentLog is
   * current. If we have a class rating it will take the first position in the
   * output list - the class of the rating taking precedence.
   * @return
   *   the List of names as String
   */
  private List<String> getAspiredRatings()
  {
    // One empty entry rather than an empty list, so a single blank row is shown.
    if (log == null)
      return Collections.singletonList("");
    final Set<RatingTypeMapper> ratings 	= log.getAspiredRatings();
    final List<String>          answer 	= new ArrayList<>(ratings.size());
    // Two passes put class ratings first; within each group the order is the set's iteration
    // order.
    for (RatingTypeMapper rtm : ratings) {
      if (rtm.isClassRating()) {
        answer.add(rtm.getAcClass().getName());
      }
    }
    for (RatingTypeMapper rtm : ratings) {
      if (!rtm.isClassRating()) {
        answer.add(rtm.getRating().getName());
      }
    }
    return answer;
  }

  /**
   * Accumulates and returns the total airborne time for the current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the airborne time as String
   */
  private String getTotalTimeAirborne()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalTimeAirborne());
  }

  /**
   * Accumulates and returns the total flight time for the current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the flight time as String
   */
  private String getTotalFlightTime()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalFlightTime());
  }

  /**
   * Accumulates and returns the total solo time for the current StudentLog. An
   * empty String is returned if no StudentLog is present.
   * @return
   *   the solo time as String
   */
  private String getTotalTimeSolo()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalSoloTime());
  }

  /**
   * Accumulates and returns the total cross-country time for the current
   * StudentLog. An empty String is returned if no StudentLog is present.
   * @return
   *   the cross-country time as String
   */
  private String getTotalTimeCrossCountry()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalCrossCountryTime());
  }

  /**
   * Accumulates and returns the total solo cross-country time for the current
   * StudentLog. An empty String is returned if no StudentLog is present.
   * @return
   *   the solo cross-country time as String
   */
  private String getTotalTimeCrossCountrySolo()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalCrossCountrySoloTime());
  }

  /**
   * Accumulates and returns the total simulator time for the current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the simulator time as String
   */
  private String getTotalTimeSimulator()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalSimulatorTime());
  }

  /**
   * Accumulates and returns the total NVFR flight time for the current
   * StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the NVFR time as String
   */
  private String getTotalTimeNvfr()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalFlightTimeNvfr());
  }

  /**
   * Accumulates and returns the total CVFR flight time for the current
   * StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the CVFR time as String
   */
  private String getTotalTimeCvfr()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalFlightTimeCvfr());
  }

  /**
   * Accumulates and returns the total NVFR cross-country flight time for the
   * current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the cross-country NVFR time as String
   */
  private String getTotalTimeCrossCountryNvfr()
  {
    if (log == null)
      return "";
    return time2String(log.getTotalCrossCountryNvfrTime());
  }

  /**
   * Calculates and returns the total number of landings for the current
   * StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the total number of landings
   */
  private String getTotalNoOfLandings()
  {
    if (log == null)
      return "";
    return Integer.toString(log.getTotalNoOfLandings());
  }

  /**
   * Calculates and returns the total number of landings on solo flights
   * for the current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the total number of landings
   */
  private String getTotalNoOfLandingsSolo()
  {
    if (log == null)
      return "";
    return Integer.toString(log.getTotalNoOfLandingsSolo());
  }

  /**
   * Calculates and returns the total number of landings not at the home
   * airfield for the current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the total number of landings not at home airfield
   */
  private String getTotalNoOfLandingsNotHome()
  {
    if (log == null)
      return "";
    return Integer.toString(log.getTotalNoOfLandingsNotHome());
  }

  /**
   * Calculates and returns the total number of solo landings not at the home
   * airfield for the current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the total number of solo landings not at home airfield
   */
  private String getTotalNoOfLandingsNotHomeSolo()
  {
    if (log == null)
      return "";
    return Integer.toString(log.getTotalNoOfLandingsNotHomeSolo());
  }

  /**
   * Calculates and returns the total number of NVFR landings for the current
   * StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the total number of NVFR landings
   */
  private String getTotalNoOfLandingsNvfr()
  {
    if (log == null)
      return "";
    return Integer.toString(log.getTotalNoOfLandingsNvfr());
  }

  /**
   * Calculates and returns the total number of NVFR solo landings for the
   * current StudentLog.
   * An empty String is returned if no StudentLog is present.
   * @return
   *   the total number of NVFR solo landings
   */
  private String getTotalNoOfLandingsNvfrSolo()
  {
    if (log == null)
      return "";
    return Integer.toString(log.getTotalNoOfLandingsNvfrSolo());
  }

  /**
   * Returns {@code true} if the current StudentLog has had unusual attitudes
   * training.
   * @return
   *   {@code true} if unusual attitudes training is available
   */
  private boolean hasUnusualAttitudesTraining()
  {
    if (log == null)
      return false;
    return log.hasUnusualAttitudedTraining();
  }

  /**
   * Returns {@code true} if the current StudentLog has had emergency training.
   * @return
   *   {@code true} if emergency training is available
   */
  private boolean hasEmergencyTraining()
  {
    if (log == null)
      return false;
    return log.hasEmergencyTraining();
  }

  /**
   * Returns {@code true} if the current StudentLog has a radio privilege.
   * @return
   *   {@code true} if the log has a radio privilege
   */
  private boolean hasRadioPrivilege()
  {
    if (log == null)
      return false;
    if (log.getRadioPrivilege() != null)
      return true;
    return false;
  }

  /**
   * Returns {@code true} if the current StudentLog has passed the theoretical
   * exam.
   * @return
   *   {@code true} if theoretical exam is passed
   */
  private boolean hasPassedTheoryExam()
  {
    if (log == null)
      return false;
    return log.hasPassedTheoreticalExam();
  }

  /**
   * Converts a {@code Time} object so that is is displayed in
   * <em>hh:mm</em> format.
   * @param t
   *   the Time object to convert, {@code null} is allowed and results in an
   *   empty String
   * @return
   *   the String representation
   */
  private String time2String(final Time t)
  {
    // Hours include whole days and are not padded. Example: 1 day, 2 hours, 5 minutes gives
    // "26:05"; 0 hours 7 minutes gives "0:07".
    if (t == null)
      return "";
    final StringBuilder b = new StringBuilder();
    final int m = t.getMinutes();
    final int h = t.getHours() + 24 * t.getDays();
    b.append(Integer.toString(h));
    b.append(':');
    // Pads minutes to two digits.
    if (m < 10)
      b.append('0');
    b.append(Integer.toString(m));
    return b.toString();
  }

  /**
   * Helper function that returns {@code true} if any evaluator within the
   * internal evaluator list is supporting.
   * @return
   *   {@code true} if any evaluator claims to support training
   */
  private boolean someEvaluatorIsSupporting()
  {
    // With no evaluators this returns false and the status shows the no-support message.
    for (ITrainingEvaluator e : trainingEvaluators) {
      if (e.isSupporting())
        return true;
    }
    return false;
  }

  /**
   * Helper function that finds all aspired ratings that none of the evaluators
   * support.
   * @return
   *   a List of unsupported ratings
   */
  private List<RatingTypeMapper> allRatingsNotSupported()
  {
    final List<RatingTypeMapper> answer = new ArrayList<>();
    // Requires a current log. A rating with no evaluator supporting it is reported; with no
    // evaluators every aspired rating is reported.
    for (RatingTypeMapper rtm : log.getAspiredRatings()) {
      boolean support = false;
      // Stops at the first evaluator that supports the rating.
      for (Iterator<ITrainingEvaluator> e=trainingEvaluators.iterator(); !support && e.hasNext(); )
        if (e.next().isSupporting(rtm))
          support = true;
      if (!support)
        answer.add(rtm);
    }
    return answer;
  }

  /**
   * Helper function formatting a message that no training is supported.
   */
  private void setNoStatus()
  {
    // Wording depends on whether a class rating is aspired; the text is shown as a status flagged
    // true.
    final AircraftClass acc = log.getAspiredClassRating();
    final LicenceTitle  l   = log.getAspiredLicence();
    // no training supported
    if (acc != null)
      view.setStatusInfo(Nls.instance.getFormattedTemplate("Dialog.studentLogView.noSupportForLicenceAndRating", l.getTitle(), acc.getName()), true);
    else
      view.setStatusInfo(Nls.instance.getFormattedTemplate("Dialog.studentLogView.noSupportForLicence", l.getTitle()), true);
  }

  /**
   * Helper function that collects all status information about the training
   * being followed and explains unsatisfied conditions.
   */
  private void computeAndSetStatusInfo()
  {
    // Without any supporting evaluator only the no-support message is shown and nothing is
    // evaluated.
    if (!someEvaluatorIsSupporting()) {
       setNoStatus();
       return;
    }
    final StringBuilder b = new StringBuilder();
    // not supported ratings
    final List<RatingTypeMapper> notSupported = allRatingsNotSupported();
    for (RatingTypeMapper rtm : notSupported) {
      b.append(Nls.instance.getFormattedTemplate("Dialog.studentLogView.noSupportForRating", rtm.toString()));
      b.append('\n');
    }
    // all evaluators evaluate
    for (ITrainingEvaluator e : trainingEvaluators)
      e.evaluate();
    // all ratings have some support
    for (ITrainingEvaluator e : trainingEvaluators)
      evaluateTraining(b, e);
    // and some syllabuses
    final Set<Syllabus> syllabuses = log.getAssociatedSyllabuses();
    // A syllabus counts as complete when completed exercises equal its exercise count, e.g. 12 of
    // 12; 9 of 12 shows both numbers.
    if (!syllabuses.isEmpty()) {
      b.append(Nls.instance.getString("Properties.StudentLog.Status.Syllabuses")).append('\n');
      for (Syllabus s : syllabuses) {
        final int noOfExercises = s.getExercises().size();
        final int completedExercises = log.noOfCompletedExercises(s);
        if (noOfExercises == completedExercises)
          b.append(Nls.instance.getFormattedTemplate("Properties.StudentLog.Status.SyllabusComplete", s.getName(), noOfExercises));
        else
          b.append(Nls.instance.getFormattedTemplate("Properties.StudentLog.Status.SyllabusNotComplete", s.getName(), completedExercises, noOfExercises));
        b.append('\n');
      }
    }
    else {
      b.append(Nls.instance.getString("Properties.StudentLog.Status.NoSyllabus"));
    }
    b.append('\n');
    // The full text replaces the previous status, flagged false unlike the no-support message.
    view.setStatusInfo(b.toString(), false);
  }

  /**
   * Formats a training specific part of the status text.
   * @param b
   *   the StringBuilder for the complete text
   * @param e
   *   the Evaluator describing the special training situation
   */
  private void evaluateTraining(final StringBuilder b,
                                final ITrainingEvaluator e)
  {
    // The description is itself an NLS key looked up here.
    b.append(Nls.instance.getString(e.getEvaluatorDescription()));
    b.append('\n');
    // Completion conditions are listed only when the training cannot complete outright.
    if (e.trainingCanComplete())
      b.append(Nls.instance.getString("Properties.TrainingEvaluator.canComplete")).append('\n');
    else
      collectCompletionConditionsForTraining(b, e);
    // Not-counted data is listed after the completion part for every evaluator.
    final List<Pair<String,Object>> notCounted = e.getDataNotCounted();
    if (!notCounted.isEmpty()) {
      b.append(Nls.instance.getString("Properties.TrainingEvaluator.dataNotCounted"));
      b.append('\n');
      for (Pair<String, Object> p : notCounted)
        b.append(describeNotCountedData(p.first(), p.second())).append('\n');
    }
    b.append('\n');
  }

  /**
   * Formats conditions of a training so that text explains how the it might be
   * completed.
   * @param b
   *   the StringBuilder for the complete text
   * @param e
   *   the Evaluator describing the special training situation
   */
  private void collectCompletionConditionsForTraining(final StringBuilder b,
                                                      final ITrainingEvaluator e)
  {
    // With special conditions, each is listed with its own requirements before the general note
    // that the training cannot complete otherwise.
    final List<String> specialConditions = e.trainingCanCompleteUnderSpecialCondition();
    if (!specialConditions.isEmpty()) {
      b.append(Nls.instance.getString("Properties.TrainingEvaluator.canCompleteIfConditionsSatisfied"));
      b.append('\n');
      for (String id : specialConditions) {
        b.append(Nls.instance.getString(conditionString(id)));
        b.append('\n');
        for (Pair<String, Object> p : e.getSpecialConditions(id)) {
          b.append(describeSpecialCondition(p.first(), p.second()));
          b.append('\n');
        }
        b.append('\n');
      }
      b.append('\n');
      b.append(Nls.instance.getString("Properties.TrainingEvaluator.ifConditionsNotSatisfiedCantComplete"));
    }
    else
      b.append(Nls.instance.getString("Properties.TrainingEvaluator.cantComplete"));
    b.append('\n');
    // Unsatisfied conditions are appended in both branches.
    final List<Pair<String, Object>> unsatisfied = e.getUnsatisfiedConditions();
    for (Pair<String, Object> p : unsatisfied) {
      b.append(describeUnsatisfiedCondition(p.first(), p.second()));
      b.append('\n');
    }
  }

  /**
   * Produces a text for data not counted toward a training.
   * @param key
   *   the translation key of the nls section describing the condition
   * @param data
   *   the metric data
   * @return
   *   the String explaining the data and not counted issue
   */
  private String describeNotCountedData(final String key, final Object data)
  {
    final String k = conditionString(key);
    String formattedData = null;
    // Only Time values are formatted here.
    if (data instanceof Time) {
      final Time t = (Time)data;
      formattedData = time2String(t);
    }
    assert formattedData != null;
    return Nls.instance.getFormattedTemplate(k, formattedData);
  }

  /**
   * Produces a text describing an unsatisfied condition of a syllabus that must
   * be satisfied to complete the syllabus and thus the training.
   * @param key
   *   the String identifying the condition type
   * @param data
   *   the value of the condition, e.g. a required number of flight hours, a
   *   Time object; can be {@code null} if the condition carries no value
   * @return
   *   the String formatted for the user
   */
  private String describeUnsatisfiedCondition(final String key,
                                              final Object data)
  {
    final String condKey = conditionString(key);
    String formattedData = null;
    // A condition without a value uses the plain text instead of a template.
    if (data == null)
      return Nls.instance.getString(condKey);
    // Time is shown as hours:minutes, Integer in decimal.
    if (data instanceof Time) {
      final Time t = (Time)data;
      formattedData = time2String(t);
    }
    if (data instanceof Integer) {
      final Integer i = (Integer)data;
      formattedData = i.toString();
    }
    assert formattedData != null;
    return Nls.instance.getFormattedTemplate(condKey, formattedData);
  }

  /**
   * Produces a String describing the special requirements of a special training
   * situation. Such requirements are to be fulfilled in addition to the normal
   * requirements stated by the syllabus.
   * @param key
   *   the String identifying the condition type
   * @param data
   *   the value of the condition, e.g. a date valid until which the effort
   *   counts as a valid effort
   * @return
   *   the String formatted for the user
   */
  private String describeSpecialCondition(final String key,
                                          final Object data)
  {
    final String nlsKey = conditionString(key);
    String formattedData = null;
    if (data == null)
      return Nls.instance.getString(nlsKey);
    // Dates use the medium date style of the default locale.
    if (data instanceof Date) {
      final Date d = (Date)data;
      final DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
      formattedData = fmt.format(d);
    }
    assert formattedData != null;
    return Nls.instance.getFormattedTemplate(nlsKey, formattedData);
  }

  /**
   * Produces a key for the NLS strings of training conditions.
   * @param key
   *   the base key of the condition being described
   * @return
   *   the String for the NLS lookup based on the key
   */
  private String conditionString(final String key)
  {
    // Example: key "x" gives "Properties.TrainingEvaluator.x".
    final StringBuilder b = new StringBuilder();
    b.append("Properties.TrainingEvaluator.");
    b.append(key);
    return b.toString();
  }

  /**
   * Refreshes the viewer displaying training effort and progression for the
   * current student and student log.
   */
  private void refreshViewer()
  {
    try {
      // Both a student and a log are needed; otherwise every field is blanked and the status
      // cleared.
      if (student == null || log == null) {
        // empty values if no context log
        view.setLicenceName("");
        // Empty here, unlike getAspiredRatings which returns one blank entry.
        view.setAspiredRatings(Collections.emptyList());
        view.setTotalTimeAirborne("");
        view.setTotalFlightTime("");
        view.setTotalTimeSolo("");
        view.setTotalTimeCrossCountry("");
        view.setTotalTimeCrossCountrySolo("");
        view.setTotalTimeSimulator("");
        view.setTotalTimeNvfr("");
        view.setTotalTimeCrossCountryNvfr("");
        view.setTotalTimeCvfr("");
        view.setTotalNoOfLandings("");
        view.setNoOfLandingsSolo("");
        view.setNoOfLandingsNotHome("");
        view.setNoOfLandingsNotHomeSolo("");
        view.setNoOfLandingsNfvr("");
        view.setNoOfLandingsNfvrSolo("");
        view.setHasUnusualAttitudesTraining(false);
        view.setHasEmergencyTraining(false);
        view.setHasRadioPrivilege(false);
        view.setHasTheoryExam(false);
        view.setStatusInfo("", false);
        return;
      }
      // transfer values from StudentLog into view
      view.setLicenceName(getAspiredLicence());
      view.setAspiredRatings(getAspiredRatings());
      view.setTotalTimeAirborne(getTotalTimeAirborne());
      view.setTotalFlightTime(getTotalFlightTime());
      view.setTotalTimeSolo(getTotalTimeSolo());
      view.setTotalTimeCrossCountry(getTotalTimeCrossCountry());
      view.setTotalTimeCrossCountrySolo(getTotalTimeCrossCountrySolo());
      view.setTotalTimeSimulator(getTotalTimeSimulator());
      view.setTotalTimeNvfr(getTotalTimeNvfr());
      view.setTotalTimeCrossCountryNvfr(getTotalTimeCrossCountryNvfr());
      view.setTotalTimeCvfr(getTotalTimeCvfr());
      view.setTotalNoOfLandings(getTotalNoOfLandings());
      view.setNoOfLandingsSolo(getTotalNoOfLandingsSolo());
      view.setNoOfLandingsNotHome(getTotalNoOfLandingsNotHome());
      view.setNoOfLandingsNotHomeSolo(getTotalNoOfLandingsNotHomeSolo());
      view.setNoOfLandingsNfvr(getTotalNoOfLandingsNvfr());
      view.setNoOfLandingsNfvrSolo(getTotalNoOfLandingsNvfrSolo());
      view.setHasUnusualAttitudesTraining(hasUnusualAttitudesTraining());
      view.setHasEmergencyTraining(hasEmergencyTraining());
      view.setHasRadioPrivilege(hasRadioPrivilege());
      view.setHasTheoryExam(hasPassedTheoryExam());
      // compute simple training status information
      computeAndSetStatusInfo();
    }
    catch (Exception e) {
      // failures during refresh are ignored
    }
  }
}
