/*
 * Base wizard for import and export dialogs. It pulls the import/export services out of the
 * Eclipse context while services are initialised, and it helps subclasses set up an exporter's
 * Google Drive upload.
 */
package de.CalmeTro.skylog.interfaces.ui;

import de.CalmeTro.skylog.interfaces.IImportExportServices;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.prefs.ui.GoogleDriveGrantAccessInformer;
import de.CalmeTro.skylog.util.jface.SkylogWizard;

import org.eclipse.e4.core.contexts.IEclipseContext;

public abstract class ImportExportWizard extends SkylogWizard {
	
	/** 
	 * @see de.CalmeTro.skylog.util.jface.SkylogWizard#initServices()
	 */
	@Override
	protected IEclipseContext initServices() {
		IEclipseContext ectx = super.initServices();
		final IImportExportServices ies =
			(IImportExportServices) ectx.get(IImportExportServices.class); 
		// Failing here stops the wizard at setup, so subclass code such as performFinish never
		// reaches a null services field.
		if(ies == null) {
			throw new IllegalStateException("could not access import / export services");
		}
		importExportServices = ies;
		return ectx;
	}
	
	protected <T> void setGoogleDriveSettings (final IExporter<T> exporter, boolean uploadToGoogleDrive) {
		exporter.setUploadToGoogleDrive(uploadToGoogleDrive);
		if(uploadToGoogleDrive) {
			// An access informer, parented on this wizard's shell, is attached only when
			// uploading; passing false sets no informer at all.
			exporter.setAccessInformer(new GoogleDriveGrantAccessInformer(this.getShell()));
		}
	}
}
