package de.CalmeTro.skylog.dao.provider;

import de.CalmeTro.fly.Aircraft;

import org.eclipse.jface.viewers.ITableLabelProvider;

/**
 * simple column table label provider for the Aircraft.
 * 
 * columns are :
 * <ul>
 * <li>Registration</li>
 * <li>Type</li>
 * <li>Detail type</li>
 * <li>Name</li>
 * <li>Manufacturer</li>
 * </ul>
 */
public class AircraftLabelProvider extends AbstractTableLabelProvider
		implements ITableLabelProvider {

	/**
	 * Column order must match the table built by the viewer: registration, type, detail type,
	 * name, manufacturer.
	 */
	@Override
	public String getColumnText(final Object element, final int columnIndex) {
		final Aircraft entry = (Aircraft) element;
		switch (columnIndex) {
			case 0 :
				return entry.getRegistration();
			case 1 :
				return entry.getAcType();
			case 2 :
				return entry.getAcDetailType();
			case 3 :
				return entry.getAcName();
			case 4 :
				return entry.getManufacturer();
			default :
				// Any index outside 0 to 4 is a programming error.
				throw new IllegalArgumentException("Unknown columnIndex " + columnIndex);
		}
	}
}
