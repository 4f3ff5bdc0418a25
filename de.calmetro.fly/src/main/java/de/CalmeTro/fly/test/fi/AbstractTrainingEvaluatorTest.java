package de.CalmeTro.fly.test.fi;

import junit.framework.TestCase;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Student;
import de.CalmeTro.fly.fi.ITrainingEvaluator;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.util.LanguageCode;
import de.CalmeTro.util.Time;

/**
 * This class contains test routines which are useful for JUnit-tests of all sorts
 * of Evaluator classes in {@link de.CalmeTro.fly.fi} package; 
 * for example {@link PplnGermanyTrainingEvaluator}, {@link JarPplaTrainingEvaluator} etc.
 */
public abstract class AbstractTrainingEvaluatorTest extends TestCase {
	/**
	 * Filled only by the createComplete...Log helpers; stays null until one of them runs.
	 */
	protected StudentLogTestData sTestdata;
	protected StudentLog log;
	protected Person student;
	protected ITrainingEvaluator evaluator;
	protected Time t0;
	protected Time t1;
	protected Time t2;
	protected Time t3;
	protected Time t4;
	protected Time t5;
	protected Time t10;
	protected Time t25;
	protected Time t32;
	protected Time t35;
	protected Time t42;
	protected Time t45;
	protected Time t50;
	protected Time m45;
	/**
	 * Standard constructor. 
	 * @param name
	 */
	protected AbstractTrainingEvaluatorTest(String name)
	{
		super(name);
	}

	/**
	 * Initializes the time stamps. For details on the DateFormat-pattern, see
	 * {@link SimpleDateFormat}.
	 * <br /><br />
	 * Simply call <code>super.setUp()</code> in your concrete tests!
	 */
	@Override
	protected void setUp() throws Exception 
	{
		super.setUp();
		// Each stamp is an offset from midnight named by its minutes, so t45 is 45 minutes;
		// subclasses compare evaluated durations against these fields.
		t0 = Time.valueOf("hh:mm:ss", "00:00:00");
		t1 = Time.valueOf("hh:mm:ss", "00:01:00");
		t2 = Time.valueOf("hh:mm:ss", "00:02:00");
		t3 = Time.valueOf("hh:mm:ss", "00:03:00");
		t4 = Time.valueOf("hh:mm:ss", "00:04:00");
		t5 =Time.valueOf("hh:mm:ss", "00:05:00");
		t10 = Time.valueOf("hh:mm:ss", "00:10:00");
		t25 = Time.valueOf("hh:mm:ss", "00:25:00");
		t32 = Time.valueOf("hh:mm:ss", "00:32:00");
		t35 = Time.valueOf("hh:mm:ss", "00:35:00");
		t42 = Time.valueOf("hh:mm:ss", "00:42:00");
		t45 = Time.valueOf("hh:mm:ss", "00:45:00");
		t50 = Time.valueOf("hh:mm:ss", "00:50:00");
		// The leading minus gives a negative duration of 45 minutes, for cases where a computed
		// time falls short or runs backwards.
		m45 = Time.valueOf("hh:mm:ss", "-00:45:00");
	

	}

	/**
	 * Releases the evaluator, the log, the student and the test data
	 * after every concrete test.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Nulling the fixtures after each test keeps one test's log or evaluator from leaking into
		// the next, since JUnit 3 may hold test instances for the whole run.
		evaluator = null;
		log = null;
		this.student = null;
		this.sTestdata = null;
		
		
	}
	
	/**
	 * Please implementing class should create an evaluator instance and call
	 * {@link #createEvaluator(StudentLog)} with a filled student log.
	 */
	protected abstract void createEvaluator();
	
	/**
	 * Please implementing class should create an evaluator instance and
	 * use {@link #evaluate() this} utility method.
	 */
	protected abstract ITrainingEvaluator createEvaluator(StudentLog log);
	
	/**
	 * Every {@link #createEvaluator()} method of a concrete class should call 
	 * <p><code>
	 * evaluator = new ...
	 * <br />evaluate();
	 * <br />assertNotNull("Log must not be null", log)
	 * </code></p>
	 * Hmm, unfortunately, that must be enabled by every concrete class by code. Argh.
	 */
	protected void evaluate() {
		// Runs on the field set by createEvaluator(), so that must come first; calling this with
		// no evaluator throws NullPointerException.
		evaluator.evaluate();
	}
	
	protected void createCompleteJarFclPplaLog(Time date)
	{
		// A fresh data set per call, so repeated calls never add lesson sections on top of an
		// earlier log.
		sTestdata = new StudentLogTestData();
		sTestdata.addAllLessonSections(date, LanguageCode.DE, 
				InstructorTestdata.Insti1, 
				SchoolTestdata.school1);
		// The same date stamps the lesson sections and the log, so the whole syllabus counts as
		// done by that date.
		this.log = new StudentLog(PersonTestdata.createPplGermanyStudent(), 
				JarPplaSyllabusTestdata.createSyllabus(), 
				sTestdata.getTreeSet(), 
				date,
				null);
	}
	

	
	protected void createCompleteJarFclPplaLog()
	{
		// Uses a fixed date after the JAR-FCL cutover so the JAR PPL(A) syllabus applies.
		createCompleteJarFclPplaLog(JanuarDate.afterJarFcl);
	}
	
	protected void createCompletePplnLog()
	{
		// Uses a fixed date after the FCL cutover for the German PPL(N) syllabus.
		createCompletePplnLog(JanuarDate.afterFcl);
	}
	protected void createCompletePplnLog(Time date)
	{
		sTestdata = new StudentLogTestData();
		sTestdata.addAllLessonSections(date, 
				LanguageCode.DE, 
				InstructorTestdata.Insti1,
				SchoolTestdata.school1);
		// Held in a local so this.student stays unset; only the log knows the student.
		Student student = PersonTestdata.createPplGermanyStudent();
		this.log = new StudentLog(student, 
				PplnGermanySyllabusTestdata.createSyllabus(), 
				sTestdata.getTreeSet(), 
				date,
				null);
	}

}
