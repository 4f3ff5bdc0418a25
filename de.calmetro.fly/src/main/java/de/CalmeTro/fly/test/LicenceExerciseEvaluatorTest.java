/*
 * JUnit 3 tests for LicenceExerciseEvaluator that build flight logs and check the status it
 * computes for chosen licences. setUp makes a new evaluator, licence list and rating set for each
 * test, and setUpLicence loads the licences a test needs into the evaluator. Each test then fills
 * the log and date inherited from EvaluatorTest with entries from the create* helpers, often
 * re-dating or changing one entry between adds. It then calls getEffectiveStatus at a day offset
 * from date, with or without ratings. Finally it asserts validity, currency, expired or pending
 * counts and the per-requirement current values.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightType;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceExerciseEvaluator;
import de.CalmeTro.fly.LicenceExerciseStatus;
import de.CalmeTro.fly.LicenceItem;
import de.CalmeTro.fly.LicenceRequirement;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

/** This class performs tests on the licence status evaluation. */
public class LicenceExerciseEvaluatorTest extends EvaluatorTest {

    /**
     * Source of Licence objects by title; a new one is made for every test in setUp.
     */
    private LicenceTestdata licenceTestdata;
    /**
     * Evaluator under test; tests call setUpLicence to give it licences before asking for a
     * status.
     */
    private LicenceExerciseEvaluator eval;
    /**
     * List handed to the evaluator by setUpLicence, which clears and refills it.
     */
    private List<Licence> licences;
    /**
     * Passed only to the three-argument getEffectiveStatus overload; the two-argument calls never
     * see it.
     */
    private Set<Rating> ratings;
    /**
     * Shared aircraft fixtures; only acUl passes true as the last constructor argument.
     */
    protected Aircraft acTmg = new Aircraft('D', "354", "TMG", false);
    protected Aircraft acUl = new Aircraft('D', "123", "UL1",true);
    protected Aircraft acGld = new Aircraft('D', "999", "GLD", false);
    
    public LicenceExerciseEvaluatorTest(String name)
    {
        super(name);
    }
    
    /**
     * TestSuite built from the class collects every public method whose name starts with "test",
     * so new cases only need that prefix.
     */
    public static Test suite()
    {
        return new TestSuite(LicenceExerciseEvaluatorTest.class);
    }

    @Override
    protected void setUp() throws Exception {
    	// The base setup runs first; the tests below rely on the inherited log and date it leaves
    	// in place.
    	super.setUp();
    	// These objects are recreated per test, so licences and ratings from one test method never
    	// reach the next.
    	licenceTestdata = new LicenceTestdata();
    	eval    = new LicenceExerciseEvaluator();
    	licences = new ArrayList<Licence>();
    	ratings  = new HashSet<Rating>(); 
    }
    
    /** For performance reasons, only create a set of licences that we need. */
    private void setUpLicence(List<LicenceTitle> titles) {
        // Clearing first means a second call replaces the evaluator's licences instead of adding
        // to them.
        licences.clear();
        for (LicenceTitle title : titles) {
            licences.add(licenceTestdata.getLicence(title));
        }
        // ArrayList.add always appends, so a duplicate title gives two entries and the count still
        // matches titles.size().
        assertEquals(titles.size(), licences.size());
        eval.setLicences(licences);        
    }

    // Tests for new pilots ---------------------------------------------------
    
    /** By definition, a pilot in initial training is in valid status. */
    private void internalTestGetStatusNoFlight(LicenceTitle title) {
        setUpLicence( Arrays.asList(title) );
    	// Precondition: the inherited log starts empty for each test.
    	assertEquals(0, log.numFlights());
    	// The two-argument overload takes no ratings, so only the licence and an empty log decide
    	// the result.
    	LicenceExerciseStatus status = eval.getEffectiveStatus(log, date);
    	assertTrue(status.valid);
    	assertTrue(status.allCurrent());
    }
    
    public void testGetStatusNoFlightPPLA() {
        internalTestGetStatusNoFlight(LicenceTitle.PPLA);
    }
    
    public void testGetStatusNoFlightPPLN() {
        internalTestGetStatusNoFlight(LicenceTitle.PPLN);
    }
    
    public void testGetStatusNoFlightPPLH() {
        internalTestGetStatusNoFlight(LicenceTitle.PPLH);
    }

    public void testGetStatusNoFlightUL() {
        internalTestGetStatusNoFlight(LicenceTitle.PPLUL);
    }
    
    public void testGetStatusNoFlightGLD() {
    	setUpLicence( Arrays.asList(LicenceTitle.PPLA) );
    	assertEquals(0, log.numFlights());
    	// The glider rating is dated 10 days before the reference date and the status is taken 12
    	// days after it; with no flights it must still count as valid and current.
    	ratings.add( new Rating(date.adjust(-10), 'E', Rating.CLASS_GLIDER) );
    	LicenceExerciseStatus status = eval.getEffectiveStatus(log, ratings, date.adjust(12));
    	assertTrue(status.valid);
    	assertTrue(status.allCurrent());
    }
    
    private void assertAllZero(LicenceExerciseStatus status) {
        // Every requirement's current value must be zero.
        assertAll(status, 0, 0, 0, 0);
    }
    
