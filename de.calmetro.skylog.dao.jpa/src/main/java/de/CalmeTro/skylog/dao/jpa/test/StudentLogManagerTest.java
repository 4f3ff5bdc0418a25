/*
 * Tests the JPA student log manager against a real database, from registering logs and lessons
 * through updates, queries and deletes. Most tests open the database, load airfields, aircraft and
 * persons through their managers, then insert the fixture's logs or build one by hand. Many tests
 * close and reopen the database between writing and checking, so the assertions read stored state
 * rather than objects still held in memory. The cases cover lesson numbering and totals after a
 * lesson is deleted, rejection of lessons out of date order or without an instructor, aspired and
 * trained ratings, links to syllabuses and exercises, and which related rows a delete removes or
 * keeps. The student-log fixture is reset in setUp before any manager is fetched, so lessons
 * created by one test do not carry over into the next.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.LessonInserter;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.fly.test.fi.StudentLogTestData;
import de.CalmeTro.fly.test.fi.SyllabusTestData;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.jpa.StudentLogManager;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Relies on the base test class for the database lifecycle and for the helpers that insert
 * airfields, aircraft, persons and fixture logs. The shared result variable assigned throughout is
 * inherited as well, and it is overwritten by nearly every manager call.
 */
public class StudentLogManagerTest extends FiEntityManagerTest {

  /**
   * The manager fields are read in setUp from an inherited field after the base setup has run. A
   * test that never opens the database still gets managers, which is what the two "NoDb" tests
   * rely on.
   */
  private IPersonManager pManager;
  private IStudentLogManager sManager;
  /**
   * Fixture singletons obtained through getDefault. Only the student-log fixture is explicitly
   * reinitialized, so the other two keep whatever state they hold between tests.
   */
  private PersonTestdata pTestdata;
  private StudentLogTestData sTestdata;
  private ISyllabusManager sylManager;
  private SyllabusTestData sylTestdata;
  @Override
  @Before
  public void setUp() throws Exception {

    // Runs the base setup first, then resets the student-log fixture before reading its default
    // instance, so the instance fetched next starts from the reset state.
    super.setUp();
    de.CalmeTro.fly.test.fi.StudentLogTestData.reInitialize();
    sTestdata = StudentLogTestData.getDefault();
    pTestdata = PersonTestdata.getDefault();
    sylTestdata = SyllabusTestData.getDefault();
    pManager = dm.getPersonManager();
    sManager = dm.getStudentLogManager();
    sylManager = dm.getSyllabusManager();
  }
  @Override
  @After
  public void tearDown() throws Exception {
    
    super.tearDown();
  }
  /**
   * Inserts every fixture person and returns the first element of the fixture's student set. Which
   * student that is depends on the set's iteration order, so callers treat it as an arbitrary
   * student. The returned object comes from the fixture and is not read back from the database.
   */
  private Person insertPersonsAndGetSomeStudent() {
    insertTestPersonsIntoDatabase(pManager, pTestdata);
    Set<Person> students = sTestdata.getStudents();
    return students.iterator().next();
  }

  /**
   * Registers one hand-built log with no lessons and checks that exactly one row is stored,
   * carrying the same student, a lesson count of zero and the same training start.
   */
  @Test
  public void testInsertStudentLogNoLessons() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    StudentLog sLog = new StudentLog(student);
    sLog.setAspiredLicence(LicenceTitle.PPLA);
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    // Set to early morning.
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    Date today = cal.getTime();
    sLog.setTrainingStart(today);
    
