/*
 * Static factory that hides the streaming implementation; each call builds a new Tink-backed
 * instance.
 */
package de.CalmeTro.skylog.crypto;

import java.security.GeneralSecurityException;

public final class CryptoFactory {
	
	private CryptoFactory(){}
	
	public static IStreamingCryptography cryptographyForStreaming() throws GeneralSecurityException {
		return new TinkStreamingCryptography();
	}
}
