/*
 * Names the two scopes a student log export can be filtered by.
 */
package de.CalmeTro.skylog.interfaces.exports;

public enum StudentLogsExportFilterType {
    ALL_STUDENT_LOGS, LOG
}
