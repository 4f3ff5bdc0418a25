/*
 * Maps an export or import method key to a new exporter or importer object, each built with the
 * one data manager given at construction. Both lookups compare the key with String.equals against
 * the IExportImportMethods constants in a fixed order, and the first match wins. A key that
 * matches nothing throws IllegalArgumentException, and a null key throws NullPointerException
 * because equals is called on it. Each call returns a fresh instance, so callers never share
 * exporter or importer state through this factory.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.interfaces.exports.AircraftXmlExporter;
import de.CalmeTro.skylog.interfaces.exports.AirfieldsShortCsvExporter;
import de.CalmeTro.skylog.interfaces.exports.AirfieldsXmlExporter;
import de.CalmeTro.skylog.interfaces.exports.FlightsCsvExporter;
import de.CalmeTro.skylog.interfaces.exports.FlightsXmlExporter;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.exports.MsaViolationsXmlExporter;
import de.CalmeTro.skylog.interfaces.exports.PersonsXmlExporter;
import de.CalmeTro.skylog.interfaces.exports.PreferencesXmlExporter;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsCsvExporter;
import de.CalmeTro.skylog.interfaces.exports.StudentLogsXmlExporter;
import de.CalmeTro.skylog.interfaces.exports.SyllabusesXmlExporter;
import de.CalmeTro.skylog.interfaces.imports.AircraftXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.AirfieldXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.FlightsXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.IImporter;
import de.CalmeTro.skylog.interfaces.imports.MsaViolationsXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.PersonsXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.PreferencesXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.StudentLogsXmlImporter;
import de.CalmeTro.skylog.interfaces.imports.SyllabusesXmlImporter;

/**
 * This class can give concrete importers and exporters for a particular data format.
 */
public final class ExporterImporterFactory
implements IExporterImporterFactory {
    /**
     * Set once by the constructor and handed unchanged to every exporter and importer this factory
     * creates.
     */
    private final IDataManager dataManager;

    /**
     * @param dm
     *        The data manager to use in importers and exporters.
     */
    ExporterImporterFactory(final IDataManager dm) {
        // Stored without a null check, so a null data manager is passed on as is to every product.
        dataManager = dm;        
    }

    /**
     * Handles eleven export keys in XML and CSV formats. The OpenOffice keys, such as
     * EXPORT_FLIGHTS_OO, EXPORT_STUDENTLOGS_OO, EXPORT_MSA_VIOLATIONS_OO and
     * EXPORT_SUNSET_TABLE_OO, match no branch here and end in the exception below.
     */
    @Override
    public IExporter getExporter(final String exportMethod) {
        if (exportMethod.equals(IExportImportMethods.EXPORT_AIRFIELDS_XML)) {
            return new AirfieldsXmlExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_AIRFIELDS_SHORT_CSV)) {
            return new AirfieldsShortCsvExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_AIRCRAFT_XML)) {
            return new AircraftXmlExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_PERSONS_XML)) {
            return new PersonsXmlExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_FLIGHTS_XML)) {
            return new FlightsXmlExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_FLIGHTS_CSV)) {
            return new FlightsCsvExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_STUDENTLOGS_XML)) {
            return new StudentLogsXmlExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_STUDENTLOGS_CSV)) {
            return new StudentLogsCsvExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_MSA_VIOLATIONS_XML)) {
            return new MsaViolationsXmlExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_PREFERENCES_XML)) {
            return new PreferencesXmlExporter(dataManager);
        } else if (exportMethod.equals(IExportImportMethods.EXPORT_SYLLABUSES_XML)) {
            return new SyllabusesXmlExporter(dataManager);
        } else {
            // Reached for any unmatched key, including a key that names an import method.
            throw new IllegalArgumentException("unknown export method");
        }
    }

    /**
     * Handles eight import keys, all in XML format. Export keys, and any CSV or OpenOffice key,
     * fall through to the exception.
     */
    @Override
    public IImporter getImporter(final String importMethod) {
        if (importMethod.equals(IExportImportMethods.IMPORT_AIRFIELDS_XML)) {
            return new AirfieldXmlImporter(dataManager);
        } else if (importMethod.equals(IExportImportMethods.IMPORT_AIRCRAFT_XML)) {
            return new AircraftXmlImporter(dataManager);
        } else if (importMethod.equals(IExportImportMethods.IMPORT_PERSONS_XML)) {
            return new PersonsXmlImporter(dataManager);
        } else if (importMethod.equals(IExportImportMethods.IMPORT_FLIGHTS_XML)) {
            return new FlightsXmlImporter(dataManager);
        } else if (importMethod.equals(IExportImportMethods.IMPORT_STUDENTLOGS_XML)) {
            return new StudentLogsXmlImporter(dataManager);
        } else if (importMethod.equals(IExportImportMethods.IMPORT_MSA_VIOLATIONS_XML)) {
            return new MsaViolationsXmlImporter(dataManager);
        } else if (importMethod.equals(IExportImportMethods.IMPORT_PREFERENCES_XML)) {
            return new PreferencesXmlImporter(dataManager);
        } else if (importMethod.equals(IExportImportMethods.IMPORT_SYLLABUSES_XML)) {
            return new SyllabusesXmlImporter(dataManager);
        } else {
            // Reached for any unmatched key, including a key that names an export method.
            throw new IllegalArgumentException("unknown import method");
        }
    }
}
