package de.CalmeTro.skylog.cloud.googledrive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.log.Logger;

/**
 * Uploads files into the program's Google Drive folder (see {@link GoogleDriveManager}), which is
 * created when missing.
 */
public class GoogleDriveUploader {

	private final ITokenPersistence tokens;
	private final IGoogleDriveGrantAccessInformer informer;
	private final Logger logger;
	private final IExportFileMatcher matcher;
	private final int keepFiles;

	public GoogleDriveUploader(final ITokenPersistence tokens) {
		// The default informer shows nothing and there is no logger, so failures while removing
		// old exports go unreported.
		this(tokens, new IGoogleDriveGrantAccessInformer() { }, null);
	}

	public GoogleDriveUploader(final ITokenPersistence tokens, final IGoogleDriveGrantAccessInformer informer,
			final Logger logger) {
		// No matcher and -1 mean old exports are never removed.
		this(tokens, informer, logger, null, -1);
	}

	/**
	 * @param matcher
	 *            tells which files in the Drive folder are exports of the uploaded kind
	 * @param keepFiles
	 *            how many of those stay besides the uploaded file, the oldest are deleted; below 0
	 *            all stay
	 */
	public GoogleDriveUploader(final ITokenPersistence tokens, final IGoogleDriveGrantAccessInformer informer,
			final Logger logger, final IExportFileMatcher matcher, final int keepFiles) {
		this.tokens = tokens;
		this.informer = informer;
		this.logger = logger;
		this.matcher = matcher;
		this.keepFiles = keepFiles;
	}

	/**
	 * Uploads the file under its own name.
	 *
	 * @return the Drive id of the new file
	 */
	public String upload(final java.io.File file, final String description) throws IOException, GoogleDriveException {
		final Drive drive;
		try {
			// The security failure is wrapped so callers only have to handle IOException and
			// GoogleDriveException.
			drive = GoogleDriveManager.openDrive(tokens, informer);
		} catch (final GeneralSecurityException e) {
			throw new GoogleDriveException("No secure connection to Google Drive.", e);
		}
		final String folderId = findOrCreateFolder(drive);
		// Drive allows several files with the same name, so every upload creates a new file and
		// replaces none.
		final File metadata = new File().setName(file.getName()).setDescription(description).setParents(List.of(folderId));
		// probeContentType returns null when the type cannot be told; the upload then goes as
		// plain bytes.
		final String type = Files.probeContentType(file.toPath());
		final File created = drive.files()
				.create(metadata, new FileContent(type == null ? "application/octet-stream" : type, file))
				.setFields("id")
				.execute();
		if (created.getId() == null) {
			throw new GoogleDriveException("Google Drive returned no id for " + file.getName());
		}
		// Removal runs only after the upload has succeeded and returned an id.
		if (matcher != null && keepFiles >= 0) {
			removeOldExports(drive, folderId, created.getId());
		}
		return created.getId();
	}

	private String findOrCreateFolder(final Drive drive) throws IOException {
		final String name = GoogleDriveManager.folderName();
		final List<File> found = GoogleDriveManager.listFiles(drive,
				"mimeType = " + GoogleDriveManager.quote(GoogleDriveManager.FOLDER_MIME_TYPE) + " and name = "
						+ GoogleDriveManager.quote(name) + " and 'root' in parents and trashed = false");
		if (!found.isEmpty()) {
			// If several folders share the name, the first one found is used.
			return found.get(0).getId();
		}
		return drive.files()
				.create(new File().setName(name).setMimeType(GoogleDriveManager.FOLDER_MIME_TYPE))
				.setFields("id")
				.execute()
				.getId();
	}

	/**
	 * Deletes the oldest exports in the folder beyond keepFiles. The upload itself has succeeded, so
	 * failures here are only logged.
	 */
	private void removeOldExports(final Drive drive, final String folderId, final String newId) {
		try {
			final List<File> exports = new ArrayList<>();
			for (final File f : GoogleDriveManager.listFiles(drive,
					GoogleDriveManager.quote(folderId) + " in parents and trashed = false")) {
				// The new upload and subfolders are left out, so keepFiles counts only older
				// exports.
				if (!f.getId().equals(newId) && !GoogleDriveManager.FOLDER_MIME_TYPE.equals(f.getMimeType())
						&& matcher.isExportFile(new java.io.File(f.getName()))) {
					exports.add(f);
				}
			}
			GoogleDriveManager.sort(exports);
			// With keepFiles 2 and 5 exports sorted newest first, indices 2 to 4 go, the 3 oldest.
			// keepFiles is at least 0 here, so the start index is never negative.
			for (final File old : exports.subList(Math.min(keepFiles, exports.size()), exports.size())) {
				drive.files().delete(old.getId()).execute();
			}
		} catch (final IOException e) {
			if (logger != null) {
				logger.warn(e, "Old exports could not be removed from Google Drive.");
			}
		}
	}
}
