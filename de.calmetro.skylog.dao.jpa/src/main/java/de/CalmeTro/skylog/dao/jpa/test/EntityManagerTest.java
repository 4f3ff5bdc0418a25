package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.AircraftTestdata;
import de.CalmeTro.fly.test.AirfieldTestdata;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.fly.test.PersonTestdata;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IConnectionChangeCallBack;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.jpa.DataManager;
import de.CalmeTro.skylog.interfaces.imports.FluppAirfieldParser;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.test.util.MockLogger;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.sessions.server.ServerSession;
import org.eclipse.persistence.tools.schemaframework.SchemaManager;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

/**
 * Base class for jUnit tests working with the DataManager and its
 * EntityManager.
 * Before every test the database file is deleted.
 *
 */
public abstract class EntityManagerTest {

  /**
   * manager to handle the persistence
   */
  protected DataManager dm;

  /**
   * File object to store the database.
   */
  protected File dbFile;

  /**
   * returned message collector.
   */
  protected MessageCollector mc;

  /**
   * get the value, whether my callback has been called
   */
  protected boolean callBackCalled;

  /**
   * have there been an illegal format of the hsqldb-database?
   */
  protected boolean oldFormat;

  /**
   * there have been an IO-error?
   */
  protected boolean ioError;

  /**
   * the database has been lockef (locking = true)?
   */
  protected boolean locked;

  /**
   * is the hsqldb-File corrupted?
   */
  protected boolean incFormat;

  /**
   * the file the test will store the db in.
   */
  public static final String TESTDB_FILENAME
      = "db/junitTestHsqldb";

  /**
   * relative path to the file containing some test-data to read into
   * the database.
   */
  public static final String FLUPP_TESTDATA_FILENAME
      = "/de/CalmeTro/fly/test/airports_DE.txt";

  /**
   * Callback noting that the database connection has changed.
   */
  protected class TestCallBack implements IConnectionChangeCallBack {

    @Override
    public void databaseConnectionChanged (String conName) {
      // Only records the call; tests read the flag after opening.
      callBackCalled = true;
    }
  }

  /**
   * Set the testbed.
   * @throws Exception
   */
  @Before
  public void setUp () throws Exception {
    // Reset to false in tearDown, so every test starts and ends with the same preference mode.
    Preferences.initializeForTesting (true);
    dbFile = new File (TESTDB_FILENAME);
    if (dbFile.exists ()) {
      // Removes a leftover file so each test starts without it.
      dbFile.delete ();
    }
    // Flags are fields of the test object and are cleared here so results from an earlier test
    // cannot leak in.
    callBackCalled = false;
    oldFormat = false;
    incFormat = false;
    ioError = false;
    locked = false;
    dm = new DataManager (new TestCallBack ());
    dm.setLogger (new MockLogger ());
    dm.clearConfigOverwrite ();
    // Drop-and-create rebuilds the tables on each open, so tests see empty tables;
    // closeAndReopenDatabase clears this overwrite.
    dm.setConfigOverwrite ("eclipselink.ddl-generation",
        "drop-and-create-tables");
    dm.setConfigOverwrite ("eclipselink.ddl-generation.output-mode", "database");
  }

  /**
   * Remove the testbed.
   */
  @After
  public void tearDown () throws Exception {
    // Only a session that was opened can give the schema manager; failures are ignored because
    // there is nothing left to clean up.
    if (dm.getEntityManager () != null) {
      try {
        ServerSession session = (ServerSession)dm.getEntityManager ()
            .unwrap (ServerSession.class);
        SchemaManager schemaManager = new SchemaManager (session);
        // Drops and recreates the default tables, emptying them for the next test.
        schemaManager.replaceDefaultTables ();
      } catch (Exception e) {
        // nothing to do. Remove is impossible.
      }
    }
    // Null after removeIllFormatedDatabase, and then no close is attempted.
    if (dbFile != null) {
      dm.closeDatabase ();
      dbFile = null;
    }
    dm = null;
    Preferences.initializeForTesting (false);
  }

