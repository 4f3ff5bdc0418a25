/*
 * Exercises PassengerRuleEvaluator for VFR by feeding it flight sets and checking how many ratings
 * getRatings returns. setUp initializes the evaluator for VFR, fetches its shared instance and
 * stores the ratings for an empty flight set, which several tests assert to be 4 before they add
 * flights. Flights come from FlightTestdata, either as one flight or as a set built by
 * createFlightSet around a template flight dated relative to today's local midnight. The read
 * tests load flight logs from src/test/resources/loganalysis through LogReader. testReadFlights3
 * first writes its own log with LogWriter, so that file is replaced on each run.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.Flight;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.LogReader;
import de.CalmeTro.fly.LogWriter;
import de.CalmeTro.fly.PassengerRuleEvaluator;
import de.CalmeTro.fly.Rating;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Validate {@link PassengerRuleEvaluator}-functionality.
 */
public class PassengerRuleEvaluatorTest extends EvaluatorTest
{
  /**
   * Evaluator instance obtained in setUp; getInstance is called only after initialize for the same
   * flight rules.
   */
  private PassengerRuleEvaluator eval;
  /**
   * Ratings from the latest getRatings call; setUp fills it for an empty flight set and tests
   * overwrite it.
   */
  private Set<Rating> ratings;

  /**
   * @param name The name of this test.
   */
  public PassengerRuleEvaluatorTest( final String name )
  {
    super( name );
  }


