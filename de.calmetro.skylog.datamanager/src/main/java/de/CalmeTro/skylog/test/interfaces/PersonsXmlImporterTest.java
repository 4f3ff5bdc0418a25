/*
 * Checks how PersonsXmlImporter loads persons from XML files into the unit-test data managers, and
 * how each DuplicateOptions value (KEEP, REPLACE, MERGE) treats persons that are already stored.
 * setUp takes the managers from the shared default factory, records the starting counts of
 * persons, aircraft and airfields, and points the importer at the default persons file. Each test
 * may switch to another file, then sets a duplicate option, calls run(null), asserts there are no
 * parse errors, and checks the ImportCounters and the managers' contents against those starting
 * counts. Helper methods first change the stored test person and make sure it has a medical or
 * licence, so that a kept or replaced record can be told apart afterwards. tearDown reinitializes
 * the test data and the factory, so every test starts from the same stored state.
 */
package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.LicenceTestdata;
import de.CalmeTro.fly.test.MedicalTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.interfaces.imports.PersonsXmlImporter;
import de.CalmeTro.util.MessageCollector;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PersonsXmlImporterTest extends TestCase {
    /**
     * Paths starting with "/" are absolute classpath locations; the two names without a slash are
     * resolved by Class.getResource relative to this class's package.
     */
    public static final String XML_TESTDATA_FILENAME =
            "/de/CalmeTro/skylog/test/interfaces/persons.xml";
    public static final String XML_EMPTY_FILENAME =
            "/de/CalmeTro/skylog/test/interfaces/empty.xml";
    public static final String XML_TESTDATA_MEDICALS_FILENAME = "persons-medicals.xml";
    /**
     * Persons only, without airfields and aircraft containers; both persons are new to the test
     * data.
     */
    public static final String XML_TESTDATA_NO_AIRCRAFT_FILENAME = "persons-noAircraft.xml";
    /**
     * Number of persons the store must hold after importing the default file under any duplicate
     * option. With NO_OF_PERSONS_NOT_IN_FILE at zero, every person stored at setup is also in the
     * file, so new registrations equal 22 minus the starting count; for example, 20 stored persons
     * give 2 registered.
     */
    private static final int FILE_NO_OF_PERSONS = 22;
    /**
     * Only its registration is used, to look up the aircraft the default file adds; the tests
     * expect the aircraft count to grow by exactly one.
     */
    private final Aircraft referencedAircraft = new Aircraft("D-EFOO",
            AircraftClass.SEP_Land, "DA20","Diamond");
    /**
     * Looked up by ICAO code and name after import; the tests expect exactly one new airfield, and
     * it must carry a position.
     */
    private final Airfield referencedAF = new Airfield("EFOO", "Foostadt");
    /**
     * Baselines read in setUp before any import; the counter assertions are all expressed relative
     * to these.
     */
    private int initialNoOfPersons;
    private int initialNoOfAc;
    private int initialNoOfAirfields;
    /**
     * Count of stored persons absent from the default file; the expected erronous, registered and
     * replaced values all subtract or add it.
     */
    private static final int NO_OF_PERSONS_NOT_IN_FILE = 0;
    private PersonsXmlImporter importer;
    private File importFile;
    private MessageCollector errors;
    private IPersonManager pManager;
    private IAircraftManager acManager;
    private IAirfieldManager afManager;
    private IMedicalManager mManager;
    private ILicenceManager lManager;
    /**
     * Carries only the name fields used as a key for queryByName; the tests use the result without
     * a null check, so this person must already exist in the test data.
     */
    private Person testPerson;

    public PersonsXmlImporterTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new TestSuite(PersonsXmlImporterTest.class);
    }

    @Override
    protected void setUp() throws Exception {
        DataManagerFactoryForUnitTesting dmf =
                DataManagerFactoryForUnitTesting.getDefault();
        pManager = dmf.getPersonManager();
        acManager = dmf.getAircraftManager();
        afManager = dmf.getAirfieldManager();
        mManager = dmf.getMedicalManager();
        lManager = dmf.getLicenceManager();
        // These counts must be taken before the importer runs, or the relative assertions in the
        // tests would be off.
        initialNoOfPersons = pManager.getPersons().size();
        initialNoOfAc = acManager.getAircrafts().size();
        initialNoOfAirfields = afManager.getAirfields().size();
        importer = new PersonsXmlImporter(dmf);
        URL url = getClass().getResource(XML_TESTDATA_FILENAME);
        // getResource returns null for a missing resource, which makes toURI throw here; File(URI)
        // also accepts only file: URIs, so the resource must lie on disk rather than inside a jar.
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);
        testPerson = new Person(
                "Imhof", "Hugo", Gender.MALE);
    }

    @Override
    protected void tearDown() throws Exception {
        // Restores the static test data, since the tests change the stored person's defaults and
        // delete or register medicals and licences.
        PersonTestdata.reInitialize();
        MedicalTestdata.reInitialize();
        LicenceTestdata.reInitialize();
        DataManagerFactoryForUnitTesting.getDefault().initialize();
    }

    /**
     * Returns the first aircraft in the manager's iteration order, or the second if the first
     * equals ac. A null ac never matches, so the first is returned. It needs at least one stored
     * aircraft, or two when the first matches.
     */
    private Aircraft getAircraftOtherThan(Aircraft ac) {
        Iterator<Aircraft> acIt = acManager.getAircrafts().iterator();
        Aircraft answer = acIt.next();
        if (answer.equals(ac))
            return acIt.next();
        else
            return answer;
    }

    /**
     * Same selection as for aircraft: the first airfield in iteration order, or the second when
     * the first equals af.
     */
    private Airfield getAirfieldOtherThan(Airfield af) {
        Iterator<Airfield> afIt = afManager.getAirfields().iterator();
        Airfield answer = afIt.next();
        if (answer.equals(af))
            return afIt.next();
        else
            return answer;
    }

    /**
     * Picks the first Duty constant, or the second when the first equals d. A null d yields the
     * first constant.
     */
    private Duty getDutyOtherThan(Duty d) {
        Duty[] duties = Duty.values();
        Duty answer = duties[0];
        if (answer.equals(d))
            return duties[1];
        else
            return answer;
    }

    /**
     * Same first-or-second choice over the FlightRules constants.
     */
    private FlightRules getFlightRuleOtherThan(FlightRules r) {
        FlightRules[] rules = FlightRules.values();
        FlightRules answer = rules[0];
        if (answer.equals(r))
            return rules[1];
        else
            return answer;
    }

    /**
     * Same first-or-second choice over the LaunchMethod constants.
     */
    private LaunchMethod getLaunchMethodOtherThan(LaunchMethod r) {
        LaunchMethod[] rules = LaunchMethod.values();
        LaunchMethod answer = rules[0];
        if (answer.equals(r))
            return rules[1];
        else
            return answer;
    }

    /**
     * Builds a detached Person with the same name and gender. For each default it picks a value
     * other than the stored one and writes that value onto both objects, so the stored person and
     * the reference match but differ from what was stored before. KEEP must then leave them equal,
     * while REPLACE must make every default differ from the reference.
     */
    private Person createDifferentReferencePerson(Person sge) {
        Person sgeRef =
                new Person(sge.getName(),
                        sge.getFirstName(),
                        sge.getMiddleName(),
                        sge.getGender());
        sge.setGender(sgeRef.getGender());
        // Each pair reads sge's current value before overwriting it; swapping the two lines would
        // compare against the already-copied value.
        sgeRef.setDefaultAircraft(getAircraftOtherThan(
                sge.getDefaultAircraft()));
        sge.setDefaultAircraft(sgeRef.getDefaultAircraft());
        sgeRef.setDefaultAttendantDuty(getDutyOtherThan(
                sge.getDefaultAttendantDuty()));
        sge.setDefaultAttendantDuty(sgeRef.getDefaultAttendantDuty());
        sgeRef.setDefaultDuty(getDutyOtherThan(
                sge.getDefaultDuty()));
        sge.setDefaultDuty(sgeRef.getDefaultDuty());
        sgeRef.setHomeBase(getAirfieldOtherThan(
                sge.getHomeBase()));
        sge.setHomeBase(sgeRef.getHomeBase());
        sgeRef.setDefaultFlightRules(getFlightRuleOtherThan(
                sge.getDefaultFlightRules()));
        sge.setDefaultFlightRules(sgeRef.getDefaultFlightRules());
        sgeRef.setDefaultLaunchMethod(getLaunchMethodOtherThan(
                sge.getDefaultLaunchMethod()));
        sge.setDefaultLaunchMethod(sgeRef.getDefaultLaunchMethod());
        // Flips the pilot flag on both objects: a stored true becomes false on the reference and
        // then on sge.
        sgeRef.setPilot(!sge.isPilot());
        sge.setPilot(sgeRef.isPilot());
        return sgeRef;
    }

    /**
     * Clears every default on both the stored person and a detached copy, and flips the pilot
     * flag, so a MERGE import has empty fields to fill from the file. testImportMerge ignores the
     * returned copy.
     */
    private Person createNulledReferencePerson(Person sge) {
        Person sgeRef =
                new Person(sge.getName(),
                        sge.getFirstName(),
                        sge.getMiddleName(),
                        sge.getGender());
        sge.setGender(sgeRef.getGender());
        sgeRef.setDefaultAircraft(null);
        sge.setDefaultAircraft(null);
        sgeRef.setDefaultAttendantDuty(null);
        sge.setDefaultAttendantDuty(null);
        sgeRef.setDefaultDuty(null);
        sge.setDefaultDuty(null);
        sgeRef.setHomeBase(null);
        sge.setHomeBase(null);
        sgeRef.setDefaultFlightRules(null);
        sge.setDefaultFlightRules(null);
        sgeRef.setDefaultLaunchMethod(null);
        sge.setDefaultLaunchMethod(null);
        sgeRef.setPilot(!sge.isPilot());
        sge.setPilot(sgeRef.isPilot());
        return sgeRef;
    }

    /**
     * Returns the holder's first medical in set iteration order, or registers a new EASA class-2
     * medical with AME id "XXX" whose dates are all now. The tests compare AME ids to see whether
     * the medical survived the import.
     */
    private Medical ensureMedicalExists(Person p) {
        Medical aMedical;
        Set<Medical> medicals = mManager.queryByHolder(p);
        if (medicals.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            aMedical = new Medical(p);
            aMedical.setClassNo(2);
            aMedical.setType("EASA");
            aMedical.setAmeIdNo("XXX");
            aMedical.setInitialMedicalExamination(cal.getTime());
            aMedical.setDateOfIssue(cal.getTime());
            aMedical.setValidFrom(cal.getTime());
            // Validity runs one year from the issue date, for example from today to the same day
            // next year.
            cal.add(Calendar.YEAR, 1);
            aMedical.setValidUntil(cal.getTime());
            mManager.registerNewInstance(aMedical);
        } else {
            aMedical = medicals.iterator().next();
        }
        return aMedical;
    }

    /**
     * Returns the holder's first licence, or registers a new PPLA with number "XXX". That number
     * later shows whether the licence was kept or replaced.
     */
    private Licence ensureLicenceExists(Person p) {
        Licence sgeLicence;
        Set<Licence> licences = lManager.queryByHolder(p);
        if (licences.isEmpty()) {
            sgeLicence = new Licence(p, LicenceTitle.PPLA);
            sgeLicence.setNumber("XXX");
            lManager.registerNewInstance(sgeLicence);
        } else {
            sgeLicence = licences.iterator().next();
        }
        return sgeLicence;
    }

    /**
     * Asserts that every name field, gender, pilot flag and default attribute matches. The
     * defaults are compared with equals on testPerson's values, so all of them must be non-null.
     */
    private void checkAttributesEqual(
            Person testPerson, Person referencePerson) {
        assertTrue(testPerson.getFirstName().equals(
                referencePerson.getFirstName()));
        assertTrue(testPerson.getName().equals(
                referencePerson.getName()));
        assertTrue(testPerson.getMiddleName().equals(
                referencePerson.getMiddleName()));
        assertTrue(testPerson.getGender() == referencePerson.getGender());
        assertTrue(testPerson.isPilot() == referencePerson.isPilot());
        assertTrue(testPerson.getDefaultAircraft().equals(
                referencePerson.getDefaultAircraft()));
        assertTrue(testPerson.getDefaultAttendantDuty().equals(
                referencePerson.getDefaultAttendantDuty()));
        assertTrue(testPerson.getDefaultDuty().equals(
                referencePerson.getDefaultDuty()));
        assertTrue(testPerson.getDefaultFlightRules().equals(
                referencePerson.getDefaultFlightRules()));
        assertTrue(testPerson.getDefaultLaunchMethod().equals(
                referencePerson.getDefaultLaunchMethod()));
        assertTrue(testPerson.getHomeBase().equals(
                referencePerson.getHomeBase()));
    }

    /**
     * Name fields and gender must still match, the pilot flags must differ (exclusive or), and
     * each default must be either null or different from the reference's value.
     */
    private void checkAttributesNotEqual(
            Person testPerson, Person referencePerson) {
        assertTrue(testPerson.getFirstName().equals(
                referencePerson.getFirstName()));
        assertTrue(testPerson.getName().equals(
                referencePerson.getName()));
        assertTrue(testPerson.getMiddleName().equals(
                referencePerson.getMiddleName()));
        assertTrue(testPerson.getGender() == referencePerson.getGender());
        assertTrue(testPerson.isPilot() ^ referencePerson.isPilot());
        assertTrue(testPerson.getDefaultAircraft() == null ||
                !testPerson.getDefaultAircraft().equals(
                referencePerson.getDefaultAircraft()));
        assertTrue(testPerson.getDefaultAttendantDuty() == null ||
                !testPerson.getDefaultAttendantDuty().equals(
                referencePerson.getDefaultAttendantDuty()));
        assertTrue(testPerson.getDefaultDuty() == null ||
                !testPerson.getDefaultDuty().equals(
                referencePerson.getDefaultDuty()));
        assertTrue(testPerson.getDefaultFlightRules() == null ||
                !testPerson.getDefaultFlightRules().equals(
                referencePerson.getDefaultFlightRules()));
        assertTrue(testPerson.getDefaultLaunchMethod() == null ||
                !testPerson.getDefaultLaunchMethod().equals(
                referencePerson.getDefaultLaunchMethod()));
        assertTrue(testPerson.getHomeBase() == null ||
                !testPerson.getHomeBase().equals(
                referencePerson.getHomeBase()));
    }

    /**
     * Used after MERGE to show that every cleared default was filled from the file.
     */
    private void checkAttributesNotNull(Person testPerson) {
        assertNotNull(testPerson.getDefaultAircraft());
        assertNotNull(testPerson.getDefaultAttendantDuty());
        assertNotNull(testPerson.getDefaultDuty());
        assertNotNull(testPerson.getDefaultFlightRules());
        assertNotNull(testPerson.getDefaultLaunchMethod());
        assertNotNull(testPerson.getHomeBase());
    }

    /**
     * An empty file under KEEP must give no parse errors and leave every counter at zero. erronous
     * is checked against NO_OF_PERSONS_NOT_IN_FILE, which is zero.
     */
    public void testEmpty() throws URISyntaxException {
        URL url = getClass().getResource(XML_EMPTY_FILENAME);
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);
        importer.setDuplicateOptions(DuplicateOptions.KEEP);
        importer.run(null);
        errors = importer.getParseErrors();
        assertTrue(!errors.hasErrors());

        ImportCounters counters = importer.getCounters();
        assertEquals(NO_OF_PERSONS_NOT_IN_FILE, counters.erronous);
        assertEquals(0, counters.registered);
        assertEquals(0, counters.merged);
        assertEquals(0, counters.replaced);
    }

    /**
     * A file without an aircrafts container must still import its persons.
     */
    public void testImportWithoutAircraft() throws URISyntaxException {
        // The relative resource name resolves inside this test's package.
        URL url = getClass().getResource(XML_TESTDATA_NO_AIRCRAFT_FILENAME);
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);
        importer.setDuplicateOptions(DuplicateOptions.KEEP);
        importer.run(null);
        errors = importer.getParseErrors();
        assertTrue(!errors.hasErrors());

        // Both persons in the file are new, so both count as registered, and the aircraft count
        // stays unchanged.
        assertEquals(2, importer.getCounters().registered);
        assertEquals(2 + initialNoOfPersons, pManager.getPersons().size());
        assertNotNull(pManager.queryByName(new Person("Nagel", "Otto", Gender.MALE)));
        assertEquals(initialNoOfAc, acManager.getAircrafts().size());
    }

    /**
     * Under KEEP every previously stored person is counted as erronous and only new ones are
     * registered; for example, 20 stored persons give 20 erronous and 2 registered. The changed
     * test person, its medical and its licence must all come through untouched.
     */
    public void testImportKeep() {
        Person sge = pManager.queryByName(testPerson);
        Person sgeRef = createDifferentReferencePerson(sge);
        Medical aMedical = ensureMedicalExists(sge);
        Licence sgeLicence = ensureLicenceExists(sge);

        importer.setDuplicateOptions(DuplicateOptions.KEEP);
        importer.run(null);
        errors = importer.getParseErrors();
        assertTrue(!errors.hasErrors());

        ImportCounters counters = importer.getCounters();
        assertEquals(FILE_NO_OF_PERSONS, pManager.getPersons().size());
        assertEquals(initialNoOfPersons - NO_OF_PERSONS_NOT_IN_FILE,
                counters.erronous);
        assertEquals(FILE_NO_OF_PERSONS - initialNoOfPersons +
                NO_OF_PERSONS_NOT_IN_FILE, counters.registered);
        assertEquals(0, counters.merged);
        assertEquals(0, counters.replaced);

        sge = pManager.queryByName(testPerson);
        // The stored person must still carry the values chosen by createDifferentReferencePerson,
        // not the file's values.
        checkAttributesEqual(sge, sgeRef);
        Set<Medical> medicals = mManager.queryByHolder(sge);
        Medical anotherMedical = medicals.iterator().next();
        assertEquals(aMedical.getAmeIdNo(), anotherMedical.getAmeIdNo());
        Set<Licence> licences = lManager.queryByHolder(sge);
        assertTrue(!licences.isEmpty());
        Licence aLicence = licences.iterator().next();
        assertTrue(sgeLicence.getNumber().equals(aLicence.getNumber()));

        // The file's airfield and aircraft are still added even though the existing person is not
        // overwritten.
        assertEquals(1 + initialNoOfAirfields, afManager.getAirfields().size());
        Airfield efoo = afManager.queryByIcaoAndName(referencedAF);
        assertNotNull(efoo);
        assertNotNull(efoo.getPosition());
        assertEquals(1 + initialNoOfAc, acManager.getAircrafts().size());
        Aircraft defoo = acManager.queryAircraftRegistration(
                referencedAircraft.getRegistration());
        assertNotNull(defoo);
        assertTrue(sge.getDefaultAircraft().equals(sgeRef.getDefaultAircraft()));
        assertTrue(sge.getHomeBase().equals(sgeRef.getHomeBase()));
    }


    /**
     * Under REPLACE each previously stored person counts as replaced and none as erronous. The
     * test person must take the file's defaults, a medical with a different AME id, and two
     * licences.
     */
    public void testImportReplace() {
        Person sge = pManager.queryByName(testPerson);
        Person sgeRef = createDifferentReferencePerson(sge);
        Medical aMedical = ensureMedicalExists(sge);
        Licence sgeLicence = ensureLicenceExists(sge);
        importer.setDuplicateOptions(DuplicateOptions.REPLACE);
        importer.run(null);
        errors = importer.getParseErrors();
        assertTrue(!errors.hasErrors());

        ImportCounters counters = importer.getCounters();
        assertEquals(FILE_NO_OF_PERSONS, pManager.getPersons().size());
        assertEquals(FILE_NO_OF_PERSONS - initialNoOfPersons +
                NO_OF_PERSONS_NOT_IN_FILE, counters.registered);
        assertEquals(initialNoOfPersons - NO_OF_PERSONS_NOT_IN_FILE,
                counters.replaced);
        assertEquals(0, counters.merged);
        assertEquals(0, counters.erronous);

        sge = pManager.queryByName(testPerson);
        checkAttributesNotEqual(sge, sgeRef);
        Set<Medical> medicals = mManager.queryByHolder(sge);
        assertEquals(1, medicals.size());
        Medical anotherMedical = medicals.iterator().next();
        // A different AME id shows that the medical from ensureMedicalExists was replaced rather
        // than kept.
        assertTrue(!aMedical.getAmeIdNo().equals(anotherMedical.getAmeIdNo()));
        assertEquals(2, lManager.queryByHolder(sge).size());
        // The PPLA title looks up the file's licence of the same title; its number must differ
        // from "XXX", and it carries one English proficiency at level 5.
        Licence aLicence = lManager.queryByHolder(sge, sgeLicence.getTitle());
        assertNotNull(aLicence);
        assertTrue(!sgeLicence.getNumber().equals(aLicence.getNumber()));
        assertEquals(1, aLicence.getLanguageProficiencies().size());
        LanguageProficiency lang =
                aLicence.getLanguageProficiencies().iterator().next();
        assertEquals(5, lang.getLevel());
        // Compares display names in the default locale instead of the Locale objects themselves.
        assertTrue(new Locale("EN").getDisplayLanguage().equals(
                lang.getLanguage().getDisplayLanguage()));
        assertNotNull(lang.getValidUntil());
        // The file also supplies an FAA_PPLA licence with no expiry and a single class rating.
        aLicence = lManager.queryByHolder(sge, LicenceTitle.FAA_PPLA);
         assertNotNull(aLicence);
        assertNull(aLicence.getValidUntil());
        assertEquals(1, aLicence.getClassRatings().size());

        assertEquals(1 + initialNoOfAirfields, afManager.getAirfields().size());
        Airfield efoo = afManager.queryByIcaoAndName(referencedAF);
        assertNotNull(efoo);
        assertNotNull(efoo.getPosition());
        assertEquals(1 + initialNoOfAc, acManager.getAircrafts().size());
        Aircraft defoo = acManager.queryAircraftRegistration(
                referencedAircraft.getRegistration());
        assertNotNull(defoo);
        // The defaults must now point to the aircraft and airfield the file added.
        assertTrue(sge.getDefaultAircraft().equals(defoo));
        assertTrue(sge.getHomeBase().equals(efoo));
    }

    /**
     * Clears the test person's defaults and removes its medical and licences, so that MERGE has
     * gaps to fill. Six existing persons are expected to be merged and the remaining stored
     * persons counted as erronous; for example, 20 stored persons give 6 merged and 14 erronous.
     */
    public void testImportMerge() {
        Person sge = pManager.queryByName(testPerson);
        createNulledReferencePerson(sge);
        Set<Medical> medicals = mManager.queryByHolder(sge);
        if (!medicals.isEmpty()) {
            // The test data is expected to hold at most one medical for this person.
            assertEquals(1, medicals.size());
            Medical aMedical = medicals.iterator().next();
            mManager.delete(aMedical);
        }
        Set<Licence> sgeLicences = lManager.queryByHolder(sge);
        for (Licence l : sgeLicences)
            lManager.delete(l);
        importer.setDuplicateOptions(DuplicateOptions.MERGE);
        importer.run(null);
        errors = importer.getParseErrors();
        assertTrue(!errors.hasErrors());

        ImportCounters counters = importer.getCounters();
        assertEquals(FILE_NO_OF_PERSONS, pManager.getPersons().size());
        assertEquals(FILE_NO_OF_PERSONS - initialNoOfPersons +
                NO_OF_PERSONS_NOT_IN_FILE, counters.registered);
        assertEquals(0, counters.replaced);
        assertEquals(6, counters.merged);
        assertEquals(initialNoOfPersons - 6,
                counters.erronous);

        sge = pManager.queryByName(testPerson);
        checkAttributesNotNull(sge);
        assertNotNull(mManager.queryByHolder(sge));
        // Both licences come from the file, since all stored ones were deleted before the import.
        assertEquals(2, lManager.queryByHolder(sge).size());
        Licence aLicence = lManager.queryByHolder(sge, LicenceTitle.FAA_PPLA);
        assertNotNull(aLicence);
        aLicence = lManager.queryByHolder(sge, LicenceTitle.PPLA);
        assertNotNull(aLicence);

        assertEquals(1 + initialNoOfAirfields, afManager.getAirfields().size());
        Airfield efoo = afManager.queryByIcaoAndName(referencedAF);
        assertNotNull(efoo);
        assertNotNull(efoo.getPosition());
        assertEquals(1 + initialNoOfAc, acManager.getAircrafts().size());
        Aircraft defoo = acManager.queryAircraftRegistration(
                referencedAircraft.getRegistration());
        assertNotNull(defoo);
        // Merged defaults must resolve to the aircraft and airfield created by this import.
        assertTrue(sge.getDefaultAircraft().equals(defoo));
        assertTrue(sge.getHomeBase().equals(efoo));
    }

    /**
     * The medicals file under REPLACE gives the same counters as the default file. The test person
     * ends up with two medicals, told apart by their type string: EASA class 2 and FAA class 3.
     */
    public void testImportMedicals() throws URISyntaxException {
        URL url = getClass().getResource(XML_TESTDATA_MEDICALS_FILENAME);
        importFile = new File(url.toURI());
        importer.setImportFile(importFile);
        importer.setDuplicateOptions(DuplicateOptions.REPLACE);
        importer.run(null);
        errors = importer.getParseErrors();
        assertTrue(!errors.hasErrors());

        ImportCounters counters = importer.getCounters();
        assertEquals(FILE_NO_OF_PERSONS, pManager.getPersons().size());
        assertEquals(FILE_NO_OF_PERSONS - initialNoOfPersons +
                NO_OF_PERSONS_NOT_IN_FILE, counters.registered);
        assertEquals(initialNoOfPersons - NO_OF_PERSONS_NOT_IN_FILE,
                counters.replaced);
        assertEquals(0, counters.merged);
        assertEquals(0, counters.erronous);
        Person sge = pManager.queryByName(testPerson);
        Set<Medical> medicals = mManager.queryByHolder(sge);
        assertEquals(2, medicals.size());
        Medical medical =
                mManager.queryByHolder(sge, "EASA");
        assertNotNull(medical);
        assertEquals(2, medical.getClassNo());
        medical =
                mManager.queryByHolder(sge, "FAA");
        assertNotNull(medical);
        assertEquals(3, medical.getClassNo());
    }


}
