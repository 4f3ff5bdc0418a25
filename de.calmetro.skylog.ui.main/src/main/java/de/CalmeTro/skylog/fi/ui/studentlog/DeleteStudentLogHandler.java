/*
 * Deletes student logs. These are the log shown in the active part or, when the part shows none,
 * the logs the user picks from a sorted list of every log. The user must confirm before anything
 * is deleted. All chosen logs are deleted through deleteWithoutEvent first. Only after that are
 * the events fired: a deleted event on the student log manager and an updated event on the person
 * manager for each log's student. Listeners therefore see every chosen log already removed. The
 * command is enabled only while the database is connected and the part has a log selected.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IPersonManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.util.RunTaskHandler;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Deletes a selected students log. If no student log is selected, the user is asked in a dialog
 * to select a student log to be deleted.
 */
final class DeleteStudentLogHandler extends RunTaskHandler {

    @Execute
    public void execute(MPart part, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IDataManagerService dms) {
        IStudentLogProvider view = (IStudentLogProvider)part.getObject();
        StudentLog log = view.getStudentLog();
        IStudentLogManager slm = dms.getDataManager().getStudentLogManager();
        Set<StudentLog> logs;
	    
	    // With no log in the part, the user chooses from a dialog; an empty result, for example
	    // after cancelling, ends the command without deleting anything.
	    if (log == null) {
            logs = askStudentlog(shell, dms.getDataManager());
            if (logs.isEmpty()) {
                return;
            }
        } else {
        	logs = Collections.singleton(log);
        }
        assert !logs.isEmpty();
        if (! confirmDeletion(logs, shell)) {
            return;
        }
        // Every deletion runs before any event is fired, so no listener reacts while some of the
        // chosen logs still exist.
        for (StudentLog l : logs) {
            slm.deleteWithoutEvent(l); 
		}
        IPersonManager pm = dms.getDataManager().getPersonManager();
	    for (StudentLog l : logs) {
		    slm.firePropertyChange(slm.getPropertyDeletedInstance(), l, null);
		    Person student = l.getStudent();
		    // The student is passed as both old and new value to mark it as changed; a student
		    // with two deleted logs gets two update events.
		    pm.firePropertyChange(pm.getPropertyUpdatedInstance(), student, student);
	    }
    }

    /**
     * && binds tighter than ||, so there are two ways to pass. A StudentLogView passes when it
     * shows a log. A StudentLogsView passes when the injected selection is a StudentLog. Any other
     * kind of part is disabled.
     */
    @CanExecute
    public boolean canExecute(IDataManagerService dms, MPart part, @Optional @Named("org.eclipse.ui.selection") Person p, @Optional @Named("org.eclipse.ui.selection") StudentLog sl) {
        Object aView = part.getObject();
	    StudentLogView aStudentLogView = aView instanceof StudentLogView ? (StudentLogView)aView : null;
	    StudentLogsView aStundentLogsView = aView instanceof StudentLogsView ? (StudentLogsView) aView : null;

		boolean haveSelection = aStudentLogView != null && aStudentLogView.getStudentLog() != null ||
				aStundentLogsView != null && sl != null;

		if (dms.getDataManager().isDbConnected() && haveSelection) {
            return true;
        }
        return false;
    }

   /**
    * Lists every student log from the manager, ordered by StudentLog.sort, and returns the
    * dialog's selection; execute treats an empty set as a cancel.
    */
   private Set<StudentLog> askStudentlog(Shell s, IDataManager dm) {
    	IStudentLogManager slm = dm.getStudentLogManager();
    	Set<StudentLog> logs = slm.getStudentLogs();
	    List<StudentLog> sortedLogs = StudentLog.sort(logs);
	    StudentLogsSelectionDialog diag = new StudentLogsSelectionDialog(s, sortedLogs);
        
        diag.setMessage(Nls.instance.getString("dialog.studentLog.selectForDeletion"));
        diag.setTitle(Nls.instance.getString("Title.SelectForDeletion"));
        diag.open();
        return diag.getSelection();
    }

    /**
     * The question text is the localized header followed by one line per log, using each log's
     * toString. It returns true only if the user agrees.
     */
    private boolean confirmDeletion(Set<StudentLog> logs, Shell s) {
        StringBuilder b = new StringBuilder();
        b.append(Nls.instance.getString("Messages.studentLog.delete"));
	    for (StudentLog l : logs) {
		    b.append('\n');
		    b.append(l.toString());
	    }
        return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"), b.toString(), false);
    }
}
