package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveException;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveUploader;
import de.CalmeTro.skylog.cloud.googledrive.IGoogleDriveGrantAccessInformer;
import de.CalmeTro.skylog.crypto.CryptoFactory;
import de.CalmeTro.skylog.crypto.IStreamingCryptography;
import de.CalmeTro.skylog.crypto.Secrets;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.GoogleDriveTokenManager;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Delivers basic methods and properties common to all classes which export some
 * data.
 * 
 */
public abstract class AbstractExporter<F> implements IRunnableWithProgress {
    /**
     * The data manager to use.
     */
    protected IDataManager dataManager;
    /**
     * Subclasses decide what to filter.
     */
    protected F filterType;

    /**
     * Filter pattern as String, for example the airfield name.
     */
    protected String filterPatternString;

    /**
     * Optional Filter person.
     */
    protected Person person;

    /**
     * The file to write to.
     */
    protected File exportFile = null;

    /**
     * The file stream to write the export to.
     */
    protected FileOutputStream fout = null;

    /**
     * Open output stream writer connected to fout.
     */
    protected OutputStreamWriter out = null;


    /**
     * Set to true for subsequent uploading export file to google drive.
     */
    protected boolean uploadToGoogleDrive = false;

    /**
     * Set to true for symmetric encryption of the export file.
     */
    protected boolean encrypt = false;

    /**
     * True once the export file has been replaced by its encrypted version.
     */
    private boolean encrypted;

    /**
     * Current indent when writing nested structures.
     */
    protected int indent = 0;

    /**
     * The number of characters used per indent.
     */
    protected int tabWidth = 4;

    /**
     * Monitor for UI feedback on long operations.
     */
    protected IProgressMonitor monitor;

    /**
     * Optional informer handed to the google drive uploader.
     */
    protected IGoogleDriveGrantAccessInformer informer;

    public static final String XML_ENCODING = "ISO-8859-1";
    public static final String XML_SKYLOG_VERSION = "1.0";
    public static final String XML_SKYLOG_NAMESPACE =
            "http://www.skylog.example/skylog";
    public static final String XML_SKYLOG_NAMESPACE_PREFIX = "sky";
    public static final String XML_SKYLOG_SCHEMA_LOC = "schema/skylog.xsd";
    public static final String ABS_SKYLOG_SCHEMA_LOC =
            "/de/CalmeTro/skylog/interfaces/skylog.xsd";
    public final static String XML_DATE_FORMAT = "yyyy-MM-dd";

    public static final String ATTR_NAME = "name";
    public static final String ATTR_FIRSTNAME = "firstName";
    public static final String ATTR_MIDDLENAME = "middleName";


    /**
     * init() runs after dataManager is set but before any subclass field initializers, so
     * overrides may only assign fields declared here.
     */
    protected AbstractExporter(final IDataManager dm) {
        dataManager = dm;
        init();
    }


    protected void init() {
        // intentionally left empty, for subclasses to override
    }

    public void setAccessInformer (IGoogleDriveGrantAccessInformer informer) {
        this.informer = informer;
    }
    
    public File getExportFile() {
        return exportFile;
    }

    public void setExportFile(File exportFile) {
        this.exportFile = exportFile;
    }

    public int getTabWidth() {
        return tabWidth;
    }

    public void setTabWidth(final int tabWidth) {
        this.tabWidth = tabWidth;
    }


    public void setFilterType(final F filterType) {
        this.filterType = filterType;
    }


    public void setFilterPattern(final String filterPattern) {
        this.filterPatternString = filterPattern;
    }


    public Person getPerson() {
        return person;
    }


    public void setPerson(Person person) {
        this.person = person;
    }

    public void setUploadToGoogleDrive(boolean b) {
        uploadToGoogleDrive = b;
    }

