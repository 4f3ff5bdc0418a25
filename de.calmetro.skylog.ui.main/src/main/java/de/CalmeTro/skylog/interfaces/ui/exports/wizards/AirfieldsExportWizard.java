/*
 * Collects airfield export settings on a single page and runs the exporter they select. addPages
 * must run before performFinish, because it creates the page that performFinish reads the export
 * file, method id, filter type, pattern and the encryption and upload flags from. The exporter is
 * looked up by the method id, configured with these values and run inside the wizard container
 * with a progress monitor.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.AirfieldExportFilterType;
import de.CalmeTro.skylog.interfaces.exports.IExporter;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * Die Klasse implementiert einen Wizard zum Export der Flugplatzdaten.
 */
public class AirfieldsExportWizard
extends
ImportExportWizard
{
	
	/**
	 * Set only in addPages; null before that.
	 */
	private AirfieldsExportWizardPage page;
	
	/**
	 * Fügt die benötigten Seiten zum Wizard hinzu.
	 */
	@Override
	public void addPages()
	{
		page = new AirfieldsExportWizardPage(
				getShell(),
				Nls.instance.getString("Wizard.page.ExportAirfields1"));
		page.setTitle(Nls.instance.getString("Wizard.Title.ExportAirfields"));
		page.setDescription(Nls.instance.getString("Wizard.Description.ExportAirfields"));
		page.setImageDescriptor(getImageDescriptor("Bitburg-XML96x47.gif"));
		addPage(page);
	}
	
	/**
	 * Führt den Export durch.
	 */
	@Override
	public boolean performFinish()
	{
		File exportFile = page.getExportPath();
		
		String method = page.getExportMethod();
		AirfieldExportFilterType type = page.getExportFilterType();
		// Null for filter type ALL; otherwise the text of the ICAO or name pattern field.
		String pattern = page.getExportFilterPattern();
		boolean encrypt = page.isToBeEncrypted();
		
		IExporter<AirfieldExportFilterType> exporter =
		importExportServices.getExporterImporterFactory().getExporter(method);
		exporter.setExportFile(exportFile);
		exporter.setFilterType(type);
		exporter.setFilterPattern(pattern);
		exporter.setEncrypt(encrypt);
		setGoogleDriveSettings(exporter, page.isToBeUploadedToGoogleDrive());
		
		setNeedsProgressMonitor(true);
		IWizardContainer wc = getContainer();
		try {
			// Runs in the UI thread (fork false) and cannot be cancelled.
			wc.run(false, false, (IRunnableWithProgress) exporter);
		}
		catch (InvocationTargetException e) {
			errorhandlerService.handleProgramError(
					4, e, getClass());}
		catch (InterruptedException e) {
			errorhandlerService.handleProgramError(
					4, e, getClass());
			Thread.currentThread().interrupt();  // Wiederherstellen des Interrupted-Status
		}
		
		// Returns true even after a handled error, so the wizard closes in every case.
		return true;
	}
	
}
// Ende von AirfieldsExportWizard
