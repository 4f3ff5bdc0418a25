package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Two-page wizard that copies started and completed lessons from exercises of a source syllabus
 * into the exercises of the target log.
 */
public class ExerciseInformationWizard extends SkylogWizard
{
	private final StudentLog targetLog;
	private ExerciseInformationSelectSyllabusesWizardPage page1;
	private ExerciseInformationSelectorWizardPage page2;
	private final Map<ExercisePlaceholder, Exercise> createdExercises = new IdentityHashMap<ExercisePlaceholder, Exercise>();

	public ExerciseInformationWizard(final StudentLog log)
	{
		super();

		this.targetLog = log;
	}

	@Override
	public void addPages()
	{
		/*
		 * first page to select source syllabus and target syllabus
		 */
		page1 = new ExerciseInformationSelectSyllabusesWizardPage(Nls.instance.getString("Wizard.page.ExerciseInformation1"), dataManager, targetLog);
		page1.setTitle(Nls.instance.getString("Wizard.Title.ExerciseInformation"));
		page1.setDescription(Nls.instance.getString("Wizard.Description.ExerciseInformation1"));
		page1.setImageDescriptor(getImageDescriptor("checkmarks47.gif"));
		addPage(page1);
		/*
		 * second page to copy exercises info from source syllabus exercises
		 */
		page2 = new ExerciseInformationSelectorWizardPage(Nls.instance.getString("Wizard.page.ExerciseInformation2"), targetLog);
		page2.setTitle(Nls.instance.getString("Wizard.Title.ExerciseInformation"));
		page2.setDescription(Nls.instance.getString("Wizard.Description.ExerciseInformation2"));
		page2.setImageDescriptor(getImageDescriptor("checkmarks47.gif"));
		addPage(page2);
		{
			IPageChangedListener pageListener;

			pageListener = new WizardPageChangedListener();
			// The container is cast to WizardDialog, so this wizard must be opened in a
			// WizardDialog and the container must already be set when addPages runs.
			final WizardDialog wd = (WizardDialog) this.getContainer();
			wd.addPageChangedListener(pageListener);
		}
	}

	class WizardPageChangedListener implements IPageChangedListener
	{
		@Override
		public void pageChanged(final PageChangedEvent event)
		{
			final ExerciseInformationWizard wiz;

			wiz = ExerciseInformationWizard.this;
			// Only entering the second page matters; the model is rebuilt from page one's current
			// choices each time, so going back and changing syllabuses is picked up.
			if(event.getSelectedPage() == wiz.page2)
			{
				wiz.page2.setModel(wiz.page1.getSourceStudentLog(), wiz.page1.getSourceSyllabus(), wiz.page1.getTargetSyllabus());
			}
		}
	}

	@Override
	public boolean performFinish()
	{
		MessageCollector checkResults;
		ExerciseInformationSelectorModel model;

		checkResults = new MessageCollector();
		model = page2.getModel();
		{
			boolean needUpdateLog;

			needUpdateLog = false;
			// Only selections marked as copied are applied; the others are left untouched.
			Iterator iterator = model.getExercises().iterator();
			while(iterator.hasNext())
			{
				ExerciseInformationSelection eis = (ExerciseInformationSelection) iterator.next();
				if(eis.isInformationCopied())
				{
					ExercisePlaceholder ep;
					ep = eis.getExercise();
					if(ep.hasExercise())
					{
						copyInfoExercise(eis, ep.getExercise(), checkResults);
					} else if(createdExercises.containsKey(ep))
					{
						copyInfoExercise(eis, createdExercises.get(ep), checkResults);
						needUpdateLog = true;
					} else
					{
						// A placeholder without an exercise means none exists yet in the target
						// log, so one is created from the template and the log has to be saved
						// afterwards.
						createExercise(eis, ep, checkResults);
						needUpdateLog = true;
					}
				}
			}
			// The log is updated once, after all new exercises were added, rather than once per
			// exercise.
			if(needUpdateLog)
			{
				IStudentLogManager logManager;

				logManager = dataManager.getStudentLogManager();
				checkResults.addAll(logManager.update(targetLog));
			}
		}
		// Errors from every step are collected first and shown together; finishing is refused
		// while any error is present, and the dialog stays open.
		if(checkResults.hasErrors())
		{
			MessageDialog.openForMessageCollector(getShell(), checkResults);
		}
		return !(checkResults.hasErrors());
	}

	/**
	 * copy exercise information which tells when to start the exercise and when
	 * the excercise was completed
	 * 
	 * @param eis
	 *            source instance with exercise informations
	 * @param exercise
	 *            target instance to update
	 * @param checkResults
	 *            messages from update operation
	 */
	private void copyInfoExercise(final ExerciseInformationSelection eis, final Exercise exercise, final MessageCollector checkResults)
	{
		// Information is copied onto the stored exercise before it is persisted; this object is
		// changed even if the update then reports errors.
		copyInformation(eis, exercise);
		checkResults.addAll(dataManager.getSyllabusManager().update(exercise));
	}

	/**
	 * copy exercise information which tells when to start the excercise and
	 * when the exercise was completed
	 * 
	 * @param eis
	 *            source instance with exercise informations
	 * @param exercise
	 *            target instance to update
	 */
	private void copyInformation(final ExerciseInformationSelection eis, final Exercise exercise)
	{
		final Exercise source;

		source = eis.getSource();
		// Each flag is checked on its own, so only the started or only the completed lesson may be
		// copied.
		if(eis.getCopyStarted())
		{
			Lesson lesson;

			lesson = source.getStarted();
			// A copy flag may only be set when the source holds that lesson; a null lesson is
			// treated as a broken selection rather than a reset.
			if(lesson == null)
			{
				throw new IllegalStateException("attempt to copy starting lesson, which is null");
			}
			exercise.setStarted(lesson);
		}
		if(eis.getCopyCompleted())
		{
			Lesson lesson;

			lesson = source.getCompleted();
			if(lesson == null)
			{
				throw new IllegalStateException("attempt to copy completing lesson, which is null");
			}
			exercise.setCompleted(lesson);
		}
	}

	/**
	 * create exercise and copies exercise informations which tells when to
	 * start the exercise and when the exercise was completed
	 * 
	 * @param eis
	 *            source instance with exercise informations
	 * @param ep
	 *            placeholder providing the exercise template
	 * @param checkResults
	 *            messages from register operation
	 */
	private void createExercise(final ExerciseInformationSelection eis, final ExercisePlaceholder ep, final MessageCollector checkResults)
	{
		Exercise aNewExercise;

		aNewExercise = new Exercise(targetLog, ep.getTemplate());
		copyInformation(eis, aNewExercise);
		{
			MessageCollector registerResults;

			// The exercise joins the target log only if registration succeeded, so a failed
			// register leaves the log unchanged while its messages are still reported.
			registerResults = dataManager.getSyllabusManager().registerNewInstance(aNewExercise);
			if(!registerResults.hasErrors())
			{
				targetLog.addExercise(aNewExercise);
				createdExercises.put(ep, aNewExercise);
			}
			checkResults.addAll(registerResults);
		}
	}
}
