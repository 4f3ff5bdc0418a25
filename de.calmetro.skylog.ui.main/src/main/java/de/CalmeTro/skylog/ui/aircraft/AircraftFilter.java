package de.CalmeTro.skylog.ui.aircraft;

import de.CalmeTro.fly.Aircraft;

import java.util.Collection;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class AircraftFilter extends ViewerFilter {

	/**
	 * Null means no restriction; an empty collection is stored as null so every aircraft passes.
	 */
	protected Collection<Aircraft> allowedAircraft= null;
	
	/** Stores a reference to the given collection, <em>not</em> a copy.
	 * @param aircraft The relevant aircraft (empty means: all aircraft)
	 */
	public AircraftFilter(Collection<Aircraft> aircraft) {
		// The collection is kept by reference, so later changes to it change what the filter lets
		// through.
		if (!aircraft.isEmpty())
			this.allowedAircraft= aircraft;
	}
	
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		Aircraft ac= (Aircraft)element;
		if (allowedAircraft == null)
			return true;
		return allowedAircraft.contains(ac);
	}
}
