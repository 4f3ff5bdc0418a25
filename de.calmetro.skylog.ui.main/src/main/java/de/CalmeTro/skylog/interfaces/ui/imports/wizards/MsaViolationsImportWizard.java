/*
 * Single-page wizard that imports MSA violations. addPages creates the page. performFinish takes
 * the file, importer key and duplicate option from the page, gets the importer from the factory,
 * configures it and runs it in the wizard container.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.interfaces.imports.IImporter;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * <p>
 * Implementierung des ImportWizard. Diese kann aus dem <code>ImportWizardPage</code>-Objekt Daten auslesen,
 * um einen <code>IImporter</code> aufzurufen.
 * </p>
 */
public class MsaViolationsImportWizard extends ImportExportWizard {

	private MsaViolationsImportWizardPage page;

	/**
	 * Erstellt die Hauptimportseite und fügt sie dem Wizard hinzu.
	 */
	public void addPages() {
		page = new MsaViolationsImportWizardPage(Nls.instance.getString("Wizard.page.ImportMsaViolations1"));

		page.setTitle(Nls.instance.getString("Wizard.Title.ImportMsaViolations"));

		page.setDescription(Nls.instance.getString("Wizard.Description.ImportMsaViolations"));

		page.setImageDescriptor(getImageDescriptor("CessnaLanding-XML-96x47.gif"));

		addPage(page);
	}

	/**
	 * Ruft den Importer auf.
	 */
	public boolean performFinish() {

		File importFile = page.getImportPath();

		String method = page.getImportMethod();

		DuplicateOptions duplicateOptions = page.getDuplicateOptions();

		// The page's method key selects the importer. The cast below requires the importer to be
		// an IRunnableWithProgress and throws ClassCastException otherwise.
		IImporter importer = importExportServices.getExporterImporterFactory().getImporter(method);

		importer.setImportFile(importFile);
		importer.setDuplicateOptions(duplicateOptions);

		setNeedsProgressMonitor(true);
		IWizardContainer wc = getContainer();
		try {
			// fork is false, so the import runs in the UI thread; cancelable is false, so there is
			// no cancel button.
			wc.run(false, false, (IRunnableWithProgress) importer);
		}
		catch (InvocationTargetException e) {
			// Failures go to the error handler and are not rethrown.
			errorhandlerService.handleProgramError(IStatus.ERROR,
			        e,
			        getClass());
		}
		catch (InterruptedException e) {
			errorhandlerService.handleProgramError(IStatus.ERROR,
			        e,
			        getClass());
		}

		// Returns true even after an error, so the wizard closes either way.
		return true;
	}
}