    // The single-argument registration stores a new log. Any error in the returned collector fails
    // the test before the stored rows are inspected.
    mc = sManager.registerNewInstance(sLog);
    assertTrue(!mc.hasErrors());
    // Reads all StudentLog rows directly instead of going through the manager, so the count
    // reflects what was stored, not what the manager chooses to return.
    List<?> qResult = dm.get(StudentLog.class);
    assertEquals(1, qResult.size());
    StudentLog persistentLog = (StudentLog) qResult.get(0);
    assertEquals(student, persistentLog.getStudent());
    assertEquals(0, persistentLog.getNoOfLessons());
    assertEquals(today, persistentLog.getTrainingStart());
  }

  /**
   * Inserts the whole fixture of logs. It then checks that the stored row count, the manager's
   * sorted set and the sum of lesson counts all agree with what was inserted.
   */
  @Test
  public void testInsertStudentLogs() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    int n = insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    // At least two logs are needed so the ordering loop below compares at least one pair.
    assertTrue(n > 1);
    List<?> qResult = dm.get(StudentLog.class);
    assertEquals(n, qResult.size());
    SortedSet<StudentLog> logs = sManager.getStudentLogs();
    assertEquals(n, logs.size());
    StudentLog prev = null;
    int lessons = 0;
    for (StudentLog l : logs) {
      if (prev != null) {
        // Strictly less than zero for every neighbour means no two logs compare as equal. A
        // SortedSet would otherwise silently merge such logs and shrink below n.
        assertTrue(prev.compareTo(l) < 0);
      }
      prev = l;
      lessons += l.getNoOfLessons();
    }
    // The lesson counts summed over all logs must match the number of stored Lesson rows. For
    // example, three logs with 4, 5 and 6 lessons require exactly 15 rows.
    assertEquals(dm.get(Lesson.class).size(), lessons);
  }

  /**
   * Calls the manager without opening a database and expects an empty set, not an exception.
   */
  @Test
  public void testGetStudentLogsNoDb() {
    
    SortedSet<StudentLog> qResult = sManager.getStudentLogs();
    assertTrue(qResult.isEmpty());
  }

  /**
   * Returns the student of the first log in the manager's sort order. With no stored logs,
   * iterator().next() throws NoSuchElementException, so callers must insert logs first.
   */
  private Person getSomeStudent() {
    
    SortedSet<StudentLog> logs = sManager.getStudentLogs();
    StudentLog log = logs.iterator().next();
    return log.getStudent();
  }

  /**
   * Builds a person that is never registered, so a query for it has no matching stored log.
   */
  private Person getNewTransientPerson() {

    return new Person("Manfred", "Manni", "von Richthofen", Gender.MALE);
  }

  /**
   * Checks that a query by student returns that student's log, and that the log is equal to the
   * one found among all logs.
   */
  @Test
  public void testQueryByStudent() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    Person student = getSomeStudent();
    // The result is a set, and only its first element is examined.
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertFalse(logs.isEmpty());
    StudentLog log = logs.iterator().next();
    assertEquals(student, log.getStudent());
    
    // Compare with the log of the same student among all logs.
    SortedSet<StudentLog> allLogs = sManager.getStudentLogs();
    // Passes only if every log belonging to this student equals the queried one. The fixture is
    // therefore expected to hold a single log for each student.
    for (StudentLog l : allLogs) {
      if (l.getStudent().equals(student)) {
        // This is the one way, equality of entities can be established.
        assertTrue(l.equals(log));
      }
    }

  }
  
  /**
   * Queries by a person that was never registered, with no database open. The manager must still
   * return a non-null, empty set.
   */
  @Test
  public void testQueryByOwnerNoDb() {
    
    Person student = getNewTransientPerson();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertNotNull(logs);
    assertTrue(logs.isEmpty());
  }

  
  /**
   * Builds a log with two lessons, reloads it, and checks the lesson fields and the totals on the
   * log. It then deletes the first lesson and checks the renumbering and the recomputed totals.
   */
  @Test
  public void testInsertLessonsAndDeleteLesson() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    StudentLog log = new StudentLog(student);
    // The training start keeps the current time of day, unlike the midnight value used in other
    // tests.
    Calendar cal = new GregorianCalendar();
    cal.setTime(new Date());
    log.setTrainingStart(cal.getTime());
    LicenceTitle title = LicenceTitle.PPLN;
    log.setAspiredLicence(title);
    mc = sManager.registerNewInstance(log);
    assertTrue(!mc.hasErrors());
    Person fi = sTestdata.getPossibleFI();
    // Both lessons are made from the same calendar, instructor and arguments. After reloading, the
    // comparison therefore checks that fields survived storage rather than that the two lessons
    // differ.
    Lesson l1 = sTestdata.createLesson(log, cal, fi, true, true, 5);
    // The two-argument registration adds a lesson to a log that is already stored. It is called
    // once for each lesson.
    mc = sManager.registerNewInstance(log, l1);
    assertTrue(!mc.hasErrors());
    Lesson l2 = sTestdata.createLesson(log, cal, fi, true, true, 5);
    mc = sManager.registerNewInstance(log, l2);
    assertTrue(!mc.hasErrors());
    List<?> lResult = dm.get(StudentLog.class);
    assertEquals(1, lResult.size());
    List<?> fResult = dm.get(Lesson.class);
    assertEquals(2, fResult.size());
    // Reopening drops every loaded object, so the query below loads the log and its lessons from
    // storage.
    closeAndReopenDatabase();
    // The four-argument query returns a single log rather than a set. The empty class and rating
    // sets match this log, which was registered without any aspired rating.
    StudentLog persistentLog = 
    	sManager.queryByStudent(student, title, Collections.<AircraftClass>emptySet(), Collections.<RatingType>emptySet());
    assertEquals(2, persistentLog.getNoOfLessons());
    List<Lesson> persistentEntries = persistentLog.getLessons();
    assertEquals(2, persistentEntries.size());
    // The reference starts at l1 and switches to l2 after the first pass. This relies on
    // getLessons returning lessons in the order they were added, and an offset of 0 means each
    // stored count is unchanged.
    Lesson ref = l1;
    int landings = 0;
    // Totals start at zero and are built with Time.add, which returns a new value that is assigned
    // back on each step.
    Time solo = new Time(0, 0, 0);
    Time flight = new Time(0, 0, 0);
    for (Lesson e : persistentEntries) {
      checkEntry(ref, e, 0);
      landings += e.getNoOfLandings();
      flight = flight.add(e.getFlightTimeOrTimeAirborne());
      solo = solo.add(e.getSoloTime());
      ref = l2;
    }
    // The log's aggregate landings and times must equal the sums over its lessons. Times are
    // compared by requiring a zero-second difference rather than by equals.
    assertEquals(landings, persistentLog.getTotalNoOfLandings());
    assertEquals(0, flight.difference(persistentLog.getTotalFlightTime()).asSeconds());
    assertEquals(0, solo.difference(persistentLog.getTotalSoloTime()).asSeconds());
    
    // Now delete one entry
    sManager.deleteLesson(persistentEntries.get(0));
    assertEquals(1, persistentLog.getLessons().size());
    persistentLog = sManager.queryByStudent(student, title, Collections.<AircraftClass>emptySet(), Collections.<RatingType>emptySet());
    assertEquals(1, persistentLog.getNoOfLessons());
    persistentEntries = persistentLog.getLessons();
    assertEquals(1, persistentEntries.size());
    // Get second entry
    checkEntry(l2, persistentEntries.get(0), -1);
    // After the delete, the log's totals must equal l2's own values, since it is the only lesson
    // left.
    assertEquals(l2.getNoOfLandings(), persistentLog.getTotalNoOfLandings());
    assertEquals(0, l2.getFlightTimeOrTimeAirborne().difference(persistentLog.getTotalFlightTime()).asSeconds());
    assertEquals(0, l2.getSoloTime().difference(persistentLog.getTotalSoloTime()).asSeconds());
  }

  /**
   * Checks that lessons can be added to a log that was loaded after a reopen, and that the
   * instructor and lesson counts survive a second reopen.
   */
  @Test
  public void testDbConfig() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    StudentLog log = new StudentLog(student);
    Calendar cal = new GregorianCalendar();
    cal.setTime(new Date());
    log.setTrainingStart(cal.getTime());
    LicenceTitle title = LicenceTitle.PPLN;
    log.setAspiredLicence(title);
    mc = sManager.registerNewInstance(log);
    assertTrue(!mc.hasErrors());
    Person fi = sTestdata.getPossibleFI();
    // The instructor's id is captured before any reopen so it can be compared with the instructor
    // attached to a lesson added later.
    long fiId = fi.getId();
    Lesson l = sTestdata.createLesson(log, cal, fi, true, true, 5);
    mc = sManager.registerNewInstance(log, l);
    assertTrue(!mc.hasErrors());
    l = sTestdata.createLesson(log, cal, fi, true, true, 5);
    mc = sManager.registerNewInstance(log, l);
    assertTrue(!mc.hasErrors());
    List<?> fResult = dm.get(Lesson.class);
    assertEquals(2, fResult.size());
    closeAndReopenDatabase();
    StudentLog persistentLog = 
    	sManager.queryByStudent(student, title, Collections.<AircraftClass>emptySet(), Collections.<RatingType>emptySet());
    assertEquals(2, persistentLog.getNoOfLessons());
    List<Lesson> persistentEntries = persistentLog.getLessons();
    assertEquals(2, persistentEntries.size());

    // add a lesson to the reopened log
    l = sTestdata.createLesson(persistentLog, cal, fi, true, true, 5);
    mc = sManager.registerNewInstance(persistentLog, l);
    assertFalse(mc.hasErrors());
    // Comparing ids passes whether registration keeps the fixture person or substitutes another
    // instance with the same id.
    assertEquals(fiId, l.getInstructor().getId());

    // add a second lesson
    l = sTestdata.createLesson(persistentLog, cal, fi, true, true, 5);
    mc = sManager.registerNewInstance(persistentLog, l);
    assertTrue(!mc.hasErrors());

    // check validity
    closeAndReopenDatabase();    
    persistentLog = sManager.queryByStudent(student, title, Collections.<AircraftClass>emptySet(), Collections.<RatingType>emptySet());
    // Two lessons from before the first reopen plus two added afterwards give four lessons.
    assertEquals(4, persistentLog.getNoOfLessons());
    persistentEntries = persistentLog.getLessons();
    assertEquals(4, persistentEntries.size());
  }

  
  /**
   * Compares a stored lesson l with a reference ref, where no is the expected shift in count: 0
   * when nothing before it was removed, -1 after one earlier lesson was deleted. Flight and solo
   * times count as equal when their difference is zero seconds.
   */
  private void checkEntry(Lesson ref, Lesson l, int no) {
    
    assertEquals(ref.getCount() + no, l.getCount());
    assertEquals(ref.getNoOfLandings(), l.getNoOfLandings());
    assertEquals(ref.getDateOfLesson(), l.getDateOfLesson());
    assertEquals(ref.getInstructor(), l.getInstructor());
    assertEquals(0, ref.getFlightTimeOrTimeAirborne().difference(l.getFlightTimeOrTimeAirborne()).asSeconds());
    assertEquals(0, ref.getSoloTime().difference(l.getSoloTime()).asSeconds());
  }


  /**
   * Deletes a reloaded log that has two lessons. It checks that the log and its lessons are gone
   * while persons remain.
   */
  @Test
  public void testDeleteStudentLog() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    StudentLog log = new StudentLog(student);
    Calendar cal = new GregorianCalendar();
    cal.setTime(new Date());
    log.setTrainingStart(cal.getTime());
    LicenceTitle title = LicenceTitle.PPLN;
    log.setAspiredLicence(title);
    mc = sManager.registerNewInstance(log);
    assertTrue(!mc.hasErrors());
    Person fi = sTestdata.getPossibleFI();
    Lesson l1 = sTestdata.createLesson(log, cal, fi, true, true, 5);
    mc = sManager.registerNewInstance(log, l1);
    assertTrue(!mc.hasErrors());
    Lesson l2 = sTestdata.createLesson(log, cal, fi, true, true, 5);
    mc = sManager.registerNewInstance(log, l2);
    assertTrue(!mc.hasErrors());
    // Reopening before counting means the one log and two lessons are counted as stored rows.
    closeAndReopenDatabase();
    List<?> lResult = dm.get(StudentLog.class);
    assertEquals(1, lResult.size());
    List<?> fResult = dm.get(Lesson.class);
    assertEquals(2, fResult.size());
    StudentLog persistentLog = 
    	sManager.queryByStudent(student, title, Collections.<AircraftClass>emptySet(), Collections.<RatingType>emptySet());
    mc = sManager.delete(persistentLog);
    assertTrue(!mc.hasErrors());
    // The delete must succeed without any warning as well as without errors.
    assertTrue(!mc.hasWarnings());
    lResult = dm.get(StudentLog.class);
    assertTrue(lResult.isEmpty());
    // Lessons should be deleted by cascade.
    fResult = dm.get(Lesson.class);
    assertTrue(fResult.isEmpty());
    // This change should not delete the student.
    List<?> aList = dm.get(Person.class);    
    assertFalse(aList.isEmpty());
  }

  /**
   * Loads the student's fixture log, changes its licence, dates, radio privilege, aspired rating
   * and licence flag, and checks after a reopen that every change was stored.
   */
  @Test
  public void testUpdate() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    // The fixture is expected to hold exactly one log for this student.
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    // ...and change it
    LicenceTitle tRef = log.getAspiredLicence();
    Date dRef = log.getTrainingStart();
    // Both optional dates start out null, so setting them below is a visible change.
    assertTrue(log.getDateOfTheoreticalExam() == null);
    assertTrue(log.getTrainingCompletedDate() == null);
    // Swaps PPLA and PPLN. Any other stored licence becomes PPLA, which also differs from the
    // original value.
    LicenceTitle newLicence = (tRef == LicenceTitle.PPLA ? LicenceTitle.PPLN : LicenceTitle.PPLA);
    log.setAspiredLicence(newLicence);
    Calendar cal = new GregorianCalendar();
    // With a stored start on day D, the new start is D+1 and the completion and exam dates are
    // D+3.
    cal.setTime(dRef);
    cal.add(Calendar.DATE, 1);
    Date start = cal.getTime();
    log.setTrainingStart(start);
    cal.add(Calendar.DATE, 2);
    Date completed = cal.getTime();
    log.setTrainingCompletedDate(completed);
    log.setDateOfTheoreticalExam(completed);
    // The privilege is built from the argument "DE". After reloading, the test expects its first
    // language to be German.
    RadioTelephoneAndNavigationPrivilege p = new RadioTelephoneAndNavigationPrivilege("DE");
    p.setDateOfIssue(start);
    p.setIfrRadioCommunicationprivilege(true);
    log.setRadioPrivilege(p);
    AircraftClass apiredRating = AircraftClass.SEP_Land;
    log.addAspiredRating(AircraftClass.SEP_Land);
    // Inverting the flag guarantees a change whatever value was stored.
    boolean hasLicence = log.hasLicence();
    log.setHasLicence(!hasLicence);
    // The lesson count is recorded to confirm that updating the log's own fields neither adds nor
    // drops lessons.
    int noOfLessons = log.getNoOfLessons();
    mc = sManager.update(log);
    assertFalse(mc.hasErrors());
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    assertEquals(noOfLessons, persistentLog.getNoOfLessons());
    assertEquals(newLicence, persistentLog.getAspiredLicence());
    assertEquals(start, persistentLog.getTrainingStart());
    assertEquals(completed, persistentLog.getTrainingCompletedDate());
    assertEquals(completed, persistentLog.getDateOfTheoreticalExam());
    RadioTelephoneAndNavigationPrivilege persistentPriv = persistentLog.getRadioPrivilege();
    assertEquals(start, persistentPriv.getDateOfIssue());
    assertTrue(persistentPriv.isIfrRadioCommunicationprivilege());
    // Compares only language codes, so locales that differ in region or variant still match.
    assertEquals(Locale.GERMAN.getLanguage(), persistentPriv.getLanguages().iterator().next().getLanguage());
    Set<RatingTypeMapper> persistentAspiredRatings = persistentLog.getAspiredRatings();
    assertEquals(1, persistentAspiredRatings.size());
    // The one stored mapper must be the class rating that was added before the update.
    assertEquals(apiredRating, persistentAspiredRatings.iterator().next().getAcClass());
    assertEquals(!hasLicence, persistentLog.hasLicence());
  }

  /**
   * Adds a class rating and the NVFR rating to a stored log, checks that both are stored, and then
   * checks that removing NVFR leaves only the class rating.
   */
  @Test
  public void testUpdateWithRemoveAspiredRating() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = (StudentLog) logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    AircraftClass acRating = AircraftClass.SEP_Land;
    RatingType nvfr = RatingType.NVFR;
    // The class rating is added twice in total, yet two mappers are expected after the reload, so
    // the repeated addition must not produce a second mapper.
    log.addAspiredRating(acRating);
    log.addAspiredRating(nvfr);
    mc = sManager.update(log);
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Set<RatingTypeMapper> persistentAspiredRatings = persistentLog.getAspiredRatings();
    assertEquals(2, persistentAspiredRatings.size());
    // Each mapper holds either an aircraft class or a rating type, and each branch checks the kind
    // that mapper holds.
    for (RatingTypeMapper rtm : persistentAspiredRatings) {
      if (rtm.isClassRating()) {
        assertEquals(acRating, rtm.getAcClass());
      }
      else {
        assertEquals(nvfr, rtm.getRating());
      }
    }
    
    // check that the aspired rating can be removed again
    persistentLog.removeAspiredRating(nvfr);
    mc = sManager.update(persistentLog);
    closeAndReopenDatabase();
    persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    persistentLog = persistentLogs.iterator().next();
    persistentAspiredRatings = persistentLog.getAspiredRatings();
    assertEquals(1, persistentAspiredRatings.size());
    assertEquals(acRating, persistentAspiredRatings.iterator().next().getAcClass());

  }


  
  /**
   * Changes every editable field of one stored lesson and adds a trained rating. It checks that
   * update fires exactly the updated-lesson property and that all changes survive a reopen.
   */
  @Test
  public void testUpdate2() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    // Lessons are fetched by count, so this is the lesson numbered 1.
    Lesson l = log.getLesson(1);
    // Save some attributes of this entry
    Date dRef = l.getDateOfLesson();
    Time flightRef = l.getFlightTimeOrTimeAirborne();
    Person fiRef = l.getInstructor();
    int landingsRef = l.getNoOfLandings();
    Time soloRef = l.getSoloTime();
    Time airRef = l.getTimeAirborne();
    boolean cross = l.isCrossCountry();
    boolean sim = l.isSimulator();
    boolean tri = l.isTriangle();
    boolean cvfr = l.isCvfr();
    boolean nvfr = l.isNvfr();
    boolean emergency = l.hasEmergencyTraining();
    boolean attitudes = l.hasUnusualAttitudesTraining();
    // Now change the entry
    Calendar cal = new GregorianCalendar();
    cal.setTime(dRef);
    cal.add(Calendar.DATE, 1);
    l.setDateOfLesson(cal.getTime());
    // Each time field is extended from its saved value, so the stored value must differ from the
    // original.
    Time newFlight = flightRef.add(30, 0);
    l.setFlightTime(newFlight);
    Person newFi = sTestdata.getAnotherPossibleFI();
    // The replacement instructor must differ from the current one, otherwise the instructor check
    // after reloading would prove nothing.
    assertTrue(!newFi.equals(fiRef));
    l.setInstructor(newFi);
    int newLandings = landingsRef + 2;
    l.setNoOfLandings(newLandings);
    // Landings away from home base start at zero and are set to one less than the new total. For
    // example, 3 landings become 5, with 4 of them away.
    assertEquals(0, l.getNoOfLandingsNotHomeBase());
    l.setNoOfLandingsNotHomeBase(newLandings - 1);
    Time newSolo = soloRef.add(10, 0);
    l.setSoloTime(newSolo);
    Time newAir = airRef.add(45, 0);
    l.setTimeAirborne(newAir);
    // Every flag is inverted so each must change in storage, whatever its original value.
    l.setCrossCountry(!cross);
    l.setSimulator(!sim);
    l.setTriangle(!tri);
    l.setCvfr(!cvfr);
    l.setNvfr(!nvfr);
    l.setEmergencyTraining(!emergency);
    l.setUnusualAttitudes(!attitudes);
    AircraftClass trainedRating = AircraftClass.SEP_Land;
    l.addTrainedRating(AircraftClass.SEP_Land);
    // Collects the property name of each event fired during the update.
    final List<String> fired = new ArrayList<String>();
    ((StudentLogManager) sManager).addPropertyChangeListener(e -> fired.add(e.getProperty()));
    // The returned collector is not checked here. Correctness is judged by the fired event and the
    // values read back.
    sManager.update(l);
    // An edited lesson is announced as updated, not as a new one.
    assertEquals(Collections.singletonList(((StudentLogManager) sManager).getPropertyUpdatedLessonInstance()), fired);
    // Check the saved changes
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Lesson pl = persistentLog.getLesson(1);
    
    assertEquals(cal.getTime(), pl.getDateOfLesson());
    assertEquals(newFlight.asSeconds(), pl.getFlightTimeOrTimeAirborne().asSeconds());
    assertEquals(newFi, pl.getInstructor());
    assertEquals(newLandings, pl.getNoOfLandings());
    assertEquals(newSolo.asSeconds(), pl.getSoloTime().asSeconds());
    assertEquals(newAir.asSeconds(), pl.getTimeAirborne().asSeconds());
    assertEquals(!cross, pl.isCrossCountry());
    assertEquals(!sim, pl.isSimulator());
    assertEquals(!cvfr, pl.isCvfr());
    assertEquals(!nvfr, pl.isNvfr());
    assertEquals(!tri, pl.isTriangle());
    assertEquals(!emergency, pl.hasEmergencyTraining());
    assertEquals(newLandings - 1, pl.getNoOfLandingsNotHomeBase());
    assertEquals(!attitudes, pl.hasUnusualAttitudesTraining());

    // Relies on the fixture giving each lesson a remark equal to its count as text. The update
    // must leave that remark unchanged.
    assertEquals(Integer.toString(pl.getCount()), pl.getRemark());
    Set<RatingTypeMapper> persistentTrainedRatings = pl.getTrainedRatings();
    
    // Follows the flipped NVFR flag. If the lesson was not NVFR before, it is now, and two trained
    // ratings are expected: the class rating and one more. If it was NVFR before, only one is
    // expected.
    int expectedNoOfRatings  = (nvfr ? 1 : 2);
    assertEquals(expectedNoOfRatings, persistentTrainedRatings.size());
    Iterator<RatingTypeMapper> trainedRatings = persistentTrainedRatings.iterator();
    AircraftClass acc = null;
    // The scan stops at the first class rating and skips any other rating types, so the last check
    // sees the aircraft class that was stored.
    while (trainedRatings.hasNext()) {
      RatingTypeMapper rtm = trainedRatings.next();
      if (rtm.isClassRating()) {
        acc = rtm.getAcClass();
        break;
      }
    }
    assertEquals(trainedRating, acc);
  }
  
  /**
   * Adds a class rating and the NVFR rating to lesson 1, checks that both are stored, then removes
   * NVFR from the reloaded lesson and checks that only the class rating remains.
   */
  @Test
  public void testUpdateWithRemovedTrainedRating() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    Lesson l = log.getLesson(1);
    AircraftClass acRating = AircraftClass.SEP_Land;
    
    RatingType nvfr = RatingType.NVFR;
    l.addTrainedRating(acRating);
    l.addTrainedRating(nvfr);

    sManager.update(l);
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Lesson pl = persistentLog.getLesson(1);
    Set<RatingTypeMapper> persistentTrainedRatings = pl.getTrainedRatings();
    assertEquals(2, persistentTrainedRatings.size());


    // Each mapper is checked against the kind of rating it holds.
    for (RatingTypeMapper rtm : persistentTrainedRatings) {
      if (rtm.isClassRating()) {
        assertEquals(acRating, rtm.getAcClass());
      }
      else {
        assertEquals(nvfr, rtm.getRating());
      }
    }
    

    // now remove the NVFR rating again
    pl.removeTrainedRating(nvfr);
    // The removal is saved from the lesson loaded after the reopen, not from the original object.
    sManager.update(pl);
    closeAndReopenDatabase();
    persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    persistentLog = persistentLogs.iterator().next();
    pl = persistentLog.getLesson(1);
    persistentTrainedRatings = pl.getTrainedRatings();
    assertEquals(1, persistentTrainedRatings.size());
    assertEquals(acRating, persistentTrainedRatings.iterator().next().getAcClass());
  }

  
  /**
   * Moves the last lesson to one day before the lesson preceding it. The update must be rejected
   * and the stored date left unchanged.
   */
  @Test
  public void testUpdateLessonWithErrorDate() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    Lesson l1 = log.getLastLesson();
    
    Date l1Date = l1.getDateOfLesson();
    
    // move last entry before the penultimate one
    Lesson l0 = log.getLesson(l1.getCount() - 1);
    Date dRef = l0.getDateOfLesson();
    Calendar cal = new GregorianCalendar();
    cal.setTime(dRef);
    // With the previous lesson on day D, the last lesson is moved to D-1, which breaks the date
    // order of the lessons.
    cal.add(Calendar.DATE, -1);
    l1.setDateOfLesson(cal.getTime());
    mc = sManager.update(l1);
    assertTrue(mc.hasErrors());
    // Reopening discards the in-memory date change, so the reloaded value shows what was actually
    // stored.
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Lesson pl = persistentLog.getLastLesson();
    
    // check that changes were not persisted
    assertEquals(l1Date, pl.getDateOfLesson());
  }


  
  /**
   * Moves the second-to-last lesson to one day after the last one. The update must be rejected and
   * the stored date left unchanged.
   */
  @Test
  public void testUpdateLessonWithErrorDate2() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    Lesson l1 = log.getLastLesson();
    
    // move penultimate entry after the last one
    Date dRef = l1.getDateOfLesson();
    
    Lesson l0 = log.getLesson(l1.getCount() - 1);
    Date l0Date = l0.getDateOfLesson();
    Calendar cal = new GregorianCalendar();
    cal.setTime(dRef);
    cal.add(Calendar.DATE, 1);
    l0.setDateOfLesson(cal.getTime());
    mc = sManager.update(l0);
    assertTrue(mc.hasErrors());
    closeAndReopenDatabase();   
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    // The lesson is looked up again by the same count, after the reopen.
    Lesson pl = persistentLog.getLesson(l0.getCount());
    assertEquals(l0Date, pl.getDateOfLesson());
  }

  /**
   * Clears both flight time and airborne time. The update is accepted, and after reloading the
   * combined flight time reads as zero seconds.
   */
  @Test
  public void testUpdateLessonWithErrorTime() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    Lesson l = log.getLastLesson();

    l.setFlightTime(null);
    l.setTimeAirborne(null);
    mc = sManager.update(l);
    assertTrue(!mc.hasErrors());
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Lesson pl = persistentLog.getLastLesson();
    assertEquals(0, pl.getFlightTimeOrTimeAirborne().asSeconds());
  }

  
  /**
   * Removes the instructor from the last lesson. The update must report errors, and after
   * reloading the stored lesson still has an instructor.
   */
  @Test
  public void testUpdateLessonWithErrorFi() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    Lesson l = log.getLastLesson();

    l.setInstructor(null);
    mc = sManager.update(l);
    assertTrue(mc.hasErrors());
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Lesson pl = persistentLog.getLastLesson();
    assertNotNull(pl.getInstructor());
  }

  /**
   * Uses a clone of the last lesson rather than the loaded object, so the rejection must hold
   * however the update receives the lesson.
   */
  @Test
  public void testUpdateLessonWithErrorFiOnCopy() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    Lesson candidate = log.getLastLesson().clone();

    // A copy without an instructor is rejected as well and must not clear the stored one.
    candidate.setInstructor(null);
    mc = sManager.update(candidate);
    assertTrue(mc.hasErrors());
    closeAndReopenDatabase();
    Lesson pl = sManager.queryByStudent(student).iterator().next().getLastLesson();
    assertNotNull(pl.getInstructor());
  }

    /**
     * Clears the solo time of the last lesson. The update is accepted, and after reloading the
     * solo time reads as zero seconds.
     */
    @Test
    public void testUpdateLessonWithErrorTime2() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    StudentLog log = getPersistentLog();
    Person student = log.getStudent();
    Lesson l = log.getLastLesson();

    l.setSoloTime(null);
    mc = sManager.update(l);
    assertTrue(!mc.hasErrors());
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Lesson pl = persistentLog.getLastLesson();
    assertEquals(0, pl.getSoloTime().asSeconds());
  }

    
  /**
   * Registers a second log for the same student and licence without any aspired rating. The
   * registration must fail and leave only the first log stored.
   */
  @Test
  public void testOneStudentTwoLogsFail() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    StudentLog sLog = new StudentLog(student);
    sLog.setAspiredLicence(LicenceTitle.PPLA);
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    // Set to early morning.
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    Date today = cal.getTime();
    sLog.setTrainingStart(today);
    // The first log aims at a single-engine class rating. The second log below has no aspired
    // rating, which is the difference this test relies on.
    sLog.addAspiredRating(AircraftClass.SEP_Land);
    
    mc = sManager.registerNewInstance(sLog);
    assertFalse(mc.hasErrors());
    
    // Now add a new log that fails.
    StudentLog sLog2 = new StudentLog(student);
    sLog2.setAspiredLicence(LicenceTitle.PPLA);
    cal.setTime(new Date());
    // Set to early morning.
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    // The second log reuses the first log's start date, not the calendar recomputed just above.
    sLog2.setTrainingStart(today);
    mc = sManager.registerNewInstance(sLog2);
    assertTrue(mc.hasErrors());
    List<?> qResult = dm.get(StudentLog.class);
    assertEquals(1, qResult.size());
    StudentLog persistentLog = (StudentLog) qResult.get(0);
    assertEquals(student, persistentLog.getStudent());
  }

  /**
   * Same setup as the failing case, except that the second log aims at a different class rating.
   * Both registrations must succeed and two logs must be stored.
   */
  @Test
  public void testOneStudentTwoLogs() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    StudentLog sLog = new StudentLog(student);
    sLog.setAspiredLicence(LicenceTitle.PPLA);
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    // Set to early morning.
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    Date today = cal.getTime();
    sLog.setTrainingStart(today);
    sLog.addAspiredRating(AircraftClass.SEP_Land);

    
    mc = sManager.registerNewInstance(sLog);
    assertFalse(mc.hasErrors());
    
    // Now add a second log with a different aspired rating.
    StudentLog sLog2 = new StudentLog(student);
    sLog2.setAspiredLicence(LicenceTitle.PPLA);
    cal.setTime(new Date());
    // Set to early morning.
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    sLog2.setTrainingStart(today);
    // The multi-engine class rating is the only difference from the rejected second log in the
    // previous test.
    sLog2.addAspiredRating(AircraftClass.MEP_Land);
    mc = sManager.registerNewInstance(sLog2);
    assertFalse(mc.hasErrors());
    List<?> qResult = dm.get(StudentLog.class);
    assertEquals(2, qResult.size());
  }

  /**
   * Registers the two fixture syllabuses and requires both registrations to succeed. The tests
   * below then fetch them back by name.
   */
  private void insertSyllabusTestdata() {
    Syllabus s = sylTestdata.getPplaSyllabus();
    mc = sylManager.registerNewInstance(s);
    assertFalse(mc.hasErrors());
    s = sylTestdata.getNfqSyllabus();
    mc = sylManager.registerNewInstance(s);
    assertFalse(mc.hasErrors());
  }
  /**
   * Links both syllabuses to a stored log and checks that exactly two linked syllabuses, with the
   * expected names, are read back after a reopen.
   */
  @Test
  public void testUpdateWithAddedSylabus() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    AircraftClass acRating = AircraftClass.SEP_Land;
    RatingType nvfr = RatingType.NVFR;
    log.addAspiredRating(acRating);
    log.addAspiredRating(nvfr);
    // Syllabuses are fetched from storage by name, so the log is linked to stored instances rather
    // than to fixture objects.
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    assertNotNull(pplaSyllabus);
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());
    assertNotNull(nfqSyllabus);
    log.addSyllabus(pplaSyllabus);
    log.addSyllabus(nfqSyllabus);
    mc = sManager.update(log);
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    assertEquals(1, persistentLogs.size());
    StudentLog persistentLog = persistentLogs.iterator().next();
    Set<Syllabus> syllabuses = persistentLog.getAssociatedSyllabuses();
    assertEquals(2, syllabuses.size());
    // Each linked syllabus must carry one of the two expected names.
    for (Syllabus s : syllabuses) {
      assertTrue(s.getName().equals(pplaSyllabus.getName()) ||
                 s.getName().equals(nfqSyllabus.getName()));
    }
  }
  
  /**
   * Links two syllabuses, then removes one from the reloaded log. Only the other stays linked, and
   * the removed syllabus itself must still exist.
   */
  @Test
  public void testUpdateWithRemovedSylabus() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    AircraftClass acRating = AircraftClass.SEP_Land;
    RatingType nvfr = RatingType.NVFR;
    log.addAspiredRating(acRating);
    log.addAspiredRating(nvfr);
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());
    log.addSyllabus(pplaSyllabus);
    log.addSyllabus(nfqSyllabus);
    mc = sManager.update(log);
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    StudentLog persistentLog = persistentLogs.iterator().next();
    Set<Syllabus> syllabuses = persistentLog.getAssociatedSyllabuses();
    assertEquals(2, syllabuses.size());
    // The unlink is applied to the reloaded log and is then saved through update.
    persistentLog.removeSyllabus(pplaSyllabus);
    sManager.update(persistentLog);
    closeAndReopenDatabase();
    persistentLogs = sManager.queryByStudent(student);
    persistentLog = persistentLogs.iterator().next();
    syllabuses = persistentLog.getAssociatedSyllabuses();
    assertEquals(1, syllabuses.size());
    assertEquals(nfqSyllabus.getName(), syllabuses.iterator().next().getName());
    
    // Check that Syllabuses are not deleted.
    pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    assertNotNull(pplaSyllabus);
  }

  
  /**
   * Attaches two exercises from the second syllabus to a stored log, each started in one lesson
   * and completed in the next. It checks after a reopen that the start and completion lessons are
   * stored.
   */
  @Test
  public void testUpdateWithAddedExercise() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    AircraftClass acRating = AircraftClass.SEP_Land;
    RatingType nvfr = RatingType.NVFR;
    log.addAspiredRating(acRating);
    log.addAspiredRating(nvfr);
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());
    log.addSyllabus(pplaSyllabus);
    log.addSyllabus(nfqSyllabus);
    // This first update stores the ratings and syllabus links. Its result is not checked.
    mc = sManager.update(log);
    // Takes four lessons in turn from the in-memory log, so the log must have at least four
    // lessons.
    Iterator<Lesson> lessons = log.getLessons().iterator();
    List<ExerciseTemplate> tmpls = nfqSyllabus.getExercises();
    Exercise e = new Exercise(log, tmpls.get(0));
    Lesson l = lessons.next();
    // Counts are saved because the reloaded lessons are different objects. The stored links are
    // then identified by lesson count.
    int s1 = l.getCount();
    e.setStarted(l);
    l = lessons.next();
    int c1 = l.getCount();
    e.setCompleted(l);
    // Both exercises are added to the log first, and the log is then updated once, storing them
    // together.
    log.addExercise(e);
    e = new Exercise(log, tmpls.get(1));
    l = lessons.next();
    int s2 = l.getCount();
    e.setStarted(l);
    l = lessons.next();
    int c2 = l.getCount();
    e.setCompleted(l);
    log.addExercise(e);
    mc = sManager.update(log);
    assertFalse(mc.hasErrors());
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    StudentLog persistentLog = persistentLogs.iterator().next();
    // The list is expected in the order the exercises were added, first template first, since the
    // checks use list positions.
    List<Exercise> exercises = persistentLog.getExercisesForLessons();
    assertEquals(2, exercises.size());
    e = exercises.get(0);
    assertEquals(s1, e.getStarted().getCount());
    assertEquals(c1, e.getCompleted().getCount());
    e = exercises.get(1);
    assertEquals(s2, e.getStarted().getCount());
    assertEquals(c2, e.getCompleted().getCount());
  }

  
  /**
   * Stores two exercises as in the test above, deletes the first through the syllabus manager, and
   * checks that only the second remains, still linked to the same lessons.
   */
  @Test
  public void testUpdateWithRemovedExercise() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    AircraftClass acRating = AircraftClass.SEP_Land;
    RatingType nvfr = RatingType.NVFR;
    log.addAspiredRating(acRating);
    log.addAspiredRating(nvfr);
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());
    log.addSyllabus(pplaSyllabus);
    log.addSyllabus(nfqSyllabus);
    mc = sManager.update(log);
    Iterator<Lesson> lessons = log.getLessons().iterator();
    List<ExerciseTemplate> tmpls = nfqSyllabus.getExercises();
    Exercise e = new Exercise(log, tmpls.get(0));
    Lesson l = lessons.next();
    e.setStarted(l);
    l = lessons.next();
    e.setCompleted(l);
    log.addExercise(e);
    e = new Exercise(log, tmpls.get(1));
    l = lessons.next();
    int s2 = l.getCount();
    e.setStarted(l);
    l = lessons.next();
    int c2 = l.getCount();
    e.setCompleted(l);
    log.addExercise(e);
    mc = sManager.update(log);
    assertFalse(mc.hasErrors());
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    StudentLog persistentLog = persistentLogs.iterator().next();
    List<Exercise> exercises = persistentLog.getExercisesForLessons();
    assertEquals(2, exercises.size());
    // delete first exercise
    sylManager.deleteExercise(exercises.get(0));
    closeAndReopenDatabase();
    persistentLogs = sManager.queryByStudent(student);
    persistentLog = persistentLogs.iterator().next();
    exercises = persistentLog.getExercisesForLessons();
    assertEquals(1, exercises.size());
    e = exercises.get(0);
    // The remaining exercise must be the second one, with its start and completion counts
    // unchanged.
    assertEquals(s2, e.getStarted().getCount());
    assertEquals(c2, e.getCompleted().getCount());
    
    // Check that only one exercise remains in the database.
    List<Exercise> persistentExercises = dm.get(Exercise.class);
    assertEquals(1, persistentExercises.size());
  }

  /**
   * Deletes a log that has exercises linked to two syllabuses. Its exercises must be removed while
   * both syllabuses remain.
   */
  @Test
  public void testDeleteStudentLog2() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());
    log.addSyllabus(pplaSyllabus);
    log.addSyllabus(nfqSyllabus);
    mc = sManager.update(log);
    Iterator<Lesson> lessons = log.getLessons().iterator();
    List<ExerciseTemplate> tmpls = nfqSyllabus.getExercises();
    Exercise e = new Exercise(log, tmpls.get(0));
    Lesson l = lessons.next();
    e.setStarted(l);
    l = lessons.next();
    e.setCompleted(l);
    log.addExercise(e);
    e = new Exercise(log, tmpls.get(1));
    l = lessons.next();
    e.setStarted(l);
    l = lessons.next();
    e.setCompleted(l);
    log.addExercise(e);
    mc = sManager.update(log);
    assertFalse(mc.hasErrors());
    // now delete the log
    mc = sManager.delete(log);
    assertFalse(mc.hasErrors());
    assertFalse(mc.hasWarnings());
    closeAndReopenDatabase();
    List<Exercise> exercises = dm.get(Exercise.class);
    assertTrue(exercises.isEmpty());
    Set<Syllabus> syllabuses = sylManager.getSyllabuses();
    // Both syllabuses must survive the delete.
    assertEquals(2, syllabuses.size());
  }

  /**
   * Links only one syllabus to the student's log. A query by that syllabus must return this log,
   * and a query by the other syllabus must return nothing.
   */
  @Test
  public void testQueryBySyllabus() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());

    // now add a syllabus
    log.addSyllabus(pplaSyllabus);
    mc = sManager.update(log);
    closeAndReopenDatabase();

    // now search logs by syllabus
    Set<StudentLog> queryResult = sManager.queryBySyllabus(pplaSyllabus);
    assertEquals(1, queryResult.size());
    assertEquals(student, queryResult.iterator().next().getStudent());
    
    queryResult = sManager.queryBySyllabus(nfqSyllabus);
    assertTrue(queryResult.isEmpty());
  }


  /**
   * Deletes a lesson in which an exercise was started but not completed. The
   * exercise must remain without a dangling link to the deleted lesson.
   */
  @Test
  public void testDeleteLessonReferencedByAnExercise() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    AircraftClass acRating = AircraftClass.SEP_Land;
    RatingType nvfr = RatingType.NVFR;
    log.addAspiredRating(acRating);
    log.addAspiredRating(nvfr);
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());
    log.addSyllabus(pplaSyllabus);
    log.addSyllabus(nfqSyllabus);
    mc = sManager.update(log);
    Iterator<Lesson> lessons = log.getLessons().iterator();
    List<ExerciseTemplate> tmpls = nfqSyllabus.getExercises();
    Exercise e = new Exercise(log, tmpls.get(0));
    Lesson l = lessons.next();
    e.setStarted(l);
    l = lessons.next();
    e.setCompleted(l);
    log.addExercise(e);
    e = new Exercise(log, tmpls.get(1));
    l = lessons.next();
    // These references are kept from before the reopen. Afterwards only the lesson's count and the
    // template's exercise id are used to find the matching stored objects.
    Lesson lessonToDelete = l;
    Exercise exerciseWithReference = e;
    e.setStarted(l);
    l = lessons.next();
    e.setCompleted(l);
    log.addExercise(e);
    mc = sManager.update(log);
    assertFalse(mc.hasErrors());
    
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    StudentLog persistentLog = persistentLogs.iterator().next();
    // The lesson to delete is found in the reloaded log by its count.
    l = persistentLog.getLesson(lessonToDelete.getCount());
    sManager.deleteLesson(l);

    closeAndReopenDatabase();
    persistentLogs = sManager.queryByStudent(student);
    persistentLog = persistentLogs.iterator().next();
    List<Exercise> exercises = persistentLog.getExercisesForLessons();
    // The exercise is matched by its template's exercise id, because the reloaded exercises are
    // new instances.
    for (Exercise ex : exercises) {
      if (ex.getTemplate().getExerciseId().equals(exerciseWithReference.getTemplate().getExerciseId())) {
        // Check that the reference to the deleted lesson is gone.
      assertNull(ex.getStarted());
    }
    }
    
  }

  
  /**
   * Deletes the lesson in which an exercise was both started and completed.
   * The exercise referencing the deleted lesson is removed.
   */
  @Test
  public void testDeleteLessonReferencedByAnExercise2() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    log.addAspiredRating(AircraftClass.SEP_Land);
    AircraftClass acRating = AircraftClass.SEP_Land;
    RatingType nvfr = RatingType.NVFR;
    log.addAspiredRating(acRating);
    log.addAspiredRating(nvfr);
    Syllabus pplaSyllabus = sylManager.queryByName(sylTestdata.getPplaSyllabus().getName());
    Syllabus nfqSyllabus = sylManager.queryByName(sylTestdata.getNfqSyllabus().getName());
    log.addSyllabus(pplaSyllabus);
    log.addSyllabus(nfqSyllabus);
    mc = sManager.update(log);
    Iterator<Lesson> lessons = log.getLessons().iterator();
    List<ExerciseTemplate> tmpls = nfqSyllabus.getExercises();
    Exercise e = new Exercise(log, tmpls.get(0));
    Lesson l = lessons.next();
    e.setStarted(l);
    l = lessons.next();
    e.setCompleted(l);
    log.addExercise(e);
    e = new Exercise(log, tmpls.get(1));
    l = lessons.next();
    Lesson lessonToDelete = l;
    Exercise exerciseWithReference = e;
    // The second exercise starts and completes in the same lesson, so deleting that lesson removes
    // both of its links.
    e.setStarted(l);
    e.setCompleted(l);
    log.addExercise(e);
    mc = sManager.update(log);
    assertFalse(mc.hasErrors());
    
    closeAndReopenDatabase();
    Set<StudentLog> persistentLogs = sManager.queryByStudent(student);
    StudentLog persistentLog = persistentLogs.iterator().next();
    l = persistentLog.getLesson(lessonToDelete.getCount());
    sManager.deleteLesson(l);
    closeAndReopenDatabase();
    persistentLogs = sManager.queryByStudent(student);
    persistentLog = persistentLogs.iterator().next();
    List<Exercise> exercises = persistentLog.getExercisesForLessons();
    boolean found = false;
    for (Exercise ex : exercises) {
      // Becomes true if any reloaded exercise matches the removed exercise's template. It never
      // resets to false once set.
      found  |= ex.getTemplate().getExerciseId().equals(exerciseWithReference.getTemplate().getExerciseId());
    }
    assertFalse(found);
  }

  
  /**
   * Checks, for every pair of neighbouring lessons, that a lesson built between them passes the
   * admissibility check. Nothing is stored.
   */
  @Test
  public void testCheckAdmissibility() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    
    // Check that a lesson between each pair of consecutive lessons is admissible.
    Iterator<Lesson> lessons = log.getLessons().iterator();
    // The log must have at least two lessons so that at least one pair exists.
    assertTrue(lessons.hasNext());
    Lesson prev = null;
    Lesson l = lessons.next();
    assertTrue(lessons.hasNext());
    // Each pass moves one lesson forward, so n lessons give n-1 pairs. For example, four lessons
    // give three candidates.
    while (lessons.hasNext()) {
      prev = l;
      l = lessons.next();
      // The candidate is built by the fixture from the two neighbours and wrapped in an inserter
      // for the check.
      Lesson b = sTestdata.createEntryBetween(prev, l);
      LessonInserter li = new LessonInserter(b);
      // The admissibility check is only available on the concrete manager, hence the cast.
      assertTrue(!((StudentLogManager)sManager).checkAdmissibility(li).hasErrors());
    }
  }

  /**
   * Inserts a lesson between the first two lessons through insertNewInstance and checks that after
   * a reopen the log has one more lesson.
   */
  @Test
  public void testCheckInsertNewInstance() {
    
    openDatabase();
    insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
    insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
    Person student = insertPersonsAndGetSomeStudent();
    insertTestStudentLogsIntoDatabase(sManager, sTestdata);
    insertSyllabusTestdata();
    Set<StudentLog> logs = sManager.queryByStudent(student);
    assertEquals(1, logs.size());
    StudentLog log = logs.iterator().next();
    
    int noOfLessons = log.getLessons().size();
    
    // Add Lesson between first and second one.
    assertTrue(noOfLessons > 2);
    Iterator<Lesson> lessons = log.getLessons().iterator();
    Lesson prev = lessons.next();
    Lesson l = lessons.next();
    Lesson b = sTestdata.createEntryBetween(prev, l);
    LessonInserter li = new LessonInserter(b);
    // Unlike the admissibility check, this call stores the lesson. For example, five lessons
    // become six after reloading.
    MessageCollector result = sManager.insertNewInstance(li);
    assertTrue(!result.hasErrors());
    closeAndReopenDatabase();
    
    // Now check,that there's an additional lesson in the log.
    logs = sManager.queryByStudent(student);
    log = logs.iterator().next();
    assertEquals(noOfLessons + 1, log.getLessons().size());
  }

  
}
