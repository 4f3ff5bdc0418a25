/*
 * Stand-in for Nebula GeoMap's GoogleTileServer (no Maven registry serves Nebula GeoMap): the
 * known Google map tile servers. This stand-in never loads tiles from them.
 */
package org.eclipse.nebula.widgets.geomap;

/**
 * Tile server with Google tile layout.
 */
public class GoogleTileServer extends TileServer {

	/** The known servers: road map and satellite images. */
	public static final GoogleTileServer[] TILESERVERS = {
			new GoogleTileServer("http://mt.google.com/vt/lyrs=m", 20),
			new GoogleTileServer("http://mt.google.com/vt/lyrs=s", 20) };

	public GoogleTileServer(final String url, final int maxZoom) {
		super(url, maxZoom);
	}
}
