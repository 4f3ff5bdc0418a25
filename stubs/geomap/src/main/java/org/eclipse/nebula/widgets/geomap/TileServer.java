/*
 * Stand-in for Nebula GeoMap's TileServer (no Maven registry serves Nebula GeoMap): names a tile
 * server by its URL. This stand-in never loads tiles from it.
 */
package org.eclipse.nebula.widgets.geomap;

/**
 * A source of map tiles, named by its base URL.
 */
public class TileServer {

	private final String url;
	private final int maxZoom;

	public TileServer(final String url, final int maxZoom) {
		this.url = url;
		this.maxZoom = maxZoom;
	}

	/**
	 * @return base URL of the server
	 */
	public String getURL() {
		return url;
	}

	/**
	 * @return highest zoom level the server offers
	 */
	public int getMaxZoom() {
		return maxZoom;
	}

	@Override
	public String toString() {
		return url;
	}
}
