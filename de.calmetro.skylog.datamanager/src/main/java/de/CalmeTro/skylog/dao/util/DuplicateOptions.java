/*
 * Defines three constants, KEEP, REPLACE and MERGE, with no further state.
 */
package de.CalmeTro.skylog.dao.util;

public enum DuplicateOptions {
    KEEP, REPLACE, MERGE;
}
