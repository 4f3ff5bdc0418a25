/*
 * Base wizard page for imports. A subclass fills importProperties with an ImportComposite, and
 * this page checks the chosen file. It hands the file and the duplicate option to the wizard,
 * which uses them with the subclass's import method key to set up an importer.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.interfaces.ui.ImportExportWizard;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.io.File;

abstract class ImportWizardPage extends SkylogWizardPage implements IWizardPage {

	protected ImportComposite importProperties;

	ImportWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public boolean checkPageComplete() {
		// The checks run in order and each failure overwrites the error message, so the last one
		// wins. A nonexistent path fails both the readability and the existence check, and the
		// notExists message is the one shown.
		boolean complete = true;
		File importFile = importProperties.getImportFile();
		if(importFile != null) {
			boolean importFileExists = importFile != null && importFile.exists();
			boolean importFileReadable = importFileExists && importFile.canRead();
			boolean importFileIsDir = importFileExists && importFile.isDirectory();

			if(!importFileReadable) {
				setErrorMessage(Nls.instance.getFormattedTemplate("Error.ImportFile.pathNotReadable", importFile.getAbsolutePath()));
				complete = false;
			}

			if(!importFileExists) {
				setErrorMessage(Nls.instance.getFormattedTemplate("Error.ImportFile.notExists", importFile.getAbsolutePath()));
				complete = false;
			}

			if(importFileIsDir) {
				setErrorMessage(Nls.instance.getFormattedTemplate("Error.ImportFile.isDir", importFile.getAbsolutePath()));
				complete = false;
			}
		} else {
			// No file chosen at all: the page is incomplete with the missing-file message.
			setErrorMessage(Nls.instance.getString("Error.ImportFile.missing"));
			complete = false;
		}

		if(complete) {
			// Clears any earlier message once every check has passed.
			setErrorMessage(null);
		}

		return complete;
	}

	public File getImportPath() {
		return importProperties.getImportFile();
	}

	/** @return the key of the import method that selects the importer in the factory */
	public abstract String getImportMethod();

	public DuplicateOptions getDuplicateOptions() {
		return importProperties.getDuplicateOptions();
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		return ImportExportWizard.class;
	}
}
