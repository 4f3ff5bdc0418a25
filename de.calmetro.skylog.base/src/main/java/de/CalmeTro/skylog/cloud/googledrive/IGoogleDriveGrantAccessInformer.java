package de.CalmeTro.skylog.cloud.googledrive;

/**
 * Told just before the browser opens for the user to grant access to Google Drive.
 */
public interface IGoogleDriveGrantAccessInformer {

	/** Tells the user that access to Google Drive has to be granted; by default nothing is shown. */
	default void inform() {
	}
}
