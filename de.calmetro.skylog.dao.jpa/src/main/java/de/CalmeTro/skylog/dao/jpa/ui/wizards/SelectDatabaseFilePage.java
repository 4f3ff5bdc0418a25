/*
 * Validates the database file the user selects before the open wizard continues. createControl
 * builds a DatabaseFileComposite whose focus listener runs checkPageComplete again, and the result
 * sets the page-complete flag. getDatabaseFile passes the selection on to OpenDatabaseWizard.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class SelectDatabaseFilePage extends SkylogJpaWizardPage {

	protected DatabaseFileComposite databaseProperties;

	SelectDatabaseFilePage(String pageName) {
		super(pageName);
		initServices();
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		databaseProperties = new DatabaseFileComposite(parent, SWT.NONE,
				Nls.instance
						.getString("Wizard.page.SelectDatabaseFile.message"), //$NON-NLS-1$
				new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						setPageComplete(checkPageComplete());
					}
				});

		setControl(databaseProperties);

		// Initial validation so the buttons reflect the composite's starting values.
		setPageComplete(checkPageComplete());
	}

	public boolean checkPageComplete() {

		boolean complete = true;

		File databaseFile = databaseProperties.getDatabaseFile();
		if (databaseFile != null) {
			boolean databaseFileExists = databaseFile.exists();
			boolean databaseFileReadable = databaseFileExists
					&& databaseFile.canRead();
			boolean databaseFileIsDir = databaseFileExists
					&& databaseFile.isDirectory();

			// Checks run in sequence and each failure overwrites the error message, so the last
			// one wins. A missing path fails both the readable and the exists checks and shows the
			// not-exists message, while an existing directory shows the is-directory message.
			if (!databaseFileReadable) {
				setErrorMessage(Nls.instance.getFormattedTemplate(
						"Error.DatabaseFile.pathNotReadable", //$NON-NLS-1$
						new Object[] { databaseFile.getAbsolutePath() }));
				complete = false;
			}
			if (!databaseFileExists) {
				setErrorMessage(Nls.instance.getFormattedTemplate(
						"Error.DatabaseFile.notExists", //$NON-NLS-1$
						new Object[] { databaseFile.getAbsolutePath() }));
				complete = false;
			}
			if (databaseFileIsDir) {
				setErrorMessage(Nls.instance.getFormattedTemplate(
						"Error.DatabaseFile.isDir", //$NON-NLS-1$
						new Object[] { databaseFile.getAbsolutePath() }));
				complete = false;
			}
		} else {
			setErrorMessage(Nls.instance
					.getString("Error.DatabaseFile.missing")); //$NON-NLS-1$
			complete = false;
		}

		if (complete) {
			// Clears any message left over from an earlier failing check.
			setErrorMessage(null);
		}

		return complete;
	}

	File getDatabaseFile() {
		return databaseProperties.getDatabaseFile();
	}
}
