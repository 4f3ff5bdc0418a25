/*
 * Drives the MSA violation export. addPages builds the one page, and performFinish exports either
 * to XML, through a factory exporter run in the wizard container, or to a Calc document, through a
 * contents creator and OoCalcController. There is no pilot, log or flight range here. The exporter
 * gets only the file, the filter type, encryption and Google Drive settings, and the Calc creator
 * only the shell, the services and the document path.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.OoExportTypes;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.exports.MsaViolationsExportFilterType;
import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;
import de.CalmeTro.skylog.oo.OoCalcController;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

public class MsaViolationsExportWizard extends OoExportWizard {
	
	/**
	 * Set by addPages; both finish paths read their settings from it.
	 */
	private MsaViolationsExportWizardPage	page;
	
	public MsaViolationsExportWizard(MApplication app, EPartService es,
			EModelService ms) {
		super(app, es, ms);
	}
	
	@Override
	public void addPages() {
		page = new MsaViolationsExportWizardPage(getShell(), Nls.instance
				.getString("Wizard.page.ExportMsaViolations1"));
		page.setTitle(Nls.instance.getString("Wizard.Title.ExportMsaViolations"));
		page.setDescription(Nls.instance
				.getString("Wizard.Description.ExportMsaViolations"));
		page.setImageDescriptor(getImageDescriptor("CessnaLanding-XML-96x47.gif"));
		addPage(page);
		// Sets the initial Finish state right after the page is added.
		page.setPageComplete(page.checkPageComplete());
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public boolean performFinish() {
		// Ids match the keys in MsaViolationsExportMethodAdapter; an unknown id throws rather than
		// returning false.
		if ("ExportMethods.msaViolations.openofficeCalc".equals(page.getExportMethod())) {
			finishExportOo();
		} else if ("ExportMethods.msaViolations.xml".equals(page.getExportMethod())) {
			finishExportXml();
		} else {
			throw new IllegalStateException();
		}
		return true;
	}
	
	private void finishExportXml() {
		File exportFile = page.getExportPath();
		String method = page.getExportMethod();
		MsaViolationsExportFilterType type = page.getExportFilterType();
		IExporter<MsaViolationsExportFilterType> exporter = importExportServices.getExporterImporterFactory().getExporter(method);
		exporter.setExportFile(exportFile);
		exporter.setFilterType(type);
		boolean encrypt = page.isToBeEncrypted();
		exporter.setEncrypt(encrypt);
		setGoogleDriveSettings(exporter , page.isToBeUploadedToGoogleDrive());
		setNeedsProgressMonitor(true);
		IWizardContainer wizardContainer = this.getContainer();
		try {
			// Runs in the UI thread without cancellation; an exception from the exporter arrives
			// wrapped in InvocationTargetException, so its cause is reported.
			wizardContainer.run(false, false, (IRunnableWithProgress)exporter);
		} catch (InvocationTargetException e) {
			errorhandlerService.handleProgramError(IStatus.ERROR, e.getCause(), this.getClass());
		} catch (InterruptedException e) {
			errorhandlerService.handleProgramError(IStatus.ERROR, e, this.getClass());
			// Catching InterruptedException clears the interrupt flag, so it is set again.
			Thread.currentThread().interrupt();
		}
	}
	
	private void finishExportOo() {
		// MSA_VIOLATION selects the creator for this document type; no range or pilot is passed.
		IOoDocumentContentsCreator contentsCreator = this.getContentsCreator(OoExportTypes.MSA_VIOLATION);
		contentsCreator.setProperty("shell", getShell());
		contentsCreator.setProperty("errorHandlerService", this.errorhandlerService);
		contentsCreator.setProperty("dataManager", this.dataManager);
		contentsCreator.setProperty("documentPath", page.getExportPath());
		boolean upload = page.isToBeUploadedToGoogleDrive();
		setGoogleDriveSettings(contentsCreator, upload);
		OoCalcController calcController = new OoCalcController(errorhandlerService, importExportServices, this.getShell());
		calcController.createTable(contentsCreator);
	}
	
	
}
