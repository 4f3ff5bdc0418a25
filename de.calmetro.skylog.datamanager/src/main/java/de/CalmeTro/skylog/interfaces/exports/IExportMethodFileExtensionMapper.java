/*
 * Declares csv, ods and xml extensions, an extension lookup, and a way to append an extension to a
 * filename.
 */
package de.CalmeTro.skylog.interfaces.exports;

public interface IExportMethodFileExtensionMapper {
	public static final String CSV="csv";
	public static final String OOo_CALC="ods";
	public static final String XML="xml";
	
	String getExtension(String string);

	String addExtensionIfMissing(String filename, String extension);
}
