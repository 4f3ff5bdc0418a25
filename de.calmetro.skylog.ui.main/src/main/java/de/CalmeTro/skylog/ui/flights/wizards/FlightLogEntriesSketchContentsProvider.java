/*
 * Stateless content provider: the viewer input must be a List of flight log entries, returned as
 * an array, so dispose and inputChanged have nothing to do.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLogEntry;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FlightLogEntriesSketchContentsProvider implements IStructuredContentProvider {
	public Object[] getElements(Object inputElement) {
		List<FlightLogEntry> flights = (List)inputElement;
		return flights.toArray();
	}


	public void dispose() {
	}


	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
