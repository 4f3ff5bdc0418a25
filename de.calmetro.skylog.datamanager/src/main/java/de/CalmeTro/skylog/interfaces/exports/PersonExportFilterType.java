package de.CalmeTro.skylog.interfaces.exports;

/**
 * To apply filtering on the person list to be exported,
 * there are certain choices available.
 */
public enum PersonExportFilterType {

    /**
     * Without a filter set, init selects this value.
     */
    ALL,                        // any person in the database
    FULLNAME_PATTERN,            // the full name must match a given pattern
    ALL_PILOTS                  // consider all Persons with the isPilot-flag set to true
}
