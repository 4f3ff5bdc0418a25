/*
 * Command handler that lists the student logs in which the selected exercise template is used. It
 * reads the template that the inherited selection tracking keeps and queries all logs on that
 * template's syllabus. It then drops every log with no exercise built from that template, sorts
 * the rest and shows them in a modal StudentLogTableDialog. The handler is enabled only while the
 * database is connected and an exercise template is selected.
 */
package de.CalmeTro.skylog.fi.ui.syllabus;

import de.CalmeTro.fly.fi.Exercise;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.fly.fi.Syllabus;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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

public class SearchExerciseHandler extends SyllabusSelectionTracker {

	@Inject
	private IDataManagerService dms;

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MPart part, @Optional MMenuItem menu,
			@Optional MToolItem tool) {
		Syllabus syllabus = selectedExerciseTemplate.getSyllabus();
		assert(syllabus != null);
		// The set returned here is pruned in place by the filter below, so only logs that use the
		// template reach the dialog.
		Set<StudentLog> logs = dms.getDataManager().getStudentLogManager().queryBySyllabus(syllabus);
		filterBySelectedExerciseTemplate(logs);
		// Logs are copied into a list so they can be sorted; the dialog maps table rows back to
		// logs by list index.
		List<StudentLog> sortedLogs = new ArrayList<>(logs);
		Collections.sort(sortedLogs);
		String msg = Nls.instance.getFormattedTemplate("Dialog.studentLog.review.byExercise", syllabus.getName());
		StudentLogTableDialog diag = new StudentLogTableDialog(shell, msg, sortedLogs);
		// Blocking makes open() return only after the user dismisses the dialog, so the close()
		// that follows runs afterwards.
		diag.setBlockOnOpen(true);
		diag.open();
		diag.close();
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		if (dms.getDataManager().isDbConnected() && isExerciseTemplateSelected()) {
			return true;
		}
		return false;
	}

	private void filterBySelectedExerciseTemplate(Set<StudentLog> logs) {
		Iterator<StudentLog> logsIt = logs.iterator();
		// Removal goes through the iterator because removing from the set directly while iterating
		// it would throw ConcurrentModificationException.
		while(logsIt.hasNext()) {
			StudentLog log = logsIt.next();
			boolean usesTemplate = false;
			for (Exercise e : log.getExercisesForLessons()) {
				if (e.getTemplate().equals(selectedExerciseTemplate)) {
					usesTemplate = true;
					break;
				}
			}
			if (!usesTemplate) {
				logsIt.remove();
			}
		}
	}
}
