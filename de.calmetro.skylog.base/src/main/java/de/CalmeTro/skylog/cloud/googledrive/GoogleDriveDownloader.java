package de.CalmeTro.skylog.cloud.googledrive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import de.CalmeTro.util.MessageCollector;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.e4.core.services.log.Logger;

/**
 * Finds, reads and deletes files on Google Drive. Drive is opened on first use and then kept.
 */
public class GoogleDriveDownloader {

	private final ITokenPersistence tokens;
	private final IGoogleDriveGrantAccessInformer informer;
	private final Logger logger;
	private Drive drive;

	public GoogleDriveDownloader(final ITokenPersistence tokens) {
		// The informer keeps the interface's default methods; without a logger, failures show only
		// in the returned messages.
		this(tokens, new IGoogleDriveGrantAccessInformer() { }, null);
	}

	public GoogleDriveDownloader(final ITokenPersistence tokens, final IGoogleDriveGrantAccessInformer informer,
			final Logger logger) {
		this.tokens = tokens;
		this.informer = informer;
		this.logger = logger;
	}

	/**
	 * Synchronized so concurrent first calls open Drive once; a failed open leaves drive null, and
	 * the next call tries again.
	 */
	private synchronized Drive drive() throws IOException, GeneralSecurityException {
		if (drive == null) {
			try {
				drive = GoogleDriveManager.openDrive(tokens, informer);
			} catch (final GoogleDriveException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return drive;
	}

	/**
	 * Wraps the security exception for callers that declare only IOException.
	 */
	private Drive openedDrive() throws IOException {
		try {
			return drive();
		} catch (final GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** @return all files on Drive that are neither folders nor in the trash */
	public List<File> readFiles() throws IOException {
		return GoogleDriveManager.listFiles(openedDrive(),
				"mimeType != " + GoogleDriveManager.quote(GoogleDriveManager.FOLDER_MIME_TYPE) + " and trashed = false");
	}

	/** @return the files with exactly this name that are not in the trash */
	public List<File> getDriveFiles(final String name) throws IOException, GeneralSecurityException {
		return GoogleDriveManager.listFiles(drive(), "name = " + GoogleDriveManager.quote(name) + " and trashed = false");
	}

	/** @return the files whose whole name matches the regular expression */
	public List<File> filterFiles(final List<File> files, final String regex) {
		final List<File> matching = new ArrayList<>();
		for (final File f : files) {
			if (GoogleDriveManager.nameMatches(f, regex)) {
				matching.add(f);
			}
		}
		return matching;
	}

	/** @return the most recently created file, or null for an empty list */
	public File findLastCreated(final List<File> files) {
		// An empty list gives null rather than an exception.
		return files.stream().max(Comparator.comparingLong(GoogleDriveManager::createdMillis)).orElse(null);
	}

	/** Writes the content of the Drive file into the local file. */
	public void download(final java.io.File target, final File googleFile) throws IOException {
		// FileOutputStream creates or truncates the local file before the download starts, so a
		// failed download leaves it empty or partial.
		try (OutputStream out = new FileOutputStream(target)) {
			openedDrive().files().get(googleFile.getId()).executeMediaAndDownloadTo(out);
		}
	}

	/**
	 * Deletes the files from Drive.
	 *
	 * @param errorMsgTemplateCannotDeleteFile
	 *            message for a file that could not be deleted, {0} is its name
	 * @return an error for Drive not opening or for each file not deleted, never null
	 */
	public MessageCollector deleteFiles(final List<File> files, final String errorMsgCannotAccessService,
			final String errorMsgTemplateCannotDeleteFile) {
		final MessageCollector errors = new MessageCollector();
		if (files == null || files.isEmpty()) {
			return errors;
		}
		final Drive d;
		try {
			d = openedDrive();
		} catch (final IOException e) {
			log(e, errorMsgCannotAccessService);
			// One error for the whole list, keyed by the list itself, and no deletion is tried.
			errors.addError(files, errorMsgCannotAccessService);
			return errors;
		}
		// A failed delete does not stop the loop; each failed file gets its own error.
		for (final File f : files) {
			try {
				d.files().delete(f.getId()).execute();
			} catch (final IOException e) {
				final String message = MessageFormat.format(errorMsgTemplateCannotDeleteFile, f.getName());
				log(e, message);
				errors.addError(f, message);
			}
		}
		return errors;
	}

	/**
	 * Starts reading the whole content of the Drive file into memory in the background.
	 */
	public CloudFile readCloudFileAsync(final File googleFile) throws IOException {
		final Drive d = openedDrive();
		Long size = googleFile.getSize();
		// Files listed without the size field get it through one more request.
		if (size == null) {
			size = d.files().get(googleFile.getId()).setFields("size").execute().getSize();
		}
		if (size == null) {
			throw new IOException(googleFile.getName() + " has no content to download.");
		}
		// toIntExact throws ArithmeticException for files of 2 GiB or more, since the cache is a
		// single byte array.
		final CloudFile file = new CloudFile(d, googleFile.getId(), Math.toIntExact(size));
		// readAll runs in the default async pool; its failure is kept and reported by
		// isWholeFileCached.
		CompletableFuture.runAsync(file::readAll);
		return file;
	}

	private void log(final Exception e, final String message) {
		if (logger != null) {
			logger.warn(e, message);
		}
	}

	/**
	 * The content of one Drive file, cached in memory as it is read in the background; a range
	 * can be fetched ahead of that with {@link #downloadAt(int, int)}.
	 */
	public static final class CloudFile {

		private final Drive drive;
		private final String id;
		private final byte[] cache;
		private final BitSet cached;
		private IOException failure;

		CloudFile(final Drive drive, final String id, final int size) {
			this.drive = drive;
			this.id = id;
			this.cache = new byte[size];
			this.cached = new BitSet(size);
		}

		private void readAll() {
			try (InputStream in = drive.files().get(id).executeMediaAsInputStream()) {
				final byte[] buffer = new byte[8192];
				int pos = 0;
				int n;
				// Reads never go past the expected size, so extra bytes from the server are
				// ignored.
				while (pos < cache.length && (n = in.read(buffer, 0, Math.min(buffer.length, cache.length - pos))) > 0) {
					store(pos, buffer, n);
					pos += n;
				}
				// A stream that ends early counts as a failure, for example 4096 of 10000 bytes.
				if (pos < cache.length) {
					throw new EOFException("Google Drive sent " + pos + " of " + cache.length + " bytes.");
				}
			} catch (final IOException e) {
				// Set under the lock so isWholeFileCached sees the failure.
				synchronized (this) {
					failure = e;
				}
			}
		}

		/**
		 * Both readAll and downloadAt write through here, under the object's lock.
		 */
		private synchronized void store(final int offset, final byte[] data, final int length) {
			System.arraycopy(data, 0, cache, offset, length);
			cached.set(offset, offset + length);
		}

		private synchronized boolean isCached(final int from, final int to) {
			// True when no clear bit lies in [from, to); with bits 0 to 99 set, isCached(10, 100)
			// is true and isCached(10, 101) is false.
			return cached.nextClearBit(from) >= to;
		}

		/** Fetches the bytes from offset on at once, unless they are cached already. */
		public void downloadAt(final int offset, final int length) throws IOException {
			// The range is clipped to the file size; size 1000, offset 900 and length 200 give end
			// 1000.
			final int end = Math.min(cache.length, offset + length);
			if (offset >= end || isCached(offset, end)) {
				return;
			}
			final Drive.Files.Get get = drive.files().get(id);
			// The content range end is inclusive, hence end - 1.
			get.getMediaHttpDownloader().setContentRange(offset, end - 1L);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			get.executeMediaAndDownloadTo(out);
			// Never stores more than was asked for, even if the server sends more.
			store(offset, out.toByteArray(), Math.min(out.size(), end - offset));
		}

		/** @throws UncheckedIOException if reading in the background failed */
		public synchronized boolean isWholeFileCached() {
			if (failure != null) {
				throw new UncheckedIOException(failure);
			}
			// Complete only when every byte has been stored by either path.
			return cached.cardinality() == cache.length;
		}

		public synchronized boolean cacheIsEmpty() {
			return cached.isEmpty();
		}

		/** @throws IllegalStateException if the bytes are not cached yet */
		public synchronized byte[] getDataFromCache(final int offset, final int length) {
			final int end = Math.min(cache.length, offset + length);
			// Checked under the same lock as store, so the copy matches the cached bits.
			if (!isCached(offset, end)) {
				throw new IllegalStateException("Bytes " + offset + " to " + end + " are not cached yet.");
			}
			return Arrays.copyOfRange(cache, offset, end);
		}
	}
}
