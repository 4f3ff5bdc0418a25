/*
 * Checks FlightLessonAdapter, which pairs a FlightLesson with a FlightLog, by asking it for the
 * instructor, the student, the home bases and the longest run of landings away from an airfield.
 * Lesson numbers are chosen to fall inside the log, at a known fixture entry, or one past the
 * entry count. setUp builds a fresh log from FlightLogTestData before each test, so no test sees
 * changes made by another. The last test covers the static filterNewRemarks, whose expected
 * results show given tokens being removed from a comma-separated remark string.
 */
package de.CalmeTro.fly.test.fi;

import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.syllabus.components.FlightLesson;
import de.CalmeTro.fly.fi.FlightLessonAdapter;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.PersonTestdata;

/**
 * Tests for {@link de.CalmeTro.fly.fi.FlightLessonAdapter}.
 */
public class FlightLessonAdapterTest extends TestCase {
	
	/**
	 * The log every test reads; it is rebuilt in setUp, so a test may change it without affecting
	 * the others.
	 */
	private FlightLog log;
	private PersonTestdata pTestData;
	private AirfieldTestdata afTestData;
	
	public FlightLessonAdapterTest(String str)
	{
		super(str);
	}
	
	public static Test suite() {
		return new TestSuite(FlightLessonAdapterTest.class);
	}

	@Override
	protected void setUp() throws Exception 
	{
		super.setUp();
		pTestData = new PersonTestdata();
		afTestData = new AirfieldTestdata();
		
		// Only the built log is kept; the FlightLogTestData helper is local to setUp.
		FlightLogTestData lTestData = new FlightLogTestData();
		this.log = lTestData.createFlightLog();
	}

	@Override
	protected void tearDown() throws Exception 
	{
		super.tearDown();
		this.log = null;
		this.afTestData = null;
	}

