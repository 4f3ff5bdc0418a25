/*
 * Defines how to compute the distance between two positions; GRS80DistanceCalculator returns
 * nautical miles.
 */
package de.CalmeTro.fly.nav;

import de.CalmeTro.fly.Position;

public interface IDistanceCalculator {
  
  Distance computeDistance(final Position p1, final Position p2);

}
