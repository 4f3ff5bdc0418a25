/*
 * Opens the StudentLogExercisesWizard for the student log shown in the active part. The part's
 * object must implement IStudentLogProvider. The CanExecute method enables the command only while
 * the database is connected and that provider returns a non-null log, and execute relies on that
 * check.
 */
package de.CalmeTro.skylog.fi.ui.studentlog;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.fi.ui.studentlog.wizards.StudentLogExercisesWizard;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A mechanism to start the {@link StudentLogExercisesWizard}
 */
public class EditExercisesHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IDataManagerService dms, MPart part,
	                    @Optional MMenuItem menu, @Optional MToolItem tool) {
		StudentLog log = getStudentLog(part);
		assert log != null;
		WizardDialog d = new WizardDialog(shell, new StudentLogExercisesWizard(log));
		
		d.open();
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