  /**
   * open the database with the default properties to be used during
   * the tests.
   */
  protected void openDatabase () {
    dm.saveDatabaseSettings (dbFile, false);
    try {
      dm.openDatabase ("sa","");
    } catch (PersistenceException he) {
      // Any PersistenceException on open counts as a bad database format; tests check incFormat
      // instead of the exception.
      incFormat = true;
    }
  }

  /**
   * close the open database and open it again. So we can be sure, that
   * all data is really stored in the databse and not only in cach.
   */
  protected void closeAndReopenDatabase () {
    dm.closeDatabase ();
    // Clearing the overwrites keeps the reopen from dropping the tables, so the data written
    // before must be read back from the file.
    dm.clearConfigOverwrite ();
    openDatabase ();
  }

  /**
   * Register a set of test-objects.
   * @param afManager the manager to store the elements into.
   * @param testdata the source of the objects to insert.
   * @param fromFile should the testdata be read from a file?
   * @return the number of inserted objects.
   */
  protected int insertTestAirfieldsIntoDatabase (IAirfieldManager afManager,
                                          AirfieldTestdata testdata,
                                          boolean fromFile) {
    Set<Airfield> fields;
    if (fromFile) {
      // The file is the source here and testdata is not read, so it may be null.
      fields = getAirfields (FLUPP_TESTDATA_FILENAME);
    } else {
      fields = testdata.getAirfields ();
    }
    // Counted after the set has removed duplicates, so n can be lower than the number of records
    // read.
    int n = fields.size ();
    for (Airfield af: fields) {
      // Stops at the first entry the manager rejects; mc keeps the last result.
      mc = afManager.registerNewInstance (af);
      Assert.assertTrue (!mc.hasErrors ());
    }
    return n;
  }

  /**
   * Register a set of test-objects.
   * @param pManager the manager to store the elements into.
   * @param testdata the source of the objects to insert.
   * @return the number of inserted objects.
   */
  protected int insertTestPersonsIntoDatabase (IPersonManager pManager,
                                               PersonTestdata testdata) {
    Set<Person> persons = testdata.getPersons ();
    int n = persons.size ();
    for (Person p: persons) {
      mc = pManager.registerNewInstance (p);
      Assert.assertTrue (!mc.hasErrors ());
    }
    return n;
  }

  /**
   * Register a set of test-objects.
   * @param acManager the manager to store the elements into.
   * @param testdata the source of the objects to insert.
   * @return the number of inserted objects.
   */
  protected int insertTestAircraftIntodatabase (IAircraftManager acManager,
                                                AircraftTestdata testdata) {
    Set<Aircraft> planes = testdata.getPlanes ();
    int n = planes.size ();
    for (Aircraft ac: planes) {
      mc = acManager.registerNewInstance (ac);
      Assert.assertTrue (!mc.hasErrors ());
    }
    return n;
  }

  /**
   * Register a set of test-objects.
   * @param fManager the manager to store the elements into.
   * @param testdata the source of the objects to insert.
   * @return the number of inserted objects.
   */
  protected int insertTestFlightLogsIntoDatabase (IFlightLogManager fManager,
                                                FlightLogTestdata testdata) {
    // The TreeSet registers logs in their natural order, which FlightLog must provide, and drops
    // entries that compare equal.
    Set<FlightLog> logs = new TreeSet<> (testdata.getLogs ());
    int n = logs.size ();
    for (FlightLog log: logs) {
      mc = fManager.registerNewInstance (log);
      Assert.assertTrue (!mc.hasErrors ());
    }
    return n;
  }

  /**
   * Get a collection of airfields read from a file.
   * @param filename the relative path to the file.
   * @return the data read from the file.
   */
  public Set<Airfield> getAirfields (String filename) {
    List<Airfield> airfields = null;
    URL url = getClass ().getResource (filename);
    try {
      // url is null when the resource is missing, and then a NullPointerException is thrown here.
      File f = new File (url.toURI ());
      FluppAirfieldParser parser = new FluppAirfieldParser (f, "ISO-8859-1");
      airfields = parser.read ();
    } catch (URISyntaxException | IOException e) {
      e.printStackTrace ();
    } catch (ParseException e) {
      e.printStackTrace ();
    }
    // If reading failed, airfields is still null and this line throws, so a bad data file fails
    // the test here.
    return new HashSet<> (airfields);
  }

}
