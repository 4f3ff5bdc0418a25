/*
 * Tests a syllabus XML importer against a shared syllabus store for an empty file, a new syllabus,
 * and the KEEP, REPLACE and MERGE duplicate options. setUp reads the store's starting syllabus
 * count, builds the importer from the test data manager factory and points it at the main
 * two-syllabus file. Tests that need another file re-point the importer before running. Each
 * import goes through importAndCheckErrors, which fills the counters field that the later
 * assertions read. tearDown resets both the test data and the factory, because tests edit stored
 * syllabuses in place.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.fly.test.fi.SyllabusTestData;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.imports.SyllabusesXmlImporter;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit 3 style test case: test methods are found by their "test" prefix, and setUp and tearDown
 * run around each one.
 */
public class SyllabusesXmlImporterTest extends TestCase {

    /**
     * Classpath-absolute folder, resolved with Class.getResource, so the XML files must be
     * packaged beside this class.
     */
    public static final String TEST_FILE_PATH = "/de/CalmeTro/skylog/test/interfaces/";
    public static final String XML_TESTDATA_FILENAME = TEST_FILE_PATH + "SyllabusesTestData.xml";
    public static final String XML_TESTDATA_FILENAME_NO_EX = TEST_FILE_PATH + "SyllabusesTestData-noExercises.xml";
    public static final String XML_TESTDATA_FILENAME2 = TEST_FILE_PATH + "Syllabus-TestXML1.xml";
    public static final String XML_EMPTY_FILENAME = TEST_FILE_PATH + "empty.xml";

    /**
     * Number of syllabuses in the main test file, which is also the store's size after any import
     * of that file.
     */
    private static final int FILE1_NO_OF_SYLLABUSES = 2;
    /**
     * The secondary file holds one syllabus, so importing it adds exactly one entry.
     */
    private static final int FILE2_NO_OF_SYLLABUSES = 1;

    /**
     * Store size seen in setUp, before any import; the counter formulas below are built on it.
     */
    private int initialNoOfSyllabuses;
    /**
     * Enters every counter formula. At 0 and with, say, 2 initial syllabuses, KEEP expects
     * erronous 2 - 0 = 2 and registered 2 - 2 + 0 = 0.
     */
    private static final int NO_OF_SYLLABUSES_NOT_IN_FILE = 0;

    private SyllabusesXmlImporter importer;
    private File importFile;
    /**
     * Null until importAndCheckErrors runs, so it must be read only after that call.
     */
    private ImportCounters counters;

    private ISyllabusManager sManager;

    public SyllabusesXmlImporterTest(String name) {
        super(name);
    }

    /**
     * Builds the suite by reflection from all public test methods of this class.
     */
    public static Test suite(){
        return new TestSuite(SyllabusesXmlImporterTest.class);
    }


