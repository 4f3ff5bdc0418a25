/*
 * Checks how the DataManager opens, closes and configures an HSQLDB file database, starting each
 * test from the base class's fresh manager and deleted database file. Failure cases write a text
 * file in the place of the database script, so the open throws a PersistenceException, which the
 * inherited openDatabase turns into the incFormat flag. The bogus files are then deleted and
 * dbFile is set to null, so tearDown skips closing the database.
 */
package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.Airfield;

import jakarta.persistence.EntityTransaction;
import jakarta.persistence.PersistenceException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

/**
 * Test the methods of the DataManager.
 *
 */
public class DataManagerTest extends EntityManagerTest {

  @Override
  @Before
  public void setUp () throws Exception {
    super.setUp ();
  }

  @Override
  @After
  public void tearDown () throws Exception {
    super.tearDown ();
  }

  @Test
  public void testSchemaGeneration () {
    // The URL points HSQLDB at dbFile's absolute path; shutdown=true closes the database with its
    // last connection and write_delay=false writes each change at once.
    dm.setConfigOverwrite ("jakarta.persistence.jdbc.url",
        "jdbc:hsqldb:file:" + dbFile.getAbsolutePath ()
                                            + ";shutdown=true;hsqldb.write_delay=false;");
    dm.setConfigOverwrite ("jakarta.persistence.jdbc.user", "sa");
    dm.setConfigOverwrite ("jakarta.persistence.jdbc.password", "");
    dm.configureDatabase ();
  }

  @Test
  public void testOpenDatabaseNotExisting () {
    dm.clearConfigOverwrite ();
    openDatabase ();
    // Only TestCallBack sets this flag, so true means the manager reported a connection change
    // while opening.
    Assert.assertTrue (callBackCalled);
    mc = dm.postOpendatabaseCheck ();
    Assert.assertTrue (!mc.hasErrors ());
  }

  @Ignore
  public void testSaveSomething () {
    openDatabase ();
    Airfield af = new de.CalmeTro.fly.Airfield ("icao1", "name1");
    EntityTransaction tx = null;
    tx = dm.getEntityManager ().getTransaction ();
    tx.begin ();
    dm.getEntityManager ().persist (af);
    tx.commit ();
  }

  @Test
  public void testOpenDatabaseWrongFile () {
    dm.clearConfigOverwrite ();
    createIllFormattedDatabase ();
    try {
      openDatabase ();
      // incFormat is set only when opening throws a PersistenceException, so this asserts that the
      // text script was rejected.
      Assert.assertTrue (incFormat);
      mc = dm.postOpendatabaseCheck ();
      Assert.assertTrue (mc.hasErrors ());
    } finally {
      // Run in finally so the bogus files go even when an assertion fails; it also nulls dbFile,
      // so tearDown skips closeDatabase.
      removeIllFormatedDatabase ();
    }
  }

  private void createIllFormattedDatabase () {
    String dbName = EntityManagerTest.TESTDB_FILENAME + ".ill";
    File dir = new File (dbName + ".tmp");
    File script = new File (dbName + ".script");
    try {
      // The directory and script names follow the HSQLDB file layout for the database named
      // dbName; the folder of the test database may not exist yet.
      dir.mkdirs ();
      script.createNewFile ();
      try (
        FileWriter fw = new FileWriter (script);
      ) {
        for (int i = 0; i < 10; i++) {
          fw.append ("This is not a database file.\n");
        }
      }
    } catch (IOException e) {
      Assert.assertTrue (false);
      e.printStackTrace ();
    }
    // dbFile names the database without an extension, so the next openDatabase targets the bogus
    // script.
    dbFile = new File (dbName);
  }

  private void removeIllFormatedDatabase () {
    String dbName = EntityManagerTest.TESTDB_FILENAME + ".ill";
    File dir = new File (dbName + ".tmp");
    File script = new File (dbName + ".script");
    File prop = new File (dbName + ".properties");
    dir.delete ();
    script.delete ();
    prop.delete ();
    dbFile = null;
  }

  @Test
  public void testIsDatabaseOpen () {
    // Saving the settings alone must not connect; a failed open is only printed, so it shows up as
    // the next assertion failing.
    dm.saveDatabaseSettings (dbFile, false);
    Assert.assertTrue (!dm.isDbConnected ());
    try {
      dm.openDatabase ("sa","");
    } catch (PersistenceException e) {
      e.printStackTrace ();
    }
    Assert.assertTrue (dm.isDbConnected ());
    dm.closeDatabase ();
    Assert.assertTrue (!dm.isDbConnected ());
  }

  /** Closing the database also closes its factory, so the database file is no longer locked. */
  @Test
  public void testCloseDatabaseReleasesFile () {
    openDatabase ();
    // HSQLDB keeps a .lck file beside an open file database, so its removal shows the lock was
    // released.
    File lock = new File (TESTDB_FILENAME + ".lck");
    Assert.assertTrue (lock.exists ());
    dm.closeDatabase ();
    Assert.assertFalse (lock.exists ());
  }

  @Test
  public void testIsDatabaseOpenAfterError () {
    dm.clearConfigOverwrite ();
    try {
      createIllFormattedDatabase ();
      openDatabase ();
      Assert.assertTrue (!dm.isDbConnected ());
    } finally {
      removeIllFormatedDatabase ();
    }
  }
}
