package de.CalmeTro.skylog.cloud.googledrive;

/**
 * Keeps the OAuth refresh token that opens Google Drive between runs.
 */
public interface ITokenPersistence {

	/** Stores the refresh token handed out when access was granted. */
	void saveRefreshToken(String token);

	/** @return the stored refresh token, or null or "" if access was never granted. */
	String loadRefreshToken();
}
