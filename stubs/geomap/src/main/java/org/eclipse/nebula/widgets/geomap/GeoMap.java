/*
 * Stand-in for Nebula GeoMap's GeoMap widget (no Maven registry serves Nebula GeoMap): an SWT
 * canvas showing a Web Mercator map area at a zoom level and centre. It loads no tiles from the
 * tile server; it paints a plain background with a grid of meridians and parallels, and others
 * (the GeoMapViewer) paint their elements on top. Dragging moves the map, the mouse wheel zooms.
 */
package org.eclipse.nebula.widgets.geomap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Map canvas; positions are pixels of the whole map at the current zoom (see {@link GeoMapUtil}).
 */
public class GeoMap extends Canvas {

	private int zoom = 2;
	private Point center = new Point(512, 512);
	private TileServer tileServer = OsmTileServer.TILESERVERS[0];
	private Point dragStart;

	public GeoMap(final Composite parent, final int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		setBackground(new Color(222, 234, 242));
		addListener(SWT.Paint, e -> paintGrid(e.gc));
		addListener(SWT.MouseDown, e -> dragStart = new Point(e.x, e.y));
		addListener(SWT.MouseUp, e -> dragStart = null);
		addListener(SWT.MouseMove, this::drag);
		addListener(SWT.MouseVerticalWheel, this::wheel);
	}

	public int getZoom() {
		return zoom;
	}

	/**
	 * Sets the zoom level, keeping the same geographic point in the centre.
	 */
	public void setZoom(final int newZoom) {
		final int z = Math.max(0, Math.min(getMaxZoom(), newZoom));
		if (z == zoom) {
			return;
		}
		final double f = Math.pow(2, z - zoom);
		center = new Point((int) Math.round(center.x * f), (int) Math.round(center.y * f));
		zoom = z;
		redraw();
	}

	public int getMaxZoom() {
		return tileServer != null ? tileServer.getMaxZoom() : 18;
	}

	/**
	 * @return map position shown in the middle of the canvas
	 */
	public Point getCenterPosition() {
		return new Point(center.x, center.y);
	}

	/**
	 * @param position map position (at the current zoom) to show in the middle of the canvas
	 */
	public void setCenterPosition(final Point position) {
		center = new Point(position.x, position.y);
		redraw();
	}

	/**
	 * @return map position shown at the top left corner of the canvas
	 */
	public Point getMapPosition() {
		final Rectangle r = getClientArea();
		return new Point(center.x - r.width / 2, center.y - r.height / 2);
	}

	public TileServer getTileServer() {
		return tileServer;
	}

	/**
	 * Sets the tile server; it only limits the zoom, since no tiles are loaded.
	 */
	public void setTileServer(final TileServer server) {
		tileServer = server;
		setZoom(zoom);
		redraw();
	}

	private void drag(final Event e) {
		if (dragStart == null || (e.stateMask & SWT.BUTTON1) == 0) {
			return;
		}
		center = new Point(center.x - (e.x - dragStart.x), center.y - (e.y - dragStart.y));
		dragStart = new Point(e.x, e.y);
		redraw();
	}

	/**
	 * Zooms in or out by one level, keeping the point under the mouse in place.
	 */
	private void wheel(final Event e) {
		final int z = Math.max(0, Math.min(getMaxZoom(), zoom + (e.count > 0 ? 1 : -1)));
		if (z == zoom) {
			return;
		}
		final Point tl = getMapPosition();
		final double f = Math.pow(2, z - zoom);
		final double mx = (tl.x + e.x) * f;
		final double my = (tl.y + e.y) * f;
		final Rectangle r = getClientArea();
		zoom = z;
		center = new Point((int) Math.round(mx - e.x + r.width / 2.0), (int) Math.round(my - e.y + r.height / 2.0));
		redraw();
	}

	/**
	 * Draws meridians and parallels, 30, 10 or 1 degrees apart depending on the zoom.
	 */
	private void paintGrid(final GC gc) {
		final Rectangle r = getClientArea();
		final Point tl = getMapPosition();
		final double size = GeoMapUtil.mapSize(zoom);
		final int step = zoom < 3 ? 30 : zoom < 6 ? 10 : 1;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		for (int lon = -180; lon <= 180; lon += step) {
			final int x = (int) Math.round((lon + 180) / 360.0 * size) - tl.x;
			if (x >= 0 && x <= r.width) {
				gc.drawLine(x, 0, x, r.height);
			}
		}
		for (int lat = -80; lat <= 80; lat += step) {
			final int y = GeoMapUtil.computePosition(new PointD(0, lat), zoom).y - tl.y;
			if (y >= 0 && y <= r.height) {
				gc.drawLine(0, y, r.width, y);
			}
		}
		final int top = -tl.y;
		final int bottom = (int) size - tl.y;
		gc.drawRectangle(-tl.x, top, (int) size, bottom - top);
	}
}
