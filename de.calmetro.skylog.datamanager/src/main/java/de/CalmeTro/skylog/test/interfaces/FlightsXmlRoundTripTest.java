package de.CalmeTro.skylog.test.interfaces;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.test.LicenceTestdata;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.interfaces.exports.FlightsXmlExporter;
import de.CalmeTro.skylog.interfaces.imports.FlightsXmlImporter;

import java.io.File;

import junit.framework.TestCase;

/**
 * Exports all flight logs of the unit test data to XML and imports them into an empty data
 * manager: every log must come back with its start date, first flight number and flights.
 */
public class FlightsXmlRoundTripTest extends TestCase {

    public void testExportImport() throws Exception {
        // other tests leave licences without dates in the shared test data
        LicenceTestdata.reInitialize();
        DataManagerFactoryForUnitTesting source = DataManagerFactoryForUnitTesting.getDefault();
        source.initialize();
        File file = File.createTempFile("flights", ".xml");
        // The file is removed only when the JVM exits.
        file.deleteOnExit();
        FlightsXmlExporter exporter = new FlightsXmlExporter(source);
        exporter.setExportFile(file);
        // The import below reads the file right after this call, so the export must have finished
        // writing it here.
        exporter.run(null);

        // Reset before getDefault, so the target is empty even if an earlier test filled it; the
        // reset at the end keeps the imported logs away from later tests.
        DataManagerFactoryForEmptyDb.reset();
        DataManagerFactoryForEmptyDb target = DataManagerFactoryForEmptyDb.getDefault();
        FlightsXmlImporter importer = new FlightsXmlImporter(target);
        importer.setImportFile(file);
        importer.setDuplicateOptions(DuplicateOptions.KEEP);
        importer.run(null);
        assertFalse(importer.getParseErrors().hasErrors());

        assertEquals(source.getFlightLogManager().getFlightLogs().size(),
                target.getFlightLogManager().getFlightLogs().size());
        for (FlightLog l : source.getFlightLogManager().getFlightLogs()) {
            // Logs are matched by owner and name, so these must identify a log uniquely for the
            // comparison to hold.
            FlightLog imported = target.getFlightLogManager().queryByOwnerAndName(l);
            assertNotNull(imported);
            assertEquals(l.getSince(), imported.getSince());
            assertEquals(l.getFirstEntryCount(), imported.getFirstEntryCount());
            assertEquals(l.getNoOfEntries(), imported.getNoOfEntries());
            assertEquals(l.getCarryOverTotalNoOfLandings(), imported.getCarryOverTotalNoOfLandings());
        }
        DataManagerFactoryForEmptyDb.reset();
    }
}
