/*
 * Shared JUnit base for the Drive tests. Before any test it serves a temporary folder holding the
 * expected file through GoogleDriveStubServer, routes the Drive manager's root, auth and token
 * URLs to that server through system properties, and writes the refresh-token file that
 * GoogleDriveTestTokenManager reads. After all tests it stops the server and removes what it
 * created. Subclasses use the helpers to find files, read them back and create an upload source in
 * tempFile, which their own teardown deletes.
 */
package de.CalmeTro.skylog.test.cloud.googledrive;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveDownloader;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveManager;
import de.calmetro.stubs.googledrive.GoogleDriveStubServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

abstract class AbstractGoogleDriveTest {
	static final String EXPECTED_FILE_NAME = "this_file_is_needed_for_unit_tests.txt";
	static final String UPLOAD_FILE_NAME = "for_upload_by_unit_tests.txt";
	static final String DOWNLOADED_FILE_NAME = "downloaded_by_unit_tests.txt";
	/**
	 * This text is written into the served folder as the expected file's body and into every
	 * upload source, and the tests compare downloads against it.
	 */
	static final String FILE_CONTENTS = "Lorem ipsum dolor sit amet, consectetur adipisici elit";
	
	File tempFile;
	
	private static GoogleDriveStubServer standIn;
	private static Path driveFolder;
	private static File tokenFile;
	
	/**
	 * Starts the stand-in for Google's Drive and OAuth servers with the expected file on its drive,
	 * points the program at it and gives GoogleDriveTestTokenManager a refresh token to read.
	 */
	@BeforeAll
	static void startStandIn() throws IOException
	{
		driveFolder = Files.createTempDirectory("googledrive-stand-in-");
		Files.writeString(driveFolder.resolve(EXPECTED_FILE_NAME), FILE_CONTENTS);
		standIn = new GoogleDriveStubServer(0, driveFolder);
		standIn.start();
		System.setProperty(GoogleDriveManager.PROP_ROOT_URL, standIn.getBaseUrl());
		System.setProperty(GoogleDriveManager.PROP_AUTH_URL, standIn.getBaseUrl() + "o/oauth2/auth");
		System.setProperty(GoogleDriveManager.PROP_TOKEN_URL, standIn.getBaseUrl() + "token");
		System.setProperty(GoogleDriveManager.PROP_CLIENT_ID, "stand-in-client");
		// A relative path, so it resolves against the working directory; it is the same name
		// GoogleDriveTestTokenManager opens.
		tokenFile = new File("googledrivetoken.txt");
		if (!tokenFile.exists()) {
			Files.writeString(tokenFile.toPath(), "stand-in-refresh-token");
		} else {
			tokenFile = null; // someone else's token file stays
		}
	}
	
	@AfterAll
	static void stopStandIn() throws IOException
	{
		standIn.stop();
		FileUtils.deleteDirectory(driveFolder.toFile());
		if (tokenFile != null) {
			// tokenFile is null here unless this class wrote the file.
			tokenFile.delete();
		}
	}
	
	com.google.api.services.drive.model.File getExpectedFile(final String filename, final GoogleDriveDownloader downloader)
	{
		try {
			List<com.google.api.services.drive.model.File> expectedFileList = downloader.getDriveFiles(filename);
			// Takes the first search hit; an empty result throws IndexOutOfBoundsException, which
			// is not caught here.
			return expectedFileList.get(0);
		} catch (IOException e) {
			assertDoesNotThrow(()->{throw e;}, "This error occurred while trying to find the test file on Google Drive.");
		} catch (GeneralSecurityException e) {
			assertDoesNotThrow(()->{throw e;}, "This error occurred while trying to authenticate at Google.");
		}
		
		// Not reached after a caught exception, because assertDoesNotThrow fails the test by
		// throwing when the lambda rethrows.
		return null;
	}
	
	String readFile(final File file)
	{
		try {
			
			try(FileReader reader = new FileReader(file))
			{
				// Reads the whole file in 512-character chunks using the platform default charset;
				// any failure prints the stack trace and returns null.
				CharBuffer buffer = CharBuffer.allocate(512);
				
				StringBuilder b = new StringBuilder();
				
				while(reader.read(buffer)>0)
				{
					buffer.flip();
					while(buffer.hasRemaining())
					{
						b.append(buffer.get());
					}
					buffer.clear();
				}
				
				return b.toString();
				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
	}
	
	void createLocalFile(final String contents) throws IOException
	{
		// A null suffix makes the JDK use ".tmp". The file is kept in tempFile so the subclass
		// teardown can delete it.
		tempFile = File.createTempFile("skylog_upload_test_", null);
		
		try(FileWriter writer = new FileWriter(tempFile)) {
			writer.append(FILE_CONTENTS);
		}
		
	}
}
