/*
 * Wraps one Calc document and edits its set of sheets by name, handing out OoSpreadsheet wrappers
 * for sheet content. Each sheet method first requires a non-null document and throws
 * IllegalStateException otherwise. A missing sheet turns into a null result or a silent return,
 * not an exception. The document file is only held here, for callers such as
 * OoController.saveDocumentAs.
 */
package de.CalmeTro.skylog.oo;

import com.sun.star.container.NoSuchElementException;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.uno.UnoRuntime;

import java.io.File;

public class OoDocument {

	private static final String SPREADSHEET_DOCUMENT_NOT_SET = "spreadsheetDocument not set";
	/**
	 * Null until a caller sets it.
	 */
	private File documentFile = null;
	private XSpreadsheetDocument spreadsheetDocument = null;
	
	public OoDocument(XSpreadsheetDocument doc) {
		spreadsheetDocument=doc;
	}
	public File getDocumentFile() {
		return documentFile;
	}
	public void setDocumentFile(File documentFile) {
		this.documentFile = documentFile;
	}
	public OoSpreadsheet getSheetByName(String sheetName) {
		if (spreadsheetDocument==null) throw new IllegalStateException(SPREADSHEET_DOCUMENT_NOT_SET);
		XSpreadsheets spreadsheets = spreadsheetDocument.getSheets();
		try {
			XSpreadsheet sheet = UnoRuntime.queryInterface(XSpreadsheet.class, spreadsheets.getByName(sheetName));
			return new OoSpreadsheet(sheet);
		} catch (NoSuchElementException | WrappedTargetException e) {
			// An unknown sheet name yields null.
			return null;
		}
	}
	public void removeSheetByName(String sheetName) {
		if (spreadsheetDocument==null) throw new IllegalStateException(SPREADSHEET_DOCUMENT_NOT_SET);
		XSpreadsheets spreadsheets = spreadsheetDocument.getSheets();
		try {
			spreadsheets.removeByName(sheetName);
		} catch (NoSuchElementException | WrappedTargetException e) {
			return;
		}
	}
	public void removeAllButOneSheet(String sheetName) {
		if (spreadsheetDocument==null) throw new IllegalStateException(SPREADSHEET_DOCUMENT_NOT_SET);
		XSpreadsheets xSheets = spreadsheetDocument.getSheets();
		// Every sheet whose name differs is removed, so if no sheet carries sheetName all removals
		// are attempted; the first failure stops the loop and leaves the remaining sheets.
		for(String name:xSheets.getElementNames()) {
			if (!sheetName.equals(name)) {
				try {
                    xSheets.removeByName(name);
                } catch (NoSuchElementException | WrappedTargetException e) {
                    return;
                }
			}
		}
	}
	/**
	 * For sheets "A", "B", "C" and keep list {"B"}, A and C are removed; an empty list asks to
	 * remove every sheet.
	 */
	public void removeAllButTheSheets(String[] sheetNames) {
		if (spreadsheetDocument==null) throw new IllegalStateException(SPREADSHEET_DOCUMENT_NOT_SET);
		XSpreadsheets spreadsheets = spreadsheetDocument.getSheets();
		String[] names = spreadsheets.getElementNames();
		try {
			for(String name:names) {
				boolean delete=true;
				for(String sheetName:sheetNames) {
					if (name.equals(sheetName)) {
						delete=false;
					}
				}
				if (delete) {
					spreadsheets.removeByName(name);			        
				}
			}
		} catch (NoSuchElementException | WrappedTargetException e) {
			// A failed removal stops the loop, leaving later sheets in place.
			return;
		}
	}
	public void insertSheet(String sheetName) {
		if (spreadsheetDocument==null) throw new IllegalStateException(SPREADSHEET_DOCUMENT_NOT_SET);
		final short POSITION_TOP = 0;
		XSpreadsheets spreadsheets = spreadsheetDocument.getSheets();
		// Position 0 makes the new sheet the first one.
		spreadsheets.insertNewByName(sheetName,POSITION_TOP);  		
	}
}
