package de.CalmeTro.skylog.test.statistics;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.test.FlightLogTestdata;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import junit.framework.TestCase;

/**
 * Base of the statistics tests: a statistics manager over the flight logs of the test pilot
 * with two logs, oldest log first. No preferences are used (no lucky-number notifications).
 */
public abstract class StatisticsTest extends TestCase
{
  protected StatisticsManager manager;
  protected FlightLogTestdata logData;
  protected Person pilot;
  protected List<FlightLog> logs;

  protected StatisticsTest( String name )
  {
    super( name );
  }

  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
    // Set before the manager is built; tearDown sets it back to false.
    Preferences.initializeForTesting( true );
    logData = FlightLogTestdata.getDefault();
    pilot = logData.getOwnerOf2logs();
    logs = new ArrayList<FlightLog>();
    for ( FlightLog l : logData.getLogs() )
    {
      if ( pilot.equals( l.getOwner() ) )
        logs.add( l );
    }
    // Ordering by the first entry count puts the oldest log first. getFlightsStream follows this
    // order.
    logs.sort( Comparator.comparingInt( FlightLog::getFirstEntryCount ) );
    manager = new StatisticsManager( null, null );
    manager.setPilot( pilot );
    manager.setLogs( logs );
  }

  @Override
  protected void tearDown() throws Exception
  {
    manager = null;
    Preferences.initializeForTesting( false );
    super.tearDown();
  }

  /**
   * @return all flights of the logs, in log order
   */
  protected Stream<FlightLogEntry> getFlightsStream()
  {
    return logs.stream().flatMap( l -> l.getEntries().stream() );
  }
}
