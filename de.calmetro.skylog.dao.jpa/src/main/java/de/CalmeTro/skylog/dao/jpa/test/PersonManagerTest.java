/*
 * Exercises the JPA person manager against a test database, covering registration, listing, pilot
 * filtering, lookups by name, full name, aircraft and airfield, update, rename, deletability
 * checks, deletion, and parsing of a person-list string. setUp resets the shared test data and
 * fetches every manager before any database is opened, so the NoDb tests can call managers on an
 * unopened store. Each database test calls openDatabase and inserts airfields and aircraft before
 * persons, then persons before flight logs, because later rows refer to earlier ones. Tests that
 * must prove persistence close the database, clear the config overwrite and reopen it, so
 * assertions read stored rows rather than objects still held in memory.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.fly.test.LicenceTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.dao.IPersonManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Every test gets a fresh fixture from setUp, and most tests rebuild their own data set through
 * the inherited insert helpers, so no test depends on another's leftovers.
 */
public class PersonManagerTest extends EntityManagerTest
{
    /**
     * The person manager under test; the flight log, licence and medical managers below are used
     * to build related data and to count what deletion leaves behind.
     */
    private IPersonManager pManager;
    private IFlightLogManager fManager;
    private PersonTestdata testdata;
    private FlightLogTestdata fTestdata;
    private ILicenceManager lManager;
    private LicenceTestdata lTestdata;
    private IMedicalManager mManager;

    /**
     * The three test persons copied into a list, paired with personsString, which encodes the same
     * set, so the stringToPersons tests can check a round trip against exactly the persons
     * encoded.
     */
    private Collection<Person> persons;
    private String personsString;

    @Override
    @Before
    public void setUp() throws Exception
    {
	    // Base setup runs first, because the managers fetched below are taken from state that the
	    // base class prepares.
	    super.setUp();
	    // Both test data sources are reinitialised before getDefault is read, so the defaults used
	    // in this test reflect that reinitialisation and not changes made by an earlier test.
	    PersonTestdata.reInitialize();
	    FlightLogTestdata.reInitialize();
	    testdata = PersonTestdata.getDefault();
        // Managers are fetched here without opening a database; tests that never call openDatabase
        // rely on these calls still returning empty or null results instead of failing.
        pManager = dm.getPersonManager();
        fTestdata = FlightLogTestdata.getDefault();
        fManager = dm.getFlightLogManager();
        lManager = dm.getLicenceManager();
        lTestdata = LicenceTestdata.getDefault();
        mManager = dm.getMedicalManager();

        persons = new ArrayList<Person>();
        // The same set feeds both the list and personsString, so both describe the same three
        // persons.
        Set<Person> testPersons = testdata.getPersons(3);
        for (Person p : testPersons)
        {
            persons.add(p);
        }
        personsString = Person.personsToString(testPersons);
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        // Nothing beyond the base teardown is needed, since every test's data lives in the
        // database the base class manages.
        super.tearDown();
    }

