package de.CalmeTro.skylog.interfaces.exports;

public enum PreferencesExportFilterType {

    ALL,            // any available preference
    /**
     * Compares each value against its default.
     */
    NON_DEFAULTS    // only preferences whose value differs from default value
}
