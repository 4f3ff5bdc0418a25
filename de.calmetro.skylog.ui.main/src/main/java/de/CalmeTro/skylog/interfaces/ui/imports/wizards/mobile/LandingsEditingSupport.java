package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.TableViewer;

/**
 * This implements a {@link de.CalmeTro.rcp.jface.StringEditingSupport} for a number of landings.
 * <br>
 * This implemented with a <code>FlightTimeLoggerRecordsCompleterComposite</code>.
 *
 */
class LandingsEditingSupport extends StringEditingSupport {

	protected final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;

	/**
	 * Constructor. The <code>flightTimeLoggerRecordsCompleterComposite</code> mus be able to identified which state
	 * changes if notified when the edited value changes.
	 *
	 * @param flightTimeLoggerRecordsCompleterComposite
	 *               user interface where this updater will operate
	 * @param viewer The viewer attached
	 */
	LandingsEditingSupport(final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite, final TableViewer viewer) {
		super(viewer);
		this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
	}

	/**
	 * {@inheritDoc} Return the number of landings for a <code>FlightTimeLoggerRecord</code>.
	 */
	@Override
	protected Object getValue(final Object element) {
		// The cell editor works on strings, so the landings count is returned as its decimal text,
		// e.g. 3 becomes "3".
		FlightTimeLoggerRecord r;
		int landings;
		String s;
		r = (FlightTimeLoggerRecord) element;
		landings = r.getLandings();
		s = Integer.toString(landings);
		return s;
	}

	/**
	 * {@inheritDoc} Set the number of landings for a <code>FlightTimeLoggerRecord</code>.
	 * <br>
	 * Incorrect values for the number of landings (not a number, negative number etc) are just ignored (the landing
	 * are unchanged).
	 */
	@Override
	protected void setValue(final Object element, final Object value) {
		FlightTimeLoggerRecord r;
		String s;
		int landings;
		r = (FlightTimeLoggerRecord) element;
		s = (String) value;
		try {
			// Text that is not a number, or a negative count, leaves the record unchanged; "0" is
			// accepted.
			landings = Integer.parseInt(s);
			if (landings >= 0) {
				r.setLandings(landings);
			}
		} catch (NumberFormatException e) {
			// ignore no number
		}
		// State and table are refreshed even when the input was rejected, so the cell shows the
		// stored value again.
		flightTimeLoggerRecordsCompleterComposite.updateState();
		viewer.refresh();
	}

}
