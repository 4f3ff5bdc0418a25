package de.CalmeTro.util;

/**
 * ISO 639-1 codes of the languages the program knows.
 */
public enum LanguageCode {
	DE, EN;

	public String code() {
		// DE gives "de"; toLowerCase uses the default locale.
		return name().toLowerCase();
	}
}
