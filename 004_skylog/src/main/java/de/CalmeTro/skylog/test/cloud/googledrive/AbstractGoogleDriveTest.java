package de.CalmeTro.skylog.test.cloud.googledrive;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveDownloader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.CharBuffer;
import java.security.GeneralSecurityException;
import java.util.List;

abstract class AbstractGoogleDriveTest {
	static final String EXPECTED_FILE_NAME = "this_file_is_needed_for_unit_tests.txt";
	static final String UPLOAD_FILE_NAME = "for_upload_by_unit_tests.txt";
	static final String DOWNLOADED_FILE_NAME = "downloaded_by_unit_tests.txt";
	static final String FILE_CONTENTS = "Lorem ipsum dolor sit amet, consectetur adipisici elit";
	
	File tempFile;
	
	/**
	 * Returns the first match for the name, or null after a failed assertion; an empty result list
	 * throws instead.
	 */
	com.google.api.services.drive.model.File getExpectedFile(final String filename, final GoogleDriveDownloader downloader)
	{
		try {
			List<com.google.api.services.drive.model.File> expectedFileList = downloader.getDriveFiles(filename);
			return expectedFileList.get(0);
		} catch (IOException e) {
			assertDoesNotThrow(()->{throw e;}, "This error occurred while trying to find the test file on Google Drive.");
		} catch (GeneralSecurityException e) {
			assertDoesNotThrow(()->{throw e;}, "This error occurred while trying to authenticate at Google.");
		}
		
		return null;
	}
	
	/**
	 * Returns the whole file as text read in 512 character chunks, or null on any error.
	 */
	String readFile(final File file)
	{
		try {
			
			try(FileReader reader = new FileReader(file))
			{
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
	
	/**
	 * The contents argument is ignored; the file always holds FILE_CONTENTS.
	 */
	void createLocalFile(final String contents) throws IOException
	{
		tempFile = File.createTempFile("skylog_upload_test_", null);
		
		try(FileWriter writer = new FileWriter(tempFile)) {
			writer.append(FILE_CONTENTS);
		}
		
	}
}
