package de.CalmeTro.skylog.cloud.googledrive;

import java.io.File;

/**
 * Tells which files are exports of one kind, so older ones can be removed from Google Drive.
 */
public interface IExportFileMatcher {

	/** @return true if the file's name is that of an export of this kind. */
	boolean isExportFile(File f);
}
