/*
 * Four filter kinds for flight exports: ALL, LOG, RANGE, ALL_LOGS.
 */
package de.CalmeTro.skylog.interfaces.exports;

public enum FlightsExportFilterType {
	ALL,
	LOG,
	RANGE,
	ALL_LOGS;
}
