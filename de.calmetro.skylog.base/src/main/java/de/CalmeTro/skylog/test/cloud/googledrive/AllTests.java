/*
 * Runs GoogleDriveDownloaderTest and GoogleDriveUploaderTest together as one suite through the
 * JUnit Platform runner.
 */
package de.CalmeTro.skylog.test.cloud.googledrive;

import org.junit.platform.runner.JUnitPlatform;
import org.junit.platform.suite.api.SelectClasses;
import org.junit.runner.RunWith;

@RunWith(JUnitPlatform.class)
@SelectClasses({ GoogleDriveDownloaderTest.class, GoogleDriveUploaderTest.class })
public class AllTests {

	public AllTests() {
	}

}
