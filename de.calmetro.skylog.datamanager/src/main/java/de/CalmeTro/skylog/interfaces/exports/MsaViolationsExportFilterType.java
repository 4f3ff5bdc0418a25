/*
 * Filter kinds for MSA violation exports; ALL is the only one.
 */
package de.CalmeTro.skylog.interfaces.exports;

public enum MsaViolationsExportFilterType {
	ALL;

}