  /**
   * Names every test method explicitly, so a new test runs through this suite only once it is
   * added here; tests run in the listed order.
   */
  public static Test suite()
  {
    TestSuite suite = new TestSuite();
    suite.addTest( new PassengerRuleEvaluatorTest( "testGetStatusNoFlight" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testGetStatus3FlightsAtYesterday" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testGetStatus3FlightsAt90DaysBefore" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testGetStatus3FlightsAt91DaysBefore" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testGetStatusSequence" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testGetStatusSequence2" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testGetStatus3FlightsAtToday" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testReadFlights" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testReadFlights2" ));
    suite.addTest( new PassengerRuleEvaluatorTest( "testReadFlights3" ));

    return( suite );
  } //suite()


  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
    FlightRules fr = FlightRules.VFR;
    // initialize must run before getInstance for VFR; both calls use the same FlightRules value.
    PassengerRuleEvaluator.initialize( fr );
    eval = PassengerRuleEvaluator.getInstance( fr );
    Set<Flight> flights = new HashSet<>();
    // Baseline ratings for no flights, which tests compare against before they call getRatings
    // again.
    ratings = eval.getRatings( flights );
  } //setUp()



  public void testGetStatusNoFlight()
  {
    final int expectedResult = 4;
      
    assertEquals( expectedResult,  ratings.size() );
  }



  /**
   * @param count The number of days into the past the test-flight shall be shifted.
   * @param expectedResult Expect this to be the result.
   */
  private void checkWithOneFlight( final int count, final int expectedResult )
  {
    // Local midnight count days ago in the system time zone, converted to a Date; for example,
    // count 90 gives 00:00 of the day 90 days before today.
    final Date        start   = Date.from( LocalDate.now().minusDays( count ).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
    final Set<Flight> flights = new HashSet<>();

    flights.add( FlightTestdata.getDefault().someFlight( start ));
    ratings = eval.getRatings( flights );

    // Checks for a non-empty result before the exact count, so an empty result is reported on its
    // own.
    assertEquals( true,  !ratings.isEmpty() );
    assertEquals( expectedResult,  ratings.size() );
  } //checkWithOneFlight()



  public void testGetStatus3FlightsAtToday()
  {
    final int    expectedResult = 5;
    final Flight flight = FlightTestdata.getDefault().someFlight( new Date() );

    // Confirms the empty-set baseline from setUp before three flights dated now raise the count
    // from 4 to 5.
    assertEquals( 4,  ratings.size() );
    ratings = eval.getRatings( new HashSet<>( FlightTestdata.getDefault().createFlightSet( 3, flight )));
    assertEquals( expectedResult,  ratings.size() );
  } //testGetStatus3FlightsAtToday()



  public void testGetStatus3FlightsAtYesterday()
  {
    final int  expectedResult = 5;
    // Midnight at the start of yesterday in the system time zone.
    final Date yesterday = Date.from( LocalDate.now().minusDays( 1 ).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
    final Flight flight = FlightTestdata.getDefault().someFlight( yesterday );

    // createFlightSet returns a list; wrapping it in a HashSet drops any elements that are equal
    // to each other.
    ratings = eval.getRatings( new HashSet<>( FlightTestdata.getDefault().createFlightSet( 3, flight )));
      
    assertEquals( expectedResult,  ratings.size() );
  } //testGetStatus3FlightsAtYesterday()



  public void testGetStatus3FlightsAt90DaysBefore()
  {
    final int expectedResult = 4;
      
    // One flight at local midnight 90 days ago still yields 4 ratings, the same count as with no
    // flights.
    checkWithOneFlight( 90, expectedResult );
  } //testGetStatus3FlightsAt90DaysBefore()



  public void testGetStatus3FlightsAt91DaysBefore()
  {
    final int expectedResult = 4;
      
    // Same as the 90-day case, one day further back; both boundary days expect 4.
    checkWithOneFlight( 91, expectedResult );
  } //testGetStatus3FlightsAt91DaysBefore()



  public void testGetStatusSequence()
  {
    final Flight flight = FlightTestdata.getDefault().someFlight( new Date() );

    assertEquals( 4,  ratings.size() );
    ratings = eval.getRatings( new HashSet<>( FlightTestdata.getDefault().createFlightSet( 3, flight )));
    assertEquals( 5,  ratings.size() );
  } //testGetStatusSequence()



  public void testGetStatusSequence2()
  {
    // Midnight 91 days ago; three flights built around it leave the count at the empty-set value
    // of 4, while three flights dated now give 5, all on the same evaluator instance.
    final Date   old    = Date.from( LocalDate.now().minusDays( 91 ).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
    final Flight oldFlight = FlightTestdata.getDefault().someFlight( old );
    final Flight newFlight = FlightTestdata.getDefault().someFlight( new Date() );

    assertEquals( 4,  ratings.size() );
    ratings = eval.getRatings( new HashSet<>( FlightTestdata.getDefault().createFlightSet( 3, oldFlight )));
    assertEquals( 4,  ratings.size() );
    ratings = eval.getRatings( new HashSet<>( FlightTestdata.getDefault().createFlightSet( 3, newFlight )));
    assertEquals( 5,  ratings.size() );
  } //testGetStatusSequence2()



  public void testReadFlights()
  {
    Set<Flight> flights = null;

    try
    {
      final String fln = "src/test/resources/loganalysis/passengerlog5.txt";
      // Reads the log with LogReader, passing 0 and null as the further arguments, as every read
      // test here does.
      flights = LogReader.readFlights( fln, 0, null );
    }
    catch (IOException e)
    {
      // This Java assert fires only when assertions are enabled; otherwise flights stays null and
      // the size check below throws NullPointerException, so the test still fails.
      assert( false ) : "cannot read flightlog";
    }

    final int expectedResult = 6;

    assertEquals( expectedResult,  flights.size() );
    // Matches flights per person by surname, then given name; Haller Gustav and Falkner Carl only
    // need more than 2 matches, while Dorn Emil needs exactly 5.
    assertTrue(  eval.personFlewTheseFlights( "Haller",    "Gustav",    flights ).size() > 2 );
    assertTrue(  eval.personFlewTheseFlights( "Falkner",   "Carl",      flights ).size() > 2 );
    assertEquals( 5,  eval.personFlewTheseFlights( "Dorn",      "Emil",      flights ).size());
  } //testReadFlights()



  public void testReadFlights2()
  {
    Set<Flight> flights = null;

    try
    {
      final String fln = "src/test/resources/loganalysis/passengerlog2.txt";
      flights = LogReader.readFlights( fln, 0, null );
    }
    catch (IOException e)
    {
      assert( false ) : "cannot read flightlog";
    }

    // This log holds 7 flights, one more than passengerlog5.txt.
    final int expectedResult = 7;

    assertEquals( expectedResult,  flights.size() );
    assertTrue(  eval.personFlewTheseFlights( "Falkner",   "Carl",      flights ).size() > 2 );
    assertEquals( 5,  eval.personFlewTheseFlights( "Dorn",      "Emil",      flights ).size() );
  } //testReadFlights2()



  private void createLogWithFlights()
  {
    List<Flight> created = null;
    final int  count = 5;
    // Starts getConsideredFlightCount() + 10 days before today; for example, 13 days back if that
    // method returns 3.
    final Date start = Date.from( LocalDate.now().minusDays( eval.getConsideredFlightCount()+10 ).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());

    try
    {
      final String fln = "src/test/resources/loganalysis/passengerlog4.txt";
      // PrintWriter creates or truncates passengerlog4.txt, so each run replaces the log that
      // testReadFlights3 reads.
      final PrintWriter writer = new PrintWriter( fln );
      final Flight      flight = FlightTestdata.getDefault().someFlight( start );
      created = FlightTestdata.getDefault().createFlightSet( count, flight );
      assertTrue( writer != null );
      // Asserts that the list holds 5 flights before the HashSet built for writing can merge equal
      // ones.
      assertTrue( created.size() == count );
      LogWriter.writeFlights( writer,  new HashSet( created ));
      // Flushes and closes before returning, so the reader in testReadFlights3 sees the complete
      // log.
      writer.flush();
      writer.close();
    }
    catch (IOException e)
    {
      assert( false ) : "cannot setup flightlog";
    }
  } //createLogWithFlights()



  public void testReadFlights3()
  {
    Set<Flight> flights = null;

    // Writes the log first, because the read below depends on this file.
    createLogWithFlights();

    try
    {
      final String fln = "src/test/resources/loganalysis/passengerlog4.txt";
      flights = LogReader.readFlights( fln, 0, null );
    }
    catch (IOException e)
    {
      assert( false ) : "cannot read flightlog";
    }

    final int toBeSeen = 5;

    assertTrue( flights != null );
    assertTrue( !flights.isEmpty() );
    // All 5 written flights must come back, so none were merged or lost between writing and
    // reading.
    assertEquals( toBeSeen,  flights.size() );

    final int expectedResult = 4;

    // Five flights dated well in the past give 4 ratings, the same count as an empty set.
    assertEquals( expectedResult,  eval.getRatings( flights ).size() );
  } //testReadFlights3()


} //PassengerRuleEvaluatorTest