	/**
	 * Test for {@link FlightLessonAdapter#getInstructor()}
	 */
	public void testGetInstructor1() {
		// A lesson number one past the entry count lies outside the log, so no entry backs the
		// lesson and the adapter is expected to report no instructor; with ten entries the lesson
		// number would be 11.
		FlightLesson fl = new FlightLesson(this.log.getNoOfEntries() + 1);
		FlightLessonAdapter flA = new FlightLessonAdapter(fl, this.log);
		assertNull(flA.getInstructor());
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getInstructor()}
	 */
	public void testGetInstructor2() {
		// One below the entry count lies inside the log, so the adapter should report the same
		// instructor as the log itself.
		FlightLesson fl = new FlightLesson(this.log.getNoOfEntries() - 1);
		FlightLessonAdapter flA = new FlightLessonAdapter(fl, this.log);
		assertEquals(this.log.getInstructor(),
				flA.getInstructor());
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getInstructor()}
	 */
	public void testGetInstructor3() {
		// Builds the lesson from the first entry of the latest licence's iterator; the fixture
		// expects the EASA test instructor there.
		FlightLesson fl = new FlightLesson(
				this.log.getIterator(this.log.getLatestLicence()).first());
		FlightLessonAdapter flA = new FlightLessonAdapter(fl, this.log);
		assertTrue(PersonTestdata.createEasaInstructor().equals(
				flA.getInstructor()));
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getInstructor()}
	 */
	public void testGetInstructor4() {
		//first entry after an instructor
		for (int i = 0; i < this.log.getNoOfEntries() + 1; i++)
		{
			// getEntries is cast to List so entries can be read by index; the lesson number passed
			// below is i + 1 for the entry at index i.
			FlightLogEntry e = (FlightLogEntry) ((List) this.log.getEntries()).get(i);
			if (e.isLanding() && !e.isCrossCountry() && !e.isNight())
			{
				FlightLessonAdapter flA = new FlightLessonAdapter(
						new FlightLesson(i + 1), this.log);
				assertEquals(this.log.getInstructor(),
				flA.getInstructor());
				// Only the first local daytime landing is checked; break stops the loop after it.
				break;
			}
		}
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getStudent()}
	 */
	public void testGetStudent1() {
		// As for the instructor, a lesson beyond the last entry should yield no student.
		FlightLesson fl = new FlightLesson(this.log.getNoOfEntries() + 1);
		FlightLessonAdapter flA = new FlightLessonAdapter(fl, this.log);
		assertNull(flA.getStudent());
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getStudent()}
	 */
	public void testGetStudent2() {
		FlightLesson fl = new FlightLesson(this.log.getNoOfEntries() - 1);
		FlightLessonAdapter flA = new FlightLessonAdapter(fl, this.log);
		assertEquals(this.log.getStudent(),
				flA.getStudent());
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getStudent()}
	 */
	public void testGetStudent3() {
		FlightLesson fl = new FlightLesson(
				this.log.getIterator(this.log.getLatestLicence()).first());
		FlightLessonAdapter flA = new FlightLessonAdapter(fl, this.log);
		// The fixture's first entry under the latest licence belongs to the standard test student.
		assertEquals(PersonTestdata.createTestStudent(),
				flA.getStudent());
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getStudent()}
	 */
	public void testGetStudent4() {
		//first entry after an instructor
		for (int i = 0; i < this.log.getNoOfEntries() + 1; i++)
		{
			FlightLogEntry e = (FlightLogEntry) ((List) this.log.getEntries()).get(i);
			if (e.isLanding() && !e.isCrossCountry() && !e.isNight())
			{
				FlightLessonAdapter flA = new FlightLessonAdapter(
						new FlightLesson(i + 1), this.log);
				assertEquals(this.log.getStudent(),
				flA.getStudent());
				break;
			}
		}
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getMaxNoOfSequentialLandingsNotFromHomeBase(Airfield)}
	 */
	public void testGetNoOfLandingsNotHomeBaseNone() {
		// With no entry behind the lesson there are no home bases, and the count is 0 even when
		// the airfield is null.
		FlightLessonAdapter flA = new FlightLessonAdapter(
				new FlightLesson(this.log.getNoOfEntries() + 1), 
				this.log);
		assertNull(flA.getInstructorHomeBase());
		assertNull(flA.getStudentHomeBase());
		assertEquals(0, flA.getMaxNoOfSequentialLandingsNotFromHomeBase(null));
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getMaxNoOfSequentialLandingsNotFromHomeBase(Airfield)}
	 */
	public void testGetNoOfLandingsNotHomeBaseFi1() {
		// In the fixture, lesson 5 has an instructor home base but no student home base, and its
		// longest run of landings away from the log's home base is 2.
		FlightLessonAdapter flA = new FlightLessonAdapter(
				new FlightLesson(5), this.log);
		assertNotNull(flA.getInstructorHomeBase());
		assertNull(flA.getStudentHomeBase());
		assertEquals(2, flA.getMaxNoOfSequentialLandingsNotFromHomeBase(this.log.getHomeBase()));
	}
	
	/**
	 * Returns the departure place of the first log entry which does not
	 * depart from the given airfield, or <code>null</code> if there is none.
	 */
	private Airfield otherThan(Airfield airfield)
	{
		// Walks the entries in log order and stops at the first departure place that differs from
		// the argument.
		Iterator it = this.log.getEntries().iterator();
		FlightLogEntry entry;
		while (it.hasNext())
		{
			entry = (FlightLogEntry) it.next();
			if (!entry.getDeparturePlace().equals(airfield)) {
				return entry.getDeparturePlace();
			}
		}
		return null;
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getMaxNoOfSequentialLandingsNotFromHomeBase(Airfield)}
	 */
	public void testGetNoOfLandingsNotHomeBaseFi2() {
		// The assertion below expects null here, which means every fixture entry departs from the
		// home base.
		Airfield final_Destination = this.otherThan(this.log.getHomeBase());
		FlightLessonAdapter flA = new FlightLessonAdapter(
				new FlightLesson(5), this.log);
		assertNotNull(flA.getInstructorHomeBase());
		assertNull(final_Destination);
		// Passing a null airfield for lesson 5 gives 1, while passing the log's home base in the
		// Fi1 test gives 2.
		assertEquals(1, flA.getMaxNoOfSequentialLandingsNotFromHomeBase(final_Destination));
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getMaxNoOfSequentialLandingsNotFromHomeBase(Airfield)}
	 */
	public void testGetNoOfLandingsNotHomeBaseStudent1() {
		FlightLessonAdapter flA = new FlightLessonAdapter(
				new FlightLesson(1), this.log);
		assertNull(flA.getInstructorHomeBase());
		assertNotNull(flA.getStudentHomeBase());
		// Lessons 1 and 2 have only a student home base, and no landing in them is away from the
		// home base.
		assertEquals(0, flA.getMaxNoOfSequentialLandingsNotFromHomeBase(
						this.log.getHomeBase()));
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getMaxNoOfSequentialLandingsNotFromHomeBase(Airfield)}
	 */
	public void testGetNoOfLandingsNotHomeBaseStudent2() {
		FlightLessonAdapter flA = new FlightLessonAdapter(
				new FlightLesson(2), this.log);
		assertNull(flA.getInstructorHomeBase());
		assertNotNull(flA.getStudentHomeBase());
		assertEquals(0, flA.getMaxNoOfSequentialLandingsNotFromHomeBase(
						this.log.getHomeBase()));
	}
	
