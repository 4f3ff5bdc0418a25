/*
 * Wraps one sheet. Single cells are read through a cursor that must be created before use and
 * closed before another is created, while cell ranges come straight from the sheet without a
 * cursor. Office index errors are rethrown as Java's unchecked IndexOutOfBoundsException.
 */
package de.CalmeTro.skylog.oo;

import com.sun.star.sheet.XSheetCellCursor;
import com.sun.star.sheet.XSpreadsheet;

public class OoSpreadsheet {
	private final XSpreadsheet spreadsheet;
	private XSheetCellCursor cellCursor = null;
	public OoSpreadsheet(XSpreadsheet sheet) {
		spreadsheet = sheet;
	}
	public void createCursor() {
		if (cellCursor!=null) {
			throw new IllegalStateException("must close cursor first");
		}
		cellCursor = spreadsheet.createCursor();
	}
	public void closeCursor() {
		// Only drops the reference, so that createCursor may be called again.
		cellCursor=null;
	}
	public OoCell getCellByPosition(int column, int row) {
		if (cellCursor==null) {
			throw new IllegalStateException("no cursor");
		}
		try {
			return new OoCell(cellCursor.getCellByPosition(column,row));
		} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
			throw new IndexOutOfBoundsException(e.getLocalizedMessage());
		}
	}
	public OoCellRange getCellRange(int left, int top, int right, int bottom) {
		try {
			return new OoCellRange(
				spreadsheet.getCellRangeByPosition(left,top,right,bottom)
			);
		} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
			throw new IndexOutOfBoundsException(e.getLocalizedMessage());
		}
	}
}
