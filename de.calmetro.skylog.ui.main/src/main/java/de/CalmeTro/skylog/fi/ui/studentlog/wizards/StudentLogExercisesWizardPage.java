/*
 * Hosts the exercises composite as a wizard page and judges completeness from its model.
 * createControl builds the composite with a PageCompleteListener for this page, which the
 * composite notifies after each button action, then fills it from the log and runs the first
 * check. The check warns when any exercise has a completion but no start.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.check.Check;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;
import de.CalmeTro.skylog.util.jface.SkylogWizardPage;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class StudentLogExercisesWizardPage extends SkylogWizardPage implements IWizardPage {

   private StudentLogExercisesComposite exercisesProperties;

   private final StudentLog editedLog; 
   
   public StudentLogExercisesWizardPage(String pageName, StudentLog log) {
      super(pageName);
      // A null log is rejected here, because createControl later passes it straight to setFields.
      if (log == null) {
         throw new IllegalArgumentException();
      }
      this.editedLog = log;
   }

   @Override
   public void createControl(Composite parent) {
      this.exercisesProperties = new StudentLogExercisesComposite(new PageCompleteListener(this), parent, SWT.NONE);
      setControl(exercisesProperties);
      // Must run before checkPageComplete, which reads the model that setFields builds.
      exercisesProperties.setFields(editedLog);
      setPageComplete(checkPageComplete());
   }

   @Override
   public boolean checkPageComplete() {
      List<SyllabusPlaceholder> syllabuses = exercisesProperties.getExercises();
      final Check mc = checkExercisesCompletedHaveBeenStarted(syllabuses);
      setMessages(mc);
      return mc.pageCompleteResult();
   }

   /**
    * Stops at the first exercise that has a completion but no start and returns a warning;
    * otherwise the page is reported complete.
    */
   private Check checkExercisesCompletedHaveBeenStarted(List<SyllabusPlaceholder> syllabuses) {
      for (SyllabusPlaceholder sp : syllabuses) {
         for (ExercisePlaceholder ep : sp.getExercises()) {
            if (ep.getStarted() == null && ep.getCompleted() != null) {
               return Check.revealWarning(Nls.instance.getString("Warning.StudentLog.ExerciseCompletedNotStarted"));
            }
         }
      }
      return Check.revealComplete();
   }

   
   
   /**
    * Passes on the composite's live model, which the wizard reads on finish; calling this before
    * createControl fails because the composite does not exist yet.
    */
   List<SyllabusPlaceholder> getExercises() {
      return exercisesProperties.getExercises();
   }

   @Override
   protected Class<?> getBundleClassForImages() {
      return StudentLogExercisesWizard.class;
   }
}
