package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.ISelectionUtils;
import de.CalmeTro.skylog.util.RunTaskHandler;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is a Command handler. it delete one ore more lessons from an
 * logbook.
 */
@SuppressWarnings("restriction")
public final class DeleteLessonsHandler extends RunTaskHandler {

	@Execute
	public void execute(@Named("activeShell") final Shell shell,
			final IDataManagerService dms,
			@Optional @Named("org.eclipse.ui.selection") final Lesson l,
			@Optional @Named("org.eclipse.ui.selection") final Object[] objects) {
		// The framework injects the selection either as a single lesson or as an array; with
		// neither present there is nothing to delete.
		if (null == l && (null == objects || 0 == objects.length)) {
			throw new IllegalArgumentException();
		}
		final List<Lesson> selectedLessons = ISelectionUtils.getSelectedLessons(l, objects);
		// Only checked when assertions are enabled; confirmDeletion relies on at least one lesson
		// to read the student from.
		assert !selectedLessons.isEmpty();

		// Nothing is deleted unless the user confirms, and cancelling leaves every selected lesson
		// untouched.
		if (!confirmDeletion(shell, selectedLessons)) {
			return;
		}
		final IStudentLogManager flm = dms.getDataManager().getStudentLogManager();

		for (final Lesson lesson : selectedLessons) {
			flm.deleteLesson(lesson);
		}
	}

	private boolean confirmDeletion(final Shell s, final List<Lesson> selectedLessons) {
		// The student is taken from the first lesson only, so all selected lessons are assumed to
		// come from the same log.
		final Person student = selectedLessons.iterator().next().getLog().getStudent();
		final StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getFormattedTemplate("Messages.lesson.deleteLessons", student.getFullName()));
		b.append('\n');
		// Each lesson goes on its own line below a blank line, so the dialog lists exactly what
		// will be deleted.
		for (final Lesson l : selectedLessons) {
			b.append('\n');
			b.append(Describe.lesson(l));
		}

		return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"), b.toString(), false);

	}

	/**
	 * First checks if a database connection has been established. In the second
	 * step it checks, if at least one lesson is selected. If both conditions
	 * are met the command is executable.
	 *
	 * @return true, if command is executable.
	 */
	@CanExecute
	public boolean canExecute(final IDataManagerService dms,
			@Optional @Named("org.eclipse.ui.selection") final Object[] objects,
			@Optional @Named("org.eclipse.ui.selection") final Lesson l) {
		if (dms.getDataManager().isDbConnected() && ISelectionUtils.hasSelection(l, objects)) {
			return true;
		}
		return false;
	}
}
