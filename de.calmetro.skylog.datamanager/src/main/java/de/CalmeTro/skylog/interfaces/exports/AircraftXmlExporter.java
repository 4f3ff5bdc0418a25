/*
 * Exports aircraft as XML: getAircraftToExport returns all aircraft, or with filter type
 * REGISTRATION_PATTERN those whose registration fully matches a regular expression. run writes the
 * XML header, an aircrafts element with one self-closing aircraft element per aircraft, and the
 * footer, then hands the file to encryptAndUpload. Progress uses two fixed units plus one worked
 * after each aircraft. Each writer method raises the shared indent counter on entry and lowers it
 * on exit, so the nesting depth follows the call depth.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the selected aircraft as a skylog XML document with one aircraft
 * element each, in the form AircraftXmlImporter reads.
 */
public class AircraftXmlExporter extends AbstractExporter<AircraftExportFilterType>
        implements IExporter<AircraftExportFilterType> {

    /**
     * These element and attribute names make up the written XML; changing one changes the output
     * format.
     */
    public static final String TAG_AIRCRAFTS = "aircrafts";
    public static final String TAG_AIRCRAFT = "aircraft";

    public static final String ATTR_REGISTRATION = "registration";
    public static final String ATTR_CLASS = "class";
    public static final String ATTR_DETAILTYPE = "detailType";
    public static final String ATTR_MANUFACTURER = "manufacturer";
    /**
     * Reuses the base class constant instead of a literal of its own.
     */
    public static final String ATTR_NAME = AbstractExporter.ATTR_NAME;
    public static final String ATTR_TYPE = "type";

    public AircraftXmlExporter(IDataManager dm) {
        super(dm);
    }

    /**
     * Creates an exporter writing to the given writer instead of a file.
     */
    AircraftXmlExporter(IDataManager dm, IProgressMonitor monitor,
            OutputStreamWriter out) {
        // Fills the inherited monitor and out fields directly, so writeAircrafts can be called
        // without run, which would replace the monitor with its own argument.
        super(dm);
        this.monitor = monitor;
        this.out = out;
    }

    @Override
    protected void init() {
        filterType = AircraftExportFilterType.ALL;
    }

    /**
     * @return all aircraft, or those whose whole registration matches the
     *         filter pattern.
     */
    protected Collection<Aircraft> getAircraftToExport() {
        Collection<Aircraft> aircraft = dataManager.getAircraftManager().getAircrafts();
        if (filterType != AircraftExportFilterType.REGISTRATION_PATTERN) {
            return aircraft;
        }
        // The pattern is compiled on every call; a malformed pattern throws
        // PatternSyntaxException, which run does not catch.
        Pattern pattern = Pattern.compile(filterPatternString);
        Collection<Aircraft> answer = new ArrayList<Aircraft>();
        for (Aircraft ac : aircraft) {
            // matches() tests the whole registration, not a substring: the pattern D-E.* selects
            // D-EABC, while EAB alone selects nothing.
            if (pattern.matcher(guaranteedString(ac.getRegistration())).matches()) {
                answer.add(ac);
            }
        }
        return answer;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        this.monitor = monitor;
        Collection<Aircraft> aircraft = getAircraftToExport();
        // Example: four aircraft give 6 units: one after the header, four in writeAircrafts, and
        // one never worked before done().
        int steps = 2 + aircraft.size();
        if (this.monitor != null) {
            this.monitor.beginTask(
                    Nls.instance.getFormattedTemplate(
                            "Wizard.ExportAircraft.progress",
                            new Object[] { aircraft.size(), exportFile.getName() }),
                    steps);
        }
        try {
            prepareFile();
            writeXmlHeader();
            if (this.monitor != null) {
                this.monitor.worked(1);
            }
            writeAircrafts(aircraft.iterator());
            writeXmlFooter();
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

    void writeAircraft(Aircraft ac) throws IOException {
        // Each aircraft sits one level deeper than the aircrafts element; the decrement at the end
        // restores the level for the next aircraft.
        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_AIRCRAFT);
        // Registration is added unconditionally; each later attribute is added only when its
        // getter returns non-null.
        addAttribute(b, ATTR_REGISTRATION, ac.getRegistration());
        if (ac.getAcClass() != null) {
            addAttribute(b, ATTR_CLASS, ac.getAcClass().getName());
        }
        if (ac.getAcDetailType() != null) {
            addAttribute(b, ATTR_DETAILTYPE, ac.getAcDetailType());
        }
        if (ac.getManufacturer() != null) {
            addAttribute(b, ATTR_MANUFACTURER, ac.getManufacturer());
        }
        if (ac.getAcName() != null) {
            addAttribute(b, ATTR_NAME, ac.getAcName());
        }
        if (ac.getAcType() != null) {
            addAttribute(b, ATTR_TYPE, ac.getAcType());
        }
        // The element closes itself, because all of its data is in attributes.
        b.append("/>");
        writeIndentedLine(b.toString());
        indent--;
    }

    void writeAircrafts(Iterator<Aircraft> aircraftIterator) throws IOException {
        indent++;
        // Opening and closing tags are written at the same raised level, so they line up around
        // the aircraft lines.
        writeIndentedXmlOpenTag(TAG_AIRCRAFTS);
        while (aircraftIterator.hasNext()) {
            writeAircraft(aircraftIterator.next());
            // Reads the field rather than a parameter, so a monitor set by the package-private
            // constructor also gets progress when this method is called directly.
            if (monitor != null) {
                monitor.worked(1);
            }
        }
        writeIndentedXmlClosingTag(TAG_AIRCRAFTS);
        indent--;
    }
}
