/*
 * Overrides the inherited resize test with an airfield-based dataset, which starts with room for
 * 100 items. It adds 200 points for one airfield and checks that all of them survive the growth
 * with their coordinates and values intact.
 */
package de.CalmeTro.skylog.test.statistics;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;
import de.CalmeTro.skylog.statistics.AirfieldCoordinatesDataset;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AirfieldCoordinatesDatasetTest extends CoordinatesDatasetTest
{
  public AirfieldCoordinatesDatasetTest( String name )
  {
    super( name );
  }

  public static Test suite()
  {
    return new TestSuite( AirfieldCoordinatesDatasetTest.class );
  }

  @Override
  public void testResize()
  {
    Airfield af = new Airfield( "EFOO", "foo" );
    af.setPosition(
        new Position( Latitude.NORTH, 0, 0, 0, Longitude.EAST, 0, 0, 0 ) );
    // The dataset is built with 1 and 100; the assertions below use only series index 0.
    AirfieldCoordinatesDataset d = new AirfieldCoordinatesDataset( 1, 100 );
    for ( int i = 0; i < 100; i++ )
      d.addAirfield( 0, af, i );
    assertEquals( 100, d.getItemCount( 0 ) );
    // add more items than initially specified => forces a resize of the dataset
    for ( int i = 100; i < 200; i++ )
      d.addAirfield( 0, af, i );
    assertEquals( 200, d.getItemCount( 0 ) );

    for ( int i = 0; i < 200; i++ )
    {
      // Every point uses an airfield at position 0°0'0" N, 0°0'0" E, so X and Y must stay 0.0. Z
      // must equal the index passed to `addAirfield`, including for items added after the resize.
      assertEquals( 0.0, d.getXValue( 0, i ) );
      assertEquals( 0.0, d.getYValue( 0, i ) );
      assertEquals( (double)i, d.getZValue( 0, i ) );
    }
  }

}
