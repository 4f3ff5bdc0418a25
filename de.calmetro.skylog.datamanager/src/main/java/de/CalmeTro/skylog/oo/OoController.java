/*
 * Drives a spreadsheet export through a running OpenOffice or LibreOffice. connectToOpenOffice
 * boots the office from the configured install path and fills the shared context, factory and
 * desktop fields. openEmptySpreadsheet then loads a hidden new Calc document, and saveDocumentAs
 * stores it, closes it and may upload the file to Google Drive. askDocumentFile lets the user
 * choose a target file, with an overwrite check. Subclasses can override the extension and
 * dialog-title hooks, and the contents creator field supplies the document path and upload
 * settings.
 */
package de.CalmeTro.skylog.oo;

import com.sun.star.beans.PropertyState;
import com.sun.star.beans.PropertyValue;
import com.sun.star.comp.helper.BootstrapException;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveException;
import de.CalmeTro.skylog.cloud.googledrive.GoogleDriveUploader;
import de.CalmeTro.skylog.cloud.googledrive.IGoogleDriveGrantAccessInformer;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.prefs.GoogleDriveTokenManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.MessageCollector;

import java.io.File;

import ooo.connector.BootstrapSocketConnector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class OoController {
    protected IErrorHandlerService errorHandlerService;
    protected IImportExportServices importExportServices;
    protected Shell shell;
    protected XComponentContext xContext;
    protected XMultiComponentFactory xFactory;
    /**
     * Desktop service instance from which documents are loaded; stays null when connecting failed.
     */
    protected Object officeDesktop;
    /**
     * Not assigned in this class; saveDocumentAs records the target file on it, so it must be set
     * before saving.
     */
    protected OoDocument ooDocument;
    /**
     * Not assigned in this class; it is read for the document path and upload options, so it must
     * be set before upload or getDocumentFileFromCreator runs.
     */
    protected IOoDocumentContentsCreator contentsCreator;

    protected OoController(IErrorHandlerService ehs, IImportExportServices ies, Shell shell) {
        this.shell=shell;
        this.errorHandlerService=ehs;
        this.importExportServices=ies;
    }

    protected void connectToOpenOffice() {
        try {
            // The install path gets a trailing separator so that "program/" can be appended for
            // the second candidate, e.g. "/opt/office" gives "/opt/office/" and
            // "/opt/office/program/".
            String path = appendFileSeparator(Preferences.getDefault().getStringPreference("OpenOffice.Path"));
            // bootStrap returns null if neither candidate boots; the next line then throws, and
            // the catch reports that as a connection error.
            xContext=bootStrap(new String[] {path,path+"program/"});
            xFactory = xContext.getServiceManager();
                officeDesktop = xFactory.createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
        } catch(Exception e) {
            reportOoError(e, Nls.instance.getString("Error.CannotConnectOpenOffice"));
        }
    }

    /**
     * Tries each directory in order and returns the context of the first that boots; each failed
     * attempt is swallowed, and null comes back when all fail or the array is empty.
     */
    protected XComponentContext bootStrap(String[] path){
        for(int i=0; i<path.length; i++) {
            try {
                return BootstrapSocketConnector.bootstrap(path[i]);	
            } catch (BootstrapException ex) { }
        }
        return null;
    }

    protected XSpreadsheetDocument openEmptySpreadsheet() {
        // Precondition: connectToOpenOffice must have produced a context first.
        if (xContext==null) {
            throw new IllegalStateException("We are not connected to Open Office");
        }
        XComponentLoader xCLoader = UnoRuntime.queryInterface(com.sun.star.frame.XComponentLoader.class, officeDesktop);
        // Hidden: the document is filled and stored without a window; an office without a user
        // interface (e.g. Debian's -nogui packages) ends when a frame is shown.
        PropertyValue[] loadArgs = new PropertyValue[] {new PropertyValue("Hidden", -1, Boolean.TRUE, PropertyState.DIRECT_VALUE)};
        // This URL asks the desktop for a new, empty Calc document, and "_blank" gives it a new
        // frame; the method returns null when the load failed and was reported.
        String strDoc = "private:factory/scalc";
        try {
            XComponent xComp = xCLoader.loadComponentFromURL(strDoc, "_blank", 0, loadArgs);
            return UnoRuntime.queryInterface (XSpreadsheetDocument.class, xComp);
        } catch(IOException | com.sun.star.lang.IllegalArgumentException  e) {
            reportOoError(e, Nls.instance.getString("Error.CannotConnectOpenOffice"));
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reports at ERROR severity with the given message, tagged with the runtime subclass.
     */
    private void reportOoError(Throwable exception, String msg) {
        StringBuilder b = new StringBuilder();
        b.append(msg).append("\n\n").append(exception.getStackTrace());
        errorHandlerService.handleProgramError(IStatus.ERROR,msg,getClass());
    }
	
    /**
     * Expects a non-empty path, since its last character is read; a separator is added only when
     * missing.
     */
    private String appendFileSeparator(String path) {
        if (File.separatorChar!=path.charAt(path.length()-1)) {
            return path+File.separator;
        } else {
            return path;
        }
    }

    public void saveDocumentAs(XSpreadsheetDocument doc, String url) {
        File file = new File(url);
        try {
            // The file is recorded before storing so that a store error message can name it.
            ooDocument.setDocumentFile(file);
            XStorable xStorable =  UnoRuntime.queryInterface(XStorable.class, doc);
            PropertyValue[] storeProps = new PropertyValue[0];
            xStorable.storeAsURL("file://"+file.toURI().getRawPath(),storeProps);
            // Nobody sees the hidden document, so it is closed once stored; that frees the file.
            closeDocument(doc);
        } catch(Exception e) {
            reportDocumentError(e, "Error.CannotStoreOpenOfficeDocument", ooDocument.getDocumentFile());
        }
        // Upload, and show its errors or success remark
        MessageCollector mc = upload(file);
        // An empty collector means the upload was switched off, so no dialog appears; otherwise
        // the success remark or the error is shown.
        if (!mc.isEmpty()) {
            MessageDialog.openForMessageCollector(shell, mc);
        }
    }
    /**
     * Closes the hidden document.
     */
    protected void closeDocument(XSpreadsheetDocument doc) throws CloseVetoException {
        // A veto of the close surfaces as CloseVetoException, which saveDocumentAs catches and
        // reports as a store error.
        UnoRuntime.queryInterface(XCloseable.class, doc).close(true);
    }

    /**
     * With no known file the plain message for the key is used; otherwise the key is a template
     * filled with the file path.
     */
    protected void reportDocumentError(Throwable exception, String msgKey, File docFile) {
        String msg = null;
        if (docFile==null) {
            msg=Nls.instance.getString(msgKey);
        } else {
            msg=Nls.instance.getFormattedTemplate(msgKey,new Object[] {docFile.getPath()});
        } 
        reportOoError(exception,msg);
    }    

	protected boolean askForFileOnOpen() {
		return true;
	}
	protected File getDocumentFileFromCreator() {
        // The "documentPath" property must hold a File or null, or this cast throws
        // ClassCastException.
        return (File)contentsCreator.getProperty("documentPath");
    }
    /**
     * Returns null when the user cancels any of the dialogs.
     */
    protected File askDocumentFile(File defaultFile) {
        File answer = askDocumentFileInternal(defaultFile);
        if (answer==null) {
            return null;
        }
        boolean overwrite=false;
        // Keeps asking until the user picks a file that does not exist yet, confirms overwriting
        // an existing one, or cancels; each new dialog starts from the rejected file.
        while (!overwrite && answer.exists()) {
            overwrite = MessageDialog.openQuestion(
                shell,
                Nls.instance.getString("Title.overwriteWithDocument"),
                Nls.instance.getFormattedTemplate("Messages.overwriteWithNewDocument", new Object[] {answer.getPath()}),
                false);
            if (!overwrite) {
                answer=askDocumentFileInternal(answer);
                if (answer==null) {
                    return null;
                }
            }
        }
        return answer;
    } 
    private File askDocumentFileInternal(File defaultFile) {
        String docPath = Preferences.getDefault().getStringPreference("OpenOffice.Document.Path");
        FileDialog diag = new FileDialog(shell,SWT.SAVE | SWT.APPLICATION_MODAL);
        diag.setText(
            getDocumentSaveFileDialogTitle()
        );
        diag.setFilterExtensions(getDefaultFileExtensions());
        // A given default file sets both name and folder and wins over the configured document
        // folder, which is used only when no default is given.
        if (defaultFile!=null) {
            diag.setFileName(defaultFile.getName());
            diag.setFilterPath(defaultFile.getParent());
        } else if (docPath!=null) {
            diag.setFilterPath(docPath);
        }
        if (diag.open()==null)
            return null;
        String path = diag.getFilterPath();
        String name = diag.getFileName();
        // An empty file name is treated like a cancel.
        if (name.length()==0) return null;
        return new File(path,addExtensionIfMissing(name));
    }
    protected String getDocumentSaveFileDialogTitle() {
        return Nls.instance.getString("Title.documentFile");
    }
    protected String[] getDefaultFileExtensions() {
        // With no extension the filter becomes "*.*"; with "ods" it is "*.ods".
        String ext=getDefaultExtension();
        if (ext==null) {
            ext="*";
        }
        return new String[] {"*."+ext};
    }
    /**
     * With extension "ods", "flights" becomes "flights.ods" and "flights.ods" stays; the check is
     * case-sensitive, so "flights.ODS" becomes "flights.ODS.ods".
     */
    protected String addExtensionIfMissing(String name) {
        String ext=getDefaultExtension();
        if (ext==null) {
            return name;
        } else {
            String dotExt="."+ext;
            if (name.endsWith(dotExt)) {
                return name;
            } else {
                return name+dotExt;
            }
        }
    }
    /**
     * The base class returns null, so no extension filter or suffix applies unless a subclass
     * overrides this.
     */
    protected String getDefaultExtension() {
        return null;
    }
    protected MessageCollector upload(File exportFile){
        // The property must hold a non-null Boolean, since it is unboxed here.
        boolean upload=(Boolean)contentsCreator.getProperty("upload.GoogleDrive");
        MessageCollector errors = new MessageCollector();
        if (!upload) {
            return errors;
        }
        IGoogleDriveGrantAccessInformer informer = (IGoogleDriveGrantAccessInformer)contentsCreator.getProperty("upload.GoogleDrive.authManager");
        // A missing informer is a programming error and is thrown, not collected.
        if (informer==null) {
            throw new IllegalStateException("Access information dialog must be set before upload to Google Drive");
        }
        try {
            GoogleDriveTokenManager tokenManager=new GoogleDriveTokenManager();
            final String documentDescription= Nls.instance.getString("Messages.GoogleDrive.GenericDescription");
            GoogleDriveUploader uploader=new GoogleDriveUploader(
                tokenManager,
                informer,
                errorHandlerService.getLogger()
            );
            String id=uploader.upload(exportFile,documentDescription);
            // On success the collector holds only a remark with the id the uploader returned.
            errors.addRemark(exportFile, Nls.instance.getFormattedTemplate("Error.Export.googledrive.upload.success", new Object[] {id}));
        } catch(java.io.IOException e) {
            // Input/output failures name the file path, while other Drive failures get a generic
            // message; both are returned in the collector instead of thrown.
            errors.addError(exportFile,Nls.instance.getFormattedTemplate("Error.Export.googledrive.io",new Object[] {exportFile.getAbsolutePath()}));
            e.printStackTrace();
        } catch (GoogleDriveException e) {
            errors.addError(exportFile,Nls.instance.getString("Error.Export.googledrive.upload.failed"));
            e.printStackTrace();
        }
        return errors;
    }
}
