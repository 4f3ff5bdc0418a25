/*
 * Lesson wizard variant whose single page is filled from a list of flight log entries, so the
 * lesson's flight data can come from those flights. Storing the result on finish is left to the
 * inherited LessonWizard logic.
 */
package de.CalmeTro.skylog.fi.ui.lessons.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.fly.fi.Lesson;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SkylogWizard that takes flight logentries as basis for setting the flight data for a lesson.
 *
 */
public class LessonFromFlightsWizard extends LessonWizard {

	protected List<FlightLogEntry> flights=null;
	
	public LessonFromFlightsWizard(final StudentLog log,
			                       final Lesson l,
			                       final List<FlightLogEntry> flights) {
		super(log, l);
		// A null list becomes an empty list because the page constructor rejects null. Any other
		// list is copied, so later changes to the caller's list do not reach the page.
		this.flights = flights==null? Collections.emptyList() : new ArrayList<FlightLogEntry>(flights);
	}

	/* (non-Javadoc)
	 * @see de.CalmeTro.skylog.fi.ui.lessons.wizards.LessonWizard#addPages()
	 */
	@Override
	public void addPages() {
		page = new LessonFromFlightsWizardPage(Nls.instance.getString("Wizard.page.LessonFromFlights1"),
											   this.log,
				                               this.editedLesson,
				                               flights);
		
		page.setTitle(Nls.instance.getString("Wizard.Title.LessonFromFlights"));
        page.setDescription(Nls.instance.getString("Wizard.Description.LessonFromFlights"));
        page.setImageDescriptor(getImageDescriptor("Landing208x133.gif"));
        addPage(page);
	}

}