    public void setEncrypt (boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Open exportFile for writing and prepare out.
     * 
     * @throws IOException
     */
    protected void prepareFile() throws IOException {

        fout = new FileOutputStream(exportFile);
        // The writer must use XML_ENCODING because writeXmlHeader declares that same encoding;
        // changing one without the other yields an XML file whose declaration lies about its
        // bytes.
        out = new OutputStreamWriter(fout, XML_ENCODING);
    }

    // ///////////////////////////////////////////////////////////////////////
    // XML Support
    // ///////////////////////////////////////////////////////////////////////

    protected void writeXmlHeader() throws IOException {
        out.append("<?xml version=\"1.0\" encoding=\"");
        out.append(XML_ENCODING);
        out.append("\"?>");
        out.append('\n');

        // The root element declares both the sky namespace and the xsi namespace so the
        // schemaLocation pair (namespace, then schema path) resolves against skylog.xsd.
        out.append("<sky:skylog version=\"");
        out.append(XML_SKYLOG_VERSION);
        out.append("\" xsi:schemaLocation=\"");
        out.append(XML_SKYLOG_NAMESPACE);
        out.append(' ');
        out.append(XML_SKYLOG_SCHEMA_LOC);
        out.append("\" xmlns:");
        out.append(XML_SKYLOG_NAMESPACE_PREFIX);
        out.append("=\"");
        out.append(XML_SKYLOG_NAMESPACE);
        out.append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
        out.append('\n');
    }


    protected void writeXmlFooter() throws IOException {
        out.append("</sky:skylog>");
        out.append('\n');
    }


    protected void writeIndentedXmlOpenTag(String name) throws IOException {
        StringBuilder b = new StringBuilder();
        b.append('<');
        b.append(XML_SKYLOG_NAMESPACE_PREFIX);
        b.append(':');
        b.append(name);
        b.append('>');
        writeIndentedLine(b.toString());
    }


    protected void writeIndentedXmlClosingTag(String name) throws IOException {
        StringBuilder b = new StringBuilder();
        b.append("</");
        b.append(XML_SKYLOG_NAMESPACE_PREFIX);
        b.append(':');
        b.append(name);
        b.append('>');
        writeIndentedLine(b.toString());
    }


    protected void writeLine(String content) throws IOException {
        out.append(content);
        out.append('\n');

    }
    
    /**
     * Write value and separating semicolon.
     * 
     * @param val value to write
     * @throws IOException
     */
    protected void writeValue(String val) throws IOException {
        writeStringWithCsvCharsReplaced(val);
        out.append(';');
    }


    /**
     * Replace unwanted characters in the output string and append it to the output.
     * 
     * @throws IOException
     */
    protected void writeStringWithCsvCharsReplaced(String val)
            throws IOException {
        if (val != null) {
            // Line breaks become spaces and semicolons become commas so one value can never split
            // a CSV row or field. A null value writes nothing, leaving an empty field.
            String v = val.replace('\n', ' ');
            v = v.replace('\r', ' ');
            out.append(v.replace(';', ','));
        }
    }


    /**
     * Separate and write last value of the current line and append a newline
     * instead of the semicolon.
     * 
     * @param val value to write
     * @throws IOException
     */
    protected void writeLastValue(String val) throws IOException {

        writeStringWithCsvCharsReplaced(val);
        out.append('\n');
    }


    protected void writeIndentedLine(String content) throws IOException {

        // Padding is cut from a fixed 78-space string, so indent * tabWidth must stay within
        // 0..78; with tabWidth 4 that allows indent up to 19, beyond which append throws
        // IndexOutOfBoundsException.
        int i = indent * tabWidth;
        out.append("                                              "
                + "                                ", 0, i);
        out.append(content);
        out.append('\n');
    }


    /**
     * 
     * @param b content buffer to add to
     * @param name e.g. "flight"
     */
    protected void addOpeningTag(StringBuilder b, String name) {
        b.append('<');
        b.append(XML_SKYLOG_NAMESPACE_PREFIX);
        b.append(':');
        b.append(name);
        // The trailing space lets attributes follow directly; the caller must finish the tag with
        // ">" or "/>".
        b.append(' ');
    }


    protected void addAttribute(StringBuilder b, String attName, String value) {
        b.append(attName);
        b.append("=\"");
        // Ampersand is escaped first so the entities produced by the later replacements are not
        // escaped again. A null value is written as an empty attribute.
        String v =
                (value == null) ? "" : value.replace("&", "&amp;").replace("\"",
                        "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        b.append(v);
        b.append("\" ");
    }


    protected void closeFile() throws IOException {

        if (fout != null) {
            fout.flush();
            fout.flush();
        }
        // Closing the writer also flushes its buffered characters into fout; closing fout first
        // would lose them.
        if (out != null) {
            out.close();
        }
        // Closing fout again after out is harmless; a second close of a FileOutputStream has no
        // effect.
        if (fout != null) {
            fout.close();
        }
    }


    protected void reportFileError(Exception e) {
        // Requires exportFile to be set, otherwise building the message throws
        // NullPointerException.
        MessageDialog.openError(null, 
                Nls.instance.getString("Title.Error"),
                Nls.instance.getFormattedTemplate("Error.Export.IO",
                        new Object[] { exportFile.getAbsolutePath(),
                                e.getLocalizedMessage() }));
    }


    /**
     * Shows the errors and remarks of encryption and upload, if any. The dialog is posted to the
     * UI thread, since exports on shutdown run in a job.
     */
    protected void reportMessages(final MessageCollector mc) {
        if (!mc.isEmpty()) {
            Display.getDefault().asyncExec(() -> MessageDialog.openForMessageCollector(null, mc));
        }
    }


    protected String guaranteedString(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }


    public SimpleDateFormat getXmlDateFormatter() {
        // A new formatter per call, because SimpleDateFormat instances must not be shared across
        // threads.
        return new SimpleDateFormat(XML_DATE_FORMAT);
    }


    protected void writePersonAttr(StringBuilder b, Person p) {
        addAttribute(b, ATTR_NAME, p.getName());
        addAttribute(b, ATTR_FIRSTNAME, p.getFirstName());
        // getMiddleName must not return null here; an empty middle name omits the attribute.
        if (p.getMiddleName().length() > 0) {
            addAttribute(b, ATTR_MIDDLENAME, p.getMiddleName());
        }
    }


    protected void writePersonRef(Person p, String tag) throws IOException {
        // The reference is written one level deeper than the current element and the indent is
        // restored afterwards.
        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, tag);
        writePersonAttr(b, p);
        b.append("/>");
        writeIndentedLine(b.toString());
        indent--;
    }


    /**
     * @return canonically formatted time for the xml export (xsd:time).
     */
    protected String xmlTimeFormat(Time t) {
        return t.format("HH:mm:ss");
    }
    
    /**
     * Closes the local exportFile, optionally overwrites it with its encrypted
     * version, and optionally uploads the local exportFile to google drive.
     * 
     * @param monitor
     *            to give progress hints to, may be null
     * @param exportFile
     *            to close, possibly encrypt, and upload
     * @return collected errors and remarks, not null.
     */
    protected MessageCollector encryptAndUpload (IProgressMonitor monitor, 
            File exportFile) {
        MessageCollector errors = new MessageCollector();
        try {
            // The file must be closed and fully written before it can be renamed, encrypted or
            // uploaded. A close failure is recorded but the later steps still run.
            closeFile();
        } catch (IOException e) {
            errors.addError(exportFile,
                    Nls.instance.getFormattedTemplate(
                            "Error.Export.IO",
                            new Object[] { exportFile.getAbsolutePath(),
                                    e.getMessage() }));
            e.printStackTrace();
        }

        if (encrypt) {
            // Encryption runs before the upload, so with both flags set the encrypted file is what
            // gets uploaded.
            encryptExportFile(exportFile, errors);
        }

        if (uploadToGoogleDrive && (!encrypt || encrypted)) {
            try {
                if (monitor != null) {
                    // Exactly one progress unit is reported for the upload, and only on success.
                    monitor.subTask(Nls
                            .instance
                            .getString("Messages.export.job.googledrive"));
                }

                GoogleDriveUploader uploader = 
		    new GoogleDriveUploader(
						    new GoogleDriveTokenManager(), 
						    informer, 
						    dataManager.getLogger());
                String id =
                        uploader.upload(exportFile, Nls.instance
                                .getString("Messages.GoogleDrive.GenericDescription"));
                errors.addRemark(
                        exportFile,
                        Nls.instance.getFormattedTemplate(
                                "Error.Export.googledrive.upload.success",
                                new Object[] { id }));
                if (monitor != null) {
                    monitor.worked(1);
                }
            } catch (IOException e) {
                errors.addError(
                        exportFile,
                        Nls.instance.getFormattedTemplate(
                                "Error.Export.googledrive.io",
                                new Object[] { exportFile.getAbsolutePath() }));
                e.printStackTrace();
            } catch (GoogleDriveException e) {
                errors.addError(
                        exportFile,
                        Nls.instance
                                .getString("Error.Export.googledrive.upload.failed"));
                e.printStackTrace();
            }
        }
        return errors;
    }

    private void encryptExportFile (File exportFile, MessageCollector errors) {
        Secrets secrets = new Secrets();
        encrypted = false;
        // Secret loading errors are passed on; without valid secrets the file stays unencrypted
        // and is not uploaded.
        errors.addAll(secrets.getErrors());
        if (!secrets.hasErrors()) {
            File cleartext = null;
            try {
                // The clear text is moved aside so the encrypted output can take the original file
                // name.
                cleartext =
                        IStreamingCryptography.uniqueCleartextName(exportFile);
                if (!exportFile.renameTo(cleartext)) {
                    throw new IOException("Cannot rename "
                            + exportFile.getAbsolutePath() + " to "
                            + cleartext.getAbsolutePath());
                }

                IStreamingCryptography crypto =
                        CryptoFactory.cryptographyForStreaming();
                crypto.encrypt(cleartext, exportFile, secrets.getKeyFile(),
                        secrets.getSecret());
                encrypted = true;
                // If deleting fails, the clear text copy stays on disk next to the encrypted file
                // and an error is recorded.
                if (!cleartext.delete()) {
                    throw new IOException("Cannot delete "
                            + cleartext.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                restoreCleartext(cleartext, exportFile);
                errors.addError(exportFile, 
                          Nls.instance.getFormattedTemplate("Error.Crypto.encrypt.io", 
                                  new Object[] {e.getLocalizedMessage()}));
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                restoreCleartext(cleartext, exportFile);
                errors.addError(exportFile, 
                    Nls.instance.getFormattedTemplate("Error.Crypto.failedIOperation", 
                            new Object[] {e.getLocalizedMessage()}));
            }                
        }        
        
    }

    private void restoreCleartext (File cleartext, File exportFile) {
        if (!encrypted && cleartext != null && cleartext.exists()) {
            exportFile.delete();
            cleartext.renameTo(exportFile);
        }
    }



}
