/*
 * A wizard that creates a new database from a folder, a name and new user credentials, and adds a
 * confirmation page when a database is already connected. A page-change listener tracks the shown
 * page and enables Finish only on the current last page. On Finish, createNewDatabase runs in the
 * container with progress. It opens the new file as "sa" with an empty password, creates and
 * grants the new user, changes the "sa" password, then closes the database and reopens it as the
 * new user. If user creation fails, the user is offered the deletion of files starting with the
 * database's base name.
 */
package de.CalmeTro.skylog.dao.jpa.ui.wizards;

import de.CalmeTro.rcp.jface.ListSelectionDialog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.rcp.jface.StringArrayContentProvider;
import de.CalmeTro.skylog.dao.jpa.Nls;
import de.CalmeTro.util.Files;
import de.CalmeTro.util.MessageCollector;

import jakarta.persistence.PersistenceException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard that creates a new database and the credentials of its user.
 */
public class NewDatabaseWizard extends SkylogJpaWizard {

    /** The first WizardPage: the database folder and name. */
    private NewDatabaseWizardPage databaseFilePage;

    /** The WizardPage for creating the credentials. */
    private NewDatabaseCredentialWizardPage credentialsPage;

    /** The page which is currently the last page. */
    private WizardPage lastPage;

    /** The page which is currently shown. */
    private WizardPage currentPage;

    /**
     * Set by WizardPageChangedListener; it stays false until the page that was recorded as
     * lastPage is shown.
     */
    private boolean canFinish = false;

    public NewDatabaseWizard() {
    }

    @Override
    public void addPages() {

        databaseFilePage = new NewDatabaseWizardPage(Nls.instance.getString("Wizard.page.NewDatabase"));
        databaseFilePage.setTitle(Nls.instance.getString("Wizard.Title.NewDatabase"));
        databaseFilePage.setDescription(Nls.instance.getString("Wizard.Description.NewDatabase"));
        databaseFilePage.setImageDescriptor(getImageDescriptor("newDb96x47.gif"));
        addPage(databaseFilePage);

        credentialsPage = new NewDatabaseCredentialWizardPage(Nls.instance.getString("Wizard.page.Credentials.create"));
        credentialsPage.setTitle(Nls.instance.getString("Wizard.Title.NewDatabase"));
        credentialsPage.setDescription(Nls.instance.getString("Wizard.Description.NewDatabase"));
        credentialsPage.setImageDescriptor(getImageDescriptor("securitycheck96x72.gif"));
        addPage(credentialsPage);

        // When a database is already open, the confirmation page becomes the last page, so Finish
        // waits until the user has seen it.
        if (dataManager.isDbConnected()) {
            ConfirmCloseDatabasePage confirmPage = new ConfirmCloseDatabasePage(Nls.instance.getString("Wizard.page.ConfirmCloseDatabase"), dataManager.getDbName());
            confirmPage.setTitle(Nls.instance.getString("Wizard.Title.ConfirmCloseDatabase"));
            confirmPage.setImageDescriptor(getImageDescriptor("planesX96x96.gif"));
            addPage(confirmPage);
            lastPage = confirmPage;
        } else {
            lastPage = credentialsPage;
        }

        IPageChangedListener pageListener = new WizardPageChangedListener();
        // The cast requires the wizard to be hosted in a WizardDialog, which is the container that
        // offers page-change listeners.
        WizardDialog wd = (WizardDialog) getContainer();
        wd.addPageChangedListener(pageListener);
    }

