/*
 * Checks AircraftStatistics by running the shared `manager` (inherited from StatisticsTest), then
 * comparing the list from `sortStatistics` with totals rebuilt independently from
 * `getFlightsStream`. Each test gets a fresh instance: setUp registers it and tearDown deregisters
 * it. The tests cover ranking order, repeat runs, latest-flight data and completeness. They also
 * check flight and landing counts and block and airborne times, summed per aircraft and per
 * aircraft type.
 */
package de.CalmeTro.skylog.test.statistics;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.statistics.AircraftData;
import de.CalmeTro.skylog.statistics.AircraftStatistics;
import de.CalmeTro.util.Time;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AircraftStatisticsTest extends StatisticsTest
{
  private AircraftStatistics stat;

  public AircraftStatisticsTest( String name )
  {
    super( name );
  }

  public static Test suite()
  {
    return new TestSuite( AircraftStatisticsTest.class );
  }

  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
    // A new instance per test keeps results from an earlier test out of the next one's figures.
    stat = new AircraftStatistics();
    manager.register( stat );
  }

  @Override
  protected void tearDown() throws Exception
  {
    // Deregistration runs before the base teardown, reversing the order used in setUp.
    manager.deregister( stat );
    super.tearDown();
  }

  /**
   * Makes sure that no exception is thrown during a normal computation.
   */
  public void testCompute()
  {
    manager.compute( null );
  }

  /**
   * Makes sure that a consecutive run of the compute methods works, too.
   */
  public void testCompute2()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    // Only the first entry is compared, so at least one aircraft must have flights. If a second
    // compute added to the earlier totals instead of replacing them, a count of 5 would become 10
    // and the assertion would fail.
    int n = s.get( 0 ).getNoOfFlights();
    manager.compute( null );
    s = stat.sortStatistics();
    assertEquals( n, s.get( 0 ).getNoOfFlights() );
  }

  /**
   * Makes sure that the statistics data are sorted by their
   * {@code getSortAttribute()} and correctly ranked.
   */
  public void testSortStatistics()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    assertTrue( s.size() > 0 );
    Iterator<AircraftData> i = s.iterator();
    AircraftData first = i.next();
    // Ranks must run 1, 2, 3 without gaps even when sort attributes tie. For example, attributes
    // 7, 7, 3 must carry ranks 1, 2, 3, and the attribute may never rise along the list.
    int last = first.getSortAttribute();
    int rank = 1;
    assertEquals( rank++, first.getRank() );
    while ( i.hasNext() )
    {
      AircraftData cur = i.next();
      assertEquals( rank++, cur.getRank() );
      assertTrue( last >= cur.getSortAttribute() );
      last = cur.getSortAttribute();
    }
  }

  /**
   * Makes sure that the latest flight and log information is stored correctly in the
   * AircraftData.
   */
  public void testLatestData()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    for ( AircraftData d : s )
    {
      Aircraft ac = d.getAc();
      int count = d.getLastFlightsNo();
      // Aircraft with exactly one flight are skipped.
      if ( d.getNoOfFlights() == 1 )
        continue;
      Stream<FlightLogEntry> flights = getFlightsStream();
      Iterator<FlightLogEntry> i = flights.iterator();
      while ( i.hasNext() )
      {
        FlightLogEntry flight = i.next();
        if ( !ac.equals( flight.getAc() ) ) // only check for the current aircraft
          continue;

        // For each aircraft, `getLastFlightsNo` must be at least every one of its flight counts.
        // The flight whose count equals it must have the same log as `getLastFlightsLog`.
        assertTrue( flight.getCount() <= count );
        if ( flight.getCount() == count )
          assertEquals( flight.getLog(), d.getLastFlightsLog() );
      }
    }
  }

  /**
   * Makes sure that AircraftData objects are available for all aircraft being involved
   * in a flight.
   */
  public void testStatisticsDataComplete()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    Set<Aircraft> acUsed = new HashSet<Aircraft>();
    Stream<FlightLogEntry> flights = getFlightsStream();
    Iterator<FlightLogEntry> i = flights.iterator();
    while ( i.hasNext() )
    {
      FlightLogEntry flight = i.next();
      Aircraft ac = flight.getAc();
      // Every aircraft seen in any flight must have a statistic entry.
      assertNotNull( stat.getStatistic( ac ) );
      acUsed.add( ac );
    }
    // The set drops repeated aircraft, so the size comparison also catches entries for aircraft
    // that never flew.
    assertEquals( acUsed.size(), s.size() );
  }

  /**
   * Makes sure that no. of flights and landings are computed correctly.
   */
  public void testStatisticsDataCorrectFlights()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    Map<Aircraft, Integer> acUsed = new HashMap<Aircraft, Integer>();
    Map<Aircraft, Integer> acLandings = new HashMap<Aircraft, Integer>();
    Stream<FlightLogEntry> flights = getFlightsStream();
    Iterator<FlightLogEntry> i = flights.iterator();
    while ( i.hasNext() )
    {
      FlightLogEntry flight = i.next();
      Aircraft ac = flight.getAc();
      // The first flight of an aircraft seeds the flight count with 1 and the landings with its
      // own number. Later flights add on, so flights with 2 and 3 landings give 2 flights and 5
      // landings.
      Integer usages = acUsed.get( ac );
      if ( usages == null )
        acUsed.put( ac, 1 );
      else
        acUsed.put( ac, usages + 1 );

      Integer landings = acLandings.get( ac );
      if ( landings == null )
        acLandings.put( ac, flight.getNoOfLandings() );
      else
        acLandings.put( ac, landings + flight.getNoOfLandings() );
    }

    for ( AircraftData afd : s )
    {
      // If the statistics listed an aircraft absent from every flight, `get` would return null and
      // `intValue` would throw.
      assertEquals( afd.getNoOfFlights(), acUsed.get( afd.getAc() ).intValue() );
      assertEquals( afd.getNoOfLandings(), acLandings.get( afd.getAc() ).intValue() );
    }
  }

  /**
   * Makes sure that the block and airborne times are summed up correctly.
   */
  public void testStatisticsDataCorrectTimesFlights()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    Map<Aircraft, Time> acBlock = new HashMap<>();
    Map<Aircraft, Time> acAirborne = new HashMap<>();
    Stream<FlightLogEntry> flights = getFlightsStream();
    Iterator<FlightLogEntry> i = flights.iterator();
    while ( i.hasNext() )
    {
      FlightLogEntry flight = i.next();
      Aircraft ac = flight.getAc();
      // Block time is summed from `getTotalFlightTimeOrTotalTimeAirborne`, while airborne time
      // uses `getTotalTimeAirborne`. Each sum starts from the first flight's value and grows
      // through `Time.add`.
      Time block = acBlock.get( ac );
      if ( block == null )
        acBlock.put( ac, flight.getTotalFlightTimeOrTotalTimeAirborne() );
      else
        acBlock.put( ac, block.add( flight.getTotalFlightTimeOrTotalTimeAirborne() ) );

      Time airborne = acAirborne.get( ac );
      if ( airborne == null )
        acAirborne.put( ac, flight.getTotalTimeAirborne() );
      else
        acAirborne.put( ac, airborne.add( flight.getTotalTimeAirborne() ) );
    }

    for ( AircraftData afd : s )
    {
      // Times are compared as seconds rather than as Time objects.
      assertEquals( afd.getFlightTime().asSeconds(),
                    acBlock.get( afd.getAc() ).asSeconds() );
      assertEquals( afd.getTimeAirborne().asSeconds(),
                    acAirborne.get( afd.getAc() ).asSeconds() );
    }
  }

  /**
   * Makes sure that no. of flights and landings are computed correctly for each aircraft
   * type.
   */
  public void testStatisticsAccDataCorrectFlights()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    Map<String, Integer> typeUsed = new HashMap<String, Integer>();
    Map<String, Integer> typeLandings = new HashMap<String, Integer>();
    Stream<FlightLogEntry> flights = getFlightsStream();
    Iterator<FlightLogEntry> i = flights.iterator();
    while ( i.hasNext() )
    {
      FlightLogEntry flight = i.next();
      // Here the totals are keyed by the type string, so all aircraft of one type pool their
      // flights. Two aircraft of one type with 3 and 4 flights must each report 7 for the type.
      String type = flight.getAc().getAcType();
      Integer usages = typeUsed.get( type );
      if ( usages == null )
        typeUsed.put( type, 1 );
      else
        typeUsed.put( type, usages + 1 );

      Integer landings = typeLandings.get( type );
      if ( landings == null )
        typeLandings.put( type, flight.getNoOfLandings() );
      else
        typeLandings.put( type, landings + flight.getNoOfLandings() );
    }

    for ( AircraftData acd : s )
    {
      String acType = acd.getAc().getAcType();
      // Each entry's type totals must equal the sum over every flight of that type, not just this
      // aircraft's.
      assertEquals( acd.getNoOfFlightsForType(), typeUsed.get( acType ).intValue() );
      assertEquals( acd.getNoOfLandingsForType(), typeLandings.get( acType ).intValue() );
    }
  }

  /**
   * Makes sure that the block and airborne times are summed up correctly for each
   * aircraft type.
   */
  public void testStatisticsAccDataCorrectTimesFlights()
  {
    manager.compute( null );
    List<AircraftData> s = stat.sortStatistics();
    Map<String, Time> typeBlock = new HashMap<>();
    Map<String, Time> typeAirborne = new HashMap<>();
    Stream<FlightLogEntry> flights = getFlightsStream();
    Iterator<FlightLogEntry> i = flights.iterator();
    while ( i.hasNext() )
    {
      FlightLogEntry flight = i.next();
      String type = flight.getAc().getAcType();
      // This uses the same summing scheme as the per-aircraft time test, keyed by type instead of
      // by aircraft.
      Time block = typeBlock.get( type );
      if ( block == null )
        typeBlock.put( type, flight.getTotalFlightTimeOrTotalTimeAirborne() );
      else
        typeBlock.put( type, block.add( flight.getTotalFlightTimeOrTotalTimeAirborne() ) );

      Time airborne = typeAirborne.get( type );
      if ( airborne == null )
        typeAirborne.put( type, flight.getTotalTimeAirborne() );
      else
        typeAirborne.put( type, airborne.add( flight.getTotalTimeAirborne() ) );
    }

    for ( AircraftData acd : s )
    {
      String acType = acd.getAc().getAcType();
      // Both type times are compared in seconds, airborne first and then block.
      assertEquals( acd.getTimeAirborneForType().asSeconds(),
                    typeAirborne.get( acType ).asSeconds() );
      assertEquals( acd.getFlightTimeForType().asSeconds(),
                    typeBlock.get( acType ).asSeconds() );
    }
  }
}
