package de.CalmeTro.skylog.cloud.googledrive;

/**
 * Google Drive could not be used for a reason other than I/O: access not granted, a security
 * setup failure, or an answer without the expected content. Not an IOException on purpose, so
 * callers can tell the two apart.
 */
public class GoogleDriveException extends Exception {

	/**
	 * Exceptions are Serializable; a fixed version keeps the serialized form the same from build
	 * to build.
	 */
	private static final long serialVersionUID = 1L;

	public GoogleDriveException(final String message) {
		super(message);
	}

	/**
	 * Keeps the cause, such as the GeneralSecurityException from setting up the secure connection.
	 */
	public GoogleDriveException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
