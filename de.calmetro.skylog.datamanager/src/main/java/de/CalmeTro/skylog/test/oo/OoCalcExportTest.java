/*
 * Runs the sunset-times Calc export end to end against a real office process and checks the stored
 * spreadsheet. The test fills the export's document-contents creator with an airfield, an
 * elevation, a four-day period and a target file, then hands it to a controller subclass that
 * boots the office from a given folder rather than from preferences. Errors the export reports
 * land in a shared list through the recording error handler, while the SWT event loop is pumped
 * until the file appears, an error arrives or the time limit passes. The stored file is then
 * unzipped and its first sheet read back as rows of cells, and after each test the office is ended
 * and any remaining child processes are stopped.
 */
package de.CalmeTro.skylog.test.oo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sun.star.frame.XDesktop;
import com.sun.star.uno.UnoRuntime;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Position;
import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.ImportExportServices;
import de.CalmeTro.skylog.interfaces.OoExportTypes;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.OoCalcController;
import de.CalmeTro.util.DateInterval;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the sunset table Calc export the way SunsetTableExportWizard does, through a real
 * LibreOffice. The office's program folder comes from the system property skylog.soffice.dir or
 * the environment variable SKYLOG_SOFFICE_DIR (Debian's folder by default); without an office
 * there the test is skipped. It needs a display for SWT (under CI: xvfb-run).
 */
public class OoCalcExportTest {
    /**
     * Namespace of the table, table-row and table-cell elements and of the number-columns-repeated
     * attribute, matched namespace-aware in readRows.
     */
    private static final String TABLE = "urn:oasis:names:tc:opendocument:xmlns:table:1.0";
    /**
     * Namespace of the date-value and value-type cell attributes, which hold a cell's typed value.
     */
    private static final String OFFICE = "urn:oasis:names:tc:opendocument:xmlns:office:1.0";

    /**
     * Kept in a field so stopOffice can end the office this test booted; it stays null when the
     * test is skipped before the controller is made.
     */
    private TestCalcController controller;

    @Test
    public void sunsetTableExportStoresOneRowPerDay() throws Exception {
        // The system property wins and the environment variable is only its default; an empty
        // value counts as unset.
        String dir = System.getProperty("skylog.soffice.dir", System.getenv("SKYLOG_SOFFICE_DIR"));
        File officeDir = new File(dir == null || dir.isEmpty() ? "/usr/lib/libreoffice/program" : dir);
        // Skips rather than fails when the folder has no executable soffice.
        assumeTrue(new File(officeDir, "soffice").canExecute(), "no soffice in " + officeDir);

        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        Airfield airfield = new Airfield("EDDH", "Hamburg");
        airfield.setPosition(new Position(9.99, 53.63));
        File documentFile = new File(Files.createTempDirectory("skylog calc").toFile(), "sunset table.ods");
        // deleteOnExit removes entries in reverse order of registration, so registering the folder
        // before the file lets the file go first and the folder then be empty.
        documentFile.getParentFile().deleteOnExit();
        documentFile.deleteOnExit();

        // The creator comes from the same factory the wizard uses, chosen by the sunset-times
        // export type.
        IOoDocumentContentsCreator creator = new ImportExportServices().getOoDocumentContentsCreatorFactory()
            .getDocumentContentsCreator(OoExportTypes.SUNSET_TIMES);
        creator.setProperty("airfield", airfield);
        creator.setProperty("elev", Integer.valueOf(30));
        // Four days, matched below by four data rows under the header.
        creator.setProperty("period", new DateInterval(iso.parse("2024-03-30"), iso.parse("2024-04-02")));
        creator.setProperty("documentPath", documentFile);
        // With the upload off, the export only stores the local file.
        creator.setProperty("upload.GoogleDrive", false);

        Display display = Display.getDefault();
        Shell wizardShell = new Shell(display);
        List<String> errors = new ArrayList<>();
        // Failures reported by the controller go through the recording handler into errors, which
        // the wait loop below watches.
        controller = new TestCalcController(new RecordingErrorHandler(errors), wizardShell, officeDir.getPath());
        controller.createTable(creator);
        // the wizard closes before its contents are written
        wizardShell.dispose();
        // Waits at most 120 000 ms; readAndDispatch runs one pending SWT event, and the thread
        // sleeps 20 ms only when none was waiting.
        long deadline = System.currentTimeMillis() + 120_000;
        while (!documentFile.exists() && errors.isEmpty() && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        // Compared with an empty list so that a failure shows the recorded messages.
        assertEquals(List.of(), errors);
        assertTrue(documentFile.exists(), "document not stored");

        List<List<Element>> rows = readRows(documentFile);
        // readRows drops rows whose first cell has no text, so five means the header plus one row
        // for each of the four days.
        assertEquals(5, rows.size(), "header and one row per day");
        // Header cells are compared with the localized column titles; index 4 is the last of the
        // five cells readRows keeps per row.
        assertEquals(Nls.instance.getString("Properties.SunTimes.date"), rows.get(0).get(0).getTextContent());
        assertEquals(Nls.instance.getString("Properties.SunTimes.ecet"), rows.get(0).get(4).getTextContent());
        String[] days = {"2024-03-30", "2024-03-31", "2024-04-01", "2024-04-02"};
        for (int i = 0; i < days.length; i++) {
            List<Element> row = rows.get(i + 1);
            // Days are checked through the typed date-value attribute, not the displayed text.
            assertEquals(days[i], row.get(0).getAttributeNS(OFFICE, "date-value"));
            // Columns 1 to 4 of every day row must hold typed time values.
            for (int col = 1; col < 5; col++) {
                assertEquals("time", row.get(col).getAttributeNS(OFFICE, "value-type"), "row " + i + " col " + col);
            }
        }
    }

    /** The non-empty rows of the stored document's first sheet, each as its cells. */
    private static List<List<Element>> readRows(File ods) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Needed for the getElementsByTagNameNS lookups below, which match on namespace and local
        // name.
        f.setNamespaceAware(true);
        Element sheet;
        // The sheet contents are in the content.xml entry of the zip; closing zip and stream here
        // is fine because the parsed DOM is already in memory.
        try (ZipFile zip = new ZipFile(ods); InputStream in = zip.getInputStream(zip.getEntry("content.xml"))) {
            // item(0) is the first sheet of the document.
            sheet = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(TABLE, "table").item(0);
        }
        List<List<Element>> rows = new ArrayList<>();
        NodeList rowNodes = sheet.getElementsByTagNameNS(TABLE, "table-row");
        for (int r = 0; r < rowNodes.getLength(); r++) {
            List<Element> cells = new ArrayList<>();
            NodeList cellNodes = ((Element) rowNodes.item(r)).getElementsByTagNameNS(TABLE, "table-cell");
            for (int c = 0; c < cellNodes.getLength(); c++) {
                Element cell = (Element) cellNodes.item(c);
                String repeated = cell.getAttributeNS(TABLE, "number-columns-repeated");
                // A cell with number-columns-repeated stands for that many equal cells, so the
                // same element is added once per repetition; e.g. a value of 3 adds it three
                // times. Each row is cut off at five cells, the columns the test checks.
                for (int n = repeated.isEmpty() ? 1 : Integer.parseInt(repeated); n > 0 && cells.size() < 5; n--) {
                    cells.add(cell);
                }
            }
            // Rows with no cells or with an empty first cell are left out.
            if (!cells.isEmpty() && !cells.get(0).getTextContent().isEmpty()) {
                rows.add(cells);
            }
        }
        return rows;
    }

    @AfterEach
    public void stopOffice() {
        // Asks the office to end through its desktop first; controller is null when the test was
        // skipped.
        if (controller != null) {
            controller.terminateOffice();
        }
        // the office processes this test started: given time to end, else stopped
        ProcessHandle.current().descendants().forEach(p -> {
            try {
                // Waits up to 20 s for each descendant; one that has not ended by then, or whose
                // wait fails, is destroyed.
                p.onExit().get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                p.destroy();
            }
        });
    }

    /**
     * Takes the office folder from the test instead of the preference "OpenOffice.Path", whose
     * store needs the running platform; connects as OoController.connectToOpenOffice does.
     */
    private static class TestCalcController extends OoCalcController {
        /**
         * Folder handed to bootStrap as the office location.
         */
        private final String officeDir;

        TestCalcController(IErrorHandlerService ehs, Shell shell, String officeDir) {
            super(ehs, null, shell);
            this.officeDir = officeDir;
        }

        @Override
        protected void connectToOpenOffice() {
            // The folder is bootStrap's only argument; a null context makes assertNotNull fail
            // here.
            xContext = bootStrap(new String[] {officeDir});
            assertNotNull(xContext, "soffice did not start");
            // The service manager creates the Desktop, stored in officeDesktop for the inherited
            // controller code and for terminateOffice.
            xFactory = xContext.getServiceManager();
            try {
                officeDesktop = xFactory.createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
            } catch (com.sun.star.uno.Exception e) {
                // The checked UNO exception is wrapped because the overriding method declares
                // none.
                throw new IllegalStateException(e);
            }
        }

        void terminateOffice() {
            if (officeDesktop != null) {
                try {
                    // queryInterface gets the desktop interface of the UNO object, and terminate
                    // asks the office to end.
                    UnoRuntime.queryInterface(XDesktop.class, officeDesktop).terminate();
                } catch (RuntimeException e) {
                    // the connection closes while the office ends
                }
            }
        }
    }

    /**
     * Adds every reported error to the list it was given as the reporting class's simple name, a
     * colon and the exception or message, so the test can wait for and assert on them.
     */
    private static class RecordingErrorHandler implements IErrorHandlerService {
        private final List<String> errors;

        RecordingErrorHandler(List<String> errors) {
            this.errors = errors;
        }

        @Override
        public void handleProgramError(int statusCode, Throwable exc, Class<?> clazz) {
            errors.add(clazz.getSimpleName() + ": " + exc);
        }

        @Override
        public void handleProgramError(int statusCode, String msg, Class<?> clazz) {
            errors.add(clazz.getSimpleName() + ": " + msg);
        }

        @Override
        public Logger getLogger() {
            return null;
        }

        @Override
        public void setLogger(Logger logger) {
        }
    }
}
