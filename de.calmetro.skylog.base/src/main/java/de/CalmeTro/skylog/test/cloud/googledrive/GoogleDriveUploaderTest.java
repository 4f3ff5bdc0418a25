/*
 * Round-trip test that writes FILE_CONTENTS to a local temp file, uploads it through
 * GoogleDriveUploader, finds it with GoogleDriveDownloader and checks that the downloaded bytes
 * equal the original text. Each client gets its own token manager, and both read the same token
 * file.
 */
package de.CalmeTro.skylog.test.cloud.googledrive;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveDownloader;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveUploader;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

class GoogleDriveUploaderTest extends AbstractGoogleDriveTest {

	private GoogleDriveDownloader downloader;
	private GoogleDriveUploader uploader;
	
	@BeforeEach
	void setup() {
		assertDoesNotThrow(()->{
			uploader = new GoogleDriveUploader(new GoogleDriveTestTokenManager());
		}, "This error occurred while trying to initialize the uploader.");
		assertDoesNotThrow(()->{
			downloader = new GoogleDriveDownloader(new GoogleDriveTestTokenManager());
		}, "This error occurred while tyring to initialize the downloader.");
	}
	
	@AfterEach
	void tearDown() {
		try {
			if(tempFile != null) {
				// Removes only the local upload source that createLocalFile made.
				tempFile.delete();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Test
	@DisplayName("Test creating a new folder and uploading a file")
	void uploadTest() throws IOException
	{
		assertDoesNotThrow(()->{
			createLocalFile(FILE_CONTENTS);
		}, "Creating a local file failed.");
		
		assertDoesNotThrow(()->{
			uploader.upload(tempFile, UPLOAD_FILE_NAME);
		}, "Uploading a new file to Google Drive failed.");
		
		assertDoesNotThrow(()->{
			// Looks the file up by the local temp file's name and takes the first match.
			com.google.api.services.drive.model.File file = getExpectedFile(tempFile.getName(), downloader);
			
			var download = downloader.readCloudFileAsync(file);
			// FILE_CONTENTS has 54 characters, all ASCII, so 54 is also its byte count and covers
			// the whole text.
			download.downloadAt(0, (int)FILE_CONTENTS.length());
			
			// Polls every 10 ms with no time limit until the download reports the whole file
			// cached.
			while( ! download.isWholeFileCached())
			{
				Thread.sleep(10);
			}
			
			download.getDataFromCache(0, (int)FILE_CONTENTS.length());
			String downloadedFileContentString = new String(download.getDataFromCache(0, (int)FILE_CONTENTS.length()));
			
			assertEquals(FILE_CONTENTS, downloadedFileContentString);
			
		}, "Downloading the uploaded file failed.");
	}
	

}
