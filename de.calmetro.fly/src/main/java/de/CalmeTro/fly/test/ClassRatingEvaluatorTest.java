/*
 * Exercises ClassRatingEvaluator.getClassRatingStatus against a FlightLog that each test fills
 * with entries built from the inherited createFlight helpers, then asserts on the flags and
 * missing takeoff and landing counts of the returned ClassRatingStatus. setUp first runs the base
 * fixture, which supplies the empty log, the reference date today, the SEP class and the aircraft
 * ac1, then adds a licence, an SEP rating and two class and rating pairs. The private create
 * helpers vary only flight time and date, and all of them pass zero takeoffs and landings. Several
 * tests call other tests or the setUpFor helpers first, so log entries and the swapped class field
 * build up within one test method.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.ClassRatingEvaluator;
import de.CalmeTro.fly.ClassRatingStatus;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.util.Pair;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ClassRatingEvaluatorTest extends EvaluatorTest {

    private LicenceTestdata licenceTestdata;
    private ClassRatingEvaluator eval;
    private Licence aLicence;
    private Rating sepRating;
    /**
     * Pairs the SEP class with sepRating, while tmgWithSepRatingId pairs the TMG class with the
     * very same Rating object; testRatingIdEquality expects these two pairs to compare equal.
     */
    private Pair<AircraftClass, Rating> sepRatingId;
    private Pair<AircraftClass, Rating> tmgWithSepRatingId;

    public ClassRatingEvaluatorTest(String name) {
        super(name);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(ClassRatingEvaluatorTest.class);
        return suite;
    }

    @Override
    protected void setUp() throws Exception {
        // Must come first, because the base setUp creates log, today, acClassSEP and ac1; the
        // assignments below then replace acTestdata and flData with fresh instances.
        super.setUp();
        this.acTestdata = new AircraftTestdata();
        this.licenceTestdata = new LicenceTestdata();
        this.flData = new FlightLogTestdata();
        this.eval = new ClassRatingEvaluator();
        this.aLicence = this.licenceTestdata.getPaflLicence();
        // One Rating object is built here and shared by both pairs below.
        this.sepRating = this.acTestdata.createSepRating();
        this.sepRatingId = new Pair<AircraftClass, Rating>(this.acTestdata.getAircraftClassSEP(), this.sepRating);
        this.tmgWithSepRatingId = new Pair<AircraftClass, Rating>(this.acTestdata.getAircraftClassTMG(), this.sepRating);
    }

    public void testGetStatusNoFlightSEP() {
        // Takes the rating at index 0 of the SEP class instead of sepRating; with the log still
        // empty, every missing count is expected to be zero and the overall status OK.
        Rating rating = this.acClassSEP.getRating(0);
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, rating, this.today);
        assertTrue(status.isFlightTimeLogbookOk());
        assertEquals(0, status.getNbrTakeoffsMissing());
        assertEquals(0, status.getNbrLandingsMissing());
        assertEquals(0, status.getNbrTakeoffsMissingRenew());
        assertEquals(0, status.getNbrLandingsMissingRenew());
        assertTrue(status.isStatusOk());
    }
    public void testGetStatusNoFlightMEP() {

    }

    public void testGetStatusNoFlightTurbine() {


    }

    public void testGetStatusNoFlightUL() {

    }

    public void testGetStatusNoFlightGLD() {

    }

    private void checkStatusFinalNeedsExamination(AircraftClass ac, Rating rating) {
        // Shared assertion for a state in which a check is due: the reminder is needed and
        // instruction is not direct.
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, ac, rating, this.today);
        assertTrue(status.isCheckingReminderNeeded());
        assertTrue(status.isInstructionDirect() == false);
    }

    private void checkStatusFinalNotNeedsExaminationAllZero(AircraftClass ac, Rating rating) {
        // Counterpart of the helper above: no reminder, direct instruction, and all four missing
        // counts zero.
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, ac, rating, this.today);
        assertTrue(status.isCheckingReminderNeeded() == false);
        assertTrue(status.isInstructionDirect() == true);
        assertAllZero(status);
    }

    private void assertAllZero(ClassRatingStatus status) {
        assertAll(status, 0, 0, 0, 0);
    }


    private void assertAllInitialSep(ClassRatingStatus status) {
        // Passes landings before takeoffs to match the parameter order of assertAll, with the SEP
        // initial counts repeated for the renew pair.
        assertAll(status, ClassRatingEvaluator.NBR_LANDINGS_INITIAL_SEP,
                ClassRatingEvaluator.NBR_TAKEOFFS_INITIAL_SEP,
                ClassRatingEvaluator.NBR_LANDINGS_INITIAL_SEP,
                ClassRatingEvaluator.NBR_TAKEOFFS_INITIAL_SEP
        );
    }

    /**
     * Initial ist die Erteilung der Klasse und Type
     */
    private void assertAllInitialEasaLapl(ClassRatingStatus status) {
        // For LAPL only the initial pair is nonzero; both renew counts are expected to be zero.
        assertAll(status, ClassRatingEvaluator.NBR_LANDINGS_INITIAL_LAPL,
                ClassRatingEvaluator.NBR_TAKEOFFS_INITIAL_LAPL,
                0,
                0
        );
    }

    /**
     * Argument order is landings then takeoffs, initial pair first and renew pair second, so
     * assertAll(s, 0, 0, 0, 0) requires nothing missing at all.
     */
    private void assertAll(ClassRatingStatus status, int landingsIni, int takeoffIni,
                           int landingsRenew, int takeoffRenew) {
        assertEquals(landingsIni, status.getNbrLandingsMissingInitial());
        assertEquals(takeoffIni, status.getNbrTakeoffsMissingInitial());
        assertEquals(landingsRenew, status.getNbrLandingsMissingRenew());
        assertEquals(takeoffRenew, status.getNbrTakeoffsMissingRenew());
    }

    public void testGetStatusAllButCheckflightToday() {
        // A flight with MILLIS_PER_DAY of flight time but no takeoffs or landings is expected to
        // leave a check reminder pending.
        this.log.addEntry(createSepFlight3());


        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log,
                this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(status.isCheckingReminderNeeded());
    }

    public void testGetStatusAllButLandingsToday() {

        // Same entry as above; here only the flight-time side is checked, which the logged day of
        // time satisfies.
        this.log.addEntry(createSepFlight3());
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log,
                this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(status.isFlightTimeLogbookOk());

    }

    private void addFI(FlightLogEntry entry) {
    }
    public void testGetStatusAllButFlightTimeToday() {
        // The check flight carries zero flight time, so the logbook flight-time condition is
        // expected to fail.
        this.log.addEntry(createSepCheckFlight3());

        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log,
                this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(!status.isFlightTimeLogbookOk());

    }

    public void testGetStatusAllToday() {
        this.log.addEntry(createSepFlight3());
        // danach wieder auf die logbook ready mit dem Check Flight stellen
        FlightLogEntry f = createSepCheckFlight3();
        // Adding the zero-time check flight after the timed flight must not undo the flight-time
        // result, since the day of time is still in the log.
        this.log.addEntry(f);


        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(status.isFlightTimeLogbookOk());

    }

    private void setUpForTmg() {
        this.acClassSEP = this.acTestdata.getAircraftClassTMG();
        this.pilot = this.acTestdata.getPersonHans();
    }

    private void setUpForEasaLapla() {
        this.acClassSEP = this.acTestdata.getAircraftClassSEP();
        this.pilot = this.acTestdata.getPersonHans();
        this.ac1 = this.acTestdata.getAircraftC172();
    }

    public void testGetStatusAllTodayLicenceExpires12Month() {
        this.log.addEntry(createSepFlight3());

        // danach wieder auf die logbook ready mit dem Check Flight stellen
        FlightLogEntry f = createSepCheckFlight3();
        this.log.addEntry(f);
        // Renews the licence as of today before evaluating; the flight-time result is expected to
        // stay OK.
        this.aLicence.renew(this.today);
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(status.isFlightTimeLogbookOk());

    }

    public void testGetStatusSequenceSEP() {
        // kein Kontrollflug steht an
        testGetStatusAllToday();
        // testGetStatusAllToday ran in this same instance, so the log already holds its two
        // entries when this step adds a third.
        checkConditionEndOfSeqeunceSep();

    }

    public void testGetStatusSequenceSEPandTMG() {


    }

    public void testGetStatusSequenceSEP2() {
        // Repeats the full sequence; JUnit 3 builds a new instance and runs setUp for each test
        // method, so this run also starts from an empty log.
        testGetStatusSequenceSEP();

    }

    private void checkConditionEndOfSeqeunceSep() {

        // danach wieder auf die logbook ready mit dem Check Flight stellen
        FlightLogEntry f = createSepCheckFlight3();
        this.log.addEntry(f);

        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log,
                this.aLicence, this.acClassSEP, this.sepRating, this.today);
        // After this second check flight, all four missing counts, initial and renew, are expected
        // to be zero.
        assertAllZero(status);

    }

    private FlightLogEntry createSepCheckFlight3() {
        // Date is mutable, so the clone keeps the entry from sharing the fixture's today object;
        // the cast is needed because clone returns Object.
        FlightLogEntry f = createFlight(this.ac1,
                (Date) this.today.clone(), 0);
        f.setFlightTime(0);
        return f;
    }


    private FlightLogEntry createSepFlight3() {
        FlightLogEntry f;
        f = createFlight(this.ac1,
                (Date) this.today.clone(), 0);
        // One full MILLIS_PER_DAY of flight time, which is what the flight-time assertions rely
        // on.
        f.setFlightTime(FlightLogEntry.MILLIS_PER_DAY);

        return f;
    }

    private FlightLogEntry createSepFlightDutyOther3() {
        FlightLogEntry f;
        // Sets no flight time, unlike the two helpers above.
        f = createFlight(this.ac1,
                (Date) this.today.clone(), 0);
        return f;
    }

    private FlightLogEntry createSepFlight367TooOld() {
        FlightLogEntry f;
        f = createFlight(this.ac1,
                new Date(this.today.getTime() - 367L * FlightLogEntry.MILLIS_PER_DAY), 0);
        return f;
    }

    /**
     * Builds a three-entry log step by step and asserts the state after two entries (flight time
     * OK, check still needed) and after three (one-year expiry reminder OK); testReadFlights and
     * testReadFlights2 build on this state.
     */
    private void createLogWithFlights() {
        this.log.addEntry(createSepFlight3());
        assertTrue(this.log.getEntries().size() == 1);
        FlightLogEntry tmp = createSepFlight3();
        // Both entries have the same aircraft, date and values, and the size check expects the log
        // to keep each of them.
        this.log.addEntry(tmp);
        assertTrue(this.log.getEntries().size() == 2);
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(status.isFlightTimeLogbookOk());
        assertTrue(status.isCheckingReminderNeeded());
        tmp = createSepFlight3();
        this.log.addEntry(tmp);
        status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(status.isExpireReminder1yOk());
    }


    /**
     * Checks the time limitation of the evaluator.
     */
    public void testReadFlights() {
        createLogWithFlights();
        // The 367-day-old entry raises the log to four entries, and the check flight below to
        // five; the expiry reminder must still be OK with the old entry present.
        FlightLogEntry oldOne = createSepFlight367TooOld();
        this.log.addEntry(oldOne);
        assertEquals(4, this.log.getEntries().size());
        FlightLogEntry tmp = createSepCheckFlight3();

        this.log.addEntry(tmp);
        assertTrue(this.log.getEntries().size() == 5);

        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(status.isExpireReminder1yOk());
    }


    public void testReadFlights2() {
        createLogWithFlights();

        // leg noch etwas drauf

        FlightLogEntry flightEntry = createSepFlightDutyOther3();

        this.log.addEntry(flightEntry);

        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log,
                this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertEquals(0, status.getNbrLandingsMissing());
        assertTrue(status.getNbrTakeoffsMissing() == 0);

    }

    public void testReadFlights3() {
        this.log.addEntry(createSepFlight3());

        // SEP flights do not count for the MEP class
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log,
                this.aLicence,
                this.acClassMepWater, AircraftTestdata.createMepRating(),
                this.today);
        assertTrue(!status.isFlightTimeLogbookOk());
    }


    /**
     * Test der Kompletten eval. Der Logbook Teil
     *
     */
    public void testReadFlights4() {
        // Replaces the fixture date with a fixed instant; the licence must then report more than
        // 1000 days, and with the log still empty the flight-time condition fails.
        this.today = new Date(1128201935901L);

        assertTrue(this.aLicence.status(this.today).getNbrDays() > 1000);

        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log,
                this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertTrue(!status.isFlightTimeLogbookOk());
    }


    public void testLookBackDaysJarSep() {
        // getLookBackDaysJar takes no log or date and is expected to return 136.
        assertEquals(this.eval.getLookBackDaysJar(), 136);
    }

    private void setUpForFaa() {
        // Swaps only the class field to the FAA class; aLicence and sepRating stay the same.
        this.acClassSEP = this.acTestdata.getAircraftClassFAA();
    }

    public void testLookBackDaysFaaSep() {
        setUpForFaa();
        assertEquals(this.eval.calcLookBackDaysFhhsFaaDacaying(this.acTestdata.getDateMaz(2017)), 90);
    }

    public void testGetStatusStringFaaSepRenew() {
        setUpForFaa();
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertEquals("renew", status.getStatusString());
    }

    public void testGetStatusStringFaaSepNeed() {
        setUpForFaa();
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertEquals("need", status.getStatusString());
    }

    public void testGetStatusStringFaaSepExpired() {
        setUpForFaa();
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.sepRating, this.today);
        assertEquals("expired", status.getStatusString());
    }

    public void testRatingIdEquality() {
        assertTrue(this.sepRatingId.equals(this.sepRatingId));
        // The pairs share the Rating object but hold different classes (SEP and TMG), and are
        // still expected to be equal.
        assertTrue(this.sepRatingId.equals(this.tmgWithSepRatingId));

    }

    public void testRatingEquality() {
        assertTrue(this.sepRating.equals(this.sepRating));
        // A rating compared with an object of another type, here the licence, must not be equal.
        assertFalse(this.sepRating.equals(this.aLicence));

    }

    public void testEasaLaplaNoFlightsNoExercise() {
        // std Lappi mit allen daten gültig
        setUpForTmg();
        // setUpForTmg set the pilot, but the class is replaced here by LAPLA, so the TMG class
        // takes no part in the evaluation.
        this.acClassSEP = this.acTestdata.getAircraftClassLAPLA();

        // Evaluates with the LAPLA class's own rating; with an empty log the missing landings
        // equal NBR_LANDINGS_INITIAL_LAPL.
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.acClassSEP.getAircraftRating(), this.today);
        assertFalse(status.isFlightTimeLogbookOk());
        assertEquals(ClassRatingEvaluator.NBR_LANDINGS_INITIAL_LAPL, status.getNbrLandingsMissing());
    }

    public void testEasaLaplaExerciseOk() {
        // Runs the no-flight test first in this instance, so acClassSEP already holds the LAPLA
        // class before the day-long flight is added.
        testEasaLaplaNoFlightsNoExercise();
        this.log.addEntry(createSepFlight3());

        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.acTestdata.getAircraftClassLAPLA().getAircraftRating(), this.today);
        assertTrue(status.isExerciseReminderOk());
    }

    public void testEasaLaplaNoExerciseFlightsBeforeIssue() {
        // lege ein Flug vor das Ausstellungsdatum und es muss noch immer ClassStatus Fail liefern
        FlightLogEntry entry2 = createSepFlight367TooOld();
        this.log.addEntry(entry2);
        // This test keeps the SEP class left by setUp and evaluates it with that class's own
        // getAircraftRating, unlike the two LAPLA tests above.
        ClassRatingStatus status = this.eval.getClassRatingStatus(this.log, this.aLicence, this.acClassSEP, this.acClassSEP.getAircraftRating(), this.today);
        assertFalse(status.isFlightTimeLogbookOk());
        assertTrue(status.isExerciseReminderOk());
        // With only the 367-day-old entry in the log, the missing landing count is expected to
        // stay at the LAPL initial value.
        assertTrue(status.getNbrLandingsMissing() == ClassRatingEvaluator.NBR_LANDINGS_INITIAL_LAPL);

    }
}
