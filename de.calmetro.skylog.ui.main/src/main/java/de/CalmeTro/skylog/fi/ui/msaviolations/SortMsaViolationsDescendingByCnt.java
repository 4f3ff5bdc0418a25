/*
 * Orders table rows by flight count, highest first, by comparing the second element's count with
 * the first's; for example, counts 3 and 7 give a positive result, which puts 7 first.
 */
package de.CalmeTro.skylog.fi.ui.msaviolations;

import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts Minimum Safe Altitude Violations descending by flight count.
 */
class SortMsaViolationsDescendingByCnt extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		MinimumSafeAltitudeViolation entry1 = (MinimumSafeAltitudeViolation) e1;
		MinimumSafeAltitudeViolation entry2 = (MinimumSafeAltitudeViolation) e2;

		return Integer.compare(entry2.getFlight().getCount(),
				entry1.getFlight().getCount());
	}

}
