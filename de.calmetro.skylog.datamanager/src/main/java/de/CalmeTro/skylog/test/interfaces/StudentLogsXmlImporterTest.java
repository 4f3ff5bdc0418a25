/*
 * Runs JUnit 3 tests that drive a student-log XML import against an in-memory data store and check
 * the outcome for each duplicate strategy: keep, merge and replace. setUp exports every current
 * log into the studentLogs.xml resource and points the importer at that file, so by default the
 * file mirrors the store as it stood before the test. Tests then change the persistent objects,
 * run the import, and compare the stored values and the importer's counters with what the chosen
 * strategy should produce. Other tests switch to prepared XML resources for empty files, logs
 * without lessons, consistency warnings and errors, syllabuses and exercises. tearDown
 * reinitializes the shared fixtures and factory so that each test starts from the same store.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.fly.test.fi.StudentLogTestData;
import de.CalmeTro.fly.test.fi.SyllabusTestData;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsExportFilterType;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsXmlExporter;
import de.CalmeTro.skylog.interfaces.imports.StudentLogsXmlImporter;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.MessageEntry;
import de.CalmeTro.util.Time;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Tests for the importer for StudentLogs in the parent package.
 * This is also indirectly a test of {@link StudentLogsXmlExporter}, since
 * we export and then re-import from the same file within {@link #setUp()}.
 * 
 * @see StudentLogsXmlImporter
 */
public final class StudentLogsXmlImporterTest extends TestCase {
  /**
   * Full name looked up through the person manager in the consistency tests. The warning and error
   * XML files must hold a log for this person, because every expected message text is built from
   * the full name of the person found here.
   */
  private static final String LOG_OWNER_NAME = "Haller, Gustav";

  /**
   * Test file path, relative to this package.
   */
  public static final String TEST_FILE_PATH = "/" + StudentLogsXmlImporterTest.class.getPackage().getName().replace('.', '/') + "/";
  /**
   * Filename for the testdata with one student.
   */
  public static final String XML_TESTDATA_FILENAME = TEST_FILE_PATH + "studentLogs.xml";
  /**
   * Filename for testdata file 2, containing 3 student logs.
   */
  public static final String XML_TESTDATA_FILENAME2 = TEST_FILE_PATH + "studentLogs2.xml";
  /**
   * Filename for empty file.
   */
  public static final String XML_EMPTY_FILENAME = TEST_FILE_PATH + "empty.xml";
  /**
   * Filename for file with one {@link StudentLogFile.StudentLog} containing no lessons.
   */
  public static final String XML_NO_LESSONS_FILENAME = TEST_FILE_PATH + "studentlog-no-lessons.xml";
  /**
   * Filename for file with one {@link StudentLogFile.StudentLog} containing inconsistent
   * entries for the count of lessons and the {@link  StudentLog#getNoOfLessons() summary informations}.
   */
  public static final String XML_INCONSISTENT_LESSON_COUNTS_FILENAME = TEST_FILE_PATH + "studentlog-inconsistent-lesson-counts.xml";
  /**
   * Filename for file with one student log, that produce consistence warnings, but no error on import.
   */
  public static final String XML_ALL_WARNINGS_FILENAME = TEST_FILE_PATH + "studentlog-all-Warnings.xml";
  /**
   * Filename for file with one student log, that produce one consistence error for each check in {@link StudentLog.checkConsistence(boolean)}.
   */
  public static final String XML_ALL_ERRORS_FILENAME = TEST_FILE_PATH + "studentlog-all-Errors.xml";
  /**
   * Filename for file with one student log, that produce one consistence error for each check in {@link StudentLog.checkConsistence(boolean)},
   * that was not covered by {@link #XML_ALL_ERRORS_FILENAME}.
   */
  public static final String XML_ALL_ERRORS_FILENAME2 = TEST_FILE_PATH + "studentlog-all-Errors2.xml";

  /**
   * Filename for testdata with one student with 4 lessons and one syllabus.
   */
  public static final String XML_TESTDATA_WITH_SYLLABUSES_FILENAME = TEST_FILE_PATH + "studentLogsPlusSyllabusTestdata.xml";
  /**
   * Filename for testdata with one student with 4 lessons and one RefenceSyllabus.
   */
  public static final String XML_TESTDATA_WITH_REFED_SYLLABUSES_FILENAME = "studentLogsWithReferencedSyllabus.xml";
  /**
   * Filename for erronous testdata with one student with 4 lessons and a RefenceSyllabus referencing a syllabus
   * that is unknown to the system.
   */
  public static final String XML_TESTDATA_WITH_UNKNOWN_REFED_SYLLABUSES_FILENAME = "studentLogsWithUnkownReferencedSyllabus.xml";
  /**
   * Filename for testdata with one student with 4 lessons and exercises assigned.
   */
  public static final String XML_TESTDATA_WITH_EXERCISES_FILENAME = "studentLogsWithExercises.xml";
  /**
   * Filename for testdata with one student with 4 lessons and erronous exercises (unknown syllabus reference, unknown
   * exercise reference per unknown syllabus reference).
   */
  public static final String XML_TESTDATA_WITH_ERRONOUS_EXERCISES_FILENAME = "studentLogsWithExercisesErrors.xml";
  
  /**
   * Number of StudentLogs in {@link #XML_TESTDATA_FILENAME}. {@value}.
   */
  private static final int FILE_NO_OF_LOGS = 2;
  
  /** Number of student logs in the database before we inserted the testdata. */
  private int initialNoOfStudentLogs;
  
  /** Number of logs  in the database not loaded from the import file. */
  private static final int NO_OF_LOGS_NOT_IN_FILE = 0;

  /** The object to test. */
  private StudentLogsXmlImporter importer;
  /**
   * Resource file the importer reads. setUp sets it to the exported default file, and many tests
   * swap it for a prepared resource before importing.
   */
  private File importFile;
  /**
   * Holds the parse-error collector after importAndCheckErrors. The consistency tests then
   * reassign it to the import message collector before filtering it.
   */
  private MessageCollector errors;
  /**
   * Snapshot of the importer's outcome counters, taken after each run and compared with totals
   * derived from initialNoOfStudentLogs.
   */
  private ImportCounters counters;

  /**
   * Shared default factory used by the importer, the exporter and all managers. tearDown
   * reinitializes it after each test.
   */
  private DataManagerFactoryForUnitTesting dmf;
  /** Student log Manager for convenience. */
  private IStudentLogManager slManager;
  /** Person Manager for convenience. */
  private IPersonManager pManager;
  /** Syllabus Manager for convenience. */
  private ISyllabusManager  sManager;
  
  /** Calendar used, to avoid repeated creation. */
  private Calendar cal;
  
  /**
   * @see TestCase#TestCase(String)
   */
  public StudentLogsXmlImporterTest(String name) {
    // The name selects the test method to run, following the JUnit 3 convention.
    super(name);
  }
  
