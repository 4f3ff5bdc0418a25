/*
 * A new-flight wizard prefilled from an existing flight: log, pilot and aircraft come from the
 * selected flight, and both pages are subclasses that copy its values into their widgets.
 */
package de.CalmeTro.skylog.ui.flights.wizards;

import de.CalmeTro.fly.FlightLogEntry;
import de.CalmeTro.skylog.Nls;

public class SimilarFlightWizard extends NewFlightWizard {

	private final FlightLogEntry selectedFlight;

	public SimilarFlightWizard(FlightLogEntry selectedFlight) {
		// selectedFlight must be non-null, since its log and pilot are read before anything else.
		super(selectedFlight.getLog(), selectedFlight.getPilot());
		this.selectedFlight = selectedFlight;
		// Sets the inherited aircraft field after the superclass constructor has run.
		selectedAircraft = this.selectedFlight.getAc();
	}

	@Override
	public void addPages() {
		page1 = new SimilarFlightWizardPage1(
				Nls.instance.getString("Wizard.page.NewFlight1"),
				selectedFlight);
		page1.setTitle(Nls.instance.getString("Wizard.Title.NewFlight"));
		page1.setDescription(Nls.instance.getString("Wizard.page.NewFlight1"));
		page1.setImageDescriptor(getImageDescriptor("cessna208x133.gif"));
		addPage(page1);

		page2 = new SimilarFlightWizardPage2(
				Nls.instance.getString("Wizard.page.NewFlight2"), selectedFlight);
		page2.setTitle(Nls.instance.getString("Wizard.Title.NewFlight"));
		page2.setDescription(Nls.instance.getString("Wizard.page.NewFlight2"));
		page2.setImageDescriptor(getImageDescriptor("cessna208x133.gif"));
		addPage(page2);

		initPageChangedListener();
	}
}
