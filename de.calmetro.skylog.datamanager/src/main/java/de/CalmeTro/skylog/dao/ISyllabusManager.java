package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.ExerciseTemplate;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Syllabus extension of the generic entity manager, handling syllabuses, their exercise templates
 * and exercises. queryByName returns null when no syllabus matches. registerNewInstance(syllabus,
 * template) needs a syllabus attached to the session and may reorder it; the returned messages
 * tell whether that happened. It calls update(ExerciseTemplate), so that method must accept a
 * template registered moments earlier. deleteExerciseTemplate also removes the student-log lessons
 * based on that exercise, and it does not check syllabus consistency. deleteWithoutEvent removes
 * the syllabus but leaves lesson rows pointing at its IDs, so callers must deal with those lessons
 * themselves. registerNewInstance(Exercise) may delete a template that is no longer used, but it
 * keeps templates still referenced by documented lessons. update(Exercise) needs the exercise's ID
 * but not its version. None of the Exercise methods accept null.
 */
public interface ISyllabusManager extends IEntityManager<Syllabus>
{
  /**
   * Get all syllabuses in session.
   * 
   * @return all syllabuses
   */
  Set<Syllabus> getSyllabuses();

  /**
   * Find the only syllabus by name.
   * 
   * @param title name of searched syllabus
   * @return matching syllabus, <code>null</code> if none found
   */
  Syllabus queryByName (String title);
  
  /**
   * Register new <code>template</code> as part of the syllabus. Add message out if the <code>template</code> causes the syllabus to
   * rearrange. Rearranging might be cause of renaming an exercise.
   * 
   * @param syllabus syllabus that is to be extended
   * @param template entry to be added to the syllabus
   * @return success of method, and if given template leads to a sorting of the syllabus
   * @precondition syllabus must be part of the session
   * @precondition template must be valid exercise, we currently do not check if if legality check was valid
   */
  MessageCollector registerNewInstance(Syllabus syllabus, ExerciseTemplate template);
  
  /**
   * Delete template from given syllabus that it no longer contains it as element. Delete lessons in students logs that are based on the
   * exercise.
   * <p>
   * This is a helper method because it is usually not called via UI.<br>
   * This is different from the <code>registerNewInstance(Object)</code> method which is usually called via UI.<br>
   * If this method is called, registerNewInstance() for the syllabus was already called.
   * <p>
   * Currently, this method does not check if it breaks consistency of the syllabus. Such checks are done in UI, where users are informed.
   * 
   * @param template element to be removed from the syllabus
   * @precondition syllabus from DM must be attached to session, can commit now
   */
  void deleteExerciseTemplate(ExerciseTemplate template);
  
  /**
   * Update template.
   * 
   * This is a helper method because it is usually not called via UI.<br>
   * This is different from the <code>registerNewInstance(Object)</code> method which is usually called via UI. Nonetheless,
   * <code>registerNewInstance(Syllabus, ExerciseTemplate)<code> calls this method.<br>
   * If this method is called, the new Object is not registered/persistent
   * 
   * @param template the template which was just updated, must be related to a syllabus
   * @precondition assumes the template is already part of the syllabus
   * @precondition hibernate flush / commit must be called before using this template
   * @return message(s)
   */
  MessageCollector update(ExerciseTemplate template);

  /**
   * Delete syllabus itself. If lessons use the syllabus as their base, they become inconsistent. Their IDs are kept in the lesson's table,
   * but all their context is lost. The information becomes valueless.
   * 
   * @param syllabus to be deleted
   * @return messages
   */
  MessageCollector deleteWithoutEvent(Syllabus syllabus);

  /**
   * Get name of property that is sent in clean() if an instance was deleted and is no longer persistent (in event.oldValue)
   * 
   * @return static property name
   */
  String getPropertyDeletedInstance();

  
  /**
   * Import syllabuses from other data managers.
   * 
   * @param syllabuses list of syllabuses to import
   * @param strategy decode in how to react on duplicate entries (double syllabuses), not <code>null</code>
   * @param messages output parameter
   * @param monitor may be <code>null</code>, must, if running in new job
   * @return result counter, number of syllabuses before, added and erased
   * @precondition most import mechanisms use exclusive, so that only one import process can run. That means the import does not use
   *          hibernate session of someone else. Additionally, we import a complete persistent network where no copy of known instances are
   *          to be respected. As a consequence the same set can be used.
   */
  ImportCounters importNewSyllabuses (List<Syllabus> syllabuses, DuplicateOptions strategy, MessageCollector messages, IProgressMonitor monitor);
  
  
  /**
   * Register new <code>exercise</code> with according syllabus.<br>
   * Syllabus and exercise identify themselves, if they represent the same object. May throw an exception, if the <code>exercise</code> 
   * is illegal without a corresponding {@link IPropertyChangeConstants#NEW_INSTANCE} or without setting an error in the result.
   * <p>
   * As a side effect for no longer used <code>exercise</code> delete the {@link ExerciseTemplate} from the syllabus. For documented lessons,
   * do not delete the exercise template. Leave the documentation, recording the changes that were made.
   * <p>
   * This is used to edit OC seminar attendances.
   * 
   * @param exercise may not be <code>null</code>
   * @return successful when <code>exercise</code> was persisted or removed
   * @precondition all preconditions from {@link #registerNewInstance(Syllabus,ExerciseTemplate)} apply
   */
  MessageCollector registerNewInstance(Exercise exercise);
  
  /**
   * Update exercise that has non-transient elements. Used if en/disable of exercise elements.
   * <p>
   * @param exercise must be an element of a syllabus, must have an ID to identify the object, a version is not needed, may not be
   *          <code>null</code>
   * @return successful when <code>exercise</code> was persisted
   * @precondition all preconditions from {@link #registerNewInstance(Syllabus,ExerciseTemplate)}
   */
  MessageCollector update(Exercise exercise);
  
  /**
   * Delete <code>exercise</code> from all students of syllabus. Helper method for non-transient elements of an exercise.
   * <p>
   * This is used to delete OC seminar attendances.
   * 
   * @param exercise must be an element of a syllabus
   */
  void deleteExercise(Exercise exercise);
}
