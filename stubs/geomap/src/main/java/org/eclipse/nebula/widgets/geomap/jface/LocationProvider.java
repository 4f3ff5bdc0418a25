/*
 * Stand-in for Nebula GeoMap's jface LocationProvider (no Maven registry serves Nebula GeoMap):
 * tells the GeoMapViewer where an element lies.
 */
package org.eclipse.nebula.widgets.geomap.jface;

import org.eclipse.nebula.widgets.geomap.PointD;

/**
 * Gives and sets the location of the viewer's elements.
 */
public interface LocationProvider {

	/**
	 * @param element an element of the viewer
	 * @return longitude (x) and latitude (y) in degrees, or <code>null</code> if the element has
	 *         no location
	 */
	PointD getLonLat(Object element);

	/**
	 * Moves an element.
	 *
	 * @return <code>true</code> if the element was moved
	 */
	boolean setLonLat(Object element, double lon, double lat);
}
