package de.CalmeTro.skylog.interfaces.exports;

/**
 * Selects which aircraft an export includes.
 */
public enum AircraftExportFilterType {
    ALL,                    // every aircraft in the database
    /**
     * The pattern has to match the whole registration, not just part of it.
     */
    REGISTRATION_PATTERN    // the registration must match a given pattern
}
