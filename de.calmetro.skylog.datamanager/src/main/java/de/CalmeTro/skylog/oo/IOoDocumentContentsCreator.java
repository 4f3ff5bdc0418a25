/*
 * Sets the contract for objects that write content into an OoDocument. Callers store named inputs
 * with setProperty under the key constants below, hand over the target with setOoDocument, and
 * then call createDocumentContents. OoCalcController sets the document before it queues
 * createDocumentContents on the display thread.
 */
package de.CalmeTro.skylog.oo;

public interface IOoDocumentContentsCreator {
	
	public static final String SHELL = "shell";
	public static final String ERROR_HANDLER_SERVICE = "errorHandlerService";
	public static final String DATA_MANAGER = "dataManager";
	public static final String PILOT = "pilot";
	public static final String FIRST_FLIGHT = "firstFlight";
	public static final String LAST_FLIGHT = "lastFlight";
	public static final String DOC_PATH = "documentPath";
	public static final String AIRFIELD = "airfield";
	public static final String ELEV = "elev";
	public static final String PERIOD = "period";
	public static final String ASPIRED_LICENCE = "licence";
	public static final String ASPIRED_AC_RATINGS = "ratings.ac";
	public static final String ASPIRED_NON_AC_RATINGS = "ratings.nonac";
	public static final String UPLOAD_TO_GOOGLE_DRIVE = "upload.GoogleDrive";
	public static final String UPLOAD_TO_GOOGLE_DRIVE_INFORMER = "upload.GoogleDrive.authManager";
	
	
	/**
	 * The interface names the keys but does not fix the type of each value, so readers of
	 * getProperty must cast to the type the writer stored.
	 */
	public void setProperty(String propertyName, Object value);
	public Object getProperty(String propertyName);
	
	public OoDocument getOoDocument();
	public void setOoDocument(OoDocument ooDocument);
	public void createDocumentContents();

}