	/**
	 * Test for {@link FlightLessonAdapter#getMaxNoOfSequentialLandingsNotFromHomeBase(Airfield)}
	 */
	public void testGetNoOfLandingsNotHomeBaseBoth() {
		FlightLessonAdapter flA = new FlightLessonAdapter(
				new FlightLesson(5), this.log);
		assertNotNull(flA.getInstructorHomeBase());
		assertNotNull(flA.getStudentHomeBase());
		assertEquals(2, flA.getMaxNoOfSequentialLandingsNotFromHomeBase(
				this.log.getHomeBase()));
	}
	
	/**
	 * Test {@link FlightLessonAdapter#filterNewRemarks(String, String[])}
	 */
	public void testFilterNewRemarks()
	{
		// Twenty single-letter tokens separated by comma and space; every case below filters this
		// same string.
		String remarks = "A, B, C, D, E, F, G, H, K, L, N, O, P, R, S, T, V, X, Y, Z";
		String[] ciphers =  {"A", "B", "C"};
		// Null remarks give null, whatever the ciphers.
		assertNull(FlightLessonAdapter.filterNewRemarks(null, ciphers));
		// Removing the leading tokens also removes their separators, so the result starts directly
		// with D.
		String newRemarks = FlightLessonAdapter.filterNewRemarks(remarks, ciphers);
		assertEquals("D, E, F, G, H, K, L, N, O, P, R, S, T, V, X, Y, Z", 
				newRemarks);
		
		// Empty ciphers remove nothing, and the result equals the input.
		ciphers = new String[]  {"", "", "", "", "",};
		newRemarks = FlightLessonAdapter.filterNewRemarks(remarks, ciphers);
		assertEquals(remarks, newRemarks);
		
		// A cipher equal to the whole string empties it, giving "" rather than null.
		ciphers = new String[]  {remarks};
		newRemarks = FlightLessonAdapter.filterNewRemarks(remarks, ciphers);
		assertEquals("", newRemarks);
		
		// One cipher holding "ABC, D, E, G" removes A, B and C as well as D, E and G, as the
		// expected string shows.
		ciphers = new String[]  {"ABC, D, E, G"};
		newRemarks = FlightLessonAdapter.filterNewRemarks(remarks, ciphers);
		assertEquals("F, H, K, L, N, O, P, R, S, T, V, X, Y, Z", 
				newRemarks);
		
		// Splitting the same tokens into separate ciphers gives the same result as the single
		// combined cipher.
		ciphers = new String[]  {"ABC", "D", "E", "G"};
		newRemarks = FlightLessonAdapter.filterNewRemarks(remarks, ciphers);
		assertEquals("F, H, K, L, N, O, P, R, S, T, V, X, Y, Z", 
				newRemarks);
		
		// Q does not occur in the remarks and changes nothing; removing the trailing X, Y and Z
		// leaves no dangling separator.
		ciphers = new String[]  {"A", "X", "Y", "Z", "Q"};
		newRemarks = FlightLessonAdapter.filterNewRemarks(remarks, ciphers);
		assertEquals("B, C, D, E, F, G, H, K, L, N, O, P, R, S, T, V", 
				newRemarks);
		
		// K and L are removed from the middle, and the neighbouring H and N are joined by a single
		// comma and space.
		ciphers = new String[]  {"A", "X", "Y", "Z", "K", "L"};
		newRemarks = FlightLessonAdapter.filterNewRemarks(remarks, ciphers);
		assertEquals("B, C, D, E, F, G, H, N, O, P, R, S, T, V", 
				newRemarks);
	}
}
