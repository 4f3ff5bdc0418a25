package de.CalmeTro.skylog.dao.jpa.test;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.test.fi.StudentLogTestData;
import de.CalmeTro.skylog.dao.IStudentLogManager;

import java.util.Set;

import org.junit.Assert;
import org.junit.Before;

/**
 * Base class for tests working with student logs.
 *
 */
public class FiEntityManagerTest extends EntityManagerTest {

  @Override
  @Before
  public void setUp () throws Exception {
    super.setUp ();
  }

  /**
   * Register a set of test-objects.
   * @param sManager the manager to store the elements into.
   * @param testdata the source of the objects to insert.
   * @return the number of inserted objects.
   */
  protected int insertTestStudentLogsIntoDatabase (IStudentLogManager sManager,
                                                   StudentLogTestData testdata) {
    // n is the size of the set, so duplicates are already gone.
    Set<StudentLog> logs = testdata.getLogs ();
    int n = logs.size ();
    for (StudentLog log: logs) {
      mc = sManager.registerNewInstance (log);
      Assert.assertTrue (!mc.hasErrors ());
    }
    return n;
  }

  /**
   * Get a simple PresistentLog.
   * @return a log.
   */
  protected StudentLog getPersistentLog () {
    // Throws NoSuchElementException when no student log is stored; call it only after inserting
    // test data.
    return dm.getStudentLogManager ().getStudentLogs ().iterator ().next ();
  }

}
