package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IMinimumSafeAltitudeViolationManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class provides the ability to export all Minimum-Safe-Altitude (MSA) Constraint Violations
 * to an SkyLog!-Data XML-File,
 * allowing them to be imported to another personal installation of
 * SkyLog! by a Skylog! Import.
 */
public class MsaViolationsXmlExporter extends AbstractExporter<MsaViolationsExportFilterType>
        implements IExporter<MsaViolationsExportFilterType> {

    public static final String TAG_MSA_VIOLATIONS = "minimumSafeAltitudeViolations";
    public static final String TAG_MSA_VIOLATION = "minimumSafeAltitudeViolation";
    public static final String TAG_FLIGHT = "flight";
    public static final String ATTR_TIME = "time";
    public static final String ATTR_LOCATION = "location";
    public static final String TAG_LOG_OWNER = "logOwner";
    public static final String ATTR_LOG_NAME = "logName";
    public static final String ATTR_FLIGHT_NO = "flightNo";
    public static final String ATTR_DATE = "date";

    private SimpleDateFormat xmlDateFormat;

    /**
     * @see AbstractExporter
     *
     * @param dm Data Manager back-end which contains all persistent data.
     */
    public MsaViolationsXmlExporter(IDataManager dm) {

        super(dm);
    }

    /* (non-Javadoc)
     * @see AbstractExporter#init()
     */
    @Override
    protected void init() {

        // by default export all MSA violations in the database
        filterType = MsaViolationsExportFilterType.ALL;
        xmlDateFormat = getXmlDateFormatter();
    }

    private String xmlDateFormat(Date d) {

        return xmlDateFormat.format(d);
    }

    /* (non-Javadoc)
     * @see IExporter#run()
     */
    @Override
    public void run(IProgressMonitor monitor) {

        this.monitor = monitor;

        // The set is fetched before the task begins because its size decides the number of
        // progress steps.
        SortedSet<MinimumSafeAltitudeViolation> msaViolations = getMsaViolationsToExport();
        // Two steps beyond the violations, one for the header and one at the end, so with 5
        // violations the task has 7 steps; the message shows steps - 1, here 6.
        int steps = 2 + msaViolations.size();
        if(this.monitor != null) {
            this.monitor.beginTask(
                    Nls.instance.getFormattedTemplate("Wizard.ExportMsaViolations.progress",
                            new Object[] {steps - 1, exportFile.getName() }), steps);
        }
        try {

            // Header, violations and footer must be written in this order to give one well-formed
            // document; encryption and upload only run when all writing succeeded.
            prepareFile();
            writeXmlHeader();
            if(this.monitor != null) {
                this.monitor.worked(1);
            }

            writeMsaViolations(msaViolations);

            writeXmlFooter();
            reportMessages(encryptAndUpload(monitor, exportFile));

            if(this.monitor != null) {
                this.monitor.done();
            }

        } catch(FileNotFoundException e) {
            reportFileError(e);

        } catch (IOException e) {
            reportFileError(e);

        } finally {

            // The file is closed on every path, including after a write error, and a failing close
            // is reported like any other file error.
            try {
                closeFile();
            } catch (IOException e) {
                reportFileError(e);
            }
        }
    }

    /**
     * @return MinimumSafeAltitudeViolations read from the dataManager
     */
    private SortedSet<MinimumSafeAltitudeViolation> getMsaViolationsToExport() {

        IMinimumSafeAltitudeViolationManager mm = dataManager.getMinimumSafeAltitudeViolationManager();
        return mm.getMinimumSafeAltitudeViolations();
    }

    /**
     * @param msaViolations All MSA Violations to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    private void writeMsaViolations(SortedSet<MinimumSafeAltitudeViolation> msaViolations)
            throws IOException {

        // With no violations nothing is written between header and footer, not even an empty
        // container element, and no progress is added.
        if (msaViolations.isEmpty()) return;

        // Each nested element raises the indent before writing and lowers it afterwards, so the
        // counter is back at its start value when the method returns.
        indent++;
        writeIndentedXmlOpenTag(TAG_MSA_VIOLATIONS);

        for(MinimumSafeAltitudeViolation msav : msaViolations) {

            writeMsaViolation(msav);
            if(monitor != null) {
                monitor.worked(1);
            }
        }

        writeIndentedXmlClosingTag(TAG_MSA_VIOLATIONS);
        indent--;
    }

    /**
     * @param msav The MinimumSafeAltitudeViolation to be written to the file
     * @throws IOException if there are issues writing to the file
     */
    private void writeMsaViolation(MinimumSafeAltitudeViolation msav) throws IOException {

        indent++;

        StringBuilder b = new StringBuilder();

        // The attributes are collected into one opening tag and written as a single indented line;
        // the nested flight reference follows.
        addOpeningTag(b, TAG_MSA_VIOLATION);
        addAttribute(b, ATTR_TIME, xmlTimeFormat(msav.getTime()));
        addAttribute(b, ATTR_LOCATION, msav.getLocationDescription());
        b.append(">");
        writeIndentedLine(b.toString());
        // The flight is written as a reference by log name, flight number and date rather than in
        // full, so the importing side has to find the matching flight itself.
        writeFlightRef(msav.getFlight(), TAG_FLIGHT);
        writeIndentedXmlClosingTag(TAG_MSA_VIOLATION);

        indent--;
    }

    /**
     * Writes a reference to a flight log entry.
     *
     * @param f A FlightLogEntry
     * @param tag The XML tag to identify the reference
     * @throws IOException if there are issues writing to the file
     */
    private void writeFlightRef(FlightLogEntry f, String tag) throws IOException {

        indent++;
        FlightLog log = f.getLog();
        StringBuilder b = new StringBuilder();

        addOpeningTag(b, tag);
        addAttribute(b, ATTR_LOG_NAME, log.getName());
        addAttribute(b, ATTR_FLIGHT_NO, Integer.toString(f.getCount()));
        addAttribute(b, ATTR_DATE, xmlDateFormat(f.getDateOfFlight()));
        b.append(">");

        writeIndentedLine(b.toString());
        // The log owner is nested as a person reference, which is how the log is told apart from
        // logs of other owners with the same name.
        writePersonRef(log.getOwner(), TAG_LOG_OWNER);
        writeIndentedXmlClosingTag(tag);

        indent--;
    }

}
