/*
 * Opens the StudentLogWizard for the student taken from the selected log or, failing that, from
 * the selected person, with selections taken from the SelectionTracker base class. If that student
 * already has logs, the user picks one of them or a leading "create new" entry. Cancelling that
 * choice stops the command. Picking "create new", or having no logs to choose from, passes a null
 * log to the wizard. The command is enabled whenever the database is connected.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.fi.ui.studentlog.wizards.StudentLogWizard;
import de.CalmeTro.skylog.util.SelectionTracker;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a {@link StudentLogWizard} for the selected student, either for a new
 * or for an existing student log chosen by the user.
 */
public final class EditStudentLogHandler extends SelectionTracker {

	/**
	 * Placeholder entry for the selection list. Its toString shows the localized "create new"
	 * label, and execute recognises it by instanceof and replaces it with null.
	 */
	private class CreateNewStudentLog extends StudentLog {

		@Override
		public int compareTo(StudentLog log) {
			return -1;
		}

		@Override
		public String toString() {
			return Nls.instance.getString("Properties.StudentLog.createNew");
		}
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
	                    IDataManagerService dms) {
		IStudentLogManager				slm = dms.getDataManager().getStudentLogManager();
		Set<StudentLog>					logs;
		final StudentLog				selectedLog = getSelectedStudentLog();
		final Person					selectedPerson = getSelectedPerson();
		// A selected log takes precedence over a selected person when picking the student.
		final Person					student = selectedLog != null ? selectedLog.getStudent() : selectedPerson;
		StudentLog						log;

		/**
		 * Logs to be selected for edit are restricted to that particular students
		 */
		if (selectedPerson == null && selectedLog == null) {
			/**
			 * No student logs for user selection, iff this wizard was launched without an
			 * active student!
			 */
			logs = Collections.emptySet();
		} else {
			logs = slm.queryByStudent(student);
		}

		// No logs means the wizard opens directly with a null log. When nothing is selected at
		// all, the student passed to the wizard is null as well.
		if (logs.isEmpty()){
			log = null;
		} else {
			log = askStudentLog(shell, logs);
			// A null answer means the dialog was cancelled, so no wizard is opened.
			if (log == null) {
				return;
			} else if (log instanceof CreateNewStudentLog) {
				log = null;
			}
		}
		WizardDialog d = new WizardDialog(shell, new StudentLogWizard(student, log));
		
		d.open();
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}

    /**
     * Sorts the logs and inserts the placeholder at index 0, so the list returned by
     * StudentLog.sort must accept insertion. It returns null when the dialog is cancelled and the
     * first selected entry otherwise.
     */
    private StudentLog askStudentLog(Shell s, Set<StudentLog> logs) {
	    List<StudentLog>sortedLogs = StudentLog.sort(logs);
        sortedLogs.add(0, new CreateNewStudentLog());

	    StudentLogSelectionDialog diag = new StudentLogSelectionDialog(s, sortedLogs);

        diag.setMessage(Nls.instance.getString("Dialog.studentLog.selectForEdit"));
        diag.setTitle(Nls.instance.getString("Title.Select.StudentLog"));
        diag.open();
        
        if (diag.getReturnCode() == IDialogConstants.CANCEL_ID) {
            return null;
        } else {
        	return diag.getFirstSelection();
        }
    }
}
