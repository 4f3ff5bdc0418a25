/*
 * Tests GoogleDriveDownloader against the served folder. Each test gets a fresh downloader and
 * finds the expected file, then either searches for it again or downloads its first bytes and
 * compares them with FILE_CONTENTS.
 */
package de.CalmeTro.skylog.test.cloud.googledrive;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveDownloader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class GoogleDriveDownloaderTest extends AbstractGoogleDriveTest {
	
	
	GoogleDriveDownloader downloader;
	
	@BeforeEach
	void setup()
	{
		assertDoesNotThrow(()->{
			// If the constructor fails, setup fails and the test does not run.
			downloader = new GoogleDriveDownloader(new GoogleDriveTestTokenManager());
		}, "This error occured while initializing the Google Drive Downloader.");
		
	}
	
	@AfterEach
	void tearDown() {
		try {
			if(tempFile != null)
			{
				// tempFile stays null in these tests, since none of them calls createLocalFile.
				tempFile.delete();
			}
		} catch (Exception e)
		{
			// the temporary file may already be gone
		}
	}
	
	
	@Test
	@DisplayName("Test existance and search feature for files")
	void selftest() {
		com.google.api.services.drive.model.File expectedFile = getExpectedFile(EXPECTED_FILE_NAME, downloader);
		
		assertDoesNotThrow(()->{
			// Uses the name returned by the first search, so a file that was found must also be
			// findable by its own name.
			downloader.getDriveFiles(expectedFile.getName());
		}, "Searching for the expected file failed.");
	}
	
	@Test
	@DisplayName("Test reading of files from drive")
	void readFilesTest()
	{
		com.google.api.services.drive.model.File expectedFile = getExpectedFile(EXPECTED_FILE_NAME, downloader);
		
		assertDoesNotThrow(()->{
			var download = downloader.readCloudFileAsync(expectedFile);
			// Requests the range starting at 0 with 8 as the second argument, then polls every 10
			// ms with no time limit until the download reports the whole file cached.
			download.downloadAt(0, 8);
			while(!download.isWholeFileCached())
			{
				Thread.sleep(10);
			}
			
			assertFalse(download.cacheIsEmpty());
			
			String fileContent = new String(download.getDataFromCache(0, 8));
			// FILE_CONTENTS is ASCII, so the first 8 bytes decode to "Lorem ip", the same as
			// substring(0,8).
			assertEquals(FILE_CONTENTS.substring(0,8), fileContent);
			
		}, "Reading the file from Google Drive failed.");
	}

	@Test
	@DisplayName("Test downloading of files from drive")
	void downloadTest()
	{
		final com.google.api.services.drive.model.File expectedFile = getExpectedFile(EXPECTED_FILE_NAME, downloader);
		
		assertDoesNotThrow(()->{
			var download = downloader.readCloudFileAsync(expectedFile);
			download.downloadAt(0, 8);
			while(!download.isWholeFileCached())
			{
				Thread.sleep(10);
			}
			
			String fileContent = new String(download.getDataFromCache(0, 8));
			assertEquals(FILE_CONTENTS.substring(0,8), fileContent);
			
		}, "Reading the file from Google Drive failed.");
	}

}
