/*
 * Creates a new lesson or edits an existing one through a single page, then stores it through the
 * student log manager. addPages builds the page. performFinish then asks the page for a lesson and
 * either appends it to the log, inserts it at a chosen position, or updates it. The choice depends
 * on whether a lesson was being edited and on the page's insert mode.
 */
package de.CalmeTro.skylog.fi.ui.lessons.wizards;

import de.CalmeTro.fly.fi.ILesson;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.LessonInserter;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.util.jface.SkylogWizard;
import de.CalmeTro.util.MessageCollector;

/**
 * SkylogWizard used to create an {@link Lesson} with a {@link LessonWizardPage}
 * .
 * 
 */
public class LessonWizard extends SkylogWizard {

	protected LessonWizardPage page;

	protected StudentLog log;

	protected Lesson editedLesson = null;

	public LessonWizard(final StudentLog log, final ILesson l) {
		// An edited lesson needs its log, so a lesson without a log is rejected. A log without a
		// lesson means a new lesson for that log.
		if (log == null && l != null)
			throw new IllegalArgumentException();
		this.log = log;
		this.editedLesson = l != null ? l.getLesson() : null;
	}

	/**
	 * Add all pages that shall be presented to the user to this wizard.
	 */
	@Override
	public void addPages() {
		page = new LessonWizardPage(Nls.instance.getString("Wizard.page.Lesson1"),
									log,
									editedLesson);

		page.setTitle(Nls.instance.getString("Wizard.Title.Lesson"));
		page.setDescription(Nls.instance.getString("Wizard.Description.Lesson"));
		page.setImageDescriptor(getImageDescriptor("Instrumente207x133.gif"));
		addPage(page);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		Lesson aLesson = page.createOrUpdateLesson();

		final boolean lessonIsNew = editedLesson == null;
		final IStudentLogManager sManager = this.dataManager.getStudentLogManager();
		final MessageCollector checkResults;

		// if the edited lesson is null, create a new one:
		if (lessonIsNew) {
			if (page.isInsertModeAtEnd()) {
				checkResults = sManager.registerNewInstance(aLesson.getLog(), aLesson); // New entry
			} else {
				final LessonInserter inserter = new LessonInserter(aLesson);
				checkResults = sManager.insertNewInstance(inserter);
			}
		} else
			checkResults = sManager.update(aLesson);
		// Errors from the manager are shown in a dialog, and returning false keeps the wizard
		// open.
		if (checkResults.hasErrors())
			MessageDialog.openForMessageCollector(getShell(), checkResults);
		return !checkResults.hasErrors();
	}
}
