/*
 * Hands out one contents creator per export type, building it on first request and caching it in
 * an EnumMap, so later calls for the same type return the same instance. The constructor is
 * package-private, so only code in this package can create the factory.
 */
package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;

import java.util.EnumMap;
import java.util.Map;

public final class OoDocumentContentsCreatorFactory implements
    IOoDocumentContentsCreatorFactory {

	private final Map<OoExportTypes, IOoDocumentContentsCreator> creators =
	    new EnumMap<OoExportTypes, IOoDocumentContentsCreator>(OoExportTypes.class);

	OoDocumentContentsCreatorFactory() {
		super();
	}

	/**
	 * Each type maps to one creator class; a type that matches none leaves c null, which is still
	 * stored, and the caller then throws.
	 */
	private IOoDocumentContentsCreator createCreator(final OoExportTypes type) {
		IOoDocumentContentsCreator c = null;
		if(type == OoExportTypes.FLIGHTS) {
			c = new FlightsOoCalcDocumentContentsCreator();
		}
		if(type == OoExportTypes.STUDENTLOG) {
			c = new StudentLogOoCalcDocumentContentsCreator();
		}
		if(type == OoExportTypes.MSA_VIOLATION) {
			c = new MsaViolationsOoCalcDocumentContentsCreator();
		}
		if(type == OoExportTypes.SUNSET_TIMES) {
			c = new SunsetTableOoCalcDocumentContentsCreator();
		}
		creators.put(type, c);
		return c;
	}

	@Override
	public IOoDocumentContentsCreator getDocumentContentsCreator(
	    final OoExportTypes type) {

		IOoDocumentContentsCreator c = creators.get(type);
		if(c == null) {
			c = createCreator(type);
		}
		// A cached null looks the same as a missing entry, so an unmatched type retries creation
		// and throws on every call.
		if(c == null) {
			throw new IllegalArgumentException("unkown type " + type);
		}
		return c;
	}
}
