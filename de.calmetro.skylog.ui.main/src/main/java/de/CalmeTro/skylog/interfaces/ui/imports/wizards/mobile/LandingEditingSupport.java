package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.util.Time;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Editing support for the landing time in the record table. We need to adjust
 * the default time editing support to display the Landing time.
 */
class LandingEditingSupport extends TimeEditingSupport {
	LandingEditingSupport(
			FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
			TableViewer viewer) {
		super(flightTimeLoggerRecordsCompleterComposite, viewer);
	}

	@Override
	protected Time getTime(FlightTimeLoggerRecord record) {
		// This reads and writes the landing time, so the cell shows and edits that field; the rest
		// of the time editing comes from TimeEditingSupport.
		return record.getLandingTime();
	}

	@Override
	protected void setTime(FlightTimeLoggerRecord record, Time time) {
		record.setLandingTime(time);
	}
}
