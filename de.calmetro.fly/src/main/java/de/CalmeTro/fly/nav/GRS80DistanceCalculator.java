/*
 * Computes the distance between two Positions with a closed-form ellipsoid formula. Each
 * coordinate is first turned into signed decimal degrees. The half-sum and half-differences are
 * then converted to radians and fed through the formula, which gives kilometres. The result is
 * returned as nautical miles.
 */
package de.CalmeTro.fly.nav;

import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;

public class GRS80DistanceCalculator implements IDistanceCalculator {

  public GRS80DistanceCalculator() {
  }

  /**
   * Degrees, minutes and seconds are summed and the hemisphere sign applies to the whole value, so
   * 10° 30' South gives -10.5.
   */
  public double coord2decimalDegrees(Latitude l, int d, int m, int s) {
    double answer = d;
    answer += m / 60.;
    answer += s / 3600.;
    return (l == Latitude.NORTH) ? answer : -answer;
  }

  /**
   * East is positive and any other region is negative. Example: 8° 15' 36" West gives -(8 + 0.25 +
   * 0.01) = -8.26.
   */
  public double coord2decimalDegrees(Longitude l, int d, int m, int s) {
    double answer = d;
    answer += m / 60.;
    answer += s / 3600.;
    return (l == Longitude.EAST) ? answer : -answer;
  }

  /**
   * Example: 180 degrees gives π.
   */
  public double degree2rad(double d) {
    return (d * Math.PI) / 180.;
  }

  @Override
  public Distance computeDistance(Position p1, Position p2) {
    // geodesic distance on the GRS80 ellipsoid
    double B1 = this.coord2decimalDegrees(p1.getLatRegion(), p1.getDegreesLat(), p1.getMinutesLat(),
        p1.getSecondsLat());
    double L1 = this.coord2decimalDegrees(p1.getLongRegion(), p1.getDegreesLong(), p1.getMinutesLong(),
        p1.getSecondsLong());
    double B2 = this.coord2decimalDegrees(p2.getLatRegion(), p2.getDegreesLat(), p2.getMinutesLat(),
        p2.getSecondsLat());
    double L2 = this.coord2decimalDegrees(p2.getLongRegion(), p2.getDegreesLong(), p2.getMinutesLong(),
        p2.getSecondsLong());

    // Positions within 0.000001 degrees in both axes count as equal. For identical points S and w
    // would be 0, and R = 0/0 would turn the result into NaN.
    if ((Math.abs(B1 - B2) < 0.000001) && (Math.abs(L1 - L2) < 0.000001)) {
      return new Distance(0.);
    }

    // F is the mean latitude, G is half the latitude difference and l is half the longitude
    // difference, all in radians.
    final double F = this.degree2rad((B1 + B2) / 2.);
    final double G = this.degree2rad((B1 - B2) / 2.);
    final double l = this.degree2rad((L1 - L2) / 2.);

    double S = (Math.sin(G) * Math.sin(G) * Math.cos(l) * Math.cos(l)) + (Math.cos(F) * Math.cos(F) * Math.sin(l) * Math.sin(l));
    double C = (Math.cos(G) * Math.cos(G) * Math.cos(l) * Math.cos(l)) + (Math.sin(F) * Math.sin(F) * Math.sin(l) * Math.sin(l));
    // w is an angle in radians. D scales 2·w by 6378.14 and is in kilometres, as the final
    // conversion shows.
    double w = Math.atan(Math.sqrt(S / C));
    double R = Math.sqrt(S * C) / w;
    double D = 2 * w * 6378.14;
    // H1 and H2, weighted by FF and by terms of F and G, adjust D up or down into s.
    double H1 = (3 * R - 1) / (2 * C);
    double H2 = (3 * R + 1) / (2 * S);
    final double FF = 1. / 298.257;
    double s = D * (1 + (FF * H1 * Math.sin(F) * Math.sin(F) * Math.cos(G) * Math.cos(G))
        - (FF * H2 * Math.cos(F) * Math.cos(F) * Math.sin(G) * Math.sin(G)));
    
    // The factor equals Distance.km2nm, which turns the kilometres in s into nautical miles.
    return new Distance(s * 0.5399568035, DistanceUnit.NM);
  }

}
