package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.io.File;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.dialogs.ExportWizard;

/**
 * Common abstract super class for representing the extended export wizard page.
 *
 */
abstract class ExportWizardPage<T> extends SkylogWizardPage implements IWizardPage {

	/** the GUI composite used to present and choose the export properties */
	protected ExportPropertiesComposite<T> exportProperties;

	/** the shell instance of our containing wizard */
	protected Shell shell;

	/**
	 * Creates a new instance of this wizard page within
	 * the provided shell using the specified page name.
	 * @param s a valid instance of a shell from which this export wizard
	 * 		page is created
	 * @param pageName the name of this wizard page
	 */
	ExportWizardPage(Shell s, String pageName) {
		super(pageName);
		this.shell = s;
	}

	/**
	 * Gets the class type representing the current filter type that
	 * is used to export the corresponding files.
	 * @return the filter type or <code>null</code> if file filtering
	 * 		should not be performed at all.
	 */
	public abstract T getExportFilterType();

	/**
	 * Checks the current state of the widgets in this page and
	 * sets the corresponding error and warning messages in case
	 * the user input does not comply with the requirements of
	 * this GUI.
	 * @return <code>true</code> if the current status of widgets
	 * 		does not generate any error messages and thus
	 * 		we can proceed, and <code>false</code> otherwise
	 * @see #getExportPath()
	 * @see #getExportMethod()
	 * @see #isToBeUploadedToGoogleDrive()
	 * @see #isToBeEncrypted()
	 * @see #getExportFilterPattern()
	 */
	@Override
	public boolean checkPageComplete() {
		
		if (this.exportProperties == null) {
			/*
			 * The GUI of this page has not been created yet
			 */
			return false;
		}

		/*
		 * We show potential error messages with higher priority (=over-
		 * writing) and warnings with lower priority.
		 */

		boolean complete = true;
		// Error messages overwrite each other, so the last failing check decides which error the
		// user sees.
		boolean warning = false;
		if (this.exportProperties.getExportMethod() == null) {
			this.setErrorMessage(Nls.instance.getString("Error.Export.noExportMethod"));
			complete = false;
		}

		File exportPath = this.exportProperties.getExportPath();
		if ((exportPath == null) || (exportPath.getName().length() == 0)) {
			this.setErrorMessage(Nls.instance.getString("Error.Export.pathMissing"));
			complete = false;
		}
		else {
			// A bare file name has no parent and skips the writability check; only an existing,
			// unwritable parent is an error.
			if ((exportPath.getParentFile() != null) && (!exportPath.getParentFile().canWrite())) {
				this.setErrorMessage(Nls.instance.getString("Error.Export.pathNotWritable"));
				complete = false;
			}
			else {
				// An existing file is only a warning and does not block completion.
				if (exportPath.exists()) {
					this.setMessage(Nls.instance.getString("Warning.Export.pathExist"));
					warning = true;
				}
			}
		}

		/*
		 * Checking if a filter is used and if yes, if the used
		 * search pattern is valid
		 */
		String pattern = this.exportProperties.getExportFilterPattern();	
		// The pattern is checked only for filters other than All; compiling here with the same
		// case-insensitive flag catches syntax errors before export starts.
		if (!this.exportProperties.isFilterTypeAll()) {
			if ((pattern == null) || (pattern.length() == 0)) {
				this.setErrorMessage(Nls.instance.getString("Error.Export.missingPattern"));
				complete = false;
			}
			else {
				try {
					Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
				} catch (PatternSyntaxException e) {
					this.setErrorMessage(Nls.instance.getFormattedTemplate("Error.Export.patternSyntax", pattern, e.getLocalizedMessage()));
					complete = false;
				}
			}
		}

		// The error is cleared only when every check passed, so a stale error from an earlier
		// failure disappears.
		if (complete) {
			//clear the current error message set
			this.setErrorMessage(null);
		}
		// Clears a previous overwrite warning once the target file no longer exists.
		if (!warning) {
			this.setMessage(null);
		}
		
		return complete;
	}

	public File getExportPath() {
		return this.exportProperties.getExportPath();
	}

	public String getExportMethod() {
		return this.exportProperties.getExportMethod();
	}

	public boolean isToBeUploadedToGoogleDrive() {
		return this.exportProperties.isToBeUploadedToGoogleDrive();
	}

	public boolean isToBeEncrypted() {
		return this.exportProperties.isToBeEncrypted();
	}

	public String getExportFilterPattern() {
		return this.exportProperties.getExportFilterPattern();
	}

	@Override
	protected Class<?> getBundleClassForImages() {
		return ExportWizard.class;
	}

}
