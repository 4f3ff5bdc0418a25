/*
 * Runs a single-page wizard over one student log and, on finish, writes back the exercise progress
 * edited on that page. performFinish walks every syllabus and exercise placeholder from the page,
 * updating or deleting stored exercises and registering new ones. It updates the log itself only
 * when new exercises were added to it. All results collect in one MessageCollector; the first
 * error stops the walk and is shown in a dialog.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.dao.ISyllabusManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IPageChangedListener;

public class StudentLogExercisesWizard extends SkylogWizard {
   private StudentLogExercisesWizardPage page1;
   /**
    * The log under edit; updateExerciseIfNeeded adds newly registered exercises to it.
    */
   private final StudentLog editedLog;

   protected IPageChangedListener pageListener;

   public StudentLogExercisesWizard(StudentLog log) {
      super();

      this.editedLog = log;
   }

   @Override
   public void addPages() {
      page1 = new StudentLogExercisesWizardPage(Nls.instance.getString("Wizard.page.StudentLogExercises1"),
                                                editedLog);
      page1.setTitle(Nls.instance.getString("Wizard.Title.StudentLogExercises"));
      page1.setDescription(Nls.instance.getString("Wizard.Description.StudentLogExercises"));
      page1.setImageDescriptor(getImageDescriptor("easa.gif"));

      addPage(page1);
   }

   /**
    * Returning false when there are errors keeps the wizard open after the message dialog.
    */
   @Override
   public boolean performFinish() {
      ISyllabusManager syllabusManager = dataManager.getSyllabusManager();
      MessageCollector checkResults = new MessageCollector();

      // Becomes true once any new exercise has been registered and added to the log.
      boolean needUpdateLog = false;
      for (final Iterator<SyllabusPlaceholder> syllabuses = page1.getExercises().iterator(); syllabuses.hasNext()
            && !checkResults.hasErrors();) {
         final SyllabusPlaceholder sp = syllabuses.next();
         for (final Iterator<ExercisePlaceholder> exercises = sp.getExercises().iterator(); exercises.hasNext()
               && !checkResults.hasErrors();) {
            ExercisePlaceholder ep = exercises.next();
            needUpdateLog = updateExerciseIfNeeded(syllabusManager, checkResults, needUpdateLog, ep);
         }
      }

      if (needUpdateLog) {
         IStudentLogManager logManager = dataManager.getStudentLogManager();
         // The log itself is updated only when exercises were added to it, and its messages join
         // the same collector.
         checkResults.addAll(logManager.update(editedLog));
      }
      
      if (checkResults.hasErrors()) {
         MessageDialog.openForMessageCollector(getShell(), checkResults);
      }
      return !checkResults.hasErrors();
   }

   /**
    * Returns the incoming needUpdateLog unchanged unless a new exercise is registered without
    * errors. For example, a placeholder with no stored exercise whose start was set creates an
    * Exercise for the log, registers it and returns true. An existing exercise whose start and
    * completion were both cleared is deleted instead.
    */
   private boolean updateExerciseIfNeeded(ISyllabusManager syllabusManager,
                                          MessageCollector checkResults,
                                          boolean needUpdateLog,
                                          ExercisePlaceholder ep) {
      if (ep.isUpdated()) {
         if (ep.hasExercise()) {
            Exercise persistentExercise = ep.getExercise();
            if (ep.getStarted() == null && ep.getCompleted() == null) {
               syllabusManager.deleteExercise(persistentExercise);
            }
            else {
               persistentExercise.setStarted(ep.getStarted());
               persistentExercise.setCompleted(ep.getCompleted());
               checkResults.addAll(syllabusManager.update(persistentExercise));
            }
         }
         else {
            Exercise aNewExercise = new Exercise(editedLog, ep.getTemplate());
            aNewExercise.setStarted(ep.getStarted());
            aNewExercise.setCompleted(ep.getCompleted());
            checkResults.addAll(syllabusManager.registerNewInstance(aNewExercise));
            // hasErrors covers every message collected so far, not only the messages from this
            // registration.
            if (!checkResults.hasErrors()) {
               needUpdateLog = true;
               editedLog.addExercise(aNewExercise);
            }
         }
      }
      return needUpdateLog;
   }
}