    @Override
    public boolean canFinish() {
        // canFinish is tested first, so currentPage, which is null before the first page change,
        // is never dereferenced while it is unset.
        if (canFinish) {
            if (currentPage.isPageComplete()) {
                if (super.canFinish()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean createNewDatabase(IProgressMonitor monitor) {

        File dir = databaseFilePage.getDatabaseDirectory();
        String name = databaseFilePage.getDatabaseName();
        String task = Nls.instance.getFormattedTemplate("Wizard.page.NewDatabase.creating", new Object[]{name, dir});
        // Eight work units are used on full success: one after opening, one after the check, up to
        // three in createUser, one after closing, one after reopening and one after saving the
        // credentials.
        monitor.beginTask(task, 8);

        String user = credentialsPage.getUser();
        String passwd = credentialsPage.getPassword();
        boolean saveCredentials = credentialsPage.getSaveOption();

        // Here the database is created!
        // First as SA creator without password
        File dbf = new File(dir, name);
        MessageCollector mc = new MessageCollector();
        dataManager.saveDatabaseSettings(dbf, true);
        try {
            // An open failure is not reported here; after closing, postOpendatabaseCheck decides
            // whether the creation stops.
            dataManager.openDatabase("sa", "");
        } catch (PersistenceException e) {
            dataManager.closeDatabase();
        }
        monitor.worked(1);
        mc.addAll(dataManager.postOpendatabaseCheck());
        if (mc.hasErrors()) {
            MessageDialog.openForMessageCollector(getShell(), mc);
            // On this path no files are offered for deletion.
            return false;
        }
        monitor.worked(1);

        // Now create the new user and change the password of the default user SA
        createUser(mc, user, passwd, monitor);
        // Restores the main task label after createUser replaced it with its subtask.
        monitor.setTaskName(task);

        // Warnings, such as an unchanged "sa" password, are shown but do not stop the creation;
        // only errors do.
        if (mc.hasErrors() || mc.hasWarnings()) {
            MessageDialog.openForMessageCollector(getShell(), mc);
        }

        // The database is closed before the branch, so its files can be deleted, or reopened under
        // the new user.
        dataManager.closeDatabase();
        monitor.worked(1);

        if (mc.hasErrors()) {
            deleteFailedDatabase(getShell(), dbf);
            return false;
        } else {
            // The settings are saved again before the database is reopened with the new user's
            // login.
            dataManager.saveDatabaseSettings(dbf, true);

            MessageCollector mc2 = new MessageCollector();
            try {
                dataManager.openDatabase(user, passwd);
            } catch (PersistenceException e) {
                dataManager.closeDatabase();
            }
            monitor.worked(1);

            mc2.addAll(dataManager.postOpendatabaseCheck());
            if (mc2.hasErrors()) {
                MessageDialog.openForMessageCollector(getShell(), mc2);
                return false;
            }
            // Credentials are saved only after the new user has logged in and passed the post-open
            // check.
            saveCredentials(user, passwd, saveCredentials);
            monitor.worked(1);

            return true;
        }
    }

    private void deleteFailedDatabase(Shell shell, File dbf) {
        File dir = dbf.getParentFile();
        String prefix = Files.getBasename(dbf);

        // Every file in the folder whose name begins with the database's base name is a candidate
        // for deletion.
        String[] files = dir.list((dir1, name) -> name.startsWith(prefix));
        Collection<String> deleteFiles = askDeleteFiles(files);
        for (String fileToDelete : deleteFiles) {
            File f = new File(dir, fileToDelete);
            f.delete();
        }
    }

    private Collection<String> askDeleteFiles(String[] files) {
        ListSelectionDialog diag = new ListSelectionDialog(getShell(), files,
                new StringArrayContentProvider(), new LabelProvider(), Nls.instance.getString("Message.database.createFailed"));

        // All candidates are preselected, so confirming without changes deletes every listed file;
        // a null result yields an empty list and nothing is deleted.
        diag.setInitialSelections(files);
        diag.setTitle(Nls.instance.getString("Title.DeleteFailedNewDatabase"));
        diag.open();
        Object[] selection = diag.getResult();

        if (selection == null) {
            return Collections.emptyList();
        } else {
            Collection<String> answer = new ArrayList<>(selection.length);
            for (Object o : selection) {
                answer.add((String) o);
            }
            return answer;
        }
    }

    /**
     * A failure while creating or granting the user is recorded as an error and skips the "sa"
     * password change; a failed change is only a warning. SQLInvalidAuthorizationSpecException is
     * a subclass of SQLException, so it must be caught first to get the user-exists message.
     */
    protected void createUser(MessageCollector mc, String user, String password, IProgressMonitor monitor) {
        boolean error = false;
        monitor.subTask(Nls.instance.getFormattedTemplate("Message.database.Create", new Object[]{dataManager.getDatabaseFile()}));
        // Now create a new user in this database
        try {
            dataManager.createUser(user, password);
            monitor.worked(1);
            dataManager.grantAccess(user);
            monitor.worked(1);
        } catch (SQLInvalidAuthorizationSpecException iae) {
            error = true;
            mc.addError(iae, Nls.instance.getString("Error.userExists"));
        } catch (SQLException e) {
            error = true;
            String msg = Nls.instance.getFormattedTemplate("Error.creatingUser", new Object[]{e.getLocalizedMessage()});
            mc.addError(e, msg);
        }
        if (!error) {
            // Now change the default password
            try {
                dataManager.alterUser("sa", password);
                monitor.worked(1);
            } catch (SQLException e) {
                String msg = Nls.instance.getFormattedTemplate("Warning.cannotAlterDefaultUser", new Object[]{e.getLocalizedMessage()});
                mc.addWarning(e, msg);
            }
        }
    }

    @Override
    public boolean performFinish() {
        setNeedsProgressMonitor(true);

        // The boolean returned by createNewDatabase is ignored; failures reach the user through
        // the dialogs it opens, and the wizard closes after the run either way.
        IRunnableWithProgress creator = monitor -> {
            createNewDatabase(monitor);
            monitor.done();
        };

        IWizardContainer wc = getContainer();
        try {
            // Runs in the UI thread (fork false) without a cancel button (cancelable false), which
            // lets createNewDatabase open dialogs directly.
            wc.run(false, false, creator);
        } catch (InvocationTargetException e) {
            programError(e);
        } catch (InterruptedException e) {
            programError(e);
            // Restores the interrupt flag that was cleared when InterruptedException was thrown.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private void programError(Exception e) {
        errorhandlerService.handleProgramError(IStatus.ERROR, e, getClass());
    }

    class WizardPageChangedListener implements IPageChangedListener {

        @Override
        public void pageChanged(PageChangedEvent event) {
            currentPage = (WizardPage) event.getSelectedPage();
            // Finish is enabled only while the recorded last page is shown, and updateButtons
            // makes the dialog query canFinish again.
            canFinish = currentPage == lastPage;
            getContainer().updateButtons();
        }

    }

}
