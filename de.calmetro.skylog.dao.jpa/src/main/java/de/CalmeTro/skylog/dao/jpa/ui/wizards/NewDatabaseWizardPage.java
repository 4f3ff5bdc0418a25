/*
 * Validates the directory and name the user enters for a new database, and sets the page's
 * completion state and messages from the result. createControl builds the NewDatabaseComposite and
 * gives it a focus listener, so checkPageComplete runs again whenever a field loses focus. Its
 * result becomes the page-complete flag. checkPageComplete reads the composite, so it must not run
 * before createControl has set databaseProperties. The wizard reads the final choice through
 * getDatabaseDirectory and getDatabaseName.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.skylog.dao.jpa.Nls;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

class NewDatabaseWizardPage extends SkylogJpaWizardPage {

	/**
	 * Set only in createControl, and every getter and the validation dereference it.
	 */
	protected NewDatabaseComposite databaseProperties;

	NewDatabaseWizardPage(String pageName) {
		super(pageName);
		initServices();
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	 public void createControl(Composite parent) {

		databaseProperties = new NewDatabaseComposite(parent, SWT.NONE,
				Nls.instance
						.getString("Wizard.page.NewDatabase.message"), //$NON-NLS-1$
				new FocusAdapter() {

					@Override
					public void focusLost(FocusEvent e) {
						setPageComplete(checkPageComplete());
					}
				});

		setControl(databaseProperties);

		// Validates once at creation so the button state matches the starting field values before
		// any focus change.
		setPageComplete(checkPageComplete());
	}

	public boolean checkPageComplete() {

		boolean complete = true;

		File databaseDirectory = databaseProperties.getDatabaseDirectory();
		// list() yields null for a missing or unreadable directory
		String[] directoryEntries = databaseDirectory != null
				? databaseDirectory.list() : null;
		boolean databaseDirectoryNotEmpty = directoryEntries != null
				&& directoryEntries.length > 0;

		if (databaseDirectory != null) {
			boolean databaseDirectoryExists = databaseDirectory.exists();
			boolean databaseDirectoryReadable = databaseDirectoryExists
					&& databaseDirectory.canRead();
			boolean databaseDirectoryIsFile = databaseDirectoryExists
					&& !databaseDirectory.isDirectory();

			// Each failing check overwrites the error message, so the last failure is the one
			// shown. For a path that does not exist, both the not-readable and the not-exists
			// checks fail, and the not-exists message wins.
			if (!databaseDirectoryReadable) {
				setErrorMessage(Nls.instance.getFormattedTemplate(
						"Error.DatabaseFile.pathNotReadable", //$NON-NLS-1$
						new Object[] { databaseDirectory.getAbsolutePath() }));
				complete = false;
			}
			if (!databaseDirectoryExists) {
				setErrorMessage(Nls.instance.getFormattedTemplate(
						"Error.DatabaseFolder.notExists", //$NON-NLS-1$
						new Object[] { databaseDirectory.getAbsolutePath() }));
				complete = false;
			}
			if (databaseDirectoryIsFile) {
				setErrorMessage(Nls.instance.getFormattedTemplate(
						"Error.DatabaseFolder.isFile", //$NON-NLS-1$
						new Object[] { databaseDirectory.getAbsolutePath() }));
				complete = false;
			}
		} else {
			setErrorMessage(Nls.instance
					.getString("Error.DatabaseFolder.missing")); //$NON-NLS-1$
			complete = false;
		}

		String dbName = databaseProperties.getDbName();
		// getDbName must not return null here. Because this check runs last, a missing name
		// replaces any directory error.
		if (dbName.length() == 0) {
			setErrorMessage(Nls.instance
					.getString("Error.DatabaseFile.nameMissing")); //$NON-NLS-1$
			complete = false;
		}

		if (complete) {
			setErrorMessage(null);

			// The non-empty-directory warning is set only when every check has passed, and it does
			// not block completion.
			if (databaseDirectoryNotEmpty) {
				setMessage(
						Nls.instance.getString("Warning.NewDatabase.dirNotEmpty"), //$NON-NLS-1$
						WARNING);
			} else {
				setMessage(null, WARNING);
			}

		}

		return complete;
	}

	File getDatabaseDirectory() {
		return databaseProperties.getDatabaseDirectory();
	}

	String getDatabaseName() {
		return databaseProperties.getDbName();
	}
}
