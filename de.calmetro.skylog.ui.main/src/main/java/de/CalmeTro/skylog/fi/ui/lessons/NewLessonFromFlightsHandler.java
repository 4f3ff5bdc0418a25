/*
 * Opens the lesson-from-flights wizard with a student log, a lesson and flights taken from the
 * active part or from selections remembered earlier. The injected selectionChanged method stores
 * the latest selected person, student log, lesson and flights in fields, and execute reads them
 * later. A student log from the active part comes first, then a remembered log. Only when neither
 * exists and no lesson is remembered is a log looked up, for the selected person or else for the
 * single student found in the selected flights. The command is enabled only while the database is
 * connected.
 */
package de.CalmeTro.skylog.fi.ui.lessons;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.fi.ui.lessons.wizards.LessonFromFlightsWizard;
import de.CalmeTro.skylog.fi.ui.studentlog.IStudentLogProvider;
import de.CalmeTro.skylog.ui.flightlogs.viewchild.FlightLogViewChild;
import de.CalmeTro.skylog.util.ISelectionUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public final class NewLessonFromFlightsHandler {

	private StudentLog selectedStudenLog;
	private Lesson selectedLesson;
	private Person selectedPerson;
	/**
	 * Flights outlive later selection changes: they are replaced only when a new selection brings
	 * flights of its own.
	 */
	private List<FlightLogEntry> selectedFlights = null;

	@Execute
	public void execute(IDataManagerService dms, MPart part, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		// The log stays null when a lesson is remembered but no log is, and also when no person
		// can be determined; the wizard then gets a null log.
		StudentLog log = null;
		if (part.getObject() instanceof IStudentLogProvider) {
			IStudentLogProvider view = (IStudentLogProvider) part.getObject();
			log = view.getStudentLog();
		} else if (selectedStudenLog != null)
			log = selectedStudenLog;
		else if (selectedLesson == null) {
			IStudentLogManager sm = dms.getDataManager().getStudentLogManager();
			if (selectedPerson != null)
				log = getFirstStudentLog(selectedPerson, sm);
			else
				log = getFirstStudentLog(guessStudentFromFlights(), sm);

		}

		final WizardDialog d = new WizardDialog(shell, new LessonFromFlightsWizard(log, selectedLesson, selectedFlights));
		d.open();
	}

	@CanExecute
	public boolean isDatabaseConnected(IDataManagerService dms) {
		return dms.getDataManager().isDbConnected();
	}


	@Inject
	public void selectionChanged(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional StudentLog log,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional Lesson l,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional FlightLogViewChild logViewChild,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional FlightLogEntry f,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional Person person,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional Object[] objects) {
		// A newly selected person clears the remembered log, so execute looks up that person's
		// first log instead.
		if (person != null) {
			selectedPerson = person;
			selectedLesson = null;
			selectedStudenLog = null;
		}
		
		// A lesson carries its own log, which then replaces the remembered one.
		if (l != null) {
			log = l.getLog();
		}
		if (log != null) {
			selectedStudenLog = log;
		}
		// This is overwritten on every selection change, so it is null whenever the current
		// selection holds no lesson.
		selectedLesson = l;
		// A selection with neither a flight nor a non-empty array keeps the flights from before.
		if (f != null || (objects != null && objects.length > 0)) {
			selectedFlights = ISelectionUtils.getSelectedFlights(f, objects);
		}
	}
	
	
	private StudentLog getFirstStudentLog(Person p, IStudentLogManager sm) {
		if (p == null)
			return null;
		// The first log after StudentLog.sort is chosen; a person with no logs gives null.
		List<StudentLog> sortedLogs = StudentLog.sort(sm.queryByStudent(p));
		if (!sortedLogs.isEmpty())
			return sortedLogs.get(0);
		return null;
	}

	private Person guessStudentFromFlights() {
		if (selectedFlights == null)
			return null;

		Set<Person> candidates = new HashSet<>();
		for (FlightLogEntry f : selectedFlights) {
			// Attendants and duties are walked in step, so the duty at each position belongs to
			// the attendant at that position, and the duty list must be at least as long as the
			// attendant list.
			Iterator<Person> ps = f.getAttendants().iterator();
			Iterator<Duty> ds = f.getAttendantDuties().iterator();

			while (ps.hasNext()) {
				Person p = ps.next();
				Duty d = ds.next();
				if (d.isStudent())
					candidates.add(p);
			}
		}
		// Only a unique student counts: students A and B give two candidates and null, while A on
		// three flights gives the single candidate A because the set drops duplicates.
		if (candidates.size() == 1)
			return candidates.iterator().next();

		return null;
	}

}
