package de.CalmeTro.skylog.ui;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightLog;
import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.MinimumSafeAltitudeViolation;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerMsavRecord;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import java.text.DateFormat;
import java.util.Iterator;

/**
 * Text describe objects the Skylog way.
 * 
 */
public final class Describe {
	private Describe() {};

	/**
	 * Describe flight with More data: number, date & FROM/TO locations/airfields.
	 *
	 * @param flight flight.
	 * @return String of the following format<br>
	 * "57 (2010-01-02) ABCD => EDEF.<br>
	 */
	public static String flight(final FlightLogEntry flight) {
		return Nls.instance.getFormattedTemplate("Messages.flight.descriptionNoDateFromTo", //$NON-NLS-1$
				                                 flight.getCount(),
				                                 DateFormat.getDateInstance().
				                                 format(flight.getDateOfFlight()
						                                 ), flight.getDepartureIcaoOrName(),
						                                 flight.getDestinationIcaoOrName());
	}

	/**
	 * Describe flight with More data: number, date & FROM/TO locations/airfields and log name.
	 *
	 * @param flight flight.
	 * @return String of the following format <br>
	 * "57 (2010-01-02) ABCD => EDEF, "Flight Log An"".<br>
	 */
	public static String flightWithLog(final FlightLogEntry flight) {
		return Nls.instance.getFormattedTemplate("Messages.flight.descriptionNoDateFromToLog", //$NON-NLS-1$
				                                 flight.getCount(),
				                                 DateFormat.getDateInstance().
				                                    format(flight.getDateOfFlight()),
				                                 flight.getDepartureIcaoOrName(),
				                                 flight.getDestinationIcaoOrName(),
				                                 flight.getLog().getName());
	}

	/**
	 * Describe FlightTimeLogger.ch CH-MSA violation.
	 * @param msav the MSA violation
	 * @return String of the following format <br>
	 * "C:-LX - 2010-01-02".<br>
	 */
	public static String flight(final FlightTimeLoggerMsavRecord msav) {
		FlightTimeLoggerRecord f = msav.getFlight();
		StringBuilder b = new StringBuilder();

		b.append(f.getCallsignString());
		b.append(" - "); //$NON-NLS-1$
		b.append(DateFormat.getDateInstance().format(f.getDateOfFlight()));

		return b.toString();
	}

	/**
	 * Describe lesson: number and date, FI description.
	 *
	 * @param l lesson.
	 * @return String of the following format <br>
	 * "58 (2010-01-02) by &lt;instructor&gt;" or "58 (2010-01-02) with unknown FI" <br>.
	 */
	public static String lesson(Lesson l) {
		Person fi = l.getInstructor();
		String fiName;
		if (fi == null) {
			fiName = Nls.instance.getString("Messages.unknownFi"); //$NON-NLS-1$
		} else {
			fiName = fi.getFullName();
		}

		return Nls.instance.getFormattedTemplate("Messages.lesson.descriptionNoDateFi", //$NON-NLS-1$
				                                 l.getCount(), DateFormat.getDateInstance().format(l.getDateOfLesson()),
				                                 fiName);
	}

	/**
	 * Describe lesson with student: licence and student.
	 *
	 * @param lesson lesson.
	 * @return String of the following format <br>
	 * "PPL &lt;student&gt; - 58 (2010-01-02)".<br>
	 */
	public static String lessonWithLog(Lesson lesson) {
		StudentLog log = lesson.getLog();

		return Nls.instance.getFormattedTemplate("Messages.lesson.descriptionLicenceCountDate", //$NON-NLS-1$
				lesson.getCount(), DateFormat.getDateInstance().
				format(lesson.getDateOfLesson()),
				log.getAspiredLicence().getTitle(),
				log.getStudent());
	}

