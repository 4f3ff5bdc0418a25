/*
 * Command handler that shows every student log on the syllabus open in the active part. The logs
 * are fetched by syllabus, sorted and passed to a modal StudentLogTableDialog titled with the
 * syllabus name. The handler is enabled only while the database is connected and the inherited
 * tracker has recorded a selected syllabus.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class SearchSyllabusHandler extends SyllabusSelectionTracker {

	@Inject
	private IDataManagerService dms;

	/**
	 * Takes the syllabus from the active part, which is expected to be the
	 * syllabus view, and shows all student logs using it.
	 */
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part, @Optional MMenuItem menu,
			@Optional MToolItem tool) {
		// The cast throws ClassCastException if the active part's object is not a SyllabusView.
		SyllabusView view = (SyllabusView) part.getObject();
		Syllabus syllabus = view.getSyllabus();
		assert(syllabus != null);
		Set<StudentLog> logs = dms.getDataManager().getStudentLogManager().queryBySyllabus(syllabus);
		List<StudentLog> sortedLogs = new ArrayList<>(logs);
		Collections.sort(sortedLogs);
		String msg = Nls.instance.getFormattedTemplate("Dialog.studentLog.review.bySyllybus", syllabus.getName());
		StudentLogTableDialog diag = new StudentLogTableDialog(shell, msg, sortedLogs);
		// Blocking keeps the handler waiting in open() until the dialog is dismissed.
		diag.setBlockOnOpen(true);
		diag.open();
		diag.close();
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		// Both conditions are required; for example, a connected database with no syllabus ever
		// selected leaves the command disabled.
		if (dms.getDataManager().isDbConnected() && isSyllabusSelected()) {
			return true;
		}
		return false;
	}
}