    private void assertAllInitialSep(LicenceExerciseStatus status) {
        // This is the count asserted by internalTestGetStatusSequence after 26 or 40 logged
        // flights.
        assertAll(status, 10, 10, 10, 10);
    }
    
    /**
     * Matches requirements by their order in status.values(): the first is checked against nTow,
     * the second against nLandings, the third against nCheckFlights, and each further one against
     * nFlights. With five requirements, for example, positions 3 and 4 are both compared with
     * nFlights; with fewer than four, the later expected values go unchecked.
     */
    private void assertAll(LicenceExerciseStatus status,
    					   int nTow,
    					   int nLandings,
    					   int nCheckFlights,
    					   int nFlights) 
    {
        int num = 0;
        for (LicenceRequirement requirement : status.values()) {
            switch (num) {
            case 0: assertEquals(nTow,         requirement.getCurrent()); break;
            case 1: assertEquals(nLandings,    requirement.getCurrent()); break;
            case 2: assertEquals(nCheckFlights,requirement.getCurrent()); break;
            default: assertEquals(nFlights,    requirement.getCurrent()); break;
            }
            num++;
        }
    }


    
    // Tests for pilots in training -------------------------------------------
     
    private void internalGetStatusAllButCheckflightToday(LicenceTitle title, Aircraft aircraft) {
        setUpLicence( Arrays.asList(title) );
        int nTow = 0;
        int nLandings = 0;
        int nCheckFlights = 0;
        int i = 1;
        
        // One entry object is added on each pass and changed after the add. The loop runs for i =
        // 1 to 9, so nTow and nLandings both end at 9 and i ends at 10.
        FlightLogEntry entry = createSepFlight3(aircraft);
        do {
            log.addEntry(entry);
            nTow++;
            
            entry.setDate(date.adjust(i));
            // The landing count grows by one after every add, so the entry's value rises from its
            // initial count by one per pass.
            entry.setLandingCount(entry.getLandingCount() + 1);
            nLandings++;
            i++;
        } while (i < 10);
        
        // Now add check flight         
    	FlightLogEntry entry2 = createSepCheckFlight3(aircraft);
    	// The check flight lands on day 10, right after the nine loop passes.
    	entry2.setDate(date.adjust(i));
     	log.addEntry(entry2);
     	nCheckFlights++; 	
     	
     	// One more flight
    	FlightLogEntry entry3 = createSepFlight367(aircraft);
    	// Day 11; i is raised to 11 next, so the evaluation below happens on the same day as this
    	// flight.
    	entry3.setDate(date.adjust(i + 1));
     	log.addEntry(entry3);
    	i++;
     	
    	LicenceExerciseStatus status = eval.getEffectiveStatus(log, date.adjust(i));
    	assertTrue(status.valid);
    	// 9 loop flights + 1 check flight + 1 final flight = 11.
    	assertEquals(nTow + nCheckFlights + 1, log.numFlights());

    	// Expects tow 9, landings 9, check flights 1 and every remaining requirement 11 (the value
    	// of i).
    	assertAll(status, nTow, nLandings, nCheckFlights, i);
    }
    
