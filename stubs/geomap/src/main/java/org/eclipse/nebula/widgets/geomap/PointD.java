/*
 * Stand-in for Nebula GeoMap's PointD (no Maven registry serves Nebula GeoMap): a point with
 * double coordinates, used for longitude (x) and latitude (y) in degrees.
 */
package org.eclipse.nebula.widgets.geomap;

/**
 * A point with double coordinates.
 */
public class PointD {

	public double x;
	public double y;

	public PointD(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "PointD[" + x + ", " + y + "]";
	}
}
