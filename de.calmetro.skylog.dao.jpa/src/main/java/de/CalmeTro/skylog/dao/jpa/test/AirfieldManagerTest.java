/*
 * Tests the JPA airfield manager against a database opened through the inherited data manager.
 * setUp builds fresh test data and fetches the manager before each test, and tearDown resets the
 * test data afterwards. Most tests call openDatabase() and then insert the shared test airfields
 * before doing anything else. They then check registration, sorted listing, lookups by ICAO code
 * and/or name, rename, update and delete. The "NoDb" tests use the manager without opening a
 * database and expect an empty set or null rather than an exception.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.skylog.dao.IAirfieldManager;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * JUnit tests for {@link IAirfieldManager} implementation in JPA.
 * 
 */

public class AirfieldManagerTest extends EntityManagerTest {

    /**
     * Manager under test, taken from dm in setUp only after super.setUp() has run, so whatever the
     * base class prepares is in place before the lookup.
     */
    private IAirfieldManager afManager;

    /**
     * Default test data, fetched anew in every setUp; tearDown calls reInitialize() after each
     * test before the next getDefault() call.
     */
    private AirfieldTestdata testdata;

    /**
     * ICAO code and name of one airfield the query tests expect in the inserted test data; looking
     * it up by either key must yield the other.
     */
    private static final String EDFE = "EDFE";
    private static final String EGELSBACH = "Egelsbach";

