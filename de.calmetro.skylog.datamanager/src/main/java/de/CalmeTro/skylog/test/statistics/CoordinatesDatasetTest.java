package de.CalmeTro.skylog.test.statistics;

import junit.framework.TestCase;

/**
 * Base of the tests of coordinate datasets.
 */
public abstract class CoordinatesDatasetTest extends TestCase
{
  /**
   * The name selects the test method JUnit 3 runs.
   */
  protected CoordinatesDatasetTest( String name )
  {
    super( name );
  }

  /**
   * Adding more items than the initial capacity must grow the dataset and keep all items.
   */
  public abstract void testResize();
}