    public void testGetStatusAllButCheckflightTodayPPLA() {
        internalGetStatusAllButCheckflightToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllButCheckflightTodayPPLN() {
        internalGetStatusAllButCheckflightToday(LicenceTitle.PPLN, acTmg);
    }
    
    public void testGetStatusAllButCheckflightTodayPPLH() {
        internalGetStatusAllButCheckflightToday(LicenceTitle.PPLH, acTmg);
    }

    public void testGetStatusAllButCheckflightTodayPPLA_TMG() {
        internalGetStatusAllButCheckflightToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllButCheckflightTodayPPLA_UL() {
        internalGetStatusAllButCheckflightToday(LicenceTitle.PPLA, acUl);
    }
    
    public void testGetStatusAllButCheckflightTodayPPLUL() {
        internalGetStatusAllButCheckflightToday(LicenceTitle.PPLUL, acUl);
    }
    
    public void testGetStatusAllButCheckflightTodayPPLC() {
       // One check flight per period, repeated on following days
       setUpLicence( Arrays.asList(LicenceTitle.PPLC) );
       LicenceExerciseStatus  status;
       // Two periods of 45 days each, one check flight logged per period.
       int  n       = 45;
       int  periods = 2;
       int  p       = 0;
       int  i       = 1;
       
       for (; p < periods; p++) {
           // First flight: Check flight
           int fid  = log.addEntry( createSepCheckFlight3(acTmg) ).getGlobalID();
           FlightLogEntry entry;
          
           // i is never reset, so the first period runs i = 1..44 and the second i = 45..89, and i
           // ends at 90. Each pass re-reads the period's check flight by its global ID and
           // re-dates it to day i+1.
           for (; i < (p + 1) * n; i++) {
               entry = log.getFlight(fid);
               entry.setDate(date.adjust(i + 1));
               // An entry with an instructor gets one more instructor seat; otherwise the front
               // seat count grows, and on reaching exactly 1 it is turned into instructor 2 with
               // front seat 0.
               if (entry.getInstructor() > 0) {
                   entry.setInstructor(entry.getInstructor() + 1);
               } else {
                   entry.setFrontseat(entry.getFrontseat() + 1);
                   if (entry.getFrontseat() == 1) {
                       // Simulate check flight PPL-C -> PPL-TMG
                       entry.setInstructor(2);
                       entry.setFrontseat(0);
                   }
               }
           }
       }
       
       // Evaluated on day 90: two flights in total, one per period, and nothing may be pending.
       status = eval.getEffectiveStatus(log, date.adjust(i));
       assertTrue(status.valid);
       assertEquals(periods, p);
       assertEquals(periods, log.numFlights());
       assertEquals(0, status.numPending());
    }

    private void internalTestGetStatusAllButLandingsToday(LicenceTitle title, Aircraft aircraft) {
        setUpLicence( Arrays.asList(title) );
        int nTow = 0;
        int nCheckFlights = 0;
        int i = 1;
        
        FlightLogEntry entry = createSepFlight3(aircraft);
        
        // Nine passes (i = 1..9), each adding the same undated entry plus a new check flight, so
        // 18 entries stay on the default date.
        do {
            log.addEntry(entry);
            nTow++;
            log.addEntry(createSepCheckFlight3(aircraft));
            nCheckFlights++;
            i++;
        } while (i < 10);
        
        // 7*60+32 = 452 minutes, dated day 10; the post-increment leaves i at 11 for the
        // evaluation.
        FlightLogEntry entry3 = createSepFlight732TooOld(aircraft);
        entry3.setDate(date.adjust(i++));
     	log.addEntry(entry3);
     	
     	// I am missing landings here
    	LicenceExerciseStatus status = eval.getEffectiveStatus(log, date.adjust(i));

    	assertTrue(!status.allCurrent());
    	// 9 + 9 + 1 = 19 entries.
    	assertEquals(nTow + nCheckFlights + 1, log.numFlights());
    }

    
    public void testGetStatusAllButLandingsTodayPPLA() {
        internalTestGetStatusAllButLandingsToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllButLandingsTodayPPLN() {
        internalTestGetStatusAllButLandingsToday(LicenceTitle.PPLN, acTmg);
    }
    
    public void testGetStatusAllButLandingsTodayPPLH() {
        internalTestGetStatusAllButLandingsToday(LicenceTitle.PPLH, acTmg);
    }

    public void testGetStatusAllButLandingsTodayPPLA_TMG() {
        internalTestGetStatusAllButLandingsToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllButLandingsTodayPPLA_UL() {
        internalTestGetStatusAllButLandingsToday(LicenceTitle.PPLA, acUl);
    }
    
    public void testGetStatusAllButLandingsTodayPPLUL() {
        internalTestGetStatusAllButLandingsToday(LicenceTitle.PPLUL, acUl);
    }
    
    /** Adds one more seat to the instructor count, or else to the front seat count. */
    private void addFI(FlightLogEntry entry) {
        // Same branching as the PPL-C loop, without the change from front seat to instructor.
        if (entry.getInstructor() > 0) {
            entry.setInstructor(entry.getInstructor() + 1);
        } else {
            entry.setFrontseat(entry.getFrontseat() + 1);
        }
    }   
    
    private void internalTestGetStatusAllButFlightTimeToday(LicenceTitle title, Aircraft aircraft) {
    	setUpLicence( Arrays.asList(title) );
    	int nTow = 0;
    	int nCheckFlights = 0;
    	int i = 1;

    	FlightLogEntry entry = createSepFlight3(aircraft);

    	// Like the check-flight helper above but without landing increments: nine adds on days up
    	// to 9, a check flight on day 10, a 367-minute flight on day 11, evaluated on day 11.
    	do {
    		log.addEntry(entry);
    		nTow++;

    		entry.setDate(date.adjust(i));
    		i++;
    	} while (i < 10);

    	// Now add check flight         
    	FlightLogEntry entry2 = createSepCheckFlight3(aircraft);
    	entry2.setDate(date.adjust(i));
    	log.addEntry(entry2);
    	nCheckFlights++; 	

    	FlightLogEntry entry3 = createSepFlight367(aircraft);
    	entry3.setDate(date.adjust(i + 1));
    	log.addEntry(entry3);
    	i++;

    	// I am missing FT here
    	assertTrue(!eval.getEffectiveStatus(log, date.adjust(i)).allCurrent());
    	// 9 + 1 + 1 = 11 entries.
    	assertEquals(nTow + nCheckFlights + 1, log.numFlights());
    }

    public void testGetStatusAllButFlightTimeTodayPPLA() {
        internalTestGetStatusAllButFlightTimeToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllButFlightTimeTodayPPLN() {
        internalTestGetStatusAllButFlightTimeToday(LicenceTitle.PPLN, acTmg);
    }
    
    public void testGetStatusAllButFlightTimeTodayPPLH() {
        internalTestGetStatusAllButFlightTimeToday(LicenceTitle.PPLH, acTmg);
    }

    public void testGetStatusAllButFlightTimeTodayPPLA_TMG() {
        internalTestGetStatusAllButFlightTimeToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllButFlightTimeTodayPPLA_UL() {
        internalTestGetStatusAllButFlightTimeToday(LicenceTitle.PPLA, acUl);
    }
    
    public void testGetStatusAllButFlightTimeTodayPPLUL() {
        internalTestGetStatusAllButFlightTimeToday(LicenceTitle.PPLUL, acUl);
    }
    
    private void internalTestGetStatusAllToday(LicenceTitle title, Aircraft aircraft) {
       setUpLicence( Arrays.asList(title) );
       int nTow = 0;
       int nCheckFlights = 0;
       int i = 1;

       // Same first nine adds as the flight-time case; the 367-minute flight is dated day 12
       // (i+2), but the status is taken on day 11.
       FlightLogEntry entry = createSepFlight3(aircraft);

       do {
           log.addEntry(entry);
           nTow++;

           entry.setDate(date.adjust(i));
           i++;
       } while (i < 10);

       // Now add check flight         
   	FlightLogEntry entry2 = createSepCheckFlight3(aircraft);
   	entry2.setDate(date.adjust(i));
    	log.addEntry(entry2);
    	nCheckFlights++; 	

    	FlightLogEntry entry3 = createSepFlight367(aircraft);
   	entry3.setDate(date.adjust(i + 2));
    	log.addEntry(entry3);
    	i++;

    	// The post-increment evaluates on day 11 and leaves i at 12 for the next flight.
    	assertTrue(eval.getEffectiveStatus(log, date.adjust(i++)).allCurrent());
    	
    	// Another day
   	FlightLogEntry entry4 = createSepFlight367(aircraft);
   	// Day 15 (i+3); added after the evaluation, so it only affects the count below.
   	entry4.setDate(date.adjust(i + 3));
    	log.addEntry(entry4);

    	// 9 loop flights + the check flight + 2 further flights = 12.
    	assertEquals(nTow + nCheckFlights + 2, log.numFlights());
    }
    
    public void testGetStatusAllTodayPPLA() {
    	internalTestGetStatusAllToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllTodayPPLN() {
        // Same as PPLA
        internalTestGetStatusAllToday(LicenceTitle.PPLN, acTmg);
    }
    
    public void testGetStatusAllTodayPPLH() {
        // Same as PPLA
        internalTestGetStatusAllToday(LicenceTitle.PPLH, acTmg);
    }

    public void testGetStatusAllTodayPPLA_TMG() {
        // Same as PPLA
        internalTestGetStatusAllToday(LicenceTitle.PPLA, acTmg);
    }
    
    public void testGetStatusAllTodayPPLA_UL() {
        // Same as PPLA
        internalTestGetStatusAllToday(LicenceTitle.PPLA, acUl);
    }
    
    public void testGetStatusAllTodayPPLUL() {
        setUpLicence( Arrays.asList(LicenceTitle.PPLUL) );
        int nTow = 0;
        int i = 1;
        
        FlightLogEntry entry = createSepFlight3(acUl);
        // Adds the flight type "Food" to the first entry; the ten entries after it have no flight
        // type.
        entry.addFlightType("Food");
        log.addEntry(entry);
        
        nTow++;
        i++;

        // Ten more undated entries; i ends at 12 (1 + 1 + 10), so the status is taken on day 12
        // with 11 flights on the reference date.
        for (int lp = 0; lp < 10; lp++) {
            i++;

            FlightLogEntry entry2 = createSepFlight3(acUl);
            nTow++;
            log.addEntry(entry2);
        }

        LicenceExerciseStatus status = eval.getEffectiveStatus(log, date.adjust(i));
        assertTrue(status.allCurrent());
        assertEquals(nTow, log.numFlights());
    }
    
    public void testGetStatusAllTodayGLD() {
        setUpLicence( Arrays.asList(LicenceTitle.PPLA, LicenceTitle.PPLSAGLIDING) );
        // Glider-class rating dated on the reference date, passed in through the ratings overload
        // below.
        Rating ratingE = new Rating(date, 'E', Rating.CLASS_GLIDER);
        ratings.add(ratingE);
        LicenceExerciseStatus  status;
        int nTow = 0;
        int time = 3;
        int i = 1;

        FlightLogEntry entry = createSepFlight3(acGld);
        entry.addFlightType("Food");
        log.addEntry(entry);

        nTow++;
        i++;

        // time starts at 3 for the first entry and grows by 3 per further entry, so it stays 3 ×
        // nTow. The loop stops when i reaches 32 plus the validity days of ltra_a.
        do { 
            FlightLogEntry entry2 = createSepFlight3(acGld);
            nTow++;
            time += 3;
            log.addEntry(entry2);
            
            i++;
        } while(i < (32 + ltra_a.getValidDays()));            

        status = eval.getEffectiveStatus(log, ratings, date.adjust(i));
        // The log holds only plain glider flights, so at least one requirement stays not current.
        assertTrue(!status.allCurrent());                               // Skill test not done
        assertEquals(nTow, log.numFlights());
        assertEquals(3*nTow, time);     
    }
    
    /** We can expect the evaluator to handle a PPLA sequence reasonably. */
    public void testGetStatusAllTodayPPLAExpires5Years()
    {   
        setUpLicence( Arrays.asList(LicenceTitle.PPLA) );
        LicenceExerciseStatus  status;
        int i = 1;

        createLogWithFlights();
    	// Evaluated on day 1 right after building the 19-entry log, where every requirement must
    	// be current.
    	status = eval.getEffectiveStatus(log, date.adjust(i));
    	assertTrue(status.allCurrent());
    	
    	// The check date moves past the ltra_pic validity (plus one day) and then the ltra_a
    	// validity; by then the effective status must be INVALID.
    	i += ltra_pic.getValidDays() + 1;
    	i += ltra_a.getValidDays();
    	status = eval.getEffectiveStatus(log, date.adjust(i));
    	assertEquals(LicenceExerciseStatus.INVALID, status.effectiveStatus);
    }
    
    private void internalTestGetStatusSequence(LicenceTitle title, Aircraft ac, int p)
    {   
        setUpLicence( Arrays.asList(title) );
        LicenceExerciseStatus  status;
        assertEquals(0, log.numFlights());
        int i = 1;
        int periods = 0;

        FlightLogEntry entry = createSepFlight3(ac);
        
        // i is raised before each add and the entry is re-dated afterwards; p passes leave i at
        // p+1, which is asserted below.
        do {
            i++;
            log.addEntry(entry);
            entry.setDate(date.adjust(i));
            periods++;
        } while (periods < p);

        status = eval.getEffectiveStatus(log, date.adjust(i));
        
        // The log counts one add per pass, so p entries are expected.
        assertEquals(p, log.numFlights());
        assertEquals(p, periods);
        assertEquals(p + 1, i);
        assertEquals(0, status.numExpired());
        assertEquals(0, status.numPending());
        assertAllInitialSep(status);
    }
    
    public void testGetStatusSequencePPLA_SEP() {
        internalTestGetStatusSequence(LicenceTitle.PPLA, acUl, 26);
    }
    
    public void testGetStatusSequencePPLA_TMG() {
        internalTestGetStatusSequence(LicenceTitle.PPLA, acTmg, 40);
    }
    
    public void testGetStatusSequencePPLA_UL() {
        internalTestGetStatusSequence(LicenceTitle.PPLA, acUl, 40);
    }

    public void testGetStatusSequencePPLN() {
        internalTestGetStatusSequence(LicenceTitle.PPLN, acTmg, 26);
    }
    
    public void testGetStatusSequencePPLH() {
        internalTestGetStatusSequence(LicenceTitle.PPLH, acTmg, 26);
    }

    public void testGetStatusSequencePPLUL() {
        internalTestGetStatusSequence(LicenceTitle.PPLUL, acUl, 26);
    }
    
    /** Creates a check flight in the given aircraft. */
    private FlightLogEntry createSepCheckFlight3(Aircraft ac)
    {
        // Front seat 1 with flight type FI_LC; the instructor count is not set here.
        FlightLogEntry entry = new FlightLogEntry();
        entry.setAircraft (ac);
        entry.setFrontseat(1);
        entry.addFlightType(FlightLogEntry.FLIGHT_TYPE_FI_LC);
        return entry;
    }
    
    /** Creates a flight without front seat and instructor in the given aircraft. */
    private FlightLogEntry createSepFlight3(Aircraft ac) {
        // Front seat and instructor are both set to zero explicitly.
        FlightLogEntry entry = new FlightLogEntry();
        entry.setAircraft (ac);
        entry.setFrontseat(0);
        entry.setInstructor(0);
        return entry;
    }
    
    private FlightLogEntry createSepFlightDutyOther3(Aircraft ac) {
        // Like createSepFlight3, plus the duty "Airshow".
        FlightLogEntry entry = new FlightLogEntry();
        entry.setAircraft (ac);
        entry.setFrontseat(0);
        entry.setInstructor(0);
        entry.addDuty("Airshow");
        return entry;
    }

    private FlightLogEntry createSepFlight367(Aircraft ac) {
        FlightLogEntry entry = new FlightLogEntry();
        entry.setAircraft (ac);
        entry.setFrontseat(0);
        entry.setInstructor(0);
        // 367 minutes of flight time.
        entry.setFlightTimeMinutes(367);
        return entry;
    }
    
    private FlightLogEntry createSepFlight732TooOld(Aircraft ac) {
        FlightLogEntry entry = new FlightLogEntry();
        entry.setAircraft (ac);
        entry.setFrontseat(0);
        entry.setInstructor(0);
        // 7*60+32 = 452 minutes of flight time.
        entry.setFlightTimeMinutes(7*60+32);
        return entry;
    }    
    
    /**
     * Builds a 19-entry TMG log. It holds a day-0 solo, duty flights on days 2, 4, 7, 9 and the
     * even days 12 to 28, and check flights on days 5, 10, 30 and 50. A 51-minute solo shares day
     * 10 with a check flight.
     */
    private void createLogWithFlights() {
    	// 1 SOLO 40m today
    	FlightLogEntry entry1 = createSepFlight3(acTmg);
    	// Reference identity: a fresh entry must hold the very same date object as the test
    	// fixture, which the other helpers rely on when they leave entries undated.
    	assertTrue(entry1.getDate() == date);
    	entry1.setLandingCount(0);
    	// The towing time is reset with the two-argument form before the one-argument form sets
    	// 40.
    	entry1.setTowingTime  (0, false);
    	entry1.setTowingTime  (40);
    	assertTrue(entry1.getTowingTime() > 0);
    	assertTrue(entry1.getLandingCount() == 0);
    	
    	entry1.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	assertTrue(entry1.getFlightTypeAsEnum() == FlightType.SOLO);
    	
    	entry1.setFrontseat(1);
    	entry1.setFlightTimeMinutes(120);
    	entry1.setInstructor(1);
    	assertTrue(entry1.isValid());
    	// The total time must read back as 300 minutes, and the entry must stay valid after the
    	// change.
    	entry1.setTotalTime(5, 0);
    	assertTrue(entry1.getTotalFlightTime() == 5*60);
    	assertTrue(entry1.isValid());
    	
    	log.addEntry(entry1);
    	
    	// Flights every second day
        int i = 1;
        // i = 2 and 4 give duty flights on days 2 and 4; i leaves the loop at 5.
        do {
        	i++;
        	FlightLogEntry entry =  createSepFlightDutyOther3(acTmg);
        	entry.setDate(date.adjust(i));
        	entry.setTotalTime(5, 0);     	
        	log.addEntry(entry);
        	i++;
        } while (i < 4);
    	
    	// Check flight, with solo flight in TMG
    	FlightLogEntry entry2 = createSepCheckFlight3(acTmg);
    	entry2.setTotalTime(5, 0);
    	// Day 5; the post-increment leaves i at 6.
    	entry2.setDate(date.adjust(i++));
    	entry2.setFlightTimeMinutes(31, 0);
    	entry2.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	// The instructor is set to 0 and then 1, so the entry is stored with instructor 1.
    	entry2.setInstructor(0);
    	entry2.setInstructor(1);
    	log.addEntry(entry2);

    	// Flights every second day
        do {
        	i++;
        	FlightLogEntry entry =  createSepFlightDutyOther3(acTmg);
        	entry.setDate(date.adjust(i));
        	entry.setTotalTime(5, 0);     	
        	log.addEntry(entry);
        	i++;
        } while (i < 10);
        
    	// Check flight, with solo flight in TMG on the same day
    	FlightLogEntry entry3 = createSepCheckFlight3(acTmg);
    	entry3.setTotalTime(5, 0);
    	entry3.setDate(date.adjust(i++));
    	FlightLogEntry soloFlight = createSepFlight3(acTmg);
    	soloFlight.setFlightTimeMinutes(51, 0);
    	// The solo takes the check flight's date object, putting both on day 10.
    	soloFlight.setDate(entry3.getDate());
    	log.addEntry(entry3);
    	log.addEntry(soloFlight);

    	// Flights every second day
        do {
        	i++;
        	FlightLogEntry entry =  createSepFlightDutyOther3(acTmg);
        	entry.setDate(date.adjust(i));
        	entry.setTotalTime(5, 0);     	
        	log.addEntry(entry);
        	i++;
        } while (i < 28);
        
     	// i becomes 30 for the next check flight.
     	i++;
     	
     	// Another check flight
    	FlightLogEntry entry4 = createSepCheckFlight3(acTmg);
    	entry4.setTotalTime(5, 0);
    	entry4.setDate(date.adjust(i));
    	entry4.setFlightTimeMinutes(31, 0);
    	entry4.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	entry4.setInstructor(0);
    	entry4.setInstructor(1);
    	log.addEntry(entry4);
    	
    	// Another check flight with short interval
        i += 20;
        
    	FlightLogEntry entry5 = createSepCheckFlight3(acTmg);
    	entry5.setTotalTime(5, 0);
    	entry5.setDate(date.adjust(i));
    	entry5.setFlightTimeMinutes(31, 0);
    	entry5.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	entry5.setInstructor(0);
    	entry5.setInstructor(1);
    	log.addEntry(entry5);    	
    }
    
    /**
     * Builds the same 19-entry sequence as createLogWithFlights(), with the given aircraft in
     * place of acTmg.
     */
    private void createLogWithFlights(Aircraft aircraft) {
    	// 1 SOLO 40m today
    	FlightLogEntry entry1 = createSepFlight3(aircraft);
    	// Checks by reference that a fresh entry holds the fixture's date object.
    	assertTrue(entry1.getDate() == date);
    	entry1.setLandingCount(0);
    	entry1.setTowingTime  (0, false);
    	entry1.setTowingTime  (40);
    	assertTrue(entry1.getTowingTime() > 0);
    	assertTrue(entry1.getLandingCount() == 0);
    	
    	entry1.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	assertTrue(entry1.getFlightTypeAsEnum() == FlightType.SOLO);
    	
    	entry1.setFrontseat(1);
    	entry1.setFlightTimeMinutes(120);
    	entry1.setInstructor(1);
    	assertTrue(entry1.isValid());
    	entry1.setTotalTime(5, 0);
    	assertTrue(entry1.getTotalFlightTime() == 5*60);
    	assertTrue(entry1.isValid());
    	
    	log.addEntry(entry1);
    	
    	// Flights every second day
        int i = 1;
        // Duty flights on days 2 and 4; i leaves the loop at 5.
        do {
        	i++;
        	FlightLogEntry entry =  createSepFlightDutyOther3(aircraft);
        	entry.setDate(date.adjust(i));
        	entry.setTotalTime(5, 0);     	
        	log.addEntry(entry);
        	i++;
        } while (i < 4);
    	
    	// Check flight, with solo flight
    	FlightLogEntry entry2 = createSepCheckFlight3(aircraft);
    	entry2.setTotalTime(5, 0);
    	entry2.setDate(date.adjust(i++));
    	entry2.setFlightTimeMinutes(31, 0);
    	entry2.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	entry2.setInstructor(0);
    	entry2.setInstructor(1);
    	log.addEntry(entry2);

    	// Flights every second day
        do {
        	i++;
        	FlightLogEntry entry =  createSepFlightDutyOther3(aircraft);
        	entry.setDate(date.adjust(i));
        	entry.setTotalTime(5, 0);     	
        	log.addEntry(entry);
        	i++;
        } while (i < 10);
        
    	// Check flight, with solo flight on the same day
    	FlightLogEntry entry3 = createSepCheckFlight3(aircraft);
    	entry3.setTotalTime(5, 0);
    	entry3.setDate(date.adjust(i++));
    	FlightLogEntry soloFlight = createSepFlight3(aircraft);
    	soloFlight.setFlightTimeMinutes(51, 0);
    	soloFlight.setDate(entry3.getDate());
    	log.addEntry(entry3);
    	log.addEntry(soloFlight);

    	// Flights every second day
        do {
        	i++;
        	FlightLogEntry entry =  createSepFlightDutyOther3(aircraft);
        	entry.setDate(date.adjust(i));
        	entry.setTotalTime(5, 0);     	
        	log.addEntry(entry);
        	i++;
        } while (i < 28);
        
     	i++;
     	
     	// Another check flight
    	FlightLogEntry entry4 = createSepCheckFlight3(aircraft);
    	entry4.setTotalTime(5, 0);
    	entry4.setDate(date.adjust(i));
    	entry4.setFlightTimeMinutes(31, 0);
    	entry4.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	entry4.setInstructor(0);
    	entry4.setInstructor(1);
    	log.addEntry(entry4);
    	
    	// Another check flight with short interval
        i += 20;
        
    	FlightLogEntry entry5 = createSepCheckFlight3(aircraft);
    	entry5.setTotalTime(5, 0);
    	entry5.setDate(date.adjust(i));
    	entry5.setFlightTimeMinutes(31, 0);
    	entry5.setFlightType(FlightLogEntry.FLIGHT_TYPE_SOLO);
    	entry5.setInstructor(0);
    	entry5.setInstructor(1);
    	log.addEntry(entry5);    	
    }
    
    /** Flies a series of flights followed by a check flight, then checks
     *  the status at the end of the sequence for each licence.
     */
    public void testReadFlights_PPLANH() {
        setUpLicence(Arrays.asList(LicenceTitle.PPLA, LicenceTitle.PPLN, LicenceTitle.PPLH));
        assertEquals(0, log.numFlights());
        int i = 1;
        
        createLogWithFlights(acGld);
        
        // i becomes 184, the day of the extra check flight.
        i += 183;
        
        FlightLogEntry entryCheck = createSepFlight3(acGld);
        entryCheck.setFrontseat  (1);
        entryCheck.setInstructor (1);
        entryCheck.setTowingTime(0, false);
        entryCheck.setTowingTime(70);
        entryCheck.setLandingCount(10);
        entryCheck.setFlightTimeMinutes(70);
        entryCheck.setDate(date.adjust(i));

        // With front seat 1 and instructor 1, the entry must be valid and count as a check flight.
        assertTrue(entryCheck.isValid());
        assertTrue(entryCheck.isCheckflight());
        
        log.addEntry(entryCheck);
        assertTrue(eval.hasLicence(LicenceTitle.PPLA));

        assertStatusEndOfSequencePPLANH(eval.getLicenceByTitle(LicenceTitle.PPLA));
        assertStatusEndOfSequencePPLANH(eval.getLicenceByTitle(LicenceTitle.PPLN));
        assertStatusEndOfSequencePPLANH(eval.getLicenceByTitle(LicenceTitle.PPLH));
    }
    
    private void assertStatusEndOfSequencePPLANH(Licence licence) {
        LicenceExerciseStatus  status;
        // Each call evaluates every licence set on the evaluator together, with the (here empty)
        // rating set, on day 21783; the effective status must be INVALID.
        status = eval.getEffectiveStatus(log, ratings, date.adjust(21783));
        assertEquals(LicenceExerciseStatus.INVALID, status.effectiveStatus);
    }
    
    public void testReadFlights_PPLANH2() {
        setUpLicence( Arrays.asList(LicenceTitle.PPLA, LicenceTitle.PPLN, LicenceTitle.PPLH) );
        LicenceExerciseStatus  status;
        
        createLogWithFlights(acUl);
        
        status = eval.getEffectiveStatus(log, date.adjust(19813));
        // Long after the 19-entry UL log, every requirement must still be current.
        assertTrue(status.allCurrent());
        // The requirement at index 4 must count 2*60 = 120.
        assertEquals(2*60, status.get(4).getCurrent());
    }

    
    /** Special case: maintain UL license. */
    public void testReadFlightsUL() {
        setUpLicence( Arrays.asList(LicenceTitle.PPLUL) );
        LicenceExerciseStatus  status;
        assertEquals(0, log.numFlights());
        int i = 1;
        
        createLogWithFlights(acUl);
        FlightLogEntry entry = createSepFlight3(acUl);
        // An undated extra flight on the reference date; the status is then taken on day 2
        // (pre-increment of i).
        log.addEntry(entry);
        status = eval.getEffectiveStatus(log, date.adjust(++i));
        assertTrue(status.allCurrent());
    }
    
    public void testReadFlightsGLD() {
        setUpLicence( Arrays.asList(LicenceTitle.PPLA, LicenceTitle.PPLHGLIDING) );        
        // Balloon-class rating dated on the reference date, used in both evaluations below.
        Rating ratingE = new Rating(date, 'E', Rating.CLASS_BALLOON);
        ratings.add(ratingE);
        LicenceExerciseStatus  status;
        int i = 1;
        
        FlightLogEntry entry1 = createSepFlight3(acTmg);  
        entry1.setLaunchCount(7);
        FlightLogEntry entry2 = createSepFlight3(acGld);  
        entry2.setLaunchCount(0);
        entry2.setTowingTime(0, false);
        entry2.setLandingCount(0);
        log.addEntry(entry1);
                          
        // The glider entry is added on each pass with zero launches and landings and a 2-minute
        // towing time set after the add; passes run i = 2..7, six adds in all.
        do {
            i++;
            log.addEntry(entry2);
            entry2.setTowingTime(0, false);
            entry2.setTowingTime(2);
            entry2.setLandingCount(0);
            entry2.setDate(date.adjust(i));
        } while(i < 7);

        // A seventh add of the same entry, still with no launch.
        log.addEntry(entry2);    // Add a check flight, no launch
        // Check glider requirement      
        status = eval.getEffectiveStatus(log, ratings, date.adjust(i));
        assertTrue(!status.allCurrent());
        // Looks up the skill-test requirement by item rather than by position; it must count 0 at
        // this point.
        LicenceRequirement lr = status.get(LicenceItem.PPLA_PPLSAGLIDING_SKILLTEST);
        assertEquals(0, lr.getCurrent());

        // Redated to day 8 with 10 launches, and it must stay valid.
        entry2.setDate(date.adjust(++i));
        entry2.setLaunchCount(10);
        assertTrue(entry2.isValid());
        i++;

        // Adds the entry again with 6 launches, one new day per pass, until i reaches 34 plus the
        // ltra_a validity days.
        do {
            log.addEntry(entry2);
            entry2.setLaunchCount(6);
            entry2.setDate(date.adjust(i));
            i++;
        } while (i < (34 + ltra_a.getValidDays()));
        
        status  = eval.getEffectiveStatus(log, ratings, date.adjust(i));
        
        lr = status.get(LicenceItem.PPLA_PPLSAGLIDING_SKILLTEST);
        // The skill test now counts 1, with exactly the ltra_a validity period left, and no
        // requirement is pending.
        assertEquals(1, lr.getCurrent());
        assertEquals(ltra_a.getValidDays(), lr.getDaysRemaining());         
        assertEquals(0, status.numPending());
        assertTrue(status.allCurrent());
    }

    
    public void testMultipleLicences() {
        // Six licences, all evaluated together by each status call.
        setUpLicence( Arrays.asList(LicenceTitle.PPLA,
                                    LicenceTitle.PPLN,
                                    LicenceTitle.PPLH,
                                    LicenceTitle.PPLAGLIDING,
                                    LicenceTitle.PPLSAGLIDING,
                                    LicenceTitle.PPLHGLIDING) );
        LicenceExerciseStatus status;
        assertEquals(0, log.numFlights());
        
        // The first flight has one launch, towing time 0 and one landing, and the status taken on
        // day 1 must not be all current.
        FlightLogEntry entry = createSepFlight3(acTmg);
        entry.setFrontseat(0);
        entry.setLaunchCount(1);
        entry.setTowingTime(0);
        entry.setLandingCount(1);
        log.addEntry(entry);

        status = eval.getEffectiveStatus(log, date.adjust(1));
        assertTrue(!status.allCurrent());

        // The second flight has 10 launches, towing time reset to 0 and then set to 35, and one
        // landing.
        entry = createSepFlight3(acTmg);
        entry.setFrontseat(0);
        entry.setLaunchCount(10);
        entry.setTowingTime(0);
        entry.setTowingTime(35);
        entry.setLandingCount(1);
        log.addEntry(entry);
         
        // On every day from 2 to 29 the status must not be all current, yet nothing may count as
        // expired while the log holds 2 flights.
        for (int i = 2; i < 30; i++) {
            status = eval.getEffectiveStatus(log, date.adjust(i));
            assertTrue(!status.allCurrent());
            assertTrue(eval.hasLicence(LicenceTitle.PPLA));
            assertEquals(2, log.numFlights());
            assertEquals(0, status.numExpired());
        }
    }
}
