/*
 * Builds a Calc spreadsheet through a contents creator. createTable connects to the office process
 * and opens an empty spreadsheet. It wraps that spreadsheet in an OoDocument, gives it to the
 * creator and then picks the target file. Filling and saving are queued on the SWT display thread,
 * so createTable returns before the contents exist. The creator is kept in the inherited
 * contentsCreator field.
 */
package de.CalmeTro.skylog.oo;

import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.util.CloseVetoException;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.interfaces.IImportExportServices;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OoCalcController extends OoController {

	public OoCalcController(IErrorHandlerService ehs, IImportExportServices ies, Shell shell) {
		super(ehs, ies, shell);
	}

	@Override
	protected String getDefaultExtension() {
		return "ods";
	}

	public void createTable(IOoDocumentContentsCreator contentsCreator) {
		if (contentsCreator == null) {
			throw new IllegalArgumentException("ContentsCreator must not be null");
		}
		this.contentsCreator = contentsCreator;
		
		connectToOpenOffice();
		
		XSpreadsheetDocument xSpreadsheetDocument = openEmptySpreadsheet();
		
		ooDocument = new OoDocument(xSpreadsheetDocument);
		this.contentsCreator.setOoDocument(ooDocument);
		
		File documentFile;
		File f = getDocumentFileFromCreator();
		// The user is asked only when askForFileOnOpen is true and the creator supplies no file;
		// in every other case the creator's file is used, even if it is null.
		if (askForFileOnOpen() && f == null) {
			documentFile = askDocumentFile(null);
		} else {
			documentFile = f;
		}
		
		Display display = shell.getDisplay();
		// asyncExec runs the lambda later on the UI thread. The lambda can read documentFile
		// because it is assigned exactly once.
		display.asyncExec(() -> {
			this.contentsCreator.createDocumentContents();

			// With no file the hidden document is closed unsaved.
			if (documentFile != null) {
				saveDocumentAs(xSpreadsheetDocument, documentFile.getAbsolutePath());
			} else {
				try {
					closeDocument(xSpreadsheetDocument);
				} catch (CloseVetoException e) {
					// The veto is passed to reportDocumentError because nothing can catch an
					// exception thrown out of the queued runnable.
					reportDocumentError(e, "Error.CannotStoreOpenOfficeDocument", null);
				}
			}
		});
	}

}
