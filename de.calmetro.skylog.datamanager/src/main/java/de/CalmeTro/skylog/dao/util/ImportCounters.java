/*
 * Four public mutable int counters, each starting at zero, with no methods.
 */
package de.CalmeTro.skylog.dao.util;

public class ImportCounters {
    public int registered = 0;
    public int erronous = 0;
    public int replaced = 0;
    public int merged = 0;
}
