package de.CalmeTro.skylog.cloud.googledrive;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Opens Google Drive, and small helpers for the Drive files shown in the user interface.
 * <p>
 * Where Drive and the sign-in are comes from Java system properties, so that runs and tests can
 * point at a stand-in; the defaults are Google's addresses:
 * <ul>
 * <li>{@value #PROP_ROOT_URL}: root URL of the Drive API,</li>
 * <li>{@value #PROP_AUTH_URL}: the sign-in page the browser opens to grant access,</li>
 * <li>{@value #PROP_TOKEN_URL}: where codes are exchanged and access tokens refreshed,</li>
 * <li>{@value #PROP_CLIENT_ID} and {@value #PROP_CLIENT_SECRET}: the program's OAuth client (no
 * default, the client id must be set),</li>
 * <li>{@value #PROP_FOLDER}: the Drive folder uploads go to (default "Skylog").</li>
 * </ul>
 */
public final class GoogleDriveManager {

	public static final String PROP_ROOT_URL = "skylog.googledrive.rootUrl";
	public static final String PROP_AUTH_URL = "skylog.googledrive.authUrl";
	public static final String PROP_TOKEN_URL = "skylog.googledrive.tokenUrl";
	public static final String PROP_CLIENT_ID = "skylog.googledrive.clientId";
	public static final String PROP_CLIENT_SECRET = "skylog.googledrive.clientSecret";
	public static final String PROP_FOLDER = "skylog.googledrive.folder";

	static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	/**
	 * Only these fields come back for each listed file; any other getter on a listed File returns
	 * null.
	 */
	private static final String FILE_FIELDS = "id, name, mimeType, createdTime, size, parents";
	private static final String APPLICATION_NAME = "Skylog";
	private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

	private GoogleDriveManager() {
	}

	/**
	 * Opens Drive with the stored refresh token; without one the user is first asked to grant
	 * access.
	 */
	static Drive openDrive(final ITokenPersistence tokens, final IGoogleDriveGrantAccessInformer informer)
			throws IOException, GeneralSecurityException, GoogleDriveException {
		String refreshToken = tokens.loadRefreshToken();
		// A blank stored token counts as none, so the user is asked to grant access again.
		if (refreshToken == null || refreshToken.isBlank()) {
			refreshToken = grantAccess(tokens, informer);
		}
		// Each open builds a new transport and reads the system properties again, so properties
		// changed at run time take effect on the next open.
		final NetHttpTransport transport = GoogleNetHttpTransport.newTrustedTransport();
		// The credential starts with only a refresh token; the library gets an access token from
		// the token URL when the first request needs one.
		final Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
				.setTransport(transport)
				.setJsonFactory(JSON)
				.setTokenServerEncodedUrl(setting(PROP_TOKEN_URL, GoogleOAuthConstants.TOKEN_SERVER_URL))
				.setClientAuthentication(new ClientParametersAuthentication(clientId(), System.getProperty(PROP_CLIENT_SECRET)))
				.build()
				.setRefreshToken(refreshToken.trim());
		return new Drive.Builder(transport, JSON, credential)
				.setRootUrl(setting(PROP_ROOT_URL, Drive.DEFAULT_ROOT_URL))
				.setApplicationName(APPLICATION_NAME)
				.build();
	}

	/**
	 * Tells the user through the informer, lets them grant access in the browser (answered on a
	 * loopback port) and stores the refresh token handed out. Blocks until the browser comes back.
	 *
	 * @return the new refresh token
	 */
	public static String grantAccess(final ITokenPersistence tokens, final IGoogleDriveGrantAccessInformer informer)
			throws IOException, GeneralSecurityException, GoogleDriveException {
		// Offline access makes Google hand out a refresh token, and the forced prompt makes it
		// hand one out again even if access was granted before. The flow has no credential store,
		// so every call goes through the browser.
		final GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
				GoogleNetHttpTransport.newTrustedTransport(), JSON, clientId(), System.getProperty(PROP_CLIENT_SECRET),
				List.of(DriveScopes.DRIVE))
						.setAuthorizationServerEncodedUrl(setting(PROP_AUTH_URL, GoogleOAuthConstants.AUTHORIZATION_SERVER_URL))
						.setTokenServerUrl(new GenericUrl(setting(PROP_TOKEN_URL, GoogleOAuthConstants.TOKEN_SERVER_URL)))
						.setAccessType("offline")
						.setApprovalPrompt("force")
						.build();
		// Called before authorize, which opens the browser and blocks until the user answers.
		informer.inform();
		final Credential credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize("user");
		final String refreshToken = credential.getRefreshToken();
		// Checked before saving, so a missing token never overwrites the stored one.
		if (refreshToken == null || refreshToken.isBlank()) {
			throw new GoogleDriveException("Google Drive handed out no refresh token.");
		}
		tokens.saveRefreshToken(refreshToken);
		return refreshToken;
	}

	/** All files the query finds, over all result pages. */
	static List<File> listFiles(final Drive drive, final String query) throws IOException {
		final List<File> files = new ArrayList<>();
		// A null page token asks for the first page; the loop ends when Drive sends no next page
		// token.
		String pageToken = null;
		do {
			final FileList page = drive.files().list()
					.setQ(query)
					.setFields("nextPageToken, files(" + FILE_FIELDS + ")")
					.setPageToken(pageToken)
					.execute();
			// A page with no matches may carry no file list at all.
			if (page.getFiles() != null) {
				files.addAll(page.getFiles());
			}
			pageToken = page.getNextPageToken();
		} while (pageToken != null);
		return files;
	}

	/** A string for a Drive query, between single quotes. */
	static String quote(final String s) {
		// Backslashes are doubled first so the backslash added before a quote is not doubled
		// again, e.g. O'Brien becomes 'O\'Brien'.
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	static String folderName() {
		return setting(PROP_FOLDER, "Skylog");
	}

	static boolean nameMatches(final File f, final String regex) {
		// A null regex matches every file. Otherwise the whole name must match: "log.*" matches
		// "log1.csv" but not "mylog.csv".
		return regex == null || Pattern.matches(regex, f.getName());
	}

	static long createdMillis(final File f) {
		// A missing creation time counts as 0, so such files sort last when sorted newest first.
		return f.getCreatedTime() == null ? 0L : f.getCreatedTime().getValue();
	}

	private static String setting(final String key, final String googleDefault) {
		final String value = System.getProperty(key);
		// A blank property counts as unset; a set one is trimmed.
		return value == null || value.isBlank() ? googleDefault : value.trim();
	}

	private static String clientId() throws GoogleDriveException {
		final String id = System.getProperty(PROP_CLIENT_ID);
		if (id == null || id.isBlank()) {
			// Thrown before any network call. The client secret may stay unset.
			throw new GoogleDriveException("No OAuth client id for Google Drive: set the system property " + PROP_CLIENT_ID + ".");
		}
		return id.trim();
	}

	public static File castToFile(final Object o) {
		// Any object that is not a Drive File throws ClassCastException.
		return (File) o;
	}

	/** @return the name of the Drive file */
	public static String getTitle(final Object o) {
		return castToFile(o).getName();
	}

	/** @return when the Drive file was created, or null if that was not read */
	public static Date getCreatedDate(final Object o) {
		final File f = castToFile(o);
		return f.getCreatedTime() == null ? null : new Date(f.getCreatedTime().getValue());
	}

	/** Sorts the files newest first; null is left alone. */
	public static void sort(final List<File> files) {
		if (files != null) {
			// Newest first, e.g. files created at 300, 100 and 200 ms come out as 300, 200, 100.
			files.sort(Comparator.comparingLong(GoogleDriveManager::createdMillis).reversed());
		}
	}

	/**
	 * The newly selected file leaves the list; the previously selected one takes its place if its
	 * name matches the regular expression. The list stays sorted; null is left alone.
	 */
	public static void swapFromList(final List<File> files, final File newSelection, final File oldSelection,
			final String regex) {
		if (files == null) {
			return;
		}
		if (newSelection != null) {
			// Compared by Drive id, not by object, so another File instance for the same Drive
			// file is removed too.
			files.removeIf(f -> Objects.equals(f.getId(), newSelection.getId()));
		}
		// The id check keeps the old selection from being listed twice.
		if (oldSelection != null && nameMatches(oldSelection, regex)
				&& files.stream().noneMatch(f -> Objects.equals(f.getId(), oldSelection.getId()))) {
			files.add(oldSelection);
		}
		// Sorted again because the added file went to the end of the list.
		sort(files);
	}
}