    @Override
    protected void setUp() throws Exception {
        // The same default factory is used again in tearDown, so the manager taken here sees all
        // edits the test makes.
        DataManagerFactoryForUnitTesting dmf = DataManagerFactoryForUnitTesting.getDefault();
        sManager = dmf.getSyllabusManager();
        // Read before any import so that each test can compare against the store's size before the
        // import.
        initialNoOfSyllabuses = sManager.getSyllabuses().size();
        importer = new SyllabusesXmlImporter(dmf);
        URL url = this.getClass().getResource(XML_TESTDATA_FILENAME);
        // Goes through a URI so the resource URL becomes a real file path. A missing resource
        // leaves url null and fails here with a NullPointerException.
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);
    }

    @Override
    protected void tearDown() throws Exception {
        // Resets shared data so edits from one test, such as removed exercises or changed
        // references, don't leak into the next.
        SyllabusTestData.reInitialize();
        DataManagerFactoryForUnitTesting.getDefault().initialize();
    }


    /**
     * Runs one import with the given duplicate option, fails the test on any parse error, then
     * keeps the importer's counters for later assertions.
     */
    private void importAndCheckErrors(DuplicateOptions dop){
        importer.setDuplicateOptions(dop);
        // run is called with null; the tests rely only on its side effects on the store, the parse
        // errors and the counters.
        importer.run(null);
        MessageCollector errors = importer.getParseErrors();
        assertTrue(!errors.hasErrors());
        counters = importer.getCounters();
    }

    /**
     * An empty file must parse without errors, leave the store unchanged and touch no counters.
     */
    public void testEmpty() throws URISyntaxException {
        URL url = this.getClass().getResource(XML_EMPTY_FILENAME);
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);
        importAndCheckErrors(DuplicateOptions.KEEP);
        assertEquals(initialNoOfSyllabuses, sManager.getSyllabuses().size());
        assertEquals(0, counters.erronous);
        assertEquals(0, counters.registered);
        assertEquals(0, counters.merged);
        assertEquals(0, counters.replaced);
    }

    /**
     * Imports one syllabus that is new to the store under KEEP, so it counts as registered and is
     * then checked field by field.
     */
    public void testImport() throws URISyntaxException {
        URL url = this.getClass().getResource(XML_TESTDATA_FILENAME2);
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);
        importAndCheckErrors(DuplicateOptions.KEEP);
        assertEquals(initialNoOfSyllabuses + 1, sManager.getSyllabuses().size());
        assertEquals(0, counters.erronous);
        assertEquals(1, counters.registered);
        assertEquals(0, counters.merged);
        assertEquals(0, counters.replaced);

        Syllabus s = sManager.queryByName("Test XML1");
        assertNotNull(s);
        assertEquals(4, s.getNoOfExercises());
        assertEquals("eine Referenz", s.getReference());
        assertEquals("SEP (land)", s.getAspiredRatingsString());

        // Exercises are expected in file order: with hours, without hours, without reference, and
        // empty.
        Iterator<ExerciseTemplate> it = s.getExercises().iterator();
        ExerciseTemplate t = it.next();
        assertEquals("xml 1.1 no hors", t.getExerciseId());
        assertEquals("1.1", t.getReference());
        assertEquals("Test ohne Stunden", t.getObjective());
        // A missing hours value stays null, while a missing reference or objective is expected as
        // an empty string.
        assertNull(t.getDualHours());
        assertNull(t.getSoloHours());
        t = it.next();
        assertEquals("xml 1.2 hours", t.getExerciseId());
        assertEquals("1.2", t.getReference());
        assertEquals("Test mit Sunden: einmal 0, einmal 1", t.getObjective());
        // An explicit zero hours value must come back as Time.T0, not as null.
        assertEquals(Time.T0, t.getDualHours());
        assertEquals(new Time(1, 1, 0), t.getSoloHours());
        t = it.next();
        assertEquals("xml 1.3 no ref", t.getExerciseId());
        assertEquals("", t.getReference());
        assertEquals("Test ohne Referenz und ohne Stunden", t.getObjective());
        assertNull(t.getDualHours());
        assertNull(t.getSoloHours());
        t = it.next();
        assertEquals("xml 1.4 leer", t.getExerciseId());
        assertEquals("", t.getReference());
        assertEquals("", t.getObjective());
        assertNull(t.getDualHours());
        assertNull(t.getSoloHours());
    }

    /**
     * Assumes at least one exercise; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    private ExerciseTemplate getLastExercise(Syllabus s){
        List<ExerciseTemplate> tmplts = s.getExercises();
        return tmplts.get(tmplts.size()-1); 
    }

    /**
     * Edits the first stored syllabus in memory, then expects a KEEP import to leave every edit in
     * place.
     */
    public void testImportKeep(){
        // Takes the first syllabus in the store's iteration order, so the store must not be empty.
        Syllabus refSyllabus1 = (Syllabus)sManager.getSyllabuses().iterator().next();
        String refName1 = refSyllabus1.getName();
        String refRef1 = refSyllabus1.getReference() + "XXX";
        refSyllabus1.setReference(refRef1);
        LicenceTitle refTitle1 = LicenceTitle.EASA_LAPLA;
        // assertNotSame compares identity, so for enum constants it proves the new value really
        // differs and the later equality check means something.
        assertNotSame(refTitle1, refSyllabus1.getAspiredLicence());
        refSyllabus1.setAspiredLicence(refTitle1);
        RatingType refRating1 = RatingType.AEROBATIC;
        assertNotSame(refRating1, refSyllabus1.getAspiredRatings().iterator().next().getRating());
        refSyllabus1.removeAspiredRatings();
        refSyllabus1.addAspiredRating(refRating1);

        int refNoOfExercises = refSyllabus1.getNoOfExercises();
        refSyllabus1.removeExercise(getLastExercise(refSyllabus1));
        // The pre-decrement runs inside assertTrue, a plain method call, so refNoOfExercises
        // always becomes the shortened count expected after KEEP.
        assertTrue( refSyllabus1.getNoOfExercises() == --refNoOfExercises );
        ExerciseTemplate refTmpl11 = refSyllabus1.getExercises().iterator().next();
        String refTmplId11 = refTmpl11.getExerciseId();
        String refTmplRef11 = refTmpl11.getReference()+ "YYY";
        refTmpl11.setReference(refTmplRef11);
        String refTmplObjective11 = refTmpl11.getObjective() + "ZZZ";
        refTmpl11.setObjective(refTmplObjective11);
        // Needs the first exercise to have solo and dual hours, or add is called on null.
        Time refTmplSolo11 = refTmpl11.getSoloHours().add(30, 0);
        refTmpl11.setSoloHours(refTmplSolo11);
        Time refTmplDual11 = refTmpl11.getDualHours().add(45,0);
        refTmpl11.setDualHours(refTmplDual11);


        importAndCheckErrors(DuplicateOptions.KEEP);

        assertEquals( FILE1_NO_OF_SYLLABUSES, sManager.getSyllabuses().size() );
        // Under KEEP each syllabus already in the store is counted as erronous rather than
        // overwritten.
        assertEquals( initialNoOfSyllabuses - NO_OF_SYLLABUSES_NOT_IN_FILE, counters.erronous );
        assertEquals( FILE1_NO_OF_SYLLABUSES - initialNoOfSyllabuses + NO_OF_SYLLABUSES_NOT_IN_FILE, counters.registered);
        assertEquals( 0, counters.merged);
        assertEquals( 0, counters.replaced );


        Syllabus persistentSyllabus = sManager.queryByName(refName1);
        assertNotNull(persistentSyllabus);
        assertEquals(refRef1,persistentSyllabus.getReference() );
        assertEquals(refTitle1, persistentSyllabus.getAspiredLicence() );
        assertEquals(refRating1.getName(), persistentSyllabus.getAspiredRatingsString());
        // The exercise count after import still lacks the removed last exercise, showing nothing
        // was added back from the file.
        assertEquals(refNoOfExercises, persistentSyllabus.getExercises().size());

        ExerciseTemplate persistentTemplate = persistentSyllabus.getExercises().iterator().next();
        assertEquals(refTmplId11, persistentTemplate.getExerciseId());
        assertEquals(refTmplRef11, persistentTemplate.getReference());
        assertEquals(refTmplObjective11, persistentTemplate.getObjective());
        assertEquals(refTmplDual11, persistentTemplate.getDualHours());
        assertEquals(refTmplSolo11, persistentTemplate.getSoloHours());

    }

    /**
     * Saves each original value before editing, then expects REPLACE to bring back the file's
     * values, which must equal those originals.
     */
    public void testImportReplace(){
        Syllabus refSyllabus1 = (Syllabus)sManager.getSyllabuses().iterator().next();
        String refName1 = refSyllabus1.getName();
        String refRef1 = refSyllabus1.getReference();
        refSyllabus1.setReference( refRef1 + "XXX");
        LicenceTitle refTitle1 = refSyllabus1.getAspiredLicence();
        assertNotSame(refTitle1, LicenceTitle.EASA_LAPLA );
        refSyllabus1.setAspiredLicence(LicenceTitle.EASA_LAPLA);
        String refRating1 = refSyllabus1.getAspiredRatingsString();
        assertNotSame(RatingType.AEROBATIC, refSyllabus1.getAspiredRatings().iterator().next().getRating());
        refSyllabus1.removeAspiredRatings();
        refSyllabus1.addAspiredRating(RatingType.AEROBATIC);
        int refNoOfExercises = refSyllabus1.getNoOfExercises();
        ExerciseTemplate last = getLastExercise(refSyllabus1);
        String refLastExId = last.getExerciseId();
        refSyllabus1.removeExercise(last);
        // The original count is kept unchanged here, since REPLACE must restore the removed
        // exercise.
        assertTrue( refSyllabus1.getNoOfExercises() == refNoOfExercises-1 );
        ExerciseTemplate refTmpl11 = refSyllabus1.getExercises().iterator().next();
        String refTmplId11 = refTmpl11.getExerciseId();
        String refTmplRef11 = refTmpl11.getReference();
        refTmpl11.setReference( refTmplRef11 + "YYY");
        String refTmplObjective11 = refTmpl11.getObjective();
        refTmpl11.setObjective( refTmplObjective11 + "ZZZ");
        Time refTmplSolo11 = refTmpl11.getSoloHours();
        refTmpl11.setSoloHours(refTmplSolo11.add(30, 0));
        Time refTmplDual11 = refTmpl11.getDualHours();
        refTmpl11.setDualHours(refTmplDual11.add(45, 0));

        importAndCheckErrors(DuplicateOptions.REPLACE);


        assertEquals( FILE1_NO_OF_SYLLABUSES, sManager.getSyllabuses().size() );
        assertEquals( FILE1_NO_OF_SYLLABUSES - initialNoOfSyllabuses + NO_OF_SYLLABUSES_NOT_IN_FILE, counters.registered);
        // Every syllabus that was in the store is replaced; with 2 in the store and 2 in the file,
        // replaced is 2 and registered is 0.
        assertEquals( initialNoOfSyllabuses, counters.replaced );
        assertEquals( 0, counters.merged);
        assertEquals( 0, counters.erronous );


        Syllabus persistentSyllabus = sManager.queryByName(refName1);
        assertNotNull(persistentSyllabus);
        assertEquals(refRef1,persistentSyllabus.getReference() );
        assertEquals(refTitle1, persistentSyllabus.getAspiredLicence() );
        assertEquals(refRating1, persistentSyllabus.getAspiredRatingsString());
        assertEquals(refNoOfExercises, persistentSyllabus.getExercises().size());

        ExerciseTemplate persistentTemplate = persistentSyllabus.getExercises().iterator().next();
        assertEquals(refTmplId11, persistentTemplate.getExerciseId());
        assertEquals(refTmplRef11, persistentTemplate.getReference());
        assertEquals(refTmplObjective11, persistentTemplate.getObjective());
        assertEquals(refTmplDual11, persistentTemplate.getDualHours());
        assertEquals(refTmplSolo11, persistentTemplate.getSoloHours());

        // The removed exercise must be back in last position under its old id.
        last = getLastExercise(persistentSyllabus);
        assertEquals(refLastExId, last.getExerciseId());

    }

    /**
     * Replaces from a file holding the same syllabuses without exercises, which must leave every
     * syllabus with no exercises at all.
     */
    public void testImportReplaceNoExercises() throws URISyntaxException {
        URL url = this.getClass().getResource(XML_TESTDATA_FILENAME_NO_EX);
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);

        importAndCheckErrors(DuplicateOptions.REPLACE);

        assertEquals( FILE1_NO_OF_SYLLABUSES, sManager.getSyllabuses().size() );
        assertEquals( FILE1_NO_OF_SYLLABUSES, counters.replaced );
        assertEquals( 0, counters.merged);
        assertEquals( 0, counters.erronous );
        // Checks every stored syllabus, not just the replaced ones, which works because the file
        // covers the whole store.
        for (Syllabus s: sManager.getSyllabuses()) {
            assertEquals(0, s.getNoOfExercises());
        }
    }

    /**
     * Clears fields to null and drops a rating and an exercise, then expects MERGE to refill each
     * one from the file.
     */
    public void testImportMerge(){

        Syllabus refSyllabus1 = (Syllabus)sManager.getSyllabuses().iterator().next();
        String refName1 = refSyllabus1.getName();
        String refRef1 = refSyllabus1.getReference();
        refSyllabus1.setReference(null);
        LicenceTitle refTitle1 = refSyllabus1.getAspiredLicence();
        refSyllabus1.setAspiredLicence( null );
        // Keeps the whole rating mapper, not just a name, because the expected string depends on
        // whether it is a class rating.
        RatingTypeMapper refRating1 = refSyllabus1.getAspiredRatings().iterator().next();
        refSyllabus1.removeAspiredRatings();
        int refNoOfExercises = refSyllabus1.getNoOfExercises();
        ExerciseTemplate last = getLastExercise(refSyllabus1);
        String refLastExId = last.getExerciseId();
        refSyllabus1.removeExercise(last);
        assertTrue( refSyllabus1.getNoOfExercises() == refNoOfExercises-1 );
        ExerciseTemplate refTmpl11 = refSyllabus1.getExercises().iterator().next();
        String refTmplId11 = refTmpl11.getExerciseId();
        String refTmplRef11 = refTmpl11.getReference();
        refTmpl11.setReference( null);
        String refTmplObjective11 = refTmpl11.getObjective();
        refTmpl11.setObjective(null);
        Time refTmplSolo11 = refTmpl11.getSoloHours();
        refTmpl11.setSoloHours( null);
        Time refTmplDual11 = refTmpl11.getDualHours();
        refTmpl11.setDualHours( null);


        importAndCheckErrors(DuplicateOptions.MERGE);


        assertEquals( FILE1_NO_OF_SYLLABUSES, sManager.getSyllabuses().size() );
        assertEquals( FILE1_NO_OF_SYLLABUSES - initialNoOfSyllabuses + NO_OF_SYLLABUSES_NOT_IN_FILE, counters.registered);
        assertEquals( 0, counters.replaced );
        // MERGE counts each file syllabus already in the store as merged, so merged equals the
        // file's syllabus count here.
        assertEquals( FILE1_NO_OF_SYLLABUSES, counters.merged);
        assertEquals( 0, counters.erronous );


        Syllabus persistentSyllabus = sManager.queryByName(refName1);
        assertNotNull(persistentSyllabus);
        assertEquals(refRef1,persistentSyllabus.getReference() );
        assertEquals(refTitle1, persistentSyllabus.getAspiredLicence() );
        // A class rating shows as its aircraft class name and any other rating as its rating name,
        // matching how the string is built.
        assertEquals(refRating1.isClassRating() ? refRating1.getAcClass().getName() : refRating1.getRating().getName(),
                persistentSyllabus.getAspiredRatingsString());
        assertEquals(refNoOfExercises, persistentSyllabus.getExercises().size());

        ExerciseTemplate persistentTemplate = persistentSyllabus.getExercises().iterator().next();
        assertEquals(refTmplId11, persistentTemplate.getExerciseId());
        assertEquals(refTmplRef11, persistentTemplate.getReference());
        assertEquals(refTmplObjective11, persistentTemplate.getObjective());
        assertEquals(refTmplDual11, persistentTemplate.getDualHours());
        assertEquals(refTmplSolo11, persistentTemplate.getSoloHours());

        // Merging must put the removed exercise back at the end of the list.
        last = getLastExercise(persistentSyllabus);
        assertEquals(refLastExId, last.getExerciseId());
        
    }

    /**
     * MERGE must keep a rating that only the stored syllabus has.
     */
    public void testImportMergeKeepsRating() {
        Syllabus refSyllabus1 = (Syllabus)sManager.getSyllabuses().iterator().next();
        // Guards the precondition so the later check can only pass if the added rating survived
        // the merge.
        assertFalse(refSyllabus1.getAspiredNonAcRatings().contains(RatingType.AEROBATIC));
        refSyllabus1.addAspiredRating(RatingType.AEROBATIC);

        importAndCheckErrors(DuplicateOptions.MERGE);

        // Looked up by name again after the import rather than reusing the edited object.
        Syllabus persistentSyllabus = sManager.queryByName(refSyllabus1.getName());
        assertTrue(persistentSyllabus.getAspiredNonAcRatings().contains(RatingType.AEROBATIC));
    }

    /**
     * Records each syllabus's exercise count by name, then expects a merge from a file without
     * exercises to leave every count unchanged.
     */
    public void testImportMergeNoExercises() throws URISyntaxException {
        Map<String,Integer> refLessonCount = new HashMap<String,Integer>();
        for (Syllabus s: sManager.getSyllabuses() ) refLessonCount.put(s.getName(), s.getNoOfExercises());
        URL url = this.getClass().getResource(XML_TESTDATA_FILENAME_NO_EX);
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);

        importAndCheckErrors(DuplicateOptions.MERGE);

        assertEquals( FILE1_NO_OF_SYLLABUSES, sManager.getSyllabuses().size() );
        assertEquals( FILE1_NO_OF_SYLLABUSES - initialNoOfSyllabuses + NO_OF_SYLLABUSES_NOT_IN_FILE, counters.registered);
        assertEquals( 0, counters.replaced );
        assertEquals( FILE1_NO_OF_SYLLABUSES, counters.merged);
        assertEquals( 0, counters.erronous );
        for (Syllabus s: sManager.getSyllabuses()) {
            // A syllabus whose name was not recorded before the import would make get return null
            // and intValue throw.
            assertEquals(refLessonCount.get(s.getName()).intValue(), s.getNoOfExercises());
        }

    }

}
