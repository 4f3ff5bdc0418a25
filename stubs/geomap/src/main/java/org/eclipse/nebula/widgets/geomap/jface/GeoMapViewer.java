/*
 * Stand-in for Nebula GeoMap's jface GeoMapViewer (no Maven registry serves Nebula GeoMap): a
 * JFace viewer on a GeoMap that draws each element's label image at its longitude and latitude.
 */
package org.eclipse.nebula.widgets.geomap.jface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.geomap.GeoMap;
import org.eclipse.nebula.widgets.geomap.GeoMapUtil;
import org.eclipse.nebula.widgets.geomap.PointD;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Viewer whose elements come from an {@link IStructuredContentProvider}, whose positions come from
 * a {@link LocationProvider} and whose images come from the {@link ILabelProvider}. A double
 * click selects the element under the mouse; the mouse resting on an element shows its tool tip.
 */
public class GeoMapViewer extends ContentViewer {

	private static final int MARGIN = 20;

	private final GeoMap geoMap;
	private LocationProvider locationProvider;
	private Object selected;

	public GeoMapViewer(final Composite parent, final int style) {
		geoMap = new GeoMap(parent, style);
		hookControl(geoMap);
		geoMap.addListener(SWT.Paint, e -> paintElements(e.gc));
		geoMap.addListener(SWT.MouseMove, this::updateToolTip);
		geoMap.addListener(SWT.MouseDoubleClick, this::select);
	}

	public GeoMap getGeoMap() {
		return geoMap;
	}

	@Override
	public Control getControl() {
		return geoMap;
	}

	public void setLocationProvider(final LocationProvider provider) {
		locationProvider = provider;
		refresh();
	}

	public LocationProvider getLocationProvider() {
		return locationProvider;
	}

	@Override
	protected void inputChanged(final Object input, final Object oldInput) {
		refresh();
	}

	@Override
	public void refresh() {
		if (!geoMap.isDisposed()) {
			geoMap.redraw();
		}
	}

	@Override
	public ISelection getSelection() {
		return selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected);
	}

	@Override
	public void setSelection(final ISelection selection, final boolean reveal) {
		final Object first = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		selected = first;
		if (reveal && first != null) {
			reveal(first, false);
		}
		refresh();
	}

	/**
	 * Moves the map so that the element is in the middle.
	 *
	 * @param select whether the element becomes the selection, too
	 */
	public void reveal(final Object element, final boolean select) {
		final PointD lonLat = getLonLat(element);
		if (lonLat == null) {
			return;
		}
		geoMap.setCenterPosition(GeoMapUtil.computePosition(lonLat, geoMap.getZoom()));
		if (select) {
			selected = element;
			fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
		}
	}

	/**
	 * Chooses the largest zoom that shows all elements with a location, and centres them.
	 */
	public void revealAll() {
		final List<PointD> points = new ArrayList<>();
		for (final Object e : getElements()) {
			final PointD p = getLonLat(e);
			if (p != null) {
				points.add(p);
			}
		}
		if (points.isEmpty()) {
			return;
		}
		final Rectangle area = geoMap.getClientArea();
		final int w = Math.max(1, area.width - 2 * MARGIN);
		final int h = Math.max(1, area.height - 2 * MARGIN);
		int zoom = geoMap.getMaxZoom();
		while (true) {
			final Rectangle b = bounds(points, zoom);
			if (zoom == 0 || b.width <= w && b.height <= h) {
				geoMap.setZoom(zoom);
				geoMap.setCenterPosition(new Point(b.x + b.width / 2, b.y + b.height / 2));
				return;
			}
			zoom--;
		}
	}

	private static Rectangle bounds(final List<PointD> points, final int zoom) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (final PointD p : points) {
			final Point q = GeoMapUtil.computePosition(p, zoom);
			minX = Math.min(minX, q.x);
			minY = Math.min(minY, q.y);
			maxX = Math.max(maxX, q.x);
			maxY = Math.max(maxY, q.y);
		}
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * @return the elements of the input without <code>null</code> entries
	 */
	private List<Object> getElements() {
		final List<Object> result = new ArrayList<>();
		if (getInput() != null && getContentProvider() instanceof IStructuredContentProvider) {
			for (final Object e : ((IStructuredContentProvider) getContentProvider()).getElements(getInput())) {
				if (e != null) {
					result.add(e);
				}
			}
		}
		return result;
	}

	private PointD getLonLat(final Object element) {
		return element == null || locationProvider == null ? null : locationProvider.getLonLat(element);
	}

	private Image getImage(final Object element) {
		return getLabelProvider() instanceof ILabelProvider ? ((ILabelProvider) getLabelProvider()).getImage(element) : null;
	}

	/**
	 * @return where the element is drawn on the canvas, or <code>null</code>
	 */
	private Rectangle getBounds(final Object element, final Point mapPosition) {
		final PointD lonLat = getLonLat(element);
		if (lonLat == null) {
			return null;
		}
		final Point p = GeoMapUtil.computePosition(lonLat, geoMap.getZoom());
		final Image img = getImage(element);
		final Rectangle ib = img != null ? img.getBounds() : new Rectangle(0, 0, 6, 6);
		return new Rectangle(p.x - mapPosition.x - ib.width / 2, p.y - mapPosition.y - ib.height / 2, ib.width, ib.height);
	}

	private void paintElements(final GC gc) {
		final Point mapPosition = geoMap.getMapPosition();
		for (final Object e : getElements()) {
			final Rectangle r = getBounds(e, mapPosition);
			if (r == null) {
				continue;
			}
			final Image img = getImage(e);
			if (img != null) {
				gc.drawImage(img, r.x, r.y);
			} else {
				gc.setBackground(geoMap.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
				gc.fillOval(r.x, r.y, r.width, r.height);
			}
			if (e == selected) {
				gc.setForeground(geoMap.getDisplay().getSystemColor(SWT.COLOR_RED));
				gc.drawRectangle(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
			}
		}
	}

	/**
	 * @return the topmost element drawn at the canvas point, or <code>null</code>
	 */
	private Object elementAt(final int x, final int y) {
		final Point mapPosition = geoMap.getMapPosition();
		Object found = null;
		for (final Object e : getElements()) {
			final Rectangle r = getBounds(e, mapPosition);
			if (r != null && r.contains(x, y)) {
				found = e;
			}
		}
		return found;
	}

	private void updateToolTip(final Event e) {
		final Object element = elementAt(e.x, e.y);
		String tip = null;
		if (element != null && getLabelProvider() instanceof LabelImageProvider) {
			final Object t = ((LabelImageProvider) getLabelProvider()).getToolTip(element);
			tip = t == null ? null : t.toString();
		}
		if (tip == null ? geoMap.getToolTipText() != null : !tip.equals(geoMap.getToolTipText())) {
			geoMap.setToolTipText(tip);
		}
	}

	private void select(final Event e) {
		selected = elementAt(e.x, e.y);
		refresh();
		fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
	}
}