	/**
	 * Describe MSA violation: date, time, location.
	 *
	 * @param msav MSA violation to describe
	 * @return String of the following format <br>
	 * "2010-01-02 15:33 at ABCDEF".<br>
	 */
	public static String msaViolation(MinimumSafeAltitudeViolation msav) {
		return Nls.instance.getFormattedTemplate("Messages.MsaViolation.description", //$NON-NLS-1$
				DateFormat.getDateInstance().format(msav.getFlight().getDateOfFlight()),
				msav.getTime().format("HH:mm"), //$NON-NLS-1$
				msav.getLocationDescription());
	}

	/**
	 * Describe the given log: name and owner of the log.
	 * @param log flight log to describe
	 * @return String of the following format <br>
	 * "Mini-Log of unknown pilot".<br>
     */
	public static String log(final FlightLog log) {
		return Nls.instance.getFormattedTemplate("Messages.flightLog.nameAndOwner", log.getName(),
				log.getOwner().getFullName());
	}

	/**
	 * Describe the aircraft: registration and type.
	 * @param ac aircraft to describe
	 * @return String of the following format <br>
	 * "D-AAAA - Foka"<br>
     */
	public static String aircraft(final Aircraft ac) {
		return Nls.instance.getFormattedTemplate("Messages.aircraft.descriptionRegType", ac.getRegistration(),
				ac.getAcType());
	}

	/**
	 * Describe the attendants: Student and Instructor names. Only
	 * if no student is present, the other attendants are listed, too.
	 * @param flight the flight to get attendant info for
	 * @return the description
	 */
	public static String attendants(final FlightLogEntry flight) {
		StringBuilder b = new StringBuilder();
		// The student and instructor come first. Other attendants are added only if no student was
		// found.
		boolean studentFound = studentOrInstructorAttendants(flight, b);
		if (!studentFound) {
			// print the remaining attendants
			norStudentNeitherInstructorAttendants(flight, b);
		}
		return b.toString();
	}

	/**
	 * Print attendants that are neither student nor instructor into the given StringBuilder.
	 * @param flight the flight to get attendants from
	 * @param b the builder to append to
	 */
	private static void norStudentNeitherInstructorAttendants(final FlightLogEntry flight,
			final StringBuilder b) {
		// A comma is placed first only if the student/instructor part already wrote something.
		boolean first = b.length() == 0;
		Iterator<Person> pi = flight.getAttendants().iterator();
		Iterator<Duty> di = flight.getAttendantDuties().iterator();
		while (pi.hasNext()) {
			// Attendants and duties are walked in step, so the duty list must be at least as long
			// as the attendant list, or next() throws.
			Duty d = di.next();
			Person p = pi.next();
			boolean isInstructorOrStudent = d.isInstructor() || d.isStudent();
			// print this attendant
			if (!isInstructorOrStudent) { // not yet written
				if (!first) {
					b.append(", "); //$NON-NLS-1$
				}
				first = false;
				// Other attendants show getName, while students and instructors show getFullName.
				b.append(p.getName());
				b.append(" ("); //$NON-NLS-1$
				b.append(d);
				b.append(')');
			}
		}
	}

	/**
	 * Print Student and/or Instructor into the given StringBuilder, if present at all
	 * @param flight the flight to get attendants from
	 * @param b the builder to append to
	 * @return <code>true</code> if a student was found
	 */
	private static boolean studentOrInstructorAttendants(final FlightLogEntry flight,
			final StringBuilder b) {
		Iterator<Person> pi = flight.getAttendants().iterator();
		Iterator<Duty> di = flight.getAttendantDuties().iterator();
		boolean first = true;
		boolean studentFound = false;
		while (pi.hasNext()) {
			Duty d = di.next();
			Person p = pi.next();
			boolean isStudent = d.isStudent();
			boolean isInstructor = d.isInstructor();
			if (isInstructor || isStudent) {
				// print this attendant
				if (!first) {
					b.append(", "); //$NON-NLS-1$
				}
				first = false;
				b.append(p.getFullName());
				b.append(" ("); //$NON-NLS-1$
				b.append(d);
				b.append(')');
			}
			// An instructor alone does not count as a student, so the remaining attendants are
			// still listed.
			if (isStudent) {
				studentFound = true;
			}
		}
		return studentFound;
	}
}
