package de.CalmeTro.skylog.prefs;

/**
 * Preference name keys for crypto.
 */
public interface IPreferenceConstantsCrypto {
	/**
	 * Preference name key for default path of private key file
	 */
	public static final String PREF_CRYPTO_KEY_PATH = "Crypto.Key.Path";
	
	/**
	 * Is default key path is selected automatically after generating a new key pair
	 */
	public static final String PREF_CRYPTO_AUTO_SELECT_KEY_PATH = "Crypto.Key.Select.NewlyGenerated";
	
	/**
	 * Preference name key for automatically encrypting exports
	 */
	public static final String PREF_CRYPTO_AUTO_ENCRYPT_EXPORTS = "Crypto.Encrypt.Exports";
	
	/**
	 * Preference name key for possibly stored passphrases-to-encrypt additional secrets
	 */
	public static final String PREF_CRYPTO_ADDITIONAL_SECRET = "Crypto.AdditionalSecret";
}
