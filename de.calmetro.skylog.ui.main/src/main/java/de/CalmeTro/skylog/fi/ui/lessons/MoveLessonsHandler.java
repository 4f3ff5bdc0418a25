/*
 * Moves the selected lessons from their student log to another log of the same student. execute
 * gathers the lessons from the selection, finds the student's other logs and takes the target
 * directly when there is one, otherwise asks the user. After a confirmation listing the lessons,
 * LessonMover changes the model and the student log manager persists the move; an error dialog
 * appears if either step fails. canExecute enables the command only when the database is connected
 * and something is selected.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.LessonMover;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.fi.ui.studentlog.StudentLogSelectionDialog;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.ISelectionUtils;
import de.CalmeTro.skylog.util.RunTaskHandler;

import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class MoveLessonsHandler extends RunTaskHandler {

   /**
    * Set at the start of each execute and used by getOtherLogsOfSameStudent, so that helper must
    * not run before it.
    */
   private IStudentLogManager slogManager;

   @Execute
   public void execute(
         @Named(IServiceConstants.ACTIVE_SHELL) Shell shell,
         IDataManagerService dms,
         @Optional@Named(IServiceConstants.ACTIVE_SELECTION) Lesson l,
         @Optional@Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects) {

      // Throws when there is neither a single selected lesson nor a non-empty selection array.
      if (l == null && (objects == null || objects.length == 0)) {
         throw new IllegalArgumentException();
      }

      List<Lesson> selectedLessons = ISelectionUtils.getSelectedLessons(l,
            objects);

      slogManager = dms.getDataManager().getStudentLogManager();
      assert !selectedLessons.isEmpty();
      // The first lesson's log is used as the source for every selected lesson.
      StudentLog sLog = selectedLessons.get(0).getLog();

      Set<StudentLog> sLogs = getOtherLogsOfSameStudent(sLog);
      if (sLogs.isEmpty()) {
         String msg = Nls.instance.getFormattedTemplate(
               "Error.Lesson.canNotMoveNoOtherLogs",
               sLog.getStudent().getFullName());
         MessageDialog.openError(shell,
               Nls.instance.getString("Title.Error"), msg);
         return;
      }

      StudentLog target;
      // With exactly one other log, no dialog is shown.
      if (sLogs.size() == 1) {
         // If there is only one something is easy ..
         target = sLogs.iterator().next();
      } else {
         // but here we need to ask the user
         target = askStudentLog(shell, sLogs);
         if (target == null) {
            // User canceled the selection of a new target student log. 
            // Just silently exit.
            return;
         }
      }

      if (!confirmMove(shell, selectedLessons, target)) {
         // Again a silent cancel.
         return;
      }

      LessonMover mover = new LessonMover(
            sLog, target, selectedLessons);

      // Move in the model, then persist
      boolean success = mover.move();

      // Persisting is attempted only when the model move succeeded; one error message covers
      // either failure.
      if (success) {
         success = slogManager.moveLessons(mover);
      }

      if (!success) {
         MessageDialog.openError(shell, Nls.instance.getString("Title.Error"),
               Nls.instance.getString("Error.Lesson.canNotMove"));
      }
   } // execute

   /** The studentlogs of the same student as aStudentLog without the passed studentlog */
   private Set<StudentLog> getOtherLogsOfSameStudent(StudentLog aStudentLog) {
      // Removes the source from the set returned by queryByStudent; a student with only that log
      // yields an empty set, which execute reports as an error.
      Set<StudentLog> sLogs = slogManager
            .queryByStudent(aStudentLog.getStudent());
      sLogs.remove(aStudentLog);
      return sLogs;
   } // getOtherLogsOfSameStudent

   /** 
    * Ask user for new target student log
    * @param logs The student logs of the one student whose lessons are moved.
    */
   private StudentLog askStudentLog(Shell s, Set<StudentLog> logs) {
      // The dialog lists the logs in StudentLog.sort order.
      List<StudentLog> sortedLogs = StudentLog.sort(logs);
      StudentLogSelectionDialog diag = new StudentLogSelectionDialog(
            s, sortedLogs);
      diag.setMessage(
            Nls.instance.getString(
                  "Dialog.studentLog.selectForMove"));
      diag.setTitle(
            Nls.instance.getString("Title.Select.StudentLog"));

      diag.open();
      // Cancel yields null, which execute treats as a silent abort; any other return code takes
      // the first selected entry.
      if (diag.getReturnCode() == IDialogConstants.CANCEL_ID) {
         return null;
      } else {
         return diag.getFirstSelection();
      }
   } // askStudentLog

   private boolean confirmMove(Shell s, List<Lesson> selectedLessons,
         StudentLog target) {
      // The question is the template filled with the target, a blank line, then one
      // Describe.lesson line per lesson.
      StringBuilder b = new StringBuilder();
      b.append(Nls.instance.getFormattedTemplate(
            "Messages.lesson.MoveLessons", target));
      b.append('\n');
      for (Lesson l : selectedLessons) {
         b.append('\n');
         b.append(Describe.lesson(l));
      }
      return MessageDialog.openQuestion(s,
            Nls.instance.getString("Title.Question"),
            b.toString(), false);
   } // confirmMove

   @CanExecute
   public boolean canExecute(IDataManagerService dms,
         @Optional@Named(IServiceConstants.ACTIVE_SELECTION) Object[] objects,
         @Optional@Named(IServiceConstants.ACTIVE_SELECTION) Lesson l) {

      // Both a connected database and a lesson or selection array are required.
      if (dms.getDataManager().isDbConnected() && ISelectionUtils
            .hasSelection(l, objects)) {
         return true;
      } else {
         // Button/Menu item is disabled when this method returns false.
         return false;
      }
   } // canExecute
}
