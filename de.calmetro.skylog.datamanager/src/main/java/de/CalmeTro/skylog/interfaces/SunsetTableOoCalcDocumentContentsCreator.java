package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.astro.ISunTimes;
import de.CalmeTro.fly.astro.SunTimesFactory;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.OoCellRange;
import de.CalmeTro.skylog.oo.OoSpreadsheet;
import de.CalmeTro.util.DateInterval;

import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

/**
 * Fills a Calc sheet with one row per day of a period: date, begin of civil
 * twilight, sunrise, sunset and end of civil twilight (UTC) at an airfield.
 * Reads the properties "airfield" (with a position), "elev" (Integer, feet)
 * and "period" (DateInterval).
 */
public class SunsetTableOoCalcDocumentContentsCreator extends
    AbstractOoCalcDocumentContentsCreator implements IOoDocumentContentsCreator {

	private Airfield airfield;
	private int elev;
	private DateInterval period;

	SunsetTableOoCalcDocumentContentsCreator() {
		// default
	}

	/**
	 * The sun times need no data manager, so only the sunset properties are
	 * required; shell and error handler are taken when set.
	 */
	@Override
	protected void initFromProperties() {
		// Shell, error handler and data manager are read as they are and may stay null; none of
		// them is checked here.
		uiShell = (Shell) properties.get("shell");
		errorHandlerService = (IErrorHandlerService) properties.get("errorHandlerService");
		dataManager = (IDataManager) properties.get("dataManager");

		airfield = (Airfield) properties.get("airfield");
		if (airfield == null || airfield.getPosition() == null) {
			throw new IllegalStateException("airfield with position not set");
		}
		final Object elevObject = properties.get("elev");
		// A missing elevation counts as 0 feet; a value that is not an Integer throws
		// ClassCastException.
		elev = elevObject == null ? 0 : ((Integer) elevObject).intValue();
		period = (DateInterval) properties.get("period");
		if (period == null) {
			throw new IllegalStateException("period not set");
		}
	}

	@Override
	protected void createContents(final IProgressMonitor monitor) {
		// Both the first and the last day of the period get a row.
		final int noOfDays = period.length() + 1;
		monitor.beginTask(Nls.instance.getString("Messages.export.sunsetTable"), noOfDays + 2);
		final OoSpreadsheet sheet = cleanUpSheets();
		// Creating the sheet counts as one progress unit, and each day adds one more.
		monitor.worked(1);

		sheet.createCursor();
		int row = 0;
		createHeader(sheet, row);
		row++;

		// This profile fits here because one fixed airfield is queried once per day.
		final ISunTimes sunTimes = SunTimesFactory.getDefault().getSunTimesProvider(
		    SunTimesFactory.RequestProfile.MULTIPLE_REQUESTS_ONE_LOCATION, true, 0);
		// The sun times start at period.from() just like cal, and both advance by one day per row.
		// They must stay in step, or the date column no longer matches its times.
		sunTimes.setObservationParameters(airfield, elev, period.from());
		final Calendar cal = Calendar.getInstance();
		cal.setTime(period.from());
		for (int i = 0; i < noOfDays; i++) {
			int col = 0;
			createCell(sheet, row, col++, cal.getTime());
			createCell(sheet, row, col++, sunTimes.getBeginCivilTwilightUTC());
			createCell(sheet, row, col++, sunTimes.getSunriseUTC());
			createCell(sheet, row, col++, sunTimes.getSunsetUTC());
			createCell(sheet, row, col, sunTimes.getEndCivilTwilightUTC());
			row++;
			sunTimes.incrementDay(1);
			cal.add(Calendar.DATE, 1);
			monitor.worked(1);
		}
		sheet.closeCursor();
		monitor.done();
	}

	private void createHeader(final OoSpreadsheet sheet, final int row) {
		int col = 0;
		createNlsStringCell(sheet, row, col++, "Properties.SunTimes.date");
		createNlsStringCell(sheet, row, col++, "Properties.SunTimes.bcmt");
		createNlsStringCell(sheet, row, col++, "Properties.SunTimes.sunrise");
		createNlsStringCell(sheet, row, col++, "Properties.SunTimes.sunset");
		createNlsStringCell(sheet, row, col, "Properties.SunTimes.ecet");

		// After the header, col is 4, so the range covers the five header cells, columns 0 to 4.
		final OoCellRange headerRange = sheet.getCellRange(0, row, col, row);
		headerRange.setBackgroundColor(new RGB(200, 200, 200));
		headerRange.setFontWeightBold();
		headerRange.setParagraphAdjustment((short) 4);
	}

	private OoSpreadsheet cleanUpSheets() {
		final String sheetName =
		    Nls.instance.getString("Sheet.ExportSunsetTable.sheetName");
		// The named sheet is inserted first, so removing the others leaves it as the one sheet
		// kept.
		ooDocument.insertSheet(sheetName);
		ooDocument.removeAllButOneSheet(sheetName);
		return ooDocument.getSheetByName(sheetName);
	}
}
