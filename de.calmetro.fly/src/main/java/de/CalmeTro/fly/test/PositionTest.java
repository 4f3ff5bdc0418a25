/*
 * Checks that Position.toDecimalCoordinates formats a southern latitude given in seconds as
 * two-digit degrees, minutes and seconds, followed by the region letter. It also checks that each
 * latitude and longitude region reports a name length equal to the length of its name. The
 * formatting tests set only the latitude of a fresh Position and step through 0, 1, 10, 60 and
 * 3600 seconds. These values cover zero padding and each carry from seconds to minutes and from
 * minutes to degrees.
 */
package de.CalmeTro.fly.test;

import de.CalmeTro.fly.LatitudeRegion;
import de.CalmeTro.fly.LongitudeRegion;
import de.CalmeTro.fly.Position;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Validate {@link Position}-functionality.
 */
public class PositionTest extends TestCase
{
  /**
   * @param name The name of this test.
   */
  public PositionTest( final String name )
  {
    super( name );
  }


  public static Test suite()
  {
    TestSuite suite = new TestSuite();
    suite.addTest( new PositionTest( "testToDecimal0" ));
    suite.addTest( new PositionTest( "testToDecimal1" ));
    suite.addTest( new PositionTest( "testToDecimal2" ));
    suite.addTest( new PositionTest( "testToDecimal3" ));
    suite.addTest( new PositionTest( "testToDecimal4" ));
    suite.addTest( new PositionTest( "testLatitudeRegionNameLength" ));
    suite.addTest( new PositionTest( "testLongitudeRegionNameLength" ));

    return( suite );
  } //suite()


  /**
   * Compares latitudes with equals and longitudes with ==; the longitude check runs only when the
   * latitudes match.
   */
  private boolean isEqual( final Position first, final Position second )
  {
    boolean answer;

    answer = first.getLatitude().equals( second.getLatitude() );
    answer = answer && ( first.getLongitude() == second.getLongitude() );

    return( answer );
  } //isEqual()


  public void testToDecimal0()
  {
    Position pos = new Position();
    pos.setLatitude( LatitudeRegion.SOUTH, 0 );
    assertTrue( pos.toDecimalCoordinates().equals("00°00'00\"S"));
  } //testToDecimal0()


  public void testToDecimal1()
  {
    Position pos = new Position();
    pos.setLatitude( LatitudeRegion.SOUTH, 1 );
    // A value of 1 second is zero-padded to 01 in the seconds field.
    assertTrue( pos.toDecimalCoordinates().equals("00°00'01\"S"));
  } //testToDecimal1()


  public void testToDecimal2()
  {
    Position pos = new Position();
    pos.setLatitude( LatitudeRegion.SOUTH, 10 );
    // A value of 10 seconds fills both digits of the seconds field with no carry.
    assertTrue( pos.toDecimalCoordinates().equals("00°00'10\"S"));
  } //testToDecimal2()


  public void testToDecimal3()
  {
    Position pos = new Position();
    pos.setLatitude( LatitudeRegion.SOUTH, 60 );
    // A value of 60 seconds carries into one minute and leaves seconds at 00.
    assertTrue( pos.toDecimalCoordinates().equals("00°01'00\"S"));
  } //testToDecimal3()


  public void testToDecimal4()
  {
    Position pos = new Position();
    pos.setLatitude( LatitudeRegion.SOUTH, 3600 );
    // A value of 3600 seconds carries through minutes into one degree, giving 01 degrees and 00
    // for both minutes and seconds.
    assertTrue( pos.toDecimalCoordinates().equals("01°00'00\"S"));
  } //testToDecimal4()


  public void testLatitudeRegionNameLength()
  {
    for ( LatitudeRegion lr : LatitudeRegion.values() )
    {
      // getNameLength must equal the length of getName for every latitude region.
      assertTrue( lr.getNameLength() == lr.getName().length());
    }
  } //testLatitudeRegionNameLength()


  public void testLongitudeRegionNameLength()
  {
    for ( LongitudeRegion lr : LongitudeRegion.values() )
    {
      // The same rule applies to every longitude region.
      assertTrue( lr.getNameLength() == lr.getName().length());
    }
  } //testLongitudeRegionNameLength()


} //PositionTest
