/*
 * Supplies the refresh token for tests by reading googledrivetoken.txt from the working directory;
 * saving a token is refused.
 */
package de.CalmeTro.skylog.test.cloud.googledrive;

import de.CalmeTro.skylog.cloud.googledrive.ITokenPersistence;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;

class GoogleDriveTestTokenManager implements ITokenPersistence {

	private static final String TOKEN_FILENAME = "googledrivetoken.txt";
	/**
	 * Only the chunk size: the loop keeps reading, so longer tokens are read in full.
	 */
	private static final int TOKEN_MAXSIZE = 128;
	
	public GoogleDriveTestTokenManager() {}
	
	@Override
	public void saveRefreshToken(final String token) {
		// Any attempt to store a refreshed token fails with this exception.
		throw new UnsupportedOperationException("Cannot save token for tests.");
	}

	@Override
	public String loadRefreshToken() {
		FileReader reader = null;
		try {
			File tokenFile = new File(TOKEN_FILENAME);
			reader = new FileReader(tokenFile);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Checked only when the JVM runs with assertions enabled.
		assert(reader!=null);
		try {
			CharBuffer buffer = CharBuffer.allocate(TOKEN_MAXSIZE);
			StringBuilder b = new StringBuilder();
			while(reader.read(buffer)>0) {
				buffer.flip();
				while(buffer.hasRemaining()) {
					b.append(buffer.get());
				}
				buffer.clear();
			}
			// Returns the file content unchanged, including a trailing newline if the file has
			// one.
			return b.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
