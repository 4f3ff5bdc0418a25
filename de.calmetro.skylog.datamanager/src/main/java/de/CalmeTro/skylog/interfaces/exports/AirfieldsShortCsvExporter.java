/*
 * Writes each selected airfield as one CSV line through writeValue and writeLastValue, in the
 * order getAirfieldsToExport returns them, then hands the file to encryptAndUpload. Airfields
 * without a position end after the ICAO code, so lines can differ in field count. Progress counts
 * one unit per airfield plus one that is never worked before done().
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Position;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the selected airfields as short CSV, one airfield per line without a
 * header: name;ICAO[;latitude;longitude], positions written like N52°31'12' and
 * E013°24'05'. This is the line format the Flupp airfield import reads; that import splits at
 * commas too, so a name holding ',' or ';' (written as ',') does not read back whole.
 */
public class AirfieldsShortCsvExporter extends AbstractAirfieldExporter
        implements ICsvExporter {

    public AirfieldsShortCsvExporter(IDataManager dm) {
        super(dm);
    }

    @Override
    protected void init() {
        // Default filter: every airfield.
        filterType = AirfieldExportFilterType.ALL;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        this.monitor = monitor;
        Collection<Airfield> airfields = getAirfieldsToExport();
        int steps = 1 + airfields.size();
        if (this.monitor != null) {
            this.monitor.beginTask(
                    Nls.instance.getFormattedTemplate(
                            "Wizard.ExportAirfields.progress",
                            new Object[] { airfields.size(), exportFile.getName() }),
                    steps);
        }
        try {
            prepareFile();
            for (Airfield af : airfields) {
                writeAirfield(af);
                if (this.monitor != null) {
                    this.monitor.worked(1);
                }
            }
            reportMessages(encryptAndUpload(monitor, exportFile));
            if (this.monitor != null) {
                this.monitor.done();
            }
        } catch (IOException e) {
            reportFileError(e);
        } finally {
            try {
                closeFile();
            } catch (IOException e) {
                reportFileError(e);
            }
        }
    }

    private void writeAirfield(Airfield af) throws IOException {
        writeValue(af.getName());
        Position p = af.getPosition();
        // Without a position the ICAO code becomes the last value, so the line ends after two
        // fields.
        if (p == null) {
            writeLastValue(af.getIcao());
            return;
        }
        writeValue(af.getIcao());
        // Latitude degrees are padded to two digits and longitude degrees to three, since
        // longitude runs up to 180: 52 gives 52 and 13 gives 013.
        writeValue(formatPosition(p.getLatRegion().getAbv(), "%02d",
                p.getDegreesLat(), p.getMinutesLat(), p.getSecondsLat()));
        writeLastValue(formatPosition(p.getLongRegion().getAbv(), "%03d",
                p.getDegreesLong(), p.getMinutesLong(), p.getSecondsLong()));
    }

    /**
     * Joins the hemisphere, the padded degrees, the degree sign U+00B0, then minutes and seconds
     * padded to two digits, each followed by an apostrophe: ("E", "%03d", 13, 24, 5) yields
     * E013°24'05'.
     */
    private static String formatPosition(String hemisphere, String degreeFormat,
            int degrees, int minutes, int seconds) {
        return hemisphere + String.format(degreeFormat, degrees) + '\u00b0'
                + String.format("%02d'%02d'", minutes, seconds);
    }
}
