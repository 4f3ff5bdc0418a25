package de.CalmeTro.skylog.interfaces.exports;

/**
 * Selects which airfields an export includes.
 */
public enum AirfieldExportFilterType {
    /**
     * Default set by AirfieldsShortCsvExporter.init.
     */
    ALL,            // every airfield in the database
    ICAO_PATTERN,   // the ICAO code must match a given pattern
    NAME_PATTERN    // the name must match a given pattern
}
