/*
 * Base class for export wizards that build office documents. It keeps the e4 application, part
 * service and model service handed in by subclasses. getContentsCreator looks up a contents
 * creator for an OoExportTypes value through the inherited import/export services.
 * setGoogleDriveSettings then sets that creator up for an optional Google Drive upload, and
 * programError passes failures to the inherited error handler service.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.interfaces.IOoDocumentContentsCreatorFactory;
import de.CalmeTro.skylog.interfaces.OoExportTypes;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.prefs.ui.GoogleDriveGrantAccessInformer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public abstract class OoExportWizard extends ImportExportWizard {

    protected EPartService partService;

    protected EModelService modelService;

    protected MApplication app;

    protected OoExportWizard(MApplication app, EPartService partService, EModelService modelService) {
        this.app = app;
        this.partService = partService;
        this.modelService = modelService;
    }

    protected IOoDocumentContentsCreator getContentsCreator(OoExportTypes type) {
        IOoDocumentContentsCreatorFactory factory = importExportServices.getOoDocumentContentsCreatorFactory();
        // Returns whatever the factory gives for the type, without any check here.
        return factory.getDocumentContentsCreator(type);
    }

    protected void setGoogleDriveSettings(IOoDocumentContentsCreator contentsCreator, boolean upload) {
        contentsCreator.setProperty("upload.GoogleDrive", upload);
        // The upload flag is written in both cases. The access informer, built on this wizard's
        // shell, is set only when uploading.
        if (upload) {
            contentsCreator.setProperty("upload.GoogleDrive.authManager",
                new GoogleDriveGrantAccessInformer(getShell()));
        }
    }

    /**
     * Reports an unexpected export failure to the error handler service; the message is not used.
     */
    protected void programError(Exception e, String msg) {
        errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
    }
}
