/*
 * Guides the user through choosing a database file and entering login credentials, plus confirming
 * the close if a database is already open, then opens the chosen database. addPages records which
 * page is last and registers a page-change listener on the dialog. The listener keeps currentPage
 * and canFinish current, and canFinish enables Finish only on that last page once it is complete.
 * performFinish stores the credentials, closes any open database, saves the new location, opens it
 * and shows any collected errors.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.jpa.Nls;
import de.CalmeTro.util.Files;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;

import java.io.File;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;

public class OpenDatabaseWizard extends SkylogJpaWizard {

	private SelectDatabaseFilePage databaseFilePage;

	private LoginCredentialWizardPage credentialsPage;

	/**
	 * Holds the confirm-close page if a database was connected when addPages ran, otherwise the
	 * credentials page.
	 */
	private WizardPage lastPage;

	private WizardPage currentPage;

	/**
	 * Stays false until a page change reaches lastPage, and it also guards currentPage, which is
	 * null until then.
	 */
	private boolean canFinish = false;

	public void addPages() {

		// Page 1
		databaseFilePage = new SelectDatabaseFilePage(
				Nls.instance.getString("Wizard.page.SelectDatabaseFile")); //$NON-NLS-1$
		databaseFilePage.setTitle(Nls.instance
				.getString("Wizard.Title.OpenDatabase")); //$NON-NLS-1$
		databaseFilePage.setDescription(Nls.instance
				.getString("Wizard.Description.OpenDatabase")); //$NON-NLS-1$
		databaseFilePage.setImageDescriptor(getImageDescriptor("selectDb96x47.gif")); //$NON-NLS-1$
		addPage(databaseFilePage);
		// Page 2
		credentialsPage = new LoginCredentialWizardPage(
				Nls.instance.getString("Wizard.page.Credentials.login")); //$NON-NLS-1$
		credentialsPage.setTitle(Nls.instance
				.getString("Wizard.Title.OpenDatabase")); //$NON-NLS-1$
		credentialsPage.setDescription(Nls.instance
				.getString("Wizard.Description.OpenDatabase")); //$NON-NLS-1$
		credentialsPage.setImageDescriptor(getImageDescriptor("securitycheck96x72.gif")); //$NON-NLS-1$
		addPage(credentialsPage);
		// Page 3
		if (dataManager.isDbConnected()) {
			ConfirmCloseDatabasePage page = new ConfirmCloseDatabasePage(
					Nls.instance.getString("Wizard.page.ConfirmCloseDatabase"), //$NON-NLS-1$
					dataManager.getDbName());
			page.setTitle(Nls.instance
					.getString("Wizard.Title.ConfirmCloseDatabase")); //$NON-NLS-1$
			page.setImageDescriptor(getImageDescriptor("planesX96x96.gif")); //$NON-NLS-1$
			addPage(page);
			lastPage = page;
		} else {
			lastPage = credentialsPage;
		}

		// add listener to get know when we 
		// do the last wizard page
		//
		IPageChangedListener pageListener = new WizardPageChangedListener();
		// Needs the container to be a WizardDialog that is already set when addPages runs, or this
		// cast fails.
		WizardDialog wd = (WizardDialog)getContainer();
		wd.addPageChangedListener(pageListener);
	}
	
	public boolean canFinish() {
		
		// canFinish is tested first so that currentPage is not dereferenced before the listener
		// has set it.
		if (canFinish && currentPage.isPageComplete()) {
			if (super.canFinish()) {
				return true;
			}
		}
		
		return false;
		
	}

	public boolean performFinish() {

		File dbf = databaseFilePage.getDatabaseFile();
		assert dbf != null && dbf.canRead() && !dbf.isDirectory();
		
		// Rebuilds the file from its parent directory and the name returned by Files.getBasename,
		// and this rebuilt path is the one saved as the database setting.
		String name = Files.getBasename(dbf);
		dbf = new File (dbf.getParentFile(), name);

		String user = credentialsPage.getUser();
		String passwd = credentialsPage.getPassword();
		assert user != null && user.length() > 0 && passwd != null;

		boolean saveCredentials = credentialsPage.getSaveOption();

		// Credentials are written to preferences before the open attempt, so they stay stored even
		// if opening fails.
		saveCredentials(user, passwd, saveCredentials);

		if (dataManager.isDbConnected()) {
			dataManager.closeDatabase();
		}

		dataManager.saveDatabaseSettings(dbf, true);

		
		MessageCollector mc = new MessageCollector();
		try {
			dataManager.openDatabase(user, passwd);
		} catch (PersistenceException e) {
			dataManager.closeDatabase();
		}
		mc.addAll(dataManager.postOpendatabaseCheck());

		// In case of error show the collected error messages
		//
		if (mc.hasErrors()) {
			MessageDialog.openForMessageCollector(getShell(), mc);
		}
		
		// Returns true in every case, so the dialog closes even after an error has been shown.
		return true;
	}

	class WizardPageChangedListener implements IPageChangedListener {

		public void pageChanged(PageChangedEvent event) {
			
			currentPage = (WizardPage)event.getSelectedPage();
			// updateButtons makes the dialog call canFinish again with the new page.
			canFinish = (currentPage == lastPage);
			
			getContainer().updateButtons();
		}
	}
	
}
