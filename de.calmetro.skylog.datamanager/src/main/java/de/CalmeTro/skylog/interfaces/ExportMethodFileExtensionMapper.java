/*
 * Looks up the file extension for an export method key in a fixed table that the package-private
 * constructor fills once. It also appends that extension to file names that lack it.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.skylog.interfaces.exports.IExportMethodFileExtensionMapper;

import java.util.HashMap;
import java.util.Map;

public final class ExportMethodFileExtensionMapper implements IExportMethodFileExtensionMapper {

    private Map<String, String> extensionMap;

    ExportMethodFileExtensionMapper() {
        init();
    }

    /** Mappt Exportaktionen auf Dateinamen-Endungen. */
    private void init() {
        // The keys are export method identifiers, and several of them share an extension. Nothing
        // in this class changes the map after this.
        extensionMap = new HashMap<>();
        extensionMap.put("ExportMethods.flights.openofficeCalc", "ods");
        extensionMap.put("ExportMethods.flights.xml", "xml");
        extensionMap.put("ExportMethods.flights.csv", "csv");
        extensionMap.put("ExportMethods.airfields.xml", "xml");
        extensionMap.put("ExportMethods.airfields.short_csv", "csv");
        extensionMap.put("ExportMethods.aircraft.xml", "xml");
        extensionMap.put("ExportMethods.persons.xml", "xml");
        extensionMap.put("ExportMethods.studentLogs.xml", "xml");
        extensionMap.put("ExportMethods.studentLogs.csv", "csv");
        extensionMap.put("ExportMethods.studentLogs.openofficeCalc", "ods");
        extensionMap.put("ExportMethods.msaViolations.xml", "xml");
        extensionMap.put("ExportMethods.msaViolations.openofficeCalc", "ods");
        extensionMap.put("ExportMethods.sunsettable.openofficeCalc", "ods");
        extensionMap.put("ExportMethods.preferences.xml", "xml");
        extensionMap.put("ExportMethods.syllabuses.xml", "xml");
    }

    /** {@inheritDoc} */
    @Override
    public String getExtension(final String exportMethod) {
        // Returns null for a key that is not in the table.
        return extensionMap.get(exportMethod);
    }

    /** {@inheritDoc} */
    @Override
    public String addExtensionIfMissing(final String name, final String exportMethod) {
        final String ext = getExtension(exportMethod);
        // An unknown method leaves the name unchanged.
        if (ext == null) {
            return name;
        }
        final String dotExt = "." + ext;
        // The match is case-sensitive. With method ExportMethods.flights.csv, "log" becomes
        // "log.csv", "log.csv" stays as it is, and "log.CSV" becomes "log.CSV.csv".
        if (name.endsWith(dotExt)) {
            return name;
        }
        return name + dotExt;
    }

}
