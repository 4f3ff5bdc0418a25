/*
 * Tests the syllabus manager against a JPA-backed database, covering syllabuses, their exercise
 * templates and the exercises that link a student log to a template. Most tests store objects
 * through the manager, call closeAndReopenDatabase, and then read the rows back through dm.get or
 * queryByName to compare them with values captured before storing. setUp must run in its fixed
 * order: base setup, test data reset, manager and test data lookup, and only then openDatabase.
 * Each register or update result lands in the inherited mc field and is checked with hasErrors.
 * Exercise tests first fill in airfields, aircraft, persons and student logs through
 * prepareDatabaseWithStudentLogs.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Lesson;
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
import de.CalmeTro.util.Time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SyllabusManagerTest extends FiEntityManagerTest {

	/**
	 * Initial reference and objective of the template that testUpdateExerciseTemplate later
	 * overwrites with different values.
	 */
	private final static String	REFERENCE		= "reference";
	private final static String	OBJECTIVE		= "objective";

	private ISyllabusManager	sManager;
	private SyllabusTestData	testdata;

	/**
	 * The person and student log managers and test data are used only by
	 * prepareDatabaseWithStudentLogs, to store the logs and lessons that exercises point to.
	 */
	private IPersonManager		pManager;
	private IStudentLogManager	logManager;
	private PersonTestdata		pTestdata;
	private StudentLogTestData	logTestdata;

	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
		// Several tests change the shared syllabuses in place, for example by doubling a template
		// objective or adding a template. The test data is therefore reinitialised before
		// getDefault is read on the next line.
		SyllabusTestData.reInitialize();
		this.sManager = this.dm.getSyllabusManager();
		this.testdata = SyllabusTestData.getDefault();
		this.logTestdata = StudentLogTestData.getDefault();
		this.pTestdata = PersonTestdata.getDefault();
		this.pManager = this.dm.getPersonManager();
		this.logManager = this.dm.getStudentLogManager();
		// Opened last, after every manager has been taken from dm.
		this.openDatabase();
	}

	@Override
	@After
	public void tearDown() throws Exception {
		super.tearDown();
	}

	// SyllabusManager:

	private Syllabus getTestSyllabus() {
		// Returns the shared PPLA syllabus itself, so tests that use it directly store and change
		// the shared test object.
		return this.testdata.getPplaSyllabus();
	}

	/**
	 * Create a copy of the PPLA syllabus without exercise templates and store it in the database.
	 */
	private Syllabus insertTestSyllabus() {
		// Cloned first so removeExercises works on the copy, and the shared PPLA syllabus keeps
		// its templates for other tests.
		Syllabus s = this.getTestSyllabus().clone();
		s.removeExercises();
		this.insertTestSyllabus(s);
		return s;
	}

	private void insertTestSyllabus(final Syllabus s) {
		// The result is kept in mc, and any reported error fails the calling test at once.
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
	}

	/**
	 * Stores the NFQ syllabus without templates, so queries and deletes run against more than one
	 * syllabus row.
	 */
	private void insertAdditionalSyllabuses() {
		Syllabus s = this.testdata.getNfqSyllabus().clone();
		s.removeExercises();
		this.insertTestSyllabus(s);
	}

	@Test
	public void testInsertSyllabus() {
		Syllabus s = this.getTestSyllabus();
		String name = s.getName();
		String reference = s.getReference();
		LicenceTitle licence = s.getAspiredLicence();
		// All expected values are read before registering and reopening, so the assertions compare
		// the reloaded syllabus against the original state.
		Set<AircraftClass> classRatings = s.getAspiredAcRatings();
		Set<RatingType> nonClassRatings = s.getAspiredNonAcRatings();
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
		this.closeAndReopenDatabase();
		List<?> qResult = this.dm.get(Syllabus.class);
		// The database starts empty for each test, so exactly one syllabus row is expected.
		assertEquals(1L, qResult.size());
		Syllabus persistentSyllabus = (Syllabus) qResult.get(0);
		assertEquals(name, persistentSyllabus.getName());
		assertEquals(reference, persistentSyllabus.getReference());
		assertEquals(licence, persistentSyllabus.getAspiredLicence());
		this.compareClassRatings(classRatings, persistentSyllabus.getAspiredAcRatings());
		this.compareNonClassRatings(nonClassRatings, persistentSyllabus.getAspiredNonAcRatings());
	}

	@Test
	public void testInsertSyllabusNotUnique() {
		Syllabus s = this.getTestSyllabus();
		String name = s.getName();
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
		// A second, different syllabus is given the first one's name; registering it must report
		// an error, because syllabus names have to be unique.
		s = this.testdata.getNfqSyllabus().clone();
		s.removeExercises();
		s.setName(name);
		this.mc = this.sManager.registerNewInstance(s);
		assertTrue(this.mc.hasErrors());
	}

	@Test
	public void testInsertSyllabus2() {
		Syllabus s = this.testdata.getPplaSyllabus();
		String name = s.getName();
		// Registers the full PPLA syllabus with its templates and records the template IDs in list
		// order, so the order of the stored templates can be checked.
		List<ExerciseTemplate> es = s.getExercises();
		List<String> eIds = new ArrayList<>();
		for (ExerciseTemplate e : es) {
			eIds.add(e.getExerciseId());
		}
		ExerciseTemplate e = es.get(0);
		String id = e.getExerciseId();
		String objective = e.getObjective();
		String reference = e.getReference();
		Time dual = e.getDualHours();
		Time solo = e.getSoloHours();
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
		this.closeAndReopenDatabase();
		List<?> qResult = this.dm.get(Syllabus.class);
		assertEquals(1L, qResult.size());
		Syllabus persistentSyllabus = (Syllabus) qResult.get(0);
		assertEquals(name, persistentSyllabus.getName());
		Iterator<ExerciseTemplate> pes = persistentSyllabus.getExercises().iterator();
		Iterator<String> eIdsIt = eIds.iterator();
		// Walks the stored templates in step with the original IDs, failing if more templates are
		// stored than were registered. For templates [A, B, C], the stored list must yield A, B, C
		// in that order.
		while (pes.hasNext()) {
			assertTrue(eIdsIt.hasNext());
			ExerciseTemplate e2 = pes.next();
			assertEquals(e2.getExerciseId(), eIdsIt.next());
		}
		ExerciseTemplate persistentExercise = persistentSyllabus.getExercises().get(0);
		assertEquals(id, persistentExercise.getExerciseId());
		assertEquals(objective, persistentExercise.getObjective());
		assertEquals(reference, persistentExercise.getReference());
		assertEquals(dual, persistentExercise.getDualHours());
		assertEquals(solo, persistentExercise.getSoloHours());
		// Looking the template up by ID must give the same template as taking it by position.
		persistentExercise = persistentSyllabus.getExercise(id);
		assertNotNull(persistentExercise);
		assertEquals(id, persistentExercise.getExerciseId());
	}

	/**
	 * Checks the sizes and containment in both directions, so two sets match only if they hold the
	 * same aircraft classes.
	 */
	private void compareClassRatings(final Set<AircraftClass> ratings, final Set<AircraftClass> persistentRatings) {
		assertEquals(ratings.size(), persistentRatings.size());
		for (AircraftClass acc : ratings) {
			assertTrue(persistentRatings.contains(acc));
		}
		for (AircraftClass acc : persistentRatings) {
			assertTrue(ratings.contains(acc));
		}
	}

	private void compareNonClassRatings(final Set<RatingType> ratings, final Set<RatingType> persistentRatings) {
		assertEquals(ratings.size(), persistentRatings.size());
		for (RatingType acc : ratings) {
			assertTrue(persistentRatings.contains(acc));
		}
		for (RatingType acc : persistentRatings) {
			assertTrue(ratings.contains(acc));
		}
	}

	@Test
	public void testGetSyllabusesNoDb() {
		// With nothing stored, the manager returns an empty set rather than null.
		Set<Syllabus> ss = this.sManager.getSyllabuses();
		assertTrue(ss.isEmpty());
	}

	@Test
	public void testQueryByNameNoDb() {
		String name = this.getTestSyllabus().getName();
		Syllabus s = this.sManager.queryByName(name);
		assertNull(s);
	}

	@Test
	public void testQueryByNameNoHit() {
		Syllabus s = this.insertTestSyllabus();
		String name = "foo";
		// Ensures the stored syllabus is not named "foo", so a null result really means no match.
		assertNotEquals("foo", s.getName());
		Syllabus s2 = this.sManager.queryByName("foo");
		assertNull(s2);
	}

	@Test
	public void testQueryByName() {
		Syllabus s = this.insertTestSyllabus();
		// With two syllabuses stored, the lookup must return the one whose name matches.
		this.insertAdditionalSyllabuses();
		this.closeAndReopenDatabase();
		Syllabus s2 = this.sManager.queryByName(s.getName());
		assertNotNull(s2);
		assertEquals(s.getName(), s2.getName());
	}

	@Test
	public void testUpdate() {
		Syllabus s = this.insertTestSyllabus();
		// The clone carries the stored syllabus's name, and update is expected to change that row
		// in place rather than add one.
		Syllabus changedSyllabus = s.clone();
		changedSyllabus.setReference("XX");
		changedSyllabus.setAspiredLicence(LicenceTitle.PPLUL);
		this.sManager.update(changedSyllabus);
		this.closeAndReopenDatabase();
		// check whether changes have been committed to the database:
		List<?> qResult = this.dm.get(Syllabus.class);
		assertEquals(1L, qResult.size());
		Syllabus persistentSyllabus = (Syllabus) qResult.get(0);
		assertEquals(s.getName(), persistentSyllabus.getName());
		assertEquals(LicenceTitle.PPLUL, persistentSyllabus.getAspiredLicence());
		assertEquals("XX", persistentSyllabus.getReference());
		// The ratings were not touched, so they must still match those of the inserted syllabus.
		this.compareClassRatings(s.getAspiredAcRatings(), persistentSyllabus.getAspiredAcRatings());
		this.compareNonClassRatings(s.getAspiredNonAcRatings(), persistentSyllabus.getAspiredNonAcRatings());
	}

	@Test
	public void testUpdateAcRatings() {
		Syllabus s = this.insertTestSyllabus();
		Set<AircraftClass> originalRatings = s.getAspiredAcRatings();
		// Needs at least one aircraft-class rating in the PPLA data; otherwise next() throws
		// NoSuchElementException.
		AircraftClass r = originalRatings.iterator().next();
		Syllabus changedSyllabus = s.clone();
		// Picks a rating that differs from the first original one: if that one is SEP_Land, UL is
		// used, otherwise SEP_Land.
		AircraftClass newRating = r == AircraftClass.SEP_Land ? AircraftClass.UL : AircraftClass.SEP_Land;
		changedSyllabus.removeAspiredRatings();
		changedSyllabus.addAspiredRating(newRating);
		this.sManager.update(changedSyllabus);
		this.closeAndReopenDatabase();
		// check whether changes have been committed to the database:
		List<?> qResult = this.dm.get(Syllabus.class);
		assertEquals(1L, qResult.size());
		Syllabus persistentSyllabus = (Syllabus) qResult.get(0);
		Set<AircraftClass> persistentRatings = persistentSyllabus.getAspiredAcRatings();
		assertEquals(1L, persistentRatings.size());
		AircraftClass persistentRating = persistentRatings.iterator().next();
		assertEquals(newRating, persistentRating);
		assertTrue(persistentSyllabus.getAspiredNonAcRatings().isEmpty());
	}

	@Test
	public void testUpdateNonAcRatings() {
		Syllabus s = this.testdata.getNfqSyllabus().clone();
		s.removeExercises();
		this.insertTestSyllabus(s);
		Set<RatingType> originalRatings = s.getAspiredNonAcRatings();
		RatingType r = originalRatings.iterator().next();
		Syllabus changedSyllabus = s.clone();
		// Mirrors the aircraft-class case: NVFR is replaced by IFR, and any other first rating by
		// NVFR.
		RatingType newRating = r == RatingType.NVFR ? RatingType.IFR : RatingType.NVFR;
		changedSyllabus.removeAspiredRatings();
		changedSyllabus.addAspiredRating(newRating);
		this.sManager.update(changedSyllabus);
		this.closeAndReopenDatabase();
		// check whether changes have been committed to the database:
		List<?> qResult = this.dm.get(Syllabus.class);
		assertEquals(1L, qResult.size());
		Syllabus persistentSyllabus = (Syllabus) qResult.get(0);
		Set<RatingType> persistentRatings = persistentSyllabus.getAspiredNonAcRatings();
		assertEquals(1L, persistentRatings.size());
		RatingType persistentRating = persistentRatings.iterator().next();
		assertEquals(newRating, persistentRating);
		assertTrue(persistentSyllabus.getAspiredAcRatings().isEmpty());
	}

	@Test
	public void testDelete() {
		Syllabus s = this.insertTestSyllabus();
		// make sure some AircraftRatings are there to be cascaded upon deletion
		// this will throw an exception if the mapping database<->object-model erroneous:
		int noOfAcRatings = s.getAspiredAcRatings().size();
		// The syllabus must have aircraft-class ratings, so deleting it also has to remove their
		// rows.
		assertTrue(noOfAcRatings > 0);
		this.insertAdditionalSyllabuses();
		List<?> qResult = this.dm.get(Syllabus.class);
		// Counted after the second syllabus is added, so exactly one row must disappear and the
		// other syllabus must remain.
		int noOfSyllabuses = qResult.size();
		this.sManager.delete(s);
		this.closeAndReopenDatabase();
		qResult = this.dm.get(Syllabus.class);
		assertEquals(noOfSyllabuses - 1, qResult.size());
		Syllabus s2 = this.sManager.queryByName(s.getName());
		assertNull(s2);
	}

	// exercise templates

	@Test
	public void testInsertExerciseTemplate() {
		Syllabus s = this.testdata.getPplaSyllabus();
		// The full PPLA syllabus is stored with its templates before the new template is added to
		// it.
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
		String name = s.getName();
		List<ExerciseTemplate> es = s.getExercises();
		int noOfExercises = es.size();
		ExerciseTemplate newExercise = new ExerciseTemplate(s);
		String id = "new";
		newExercise.setExerciseId(id);
		String objective = "objective";
		newExercise.setObjective(objective);
		String reference = "reference";
		newExercise.setReference(reference);
		Time dual = new Time(1, 30, 0);
		newExercise.setDualHours(dual);
		Time solo = new Time(0, 45, 0);
		newExercise.setSoloHours(solo);
		// Adding a template goes through the two-argument overload, with its syllabus passed
		// alongside it; the stored count must then rise by one.
		this.mc = this.sManager.registerNewInstance(s, newExercise);
		assertFalse(this.mc.hasErrors());
		this.closeAndReopenDatabase();
		Syllabus persistentSyllabus = this.sManager.queryByName(name);
		assertEquals(noOfExercises + 1, persistentSyllabus.getExercises().size());
		ExerciseTemplate persistentExercise = persistentSyllabus.getExercise(id);
		assertNotNull(persistentExercise);
		assertEquals(id, persistentExercise.getExerciseId());
		assertEquals(objective, persistentExercise.getObjective());
		assertEquals(reference, persistentExercise.getReference());
		assertEquals(dual, persistentExercise.getDualHours());
		assertEquals(solo, persistentExercise.getSoloHours());
	}

	@Test
	public void testInsertExerciseTemplateNonUnique() {
		Syllabus s = this.testdata.getPplaSyllabus();
		List<ExerciseTemplate> es = s.getExercises();
		ExerciseTemplate newExercise = new ExerciseTemplate(s);
		// Reuses the first existing template's ID, which must be rejected as a duplicate. The
		// syllabus is not registered before this call.
		String id = es.get(0).getExerciseId();
		newExercise.setExerciseId(id);
		String objective = "objective";
		newExercise.setObjective(objective);
		String reference = "reference";
		newExercise.setReference(reference);
		Time dual = new Time(1, 30, 0);
		newExercise.setDualHours(dual);
		Time solo = new Time(0, 45, 0);
		newExercise.setSoloHours(solo);
		this.mc = this.sManager.registerNewInstance(s, newExercise);
		assertTrue(this.mc.hasErrors());
	}

	@Test
	public void testInsertExerciseTemplateWrongSyllabus() {
		Syllabus s = this.testdata.getPplaSyllabus();
		Syllabus s2 = this.testdata.getNfqSyllabus();
		// The template is built for the NFQ syllabus but registered under the PPLA one, and this
		// mismatch must produce an error.
		ExerciseTemplate newExercise = new ExerciseTemplate(s2);
		String id = "new";
		newExercise.setExerciseId(id);
		String objective = "objective";
		newExercise.setObjective(objective);
		String reference = "reference";
		newExercise.setReference(reference);
		Time dual = new Time(1, 30, 0);
		newExercise.setDualHours(dual);
		Time solo = new Time(0, 45, 0);
		newExercise.setSoloHours(solo);
		this.mc = this.sManager.registerNewInstance(s, newExercise);
		assertTrue(this.mc.hasErrors());
	}

	@Test
	public void testUpdateExerciseTemplate() {
		Syllabus s = this.testdata.getPplaSyllabus();
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
		String name = s.getName();
		List<ExerciseTemplate> es = s.getExercises();
		int noOfExercises = es.size();
		ExerciseTemplate newExercise = new ExerciseTemplate(s);
		String id = "to be updated";
		newExercise.setExerciseId(id);
		newExercise.setObjective(OBJECTIVE);
		newExercise.setReference(REFERENCE);
		newExercise.setDualHours(new Time(1, 30, 0));
		newExercise.setSoloHours(new Time(1, 30, 0));
		this.mc = this.sManager.registerNewInstance(s, newExercise);
		assertFalse(this.mc.hasErrors());
		String reference = "x";
		String objective = "y";
		Time dual = new Time(2, 30, 0);
		Time solo = new Time(1, 45, 0);
		// Updates a changed clone of the stored template, keeping its ID so it maps to the same
		// template.
		ExerciseTemplate updatedExercise = newExercise.clone();
		updatedExercise.setReference(reference);
		updatedExercise.setObjective(objective);
		updatedExercise.setDualHours(dual);
		updatedExercise.setSoloHours(solo);
		this.mc = this.sManager.update(updatedExercise);
		this.closeAndReopenDatabase();
		// mc still holds the update result, since reopening does not assign it, so checking it
		// after the reopen is equivalent to checking before.
		assertFalse(this.mc.hasErrors());
		Syllabus persistentSyllabus = this.sManager.queryByName(name);
		// The count stays at the original plus one, so update must not have added a further
		// template.
		assertEquals(noOfExercises + 1, persistentSyllabus.getExercises().size());
		ExerciseTemplate persistentExercise = persistentSyllabus.getExercise(id);
		assertNotNull(persistentExercise);
		assertEquals(id, persistentExercise.getExerciseId());
		assertEquals(objective, persistentExercise.getObjective());
		assertEquals(reference, persistentExercise.getReference());
		assertEquals(dual, persistentExercise.getDualHours());
		assertEquals(solo, persistentExercise.getSoloHours());
	}

	@Test
	public void testDeleteExerciseTemplate() {
		Syllabus s = this.testdata.getPplaSyllabus();
		String name = s.getName();
		List<ExerciseTemplate> es = s.getExercises();
		List<String> eIds = new ArrayList<>();
		for (ExerciseTemplate e : es) {
			eIds.add(e.getExerciseId());
		}
		String deletedId = eIds.get(0);
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
		// Deletes the first template, looked up on the registered syllabus by ID.
		this.sManager.deleteExerciseTemplate(s.getExercise(deletedId));
		this.closeAndReopenDatabase();
		Syllabus persistentSyllabus = this.sManager.queryByName(name);
		assertEquals(eIds.size() - 1, persistentSyllabus.getExercises().size());
		Iterator<String> ids = eIds.iterator();
		// Skips the deleted first ID. For IDs [a, b, c], two templates must be stored, and both b
		// and c must still be found.
		ids.next();
		while (ids.hasNext()) {
			assertNotNull(persistentSyllabus.getExercise(ids.next()));
		}
	}

	/**
	 * Inserts airfields, aircraft, persons and student logs in this order, then registers the full
	 * PPLA syllabus so its templates can be used by exercises. It returns the stored log with the
	 * most lessons; on a tie, the log met first in the set's iteration order is kept. Callers take
	 * two or four lessons from it, so the test data must provide that many.
	 */
	private StudentLog prepareDatabaseWithStudentLogs() {
		// prepare database to hold a StudentLog in order to be assigned to Exercises:
		this.insertTestAirfieldsIntoDatabase(this.dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
		this.insertTestAircraftIntodatabase(this.dm.getAircraftManager(), AircraftTestdata.getDefault());
		this.insertTestPersonsIntoDatabase(this.pManager, this.pTestdata);
		int n = this.insertTestStudentLogsIntoDatabase(this.logManager, this.logTestdata);
		assertTrue(n > 1);
		Syllabus s = this.testdata.getPplaSyllabus();
		this.mc = this.sManager.registerNewInstance(s);
		assertFalse(this.mc.hasErrors());
		// pick one for the test:
		Set<StudentLog> logs = this.logManager.getStudentLogs();
		StudentLog answer = logs.iterator().next();
		for (StudentLog l : logs) {
			if (l.getLessons().size() > answer.getLessons().size()) {
				answer = l;
			}
		}
		return answer;
	}

	// Exercises:

	@Test
	public void testInsertExercise() {
		StudentLog log = this.prepareDatabaseWithStudentLogs();
		// The syllabus is read back from the database, so the template belongs to the stored
		// syllabus rather than to the in-memory test object.
		Syllabus s = this.sManager.queryByName(this.testdata.getPplaSyllabus().getName());
		// Index 1 requires the PPLA syllabus to have at least two templates.
		ExerciseTemplate tmpl = s.getExercises().get(1);
		Iterator<Lesson> ls = log.getLessons().iterator();
		Lesson l1 = ls.next();
		Lesson l2 = ls.next();
		Exercise e = new Exercise(log, tmpl);
		e.setStarted(l1);
		e.setCompleted(l2);
		this.mc = this.sManager.registerNewInstance(e);
		assertFalse(this.mc.hasErrors());
		this.closeAndReopenDatabase();
		// check whether it has been committed to the database:
		List<?> qResult = this.dm.get(Exercise.class);
		assertEquals(1L, qResult.size());
		Exercise persistentExercise = (Exercise) qResult.get(0);
		assertEquals(tmpl.getExerciseId(), persistentExercise.getTemplate().getExerciseId());
		// The reloaded lessons are different objects, so they are compared by their count values
		// rather than by reference.
		assertEquals(l1.getCount(), persistentExercise.getStarted().getCount());
		assertEquals(l2.getCount(), persistentExercise.getCompleted().getCount());
	}

	@Test
	public void testInsertExerciseNoLessons() {
		StudentLog log = this.prepareDatabaseWithStudentLogs();
		Syllabus s = this.sManager.queryByName(this.testdata.getPplaSyllabus().getName());
		ExerciseTemplate tmpl = s.getExercises().get(1);
		// Started and completed are left unset; the exercise must still be stored, and both fields
		// come back null.
		Exercise e = new Exercise(log, tmpl);
		this.mc = this.sManager.registerNewInstance(e);
		assertFalse(this.mc.hasErrors());
		this.closeAndReopenDatabase();
		// check whether it has been committed to the database:
		List<?> qResult = this.dm.get(Exercise.class);
		assertEquals(1L, qResult.size());
		Exercise persistentExercise = (Exercise) qResult.get(0);
		assertEquals(tmpl.getExerciseId(), persistentExercise.getTemplate().getExerciseId());
		assertNull(persistentExercise.getStarted());
		assertNull(persistentExercise.getCompleted());
	}

	@Test
	public void testInsertExerciseNoTemplate() {
		StudentLog log = this.prepareDatabaseWithStudentLogs();
		Iterator<Lesson> ls = log.getLessons().iterator();
		Lesson l1 = ls.next();
		Lesson l2 = ls.next();
		// A null template must be rejected by registerNewInstance.
		Exercise e = new Exercise(log, null);
		e.setStarted(l1);
		e.setCompleted(l2);
		this.mc = this.sManager.registerNewInstance(e);
		assertTrue(this.mc.hasErrors());
	}

	@Test
	public void testInsertExerciseNoLog() {
		StudentLog log = this.prepareDatabaseWithStudentLogs();
		Syllabus s = this.sManager.queryByName(this.testdata.getPplaSyllabus().getName());
		ExerciseTemplate tmpl = s.getExercises().get(1);
		Iterator<Lesson> ls = log.getLessons().iterator();
		Lesson l1 = ls.next();
		Lesson l2 = ls.next();
		// A null student log must be rejected in the same way.
		Exercise e = new Exercise(null, tmpl);
		e.setStarted(l1);
		e.setCompleted(l2);
		this.mc = this.sManager.registerNewInstance(e);
		assertTrue(this.mc.hasErrors());
	}

	@Test
	public void testUpdateExercise() {
		StudentLog log = this.prepareDatabaseWithStudentLogs();
		Syllabus s = this.sManager.queryByName(this.testdata.getPplaSyllabus().getName());
		ExerciseTemplate tmpl = s.getExercises().get(1);
		Iterator<Lesson> ls = log.getLessons().iterator();
		Lesson l1 = ls.next();
		Lesson l2 = ls.next();
		Exercise e = new Exercise(log, tmpl);
		e.setStarted(l1);
		e.setCompleted(l2);
		this.mc = this.sManager.registerNewInstance(e);
		assertFalse(this.mc.hasErrors());
		// get the new instance ...
		List<?> qResult = this.dm.get(Exercise.class);
		Exercise persistentExercise = (Exercise) qResult.get(0);
		// (a) ... and update it (in memory only):
		tmpl = s.getExercises().get(2);
		l1 = ls.next();
		l2 = ls.next();
		persistentExercise.setTemplate(tmpl);
		persistentExercise.setStarted(l1);
		persistentExercise.setCompleted(l2);
		// persist the exercise:
		this.mc = this.sManager.update(persistentExercise);
		assertFalse(this.mc.hasErrors());
		this.closeAndReopenDatabase();
		// check whether it has been updated in the database:
		qResult = this.dm.get(Exercise.class);
		assertEquals(1L, qResult.size());
		Exercise updatedExercise = (Exercise) qResult.get(0);
		assertEquals(tmpl.getExerciseId(), updatedExercise.getTemplate().getExerciseId());
		assertEquals(l1.getCount(), updatedExercise.getStarted().getCount());
		assertEquals(l2.getCount(), updatedExercise.getCompleted().getCount());
	}

	@Test
	public void testDeleteExercise() {
		StudentLog log = this.prepareDatabaseWithStudentLogs();
		Syllabus s = this.sManager.queryByName(this.testdata.getPplaSyllabus().getName());
		ExerciseTemplate tmpl = s.getExercises().get(1);
		Iterator<Lesson> ls = log.getLessons().iterator();
		Lesson l1 = ls.next();
		Lesson l2 = ls.next();
		Exercise e = new Exercise(log, tmpl);
		e.setStarted(l1);
		e.setCompleted(l2);
		this.mc = this.sManager.registerNewInstance(e);
		assertFalse(this.mc.hasErrors());
		List<?> qResult = this.dm.get(Exercise.class);
		assertEquals(1L, qResult.size());
		// delete:
		Exercise persistentExercise = (Exercise) qResult.get(0);
		this.sManager.deleteExercise(persistentExercise);
		// Checked once before and once after reopening, so the deletion must show up in the
		// current session and also remain in the stored data.
		qResult = this.dm.get(Exercise.class);
		assertTrue(qResult.isEmpty());
		// check that it is not in the database anymore:
		this.closeAndReopenDatabase();
		qResult = this.dm.get(Exercise.class);
		assertTrue(qResult.isEmpty());
	}

	// Measurement constraints:

	@Test
	public void testInsertSyllabusExerciseTemplateAttributeTooLong() {
		// Changes the shared PPLA test data in place; setUp reinitialises the test data before the
		// next test.
		Syllabus s2 = this.testdata.getPplaSyllabus();
		ExerciseTemplate e = s2.getExercises().get(0);
		// create some objective that is too long to get inserted as the exercise template's attribute:
		while (e.getObjective().length() < 255) {
			e.setObjective(e.getObjective() + e.getObjective());
		}
		// The test expects registration to report an error once a template objective reaches at
		// least 255 characters.
		this.mc = this.sManager.registerNewInstance(s2);
		assertTrue(this.mc.hasErrors());
	}

}
