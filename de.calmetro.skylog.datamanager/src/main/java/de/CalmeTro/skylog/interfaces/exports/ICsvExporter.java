/*
 * CSV constants: separator ';' and CSV_REP ','.
 */
package de.CalmeTro.skylog.interfaces.exports;

public interface ICsvExporter {
	public static final char CSV_SEP=';';
	public static final char CSV_REP=',';
}
