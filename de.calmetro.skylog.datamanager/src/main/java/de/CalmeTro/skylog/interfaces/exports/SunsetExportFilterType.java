package de.CalmeTro.skylog.interfaces.exports;

/** 
 * Determines what type of Sunset filtering strategy is used when Sunsets are exported.
 */
public enum SunsetExportFilterType {
	
	/**
	 * The only strategy, and it groups sunsets by year.
	 */
	SUNSETS_YEAR
}
