/*
 * Export kinds; the factory maps each to its own contents creator.
 */
package de.CalmeTro.skylog.interfaces;

public enum OoExportTypes {
	FLIGHTS,
	STUDENTLOG,
	MSA_VIOLATION,
	SUNSET_TIMES
}