    @Test
    public void testInsertPerson()
    {
        openDatabase();
        Person p = testdata.somePerson();
        // Every attribute is copied into a local before registration, so the checks below compare
        // against values read before persistence, not against a live reference to the stored
        // object.
        String name = p.getName();
        String fName = p.getFirstName();
        String mName = p.getMiddleName();
        boolean male  = p.isMale();
        boolean pilot = p.isPilot();
        FlightRules rules = p.getDefaultFlightRules();
        Airfield home = p.getHomeBase();
        Aircraft ac = p.getDefaultAircraft();
        Duty d = p.getDefaultDuty();
        Duty ad = p.getDefaultAttendantDuty();
        boolean local = p.isDefaultLocalFlight();
        // insert prerequisites
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(),
                                        AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(),
                                       AircraftTestdata.getDefault());
        // insert person
        mc = pManager.registerNewInstance(p);
        // Registration must report no errors; otherwise the single-row check below would fail for
        // an unrelated reason.
        Assert.assertTrue(! mc.hasErrors());
        // fetch it again
        @SuppressWarnings("unchecked")
        List<Person> qResult = (List<Person>)
            dm.get(Person.class);
        // Exactly one row is expected because this person is the only one registered in this test.
        Assert.assertEquals(1, qResult.size());
        Person persistentPerson = qResult.get(0);
        // and test against originally it's name
        Assert.assertEquals(name, persistentPerson.getName());
        Assert.assertEquals(fName, persistentPerson.getFirstName());
        Assert.assertEquals(mName, persistentPerson.getMiddleName());
        Assert.assertEquals(male, persistentPerson.isMale());
        Assert.assertEquals(pilot, persistentPerson.isPilot());
        Assert.assertEquals(rules, persistentPerson.getDefaultFlightRules());
        Assert.assertEquals(home, persistentPerson.getHomeBase());
        Assert.assertEquals(ac, persistentPerson.getDefaultAircraft());
        Assert.assertEquals(d, persistentPerson.getDefaultDuty());
        Assert.assertEquals(ad, persistentPerson.getDefaultAttendantDuty());
        Assert.assertEquals(local, persistentPerson.isDefaultLocalFlight());
    }

    @Test
    public void testInsertPersons()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        // n is the count reported by the insert helper, which both the raw query and getPersons
        // must match.
        int n = insertTestPersonsIntoDatabase(pManager, testdata);
        @SuppressWarnings("unchecked")
        List<Person> qResult = (List<Person>) dm.get(Person.class);
        Assert.assertEquals(n, qResult.size());
        SortedSet<Person> personSet = pManager.getPersons();
        Assert.assertEquals(n, personSet.size());
        // Walking the sorted set with a strict less-than check proves that getPersons returns
        // persons in ascending order and that no two compare as equal; for persons A, B, C it
        // checks A<B and then B<C.
        Person prev = null;
        for (Person p : personSet)
        {
            if (prev != null)
            {
                Assert.assertTrue(prev.compareTo(p) < 0);
            }
            prev = p;
        }
    }

    @Test
    public void testGetPersonsNoDb()
    {
       // No openDatabase call here; the manager must answer with an empty set rather than throw.
       SortedSet<Person> qResult = pManager.getPersons();
       Assert.assertTrue(qResult.isEmpty());
    }

    @Test
    public void testGetPilots()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        Set<Person> pilots = pManager.getPilots();
        // The two loops together show that getPilots equals the pilots among all persons: the
        // first rejects any non-pilot in the result, the second rejects any stored pilot left out.
        for (Person p : pilots)
        {
            Assert.assertTrue(p.isPilot());
        }
        SortedSet<Person> personSet = pManager.getPersons();
        for (Person p : personSet)
        {
            Assert.assertEquals(p.isPilot(), pilots.contains(p));
        }
    }

    @Test
    public void testGetPilotsNoDb()
    {
        openDatabase();
        // The database is open but holds no persons, so the pilot set must be empty.
        Set<Person> pilots = pManager.getPilots();
        Assert.assertTrue(pilots.isEmpty());
    }

    @Test
    public void testQueryByName()
    {
        openDatabase();
        // The person is picked before the insert, and the test expects it to be among the persons
        // the helper stores, so a lookup by its name must succeed.
        Person query = testdata.somePerson();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        Person testP = pManager.queryByName(query);
        Assert.assertNotNull(testP);
        Assert.assertEquals(query.getName(), testP.getName());
        Assert.assertEquals(query.getFirstName(), testP.getFirstName());
        Assert.assertEquals(query.getMiddleName(), testP.getMiddleName());
        Assert.assertEquals(query.isMale(), testP.isMale());
     }

    @Test
    public void testQueryByNameFail()
    {
        openDatabase();
        // A person built here and not taken from the test data, so no stored row should match its
        // name.
        Person query = new Person("Nase","Karl","K.",Gender.MALE);
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        Person testP = pManager.queryByName(query);
        Assert.assertNull(testP);
    }

    @Test
    public void testQueryByNamePartEmptyFirstName()
    {
        openDatabase();
        // Registered with an empty first and middle name, which is the case the name-part query
        // below must handle without matching.
        mc = pManager.registerNewInstance(new Person("Nase","","",Gender.MALE));
        Assert.assertTrue(!mc.hasErrors());
        // "x" starts neither name, so the initial is compared with the empty first name.
        Assert.assertTrue(pManager.queryByNamePart("x").isEmpty());
    }

    @Test 
    public void testQueryByNameNoDb()
    {
        Person query = testdata.somePerson();
        Person testP = pManager.queryByName(query);
        Assert.assertNull(testP);
    }

    @Test
    public void testQueryByFullName()
    {
        openDatabase();
        Person query = testdata.somePerson();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        // The lookup goes through the string from getFullName, so it depends on queryByFullName
        // parsing that same format back.
        Person testP = pManager.queryByFullName(query.getFullName());
        Assert.assertNotNull(testP);
    }

    @Test
    public void testQueryByFullNameNoDb()
    {
        Person query = testdata.somePerson();
        Person testP = pManager.queryByFullName(query.getFullName());
        Assert.assertNull(testP);
    }

    @Test
    public void testQueryByFullNameFail()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        // The same person as in testQueryByNameFail written as one full-name string, expected to
        // match nobody.
        Person testP = pManager.queryByFullName("Karl K. Nase");
        Assert.assertNull(testP);
    }

    @Test
    public void testQueryByAircraft()
    {
        openDatabase();
        Person aPerson = testdata.somePerson();
        Aircraft ac = AircraftTestdata.getDefault().someAircraft();
        // The aircraft is set before the persons are inserted; only then does the stored record
        // carry it for queryByAircraft to find.
        aPerson.setDefaultAircraft(ac);
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        Set<Person> personSet = pManager.queryByAircraft(ac);
        Assert.assertTrue(! personSet.isEmpty());
        Assert.assertTrue(personSet.contains(aPerson));
    }

    @Test
    public void testQueryByAircraftFail()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        Set<Person> personSet = pManager.queryByAircraft(
                new Aircraft("-----", AircraftClass.JET, "", ""));
        Assert.assertTrue(personSet.isEmpty());
    }

    @Test
    public void testQueryByAirfield()
    {
        openDatabase();
        Person aPerson = testdata.somePerson();
        Airfield af = AirfieldTestdata.getDefault().getSomeAirfield();
        // As with the aircraft test, the home base is changed before insertion so the stored
        // person refers to this airfield.
        aPerson.setHomeBase(af);
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        Set<Person> personSet = pManager.queryByAirfield(af);
        Assert.assertTrue(! personSet.isEmpty());
        Assert.assertTrue(personSet.contains(aPerson));
    }

    @Test
    public void testUpdate()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        Person p = testdata.somePerson();
        Duty origDuty = p.getDefaultAttendantDuty();
        mc = pManager.registerNewInstance(p);
        // The candidate carries only the name fields and gender of the stored person, so update
        // has to locate the stored row by name rather than by object identity.
        Person candidate = new Person(p.getName(),p.getFirstName(),p.getMiddleName(),
                p.isMale() ? Gender.MALE : Gender.FEMALE);
        // we have to update some thing - the attendant duty will do
        Duty newDuty = origDuty == Duty.OTHER ? Duty.FIE : Duty.OTHER;
        Assert.assertTrue(! newDuty.equals(origDuty));
        candidate.setDefaultAttendantDuty(newDuty);  // The only change
        mc = pManager.update(candidate);
        Assert.assertTrue(! mc.hasErrors());
        // get him back and check that he is really updated
        Person testP = pManager.queryByFullName(p.getFullName());
        Assert.assertNotNull(testP);
        Assert.assertEquals(p.getName(), testP.getName());
        Assert.assertEquals(p.getFirstName(), testP.getFirstName());
        Assert.assertEquals(p.getMiddleName(), testP.getMiddleName());
        Assert.assertEquals(p.isMale(), testP.isMale());
        Assert.assertEquals(newDuty, testP.getDefaultAttendantDuty());
    }

    @Test
    public void testRename()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        insertTestFlightLogsIntoDatabase(fManager, fTestdata);
        // A person owning two logs, so rename has several logs and their flights to rewrite.
        Person p = fTestdata.getOwnerOf2logs();
        Collection<FlightLogEntry> flights = fManager.queryFlightByPerson(p);
        int noOfFlights = flights.size();
        Collection<FlightLog> logs = fManager.queryByOwner(p);
        int noOfLogs = logs.size();
        // The new identity has name foo, an empty first name and middle name bar, and keeps the
        // old gender.
        Person renamed = new Person("foo","","bar",p.getGender());
        // The new person is passed first and the existing one second.
        pManager.rename(renamed, p);
        // These first checks see the objects already loaded in memory; the same checks are
        // repeated after reopening to prove the rename reached the database.
        for (FlightLog l : logs)
        {
            Assert.assertTrue(l.getOwner().equals(renamed));
        }
        for (FlightLogEntry f : flights)
        {
            // Pilot and attendants go into one set because the renamed person may appear in either
            // role on a given flight.
            Set<Person> personset = new HashSet<Person>();
            personset.add(f.getPilot());
            personset.addAll(f.getAttendants());
            Assert.assertTrue(personset.contains(renamed));
        }
        // close and open database
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        renamed = pManager.queryByName(renamed);
        flights = fManager.queryFlightByPerson(renamed);
        logs    = fManager.queryByOwner(p);
        // The counts taken before the rename must hold afterwards, so no log or flight was lost or
        // duplicated.
        Assert.assertEquals(noOfLogs, logs.size());
        Assert.assertEquals(noOfFlights, flights.size());
        for (FlightLog l : logs)
        {
            Assert.assertTrue(l.getOwner().equals(renamed));
        }
        for (FlightLogEntry f : flights)
        {
            Set<Person> personSet = new HashSet<Person>();
            personSet.add(f.getPilot());
            personSet.addAll(f.getAttendants());
            Assert.assertTrue(personSet.contains(renamed));
        }
    }

    /**
     * Creates and registers a licence for the given person; a failed registration fails the
     * calling test at once, so callers can rely on the licence being stored.
     */
    private Licence createLicence(Person p)
    {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so 8 is the ninth month; fields not set here keep their
        // values from getInstance.
        cal.set(2007,8,20);
        Date d = cal.getTime();
        Licence l = lTestdata.createLicence(
                p, LicenceTitle.PPLA, d, AircraftClass.SET_Land);
        mc = lManager.registerNewInstance(l);
        Assert.assertTrue(! mc.hasErrors());
        return l;
    }

    /**
     * Builds a medical for the given person, fills its fields and registers it, failing the
     * calling test if registration reports errors.
     */
    private Medical createMedical(Person p)
    {
        Medical m = new Medical(p);
        m.setType("EASA");
        m.setClass1(false);
        m.setAmeIdNo("1000929");
        m.setRefNo("1025706-7");
        m.setIssuingAuthority("HEDA");
        Calendar c = Calendar.getInstance();
        // One calendar serves every date: the first value sets examination, start and issue, and
        // the second sets the expiry two years later.
        c.set(2004,6,3);
        // getTime returns a new Date each call, so moving the calendar afterwards does not alter
        // dates already set.
        m.setInitialMedicalExamination(c.getTime());
        m.setValidFrom(c.getTime());
        m.setDateOfIssue(c.getTime());
        c.set(2006,6,3);
        m.setValidUntil(c.getTime());

        mc = mManager.registerNewInstance(m);
        Assert.assertTrue(! mc.hasErrors());
        return m;
    }

    @Test
    public void testCanDelete()
    {
        // install testdata
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        insertTestFlightLogsIntoDatabase(fManager, fTestdata);

        // A non-pilot given a licence and a medical; canDelete must still allow deletion, so those
        // records do not block it.
        Person nonPilot = testdata.someNonPilot();
        createLicence(nonPilot);
        createMedical(nonPilot);


        mc = pManager.canDelete(nonPilot);
        Assert.assertTrue(! mc.hasErrors());
     }

    @Test
    public void testCanDeleteLogOwner()
    {
        // install testdata
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        insertTestFlightLogsIntoDatabase(fManager, fTestdata);
        // The owner of the first stored flight log, which canDelete must refuse because the person
        // owns flight logs.
        FlightLog log = fManager.getFlightLogs().iterator().next();
        Person pilot = log.getOwner();


        createLicence(pilot);
        createMedical(pilot);


        mc = pManager.canDelete(pilot);
        Assert.assertTrue(mc.hasErrors());
        // the refusal reads as a sentence, not as the key of a missing message
        Assert.assertTrue(mc.toString(), mc.toString().contains("cannot be deleted: owner of flight logs"));
     }

    @Test
    public void testCanDeletePilot()
    {
        // install testdata
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        insertTestFlightLogsIntoDatabase(fManager, fTestdata);
        FlightLog log = fManager.getFlightLogs().iterator().next();
        FlightLogEntry flight = log.getFirstEntry();
        Person owner = log.getOwner();
        Person pilot = null;
        // The loop keeps overwriting, so it ends with the last pilot in iteration order who is not
        // the log owner.
        for (Person p : testdata.getPilots())
        {
            if (! owner.equals(p))
            {
                pilot = p;
            }
        }
        // to be safe
        Assert.assertNotNull(pilot);

        // The entry is cloned, given the new pilot and written back, making this person the pilot
        // of a flight without owning any log.
        FlightLogEntry f = flight.clone();
        f.setPilot(pilot);
        mc = fManager.update(f);
        Assert.assertTrue(! mc.hasErrors());
        createLicence(pilot);
        createMedical(pilot);


        // Being the pilot of a stored flight is enough for canDelete to refuse.
        mc = pManager.canDelete(pilot);
        Assert.assertTrue(mc.hasErrors());

    }

    @Test
    public void testDelete()
    {
        // install testdata
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        insertTestFlightLogsIntoDatabase(fManager, fTestdata);
        Person nonPilot = testdata.someNonPilot();
        createLicence(nonPilot);
        createMedical(nonPilot);

        // The counts are taken after the licence and medical were created, so each includes the
        // record just added for this person.
        int noOfLicences = lManager.getLicences().size();

        int noOfMedicals = mManager.getMedicals().size();

        mc = pManager.delete(nonPilot);
        Assert.assertTrue(! mc.hasErrors());
        // Reopening forces the checks below to read from storage.
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        Person queried = pManager.queryByName(nonPilot);
        Assert.assertNull(queried);


        int noOfLicencesAfterDelete = lManager.getLicences().size();

        int noOfMedicalsAfterDelete = mManager.getMedicals().size();

        // Each count drops by exactly one, which shows deleting the person also removed their
        // licence and medical and nothing else.
        Assert.assertEquals(noOfLicences - 1, noOfLicencesAfterDelete);
        Assert.assertEquals(noOfMedicals - 1, noOfMedicalsAfterDelete);
     }

    /**
     * In this case, the non pilot to delete is not the only other member
     * of the initial flight log.
     */
    @Test
    public void testDeleteAttendant()
    {
        // install testdata
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        insertTestFlightLogsIntoDatabase(fManager, fTestdata);
        Person nonPilot = testdata.someNonPilot();
        createLicence(nonPilot);
        createMedical(nonPilot);

        // The log's name and owner are kept so the same log can be fetched again after the
        // database is reopened.
        FlightLog log = fManager.getFlightLogs().iterator().next();
        String logName = log.getName();
        Person logOwner = log.getOwner();
        FlightLogEntry flight = log.getFirstEntry();
        FlightLogEntry f = flight.clone();
        // The random test data may give the flight further attendants (even the owner); they are
        // removed so that only the non pilot and the owner attend.
        f.removeAllAttendants();
        // add the non pilot to save all test cases
        boolean alreadyThere = false;
        for (Person p : f.getAttendants())
        {
            if (p.equals(nonPilot))
            {
                alreadyThere = true;
            }
        }
        if (! alreadyThere)
        {
            f.setAttendant(nonPilot, Duty.OTHER);
        }
        // The owner is added as a second attendant, so after deletion exactly one known person
        // should remain on the flight.
        f.setAttendant(log.getOwner(), Duty.OTHER);
        // Counted after both additions; with two distinct attendants this is 2, and after deleting
        // the non-pilot the flight should hold 1.
        int noOfAttendants = f.getAttendants().size();
        // The edited flight must be stored before deletion, or the reloaded flight would not show
        // the attendant's removal.
        mc = fManager.update(f);
        Assert.assertTrue(! mc.hasErrors());

        // Taken after the licence and medical were created, as in testDelete, so a drop of one per
        // count is expected.
        int noOfLicences = lManager.getLicences().size();

        int noOfMedicals = mManager.getMedicals().size();

        mc = pManager.delete(nonPilot);
        Assert.assertTrue(! mc.hasErrors());

        // reopen DB
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        openDatabase();
        Person queried = pManager.queryByName(nonPilot);
        Assert.assertNull(queried);


        int noOfLicencesAfterDelete = lManager.getLicences().size();

        int noOfMedicalsAfterDelete = mManager.getMedicals().size();

        Assert.assertEquals(noOfLicences - 1, noOfLicencesAfterDelete);
        Assert.assertEquals(noOfMedicals - 1, noOfMedicalsAfterDelete);

        /**
         * Now, get the flight log back and check it.
         * The first flight on it must have lost the deleted attendant.
         */
        log = fManager.queryByOwnerAndName(new FlightLog(logOwner, logName));
        Assert.assertEquals(logName, log.getName());
        FlightLogEntry updatedFlight = log.getFirstEntry();
        List<Person> attendants = updatedFlight.getAttendants();
        // Only the deleted person is gone from the flight; every other attendant remains.
        Assert.assertEquals(noOfAttendants - 1, attendants.size());
        Person o = log.getOwner();
        // With one attendant left it must be the owner; with two left, the owner must be one of
        // them.
        if (attendants.size() == 1)
        {
            Assert.assertEquals(o, attendants.get(0));
        }
        else
        {
            Assert.assertEquals(2, attendants.size());
            Assert.assertTrue(o.equals(attendants.get(0)) || o.equals(attendants.get(1)));
        }
    }

    @Test
    public void testStringToPersonsEmpty()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        // An empty string yields an empty set.
        Assert.assertTrue(pManager.stringToPersons("").isEmpty());
    }

    @Test
    public void testStringToPersonsOnlySep()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        // A string of separators only also yields an empty set, so empty tokens between separators
        // are skipped.
        Assert.assertTrue(pManager.stringToPersons(";;").isEmpty());
    }

    @Test
    public void testStringToPersons()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        // The string built in setUp must resolve back to each of the three persons; the check
        // covers containment only, not the absence of extra persons.
        Set<Person> result = pManager.stringToPersons(personsString);
        for (Person p : persons)
        {
            Assert.assertTrue(result.contains(p));
        }
    }

    @Test
    public void testStringToPersonsLeadingSep()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        // Leading separators must not stop the persons after them from being found.
        Set<Person> result = pManager.stringToPersons(";;" + personsString);
        for (Person p : persons)
        {
            Assert.assertTrue(result.contains(p));
        }
    }

    @Test
    public void testStringToPersonsTrailingSep()
    {
        openDatabase();
        insertTestAirfieldsIntoDatabase(dm.getAirfieldManager(), AirfieldTestdata.getDefault(), false);
        insertTestAircraftIntodatabase(dm.getAircraftManager(), AircraftTestdata.getDefault());
        insertTestPersonsIntoDatabase(pManager, testdata);
        // Trailing separators must likewise leave the persons before them intact.
        Set<Person> result = pManager.stringToPersons(personsString + ";;");
        for (Person p : persons)
        {
            Assert.assertTrue(result.contains(p));
        }
    }
}
