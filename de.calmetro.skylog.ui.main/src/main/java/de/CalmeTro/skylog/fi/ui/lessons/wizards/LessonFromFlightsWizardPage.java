package de.CalmeTro.skylog.fi.ui.lessons.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.PageCompleteListener;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Variant of LessonWizardPage that establishes a connection between the flight data and the fields in the
 * GUI. Flight data modifications will therefore alter the lesson properties.
 * 
 */
class LessonFromFlightsWizardPage extends LessonWizardPage {

	protected List<FlightLogEntry> flights = null;
	protected LessonFromFlightsComposite flightsComposite;

	/**
	 * CTOR to be used when it is possible that a specific manager is already in
	 * place to which a newly generated Lesson will be bound.
	 * 
	 * @param pageName
	 *            for internal use (e.g. localization)
	 * @param log
	 *            a valid {@link StudentLog} instance or null.
	 * @param l
	 *            a Lesson that shall be edited with the wizard page or null.
	 * @param flights
	 *            a list of flight data objects - must not be null!
	 */
	public LessonFromFlightsWizardPage(final String pageName, final StudentLog log, final Lesson l,
			final List<FlightLogEntry> flights) {
		super(pageName, log, l);
		// flights darf nicht null sein:
		if (flights == null)
			throw new IllegalArgumentException("flights must not be null");
		this.flights = flights;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.CalmeTro.skylog.fi.ui.lessons.wizards.LessonWizardPage#createControl
	 * (org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// A student can be chosen when no log is given or when a new lesson is created; an
		// existing lesson keeps its student.
		final boolean newLesson = editedLesson == null;
		final boolean canModifyPerson = log == null || newLesson;

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, true);
		layout.horizontalSpacing = 5;
		container.setLayout(layout);
		// The flights composite goes in the left column and the properties composite in the right
		// column of the two equal columns.
		this.flightsComposite = new LessonFromFlightsComposite(container, SWT.NONE);
		this.flightsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		lessonProperties = new LessonPropertiesComposite(new PageCompleteListener(this), new DateChoosenListener(
				this), container, SWT.NONE, canModifyPerson);
		this.lessonProperties.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Verbinde die GUI-Daten aus dem FlightComposite mit den Daten im
		// LessonPropertiesComposite:
		this.flightsComposite.setLessonDataAdapter(lessonProperties);

		// Fields are filled from the edited lesson first, or from the log if there is no edited
		// lesson, before the flights are set, so the flight data is written last.
		setControl(container);
		if (editedLesson != null)
			lessonProperties.setFields(editedLesson);
		else if (log != null) {
			lessonProperties.setFields(log);

		}
		lessonProperties.setFocus();

		// Nun die Flugdaten eintragen, damit sie korrekt verarbeitet werden:
		this.flightsComposite.setFlights(this.flights);
		// check the page including the student guessed from the flights:
		this.setPageComplete(this.checkPageComplete());
	}

	/**
	 * Returns null when no student can be derived from the flights.
	 */
	private Person guessStudentFromFlights() {
		return FlightLogEntry.guessStudentFromFlights(flights);
	}

	@Override
	public boolean checkPageComplete() {
		// zunächst den Test der Superklasse abwarten:
		StudentLog log = lessonProperties.getStudentLog();
		// The base check runs first; the student mismatch is only a warning and never changes the
		// result.
		boolean ok = super.checkPageComplete();
		if (log == null)
			return ok;

		// Namen des Schülers auslesen und mit dem LogBuch vergleichen
		final Person candidate = guessStudentFromFlights();
		if (candidate == null)
			return ok;
		// The warning is shown only when the page is otherwise complete, so it does not hide an
		// error message.
		if (ok && !candidate.equals(log.getStudent())) {
			setMessage(Nls.instance.getString("Warning.Lesson.studentFromFlightsNotMatching"),
					IMessageProvider.WARNING);
		}
		return ok;
	}
}
