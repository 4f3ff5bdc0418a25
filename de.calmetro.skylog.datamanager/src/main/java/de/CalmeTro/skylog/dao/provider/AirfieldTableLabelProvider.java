package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Position;

import org.eclipse.jface.viewers.ITableLabelProvider;

/**
 * simple column table label provider for the Airfield.
 * 
 * columns are :
 * <ul>
 * <li>Icao</li>
 * <li>Name</li>
 * <li>Position, empty if not set</li>
 * </ul>
 */
public class AirfieldTableLabelProvider extends AbstractTableLabelProvider
		implements ITableLabelProvider {

	@Override
	public String getColumnText(final Object element, final int columnIndex) {
		final Airfield entry = (Airfield) element;
		switch (columnIndex) {
			case 0 :
				return entry.getIcao();
			case 1 :
				return entry.getName();
			case 2 :
				final Position p = entry.getPosition();
				// A missing position shows as an empty cell, not as "null".
				return p == null ? "" : p.toString();
			default :
				// Only columns 0 to 2 exist.
				throw new IllegalArgumentException("Unknown column index "
						+ columnIndex);
		}
	}
}
