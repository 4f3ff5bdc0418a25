package de.CalmeTro.skylog.ui.persons;

import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.dao.IFlightLogManager;
import de.CalmeTro.skylog.dao.IStudentLogManager;
import de.CalmeTro.skylog.ui.Describe;
import de.CalmeTro.skylog.util.RunTaskHandler;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Löscht die aktuelle im Part ausgewählte Person aus der Datenbank.
 * 
 */
public final class DeletePersonHandler extends RunTaskHandler {

	public DeletePersonHandler() {
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, IDataManagerService dms,
			@Named(IServiceConstants.ACTIVE_SELECTION) Person p) {

		// The selection is optional in canExecute, but here a missing person is a programming
		// error.
		if (p == null) {
			throw new IllegalArgumentException("p must not be null");
		}

		IDataManager dm = dms.getDataManager();
		if (!confirmDeletion(p, shell, dm.getFlightLogManager(), dm.getStudentLogManager())) {
			return;
		}

		// Deletion problems are collected rather than thrown; a dialog appears only if some
		// message was recorded.
		MessageCollector mc = dm.getPersonManager().delete(p);
		if (!mc.isEmpty()) {
			MessageDialog.openForMessageCollector(shell, mc);
		}
	}

	@CanExecute
	public boolean canExecute(IDataManagerService dms,
			@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Person p) {

		// Disabled without a database connection or with no person selected.
		if (dms.getDataManager().isDbConnected() && p != null) {
			return true;
		}
		return false;
	}

	/**
	 * Fragt nach, ob die Person gelöscht werden soll, und prüft, ob sie noch
	 * in Logbüchern, Flügen oder Lektionen referenziert wird.
	 * 
	 * @param p
	 *            Person, welche gelöscht werden soll
	 * @return <code>true</code>, wenn der Löschvorgang ausgeführt werden darf
	 */
	private boolean confirmDeletion(Person p, Shell s, IFlightLogManager fm, IStudentLogManager sm) {
		boolean confirmed = MessageDialog.openQuestion(s, //
				Nls.instance.getString("Title.ConfirmDeletion"), //
				Nls.instance.getFormattedTemplate("Messages.person.delete", p.getFullName()), false);

		if (!confirmed) {
			return false;
		}
		// The lambda can only fill effectively final holders, so results are collected into these
		// collections.
		final Collection<FlightLog> logs = new ArrayList<FlightLog>();
		final Collection<FlightLogEntry> flights = new ArrayList<FlightLogEntry>();
		final Map<StudentLog, Set<Lesson>> lessons = new HashMap<StudentLog, Set<Lesson>>();
		final Set<StudentLog> sLogs = new HashSet<>();
		this.runWithProgress(monitor -> {
			// Four units of work: owned logs, flights, student logs and lessons as instructor; the
			// last step closes with done().
			monitor.beginTask(Nls.instance.getString("Messages.person.checkDeletePrecondition"), 4);
			logs.addAll(fm.queryByOwner(p));
			monitor.worked(1);
			flights.addAll(fm.queryFlightByPerson(p));
			monitor.worked(1);
			sLogs.addAll(sm.queryByStudent(p));
			monitor.worked(1);
			lessons.putAll(sm.queryByFi(p));
			monitor.done();
		}, s);
		// The branch order sets priority: log ownership first, then student logs, then lessons as
		// instructor, then flights. Only the first applicable problem is reported.
		if (logs.isEmpty() && flights.isEmpty() && lessons.isEmpty() && sLogs.isEmpty()) {
			return true;
		} else if (!logs.isEmpty()) {
			// Logbücher anzeigen
			showErrorLogOwner(logs, p, s);
			return false;
		} else if (!sLogs.isEmpty()) {
			showErrorStudent(p, s);
			return false;
		} else if (!flights.isEmpty() && lessons.isEmpty()) {
			// Flights alone don't block deletion; the user may still agree to be removed as an
			// attendant.
			return processReferencedFlights(flights, p, s, fm);
		} else if (!lessons.isEmpty()) {
			// Datensatz ist Fluglehrer in einem Flugbuch: nicht Löschen!
			showErrorFI(lessons, p, s);
			return false;
		}
		return true;
	}

	/**
	 * Fehlermeldung anzeigen, dass die Person Flugschüler ist.
	 */
	private void showErrorStudent(Person p, Shell s) {
		MessageDialog.openError(s, //
				Nls.instance.getString("Title.Error"), //
				Nls.instance.getFormattedTemplate("Error.Person.cannotDeleteBecauseStudent", p));

	}

	/**
	 * Fehlermeldung anzeigen, dass eine Person Eigner von Logbüchern ist.
	 * 
	 * @param logs
	 *            Logbücher, in denen die Person der Log-Eigner ist.
	 */
	private void showErrorLogOwner(Collection<FlightLog> logs, Person p, Shell s) {
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getFormattedTemplate("Error.Person.cannotDeleteBecauseLogOwner", p));
		b.append('\n');