    /**
     * The base setUp runs first, then the test data and the manager are fetched.
     */
    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();
        testdata = AirfieldTestdata.getDefault();
        afManager = dm.getAirfieldManager();
    }

    /**
     * The base teardown runs first, then the test data is reset for the next test.
     */
    @Override
    @After
    public void tearDown() throws Exception {
        super.tearDown();
        AirfieldTestdata.reInitialize();
    }

    /**
     * Expects exactly one stored airfield after a single registration, so the database must start
     * empty for this test. Fields are captured before registering so the stored copy can be
     * compared with them afterwards.
     */
    @Test
    public void testInsertAirfield() {
        openDatabase();
        Airfield af = testdata.getSomeAirfield();
        String icao = af.getIcao();
        String name = af.getName();
        Position p = af.getPosition();
        mc = afManager.registerNewInstance(af);
        // mc collects the outcome of the call; no errors means the registration was accepted.
        assertTrue(!mc.hasErrors());
        Set<Airfield> qResult = afManager.getAirfields();
        assertEquals(1, qResult.size());
        // Can the airfield retrieved correctly from the database and cached?
        Airfield persistentAf = qResult.iterator().next();
        assertEquals(icao, persistentAf.getIcao());
        assertEquals(name, persistentAf.getName());
        assertEquals(p, persistentAf.getPosition());
    }

    @Test
    public void testInsertAirfields() {
        openDatabase();
        int n = insertTestAirfieldsIntoDatabase(afManager, testdata, true);
        // The raw entity count from dm must equal the manager's set size, so the sorted set must
        // not collapse distinct rows.
        List<Airfield> qResult = dm.get(Airfield.class);
        assertEquals(n, qResult.size());
        // Also check cache and sorting:
        SortedSet<Airfield> fields = afManager.getAirfields();
        assertEquals(n, fields.size());
        Airfield prev = null;
        // Requires strictly ascending order with no equal neighbours. For three airfields A, B and
        // C, it checks A<B and then B<C.
        for (Airfield af : fields) {
            if (prev != null) {
                assertTrue(prev.compareTo(af) < 0);
            }
            prev = af;
        }
    }

    @Test
    public void testGetAirfieldsNoDb() {
        // Without openDatabase() the manager is expected to return an empty set, not null.
        SortedSet<Airfield> fields = afManager.getAirfields();
        assertTrue(fields.isEmpty());
    }

    @Test
    public void testQueryByIcaoAndNameICAO() {
        String icao = EDFE;
        String name = EGELSBACH;
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // A null name means the lookup is by ICAO code alone.
        Airfield edfe = afManager.queryByIcaoAndName(EDFE, null);
        assertNotNull(edfe);
        assertEquals(EDFE, edfe.getIcao());
        assertEquals(EGELSBACH, edfe.getName());
        assertNotNull(edfe.getPosition());
    }

    @Test
    public void testQueryByIcaoAndNameICAONoDb() {
        String icao = EDFE;
        Airfield edfe = afManager.queryByIcaoAndName(EDFE, null);
        assertNull(edfe);
    }

    @Test
    public void testQueryByIcaoAndNameName() {
        String icao = EDFE;
        String name = EGELSBACH;
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // A null ICAO code means the lookup is by name alone.
        Airfield edfe = afManager.queryByIcaoAndName(null, EGELSBACH);
        assertNotNull(edfe);
        assertEquals(EDFE, edfe.getIcao());
        assertEquals(EGELSBACH, edfe.getName());
        assertNotNull(edfe.getPosition());
    }

    @Test
    public void testQueryByIcaoAndNameNameNoDb() {
        String name = EGELSBACH;
        Airfield edfe = afManager.queryByIcaoAndName(null, EGELSBACH);
        assertNull(edfe);
    }

    @Test
    public void testQueryByIcaoAndNameAirfieldICAO() {
        String icao = EDFE;
        String name = EGELSBACH;
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // Same lookup through an Airfield template (icao, name) with the name left null.
        Airfield queryTemplate = new Airfield(EDFE, null);
        Airfield edfe = afManager.queryByIcaoAndName(queryTemplate);
        assertNotNull(edfe);
        assertEquals(EDFE, edfe.getIcao());
        assertEquals(EGELSBACH, edfe.getName());
        assertNotNull(edfe.getPosition());
    }

    @Test
    public void testQueryByIcaoAndNameAirfieldName() {
        String icao = EDFE;
        String name = EGELSBACH;
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // The template carries only the name, so the match must come from the name.
        Airfield queryTemplate = new Airfield(null, EGELSBACH);
        Airfield edfe = afManager.queryByIcaoAndName(queryTemplate);
        assertNotNull(edfe);
        assertEquals(EDFE, edfe.getIcao());
        assertEquals(EGELSBACH, edfe.getName());
        assertNotNull(edfe.getPosition());
    }

    @Test
    public void testQueryByIcaoAndNameAirfieldIcaoAndName() {
        String icao = EDFE;
        String name = EGELSBACH;
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        Airfield queryTemplate = new Airfield(EDFE, EGELSBACH);
        Airfield edfe = afManager.queryByIcaoAndName(queryTemplate);
        assertNotNull(edfe);
        assertEquals(EDFE, edfe.getIcao());
        assertEquals(EGELSBACH, edfe.getName());
        assertNotNull(edfe.getPosition());
    }

    @Test
    public void testQueryByIcaoAndNameAirfieldICAONoDb() {
        String icao = EDFE;
        Airfield queryTemplate = new Airfield(EDFE, null);
        // Even the template variant must return null when no database is open.
        Airfield edfe = afManager.queryByIcaoAndName(queryTemplate);
        assertNull(edfe);
    }

    @Test
    public void testQueryIcaoAirfield() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // The inserted test data is expected to hold exactly 7 airfields with an ICAO code, and
        // each returned one must have a non-null code.
        SortedSet<Airfield> fields = afManager.queryIcaoAirfields();
        assertEquals(7, fields.size());
        // Also test for sorting order
        Airfield prev = null;
        for (Airfield af : fields) {
            if (prev != null) {
                assertTrue(prev.compareTo(af) < 0);
            }
            assertNotNull(af.getIcao());
            prev = af;
        }
        // Ask again for the ICAO airfields:
        fields = afManager.queryIcaoAirfields();
        assertEquals(7, fields.size());
        // Check whether second set has same sorting as first set:
        prev = null;
        for (Airfield af : fields) {
            if (prev != null) {
                assertTrue(prev.compareTo(af) < 0);
            }
            assertNotNull(af.getIcao());
            prev = af;
        }
    }

    @Test
    public void testQueryIcaoAirfieldNoDb() {
        SortedSet<Airfield> fields = afManager.queryIcaoAirfields();
        assertTrue(fields.isEmpty());
    }

    @Test
    public void testQueryIcaoAirfieldCache() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // This call will cache 7 ICAO airfields
        SortedSet<Airfield> fields = afManager.queryIcaoAirfields();
        assertEquals(7, fields.size());
        // Now insert another airfield with ICAO:
        String icao = "EFOO";
        String name = "Foo Airfield";
        // Registering after the first query and then expecting 8 shows that the next query
        // reflects the new entry instead of the earlier 7.
        mc = afManager.registerNewInstance(new Airfield(icao, name));
        assertTrue(!mc.hasErrors());
        // Check whether the cache has been invalidated:
        fields = afManager.queryIcaoAirfields();
        assertEquals(8, fields.size());
    }

    @Test
    public void testQueryIcaoAirfieldCacheAfterDelete() {
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // This call will cache 7 ICAO airfields
        SortedSet<Airfield> fields = afManager.queryIcaoAirfields();
        assertEquals(7, fields.size());
        // Deleting one ICAO airfield must likewise drop the next query result from 7 to 6.
        afManager.delete(afManager.queryByIcaoAndName(EDFE, null));
        fields = afManager.queryIcaoAirfields();
        assertEquals(6, fields.size());
    }

    @Test
    public void testRename() {
        openDatabase();
        Airfield af = testdata.getSomeAirfield();
        mc = afManager.registerNewInstance(af);
        String icao = af.getIcao();
        String name = af.getName();
        Position p = af.getPosition();
        // New identity for the airfield. rename takes the new values first and the existing
        // airfield second.
        Airfield af2 = new Airfield("EFOO", "irgendwo");
        af2.setPosition(p);
        afManager.rename(af2, af);
        // Now the airfield should have a new name and icao:
        Airfield q = afManager.queryByIcaoAndName(af2);
        assertNotNull(q);
        // The position of the test airfield may be null, so the check accepts either null on both
        // sides or equal positions.
        if (p == null) {
            assertNull(q.getPosition());
        } else {
            assertTrue(p.equals(q.getPosition()));
        }
        // And the old entry shouldn't exist anymore:
        assertNull(afManager.queryByIcaoAndName(icao, name));
    }

    @Test
    public void testUpdateICAO() {
        String icao = "XXXX";
        String name = "Wiese vorm Haus";
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // Change ICAO code:
        Airfield queryTemplate = new Airfield("XXXX", "Wiese vorm Haus");
        // The update is applied to a key that was never inserted. The test expects no errors, and
        // the entry can be found afterwards.
        mc = afManager.update(queryTemplate);
        assertTrue(!mc.hasErrors());
        Airfield af = afManager.queryByIcaoAndName(queryTemplate);
        assertNotNull(af);
        assertEquals("XXXX", af.getIcao());
        assertEquals("Wiese vorm Haus", af.getName());
    }

    @Test
    public void testUpdateName() {
        String icao = "YYYY";
        String name = "Wiese vorm Haus";
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // First insert an entry without a name:
        mc = afManager.registerNewInstance(new Airfield("YYYY", null));
        assertTrue(!mc.hasErrors());
        // Now change the name so it's not the same as the key:
        Airfield queryTemplate = new Airfield("YYYY", "Wiese vorm Haus");
        mc = afManager.update(queryTemplate);
        assertTrue(!mc.hasErrors());
        Airfield af = afManager.queryByIcaoAndName(queryTemplate);
        assertNotNull(af);
        assertEquals("YYYY", af.getIcao());
        assertEquals("Wiese vorm Haus", af.getName());
    }

    @Test
    public void testUpdatePosition() {
        String icao = "ZZZZ";
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // Insert an entry without a position:
        mc = afManager.registerNewInstance(new Airfield("ZZZZ", null));
        assertTrue(!mc.hasErrors());
        // Now insert a position:
        Airfield queryTemplate = new Airfield("ZZZZ", null);
        // Any fixed position will do; the test only checks that it comes back equal after the
        // update.
        Position p = new Position(Latitude.NORTH, 1, 1, 1, Longitude.EAST, 1, 1, 1);
        queryTemplate.setPosition(p);
        mc = afManager.update(queryTemplate);
        assertTrue(!mc.hasErrors());
        Airfield af = afManager.queryByIcaoAndName(queryTemplate);
        assertNotNull(af);
        assertEquals("ZZZZ", af.getIcao());
        assertEquals(p, af.getPosition());
    }

    @Test
    public void testUpdateError() {
        String icao = EDFE;
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        // Try to change the name of the airfield:
        Airfield queryTemplate = new Airfield(EDFE, "Darmstadt");
        // mc is not checked here. The test relies only on the stored state afterwards.
        mc = afManager.update(queryTemplate);
        // The stored name must remain unchanged:
        Airfield af = afManager.queryByIcaoAndName(queryTemplate);
        assertNotNull(af);
        assertEquals(EDFE, af.getIcao());
        assertEquals(EGELSBACH, af.getName());
    }

    @Test
    public void testDelete() {
        String icao = EDFE;
        openDatabase();
        insertTestAirfieldsIntoDatabase(afManager, testdata, false);
        Airfield edfe = afManager.queryByIcaoAndName(EDFE, null);
        assertNotNull(edfe);
        // The count is taken before the delete so the post-reopen count can be compared with it
        // minus one.
        List<Airfield> qResult = dm.get(Airfield.class);
        int noOfAirfields = qResult.size();
        afManager.delete(edfe);
        // The database is closed and the config override cleared before reopening. The expected
        // n-1 count then shows the delete survived the end of the session.
        dm.closeDatabase();
        dm.clearConfigOverwrite();
        // Open it again to check against disk
        openDatabase();
        qResult = dm.get(Airfield.class);
        assertEquals(noOfAirfields - 1, qResult.size());
        edfe = afManager.queryByIcaoAndName(EDFE, null);
        assertNull(edfe);
    }
}
