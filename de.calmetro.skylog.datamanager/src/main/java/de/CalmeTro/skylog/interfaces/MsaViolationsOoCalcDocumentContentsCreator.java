/*
 * Builds a spreadsheet of minimum safe altitude violations, one row per violation, on one named
 * sheet after all other sheets are removed. createContents fetches the violations from the data
 * manager, prepares the sheet and passes both to createMsaViolationsContents. That method writes a
 * bold grey header row, then a row per violation with date, time, registration, location, student,
 * instructor and remaining crew. Student, instructor and crew come from the pilot's duty and from
 * the attendants, each paired by position with a duty. Progress is reported one unit per stage.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.OoCell;
import de.CalmeTro.skylog.oo.OoCellRange;
import de.CalmeTro.skylog.oo.OoSpreadsheet;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.RGB;

public class MsaViolationsOoCalcDocumentContentsCreator extends
    AbstractOoCalcDocumentContentsCreator implements IOoDocumentContentsCreator {

	public MsaViolationsOoCalcDocumentContentsCreator() {
		// default
	}

	@Override
	protected void createContents(final IProgressMonitor monitor) {
		final IMinimumSafeAltitudeViolationManager msavManager =
		    dataManager.getMinimumSafeAltitudeViolationManager();
		final Set<MinimumSafeAltitudeViolation> msavs =
		    msavManager.getMinimumSafeAltitudeViolations();

		// Total work is the violation count plus 3: one unit for the sheet, one for the header,
		// one per violation and one for column styling; for example, 5 violations give 8 units.
		monitor.beginTask(
		    Nls.instance.getString("Messages.export.msaViolations"), msavs.size() + 3);
		final OoSpreadsheet sheet = cleanUpSheets();
		monitor.worked(1);

		createMsaViolationsContents(monitor, sheet, msavs);
		monitor.done();
	}

	private void createMsaViolationsContents(final IProgressMonitor monitor,
	    final OoSpreadsheet sheet, final Set<MinimumSafeAltitudeViolation> msavs) {

		// createCursor and closeCursor bracket every write and style step on the sheet.
		sheet.createCursor();
		int row = 0;
		createHeader(sheet, row);
		row++;
		monitor.worked(1);

		for(final MinimumSafeAltitudeViolation msav : msavs) {
			createMsaViolationRow(sheet, row, msav);
			row++;
			monitor.worked(1);
		}
		// After the loop, row equals the violation count plus one, so decrementing gives the last
		// written row; with no violations it becomes 0 and the ranges below cover only the header.
		row--; // needed for the range -- row number of last added row

		{ // style registration column
			// Ranges are given as start column, start row, end column, end row, so this spans
			// column 2 from the header down to the last row.
			final OoCellRange range = sheet.getCellRange(2, 0, 2, row);
			range.setParagraphAdjustment((short) 4);
			range.setWidth(2700, 0);
		}

		{ // style student column
			final OoCellRange range = sheet.getCellRange(4, 0, 4, row);
			range.setParagraphAdjustment((short) 4);
			range.setWidth(4000, 0);
		}

		{ // style fi column
			final OoCellRange range = sheet.getCellRange(5, 0, 5, row);
			range.setParagraphAdjustment((short) 4);
			range.setWidth(4000, 0);
		}
		monitor.worked(1);

		sheet.closeCursor();
	}

	/**
	 * Writes seven localized titles in columns 0 to 6; col ends at 6, so the styled range covers
	 * exactly these titles.
	 */
	private void createHeader(final OoSpreadsheet sheet, final int row) {
		int col = -1;
		col++;
		createNlsStringCell(sheet, row, col, "Properties.MsaViolation.date");
		col++;
		createNlsStringCell(sheet, row, col, "Properties.MsaViolation.time");
		col++;
		createNlsStringCell(sheet, row, col,
		    "Properties.MsaViolation.registration");
		col++;
		createNlsStringCell(sheet, row, col,
		    "Properties.MsaViolation.location");
		col++;
		createNlsStringCell(sheet, row, col,
		    "Properties.MsaViolation.student");
		col++;
		createNlsStringCell(sheet, row, col, "Properties.MsaViolation.fi");
		col++;
		createNlsStringCell(sheet, row, col, "Properties.MsaViolation.crew");

		final OoCellRange headerRange = sheet.getCellRange(0, row, col, row);
		headerRange.setBackgroundColor(new RGB(200, 200, 200));
		headerRange.setFontWeightBold();
		headerRange.setParagraphAdjustment((short) 4);
	}

	/**
	 * The column order must match createHeader; a missing student or instructor is written as an
	 * empty string.
	 */
	private void createMsaViolationRow(final OoSpreadsheet sheet, final int row,
	    final MinimumSafeAltitudeViolation msav) {
		final FlightLogEntry flight = msav.getFlight();
		int col = -1;
		col++;
		createCell(sheet, row, col, flight.getDateOfFlight());
		col++;
		createCell(sheet, row, col, msav.getTime());
		col++;
		createCell(sheet, row, col, flight.getRegistration());
		col++;
		createRemarkCell(sheet, row, col, msav.getLocationDescription());

		Person p = getStudent(flight);
		col++;
		createCell(sheet, row, col, p == null ? "" : p.getFullName());

		p = getFI(flight);
		col++;
		createCell(sheet, row, col, p == null ? "" : p.getFullName());

		col++;
		createRemarkCell(sheet, row, col, getRemainingCrewDescription(flight));
	}

	/**
	 * Returns the pilot if the pilot's duty is instructor, otherwise the first attendant whose
	 * duty at the same position in getAttendantDuties is instructor, or null if there is none.
	 */
	private Person getFI(final FlightLogEntry flight) {
		if(flight.getPilotDuty().isInstructor()) {
			return flight.getPilot();
		}
		Iterator<Person> pi = flight.getAttendants().iterator();
		Iterator<Duty> di = flight.getAttendantDuties().iterator();
		while(pi.hasNext()) {
			final Person p = pi.next();
			final Duty d = di.next();
			if(d.isInstructor()) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Same positional search as getFI but for the student duty, so a student pilot is chosen over
	 * any student attendant.
	 */
	private Person getStudent(final FlightLogEntry flight) {
		if(flight.getPilotDuty().isStudent()) {
			return flight.getPilot();
		}
		Iterator<Person> pi = flight.getAttendants().iterator();
		Iterator<Duty> di = flight.getAttendantDuties().iterator();
		while(pi.hasNext()) {
			final Person p = pi.next();
			final Duty d = di.next();
			if(d.isStudent()) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Lists everyone who is neither instructor nor student as "Name (duty)", joined by ", "; for
	 * example, a student pilot with attendants A as instructor and B with duty D yields "B (D)".
	 */
	private String getRemainingCrewDescription(final FlightLogEntry flight) {
		final StringBuilder b = new StringBuilder();
		Duty d = flight.getPilotDuty();
		if(!(d.isInstructor() || d.isStudent())) {
			// The builder is still empty here, so the pilot needs no separator.
			appendNameAndDuty(b, flight.getPilot(), d);
		}

		Iterator<Person> pi = flight.getAttendants().iterator();
		Iterator<Duty> di = flight.getAttendantDuties().iterator();
		while(pi.hasNext()) {
			final Person p = pi.next();
			d = di.next();
			if(d.isInstructor() || d.isStudent()) {
				continue;
			}
			if(b.length() > 0) {
				b.append(", ");
			}
			appendNameAndDuty(b, p, d);
		}
		return b.toString();
	}

	private void appendNameAndDuty(final StringBuilder b, final Person p,
	    final Duty d) {
		b.append(p.getFullName());
		b.append(" (");
		b.append(d.getName());
		b.append(')');
	}

	/**
	 * Besides setting the value, gives this cell's column a width of 15000 and the same paragraph
	 * adjustment, so both are applied again for every row written.
	 */
	private OoCell createRemarkCell(final OoSpreadsheet sheet, final int row,
	    final int col, final String v) {
		final OoCell cell = getCell(sheet, row, col);
		final OoCellRange range = sheet.getCellRange(col, row, col, row);
		range.setWidth(15000, 0);
		range.setParagraphAdjustment((short) 4);
		cell.setValue(v);
		return cell;
	}

	private OoSpreadsheet cleanUpSheets() {
		final String sheetName =
		    Nls.instance.getString("Sheet.ExportMsaViolations.sheetName");

		// The named sheet is inserted first so that it exists when every other sheet is removed by
		// name.
		ooDocument.insertSheet(sheetName);
		ooDocument.removeAllButOneSheet(sheetName);
		return ooDocument.getSheetByName(sheetName);
	}
}
