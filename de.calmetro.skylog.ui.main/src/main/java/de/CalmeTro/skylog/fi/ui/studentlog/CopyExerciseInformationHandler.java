/*
 * Opens the ExerciseInformationWizard for the student log shown in the active part, once that
 * student has enough syllabuses to copy between. The part's object must implement
 * IStudentLogProvider, because getStudentLog casts it. The CanExecute method enables the command
 * only while the database is connected and that provider returns a log. execute then counts the
 * syllabuses of this log and of the student's other logs. With at least two, it opens the wizard;
 * otherwise it shows an error that names the student.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.fi.ui.studentlog.wizards.ExerciseInformationWizard;

import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A mechanism to start a {@link ExerciseInformationWizard}
 */
public class CopyExerciseInformationHandler {

	/**
	 * Relies on the CanExecute check having found a log; the assert only guards this when
	 * assertions are enabled.
	 */
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IDataManagerService dms, MPart part) {
		StudentLog log = getStudentLog(part);
		assert log != null;

		if (checkSyllabuses(dms.getDataManager().getStudentLogManager(), log)) {
			WizardDialog	d = new WizardDialog(shell, new ExerciseInformationWizard(log));
			d.open();
		} else {
			MessageDialog.openError(shell, Nls.instance.getString("Title.Error"),
							Nls.instance.getFormattedTemplate("Wizard.Error.ExerciseInformation.tooFewSyllabuses",
											log.getStudent()));
		}
	}

	/**
	 * Example: this log has one syllabus and the student's only other log has one, so 1 + 1 = 2
	 * and the check passes. A single log with one syllabus and no other logs gives 1, which leads
	 * to the error dialog.
	 */
	private boolean checkSyllabuses(IStudentLogManager sm, StudentLog log) {
		int syllabuses = log.getSyllabuses().size();
		Set<StudentLog> logs = sm.queryByStudent(log.getStudent());

		// The student's other logs are counted as well, so one log with two syllabuses already
		// passes. The query result also holds this log, which is already counted.
		syllabuses += logs.stream().filter(l -> !l.equals(log)).flatMap(l -> l.getSyllabuses().stream()).count();

		if (syllabuses >= 2) {
			return true;
		}
		return false;
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms, MPart part) {
		if (dms.getDataManager().isDbConnected() && isStudentLogSelected(part)) {
			return true;
		}
		return false;
	}

	private boolean isStudentLogSelected(MPart part) {
		StudentLog log = getStudentLog(part);
		if (log != null) {
			return true;
		}
		return false;
	}

	/**
	 * Throws ClassCastException if the part's object is not an IStudentLogProvider.
	 */
	private StudentLog getStudentLog(MPart part) {
		IStudentLogProvider view = (IStudentLogProvider)part.getObject();
		return view.getStudentLog();
	}
}
