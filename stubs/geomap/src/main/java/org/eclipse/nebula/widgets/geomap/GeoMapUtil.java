/*
 * Stand-in for Nebula GeoMap's GeoMapUtil (no Maven registry serves Nebula GeoMap): converts
 * longitude and latitude to Web Mercator pixel positions.
 */
package org.eclipse.nebula.widgets.geomap;

import org.eclipse.swt.graphics.Point;

/**
 * Web Mercator helpers: at zoom z the world is 256 * 2^z pixels wide and high, x grows to the
 * east and y to the south.
 */
public final class GeoMapUtil {

	/** Edge length of one map tile in pixels. */
	public static final int TILE_SIZE = 256;

	/** Web Mercator covers latitudes up to this value north and south. */
	public static final double MAX_LATITUDE = 85.0511287798;

	private GeoMapUtil() {
	}

	/**
	 * @param lonLat longitude (x) and latitude (y) in degrees
	 * @param zoom zoom level, 0 shows the world in one tile
	 * @return pixel position of the point in the whole map at that zoom
	 */
	public static Point computePosition(final PointD lonLat, final int zoom) {
		final double[] p = computeMercator(lonLat);
		final double size = mapSize(zoom);
		return new Point((int) Math.round(p[0] * size), (int) Math.round(p[1] * size));
	}

	/**
	 * @param lonLat longitude (x) and latitude (y) in degrees
	 * @return x and y in the unit square of the Web Mercator projection
	 */
	static double[] computeMercator(final PointD lonLat) {
		final double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lonLat.y));
		final double x = (lonLat.x + 180.0) / 360.0;
		final double sin = Math.sin(Math.toRadians(lat));
		final double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
		return new double[] { x, y };
	}

	/**
	 * @param position pixel position at the given zoom
	 * @param zoom zoom level
	 * @return longitude (x) and latitude (y) in degrees
	 */
	static PointD computeLonLat(final Point position, final int zoom) {
		final double size = mapSize(zoom);
		final double lon = position.x / size * 360.0 - 180.0;
		final double n = Math.PI * (1 - 2 * position.y / size);
		final double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new PointD(lon, lat);
	}

	/**
	 * @param zoom zoom level
	 * @return width and height of the whole map in pixels
	 */
	static double mapSize(final int zoom) {
		return (double) TILE_SIZE * (1L << zoom);
	}
}