		Iterator<FlightLog> i = logs.iterator();
		// A do-while is used because the callers pass only non-empty collections; an empty one
		// would throw NoSuchElementException.
		do {
			b.append(i.next().getName());
			b.append("\n");
		} while (i.hasNext());

		MessageDialog.openError(s, Nls.instance.getString("Title.Error"), b.toString());
	}

	/**
	 * Zeigt eine Fehlermeldung an, wenn die Person Flugzeugführer in den Flügen
	 * <code>flights</code> ist.
	 */
	private void showErrorPilot(Collection<FlightLogEntry> flights, Person p, Shell s) {
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getFormattedTemplate("Error.Person.cannotDeleteBecausePilot", p));
		b.append('\n');

		Iterator<FlightLogEntry> i = flights.iterator();
		do {
			b.append(Describe.flightWithLog(i.next()));
			b.append("\n");
		} while (i.hasNext());

		MessageDialog.openError(s, Nls.instance.getString("Title.Error"), b.toString());
	}

	/**
	 * Fragt den Benutzer, ob die Person als Mitflieger aus verschiedenen Flügen
	 * entfernt werden sollen.
	 * <p>
	 * Die Datenbestände werden nicht verändert.
	 * 
	 * @param flights
	 *            referenzierenden Flüge
	 * @param s
	 *            Eltern-Komponente für die Dialogboxen
	 * 
	 * @return <code>true</code>, wenn der Benutzer zustimmt, dass die
	 *         Referenzen als Mitflieger aufgehoben werden.
	 */
	private boolean askAttendant(Collection<FlightLogEntry> flights, Person p, Shell s) {
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getFormattedTemplate("Messages.person.askToRemoveAttendants", p));
		b.append("\n\n");
		b.append(Nls.instance.getFormattedTemplate("Messages.person.attendedFlights", p));

		b.append('\n');
		Iterator<FlightLogEntry> i = flights.iterator();
		do {
			b.append(Describe.flightWithLog(i.next()));
			b.append("\n");
		} while (i.hasNext());

		return MessageDialog.openQuestion(s, Nls.instance.getString("Title.ConfirmDeletion"), b.toString(), false);
	}

	/**
	 * Überprüfft, ob die Person als Flugzeugführer in Flügen auftaucht. Wenn
	 * nicht, so wird gefragt, ob die Person als Mitflieger aus den Flügen
	 * gelöscht werden sollen.
	 * 
	 * @param flights
	 *            Liste der referenzierenden Flüge
	 * @param p
	 *            zu löschende Person
	 * @param s
	 *            ELtern-Komponente der Warnmeldungen
	 * @return <code>true</code>, wenn die Rückfrage positiv entschiedne wurde
	 *         oder es keine Verweise als Mitflieger gab.
	 */
	private boolean processReferencedFlights(Collection<FlightLogEntry> flights, Person p, Shell s,
			IFlightLogManager fm) {

		List<FlightLogEntry> pilotedFlights = new ArrayList<FlightLogEntry>();
		List<FlightLogEntry> attendedFlights = new ArrayList<FlightLogEntry>();
		for (FlightLogEntry f : flights) {
			// A flight can be both piloted and attended by the person, so both checks run
			// independently.
			if (p.equals(f.getPilot())) {
				pilotedFlights.add(f);
			}
			if (f.getAttendants().contains(p)) {
				attendedFlights.add(f);
			}
		}

		// Being pilot anywhere blocks deletion outright, before any attendant question is asked.
		if (!pilotedFlights.isEmpty()) {
			fm.sortFlightsByDate(pilotedFlights);
			showErrorPilot(pilotedFlights, p, s);
			return false;
		}

		// Referenced flights where the person is neither pilot nor attendant allow deletion
		// without asking.
		if (attendedFlights.isEmpty()) {
			return true;
		}

		fm.sortFlightsByDate(attendedFlights);
		return askAttendant(attendedFlights, p, s);

	}

	/**
	 * Zeigt eine Fehlermeldung an, wenn die Person Fluglehrer in den LogBüchern
	 * <code>lessons</code> ist.
	 */
	private void showErrorFI(Map<StudentLog, Set<Lesson>> lessons, Person p, Shell s) {
		StringBuilder b = new StringBuilder();
		b.append(Nls.instance.getFormattedTemplate("Error.Person.cannotDeleteBecauseFI", p));
		b.append('\n');
		for (StudentLog log : lessons.keySet()) {
			for (Lesson lesson : lessons.get(log)) {
				b.append(Describe.lessonWithLog(lesson));
				b.append("\n");
			}
		}

		MessageDialog.openError(s, Nls.instance.getString("Title.Error"), b.toString());
	}

}
