/*
 * Stand-in for Nebula GeoMap's OsmTileServer (no Maven registry serves Nebula GeoMap): the known
 * OpenStreetMap style tile servers. This stand-in never loads tiles from them.
 */
package org.eclipse.nebula.widgets.geomap;

/**
 * Tile server with OpenStreetMap tile layout.
 */
public class OsmTileServer extends TileServer {

	/** The known servers; the first one is the default. */
	public static final OsmTileServer[] TILESERVERS = {
			new OsmTileServer("http://tile.openstreetmap.org/", 18),
			new OsmTileServer("https://tile.opentopomap.org/", 17) };

	public OsmTileServer(final String url, final int maxZoom) {
		super(url, maxZoom);
	}
}