  /**
   * Builds a Test Suite with all tests in this Test Case.
   */
  public static Test suite() {
    // Collects every public test method of this class through reflection.
    return new TestSuite(StudentLogsXmlImporterTest.class);
  }
  
  
  /**
   * Runs before each test. It fetches the managers from the shared factory, counts the stored
   * logs, exports them into the default XML resource and creates a fresh importer on that file.
   * The count must be taken before any import, because the counter assertions derive the expected
   * registered, replaced and erroneous totals from it.
   */
  @Override
  protected void setUp() throws Exception
  {
    // The factory is a shared default instance, so changes made through it persist until tearDown
    // calls initialize.
    this.dmf = DataManagerFactoryForUnitTesting.getDefault();
    this.slManager = this.dmf.getStudentLogManager();
    this.pManager = this.dmf.getPersonManager();
    this.sManager = this.dmf.getSyllabusManager();
    // Worked example: with two stored logs and two logs in the exported file, a KEEP import
    // expects 2 erroneous and 0 registered, and a REPLACE import expects 2 replaced and 0
    // registered.
    this.initialNoOfStudentLogs = this.slManager.getStudentLogs().size();
    
    // Must run before the importer reads the file. The export overwrites the default resource with
    // the current store, so the file differs from the store later on only in the fields a test
    // changes afterwards.
    createTestfile();
    
    this.importer = new StudentLogsXmlImporter(this.dmf);
    
    // A leading slash makes getResource resolve from the classpath root. TEST_FILE_PATH turns the
    // package name into a path, so de.CalmeTro.skylog.test.interfaces yields
    // /de/CalmeTro/skylog/test/interfaces/studentLogs.xml. The resource must already exist on the
    // classpath, because getResource returns null for a missing name.
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_FILENAME);
    // File(URI) accepts only file-scheme URIs, so the test resources must sit in a directory
    // rather than inside a jar.
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    // The single Calendar is reused by addOneDay across all its calls in a test.
    this.cal = Calendar.getInstance();
  }
  
  /**
   * Remove and undo changes made by the test class.
   */
  @Override
  protected void tearDown() throws Exception {
    // Resets the log and syllabus fixtures before reinitializing the factory. Otherwise in-memory
    // edits made by a test, such as removed lessons, shifted dates or added syllabuses, would
    // carry over into the next test.
    StudentLogTestData.reInitialize();
    SyllabusTestData.reInitialize();
    DataManagerFactoryForUnitTesting.getDefault().initialize();
  }
  
  /** Import the test data and check if the parse results are errorfree.
   * 
   * @param dop strategy for duplicate treatment during import
   */
  private void importAndCheckErrors(DuplicateOptions dop)
  {
    // The duplicate strategy must be set before run, because run performs the whole import and
    // fills the collectors and counters read below.
    this.importer.setDuplicateOptions(dop);
    // Runs the import synchronously on the calling thread; every assertion afterwards depends on
    // it having finished.
    this.importer.run(null);
    this.errors = this.importer.getParseErrors();
    // Only parse errors are checked here. Consistency problems found during import go to the
    // separate import message collector, which is why the consistency-error tests pass this check
    // and still expect an erroneous log.
    assertTrue(! this.errors.hasErrors());
    // Counters record what happened to each log: registered, replaced, merged or erronous. Each
    // test compares them with the strategy it used.
    this.counters = this.importer.getCounters();
  }

  /** Add one day to the given date.
  * @param d the date to process, may be null
  * @return a new date value
  */
  private Date addOneDay(Date d)
  {
    // A null date passes through unchanged, so an unset date stays unset. The callers' not-null
    // checks can then tell whether anything was actually shifted.
    if (null == d) return null;
    this.cal.setTime(d);
    // Calendar.add carries over month and year boundaries, so the last day of a month becomes the
    // first day of the next. getTime builds a new Date, so the argument itself is not changed.
    this.cal.add(Calendar.DAY_OF_MONTH, 1);
    return this.cal.getTime();
  }
    
  /** Add one minute to the given time.
  * @param t the time to process, may be null
  * @return a new time value
  */
  private Time addOneMinute(Time t)
  {
    // Null stays null, so an unset time is later compared against null, as the flight and solo
    // checks in the replace test do.
    if (null == t) return null;
    // Returns the Time produced by add; the parameter t is not reassigned here.
    return t.add(1, 0);
  }
  
  /**
   * 
   * @param p a known instructor that should be avoided
   * @return another pilot than p
   */
  private Person getAnotherFI(Person p)
  {
    // Returns the first pilot from the person manager that differs from p by equals. The result
    // therefore depends on the iteration order of getPilots, and the store needs at least one
    // pilot other than p.
    for (Iterator<Person> i = this.pManager.getPilots().iterator(); i.hasNext();)
    {
      Person pFI = (Person) i.next();
      if (pFI.equals(p)) continue;
      return pFI;
    }
    // Reached only when every pilot equals p, which fails the test. The null return after it only
    // satisfies the compiler.
    assertTrue(false);          // we should have returned before...
    return null;
  }
  
  /** Toggle the trained ratings of the lesson: add NVFR if there are none, otherwise remove all.
  * @param ratings the reference set, kept in sync with the lesson
  * @param aLesson the lesson to modify
  */
  private void otherRatings(Set<RatingTypeMapper> ratings, Lesson aLesson)
  {
    // An empty set leads to adding the NVFR rating type; a non-empty set leads to removing every
    // trained rating. Either way the lesson ends up differing from the exported one.
    if (ratings.isEmpty())
    {
      RatingType r = RatingType.NVFR;
      aLesson.addTrainedRating(r);
      // The caller's reference set is kept in step with the lesson, so its size of 0 or 1 can
      // later be compared with the imported lesson's ratings.
      ratings.add(new RatingTypeMapper(r));
    }
    else
    {
      aLesson.removeTrainedRatings();
      ratings.clear();
    }
  }
  
  /** Change one of the user-controlled values to another one.
   * @param rtp the object to modify. No action if null. 
   */
  private void changeRadioTelephonePrivilege(RadioTelephoneAndNavigationPrivilege rtp)
  {
    // A null privilege means the log has none, so there is nothing to alter.
    if (null == rtp) return;
    // Three changes make the privilege differ from the exported one: the IFR flag is inverted, the
    // issue date moves by one day, and a language is added.
    rtp.setIfrRadioCommunicationprivilege(! rtp.isIfrRadioCommunicationprivilege());
    rtp.setDateOfIssue(addOneDay(rtp.getDateOfIssue()));
    rtp.addLanguage("foo");
  }

  /**
   * Create an independent copy of the parameter.
   * @param r the object to clone, may be null
   * @return a clone or null if r was null
   */
  private RadioTelephoneAndNavigationPrivilege cloneRadioPrivilege(RadioTelephoneAndNavigationPrivilege r)
  {
    if (null == r) return null;
    // A fresh object, so that later changes to the copy leave the original untouched for
    // comparison after the import.
    RadioTelephoneAndNavigationPrivilege r2 = new RadioTelephoneAndNavigationPrivilege();
    r2.setDateOfIssue(r.getDateOfIssue());
    r2.setIfrRadioCommunicationprivilege(r.isIfrRadioCommunicationprivilege());
    for (Iterator<Locale> i = r.getLanguages().iterator(); i.hasNext();)
    {
      Locale l = (Locale) i.next();
      // Languages are read as Locale objects but re-added through their display language name, the
      // string form addLanguage takes.
      r2.addLanguage(l.getDisplayLanguage());
    }
    
    return r2;
  }

  /**
   * Compares two privileges by content. Both null passes; otherwise the IFR flag, issue date,
   * language count and membership of each reference language must match. Java overload resolution
   * picks this method over TestCase's Object version whenever both arguments are statically of
   * this type, as in the keep and replace tests.
   */
  private void assertEquals(RadioTelephoneAndNavigationPrivilege ref,
                            RadioTelephoneAndNavigationPrivilege rtp)
  {
    if (null == ref)
    {
      assertNull(rtp);
      return;
    }
    
    assertNotNull(rtp);
    
    assertEquals(ref.isIfrRadioCommunicationprivilege(), rtp.isIfrRadioCommunicationprivilege());
    assertEquals(ref.getDateOfIssue(), rtp.getDateOfIssue());
    // The size check is needed because the loop below only tests that every reference language
    // appears in rtp, not the reverse.
    assertEquals(ref.getLanguages().size(), rtp.getLanguages().size());
    
    for (Iterator<Locale> i = ref.getLanguages().iterator(); i.hasNext();)
    {
      Locale l = (Locale) i.next();
      assertTrue(rtp.getLanguages().contains(l));
    }
  }

  /**
   * Test StudentLogs file without logs.
   * Verify, that there are no changes in the persistency.
   */
  public void testEmpty() throws URISyntaxException {
    // Replaces the file chosen in setUp with a resource that holds no logs.
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_EMPTY_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);

    importAndCheckErrors(DuplicateOptions.KEEP);    
    
    // An empty file must leave the store size unchanged and every counter at zero.
    assertEquals(this.initialNoOfStudentLogs, this.slManager.getStudentLogs().size());
    assertEquals(0, this.counters.erronous);
    assertEquals(0, this.counters.registered);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.replaced);
  }

  /**
   * Import with {@link DuplicateOptions#KEEP}. We modify the test data, but expect, that we keep the modified ones.
   */
  public void testImportKeep() {
    // Modify test log:
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    // The student is kept so the log can be found again through queryByStudent after the import.
    Person      refStudent = refLog.getStudent();

    // Each changed value is stored in a ref variable. Under KEEP the stored log must still hold
    // these modified values, not the exported originals.
    Date refExam = addOneDay(refLog.getDateOfTheoreticalExam());
    refLog.setDateOfTheoreticalExam(refExam);
    Date refStart = addOneDay(refLog.getTrainingStart());
    refLog.setTrainingStart(refStart);
    Date refCompl = addOneDay(refLog.getTrainingCompletedDate());
    refLog.setTrainingCompletedDate(refCompl);
    // Keeps the test meaningful: if all three dates were null, addOneDay would leave them null and
    // nothing would differ from the file.
    assertTrue(null != refExam || null != refStart || null != refCompl); // make sure at least one date is set    

    // The privilege is changed in place, so refRad already carries the modified values the kept
    // log must show.
    RadioTelephoneAndNavigationPrivilege refRad = refLog.getRadioPrivilege();
    changeRadioTelephonePrivilege(refRad);
    
    // Inverting the flag guarantees a difference from the file whatever its original value.
    boolean refHasLic = ! refLog.hasLicence();
    refLog.setHasLicence(refHasLic);
    
    int refNoOfLessons = refLog.getNoOfLessons();
    refLog.removeLesson(refLog.getLastLesson());
    // The pre-decrement turns refNoOfLessons into the count after removing the last lesson. For
    // example, 4 lessons become 3, and KEEP must leave exactly 3.
    assertTrue(refLog.getNoOfLessons() == --refNoOfLessons);
    
    // All later per-field changes apply to this one lesson, and the same index is read back after
    // the import.
    Lesson refLesson = refLog.getLesson(1);
    Date refLessonDate = addOneDay(refLesson.getDateOfLesson());
    refLesson.setDateOfLesson(refLessonDate);
    
    // Needs a second pilot in the store besides this lesson's instructor; otherwise the test fails
    // inside getAnotherFI.
    Person refLessonFI = getAnotherFI(refLesson.getInstructor());
    refLesson.setInstructor(refLessonFI);
    
    Time refLessonAirborne = addOneMinute(refLesson.getTimeAirborne());
    refLesson.setTimeAirborne(refLessonAirborne);
    
    Time refLessonFlight = addOneMinute(refLesson.getFlightTime());
    refLesson.setFlightTime(refLessonFlight);
    
    Time refLessonSolo = addOneMinute(refLesson.getSoloTime());
    refLesson.setSoloTime(refLessonSolo);
    
    // The landing counts grow by one so they always differ from the exported numbers.
    int refLessonLdgs = refLesson.getNoOfLandings() +1;
    refLesson.setNoOfLandings(refLessonLdgs);
    
    int refLessonLdgsNotHome = refLesson.getNoOfLandingsNotHomeBase() +1;
    refLesson.setNoOfLandingsNotHomeBase(refLessonLdgsNotHome);
    
    boolean refLessonCc = ! refLesson.isCrossCountry();
    refLesson.setCrossCountry(refLessonCc);
    
    boolean refLessonSim = ! refLesson.isSimulator();
    refLesson.setSimulator(refLessonSim);
    
    boolean refLessonCvfr = ! refLesson.isCvfr();
    refLesson.setCvfr(refLessonCvfr);
    
    boolean refLessonEmer = ! refLesson.hasEmergencyTraining();
    refLesson.setEmergencyTraining(refLessonEmer);
    
    boolean refLessonAtt = ! refLesson.hasUnusualAttitudesTraining();
    refLesson.setUnusualAttitudes(refLessonAtt);
    
    boolean refLessonTri = ! refLesson.isTriangle();
    refLesson.setTriangle(refLessonTri);
    
    // After the toggle the set holds either no rating or only NVFR, which the next assertion
    // checks.
    Set<RatingTypeMapper>  refLessonRatings = refLesson.getTrainedRatings();
    otherRatings(refLessonRatings, refLesson);
    assertTrue(refLessonRatings.size() <= 1);
    
    // Appending X changes the remark even when it is empty. A null remark would become the string
    // "nullX".
    String refLessonRmk = refLesson.getRemark() + "X";
    refLesson.setRemark(refLessonRmk);
    
    // import
    importAndCheckErrors(DuplicateOptions.KEEP);
    
    // Importing a file that mirrors the store must not add logs, so the total equals the file's
    // log count.
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());

    // The test expects every log already stored to count as erroneous under KEEP, and only logs
    // new to the store to be registered. With NO_OF_LOGS_NOT_IN_FILE at 0, two stored logs give
    // erronous 2 and registered 0.
    assertEquals(this.initialNoOfStudentLogs - NO_OF_LOGS_NOT_IN_FILE, this.counters.erronous);
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.replaced);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    // Makes sure the student still has a log before the first one is taken.
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    // Every expected value here is the modified one, showing that KEEP ignored the file's values.
    assertEquals(refHasLic, log.hasLicence());
    assertEquals(refExam, log.getDateOfTheoreticalExam());
    assertEquals(refStart, log.getTrainingStart());
    assertEquals(refCompl, log.getTrainingCompletedDate());
    // Uses the privilege overload above, which compares by content.
    assertEquals(refRad, log.getRadioPrivilege());
    assertEquals(refNoOfLessons, log.getNoOfLessons());
    
    Lesson lesson = log.getLesson(1);
    assertEquals(refLessonDate, lesson.getDateOfLesson());
    assertEquals(refLessonFI, lesson.getInstructor());
    assertEquals(refLessonAirborne, lesson.getTimeAirborne());
    // The flight time is compared only when the modified lesson had one; a null flight time stayed
    // null through addOneMinute.
    if (null != refLessonFlight)
      assertEquals(refLessonFlight, lesson.getFlightTime());
    assertEquals(refLessonSolo, lesson.getSoloTime());
    assertEquals(refLessonLdgs, lesson.getNoOfLandings());
    assertEquals(refLessonLdgsNotHome, lesson.getNoOfLandingsNotHomeBase());
    assertEquals(refLessonCc, lesson.isCrossCountry());
    assertEquals(refLessonSim, lesson.isSimulator());
    assertEquals(refLessonCvfr, lesson.isCvfr());
    assertEquals(refLessonEmer, lesson.hasEmergencyTraining());
    assertEquals(refLessonAtt, lesson.hasUnusualAttitudesTraining());
    assertEquals(refLessonTri, lesson.isTriangle());
    assertTrue(refLessonRmk.equals(lesson.getRemark()));
    assertEquals(refLessonRatings.size(), lesson.getTrainedRatings().size());
    // With one rating, its rating and aircraft class are compared with ==, so both sides must hold
    // the same constant instances.
    if (! refLessonRatings.isEmpty())
    {
      RatingTypeMapper rtm = (RatingTypeMapper) refLessonRatings.iterator().next();
      RatingTypeMapper rtm2 = (RatingTypeMapper) lesson.getTrainedRatings().iterator().next();
      assertTrue(rtm.getRating() == rtm2.getRating());
      assertTrue(rtm.getAcClass() == rtm2.getAcClass());
    }
  }

  /**
   * Test duplicate overwrite.
   */
  public void testImportReplace() {
    // Modify test log:
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();
    // The aspired licence is not changed, but it is checked afterwards, so REPLACE must carry it
    // over from the file.
    LicenceTitle refTitle = refLog.getAspiredLicence();

    // Here the ref variables keep the original values and the log receives the modified ones.
    // REPLACE must restore the originals written by the export in setUp.
    Date refExam = refLog.getDateOfTheoreticalExam();
    refLog.setDateOfTheoreticalExam(addOneDay(refExam));
    Date refStart = refLog.getTrainingStart();
    refLog.setTrainingStart(addOneDay(refStart));
    Date refCompl = refLog.getTrainingCompletedDate();
    refLog.setTrainingCompletedDate(addOneDay(refCompl));
    // As in the keep test, at least one original date must be set, or the date changes would be
    // no-ops.
    assertTrue(null != refExam || null != refStart || null != refCompl); // make sure at least one date is set
    
    RadioTelephoneAndNavigationPrivilege refRad = refLog.getRadioPrivilege();
    // The copy is altered and installed, leaving refRad as the unaltered original that the
    // imported privilege must match.
    RadioTelephoneAndNavigationPrivilege rtp = cloneRadioPrivilege(refRad);
    changeRadioTelephonePrivilege(rtp);
    refLog.setRadioPrivilege(rtp);
    
    boolean refHasLic = refLog.hasLicence();
    refLog.setHasLicence(! refHasLic);
    
    int refNoOfLessons = refLog.getNoOfLessons();
    refLog.removeLesson(refLog.getLastLesson());
    // The stored log now has one lesson fewer than the file, so REPLACE must bring back
    // refNoOfLessons lessons.
    assertTrue(refLog.getNoOfLessons() == refNoOfLessons -1);
    
    Lesson refLesson = refLog.getLesson(1);
    Date refLessonDate = refLesson.getDateOfLesson();
    refLesson.setDateOfLesson(addOneDay(refLessonDate));
    Person refLessonFI = refLesson.getInstructor();
    refLesson.setInstructor(getAnotherFI(refLessonFI));
    Time refLessonAirborne = refLesson.getTimeAirborne();
    refLesson.setTimeAirborne(addOneMinute(refLessonAirborne));
    Time refLessonFlight = refLesson.getFlightTime();
    refLesson.setFlightTime(addOneMinute(refLessonFlight));
    Time refLessonSolo = refLesson.getSoloTime();
    refLesson.setSoloTime(addOneMinute(refLessonSolo));
    int refLessonLdgs = refLesson.getNoOfLandings();
    refLesson.setNoOfLandings(refLessonLdgs + 1);
    int refLessonLdgsNotHome = refLesson.getNoOfLandingsNotHomeBase();
    refLesson.setNoOfLandingsNotHomeBase(refLessonLdgsNotHome + 1);
    boolean refLessonCc = refLesson.isCrossCountry();
    refLesson.setCrossCountry(! refLessonCc);
    boolean refLessonSim = refLesson.isSimulator();
    refLesson.setSimulator(! refLessonSim);
    boolean refLessonCvfr = refLesson.isCvfr();
    refLesson.setCvfr(! refLessonCvfr);
    boolean refLessonEmer = refLesson.hasEmergencyTraining();
    refLesson.setEmergencyTraining(! refLessonEmer);
    boolean refLessonAtt = refLesson.hasUnusualAttitudesTraining();
    refLesson.setUnusualAttitudes(! refLessonAtt);
    boolean refLessonTri = refLesson.isTriangle();
    refLesson.setTriangle(! refLessonTri);
    Set<RatingTypeMapper>  refLessonRatings = refLesson.getTrainedRatings();
    // Toggles ratings using the SEP_Land aircraft class rather than the NVFR type used by
    // otherRatings.
    if (refLessonRatings.isEmpty())
      refLesson.addTrainedRating(AircraftClass.SEP_Land);
    else
      refLesson.removeTrainedRatings();
        
    // The original remark is kept and X is appended to the stored one. The final check calls
    // equals on this original, so the lesson must have a non-null remark.
    String refLessonRmk = refLesson.getRemark();
    refLesson.setRemark(refLessonRmk + "X");
    
    // import
    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    // REPLACE swaps existing logs rather than adding new ones, so the total stays at the file's
    // count.
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    // The test expects every stored log that appears in the file to count as replaced, and only
    // new ones as registered. Two stored logs give replaced 2 and registered 0.
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(this.initialNoOfStudentLogs - NO_OF_LOGS_NOT_IN_FILE, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    assertEquals(refHasLic, log.hasLicence());
    assertEquals(refTitle, log.getAspiredLicence());
    assertEquals(refExam, log.getDateOfTheoreticalExam());
    assertEquals(refStart, log.getTrainingStart());
    assertEquals(refCompl, log.getTrainingCompletedDate());
    assertEquals(refRad, log.getRadioPrivilege());
    assertEquals(refNoOfLessons, log.getNoOfLessons());
    
    Lesson lesson = log.getLesson(1);
    // Equal lesson counts confirm that getLesson(1) addressed the same lesson on both sides.
    assertEquals(refLesson.getCount(), lesson.getCount());
    assertEquals(refLessonDate, lesson.getDateOfLesson());
    assertEquals(refLessonFI, lesson.getInstructor());
    assertEquals(refLessonAirborne, lesson.getTimeAirborne());
    // Null originals must stay null after the replace, which covers the optional flight and solo
    // times.
    if (null != refLessonFlight)
      assertEquals(refLessonFlight, lesson.getFlightTime());
    else
      assertNull(lesson.getFlightTime());
    if (null != refLessonSolo)
      assertEquals(refLessonSolo, lesson.getSoloTime());
    else
      assertNull(lesson.getSoloTime());
    assertEquals(refLessonLdgs, lesson.getNoOfLandings());
    assertEquals(refLessonLdgsNotHome, lesson.getNoOfLandingsNotHomeBase());
    assertEquals(refLessonCc, lesson.isCrossCountry());
    assertEquals(refLessonSim, lesson.isSimulator());
    assertEquals(refLessonCvfr, lesson.isCvfr());
    assertEquals(refLessonEmer, lesson.hasEmergencyTraining());
    assertEquals(refLessonAtt, lesson.hasUnusualAttitudesTraining());
    assertEquals(refLessonTri, lesson.isTriangle());
    // The remark must be the original without the appended X.
    assertTrue(refLessonRmk.equals(lesson.getRemark()));
    assertEquals(refLessonRatings.size(), lesson.getTrainedRatings().size());
    if (! refLessonRatings.isEmpty())
    {
      RatingTypeMapper rtm = (RatingTypeMapper) refLessonRatings.iterator().next();
      RatingTypeMapper rtm2 = (RatingTypeMapper) lesson.getTrainedRatings().iterator().next();
      assertTrue(rtm.getRating() == rtm2.getRating());
      assertTrue(rtm.getAcClass() == rtm2.getAcClass());
    }
  }
 
 
  /**
   * Test duplicate overwrite where one of the involved StudentlogsFile has no lessons.
   */
  public void testImportReplaceNoLessons() throws URISyntaxException {
    // Uses a resource whose logs contain no lessons.
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_NO_LESSONS_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);

    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    // Both file logs match stored logs, so both count as replaced and none as registered.
    assertEquals(0, this.counters.registered);
    assertEquals(FILE_NO_OF_LOGS, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // REPLACE drops every stored lesson, because the replacing logs have none.
    for (StudentLog l: this.slManager.getStudentLogs())
      assertEquals(0, l.getNoOfLessons());
  }

  /**
   * Merge duplicates. Values removed from the persistent log are expected to be filled in from the file.
   */
  public void testImportMerge() {
    // Import test data:
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();
    
    // user input:
    Set<AircraftClass> refAcRatings = refLog.getAspiredClassRatings();
    // The aspired ratings are not changed; their sizes are compared afterwards to show MERGE kept
    // them.
    Set<RatingType> refRatings = refLog.getAspiredNonClassRatings();
    LicenceTitle refTitle = refLog.getAspiredLicence();
    Date refExam = refLog.getDateOfTheoreticalExam();
    // Fields set to null are the gaps MERGE is expected to fill from the file.
    refLog.setDateOfTheoreticalExam(null);
    Date refStart = refLog.getTrainingStart();
    refLog.setTrainingStart(null);
    Date refCompl = refLog.getTrainingCompletedDate();
    refLog.setTrainingCompletedDate(null);
    RadioTelephoneAndNavigationPrivilege refRad = refLog.getRadioPrivilege();
    // set radio privilege with some values by default to remove it
    RadioTelephoneAndNavigationPrivilege rtp = new RadioTelephoneAndNavigationPrivilege();
    // An empty privilege replaces the original. After the merge, its flag, date and language count
    // must match the original from the file.
    refLog.setRadioPrivilege(rtp);
    
    int refNoOfLessons = refLog.getNoOfLessons();
    refLog.removeLesson(refLog.getLastLesson());
    // The stored log has one lesson fewer, so MERGE must restore the missing lesson from the file.
    assertTrue(refLog.getNoOfLessons() == refNoOfLessons -1);
    
    Lesson refLesson = refLog.getLesson(1);
    Date refLessonDate = refLesson.getDateOfLesson();
    Time refLessonFlight = refLesson.getFlightTime();
    // Flight time, ratings and remark are cleared on one lesson, so the merge has to refill
    // lesson-level fields as well as log-level ones.
    refLesson.setFlightTime(null);
    Set<RatingTypeMapper>  refLessonRatings = refLesson.getTrainedRatings();
    refLesson.removeTrainedRatings();
    String refLessonRmk  = refLesson.getRemark();
    refLesson.setRemark(null);
    
    // import
    importAndCheckErrors(DuplicateOptions.MERGE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    // Out of the two logs in the file, the test expects exactly one merged, one erroneous and none
    // replaced.
    assertEquals(1, this.counters.merged);
    assertEquals(1, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    
    assertEquals(refTitle, log.getAspiredLicence());
    // The dates cleared before the import must come back with their original values.
    assertEquals(refExam, log.getDateOfTheoreticalExam());
    assertEquals(refStart, log.getTrainingStart());
    assertEquals(refCompl, log.getTrainingCompletedDate());
    assertNotNull(log.getRadioPrivilege());
    assertEquals(refRad.isIfrRadioCommunicationprivilege(), log.getRadioPrivilege().isIfrRadioCommunicationprivilege());
    assertEquals(refRad.getDateOfIssue(), log.getRadioPrivilege().getDateOfIssue());
    assertEquals(refRad.getLanguages().size(), log.getRadioPrivilege().getLanguages().size());
    assertEquals(refAcRatings.size(), log.getAspiredClassRatings().size());
    assertEquals(refRatings.size(), log.getAspiredNonClassRatings().size());
    // The removed last lesson must be back, so the count equals the original.
    assertEquals(refNoOfLessons, log.getNoOfLessons());
    
    Lesson lesson = log.getLesson(1);
    assertEquals(refLesson.getCount(), lesson.getCount());
    assertEquals(refLessonDate, lesson.getDateOfLesson());
    // Only the flight time check depends on refLessonFlight. The remark and ratings checks below
    // always run, so the original remark must be non-null.
    if (null != refLessonFlight)
      assertEquals(refLessonFlight, lesson.getFlightTime());
      assertTrue(refLessonRmk.equals(lesson.getRemark()));
      assertEquals(refLessonRatings.size(), lesson.getTrainedRatings().size());
      if (! refLessonRatings.isEmpty())
      {
        RatingTypeMapper rtm = (RatingTypeMapper) refLessonRatings.iterator().next();
        RatingTypeMapper rtm2 = (RatingTypeMapper) lesson.getTrainedRatings().iterator().next();
        assertTrue(rtm.getRating() == rtm2.getRating());
        assertTrue(rtm.getAcClass() == rtm2.getAcClass());
      }
  }

  /**
   * Merge duplicates after removing the radio privilege. We expect it to be restored from the file.
   */
  public void testImportMergeRemovedRadioPriv() {
    // Import test data:
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();
    
    RadioTelephoneAndNavigationPrivilege refRad = refLog.getRadioPrivilege();
    // Removing the privilege entirely tests that MERGE recreates it instead of only filling fields
    // of an existing one.
    refLog.setRadioPrivilege(null);

    // import
    importAndCheckErrors(DuplicateOptions.MERGE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(0, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    // Counter expectations match testImportMerge: one merged and one erroneous log.
    assertEquals(1, this.counters.merged);
    assertEquals(1, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    // The privilege must exist again, with the original flag, issue date and language count.
    assertNotNull(log.getRadioPrivilege());
    assertEquals(refRad.isIfrRadioCommunicationprivilege(), log.getRadioPrivilege().isIfrRadioCommunicationprivilege());
    assertEquals(refRad.getDateOfIssue(), log.getRadioPrivilege().getDateOfIssue());
    assertEquals(refRad.getLanguages().size(), log.getRadioPrivilege().getLanguages().size());
  }

  /**
   * Merge duplicates after adding a syllabus to the persistent log only. We expect it to be kept.
   */
  public void testImportMergeKeepsSyllabus() {
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    // Takes the first syllabus the manager returns; the next assertion requires that the log does
    // not already reference it.
    Syllabus refSyllabus = this.sManager.getSyllabuses().iterator().next();
    assertFalse(refLog.getAssociatedSyllabuses().contains(refSyllabus));
    // The association exists only in the store, not in the exported file.
    refLog.addSyllabus(refSyllabus);

    importAndCheckErrors(DuplicateOptions.MERGE);

    // Checks the same in-memory refLog object, so MERGE must not drop associations that are
    // missing from the file.
    assertTrue(refLog.getAssociatedSyllabuses().contains(refSyllabus));
  }

  /**
   * Merge StudentLogsFile with no lessons present. We expect the existing lessons to be kept.
   */
  public void testImportMergeNoLessons() throws URISyntaxException {
    // store state before import:
    Map<String, Integer>  refLessonCount = new HashMap<String, Integer>();
    // The map is keyed by full name. If two logs belonged to one student, they would share an
    // entry holding the last count seen.
    for (StudentLog l: this.slManager.getStudentLogs())
      refLessonCount.put(l.getStudent().getFullName(), l.getNoOfLessons());
    
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_NO_LESSONS_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    // import
    importAndCheckErrors(DuplicateOptions.MERGE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    // Each file log is merged, and none is replaced or rejected.
    assertEquals(FILE_NO_OF_LOGS, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // A file without lessons must leave each log's lesson count as it was before the import.
    for (StudentLog l: this.slManager.getStudentLogs())
      assertEquals(refLessonCount.get(l.getStudent().getFullName()).intValue(), l.getNoOfLessons());
  }

  /**
   * The file's lesson entries disagree with its summary counts. The log must be rejected as
   * erroneous, with no parse error and no other counter changed.
   */
  public void testImportMergeInconsistentLessonCount() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_INCONSISTENT_LESSON_COUNTS_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    // import
    importAndCheckErrors(DuplicateOptions.MERGE);
    
    // A rejected log must leave the store size unchanged.
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(0, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(1, this.counters.erronous);
  }

  public void testImportConsistencyCheckWarnings() throws URISyntaxException {
    String logOwner = LOG_OWNER_NAME;
    // The person must exist in the store, because the licence below is registered for it.
    Person s = this.pManager.queryByFullName(logOwner);
    // Persist a new licence, so that the imported log has already a licence:
    Licence ppla = new Licence(s, LicenceTitle.PPLA);
    ILicenceManager lm = this.dmf.getLicenceManager();
    lm.registerNewInstance(ppla);
    // Confirms that the licence manager can now find the holder's PPLA licence.
    assertTrue(lm.queryByHolder(s, LicenceTitle.PPLA) != null);
    
    assertNotNull(s);
    
    // import
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_ALL_WARNINGS_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    // Uses REPLACE so the file's warning-prone log is stored in place of the existing one.
    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(0, this.counters.registered);
    // Warnings do not block the import, so the log counts as replaced.
    assertEquals(1, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // From here on, errors refers to the import message collector rather than the parse errors.
    errors = this.importer.getImportMessageCollector();
    assertTrue(! this.errors.hasErrors());
    // Only warnings are collected. The HashSet merges entries that are equal under
    // MessageEntry.equals.
    Set<MessageEntry> warnings = new HashSet<MessageEntry>();
    for (Iterator<MessageEntry> i = this.errors.getEntries().iterator(); i.hasNext();)
    {
      MessageEntry e = (MessageEntry) i.next();
      if (e.isWarning())
      {
        warnings.add(e);
      }
    }
    
    int licenceWarnings = 0;
    int logRatingsWarnings = 0;
    int lessonRatingsWarnings = 0;
    
    // The expected texts below use the stored log's student and aspired licence title.
    Set<StudentLog> sLog = this.slManager.queryByStudent(s);
    assertFalse(sLog.isEmpty());
    
    StudentLog log = sLog.iterator().next();
    for (Iterator<MessageEntry> i = warnings.iterator(); i.hasNext();)
    {
      MessageEntry e = (MessageEntry) i.next();
      String w = e.getMessage();
      // Each expected text is built from an Nls template with the student's name, plus the lesson
      // number for lesson warnings. Matching uses contains, so one message can count toward
      // several totals.
      if (w.contains(Nls.instance.getFormattedTemplate("Warning.StudentLog.noRatings", new Object[] { log.getStudent().getFullName() })))
        ++logRatingsWarnings;
      if (w.contains(Nls.instance.getFormattedTemplate("Warning.StudentLog.alreadyHasLicence" , new Object[] { log.getStudent().getFullName(), log.getAspiredLicence().getTitle() } )))
        ++licenceWarnings;
      // Lesson numbers 1 to 4 are tried, because the prepared file's lessons are numbered within
      // that range.
      for (int n = 1; n < 5; ++n)
      {
        if (w.contains(Nls.instance.getFormattedTemplate("Warning.Lesson.noTrainedRatings", new Object[] { log.getStudent().getFullName() , n } )))
          ++lessonRatingsWarnings;
      }
    }
    assertEquals(1, logRatingsWarnings);
    assertEquals(1, licenceWarnings);
    // The test expects exactly one log-ratings warning, one licence warning, and one lesson
    // without trained ratings.
    assertEquals(1, lessonRatingsWarnings);
  }

  public void testImportConsistencyCheckErrors() throws URISyntaxException {
    String logOwner = LOG_OWNER_NAME;
    // The student is found by name so the expected error texts can use its full name.
    Person  s = this.pManager.queryByFullName(logOwner);
    
    // import
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_ALL_ERRORS_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    // REPLACE is requested, but consistency errors prevent the log from being stored.
    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(0, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    // A log with consistency errors is rejected: nothing is replaced or registered, and one log is
    // erroneous.
    assertEquals(1, this.counters.erronous);
    
    errors = this.importer.getImportMessageCollector();
    // The import collector must hold errors, even though the parse-error check in
    // importAndCheckErrors passed.
    assertTrue(this.errors.hasErrors());
    // Must come after errors is reassigned, because copyErrorsOnly reads that field.
    Set<MessageEntry> err = copyErrorsOnly();
    int radioErrors = 0;
    int completedNotAfterStartErrors = 0;
    int theoryNotAfterStart = 0;
    int lessonDatesInconsistent = 0;
    int noOfLandingsInconsistent = 0;
    
    int flightTimeLessTimeAirborne = 0;
    int flightTimeLessSoloTime = 0;
    int timeAirborneLessSoloTime = 0;
    
    
    for (Iterator<MessageEntry> i = err.iterator(); i.hasNext();)
    {
      MessageEntry e = (MessageEntry) i.next();
      String w = e.getMessage();
      // As in the warnings test, each template is filled with the student's full name and matched
      // by contains, so a message may raise more than one counter.
      if (w.contains(Nls.instance.getFormattedTemplate("Error.StudentLog.RadioProvIssueAfterCompleted", new Object[] { s.getFullName() })))
      {
        ++radioErrors;
      }
      if (w.contains(Nls.instance.getFormattedTemplate("Error.StudentLog.CompletedNotAfterStart" , new Object[] { s.getFullName() } )))
      {
        ++completedNotAfterStartErrors;
      }
      if (w.contains(Nls.instance.getFormattedTemplate("Error.StudentLog.TheoryExamNotAfterStart" , new Object[] { s.getFullName() } )))
      {
        ++theoryNotAfterStart;
      }
        // Lesson-level error templates also take a lesson number from 1 to 4.
        for (int n = 1; n < 5; ++n)
        {
          if (w.contains(Nls.instance.getFormattedTemplate("Error.StudentLog.DateOfLessonNotConsistent", new Object[] { s.getFullName(), n } )))
          {
            ++lessonDatesInconsistent;
          }
          if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.noOfLandingsLessNoOfLandingsNotHome", new Object[] { s.getFullName(), n } )))
          {
            ++noOfLandingsInconsistent;
          }
          if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.flightTimeLessTimeAirborne", new Object[] { s.getFullName(), n } )))
          {
            ++flightTimeLessTimeAirborne;
          }
          if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.flightTimeLessSoloTime", new Object[] { s.getFullName(), n } )))
          {
            ++flightTimeLessSoloTime;
          }
          if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.timeAirborneLessSoloTime", new Object[] { s.getFullName(), n } )))
          {
            ++timeAirborneLessSoloTime;
          }
        }
    }
    assertEquals(1, radioErrors);
    assertEquals(1, completedNotAfterStartErrors);
    assertEquals(1, theoryNotAfterStart);
    assertEquals(1, lessonDatesInconsistent);
    assertEquals(1, noOfLandingsInconsistent);
    // The file is expected to hold two lessons with flight time below time airborne and two with
    // flight time below solo time, but none with time airborne below solo time.
    assertEquals(2, flightTimeLessTimeAirborne);
    assertEquals(2, flightTimeLessSoloTime);
    assertEquals(0, timeAirborneLessSoloTime);
  }

  /**
   * Filters the entries of whichever collector errors currently holds, keeping only those flagged
   * as errors. Callers must point errors at the import message collector first.
   */
  private Set<MessageEntry> copyErrorsOnly()
  {
    // A new set per call, so the collector's own entries are not changed.
    Set<MessageEntry> err = new HashSet<MessageEntry>();
    for (Iterator<MessageEntry> i = this.errors.getEntries().iterator(); i.hasNext();)
    {
      MessageEntry e = (MessageEntry) i.next();
      if (e.isError())
      {
        err.add(e);
      }
    }
    return err;
  }

  public void testImportConsistencyCheckErrors2() throws URISyntaxException {
    String logOwner = LOG_OWNER_NAME;
    // The same student as in the first error test; this file triggers the checks the other error
    // file does not cover.
    Person  s = this.pManager.queryByFullName(logOwner);
    
    // import
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_ALL_ERRORS_FILENAME2);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    // As before, the errors block storage, so REPLACE ends with one erroneous log.
    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(0, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(1, this.counters.erronous);
    
    errors = this.importer.getImportMessageCollector();
    assertTrue(this.errors.hasErrors());
    Set<MessageEntry> err = copyErrorsOnly();
    int theoryAfterCompletion = 0;
    int soloSimTime = 0;
    int crossCountrySimTime = 0;
    int triangleSimTime = 0;
    
    int triangleNotCrossCountry = 0;
    
    int triangleNotSolo = 0;
    
    int triangleLandings = 0;
    
    
    for (Iterator<MessageEntry> i = err.iterator(); i.hasNext();)
    {
      MessageEntry e = (MessageEntry) i.next();
      String w = e.getMessage();
      // The theory-exam check is log-level and takes only the student's name.
      if (w.contains(Nls.instance.getFormattedTemplate("Error.StudentLog.TheoryExamAfterCompleted", new Object[] { s.getFullName() })))
      {
        ++theoryAfterCompletion;
      }
      // The simulator and triangle checks are lesson-level and are tried for lesson numbers 1 to
      // 4.
      for (int n = 1; n < 5; ++n)
      {
        if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.soloSimulator", new Object[] { s.getFullName(), n } )))
        {
          ++soloSimTime;
        }
        if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.crossCountrySimulator", new Object[] { s.getFullName(), n } )))
        {
          ++crossCountrySimTime;
        }
        if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.triangleSimulator", new Object[] { s.getFullName(), n } )))
        {
          ++triangleSimTime;
        }
        if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.triangleNotCrossCountry", new Object[] { s.getFullName(), n } )))
        {
          ++triangleNotCrossCountry;
        }
        if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.triangleNotSolo", new Object[] { s.getFullName(), n } )))
        {
          ++triangleNotSolo;
        }
        if (w.contains(Nls.instance.getFormattedTemplate("Error.Lesson.triangleNoOfLandings", new Object[] { s.getFullName(), n } )))
        {
          ++triangleLandings;
        }  
      }
    }
    assertEquals(1, theoryAfterCompletion);
    assertEquals(1, soloSimTime);
    assertEquals(1, crossCountrySimTime);
    assertEquals(1, triangleSimTime);
    assertEquals(1, triangleNotCrossCountry);
    assertEquals(1, triangleNotSolo);
    // Each remaining check must fire exactly once for the prepared file.
    assertEquals(1, triangleLandings);
  }
  
  
  /**
   * Writes every stored log into the default XML resource through the exporter, using the same
   * shared factory as the importer.
   */
  private void createTestfile() {
    // export testdata:
    StudentLogsXmlExporter exporter = new StudentLogsXmlExporter(DataManagerFactoryForUnitTesting.getDefault());
    // The same resource URL as in setUp, so the exporter and importer work on one file.
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_FILENAME);
    try
    {
      File f = new File(url.toURI());
      exporter.setExportFile(f);
    }
    catch (URISyntaxException e)
    {
      // A URISyntaxException is only printed here; the export call below still runs.
      e.printStackTrace();
    }
    
    // The filter selects all student logs, so the file mirrors the whole store.
    exporter.setFilterType(StudentLogsExportFilterType.ALL_STUDENT_LOGS);
    // Exports synchronously. setUp relies on the file being complete before the importer is
    // created.
    exporter.run(null);
  }
  
  /**
   * Import testdata file with logs for 2 students (one duplicate).
   */
  public void testImportMerge2() throws URISyntaxException
  {
    // import test data with logs for 2 Persons. One person has two logs.
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_FILENAME2);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    // Imported with REPLACE; the file holds three logs, two of them for the same person.
    importAndCheckErrors(DuplicateOptions.REPLACE);

    // Verify results based on import file:    
    int noOfLogsInFile = 3;
    // Three logs remain after the import, all coming from the file.
    assertEquals(noOfLogsInFile, this.slManager.getStudentLogs().size());

    assertEquals(noOfLogsInFile - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    // Two file logs match stored logs and are replaced; the remaining one counts as registered.
    assertEquals(2, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // Counts the stored logs per student to find the person holding two logs.
    Map<Person, Integer> map = new HashMap<Person, Integer>();
    for (StudentLog l : this.dmf.getStudentLogManager().getStudentLogs())
    {
      Person s = l.getStudent();
      if (!map.containsKey(s))
      {
        map.put(s, 1);
      }
      else
      {
        // map.get cannot return null here, because containsKey was checked first.
        map.put(s, map.get(s) + 1);
      }
    }
    boolean found = false;
    for (Person s : map.keySet())
    {
      // map.get returns an Integer that is unboxed for the comparison with 2, so this compares
      // values, not references.
      if (map.get(s) == 2)
      {
        found = true;
      }
    }
    // At least one student must own two logs after the import.
    assertTrue(found);
  }
  
  // tests with syllabuses:
  
  /**
   * Keep existing instances.
   */
  public void testImportWithSyllabusesKeep() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_SYLLABUSES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    // Takes the first stored syllabus, whose name is used to look it up again after the import.
    Syllabus refSyllabus = this.sManager.getSyllabuses().iterator().next();
    String refName = refSyllabus.getName();
    // Appending XXX makes the stored reference differ from the one in the file.
    String refRef =  refSyllabus.getReference() + "XXX";
    // make a change, so that we can test whether it is kept.
    refSyllabus.setReference(refRef);
    
    importAndCheckErrors(DuplicateOptions.KEEP);
    
    // Verify:
    Syllabus persistentSyllabus = this.sManager.queryByName(refName);
    assertNotNull(persistentSyllabus);
    // KEEP must leave the changed reference as it is.
    assertEquals(refRef, persistentSyllabus.getReference());
  }

  /**
   * Modify instances.
   */
  public void testImportWithSyllabusesMerge() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_SYLLABUSES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    Syllabus refSyllabus = this.sManager.getSyllabuses().iterator().next();
    String refName = refSyllabus.getName();
    // The original reference is kept before it is cleared, so MERGE can be checked for filling it
    // back.
    String refRef =  refSyllabus.getReference();
    // make a change, so that we can test for the old reference.
    refSyllabus.setReference(null);

    importAndCheckErrors(DuplicateOptions.MERGE);
    
    // Verify:
    Syllabus persistentSyllabus = this.sManager.queryByName(refName);
    assertNotNull(persistentSyllabus);
    // MERGE must restore the cleared reference from the file.
    assertEquals(refRef, persistentSyllabus.getReference());
  }

  /**
   * Replace existing instance of the same name.
   */
  public void testImportWithSyllabusesReplace() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_SYLLABUSES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    Syllabus refSyllabus = this.sManager.getSyllabuses().iterator().next();
    String refName = refSyllabus.getName();
    // The original is saved, and the stored reference is then changed by appending XXX.
    String refRef =  refSyllabus.getReference();
    // make a change, so that we can test for the old reference.
    refSyllabus.setReference(refRef + "XXX");

    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    // Verify:
    Syllabus persistentSyllabus = this.sManager.queryByName(refName);
    assertNotNull(persistentSyllabus);
    // REPLACE must restore the file's reference, overwriting the changed one.
    assertEquals(refRef, persistentSyllabus.getReference());
  }

  /**
   * Test duplicate overwrite with a referenced Syllabus (instead of full data as in other tests).
   */
  public void testImportWithReferencedSyllabusesMerge() throws URISyntaxException {
    // This resource name has no leading slash, so getResource resolves it relative to this class's
    // package, which is the same directory TEST_FILE_PATH points to.
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_REFED_SYLLABUSES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    // The first stored log's student is used to find the merged log again.
    Person      refStudent = refLog.getStudent();

    // clear syllabus:
    refLog.removeSyllabuses();
    
    // import
    importAndCheckErrors(DuplicateOptions.MERGE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    // The test expects both file logs to be merged, with none registered, replaced or rejected.
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(FILE_NO_OF_LOGS, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    // The referenced syllabus in the file must be resolved against the stored syllabuses and
    // attached, giving exactly the PPLA syllabus.
    assertEquals(1, log.getAssociatedSyllabuses().size());
    assertEquals(SyllabusTestData.getDefault().getPplaSyllabus().getName(), log.getAssociatedSyllabuses().iterator().next().getName());
  }

  /**
   * Test duplicate overwrite with a referenced Syllabus (instead of full data as in other tests).
   */
  public void testImportWithReferencedSyllabusesKeep() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_REFED_SYLLABUSES_FILENAME);
    // Uses the same referenced-syllabus file as the merge test.
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();

    // clear syllabus:
    refLog.removeSyllabuses();
    
    // import
    importAndCheckErrors(DuplicateOptions.KEEP);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    // Under KEEP the test expects both existing logs to count as erroneous, consistent with
    // testImportKeep.
    assertEquals(FILE_NO_OF_LOGS, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    // The cleared syllabus list stays empty, because KEEP does not take the file's reference.
    assertTrue(log.getAssociatedSyllabuses().isEmpty());
  }

  /**
   * Test duplicate overwrite with a referenced Syllabus (instead of full data as in other tests).
   * We have a syllabus for the KEEP-existing option, that already exists in the DB.
   */
  public void testImportWithReferencedSyllabusesKeep2() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_REFED_SYLLABUSES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();

    // clear syllabus:
    refLog.removeSyllabuses();
    
    // add a different, but existing syllabus:
    String syllabusName = SyllabusTestData.getDefault().getNfqSyllabus().getName();
    // The NFQ syllabus must already be stored, so it can be attached before the import.
    Syllabus s = this.dmf.getSyllabusManager().queryByName(syllabusName);
    assertNotNull(s);
    refLog.addSyllabus(s);
    
    // import
    importAndCheckErrors(DuplicateOptions.KEEP);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    // Again, KEEP counts both existing logs as erroneous.
    assertEquals(FILE_NO_OF_LOGS, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    assertEquals(1, log.getAssociatedSyllabuses().size());
    // KEEP leaves the NFQ syllabus as the only association.
    assertEquals(syllabusName, log.getAssociatedSyllabuses().iterator().next().getName());
  }

  /**
   * Test duplicate overwrite with a referenced Syllabus (instead of full data as in other tests).
   */
  public void testImportWithReferencedSyllabusesReplace() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_REFED_SYLLABUSES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();

    // clear syllabus:
    refLog.removeSyllabuses();
    
    // add a different, even already persisted syllabus:
    String syllabusName = SyllabusTestData.getDefault().getNfqSyllabus().getName();
    // As in the KEEP variant, the NFQ syllabus is attached to the stored log before the import.
    Syllabus s = this.dmf.getSyllabusManager().queryByName(syllabusName);
    assertNotNull(s);
    refLog.addSyllabus(s);
    
    // import
    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    // Both file logs count as replaced.
    assertEquals(FILE_NO_OF_LOGS, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    assertEquals(1, log.getAssociatedSyllabuses().size());
    // REPLACE swaps the NFQ association for the PPLA syllabus named in the file.
    assertEquals(SyllabusTestData.getDefault().getPplaSyllabus().getName(), log.getAssociatedSyllabuses().iterator().next().getName());
  }

  /**
   * Test duplicate overwrite with a referenced Syllabus (instead of full data as in other tests).
   */
  public void testImportWithReferencedSyllabusesError() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_UNKNOWN_REFED_SYLLABUSES_FILENAME);
    this.importFile = new File(url.toURI());
    // This file references a syllabus name that is not in the store.
    this.importer.setImportFile(this.importFile);
    
    // import
    importAndCheckErrors(DuplicateOptions.MERGE);

    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    // Both logs count as erroneous, yet importAndCheckErrors passed, so an unresolved reference is
    // an import error, not a parse error.
    assertEquals(FILE_NO_OF_LOGS, this.counters.erronous);    // refer to a non-existing syllabus name.
    // Checks the collector's text form for the phrase used when a syllabus cannot be resolved.
    assertTrue(this.importer.getImportMessageCollector().toString().contains("unknown syllabus"));

    // TODO possibly check, that no global changes were made (DB state was rolled back).    
  }
  
  // test with Exercises:

  /**
   * Test duplicate keep strategy with Exercises.
   */
  public void testImportWithExercisesKeep() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_EXERCISES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    // The student of the first stored log is used to query the log after the import.
    Person      refStudent = refLog.getStudent();

    // remove Exercises originally assigned to the student:
    refLog.removeExercises();
    
    // assign an exercise that is different from the exercise defined the import file:
    Syllabus nfq = this.sManager.queryByName(SyllabusTestData.getDefault().getNfqSyllabus().getName());
    // Builds an exercise for the stored log from the NFQ syllabus template with id 0. The template
    // must resolve, which the next assertion checks.
    Exercise e = new Exercise(refLog, nfq.getExercise("0"));
    assertNotNull(e.getTemplate());
    refLog.addExercise(e);
    
    // import
    importAndCheckErrors(DuplicateOptions.KEEP);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    // KEEP counts both existing logs as erroneous and does not touch their exercises.
    assertEquals(FILE_NO_OF_LOGS, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    List<Exercise> exercises = log.getExercisesForLessons();
    // Only the exercise added before the import remains, with template id 0.
    assertEquals(1, exercises.size());
    e = exercises.get(0);
    assertEquals("0", e.getTemplate().getExerciseId());
  }

  /**
   * Test duplicate merge strategy with Exercises.
   */
  public void testImportWithExercisesMerge() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_EXERCISES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();

    // remove Exercises originally assigned to the student:
    refLog.removeExercises();
    
    // import
    importAndCheckErrors(DuplicateOptions.MERGE);
    
    // MERGE adds no logs; the total stays at the file's count.
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    // Both file logs are merged.
    assertEquals(FILE_NO_OF_LOGS, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    List<Exercise> exercises = log.getExercisesForLessons();
    // The emptied exercise list is refilled with the file's three exercises, in the order 1a, 1b,
    // 2.
    assertEquals(3, exercises.size());
    
    Exercise e = exercises.get(0);
    assertEquals("1a", e.getTemplate().getExerciseId());
    // The started and completed entries are compared by their count values. 1a has only a
    // completed entry with count 1; 1b is started at 1 and completed at 2; 2 is started at 2 and
    // not completed.
    assertEquals(1, e.getCompleted().getCount());
    assertNull(e.getStarted());
    e = exercises.get(1);
    assertEquals("1b", e.getTemplate().getExerciseId());
    assertEquals(1, e.getStarted().getCount());
    assertEquals(2, e.getCompleted().getCount());
    e = exercises.get(2);
    assertEquals("2", e.getTemplate().getExerciseId());
    assertEquals(2, e.getStarted().getCount());
    assertNull(e.getCompleted());
  }
  
  
  /**
   * Test duplicate replace strategy with Exercises.
   */
  public void testImportWithExercisesReplace() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_EXERCISES_FILENAME);
    this.importFile = new File(url.toURI());
    this.importer.setImportFile(this.importFile);
    
    StudentLog refLog = (StudentLog) this.slManager.getStudentLogs().iterator().next();
    Person      refStudent = refLog.getStudent();

    // remove Exercises originally assigned to the student:
    refLog.removeExercises();
    
    // assign an exercise that is different from the exercise defined the import file:
    Syllabus nfq = this.sManager.queryByName(SyllabusTestData.getDefault().getNfqSyllabus().getName());
    // An exercise that is not in the file is added, to show that REPLACE discards it.
    Exercise e = new Exercise(refLog, nfq.getExercise("0"));
    assertNotNull(e.getTemplate());
    refLog.addExercise(e);

    // import
    importAndCheckErrors(DuplicateOptions.REPLACE);
    
    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    // Both file logs count as replaced.
    assertEquals(FILE_NO_OF_LOGS, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    assertEquals(0, this.counters.erronous);
    
    // Verify:
    Set<StudentLog> sLog = this.slManager.queryByStudent(refStudent);
    assertFalse(sLog.isEmpty());
    
    // just take the first...
    StudentLog log = sLog.iterator().next();
    List<Exercise> exercises = log.getExercisesForLessons();
    // The stored exercise 0 is gone, and the file's three exercises replace it with the same
    // values as in the merge test.
    assertEquals(3, exercises.size());
    
    e = exercises.get(0);
    assertEquals("1a", e.getTemplate().getExerciseId());
    assertEquals(1, e.getCompleted().getCount());
    assertNull(e.getStarted());
    e = exercises.get(1);
    assertEquals("1b", e.getTemplate().getExerciseId());
    assertEquals(1, e.getStarted().getCount());
    assertEquals(2, e.getCompleted().getCount());
    e = exercises.get(2);
    assertEquals("2", e.getTemplate().getExerciseId());
    assertEquals(2, e.getStarted().getCount());
    assertNull(e.getCompleted());
  }
  
  /**
   * Test duplicate overwrite with an exercise that references a non-existing exercise on an existing syllabus.
   */
  public void testImportWithExercisesError() throws URISyntaxException {
    URL url = getClass().getResource(StudentLogsXmlImporterTest.XML_TESTDATA_WITH_ERRONOUS_EXERCISES_FILENAME);
    this.importFile = new File(url.toURI());
    // This file has exercises whose syllabus or exercise references cannot be resolved.
    this.importer.setImportFile(this.importFile);
    
    // import
    importAndCheckErrors(DuplicateOptions.MERGE);

    assertEquals(FILE_NO_OF_LOGS, this.slManager.getStudentLogs().size());
    
    assertEquals(FILE_NO_OF_LOGS - this.initialNoOfStudentLogs + NO_OF_LOGS_NOT_IN_FILE, this.counters.registered);
    assertEquals(0, this.counters.replaced);
    assertEquals(0, this.counters.merged);
    // Both logs count as erroneous, while parse errors stay empty.
    assertEquals(FILE_NO_OF_LOGS, this.counters.erronous);
    // The collector's text must contain the phrase for an unresolved exercise and the offending id
    // from the file.
    assertTrue(this.importer.getImportMessageCollector().toString().contains("unknown exercise"));
    assertTrue(this.importer.getImportMessageCollector().toString().contains("742")); // grep a non-existent exercise

    // TODO possibly check, that no global changes were made (DB state was rolled back).    
  }
  
}
