/*
 * Opens the lesson wizard with the student log of the active part and the lesson from the active
 * selection, if there is one; the command is enabled only while the database is connected.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.ILesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.fi.ui.lessons.wizards.LessonWizard;
import de.CalmeTro.skylog.fi.ui.studentlog.IStudentLogProvider;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class NewLessonHandler {

	@Execute
	public void execute(IDataManagerService dms, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part, @Optional @Named(IServiceConstants.ACTIVE_SELECTION) ILesson lesson, @Optional @Named(IServiceConstants.ACTIVE_SELECTION)Person p) {
		StudentLog log;
		// Only parts that provide a student log give one. From any other part the wizard gets a
		// null log, and a null lesson when the selection holds no lesson.
		if (part.getObject() instanceof IStudentLogProvider) {
			IStudentLogProvider slView = (IStudentLogProvider) part.getObject();
			log = slView.getStudentLog();
		} else {
			log = null;
		}
		final WizardDialog d = new WizardDialog(shell, new LessonWizard(log, lesson));
		d.open();
	}
	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}
}
